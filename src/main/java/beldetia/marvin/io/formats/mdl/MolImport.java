/*
 * Parses MDL molfile text, SDfile data items and $RXN reactions into molecule objects. readInto
 * reads the first line to choose between the reaction path and the single-molfile path.
 * readMolfile reads the header, the counts line, the atom and bond blocks and then the properties
 * block, which adds charges, atom lists and S-groups through an index map kept for that one
 * molfile only. Every value goes through field, intField or doubleField, which turn blank or short
 * columns into empty text or zero and bad numbers into errors. Once everything is read, the
 * valence check and the superatom states run, and the result is tied back to the caller's
 * molecule.
 */
package beldetia.marvin.io.formats.mdl;

import beldetia.marvin.io.MolImportModule;
import beldetia.marvin.util.MolImportUtil;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MRArrow;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads MDL molfiles (V2000), SDfile records with their data items, and MDL
 * reaction files (<code>$RXN</code>) into reactions. Serves the formats mol, sdf, rxn, and
 * csmol and cssdf, the template files, which are molfile and SDfile text.
 * <p>
 * Atom symbols besides the elements: <code>A</code> any atom, <code>Q</code>
 * hetero atom, <code>L</code> atom list (with <code>M  ALS</code>),
 * <code>LP</code> lone pair, <code>R#</code> R-group atom, <code>*</code>
 * R-group attachment point, <code>D</code> and <code>T</code> hydrogen
 * isotopes; any other symbol gives a pseudo atom labelled with it.
 * Reacting centre codes (bond columns 19-21) map to the bond flag bits 12-15:
 * 1 centre = 1, -1 not a centre = 2, 2 no change = 3, 4 made or broken = 4,
 * 8 order changes = 5; other combined codes count as a centre.
 * <p>
 * S-groups: <code>M  STY</code> (types in {@link #SGROUP_TYPES}),
 * <code>SST</code>, <code>SCN</code>, <code>SAL</code>, <code>SMT</code>
 * (the subscript), <code>SDT</code>, <code>SDD</code>, <code>SED</code>,
 * <code>SCD</code> (data groups), <code>SPL</code> (parents; without
 * them groups nest by their atoms) and <code>SDS EXP</code> (expanded
 * superatoms; the others are contracted).
 */
public class MolImport extends MolImportModule {

    /** MDL reacting centre codes, indexed by the value of bond flag bits 12-15. */
    static final int[] REACTING_CENTERS = {0, 1, -1, 2, 4, 8};
    /** MDL S-group types, indexed by the S-group type code; multicenter (14) has none. */
    static final String[] SGROUP_TYPES = {"SUP", "MUL", "SRU", "MON", "MER", "COP", "CRO", "MOD",
        "MIX", "FOR", "DAT", "ANY", "GEN", "COM", null, "GRA"};
    /** MDL copolymer subtypes, indexed by the subtype code. */
    static final String[] SUBTYPES = {"", "ALT", "RAN", "BLO"};
    /** MDL SRU connectivities, indexed by the connectivity code. */
    static final String[] CONNECTIVITIES = {"EU", "HH", "HT"}; // 0 either, 1 head-to-head, 2 head-to-tail (GroupCreationDialogImpl)

    /**
     * Uses RxnMolecule only for the "rxn" format. Calling equals on the literal means a null
     * format gives a plain Molecule.
     */
    public Molecule createMol() {
        return "rxn".equals(getFormat()) ? new RxnMolecule() : new Molecule();
    }

    /**
     * Returns null when the stream ends before a first line, which tells the caller there are no
     * more records. Only the molfile path reads SDfile data items after the structure.
     */
    protected Molecule readInto(Molecule mol, MDocument doc) throws IOException {
        String first = readLine();
        if (first == null) {
            return null;
        }
        Molecule read;
        if (first.startsWith("$RXN")) {
            read = moleculeOf(RxnMolecule.class, mol);
            readRxn((RxnMolecule)read, doc);
        } else {
            read = moleculeOf(Molecule.class, mol);
            readMolfile(first, read);
            readData(read);
        }
        // These calls run after all atoms, bonds and S-groups exist, because they act on the whole
        // structure.
        read.valenceCheck();
        beldetia.struc.sgroup.MoleculeSgroups.applyXStates(read); // groups read as contracted contract
        read.setInputFormat(getFormat());
        // When moleculeOf returned an object other than mol, read.clonecopy(mol) is called, and
        // read is still the value returned.
        if (read != mol) {
            read.clonecopy(mol);
        }
        return read;
    }

    //========================================================================
    // Reaction

    /**
     * Reads an MDL reaction after its <code>$RXN</code> line: the name,
     * program and comment lines, the counts of reactants, products and
     * (optionally) agents, and a molfile after a <code>$MOL</code> line for
     * each. A document also gets a reaction arrow between the reactants and
     * the products.
     */
    private void readRxn(RxnMolecule rxn, MDocument doc) throws IOException {
        // Of the three header lines (name, program, comment), only the name is kept.
        String name = nextLine("reaction header");
        nextLine("reaction header");
        nextLine("reaction header");
        String counts = nextLine("reaction header");
        int[] roles = {RxnMolecule.REACTANTS, RxnMolecule.PRODUCTS, RxnMolecule.AGENTS};
        // Counts are columns 1-3, 4-6 and 7-9. A missing agent count reads as 0 because intField
        // maps blank text to 0, so "  2  1" gives 2 reactants, 1 product and 0 agents.
        int[] n = {intField(counts, 0, 3), intField(counts, 3, 6), intField(counts, 6, 9)};
        for (int r = 0; r < roles.length; r++) {
            for (int i = 0; i < n[r]; i++) {
                if (!nextLine("reaction").startsWith("$MOL")) {
                    throw error("Missing $MOL line");
                }
                Molecule c = new Molecule();
                // The line after $MOL is the component molfile's name line.
                readMolfile(nextLine("reaction"), c);
                rxn.addComponent(c, roles[r]);
                // The reaction takes the largest dimension of its components, so one 2D component
                // among 0D ones makes the reaction 2D.
                rxn.setDim(Math.max(rxn.getDim(), c.getDim()));
            }
        }
        rxn.setName(name.trim());
        // An arrow needs a document to hold it, at least one reactant and one product, and real
        // coordinates, because its position comes from atom x values.
        if (doc != null && n[0] > 0 && n[1] > 0 && rxn.getDim() != 0) {
            MRArrow arrow = arrowBetween(rxn);
            doc.addObject(arrow);
            rxn.setReactionArrow(arrow);
        }
    }

    /**
     * @return an arrow from the right of the reactants to the left of the
     * products, at the height of their centre
     */
    private static MRArrow arrowBetween(RxnMolecule rxn) {
        double from = -Double.MAX_VALUE;
        double to = Double.MAX_VALUE;
        double y = 0;
        // The loop covers role values from REACTANTS to PRODUCTS in steps of two. Only those two
        // values move from and to.
        for (int role = RxnMolecule.REACTANTS; role <= RxnMolecule.PRODUCTS; role += 2) {
            for (int i = 0; i < rxn.getComponentCount(role); i++) {
                Molecule c = rxn.getComponent(role, i);
                for (int k = 0; k < c.getAtomCount(); k++) {
                    double x = c.getAtom(k).getX();
                    from = (role == RxnMolecule.REACTANTS) ? Math.max(from, x) : from;
                    to = (role == RxnMolecule.PRODUCTS) ? Math.min(to, x) : to;
                }
                // The y sum adds one centre per component, so the division below gives the average
                // centre height.
                y += c.calcCenter().y;
            }
        }
        y /= rxn.getReactantCount() + rxn.getProductCount();
        // The arrow leaves a quarter of the gap clear at each end. With from = 2 and to = 10, gap
        // = 2 and the arrow runs from x = 4 to x = 8.
        double gap = (to - from) / 4;
        return new MRArrow(new MPoint(from + gap, y, 0), new MPoint(to - gap, y, 0));
    }

    //========================================================================
    // Molfile

    /**
     * Reads a molfile after its first line, up to <code>M  END</code>.
     */
    void readMolfile(String nameLine, Molecule mol) throws IOException {
        mol.setName(nameLine.trim());
        // The program line supplies the dimension code. The comment line after it is read and
        // dropped, but a missing line ends the header with an error.
        String program = readLine();
        if (program == null || readLine() == null) {
            throw error("Unexpected end of the molfile header");
        }
        String counts = readLine();
        if (counts == null) {
            throw error("Missing counts line");
        }
        if (counts.indexOf("V3000") >= 0) {
            throw error("V3000 molfiles are not supported");
        }
        int natoms = intField(counts, 0, 3);
        int nbonds = intField(counts, 3, 6);
        // Columns 21-22 of the program line hold the dimension code.
        String dim = field(program, 20, 22);
        boolean nonzero = false;
        MolAtom[] atoms = new MolAtom[natoms];
        for (int i = 0; i < natoms; i++) {
            atoms[i] = readAtom(nextLine("atom"));
            nonzero |= atoms[i].getX() != 0 || atoms[i].getY() != 0 || atoms[i].getZ() != 0;
            mol.add(atoms[i]);
        }
        // "3D" gives 3. Otherwise any nonzero coordinate or the "2D" code gives 2. All-zero
        // coordinates with a blank code give 0.
        mol.setDim(dim.equals("3D") ? 3 : (nonzero || dim.equals("2D")) ? 2 : 0);
        for (int i = 0; i < nbonds; i++) {
            // Bonds refer to atoms by their 1-based position, so the atoms array must be complete
            // before any bond line is read.
            mol.add(readBond(nextLine("bond"), atoms));
        }
        readProperties(mol, atoms);
    }

    /**
     * Turns an early end of the stream into an error that names the block being read.
     */
    private String nextLine(String what) throws IOException {
        String line = readLine();
        if (line == null) {
            throw error("Unexpected end of the " + what + " block");
        }
        return line;
    }

    private MolAtom readAtom(String line) throws IOException {
        // Columns: x, y and z at 1-30, symbol 32-34, mass difference 35-36, charge code 37-39,
        // valence 49-51, atom map 61-63, reaction stereo 64-66.
        String sym = field(line, 31, 34);
        MolAtom a = new MolAtom(0, doubleField(line, 0, 10), doubleField(line, 10, 20),
                doubleField(line, 20, 30));
        int atno = atnoOf(sym);
        if (atno > 0) {
            a.setAtno(atno);
            int massdiff = intField(line, 34, 36);
            if (massdiff != 0) {
                // The mass difference is added to the rounded standard mass: carbon (12.011 rounds
                // to 12) with difference 1 becomes 13.
                a.setMassno((int)Math.round(PeriodicSystem.getMass(atno)) + massdiff);
            }
        } else if (sym.equals("D") || sym.equals("T")) {
            a.setAtno(1);
            // D gives mass number 2 and T gives 3, each with the 0x1000 bit set.
            a.setMassno((sym.equals("D") ? 2 : 3) | 0x1000);
        } else if (sym.length() == 0) {
            throw error("Missing atom symbol");
        } else {
            a.setAtno(specialAtno(sym));
            if (a.getAtno() == MolAtom.PSEUDO) {
                a.setAliasstr(sym);
            }
        }
        int ccc = intField(line, 36, 39);
        // Charge code 4 marks a radical. Codes 1-7 otherwise give 4 - code: 1 is +3, 3 is +1, 5 is
        // -1, 7 is -3. Codes 0 and 8 or more set nothing.
        if (ccc == 4) {
            a.setRadical(1);
        } else if (ccc > 0 && ccc < 8) {
            a.setCharge(4 - ccc);
        }
        int valence = intField(line, 48, 51);
        if (valence > 0) {
            // Valence 15 means zero valence and is stored as 0. Codes 1-14 are kept, and 0 leaves
            // the valence unset.
            a.setValenceProp((valence == 15) ? 0 : valence);
        }
        a.setAtomMap(intField(line, 60, 63));
        a.setReactionStereo(intField(line, 63, 66));
        return a;
    }

    /**
     * Looks the symbol up in two parallel arrays. Any symbol not listed becomes PSEUDO, and
     * readAtom then keeps the symbol as its alias.
     */
    private static int specialAtno(String sym) {
        String[] special = {"A", "Q", "L", "LP", "R#", "*"};
        int[] atnos = {MolAtom.ANY, MolAtom.HETERO, MolAtom.LIST, MolAtom.LP, MolAtom.RGROUP,
            MolAtom.RGROUP_ATTACHMENT_POINT};
        int i = indexOf(special, sym);
        return (i >= 0) ? atnos[i] : MolAtom.PSEUDO;
    }

    private MolBond readBond(String line, MolAtom[] atoms) throws IOException {
        int i1 = intField(line, 0, 3);
        int i2 = intField(line, 3, 6);
        // Atom indexes are 1-based in columns 1-3 and 4-6. A bond from an atom to itself is
        // rejected too.
        if (i1 < 1 || i1 > atoms.length || i2 < 1 || i2 > atoms.length || i1 == i2) {
            throw error("Invalid atom index in bond: " + line.trim());
        }
        int type = intField(line, 6, 9);
        if (type < 1 || type > 9) {
            throw error("Invalid bond type " + type);
        }
        // Bond types 1-9 occupy the low bits of the flags, and the stereo, topology and
        // reacting-centre bits are ORed on top.
        int flags = type;
        int stereo = intField(line, 9, 12);
        if (stereo == 1) {
            flags |= MolBond.UP;
        } else if (stereo == 6) {
            flags |= MolBond.DOWN;
        } else if (stereo == 4) {
            flags |= MolBond.WAVY;
        } else if (stereo == 3) {
            // Stereo code 3 (either) sets both the CIS and TRANS bits. Codes other than 1, 3, 4
            // and 6 add nothing.
            flags |= MolBond.CIS | MolBond.TRANS;
        }
        int topology = intField(line, 15, 18);
        flags |= (topology == 1) ? MolBond.TOPOLOGY_RING : (topology == 2) ? MolBond.TOPOLOGY_CHAIN : 0;
        int rc = intField(line, 18, 21);
        if (rc != 0) {
            int k = 1; // combined codes count as a centre
            // Finds the table index of the code: rc = 8 gives k = 5 and flags |= 5 << 12. A
            // combined code such as 12 (4 + 8) is not in the table, so it keeps k = 1.
            for (int j = 1; j < REACTING_CENTERS.length; j++) {
                if (rc == REACTING_CENTERS[j]) {
                    k = j;
                }
            }
            flags |= k << 12;
        }
        return new MolBond(atoms[i1 - 1], atoms[i2 - 1], flags);
    }

    /**
     * Reads the properties block up to <code>M  END</code>.
     */
    private void readProperties(Molecule mol, MolAtom[] atoms) throws IOException {
        // Maps the file's S-group index to the S-group object. It is filled by STY lines and used
        // by every later S-group line of this molfile.
        Map sgroups = new HashMap();
        boolean chargesReset = false;
        String line;
        while ((line = readLine()) != null && !line.startsWith("M  END")) {
            if (line.startsWith("A  ")) {
                // An alias line "A  nnn" is followed by one line holding the alias text.
                String alias = nextLine("alias");
                atom(atoms, intField(line, 3, 6)).setAliasstr(alias.trim());
                continue;
            } else if (line.startsWith("V  ")) {
                // The extra label is the text from column 8 on.
                atom(atoms, intField(line, 3, 6)).setExtraLabel(line.length() > 7 ? line.substring(7) : "");
                continue;
            } else if (!line.startsWith("M  ") || line.length() < 6) {
                continue;
            }
            String key = line.substring(3, 6);
            // The first CHG or RAD line clears the charges and radicals set by the atom block on
            // every atom. Because it runs only once, values from later CHG and RAD lines add up
            // instead of wiping each other.
            if ((key.equals("CHG") || key.equals("RAD")) && !chargesReset) {
                for (int i = 0; i < atoms.length; i++) {
                    atoms[i].setCharge(0);
                    atoms[i].setRadical(0);
                }
                chargesReset = true;
            }
            if (key.equals("ALS")) {
                readAtomList(line, atoms);
            } else if (key.charAt(0) == 'S' && !key.equals("SUB")) {
                readSgroupLine(line, key, mol, atoms, sgroups);
            } else if (isAtomValueList(key)) {
                // The count is in columns 7-9, followed by pairs every 8 columns: atom at 10-13
                // and value at 14-17, then atom at 18-21 and value at 22-25, and so on.
                int n = intField(line, 6, 9);
                for (int i = 0; i < n; i++) {
                    MolAtom a = atom(atoms, intField(line, 9 + 8 * i, 13 + 8 * i));
                    setAtomValue(a, key, intField(line, 13 + 8 * i, 17 + 8 * i));
                }
            }
        }
        if (mol.getSgroupCount() > 1) {
            MolImportUtil.setSgroupParentSgroups(mol); // nesting without SPL lines
        }
    }

    private static boolean isAtomValueList(String key) {
        return key.equals("CHG") || key.equals("RAD") || key.equals("ISO") || key.equals("RGP")
                || key.equals("APO") || key.equals("SUB") || key.equals("UNS") || key.equals("RBC");
    }

    private static void setAtomValue(MolAtom a, String key, int v) {
        if (key.equals("CHG")) {
            a.setCharge(v);
        } else if (key.equals("RAD")) {
            // Radical values map 1 to 6, 2 to 1 and 3 to 10. Any other value stores 0.
            a.setRadical((v == 1) ? 6 : (v == 2) ? 1 : (v == 3) ? 10 : 0);
        } else if (key.equals("ISO")) {
            a.setMassno(v);
        } else if (key.equals("RGP")) {
            a.setRgroup(v);
        } else if (key.equals("APO")) {
            a.setAttach(v);
        } else if (v != -2) { // -2: as drawn, not kept
            // SUB, UNS and RBC become query properties "s", "u" and "rb", and the value -1 is
            // stored as 0.
            a.setQProp(key.equals("SUB") ? "s" : key.equals("UNS") ? "u" : "rb", (v == -1) ? 0 : v);
        }
    }

    private void readSgroupLine(String line, String key, Molecule mol, MolAtom[] atoms, Map sgroups)
            throws IOException {
        if (key.equals("STY") || key.equals("SST") || key.equals("SCN") || key.equals("SPL")) {
            // Entries start every 8 columns, with the S-group index at 11-13 and a three-character
            // value at 15-17.
            int n = intField(line, 6, 9);
            for (int i = 0; i < n; i++) {
                int index = intField(line, 10 + 8 * i, 13 + 8 * i);
                String value = field(line, 14 + 8 * i, 17 + 8 * i);
                if (key.equals("STY")) {
                    int type = indexOf(SGROUP_TYPES, value);
                    if (type < 0) {
                        throw error("Unknown S-group type " + value);
                    }
                    Sgroup sg = createSgroup(mol, type);
                    if (sg instanceof SuperatomSgroup) {
                        ((SuperatomSgroup)sg).setXState(SuperatomSgroup.XSTATE_C);
                    }
                    mol.addSgroup(sg, true);
                    // A repeated index replaces the map entry, but the group added earlier stays
                    // in the molecule.
                    sgroups.put(Integer.valueOf(index), sg);
                } else if (key.equals("SST")) {
                    // An unknown subtype text gives index -1, which Math.max raises to 0 (the
                    // blank subtype).
                    sgroup(sgroups, index).setSubType(Math.max(0, indexOf(SUBTYPES, value)));
                } else if (key.equals("SCN")) {
                    Sgroup sg = sgroup(sgroups, index);
                    if (sg instanceof RepeatingUnitSgroup) {
                        ((RepeatingUnitSgroup)sg).setConnectivity(Math.max(0, indexOf(CONNECTIVITIES, value)));
                    }
                } else {
                    // For SPL the value field is the parent's index, and the group named first
                    // becomes its child. Both groups must already be declared by STY, or sgroup
                    // throws an error.
                    sgroup(sgroups, intField(line, 14 + 8 * i, 17 + 8 * i)).addChildSgroup(sgroup(sgroups, index));
                }
            }
            return;
        }
        if (key.equals("SDS")) {
            // Only the EXP form is read. Its count is at 11-13 and the indexes follow every 4
            // columns from column 14.
            if (field(line, 7, 10).equals("EXP")) {
                for (int i = 0, n = intField(line, 10, 13); i < n; i++) {
                    Sgroup sg = sgroup(sgroups, intField(line, 13 + 4 * i, 17 + 4 * i));
                    if (sg instanceof SuperatomSgroup) {
                        ((SuperatomSgroup)sg).setXState(0);
                    }
                }
            }
            return;
        }
        if (!(key.equals("SAL") || key.equals("SMT") || key.equals("SDT") || key.equals("SDD")
                || key.equals("SED") || key.equals("SCD"))) {
            return; // labels, bond lists, brackets and others are derived from the atoms
        }
        // The S-group index is in columns 8-10, and free text starts at column 12.
        Sgroup sg = sgroup(sgroups, intField(line, 7, 10));
        String text = (line.length() > 11) ? line.substring(11) : "";
        if (key.equals("SAL")) {
            for (int i = 0, n = intField(line, 10, 13); i < n; i++) {
                sg.add(atom(atoms, intField(line, 13 + 4 * i, 17 + 4 * i)));
            }
        } else if (key.equals("SMT")) {
            sg.setSubscript(text.trim());
        } else if (!(sg instanceof DataSgroup)) {
            throw error("Data of a non-data S-group");
        } else if (key.equals("SDT")) {
            DataSgroup d = (DataSgroup)sg;
            d.setFieldName(field(line, 11, 41));
            String units = field(line, 43, 63);
            // The field name is columns 12-41, the units 44-63 and the query operator 66-80. Blank
            // units or operators are stored as null, not as empty text.
            d.setUnits((units.length() > 0) ? units : null);
            String op = field(line, 65, 80);
            d.setQueryOp((op.length() > 0) ? op : null);
        } else if (key.equals("SDD")) {
            DataSgroup d = (DataSgroup)sg;
            d.setAbsoluteXY(new DPoint3(doubleField(line, 11, 21), doubleField(line, 21, 31), 0));
            // Columns 36, 37 and 38 carry single-letter flags: A for absolute placement, D for
            // detached, U for unit shown.
            d.setAbsolutePlacement(field(line, 35, 36).equals("A"));
            d.setDataDetached(field(line, 36, 37).equals("D"));
            d.setUnitDisplayed(field(line, 37, 38).equals("U"));
        } else {
            DataSgroup d = (DataSgroup)sg;
            String data = (d.getData() != null) ? d.getData() : "";
            // Data lines add to any data already stored. SED text is trimmed, while SCD text is
            // kept as is so that spacing inside continued data survives.
            d.setData(data + (key.equals("SED") ? text.trim() : text));
        }
    }

    /**
     * Resolves an index declared by an earlier STY line and rejects any other index.
     */
    private Sgroup sgroup(Map sgroups, int index) throws IOException {
        Sgroup sg = (Sgroup)sgroups.get(Integer.valueOf(index));
        if (sg == null) {
            throw error("Unknown S-group index " + index);
        }
        return sg;
    }

    private void readAtomList(String line, MolAtom[] atoms) throws IOException {
        // The atom index is in columns 8-10, the count in 11-13, T or F in column 15, and the
        // element symbols every 4 columns from column 17.
        MolAtom a = atom(atoms, intField(line, 7, 10));
        int n = intField(line, 10, 13);
        int[] list = new int[n];
        for (int i = 0; i < n; i++) {
            String sym = field(line, 16 + 4 * i, 20 + 4 * i);
            list[i] = atnoOf(sym);
            if (list[i] < 0) {
                throw error("Invalid element in atom list: " + sym);
            }
        }
        // T makes the list one of excluded elements (NOTLIST). Anything else makes it an allowed
        // list.
        a.setAtno(field(line, 14, 15).equals("T") ? MolAtom.NOTLIST : MolAtom.LIST);
        a.setList(list);
    }

    /**
     * Converts a 1-based file index into the atoms array and rejects indexes outside 1 to
     * atoms.length.
     */
    private MolAtom atom(MolAtom[] atoms, int index) throws IOException {
        if (index < 1 || index > atoms.length) {
            throw error("Invalid atom index " + index);
        }
        return atoms[index - 1];
    }

    //========================================================================
    // SDfile data

    /**
     * Reads the data items after the molfile: a header line starting with
     * '&gt;' naming the field in angle brackets, then the value lines up to a
     * blank line.
     */
    private void readData(Molecule mol) throws IOException {
        String line;
        while ((line = readLine()) != null) {
            if (!line.startsWith(">")) {
                continue;
            }
            // The field name runs from the first '<' to the last '>'. In "> 25 <MW>" the name is
            // MW.
            int lt = line.indexOf('<');
            int gt = line.lastIndexOf('>');
            if (lt < 0 || gt < lt) {
                throw error("Invalid data header: " + line);
            }
            String name = line.substring(lt + 1, gt);
            StringBuilder value = new StringBuilder();
            // Value lines are joined with newlines until a blank line or the end of the stream, so
            // a value spread over two lines keeps one line break.
            while ((line = readLine()) != null && line.length() > 0) {
                if (value.length() > 0) {
                    value.append('\n');
                }
                value.append(line);
            }
            mol.setProperty(name, value.toString());
        }
    }

    //========================================================================
    // Fixed-column fields

    static String field(String line, int from, int to) {
        // from is 0-based and to is exclusive, so the call covers columns from+1 to to. A line
        // shorter than to is cut at its end, and one shorter than from gives "".
        if (from >= line.length()) {
            return "";
        }
        return line.substring(from, Math.min(to, line.length())).trim();
    }

    private int intField(String line, int from, int to) throws IOException {
        String s = field(line, from, to);
        try {
            // Blank columns read as 0, so optional trailing fields can be left out. The error
            // message gives 1-based columns.
            return (s.length() == 0) ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException ex) {
            throw error("Invalid number '" + s + "' in columns " + (from + 1) + "-" + to);
        }
    }

    private double doubleField(String line, int from, int to) throws IOException {
        String s = field(line, from, to);
        try {
            // Like intField, blank text gives 0.0, and a coordinate left out reads as zero.
            return (s.length() == 0) ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException ex) {
            throw error("Invalid number '" + s + "' in columns " + (from + 1) + "-" + to);
        }
    }
}
