package beldetia.struc;

import beldetia.core.calculations.CIPStereo;

import java.io.Serializable;

/**
 * A bond between two atoms. The flags hold the type (bits 0-3), the stereo and
 * cis/trans bits and the query and display bits; see the constants. Equality is
 * identity. A new bond is not registered with its atoms until it is added to a
 * molecule.
 */
public class MolBond implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    public static final int SINGLE = 1;
    public static final int DOUBLE = 2;
    public static final int TRIPLE = 3;
    public static final int AROMATIC = 4;
    public static final int SINGLE_OR_DOUBLE = 5;
    public static final int SINGLE_OR_AROMATIC = 6;
    public static final int DOUBLE_OR_AROMATIC = 7;
    public static final int ANY = 8;
    public static final int COORDINATE = 9;
    public static final int TYPE_MASK = 0xF;

    public static final int UP = 0x10;
    public static final int DOWN = 0x20;
    public static final int WAVY = 0x30;
    public static final int STEREO1_MASK = 0x30;
    public static final int TRANS = 0x40;
    public static final int CIS = 0x80;
    public static final int CTUNSPEC = 0x100;
    public static final int CTUMASK = 0x1C0;
    public static final int STEREO_CARE = 0x200;
    public static final int STEREO_MASK = 0x3F0;
    public static final int TOPOLOGY_RING = 0x400;
    public static final int TOPOLOGY_CHAIN = 0x800;
    public static final int TOPOLOGY_MASK = 0xC00;
    public static final int REACTING_CENTER_MASK = 0xF000;
    public static final int BOLD = 0x40000000;
    public static final int HASHED = 0x80000000;

    private MolAtom atom1;
    private MolAtom atom2;
    private int flags;
    MoleculeGraph parent;

    public MolBond(MolAtom a1, MolAtom a2) {
        this(a1, a2, SINGLE);
    }

    public MolBond(MolAtom a1, MolAtom a2, int flags) {
        atom1 = a1;
        atom2 = a2;
        this.flags = flags;
    }

    /** Copies the bond with the same atoms and no parent. */
    public Object clone() {
        try {
            MolBond b = (MolBond) super.clone();
            b.parent = null;
            return b;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Copies the bond between other atoms. */
    MolBond cloneBond(MolAtom a1, MolAtom a2) {
        MolBond b = (MolBond) clone();
        b.atom1 = a1;
        b.atom2 = a2;
        return b;
    }

    public MolAtom getAtom1() {
        return atom1;
    }

    public MolAtom getAtom2() {
        return atom2;
    }

    /** @return the atom at the other end, or null if a is not an end of the bond */
    public MolAtom getOtherAtom(MolAtom a) {
        return a == atom1 ? atom2 : a == atom2 ? atom1 : null;
    }

    /** Replaces an end atom (the caller keeps the atoms' bond lists right). */
    void replaceAtom(MolAtom old, MolAtom a) {
        if (atom1 == old) {
            atom1 = a;
        } else if (atom2 == old) {
            atom2 = a;
        }
    }

    public MoleculeGraph getParent() {
        return parent;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int f) {
        flags = f;
    }

    /** Sets the bits of mask to those of v. */
    public void setFlags(int v, int mask) {
        flags = (flags & ~mask) | (v & mask);
    }

    /** Gets the bond type: 1-3 order, 4 aromatic, 5-8 query types, 9 coordinate, 0 unknown. */
    public int getType() {
        return flags & TYPE_MASK;
    }

    public void setType(int t) {
        setFlags(t, TYPE_MASK);
    }

    public boolean isBold() {
        return (flags & BOLD) != 0;
    }

    public boolean isHashed() {
        return (flags & HASHED) != 0;
    }

    public boolean isCoordinate() {
        return getType() == COORDINATE;
    }

    /** Exchanges the two atoms, which turns a wedge round. */
    public void swap() {
        MolAtom a = atom1;
        atom1 = atom2;
        atom2 = a;
    }

    public double getLength() {
        return atom1.getLocation().distance(atom2.getLocation());
    }

    public String getQuerystr() {
        return null;
    }

    /**
     * Gets the desired bond length: 1.54 in 2D drawings; the sum of the covalent
     * radii, shortened for double and triple bonds, in 3D.
     */
    public static double desiredLength(int atno1, int atno2, int type, int dim) {
        if (dim != 3) {
            return 1.54;
        }
        double l = PeriodicSystem.getCovalentRadius(atno1) + PeriodicSystem.getCovalentRadius(atno2);
        return type == DOUBLE ? l * 0.87 : type == TRIPLE ? l * 0.78 : type == AROMATIC ? l * 0.91 : l;
    }

    /**
     * Re-expresses a cis/trans flag given relative to the default reference ligands
     * as one relative to ligand a of atom 1 and ligand b of atom 2.
     */
    public int transformCT(MolAtom a, MolAtom b, int ct) {
        return CIPStereo.transformCT(this, a, b, ct);
    }

    public String toString() {
        return atom1 + "-" + atom2;
    }
}
