package beldetia.core.util;

import beldetia.marvin.paint.internal.util.DrawingUtil;
import beldetia.marvin.sketch.GroupUtil;
import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.SgroupBracketGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 2D geometry of molecules: component arrangement, angles, crossing bonds, ligand placement.
 * Angles are in radians, measured counter-clockwise in the xy plane.
 */
public final class GeomUtil {

    /** The bond length of 2D drawings. */
    private static final double BOND = 1.54;
    private static final double TWO_PI = 2 * Math.PI;

    private GeomUtil() {
    }

    /** Moves the fragments apart, side by side, spaced by the average bond length. */
    public static boolean arrangeComponents(MoleculeGraph m) {
        return arrangeComponents(m, true);
    }

    /**
     * Puts the fragments side by side from left to right in their present order,
     * centred on the first one's horizontal axis.
     * @param bondlength true: spaced by twice the average bond length, false: by twice 1.54
     * @return true if there were several fragments to arrange
     */
    public static boolean arrangeComponents(MoleculeGraph m, boolean bondlength) {
        MoleculeGraph[] frags = m.findFrags(SelectionMolecule.class);
        if (frags.length < 2) {
            return false;
        }
        final double[][] box = new double[frags.length][];
        Integer[] order = new Integer[frags.length];
        for (int i = 0; i < frags.length; i++) {
            box[i] = bounds(frags[i]);
            order[i] = Integer.valueOf(i);
        }
        Arrays.sort(order, new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                // Sorting by left edge keeps the fragments' present left-to-right order. The
                // leftmost one stays put.
                return Double.compare(box[a.intValue()][0], box[b.intValue()][0]);
            }
        });
        // A zero or negative bond length, as in atoms without bonds, falls back to 1.54.
        double bl = bondlength && m.bondlength() > 0 ? m.bondlength() : BOND;
        MoleculeGraph[] sorted = new MoleculeGraph[frags.length];
        for (int i = 0; i < order.length; i++) {
            sorted[i] = frags[order[i].intValue()];
        }
        // The gap is two bond lengths, 3.08 with the default.
        placeInRow(sorted, 0, 2 * bl);
        return true;
    }

    /**
     * Moves the fragments apart, side by side.
     * @param moveComponents false leaves them where they are
     * @param arrangeChiralFlags kept for the callers: the model has no chiral flag objects
     */
    public static boolean arrangeComponents(MoleculeGraph m, boolean moveComponents, boolean arrangeChiralFlags) {
        // arrangeChiralFlags has no effect. With moveComponents false nothing moves and the result
        // is false.
        return moveComponents && arrangeComponents(m, true);
    }

    /**
     * Places the reactants from left to right, then a gap with the reaction arrow
     * and the agents above it, then the products and what has no role yet.
     */
    public static void arrangeReaction(RxnMolecule rxn) {
        List<MoleculeGraph> row = new ArrayList<MoleculeGraph>();
        for (int i = 0; i < rxn.getReactantCount(); i++) {
            row.add(rxn.getReactant(i));
        }
        int nreact = row.size();
        for (int i = 0; i < rxn.getProductCount(); i++) {
            row.add(rxn.getProduct(i));
        }
        if (!rxn.getRoot().isEmpty()) {
            row.add(rxn.getRoot());
        }
        double arrow = 4 * BOND;
        double x = 0;
        double tail = 0;
        // The loop runs one step past the last graph so the arrow is still placed when there are
        // no products.
        for (int i = 0; i <= row.size(); i++) {
            if (i == nreact) {
                // x is already two bonds past the last reactant, so the arrow tail sits one bond
                // after it. With no reactants the tail is at 0.
                tail = x - (i > 0 ? BOND : 0);
                // For example, a reactant spanning 0..3 gives x 6.08, tail 4.54, head 10.7, and
                // the products start at 12.24.
                x = tail + arrow + BOND;
            }
            if (i < row.size()) {
                double[] b = bounds(row.get(i));
                // Each graph is centred on y = 0, the arrow's axis.
                translate(row.get(i), x - b[0], -(b[1] + b[3]) / 2);
                x += b[2] - b[0] + 2 * BOND;
            }
        }
        if (rxn.getReactionArrow() != null) {
            rxn.getReactionArrow().setPoints(new MPoint[] {new MPoint(tail, 0, 0), new MPoint(tail + arrow, 0, 0)});
        }
        double y = BOND;
        for (int i = 0; i < rxn.getAgentCount(); i++) {
            MoleculeGraph g = rxn.getAgent(i);
            double[] b = bounds(g);
            // The agents are stacked upwards from one bond above the arrow, each centred over its
            // middle.
            translate(g, tail + arrow / 2 - (b[0] + b[2]) / 2, y - b[1]);
            y += b[3] - b[1] + BOND;
        }
    }

    /**
     * Keeps the first molecule where it is and puts the others to its right, one
     * after the other, centred on its horizontal axis.
     * @param numatom kept for the callers
     * @param numbond kept for the callers
     */
    public static void arrangeMolecules(MoleculeGraph[] mols, int numatom, int numbond) {
        List<MoleculeGraph> row = new ArrayList<MoleculeGraph>();
        for (MoleculeGraph g : mols) {
            if (g != null && !g.isEmpty()) {
                row.add(g);
            }
        }
        if (row.size() > 1) {
            placeInRow(row.toArray(new MoleculeGraph[row.size()]), 0, 2 * BOND);
        }
    }

    /** Puts the graphs from first on to the right of each other, centred on the first's axis. */
    private static void placeInRow(MoleculeGraph[] gs, int first, double gap) {
        // gs[first] must exist and is never moved. The others are placed from its right edge
        // onwards.
        double[] b0 = bounds(gs[first]);
        double x = b0[2] + gap;
        double cy = (b0[1] + b0[3]) / 2;
        for (int i = first + 1; i < gs.length; i++) {
            double[] b = bounds(gs[i]);
            translate(gs[i], x - b[0], cy - (b[1] + b[3]) / 2);
            x += b[2] - b[0] + gap;
        }
    }

    /** Gets {minx, miny, maxx, maxy} of the atoms. */
    private static double[] bounds(MoleculeGraph g) {
        double[] b = DrawingUtil.emptyBox();
        for (int i = 0; i < g.getAtomCount(); i++) {
            DrawingUtil.addToBox(b, g.getAtom(i).getLocation());
        }
        // An atomless graph counts as the zero box at the origin.
        return g.getAtomCount() == 0 ? new double[4] : b;
    }

    private static void translate(MoleculeGraph g, double dx, double dy) {
        for (int i = 0; i < g.getAtomCount(); i++) {
            MolAtom a = g.getAtom(i);
            a.setXYZ(a.getX() + dx, a.getY() + dy, a.getZ());
        }
    }

    /**
     * Places the labels of the detached, absolutely placed data S-groups next to
     * their first atom (the editor's convention: up and right by half a bond,
     * each further label of the atom a line lower).
     */
    public static void arrangeDataSgroupData(MoleculeGraph m) {
        arrangeData(m, true);
    }

    /** Places the labels of the detached, relatively placed data S-groups next to their first atom. */
    public static void arrangeRelativeDataSgroupData(MoleculeGraph m) {
        arrangeData(m, false);
    }

    private static void arrangeData(MoleculeGraph m, boolean absolute) {
        if (!(m instanceof Molecule)) {
            return;
        }
        Molecule mol = (Molecule) m;
        List<MolAtom> done = new ArrayList<MolAtom>();
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            Sgroup sg = mol.getSgroup(i);
            if (!(sg instanceof DataSgroup) || sg.getAtomCount() == 0) {
                continue;
            }
            DataSgroup d = (DataSgroup) sg;
            MolAtom a = d.getAtom(0);
            if (d.isDataDetached() && d.isAbsolutePlacement() == absolute) {
                double off = BOND / 2;
                // Each earlier detached label of the same atom moves this one half a bond lower.
                // The first sits at the atom's y + 0.77, the next at y, then at y - 0.77.
                double y = a.getY() + off - off * Collections.frequency(done, a);
                d.setAbsoluteXY(new DPoint3(a.getX() + off, y, a.getZ()));
            }
            // Detached labels of the other placement are counted too, even though they are not
            // moved here, so they keep their place in the stack.
            if (d.isDataDetached()) {
                done.add(a);
            }
        }
    }

    /** Regenerates the brackets of the S-groups that have brackets, keeping their type. */
    public static void arrangeSgBrackets(MoleculeGraph m) {
        if (!(m instanceof Molecule)) {
            return;
        }
        Molecule mol = (Molecule) m;
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            Sgroup sg = mol.getSgroup(i);
            if (sg.getBracketCount() > 0) {
                // The regenerated brackets take the type of the first existing bracket.
                int type = ((MBracket) sg.getBrackets().get(0)).getType();
                SgroupBracketGenerator.generateBracketCoords(sg, type, false);
            }
        }
    }

    /**
     * Gets the bonds crossing the segment p1-p2 in 2D; touching is not crossing.
     * @param bonds the bonds to test, may be null
     * @param infiniteLine true: the line through p1 and p2 instead of the segment
     */
    public static MolBond[] getCrossingBonds(MolBond[] bonds, DPoint3 p1, DPoint3 p2, boolean infiniteLine) {
        List<MolBond> l = new ArrayList<MolBond>();
        if (bonds != null) {
            for (MolBond b : bonds) {
                DPoint3 a1 = b.getAtom1().getLocation();
                DPoint3 a2 = b.getAtom2().getLocation();
                // Both tests need strictly opposite sides. A zero from side() means an endpoint on
                // the line, so touching and collinear bonds are not counted.
                if (side(p1, p2, a1) * side(p1, p2, a2) < 0
                        && (infiniteLine || side(a1, a2, p1) * side(a1, a2, p2) < 0)) {
                    l.add(b);
                }
            }
        }
        return l.toArray(new MolBond[l.size()]);
    }

    /** Gets the sign of the turn p1 -> p2 -> p: 1 left, -1 right, 0 on the line. */
    public static int side(DPoint3 p1, DPoint3 p2, DPoint3 p) {
        // This is the z component of the cross product (p2 - p1) x (p - p1). For p1 (0,0), p2
        // (1,0), p (0,1) it is 1, so p is on the left.
        return (int) Math.signum((p2.x - p1.x) * (p.y - p1.y) - (p2.y - p1.y) * (p.x - p1.x));
    }

    /** Gets the angle a-center-b, between 0 and pi (0 if a or b is at the center). */
    public static double calculateAngle(DPoint3 a, DPoint3 center, DPoint3 b) {
        double ux = a.x - center.x, uy = a.y - center.y, uz = a.z - center.z;
        double vx = b.x - center.x, vy = b.y - center.y, vz = b.z - center.z;
        double n = Math.sqrt((ux * ux + uy * uy + uz * uz) * (vx * vx + vy * vy + vz * vz));
        if (n == 0) {
            return 0;
        }
        // The clamp keeps rounding from pushing the cosine just outside [-1, 1], where acos would
        // give NaN. The angle uses z too.
        return Math.acos(Math.max(-1, Math.min(1, (ux * vx + uy * vy + uz * vz) / n)));
    }

    /**
     * Gets {start angle, size} of the largest free angle around the atom: {0, 2pi}
     * without bonds, the whole turn from its bond with one.
     */
    public static double[] getLargestBondAngle2D(MolAtom a) {
        return largestGap(a, null);
    }

    /** Gets {start, size} of the largest gap between the ligands of a other than skip. */
    private static double[] largestGap(MolAtom a, MolAtom skip) {
        List<Double> l = new ArrayList<Double>();
        for (int i = 0; i < a.getBondCount(); i++) {
            MolAtom o = a.getLigand(i);
            // Ligands at the atom's own x and y have no direction and are left out, so they bound
            // no gap.
            if (o != skip && (o.getX() != a.getX() || o.getY() != a.getY())) {
                l.add(Double.valueOf(angle(a, o)));
            }
        }
        if (l.isEmpty()) {
            return new double[] {0, TWO_PI};
        }
        Collections.sort(l);
        // The first candidate is the gap that wraps from the largest angle past 2pi to the
        // smallest. With one ligand at angle t it is {t, 2pi}. The strict > below keeps it on
        // ties.
        double[] best = {l.get(l.size() - 1).doubleValue(), TWO_PI - l.get(l.size() - 1).doubleValue() + l.get(0).doubleValue()};
        for (int i = 0; i + 1 < l.size(); i++) {
            double d = l.get(i + 1).doubleValue() - l.get(i).doubleValue();
            if (d > best[1]) {
                best[0] = l.get(i).doubleValue();
                best[1] = d;
            }
        }
        return best;
    }

    /** Gets the angle of the bond a-o from a, in [0, 2pi). */
    private static double angle(MolAtom a, MolAtom o) {
        double t = Math.atan2(o.getY() - a.getY(), o.getX() - a.getX());
        // atan2 gives (-pi, pi]. Shifting negatives by 2pi gives [0, 2pi), so -pi/2 becomes 3pi/2.
        return t < 0 ? t + TWO_PI : t;
    }

    /** Gets p rotated about c by k * sign * theta, as {x, y}. */
    public static float[] getNextDirection(DPoint3 c, DPoint3 p, int k, int sign, double theta) {
        return GroupUtil.getNextDirection(c, p, k, sign, theta);
    }

    /**
     * Gets the bonds of an atom whose last bond is being placed, for the angle
     * functions.
     * @return [1]: the indices of the other bonds, by increasing angle; [0]: the
     * positions k in [1] whose gap (from bond k to the next) is preferred for a new
     * ligand, that is not bounded by ring bonds on both sides
     */
    public static int[][] bondIndices1(MolAtom a) {
        // The last bond is taken as the one being placed and is left out. This relies on ligand i
        // being the other atom of bond i.
        int m = a.getBondCount() - 1;
        // An atom without bonds gives m = -1, which the max turns into empty arrays.
        Integer[] idx = new Integer[Math.max(m, 0)];
        final double[] ang = new double[idx.length];
        for (int i = 0; i < idx.length; i++) {
            idx[i] = Integer.valueOf(i);
            ang[i] = angle(a, a.getLigand(i));
        }
        Arrays.sort(idx, new Comparator<Integer>() {
            public int compare(Integer p, Integer q) {
                return Double.compare(ang[p.intValue()], ang[q.intValue()]);
            }
        });
        int[] sorted = new int[idx.length];
        int[] pref = new int[idx.length];
        int np = 0;
        for (int k = 0; k < idx.length; k++) {
            sorted[k] = idx[k].intValue();
        }
        for (int k = 0; k < sorted.length; k++) {
            // The modulo closes the circle: the last gap is bounded by the last and the first
            // bond. With a single other bond, both sides are that bond.
            if (!isRingBond(a.getBond(sorted[k])) || !isRingBond(a.getBond(sorted[(k + 1) % sorted.length]))) {
                pref[np++] = k;
            }
        }
        return new int[][] {Arrays.copyOf(pref, np), sorted};
    }

    /** Tells whether the bond is in a ring: its atoms stay connected without it. */
    private static boolean isRingBond(MolBond b) {
        List<MolAtom> queue = new ArrayList<MolAtom>();
        queue.add(b.getAtom1());
        // This is a breadth-first walk from atom1 that never uses b itself. Reaching atom2 this
        // way means b closes a cycle.
        for (int i = 0; i < queue.size(); i++) {
            MolAtom a = queue.get(i);
            for (int k = 0; k < a.getBondCount(); k++) {
                MolAtom o = a.getLigand(k);
                if (a.getBond(k) != b && !queue.contains(o)) {
                    if (o == b.getAtom2()) {
                        return true;
                    }
                    queue.add(o);
                }
            }
        }
        return false;
    }

    /** Gets the angles, in [0, 2pi), of the given bonds of the atom. */
    public static double[] bondAngles(MolAtom a, int[] bondIndices) {
        double[] r = new double[bondIndices.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = angle(a, a.getBond(bondIndices[i]).getOtherAtom(a));
        }
        return r;
    }

    /**
     * Gets the gaps between consecutive bond angles: diffs[k] runs from angles[k]
     * counter-clockwise to the next angle (a whole turn for one angle).
     * @param a the bonds of the angles, kept for the callers
     * @param b the preferred gaps, kept for the callers
     */
    public static double[] calcAngleDiffs(double[] angles, int[] a, int[] b) {
        double[] d = new double[angles.length];
        for (int k = 0; k < d.length; k++) {
            double t = angles[(k + 1) % d.length] - angles[k];
            // The angles must be in increasing order for these to be the gaps. Using <= rather
            // than < makes a single angle, or two equal ones, a whole turn. For example, {0.5,
            // 2.0, 5.0} gives {1.5, 3.0, 1.78}.
            d[k] = t <= 0 ? t + TWO_PI : t;
        }
        return d;
    }

    /**
     * Sorts the gaps by increasing size, keeping their start angles and bonds with
     * them; the positions in b follow their gaps.
     * @param b the preferred gap positions, may be null
     */
    public static void sortDiffs(double[] diffs, double[] angles, int[] a, int[] b) {
        // The arrays are permuted in place, so the sort keys and old values are read from copies.
        // The object sort is stable, so equal gaps keep their order.
        final double[] d = diffs.clone();
        Integer[] order = new Integer[d.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = Integer.valueOf(i);
        }
        Arrays.sort(order, new Comparator<Integer>() {
            public int compare(Integer p, Integer q) {
                return Double.compare(d[p.intValue()], d[q.intValue()]);
            }
        });
        double[] ang = angles.clone();
        int[] bonds = a.clone();
        int[] newPos = new int[d.length];
        for (int k = 0; k < order.length; k++) {
            int o = order[k].intValue();
            diffs[k] = d[o];
            angles[k] = ang[o];
            a[k] = bonds[o];
            // newPos maps an old position to its new one. This is what lets the entries of b,
            // which index the old order, follow their gaps.
            newPos[o] = k;
        }
        if (b != null) {
            for (int k = 0; k < b.length; k++) {
                b[k] = newPos[b[k]];
            }
        }
    }

    /**
     * Puts the ligand into the middle of the largest free angle of the atom (next to
     * a lone other ligand, 120 degrees from it, on the side away from the chain).
     * @param len the bond length; 0 or less: the mean length of the atom's other
     * bonds, or 1.54 if it has none
     */
    public static void setBestLigandPosition(MolAtom a, MolAtom lig, double len) {
        int others = 0;
        double sum = 0;
        MolAtom one = null;
        for (int i = 0; i < a.getBondCount(); i++) {
            MolAtom o = a.getLigand(i);
            if (o != lig) {
                others++;
                sum += a.getLocation().distance(o.getLocation());
                one = o;
            }
        }
        if (len <= 0) {
            // A zero sum, when all other ligands sit on the atom, also falls back to 1.54.
            len = others > 0 && sum > 0 ? sum / others : BOND;
        }
        double t;
        // A lone other ligand gets a 120 degree neighbour rather than the middle of a 2pi gap,
        // which would put it straight opposite.
        if (others == 1) {
            t = angle(a, one) + 2 * Math.PI / 3;
            MolAtom far = null;
            // If the lone ligand has several other neighbours, the last one found decides the
            // side.
            for (int i = 0; i < one.getBondCount(); i++) {
                if (one.getLigand(i) != a) {
                    far = one.getLigand(i);
                }
            }
            if (far != null) {
                double t2 = angle(a, one) - 2 * Math.PI / 3;
                // The side of the two 120 degree positions farther from that neighbour is kept,
                // giving a zigzag chain.
                if (dist2(a, t2, len, far) > dist2(a, t, len, far)) {
                    t = t2;
                }
            }
        } else {
            double[] g = largestGap(a, lig);
            // With no usable other ligand, largestGap returns {0, 2pi}, so the ligand goes at
            // angle pi, to the left.
            t = g[0] + g[1] / 2;
        }
        lig.setXYZ(a.getX() + len * Math.cos(t), a.getY() + len * Math.sin(t), a.getZ());
    }

    /** Gets the squared distance of o from the point at angle t and distance len from a. */
    private static double dist2(MolAtom a, double t, double len, MolAtom o) {
        double dx = a.getX() + len * Math.cos(t) - o.getX();
        double dy = a.getY() + len * Math.sin(t) - o.getY();
        return dx * dx + dy * dy;
    }

    /** Saves the atom coordinates into coords (x, y, z of each atom). */
    public static void saveCoords(MoleculeGraph m, double[] coords) {
        for (int i = 0; i < m.getAtomCount(); i++) {
            MolAtom a = m.getAtom(i);
            // coords must hold at least three values per atom. restoreCoords expects the same
            // atoms in the same order.
            coords[3 * i] = a.getX();
            coords[3 * i + 1] = a.getY();
            coords[3 * i + 2] = a.getZ();
        }
    }

    /** Restores the atom coordinates saved by saveCoords. */
    public static void restoreCoords(MoleculeGraph m, double[] coords) {
        for (int i = 0; i < m.getAtomCount(); i++) {
            m.getAtom(i).setXYZ(coords[3 * i], coords[3 * i + 1], coords[3 * i + 2]);
        }
    }

    /** Creates an array holding the atom coordinates (see saveCoords). */
    public static double[] createSavedCoordsArray(MoleculeGraph m) {
        double[] c = new double[3 * m.getAtomCount()];
        saveCoords(m, c);
        return c;
    }

    /**
     * Measures how badly the atom's placement overlaps the rest: for each atom of
     * topMol outside mol nearer than a bond length, (1.54 - distance) squared,
     * plus 1 for each of the long bonds that crosses a bond of the atom.
     */
    public static double calcBadness(MoleculeGraph topMol, MoleculeGraph mol, MolAtom atom, MolBond[] longbonds) {
        double bad = 0;
        DPoint3 p = atom.getLocation();
        for (int i = 0; i < topMol.getAtomCount(); i++) {
            MolAtom o = topMol.getAtom(i);
            double d = o.getLocation().distance2D(p);
            // The distance is taken in 2D. The atom itself and the atoms of mol never count. A
            // distance of 1.04 adds 0.25.
            if (o != atom && !mol.contains(o) && d < BOND) {
                bad += (BOND - d) * (BOND - d);
            }
        }
        if (longbonds != null) {
            for (int i = 0; i < atom.getBondCount(); i++) {
                MolBond b = atom.getBond(i);
                for (MolBond c : getCrossingBonds(longbonds, b.getAtom1().getLocation(), b.getAtom2().getLocation(), false)) {
                    // A long bond crossing two bonds of the atom counts twice. One that is itself
                    // a bond of the atom counts nothing.
                    bad += c == b ? 0 : 1;
                }
            }
        }
        return bad;
    }
}
