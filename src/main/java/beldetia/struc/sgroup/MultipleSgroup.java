/*
 * Expands a multiple group into its repeated copies and contracts it back. expand clones the unit
 * n-1 times, each clone offset by a step vector. With two crossing bonds it chains each copy's
 * first inner atom to the previous copy's second inner atom, moves the fragment past the second
 * bond by the total shift, and rebonds that fragment to the last copy. contract removes the
 * non-unit atoms, moves the fragment back by the same shift and bonds it to the unit again.
 * parentAtoms, outBond and shift carry the state from expand to contract.
 */
package beldetia.struc.sgroup;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A multiple group (type 1): its atoms repeated n times, n being the subscript.
 * Contracted, the group holds one unit (its parent atoms). Expanded, it holds n
 * copies: with two crossing bonds the copies form a chain between them (the part
 * beyond the second bond moves along), otherwise they stand side by side.
 */
public class MultipleSgroup extends Sgroup implements Expandable {

    private static final long serialVersionUID = 1L;

    /**
     * Non-null only while expanded; it holds the original unit and doubles as the expansion flag.
     */
    private MolAtom[] parentAtoms;
    /**
     * After a chained expand, the bond from the last copy to the outer fragment; otherwise null.
     */
    private MolBond outBond;
    /**
     * The offset expand gives the outer fragment, which contract subtracts again.
     */
    private DPoint3 shift;

    public MultipleSgroup(Molecule parent) {
        super(parent, 1);
    }

    /** Gets the repeat count from the subscript, 1 if it is not a number. */
    public int getRepeatCount() {
        try {
            // An unparsable subscript such as "n" yields 1, so expand then declines.
            return Integer.parseInt(getSubscript().trim());
        } catch (RuntimeException e) {
            return 1;
        }
    }

    /** Gets the atoms of the unit shown when contracted. */
    public MolAtom[] getParentAtoms() {
        // Returns a copy, so callers cannot replace the stored unit.
        return parentAtoms != null ? parentAtoms.clone() : getAtomArray();
    }

    public boolean isExpanded() {
        return parentAtoms != null;
    }

    public boolean expand(int opts) {
        Molecule mol = getParentMolecule();
        int n = getRepeatCount();
        if (isExpanded() || mol == null || n < 2 || isEmpty()) {
            return false;
        }
        MolAtom[] unit = getAtomArray();
        MolBond[] unitBonds = getSgroupGraph().getBondArray();
        MolBond[] cross = findCrossingBonds();
        MolAtom in = null;
        MolAtom out = null;
        MolAtom beyond = null;
        DPoint3 d;
        if (cross.length == 2) {
            in = inner(cross[0]);
            out = inner(cross[1]);
            outBond = cross[1];
            beyond = outBond.getOtherAtom(out);
            // The step per copy runs from in to beyond, so copy 1's in atom lands where beyond
            // was; for example, in (0,0) and beyond (3,0) give d (3,0,0).
            d = new DPoint3(beyond.getX() - in.getX(), beyond.getY() - in.getY(), beyond.getZ() - in.getZ());
        } else {
            double minx = Double.MAX_VALUE;
            double maxx = -Double.MAX_VALUE;
            for (MolAtom a : unit) {
                minx = Math.min(minx, a.getX());
                maxx = Math.max(maxx, a.getX());
            }
            // Side by side, the step is the unit's x width plus one bond length (1.54 if the
            // molecule has none); for example, width 2 gives d (3.54,0,0).
            double bl = mol.bondlength() > 0 ? mol.bondlength() : 1.54;
            d = new DPoint3(maxx - minx + bl, 0, 0);
            outBond = null;
        }
        // With n 3 and d (3,0,0), the shift is (6,0,0), which leaves room for two copies.
        shift = new DPoint3(d.x * (n - 1), d.y * (n - 1), d.z * (n - 1));
        if (beyond != null) {
            // The fragment is found while outBond still joins it only to the unit, so the search
            // stops at the unit atoms.
            move(beyondPart(mol, beyond, unit), shift, 1);
        }
        // The original out atom is the first copy's predecessor in the chain.
        MolAtom last = out;
        for (int k = 1; k < n; k++) {
            Map<MolAtom, MolAtom> map = new IdentityHashMap<MolAtom, MolAtom>();
            for (MolAtom a : unit) {
                MolAtom c = a.clone();
                c.setXYZ(a.getX() + k * d.x, a.getY() + k * d.y, a.getZ() + k * d.z);
                map.put(a, c);
                mol.add(c);
            }
            for (MolBond b : unitBonds) {
                mol.add(new MolBond(map.get(b.getAtom1()), map.get(b.getAtom2()), b.getFlags()));
            }
            if (outBond != null) {
                // Joins the previous unit's out atom to this copy's in atom, using the crossing
                // bond's flags.
                mol.add(new MolBond(last, map.get(in), outBond.getFlags()));
                last = map.get(out);
            }
            for (MolAtom a : unit) {
                add(map.get(a));
            }
        }
        if (outBond != null) {
            // The original bond is replaced by one from the last copy, which contract later finds
            // through outBond.
            mol.removeBond(outBond);
            MolBond nb = new MolBond(last, beyond, outBond.getFlags());
            mol.add(nb);
            outBond = nb;
        }
        parentAtoms = unit;
        return true;
    }

    public boolean contract(int opts) {
        Molecule mol = getParentMolecule();
        if (!isExpanded() || mol == null) {
            return false;
        }
        MolAtom[] unit = parentAtoms;
        parentAtoms = null;
        List<MolAtom> copies = new ArrayList<MolAtom>();
        for (int i = 0; i < getAtomCount(); i++) {
            boolean isUnit = false;
            for (MolAtom a : unit) {
                isUnit |= a == getAtom(i);
            }
            if (!isUnit) {
                copies.add(getAtom(i));
            }
        }
        MolAtom beyond = null;
        MolAtom out = null;
        int flags = 0;
        if (outBond != null && mol.contains(outBond)) {
            MolAtom a1 = outBond.getAtom1();
            beyond = hasAtom(a1) ? outBond.getAtom2() : a1;
            flags = outBond.getFlags();
            // the unit's atom that the copies' out bond leaves from
            MolAtom last = outBond.getOtherAtom(beyond);
            // The copy's position within its unit picks the matching atom of the original unit.
            out = unit[indexIn(last, copies, unit.length)];
        }
        for (MolAtom c : copies) {
            mol.removeAtom(c);
        }
        if (beyond != null && mol.contains(beyond)) {
            // The copies are already gone from the molecule, so beyondPart cannot reach them from
            // beyond; the fragment moves back by the shift and rejoins the unit's out atom.
            move(beyondPart(mol, beyond, unit), shift, -1);
            mol.add(new MolBond(out, beyond, flags));
        }
        outBond = null;
        return true;
    }

    /** Gets the position within the unit of a copy atom (copies are stored unit by unit). */
    private static int indexIn(MolAtom a, List<MolAtom> copies, int unitSize) {
        // Copies were added unit by unit in unit order, so with a 4-atom unit, index 9 maps to
        // position 1.
        return copies.indexOf(a) % unitSize;
    }

    private MolAtom inner(MolBond b) {
        return hasAtom(b.getAtom1()) ? b.getAtom1() : b.getAtom2();
    }

    /** Gets the atoms reached from start without entering the group's unit. */
    private static MoleculeGraph beyondPart(Molecule mol, MolAtom start, MolAtom[] unit) {
        SelectionMolecule part = new SelectionMolecule();
        SelectionMolecule rest = new SelectionMolecule();
        // Only the non-unit atoms go into rest, so the fragment search from start cannot pass
        // through the unit; a start not in rest gives an empty part.
        for (int i = 0; i < mol.getAtomCount(); i++) {
            rest.add(mol.getAtom(i));
        }
        for (MolAtom a : unit) {
            rest.removeAtom(a);
        }
        rest.regenBonds();
        int i = rest.indexOf(start);
        if (i >= 0) {
            rest.findFrag(i, part);
        }
        return part;
    }

    private static void move(MoleculeGraph g, DPoint3 d, int sign) {
        CTransform3D t = new CTransform3D();
        // A sign of 1 applies the shift and -1 undoes it.
        t.setTranslation(sign * d.x, sign * d.y, sign * d.z);
        g.transform(t);
    }

    public Sgroup cloneSgroup(Molecule parent, Map<Object, Object> map) {
        MultipleSgroup c = (MultipleSgroup) super.cloneSgroup(parent, map);
        if (parentAtoms != null) {
            // Maps each stored unit atom to its counterpart in the cloned molecule.
            c.parentAtoms = new MolAtom[parentAtoms.length];
            for (int i = 0; i < parentAtoms.length; i++) {
                c.parentAtoms[i] = mapped(map, parentAtoms[i]);
            }
        }
        c.outBond = mapped(map, outBond);
        c.shift = shift == null ? null : new DPoint3(shift);
        return c;
    }
}
