package beldetia.core.calculations;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;

/**
 * Directions of new branches around an atom.
 */
public final class AtomBranchCoords {

    private AtomBranchCoords() {
    }

    /**
     * Gets n ideal 3D positions for new ligands of the atom, one unit from it. The
     * existing ligands and the new ones together take the directions of the ideal
     * shape of their number (linear, trigonal, tetrahedral, trigonal bipyramidal,
     * octahedral, else spread over the sphere), turned to fit the existing bonds.
     * @param mode the placement mode, kept for the callers (1)
     */
    public static DPoint3[] branchCoords3d(MolAtom a, int n, int mode) {
        DPoint3 c = a.getLocation();
        double[][] have = new double[a.getBondCount()][];
        int m = 0;
        for (int i = 0; i < have.length; i++) {
            double[] v = unit(sub(a.getLigand(i).getLocation(), c));
            if (v != null) {
                have[m++] = v;
            }
        }
        double[][] ideal = ideal(m + n);
        boolean[] used = new boolean[ideal.length];
        if (m > 0) {
            double[][] r = rotation(ideal[0], have[0]);
            rotate(r, ideal);
            used[0] = true;
            if (m > 1) {
                int j = nearest(ideal, used, have[1]);
                double t = twist(have[0], ideal[j], have[1]);
                rotate(axisRotation(have[0], t), ideal);
                used[j] = true;
            }
            for (int k = 2; k < m; k++) {
                used[nearest(ideal, used, have[k])] = true;
            }
        }
        DPoint3[] p = new DPoint3[n];
        for (int i = 0, j = 0; i < n; i++) {
            while (j < ideal.length && used[j]) {
                j++;
            }
            p[i] = j < ideal.length ? new DPoint3(c.x + ideal[j][0], c.y + ideal[j][1], c.z + ideal[j][2]) : c;
            j++;
        }
        return p;
    }

    /** Gets the ideal unit directions of k ligands. */
    private static double[][] ideal(int k) {
        double s = 1 / Math.sqrt(3);
        double h = Math.sqrt(3) / 2;
        switch (k) {
        case 0:
            return new double[0][];
        case 1:
            return new double[][] {{1, 0, 0}};
        case 2:
            return new double[][] {{1, 0, 0}, {-1, 0, 0}};
        case 3:
            return new double[][] {{1, 0, 0}, {-0.5, h, 0}, {-0.5, -h, 0}};
        case 4:
            return new double[][] {{s, s, s}, {s, -s, -s}, {-s, s, -s}, {-s, -s, s}};
        case 5:
            return new double[][] {{0, 0, 1}, {0, 0, -1}, {1, 0, 0}, {-0.5, h, 0}, {-0.5, -h, 0}};
        case 6:
            return new double[][] {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
        default:
            double[][] v = new double[k][];
            for (int i = 0; i < k; i++) { // golden spiral
                double z = 1 - 2 * (i + 0.5) / k;
                double r = Math.sqrt(1 - z * z);
                double t = i * Math.PI * (3 - Math.sqrt(5));
                v[i] = new double[] {r * Math.cos(t), r * Math.sin(t), z};
            }
            return v;
        }
    }

    private static double[] sub(DPoint3 p, DPoint3 q) {
        return new double[] {p.x - q.x, p.y - q.y, p.z - q.z};
    }

    private static double dot(double[] u, double[] v) {
        return u[0] * v[0] + u[1] * v[1] + u[2] * v[2];
    }

    private static double[] cross(double[] u, double[] v) {
        return new double[] {u[1] * v[2] - u[2] * v[1], u[2] * v[0] - u[0] * v[2], u[0] * v[1] - u[1] * v[0]};
    }

    /** @return the unit vector of v, or null for a zero vector */
    private static double[] unit(double[] v) {
        double l = Math.sqrt(dot(v, v));
        return l < 1e-9 ? null : new double[] {v[0] / l, v[1] / l, v[2] / l};
    }

    /** Gets the index of the unused direction nearest to v. */
    private static int nearest(double[][] dirs, boolean[] used, double[] v) {
        int best = -1;
        for (int i = 0; i < dirs.length; i++) {
            if (!used[i] && (best < 0 || dot(dirs[i], v) > dot(dirs[best], v))) {
                best = i;
            }
        }
        return best;
    }

    /** Gets the angle about the unit axis that turns u's component across the axis onto v's. */
    private static double twist(double[] axis, double[] u, double[] v) {
        double[] pu = unit(cross(axis, cross(u, axis)));
        double[] pv = unit(cross(axis, cross(v, axis)));
        if (pu == null || pv == null) {
            return 0;
        }
        return Math.atan2(dot(axis, cross(pu, pv)), dot(pu, pv));
    }

    /** Gets the rotation matrix turning the unit vector u onto the unit vector v. */
    private static double[][] rotation(double[] u, double[] v) {
        double[] ax = unit(cross(u, v));
        double c = Math.max(-1, Math.min(1, dot(u, v)));
        if (ax == null) { // parallel or opposite
            if (c > 0) {
                return axisRotation(new double[] {1, 0, 0}, 0);
            }
            double[] p = unit(cross(u, Math.abs(u[0]) < 0.9 ? new double[] {1, 0, 0} : new double[] {0, 1, 0}));
            return axisRotation(p, Math.PI);
        }
        return axisRotation(ax, Math.acos(c));
    }

    /** Gets the matrix of the rotation by t about the unit axis (Rodrigues). */
    private static double[][] axisRotation(double[] k, double t) {
        double c = Math.cos(t), s = Math.sin(t), v = 1 - c;
        return new double[][] {
            {c + k[0] * k[0] * v, k[0] * k[1] * v - k[2] * s, k[0] * k[2] * v + k[1] * s},
            {k[1] * k[0] * v + k[2] * s, c + k[1] * k[1] * v, k[1] * k[2] * v - k[0] * s},
            {k[2] * k[0] * v - k[1] * s, k[2] * k[1] * v + k[0] * s, c + k[2] * k[2] * v}};
    }

    private static void rotate(double[][] r, double[][] vs) {
        for (int i = 0; i < vs.length; i++) {
            double[] v = vs[i];
            vs[i] = new double[] {dot(r[0], v), dot(r[1], v), dot(r[2], v)};
        }
    }
}
