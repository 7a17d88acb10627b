package beldetia.core.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Conversion of implicit hydrogens into explicit hydrogen atoms, and back.
 */
public final class ExplicitHydrogens {

    private ExplicitHydrogens() {
    }

    /**
     * Adds the implicit hydrogens of the atoms (all atoms if null) as H atoms.
     * They go into the largest gaps between the atom's bonds, in the atom's xy
     * plane, at the desired bond length of the molecule's dimension.
     * @param flags not used
     */
    public static void addExplicitHydrogens(Molecule mol, int flags, MolAtom[] atoms) {
        MolAtom[] list = atoms != null ? atoms : mol.getAtomArray();
        for (MolAtom a : list) {
            int n = a.getImplicitHcount();
            if (n <= 0 || mol.indexOf(a) < 0) {
                continue;
            }
            double len = MolBond.desiredLength(a.getAtno(), 1, MolBond.SINGLE, mol.getDim());
            double[] angles = newBondAngles(a, n);
            for (double t : angles) {
                MolAtom h = new MolAtom(1, a.getX() + len * Math.cos(t), a.getY() + len * Math.sin(t), a.getZ());
                mol.add(h);
                mol.add(new MolBond(a, h, MolBond.SINGLE));
            }
            a.setImplicitHcount(0);
        }
    }

    /**
     * Removes the explicit H atoms bonded by a plain single bond to one other atom
     * (not H) that carry no charge, isotope, radical or map number, and adds them to
     * that atom's implicit hydrogens.
     */
    public static void removeExplicitHydrogens(Molecule mol) {
        for (MolAtom h : mol.getAtomArray()) {
            if (h.getAtno() != 1 || h.getBondCount() != 1 || h.getCharge() != 0 || h.getMassno() != 0
                    || h.getRadical() != 0 || h.getAtomMap() != 0) {
                continue;
            }
            MolBond b = h.getBond(0);
            MolAtom a = h.getLigand(0);
            if (b.getType() == MolBond.SINGLE && (b.getFlags() & MolBond.STEREO1_MASK) == 0 && a.getAtno() != 1) {
                mol.removeAtom(h);
                a.setImplicitHcount(a.getImplicitHcount() + 1);
            }
        }
    }

    /**
     * Gets n directions for new bonds of an atom: each goes to the gap between
     * neighbouring bonds that leaves the widest angle per bond, and the bonds of a
     * gap are spread evenly in it.
     */
    static double[] newBondAngles(MolAtom a, int n) {
        List<Double> l = new ArrayList<Double>();
        for (int k = 0; k < a.getBondCount(); k++) {
            MolAtom b = a.getLigand(k);
            double dx = b.getX() - a.getX();
            double dy = b.getY() - a.getY();
            if (dx * dx + dy * dy > 1e-8) {
                l.add(Double.valueOf(Math.atan2(dy, dx)));
            }
        }
        double[] res = new double[n];
        if (l.isEmpty()) {
            for (int i = 0; i < n; i++) {
                res[i] = 2 * Math.PI * i / n;
            }
            return res;
        }
        double[] dirs = new double[l.size()];
        for (int i = 0; i < dirs.length; i++) {
            dirs[i] = l.get(i).doubleValue();
        }
        Arrays.sort(dirs);
        double[] gap = new double[dirs.length];
        for (int i = 0; i < dirs.length; i++) {
            gap[i] = i + 1 < dirs.length ? dirs[i + 1] - dirs[i] : dirs[0] + 2 * Math.PI - dirs[i];
        }
        int[] count = new int[dirs.length];
        for (int k = 0; k < n; k++) {
            int best = 0;
            for (int i = 1; i < gap.length; i++) {
                if (gap[i] / (count[i] + 1) > gap[best] / (count[best] + 1) + 1e-9) {
                    best = i;
                }
            }
            count[best]++;
        }
        int r = 0;
        for (int i = 0; i < dirs.length; i++) {
            for (int c = 1; c <= count[i]; c++) {
                res[r++] = dirs[i] + gap[i] * c / (count[i] + 1);
            }
        }
        return res;
    }
}
