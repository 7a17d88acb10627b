package beldetia.struc;

import beldetia.core.calculations.valencecheck.ValenceChecker;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An atom (or a special node: atom list, R-group, pseudo atom, ...) of a molecule
 * graph. Equality is identity.
 */
public class MolAtom implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /** Atom list. */
    public static final int LIST = 128;
    /** Negated atom list. */
    public static final int NOTLIST = 129;
    /** Lone pair. */
    public static final int LP = 130;
    /** Any atom (query). */
    public static final int ANY = 131;
    /** Any atom but C and H (query). */
    public static final int HETERO = 132;
    /** R-group atom. */
    public static final int RGROUP = 134;
    /** Contracted S-group (superatom). */
    public static final int SGROUP = 135;
    /** Pseudo atom with an alias label. */
    public static final int PSEUDO = 136;
    /** Central atom of a multicenter S-group. */
    public static final int MULTICENTER = 137;
    /** R-group attachment point. */
    public static final int RGROUP_ATTACHMENT_POINT = 138;

    /** Atom flag: aromatic (query and template atoms). */
    public static final int AROMATIC_FLAG = 0x10000;

    /** Isotope value bit requesting the special isotope symbol (D, T). */
    static final int ISOTOPE_SYMBOL_BIT = 0x1000;

    private int atno;
    private double x, y, z;
    private int charge;
    private int massno;
    private boolean specIsotopeSymbol;
    private int radical;
    private int flags;
    private int electronProp;
    private boolean explicitLonePairs;
    private int implicitH;
    private boolean valenceError;
    private int hybridizationState;
    private int atomMap;
    private int stereoGroupType;
    private int stereoGroupNumber;
    private int reactionStereo;
    private String querystr;
    private String aliasstr;
    private String extraLabel;
    private LinkedHashMap<String, Integer> qprops;
    private int valenceProp = -1;
    private int queryAromaticity;
    private HashMap<String, Object> properties;
    private int[] list;
    private int rgroup;
    private int attach;
    private int rgroupAttachmentPointOrder;
    private IdentityHashMap<MolAtom, Integer> ligandOrders;
    private int minRepetitions = 1;
    private int maxRepetitions;
    private boolean selected;
    private transient SuperatomSgroup attachParentSgroup;

    MoleculeGraph parent;
    List<MolBond> bonds = new ArrayList<MolBond>();

    public MolAtom(int atno) {
        this.atno = atno;
    }

    public MolAtom(int atno, double x, double y, double z) {
        this.atno = atno;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Copies the atom without its bonds and parent. Ligand orders keep the original
     * ligands; a graph clone remaps them.
     */
    public MolAtom clone() {
        try {
            MolAtom a = (MolAtom) super.clone();
            a.parent = null;
            a.bonds = new ArrayList<MolBond>();
            a.list = list == null ? null : list.clone();
            a.qprops = qprops == null ? null : new LinkedHashMap<String, Integer>(qprops);
            a.properties = properties == null ? null : new HashMap<String, Object>(properties);
            a.ligandOrders = ligandOrders == null ? null : new IdentityHashMap<MolAtom, Integer>(ligandOrders);
            a.selected = false;
            return a;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Replaces the keys of the ligand orders by their images (used by graph clones). */
    void remapLigandOrders(Map<MolAtom, MolAtom> map) {
        if (ligandOrders != null) {
            IdentityHashMap<MolAtom, Integer> m = new IdentityHashMap<MolAtom, Integer>();
            for (Map.Entry<MolAtom, Integer> e : ligandOrders.entrySet()) {
                MolAtom k = map.get(e.getKey());
                m.put(k != null ? k : e.getKey(), e.getValue());
            }
            ligandOrders = m;
        }
    }

    // ---------------------------------------------------------------- topology

    public MoleculeGraph getParent() {
        return parent;
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    /** Gets the atom at the other end of the i-th bond. */
    public MolAtom getLigand(int i) {
        return bonds.get(i).getOtherAtom(this);
    }

    public MolAtom[] getLigands() {
        MolAtom[] l = new MolAtom[bonds.size()];
        for (int i = 0; i < l.length; i++) {
            l[i] = getLigand(i);
        }
        return l;
    }

    /** @return the bond between this atom and a, or null */
    public MolBond getBondTo(MolAtom a) {
        for (MolBond b : bonds) {
            if (b.getOtherAtom(this) == a) {
                return b;
            }
        }
        return null;
    }

    /**
     * Tells whether the two atoms have the same number of bonds with the same types
     * to ligands of the same elements.
     */
    public boolean haveSimilarBonds(MolAtom a) {
        if (a.getBondCount() != getBondCount()) {
            return false;
        }
        List<MolBond> rest = new ArrayList<MolBond>(a.bonds);
        for (MolBond b : bonds) {
            int found = -1;
            for (int i = 0; i < rest.size() && found < 0; i++) {
                MolBond c = rest.get(i);
                if (c.getType() == b.getType()
                        && c.getOtherAtom(a).getAtno() == b.getOtherAtom(this).getAtno()) {
                    found = i;
                }
            }
            if (found < 0) {
                return false;
            }
            rest.remove(found);
        }
        return true;
    }

    /**
     * Gets twice the sum of the bond orders: single 2, double 4, triple 6, aromatic 3,
     * coordinate 0, query bonds 2.
     * @param countCoordinate count coordinate bonds as single bonds
     * @param countQueryAsZero count query bonds (any, single or double, ...) as 0
     */
    public int twicesumbonds(boolean countCoordinate, boolean countQueryAsZero) {
        int s = 0;
        for (MolBond b : bonds) {
            s += twiceOrder(b.getType(), countCoordinate, countQueryAsZero);
        }
        return s;
    }

    static int twiceOrder(int type, boolean countCoordinate, boolean countQueryAsZero) {
        switch (type) {
            case 1:
            case 2:
            case 3:
                return 2 * type;
            case 4:
                return 3;
            case 9:
                return countCoordinate ? 2 : 0;
            default:
                return countQueryAsZero ? 0 : 2;
        }
    }

    // ---------------------------------------------------------------- position

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setZ(double z) {
        this.z = z;
    }

    public void setXYZ(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** @return a new point holding the location */
    public DPoint3 getLocation() {
        return new DPoint3(x, y, z);
    }

    /** Fills p with the location and returns it. */
    public DPoint3 getLocation(DPoint3 p) {
        p.x = x;
        p.y = y;
        p.z = z;
        return p;
    }

    public void setLocation(DPoint3 p) {
        setXYZ(p.x, p.y, p.z);
    }

    /**
     * Tells whether (x, y) is within the atom label, approximated by a circle of
     * radius 0.3 times the number of label characters (at least one) around the atom.
     */
    public boolean insideLabel(double px, double py) {
        String s = aliasstr != null && aliasstr.length() > 0 ? aliasstr : getSymbol();
        double r = 0.3 * Math.max(1, s == null ? 1 : s.length());
        return Math.abs(px - x) <= r && Math.abs(py - y) <= 0.3;
    }

    // ---------------------------------------------------------------- element

    public int getAtno() {
        return atno;
    }

    public void setAtno(int atno) {
        this.atno = atno;
    }

    /** Gets the element symbol, or the label of a special atom type. */
    public String getSymbol() {
        return symbolOf(atno, massno);
    }

    public boolean isPseudo() {
        return atno == PSEUDO;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    /** Gets the mass number, 0 for natural abundance. */
    public int getMassno() {
        return massno;
    }

    /**
     * Sets the mass number; the 0x1000 bit of the value asks for the special
     * isotope symbol (D, T).
     */
    public void setMassno(int m) {
        massno = m & ~ISOTOPE_SYMBOL_BIT;
        specIsotopeSymbol = (m & ISOTOPE_SYMBOL_BIT) != 0;
    }

    public boolean isSpecIsotopeSymbolPreferred() {
        return specIsotopeSymbol;
    }

    /**
     * Gets the radical code: 0 none, 1 monovalent, 2 divalent, 3 trivalent,
     * 4 tetravalent, 6 and 10 divalent singlet and triplet, 7 and 11 trivalent
     * doublet and quartet.
     */
    public int getRadical() {
        return radical;
    }

    public void setRadical(int r) {
        radical = r;
    }

    /** Gets the number of unpaired-electron centres the radical code stands for. */
    public int getRadicalCount() {
        switch (radical) {
            case 1:
                return 1;
            case 2:
            case 6:
            case 10:
                return 2;
            case 3:
            case 7:
            case 11:
                return 3;
            case 4:
                return 4;
            default:
                return 0;
        }
    }

    /** Gets the lone pair count (0..4) or a negative template operation code. */
    public int getElectronProp() {
        return electronProp;
    }

    public void setElectronProp(int v) {
        electronProp = v;
    }

    /**
     * Tells whether the lone pair count (the electron property, 0 included)
     * was set by a lone pair tool or read, rather than worked out from the
     * valence.
     */
    public boolean hasExplicitLonePairs() {
        return explicitLonePairs;
    }

    public void setExplicitLonePairs(boolean b) {
        explicitLonePairs = b;
    }

    public int getFlags() {
        return flags;
    }

    /** Sets the bits of mask to those of v. */
    public void setFlags(int v, int mask) {
        flags = (flags & ~mask) | (v & mask);
    }

    // ---------------------------------------------------------------- hydrogens and valence

    public int getImplicitHcount() {
        return implicitH;
    }

    /** Sets the implicit H count; it stays until the next valence check. */
    public void setImplicitHcount(int h) {
        implicitH = h;
    }

    /** Gets the number of hydrogen atoms bonded to this atom. */
    public int getExplicitHcount() {
        int n = 0;
        for (int i = 0; i < bonds.size(); i++) {
            if (getLigand(i).getAtno() == 1) {
                n++;
            }
        }
        return n;
    }

    /** Tells whether the last valence check found a valence error. */
    public boolean hasValenceError() {
        return valenceError;
    }

    public void setValenceError(boolean e) {
        valenceError = e;
    }

    /**
     * Recomputes the implicit H count from the element's valences, the charge, the
     * radical and the bonds, and sets the valence error flag.
     */
    public void valenceCheck() {
        ValenceChecker.check(this);
    }

    /** Gets the hybridization state set by MoleculeGraph.calcHybridization (HybridizationStateConsts). */
    public int getHybridizationState() {
        return hybridizationState;
    }

    public void setHybridizationState(int h) {
        hybridizationState = h;
    }

    // ---------------------------------------------------------------- map, stereo

    public int getAtomMap() {
        return atomMap;
    }

    public void setAtomMap(int m) {
        atomMap = m;
    }

    /** Tells whether the atom may get a map number: a real atom, not a special node. */
    public boolean isMappable() {
        return atno > 0 && atno < LIST || atno == ANY || atno == HETERO || atno == LIST || atno == NOTLIST;
    }

    /** Gets the enhanced stereo group type: 0 none, 1 ABS, 2 OR, 3 AND. */
    public int getStereoGroupType() {
        return stereoGroupType;
    }

    public void setStereoGroupType(int t) {
        stereoGroupType = t;
    }

    public int getStereoGroupNumber() {
        return stereoGroupNumber;
    }

    public void setStereoGroupNumber(int n) {
        stereoGroupNumber = n;
    }

    /** Gets the reaction stereo code: 0 none, 1 inversion, 2 retention. */
    public int getReactionStereo() {
        return reactionStereo;
    }

    public void setReactionStereo(int s) {
        reactionStereo = s;
    }

    // ---------------------------------------------------------------- labels

    public String getQuerystr() {
        return querystr;
    }

    public void setQuerystr(String s) {
        querystr = s;
    }

    public String getAliasstr() {
        return aliasstr;
    }

    public void setAliasstr(String s) {
        aliasstr = s;
    }

    public String getExtraLabel() {
        return extraLabel;
    }

    public void setExtraLabel(String s) {
        extraLabel = s;
    }

    // ---------------------------------------------------------------- query properties

    /**
     * Gets a query property value (Integer), or null if it is not set. "v" is the
     * valence property.
     */
    public Object getQProp(String name) {
        int v = getQPropAsInt(name);
        return v == -1 ? null : Integer.valueOf(v);
    }

    /** Gets a query property value, -1 if it is not set. */
    public int getQPropAsInt(String name) {
        if ("v".equals(name)) {
            return valenceProp;
        }
        Integer v = qprops == null ? null : qprops.get(name);
        return v == null ? -1 : v.intValue();
    }

    /** Sets a query property; -1 removes it. "v" sets the valence property. */
    public void setQProp(String name, int v) {
        if ("v".equals(name)) {
            valenceProp = v;
        } else if (v == -1) {
            if (qprops != null) {
                qprops.remove(name);
            }
        } else {
            if (qprops == null) {
                qprops = new LinkedHashMap<String, Integer>();
            }
            qprops.put(name, Integer.valueOf(v));
        }
    }

    /** Gets {minimum, maximum} of a query property's values. */
    public int[] getQPropMinMax(String name) {
        int max;
        if ("v".equals(name)) {
            return getValencePropMinMax();
        } else if ("X".equals(name) || "D".equals(name)) {
            max = 8;
        } else if ("s".equals(name) || "R".equals(name)) {
            max = 6;
        } else if ("r".equals(name)) {
            return new int[] {3, 20};
        } else if ("u".equals(name)) {
            max = 1;
        } else {
            max = 4; // H, h, rb
        }
        return new int[] {0, max};
    }

    /** Increments a query property (unset counts as 0), up to its maximum. */
    public void incQProp(String name) {
        int v = Math.max(getQPropAsInt(name), getQPropMinMax(name)[0] - 1) + 1;
        setQProp(name, Math.min(v, getQPropMinMax(name)[1]));
    }

    /** Decrements a query property; below its minimum it becomes unset. */
    public void decQProp(String name) {
        int v = getQPropAsInt(name);
        if (v >= 0) {
            setQProp(name, v - 1 < getQPropMinMax(name)[0] ? -1 : v - 1);
        }
    }

    /** @return the names of the set query properties, or null if there are none */
    public Set<String> getQPropNameSet() {
        return qprops == null || qprops.isEmpty() ? null : qprops.keySet();
    }

    public boolean hasQProps() {
        return qprops != null && !qprops.isEmpty() || queryAromaticity != 0;
    }

    public void clearQProps() {
        qprops = null;
        queryAromaticity = 0;
    }

    /** Tells whether this is a query-property node: an unspecified atom carrying query properties. */
    public boolean isQProp() {
        return atno == 0 && hasQProps();
    }

    /** Tells whether the atom is a query atom: a query atom type, a query string or query properties. */
    public boolean isQuery() {
        return atno == LIST || atno == NOTLIST || atno == ANY || atno == HETERO
                || querystr != null || hasQProps();
    }

    /** Gets the valence property: -1 default, else the explicit valence. */
    public int getValenceProp() {
        return valenceProp;
    }

    public void setValenceProp(int v) {
        valenceProp = v;
    }

    public void incValenceProp() {
        int[] mm = getValencePropMinMax();
        valenceProp = Math.min(Math.max(valenceProp, mm[0] - 1) + 1, mm[1]);
    }

    public void decValenceProp() {
        if (valenceProp >= 0) {
            valenceProp--;
        }
    }

    /** Gets {minimum, maximum} of the valence property. */
    public int[] getValencePropMinMax() {
        return new int[] {0, 14};
    }

    /** Gets the query aromaticity: 0 unset, 1 aromatic, 2 aliphatic. */
    public int getQueryAromaticity() {
        return queryAromaticity;
    }

    public void setQueryAromaticity(int a) {
        queryAromaticity = a;
    }

    /** Steps the query aromaticity: unset, aromatic, aliphatic, unset. */
    public void incQueryAromaticity() {
        queryAromaticity = (queryAromaticity + 1) % 3;
    }

    // ---------------------------------------------------------------- other properties

    public Object getProperty(String key) {
        return properties == null ? null : properties.get(key);
    }

    /** Sets a property; null removes it. */
    public void putProperty(String key, Object v) {
        if (v == null) {
            if (properties != null) {
                properties.remove(key);
            }
        } else {
            if (properties == null) {
                properties = new HashMap<String, Object>();
            }
            properties.put(key, v);
        }
    }

    public void clearProperties() {
        properties = null;
    }

    /** Gets the atomic numbers of a LIST or NOTLIST atom. */
    public int[] getList() {
        return list;
    }

    public void setList(int[] l) {
        list = l;
    }

    /** Gets the R-group number of an R atom. */
    public int getRgroup() {
        return rgroup;
    }

    public void setRgroup(int r) {
        rgroup = r;
    }

    /** Gets the R-group attachment flags: 0 none, 1 first, 2 second, 3 both. */
    public int getAttach() {
        return attach;
    }

    public void setAttach(int a) {
        attach = a;
    }

    public int getRgroupAttachmentPointOrder() {
        return rgroupAttachmentPointOrder;
    }

    public void setRgroupAttachmentPointOrder(int o) {
        rgroupAttachmentPointOrder = o;
    }

    /**
     * Gets the order (1..n) of a ligand of an R atom; a ligand without a set order
     * counts its bond position.
     * @return the order, or 0 if a is not a ligand
     */
    public int getLigandOrder(MolAtom a) {
        Integer o = ligandOrders == null ? null : ligandOrders.get(a);
        if (o != null) {
            return o.intValue();
        }
        for (int i = 0; i < bonds.size(); i++) {
            if (getLigand(i) == a) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Sets the order of a ligand.
     * @return false if a is not a ligand or the order is not within 1..n
     */
    public boolean setLigandOrder(int order, MolAtom a) {
        if (order < 1 || order > bonds.size() || getBondTo(a) == null) {
            return false;
        }
        if (ligandOrders == null) {
            ligandOrders = new IdentityHashMap<MolAtom, Integer>();
        }
        ligandOrders.put(a, Integer.valueOf(order));
        return true;
    }

    /**
     * Adds an R-group attachment point atom (atno 138) bonded to this atom, at the
     * atom's position (the caller places it).
     * @param order the attachment point order
     * @param type the bond type
     * @return the new atom
     */
    public MolAtom addRgroupAttachmentPoint(int order, int type) {
        MolAtom ap = new MolAtom(RGROUP_ATTACHMENT_POINT, x, y, z);
        ap.setRgroupAttachmentPointOrder(order);
        parent.add(ap);
        parent.add(new MolBond(this, ap, type));
        return ap;
    }

    /** Gets the link node's minimum repetition count. */
    public int getMinRepetitions() {
        return minRepetitions;
    }

    public void setMinRepetitions(int n) {
        minRepetitions = n;
    }

    /** Gets the link node's maximum repetition count, 0 if not a link node. */
    public int getMaxRepetitions() {
        return maxRepetitions;
    }

    public void setMaxRepetitions(int n) {
        maxRepetitions = n;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean s) {
        selected = s;
    }

    public SuperatomSgroup getAttachParentSgroup() {
        return attachParentSgroup;
    }

    public void setAttachParentSgroup(SuperatomSgroup sg) {
        attachParentSgroup = sg;
    }

    /**
     * Normalizes the query properties: values outside their range are removed.
     */
    public void qpropCheck() {
        if (qprops != null) {
            for (String k : new ArrayList<String>(qprops.keySet())) {
                int v = qprops.get(k).intValue();
                int[] mm = getQPropMinMax(k);
                if (v >= 0 && v < 255 && (v < mm[0] || v > mm[1])) {
                    qprops.remove(k);
                }
            }
        }
        if (valenceProp > getValencePropMinMax()[1]) {
            valenceProp = -1;
        }
    }

    // ---------------------------------------------------------------- element data

    /** Gets the symbol of an element or special atom type. */
    public static String symbolOf(int atno) {
        return PeriodicSystem.getSymbol(atno);
    }

    /** Gets the symbol of an isotope: D and T for hydrogen 2 and 3. */
    public static String symbolOf(int atno, int massno) {
        if (atno == 1 && massno == 2) {
            return "D";
        } else if (atno == 1 && massno == 3) {
            return "T";
        }
        return symbolOf(atno);
    }

    /**
     * Gets the kind of an isotope: 0 no such isotope, 1 stable, 2 radioactive.
     */
    public static int isotopeType(int atno, int massno) {
        return PeriodicSystem.isotopeType(atno, massno);
    }

    /** Gets the Pauling electronegativity times 10, 0 if unknown. */
    public static int electronegOf(int atno) {
        return PeriodicSystem.getElectronegativity10(atno);
    }

    /** Gets the number of common oxidation states. */
    public static int numoxstatesOf(int atno) {
        return PeriodicSystem.getOxidationStates(atno).length;
    }

    /** Gets the i-th common oxidation state. */
    public static int oxstateOf(int atno, int i) {
        return PeriodicSystem.getOxidationStates(atno)[i];
    }

    public String toString() {
        return getSymbol();
    }
}
