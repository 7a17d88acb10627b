/*
 * Turns a molecule, or a document's main molecule, into one SMILES line using two depth-first
 * passes that take bonds in the same order. findClosures marks each bond that reaches an atom
 * already seen as a ring closure. write then emits atoms, ring digits and branches, and writes
 * those marked bonds as pairs of digits rather than as chain bonds. The visited map is shared by
 * both passes and is cleared between them. write also fills order with the atoms in the order they
 * are written, so the cxsmiles coordinate block can follow the string.
 */
package beldetia.marvin.io.formats.smiles;

import beldetia.marvin.io.MolExportModule;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Writes SMILES, one line a molecule, in the form {@link SmilesImport}
 * reads; cxsmiles adds the atom coordinates as <code>|(x,y,z;...)|</code>.
 * Atoms with an aromatic bond are written in lower case; an atom whose H
 * count the valence rules give is written without brackets when the
 * organic subset allows. Non-element atoms are written as <code>*</code>;
 * query bonds as single bonds.
 */
public class SmilesExport extends MolExportModule {

    /**
     * Each symbol is padded with spaces on both sides so a lookup of " X " matches whole symbols
     * only; ORGANIC decides bracket-free writing, AROMATIC lower case.
     */
    private static final String ORGANIC = " B C N O P S F Cl Br I ";
    private static final String AROMATIC = " B C N O P S Se As Te ";

    private StringBuilder out;
    /**
     * Identity map used as a set of the atoms reached in the current pass.
     */
    private Map visited;
    /** Open ring closure bonds with their numbers. */
    private Map ringNumbers;
    /**
     * Atoms in written order, which is the order SmilesImport returns them in, so the coordinate
     * entries line up with the atoms.
     */
    private List order;

    public String convert(Object o) throws IOException {
        Molecule mol = (o instanceof MDocument) ? (Molecule)((MDocument)o).getMainMoleculeGraph() : (Molecule)o;
        out = new StringBuilder();
        visited = new IdentityHashMap();
        ringNumbers = new IdentityHashMap();
        order = new ArrayList();
        // Ring-closure bonds found by the first pass, used as an identity set.
        Map closures = new IdentityHashMap();
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            if (!visited.containsKey(a)) {
                findClosures(a, null, closures);
            }
        }
        visited.clear();
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            if (!visited.containsKey(a)) {
                // Each fragment after the first is set off by '.'.
                if (out.length() > 0) {
                    out.append('.');
                }
                write(a, null, closures);
            }
        }
        if (getFormat().equals("cxsmiles") && mol.getDim() != 0) {
            out.append(" |(");
            for (int i = 0; i < order.size(); i++) {
                MolAtom a = (MolAtom)order.get(i);
                // Four decimals in Locale.US, so the decimal mark is a point; in 2D the z field
                // stays empty, e.g. 1.5000,0.0000, which SmilesImport reads back as z = 0.
                out.append((i > 0) ? ";" : "").append(String.format(Locale.US, "%.4f,%.4f,%s", a.getX(), a.getY(),
                        (mol.getDim() == 3) ? String.format(Locale.US, "%.4f", a.getZ()) : ""));
            }
            out.append(")|");
        }
        if (mol.getName() != null && mol.getName().length() > 0) {
            // The name follows a space because SmilesImport takes what comes after the first
            // whitespace, and after any |...| block, as the name.
            out.append(' ').append(mol.getName());
        }
        return out.append('\n').toString();
    }

    /**
     * Walks the graph depth first as {@link #write} does and marks the bonds
     * that close rings.
     */
    private void findClosures(MolAtom a, MolBond from, Map closures) {
        visited.put(a, a);
        for (int i = 0; i < a.getBondCount(); i++) {
            MolBond b = a.getBond(i);
            // The bond back to the parent is skipped, and a bond already marked from its other end
            // is not marked again.
            if (b != from && !closures.containsKey(b)) {
                MolAtom next = b.getOtherAtom(a);
                if (visited.containsKey(next)) {
                    closures.put(b, b);
                } else {
                    findClosures(next, b, closures);
                }
            }
        }
    }

    /**
     * Writes the atom, then one ring digit per closure bond, then the branches in bond order, all
     * but the last in parentheses; for an atom with neighbours X, Y and Z this gives A(X)(Y)Z.
     */
    private void write(MolAtom a, MolBond from, Map closures) {
        visited.put(a, a);
        order.add(a);
        writeAtom(a);
        List branches = new ArrayList();
        for (int i = 0; i < a.getBondCount(); i++) {
            MolBond b = a.getBond(i);
            if (b == from) {
                continue;
            }
            // A closure bond is met once at each end: the first time no number is stored, so one
            // is taken; the second time the number is removed.
            if (closures.containsKey(b)) {
                Integer n = (Integer)ringNumbers.remove(b); // closing frees the number
                if (n == null) { // opening
                    n = Integer.valueOf(freeRingNumber());
                    ringNumbers.put(b, n);
                    // The bond symbol goes with the opening digit only; SmilesImport uses the
                    // opening bond when the closing digit has none.
                    out.append(bondSymbol(b));
                }
                // Numbers from 10 up take the %nn form, e.g. 12 is written %12.
                out.append((n.intValue() < 10) ? String.valueOf(n) : "%" + n);
            } else if (!visited.containsKey(b.getOtherAtom(a))) {
                branches.add(b);
            }
        }
        for (int i = 0; i < branches.size(); i++) {
            MolBond b = (MolBond)branches.get(i);
            MolAtom next = b.getOtherAtom(a);
            // An earlier branch may already have reached this atom, so it is not written again.
            if (visited.containsKey(next)) {
                continue;
            }
            boolean last = i == branches.size() - 1;
            out.append(last ? "" : "(").append(bondSymbol(b));
            write(next, b, closures);
            out.append(last ? "" : ")");
        }
    }

    /**
     * Lowest number not held by an open closure, so once ring 1 closes, the next ring reuses 1.
     */
    private int freeRingNumber() {
        for (int n = 1;; n++) {
            if (!ringNumbers.containsValue(Integer.valueOf(n))) {
                return n;
            }
        }
    }

    private static boolean isAromatic(MolAtom a) {
        for (int i = 0; i < a.getBondCount(); i++) {
            if (a.getBond(i).getType() == MolBond.AROMATIC) {
                return true;
            }
        }
        return false;
    }

    private static String bondSymbol(MolBond b) {
        switch (b.getType()) {
            case MolBond.DOUBLE:
                return "=";
            case MolBond.TRIPLE:
                return "#";
            case MolBond.AROMATIC:
                return (isAromatic(b.getAtom1()) && isAromatic(b.getAtom2())) ? "" : ":";
            case MolBond.SINGLE:
                // A single bond between two aromatic atoms is written as '-', because SmilesImport
                // reads an implicit bond between lower-case atoms as aromatic.
                return (isAromatic(b.getAtom1()) && isAromatic(b.getAtom2())) ? "-" : "";
            default:
                return "";
        }
    }

    private void writeAtom(MolAtom a) {
        int atno = a.getAtno();
        // Atomic numbers below 1 or from MolAtom.LIST up are not elements and are written as '*'.
        if (atno < 1 || atno >= MolAtom.LIST) {
            out.append('*');
            return;
        }
        String sym = MolAtom.symbolOf(atno);
        boolean arom = isAromatic(a) && AROMATIC.indexOf(" " + sym + " ") >= 0;
        if (arom) {
            sym = sym.toLowerCase();
        }
        // The test uses the symbol before lowering; an atom is written bare only with no charge,
        // isotope, map number or radical and a negative valence property.
        if (ORGANIC.indexOf(" " + MolAtom.symbolOf(atno) + " ") >= 0 && a.getCharge() == 0 && a.getMassno() == 0
                && a.getAtomMap() == 0 && a.getRadical() == 0 && a.getValenceProp() < 0) {
            out.append(sym);
            return;
        }
        out.append('[');
        if (a.getMassno() > 0) {
            out.append(a.getMassno());
        }
        out.append(sym);
        int h = a.getImplicitHcount();
        if (h > 0) {
            // One H is written as H, more as H2, H3 and so on.
            out.append('H').append((h > 1) ? String.valueOf(h) : "");
        }
        int charge = a.getCharge();
        if (charge != 0) {
            // A charge of +1 is written as +, and -2 as -2.
            out.append((charge > 0) ? '+' : '-').append((Math.abs(charge) > 1) ? String.valueOf(Math.abs(charge)) : "");
        }
        if (a.getAtomMap() != 0) {
            out.append(':').append(a.getAtomMap());
        }
        out.append(']');
    }
}
