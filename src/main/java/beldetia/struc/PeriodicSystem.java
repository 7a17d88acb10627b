/*
 * Holds element data as pipe-separated rows, which a static block splits once into a table indexed
 * by atomic number, and answers lookups by atomic number or symbol. Each getter first checks that
 * the number lies in 1..DATA.length and otherwise returns a fixed default: "", 0, 0.77 or an empty
 * array. Period and group are not stored but computed from the last atomic number of each period,
 * and the element-kind tests combine short lists of atomic numbers with the computed group.
 * Oxidation-state and isotope lists are parsed from their comma-separated field on every call.
 */
package beldetia.struc;

/**
 * Element data: symbols, names, atomic masses, places in the periodic table,
 * element kinds, Pauling electronegativities, covalent radii, common oxidation
 * states and isotopes (stable or primordial, and the common radioactive ones).
 */
public final class PeriodicSystem {

    /*
     * One line per element: symbol|name|mass|electronegativity (0 unknown)|
     * covalent radius (Angstrom)|oxidation states|stable isotopes|radioactive isotopes
     */
    private static final String[] DATA = {
        "H|Hydrogen|1.008|2.20|0.31|1,-1|1,2|3",
        "He|Helium|4.0026|0|0.28|0|3,4|6",
        "Li|Lithium|6.94|0.98|1.28|1|6,7|8",
        "Be|Beryllium|9.0122|1.57|0.96|2|9|7,10",
        "B|Boron|10.81|2.04|0.84|3|10,11|8",
        "C|Carbon|12.011|2.55|0.76|4,2,-4|12,13|11,14",
        "N|Nitrogen|14.007|3.04|0.71|5,3,-3|14,15|13",
        "O|Oxygen|15.999|3.44|0.66|-2|16,17,18|15",
        "F|Fluorine|18.998|3.98|0.57|-1|19|18",
        "Ne|Neon|20.180|0|0.58|0|20,21,22|",
        "Na|Sodium|22.990|0.93|1.66|1|23|22,24",
        "Mg|Magnesium|24.305|1.31|1.41|2|24,25,26|28",
        "Al|Aluminium|26.982|1.61|1.21|3|27|26",
        "Si|Silicon|28.085|1.90|1.11|4,-4|28,29,30|31,32",
        "P|Phosphorus|30.974|2.19|1.07|5,3,-3|31|32,33",
        "S|Sulfur|32.06|2.58|1.05|6,4,2,-2|32,33,34,36|35",
        "Cl|Chlorine|35.45|3.16|1.02|7,5,3,1,-1|35,37|36",
        "Ar|Argon|39.948|0|1.06|0|36,38,40|39,41",
        "K|Potassium|39.098|0.82|2.03|1|39,41|40,42",
        "Ca|Calcium|40.078|1.00|1.76|2|40,42,43,44,46,48|41,45,47",
        "Sc|Scandium|44.956|1.36|1.70|3|45|46,47",
        "Ti|Titanium|47.867|1.54|1.60|4,3|46,47,48,49,50|44",
        "V|Vanadium|50.942|1.63|1.53|5,4,3,2|51|48,50",
        "Cr|Chromium|51.996|1.66|1.39|6,3,2|50,52,53,54|51",
        "Mn|Manganese|54.938|1.55|1.39|7,6,4,3,2|55|52,53,54",
        "Fe|Iron|55.845|1.83|1.32|3,2|54,56,57,58|55,59,60",
        "Co|Cobalt|58.933|1.88|1.26|3,2|59|57,58,60",
        "Ni|Nickel|58.693|1.91|1.24|2|58,60,61,62,64|59,63",
        "Cu|Copper|63.546|1.90|1.32|2,1|63,65|64,67",
        "Zn|Zinc|65.38|1.65|1.22|2|64,66,67,68,70|65",
        "Ga|Gallium|69.723|1.81|1.22|3|69,71|67,68",
        "Ge|Germanium|72.630|2.01|1.20|4,2|70,72,73,74,76|68",
        "As|Arsenic|74.922|2.18|1.19|5,3,-3|75|73,74,76",
        "Se|Selenium|78.971|2.55|1.20|6,4,-2|74,76,77,78,80,82|75,79",
        "Br|Bromine|79.904|2.96|1.20|7,5,1,-1|79,81|76,77,82",
        "Kr|Krypton|83.798|3.00|1.16|2|78,80,82,83,84,86|81,85",
        "Rb|Rubidium|85.468|0.82|2.20|1|85,87|82,86",
        "Sr|Strontium|87.62|0.95|1.95|2|84,86,87,88|85,89,90",
        "Y|Yttrium|88.906|1.22|1.90|3|89|88,90",
        "Zr|Zirconium|91.224|1.33|1.75|4|90,91,92,94,96|89,93,95",
        "Nb|Niobium|92.906|1.6|1.64|5,3|93|94,95",
        "Mo|Molybdenum|95.95|2.16|1.54|6,4|92,94,95,96,97,98,100|93,99",
        "Tc|Technetium|98|1.9|1.47|7,4||97,98,99",
        "Ru|Ruthenium|101.07|2.2|1.46|8,4,3|96,98,99,100,101,102,104|103,106",
        "Rh|Rhodium|102.91|2.28|1.42|3|103|105",
        "Pd|Palladium|106.42|2.20|1.39|4,2|102,104,105,106,108,110|103,107,109",
        "Ag|Silver|107.87|1.93|1.45|1|107,109|110,111",
        "Cd|Cadmium|112.41|1.69|1.44|2|106,108,110,111,112,113,114,116|109,115",
        "In|Indium|114.82|1.78|1.42|3|113,115|111",
        "Sn|Tin|118.71|1.96|1.39|4,2|112,114,115,116,117,118,119,120,122,124|113,121,126",
        "Sb|Antimony|121.76|2.05|1.39|5,3,-3|121,123|124,125",
        "Te|Tellurium|127.60|2.1|1.38|6,4,-2|120,122,123,124,125,126,128,130|127,129",
        "I|Iodine|126.90|2.66|1.39|7,5,1,-1|127|123,124,125,129,131",
        "Xe|Xenon|131.29|2.6|1.40|8,6,4,2|124,126,128,129,130,131,132,134,136|127,133",
        "Cs|Caesium|132.91|0.79|2.44|1|133|134,135,137",
        "Ba|Barium|137.33|0.89|2.15|2|130,132,134,135,136,137,138|133,140",
        "La|Lanthanum|138.91|1.10|2.07|3|138,139|140",
        "Ce|Cerium|140.12|1.12|2.04|4,3|136,138,140,142|139,141,144",
        "Pr|Praseodymium|140.91|1.13|2.03|3|141|143",
        "Nd|Neodymium|144.24|1.14|2.01|3|142,143,144,145,146,148,150|147",
        "Pm|Promethium|145|1.13|1.99|3||145,147",
        "Sm|Samarium|150.36|1.17|1.98|3,2|144,147,148,149,150,152,154|151,153",
        "Eu|Europium|151.96|1.2|1.98|3,2|151,153|152,154,155",
        "Gd|Gadolinium|157.25|1.2|1.96|3|152,154,155,156,157,158,160|153",
        "Tb|Terbium|158.93|1.1|1.94|4,3|159|160",
        "Dy|Dysprosium|162.50|1.22|1.92|3|156,158,160,161,162,163,164|165,166",
        "Ho|Holmium|164.93|1.23|1.92|3|165|166",
        "Er|Erbium|167.26|1.24|1.89|3|162,164,166,167,168,170|169",
        "Tm|Thulium|168.93|1.25|1.90|3,2|169|170,171",
        "Yb|Ytterbium|173.05|1.1|1.87|3,2|168,170,171,172,173,174,176|169,175",
        "Lu|Lutetium|174.97|1.27|1.87|3|175,176|177",
        "Hf|Hafnium|178.49|1.3|1.75|4|174,176,177,178,179,180|181,182",
        "Ta|Tantalum|180.95|1.5|1.70|5|180,181|182",
        "W|Tungsten|183.84|2.36|1.62|6,4|180,182,183,184,186|181,185,188",
        "Re|Rhenium|186.21|1.9|1.51|7,4|185,187|186,188",
        "Os|Osmium|190.23|2.2|1.44|8,4|184,186,187,188,189,190,192|191",
        "Ir|Iridium|192.22|2.20|1.41|4,3|191,193|192",
        "Pt|Platinum|195.08|2.28|1.36|4,2|190,192,194,195,196,198|193,197",
        "Au|Gold|196.97|2.54|1.36|3,1|197|195,198,199",
        "Hg|Mercury|200.59|2.00|1.32|2,1|196,198,199,200,201,202,204|197,203",
        "Tl|Thallium|204.38|1.62|1.45|3,1|203,205|201,204",
        "Pb|Lead|207.2|2.33|1.46|4,2|204,206,207,208|210,212",
        "Bi|Bismuth|208.98|2.02|1.48|5,3|209|207,210,213",
        "Po|Polonium|209|2.0|1.40|4,2||208,209,210",
        "At|Astatine|210|2.2|1.50|7,5,3,1,-1||210,211",
        "Rn|Radon|222|2.2|1.50|2||211,220,222",
        "Fr|Francium|223|0.7|2.60|1||221,223",
        "Ra|Radium|226|0.9|2.21|2||223,224,226,228",
        "Ac|Actinium|227|1.1|2.15|3||225,227",
        "Th|Thorium|232.04|1.3|2.06|4||228,229,230,232,234",
        "Pa|Protactinium|231.04|1.5|2.00|5,4||231,233",
        "U|Uranium|238.03|1.38|1.96|6,5,4,3||233,234,235,236,238",
        "Np|Neptunium|237|1.36|1.90|6,5,4,3||236,237,239",
        "Pu|Plutonium|244|1.28|1.87|6,5,4,3||238,239,240,241,242,244",
        "Am|Americium|243|1.3|1.80|6,5,4,3||241,243",
        "Cm|Curium|247|1.3|1.69|3||242,243,244,245,246,247,248",
        "Bk|Berkelium|247|1.3|1.6|4,3||247,249",
        "Cf|Californium|251|1.3|1.6|3||249,250,251,252",
        "Es|Einsteinium|252|1.3|1.6|3||252,253,254",
        "Fm|Fermium|257|1.3|1.6|3||253,255,257",
        "Md|Mendelevium|258|1.3|1.6|3,2||256,258,260",
        "No|Nobelium|259|1.3|1.6|3,2||255,259",
        "Lr|Lawrencium|266|0|1.6|3||260,262,266",
        "Rf|Rutherfordium|267|0|1.6|4||265,267",
        "Db|Dubnium|268|0|1.6|5||268,270",
        "Sg|Seaborgium|269|0|1.6|6||269,271",
        "Bh|Bohrium|270|0|1.6|7||270,274",
        "Hs|Hassium|277|0|1.6|8||269,277",
        "Mt|Meitnerium|278|0|1.6|||276,278",
        "Ds|Darmstadtium|281|0|1.6|||280,281",
        "Rg|Roentgenium|282|0|1.6|||280,282",
        "Cn|Copernicium|285|0|1.6|||283,285",
        "Nh|Nihonium|286|0|1.6|||284,286",
        "Fl|Flerovium|289|0|1.6|||288,289",
        "Mc|Moscovium|290|0|1.6|||289,290",
        "Lv|Livermorium|293|0|1.6|||292,293",
        "Ts|Tennessine|294|0|1.6|||293,294",
        "Og|Oganesson|294|0|1.6|||294"
    };

    /**
     * One slot more than there are rows, so the index equals the atomic number; slot 0 stays null
     * and is never read, because isElement rejects 0.
     */
    private static final String[][] FIELDS = new String[DATA.length + 1][];

    static {
        for (int i = 0; i < DATA.length; i++) {
            // The limit -1 keeps trailing empty fields: "Ne|...|20,21,22|" splits into 8 fields
            // with "" last, whereas the plain split would drop it and reading index 7 would throw.
            FIELDS[i + 1] = DATA[i].split("\\|", -1);
        }
    }

    /**
     * Atomic number of the last element in each period; getRow finds the first entry not below the
     * number, and getColumn subtracts the previous entry to get the position within the period.
     */
    private static final int[] PERIOD_END = {2, 10, 18, 36, 54, 86, 118};
    /**
     * isAlkalineEarthMetal tests atno - 1 against this list, so the alkaline earth metals are 4,
     * 12, 20, 38, 56 and 88; hydrogen (1) is not listed and so is not an alkali metal.
     */
    private static final int[] ALKALI = {3, 11, 19, 37, 55, 87};
    /**
     * Noble gases and halogens are included; isMetal treats every element outside this list and
     * METALLOIDS as a metal.
     */
    private static final int[] NONMETALS = {1, 2, 6, 7, 8, 9, 10, 15, 16, 17, 18, 34, 35, 36, 53, 54, 85, 86, 117, 118};
    private static final int[] METALLOIDS = {5, 14, 32, 33, 51, 52};

    private PeriodicSystem() {
    }

    /** Gets the number of elements (atomic numbers 1..count). */
    public static int getElementCount() {
        // One row per element, so this is also the highest valid atomic number (118 here).
        return DATA.length;
    }

    private static boolean isElement(int atno) {
        return atno >= 1 && atno <= DATA.length;
    }

    private static String field(int atno, int i) {
        // Any number outside 1..count, including 0 and negative special atom codes, gives "".
        return isElement(atno) ? FIELDS[atno][i] : "";
    }

    /** Gets the symbol of an element, or the label of a special atom type; "" if unknown. */
    public static String getSymbol(int atno) {
        // The special atom-type codes of MolAtom are checked before the element table, so their
        // labels take precedence; any other out-of-range number falls to the default and gives "".
        switch (atno) {
            case MolAtom.LIST:
            case MolAtom.NOTLIST:
                return "L";
            case MolAtom.LP:
                return "LP";
            case MolAtom.ANY:
                return "A";
            case MolAtom.HETERO:
                return "Q";
            case MolAtom.RGROUP:
                return "R";
            case 133:
            case MolAtom.MULTICENTER:
            case MolAtom.RGROUP_ATTACHMENT_POINT:
                return "*";
            default:
                return field(atno, 0);
        }
    }

    /**
     * Gets the atomic number of an element symbol, -1 if there is none.
     * @param anyCase whether the symbol may be written in any case
     */
    public static int findAtno(String symbol, boolean anyCase) {
        // Scans in atomic-number order and returns the first match. Only element symbols are
        // compared, so labels such as "LP" or "*" give -1. With anyCase, "CO" finds cobalt (27). A
        // null symbol matches nothing and gives -1.
        for (int i = 1; i <= getElementCount(); i++) {
            String s = getSymbol(i);
            if (anyCase ? s.equalsIgnoreCase(symbol) : s.equals(symbol)) {
                return i;
            }
        }
        return -1;
    }

    /** Gets the element name, "" if unknown. */
    public static String getName(int atno) {
        return field(atno, 1);
    }

    /** Gets the standard atomic weight (the mass number of the most stable isotope for radioactive elements). */
    public static double getMass(int atno) {
        // Parsed on every call; rows of radioactive elements hold a whole mass number such as
        // "98".
        return isElement(atno) ? Double.parseDouble(FIELDS[atno][2]) : 0;
    }

    /** Gets the Pauling electronegativity times 10, rounded; 0 if unknown. */
    static int getElectronegativity10(int atno) {
        // For example 2.20 gives 22 and 1.6 gives 16; a stored "0" gives 0, the unknown value.
        return isElement(atno) ? (int) Math.round(10 * Double.parseDouble(FIELDS[atno][3])) : 0;
    }

    /** Gets the single-bond covalent radius in Angstrom (0.77 for unknown atoms). */
    public static double getCovalentRadius(int atno) {
        // 0.77 is returned for any number outside the element range, including special atom codes.
        return isElement(atno) ? Double.parseDouble(FIELDS[atno][4]) : 0.77;
    }

    /** Gets the common oxidation states. */
    static int[] getOxidationStates(int atno) {
        // An empty field, as for Mt and heavier elements, gives an empty array, and so does a
        // non-element.
        return ints(field(atno, 5));
    }

    /** Gets the kind of an isotope: 0 unknown, 1 stable (or primordial), 2 radioactive. */
    static int isotopeType(int atno, int massno) {
        // The stable list is checked first, so a mass number in both lists would count as 1.
        // Beryllium: 9 gives 1, 10 gives 2 and 8 gives 0.
        if (contains(ints(field(atno, 6)), massno)) {
            return 1;
        }
        return contains(ints(field(atno, 7)), massno) ? 2 : 0;
    }

    private static int[] ints(String s) {
        // Needed because "".split(",") returns one empty string, which parseInt would reject.
        if (s.length() == 0) {
            return new int[0];
        }
        String[] p = s.split(",");
        int[] r = new int[p.length];
        for (int i = 0; i < p.length; i++) {
            r[i] = Integer.parseInt(p[i]);
        }
        return r;
    }

    private static boolean contains(int[] a, int v) {
        for (int x : a) {
            if (x == v) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the period (1..7), 0 for a non-element. Lanthanides and actinides give 6
     * and 7, the row of lanthanum and actinium.
     */
    public static int getRow(int atno) {
        // The isElement test in the loop condition makes non-elements skip the loop and return 0.
        // For iron (26): 26 exceeds 2, 10 and 18 but not 36, so p is 3 and the row is 4.
        for (int p = 0; p < PERIOD_END.length && isElement(atno); p++) {
            if (atno <= PERIOD_END[p]) {
                return p + 1;
            }
        }
        return 0;
    }

    /**
     * Gets the group (1..18), 0 for a non-element. Lanthanides and actinides give 3,
     * the column of lanthanum and actinium.
     */
    public static int getColumn(int atno) {
        // row is 0 for a non-element; the isElement check below returns before row - 2 could index
        // with -2.
        int row = getRow(atno);
        if (!isElement(atno)) {
            return 0;
        }
        // Position within the period, counted from 1: iron is 26 - 18 = 8.
        int pos = atno - (row == 1 ? 0 : PERIOD_END[row - 2]);
        if (row == 1) {
            // Period 1 holds only H (group 1) and He (group 18).
            return atno == 1 ? 1 : 18;
        } else if (row <= 3) {
            // Periods 2 and 3 hold 8 elements; positions 3..8 move up by 10 to groups 13..18, so
            // chlorine (pos 7) gives 17.
            return pos <= 2 ? pos : pos + 10;
        } else if (row <= 5) {
            // Periods 4 and 5 hold 18 elements, so the position is the group, as for iron (8).
            return pos;
        } else if (pos <= 2) {
            return pos;
        } else if (pos <= 17) {
            return 3;
        }
        // Hafnium is 72 - 54 = 18, so group 4; gold is 25, so group 11.
        return pos - 14;
    }

    public static boolean isAlkaliMetal(int atno) {
        return contains(ALKALI, atno);
    }

    public static boolean isAlkalineEarthMetal(int atno) {
        // Shifting by one maps each alkaline earth metal onto the alkali metal before it, for
        // example 12 - 1 = 11.
        return contains(ALKALI, atno - 1);
    }

    public static boolean isMetalloid(int atno) {
        return contains(METALLOIDS, atno);
    }

    /** Tells whether the element is in groups 3-12, lanthanides and actinides included. */
    public static boolean isTransitionMetal(int atno) {
        // Because lanthanides and actinides get column 3, they count as transition metals here.
        int c = getColumn(atno);
        return isElement(atno) && c >= 3 && c <= 12;
    }

    /** Tells whether the element is a metal (neither a nonmetal nor a metalloid). */
    public static boolean isMetal(int atno) {
        // For example tin (50) is a metal, while germanium (32) is a metalloid and gives false.
        return isElement(atno) && !contains(NONMETALS, atno) && !isMetalloid(atno);
    }
}
