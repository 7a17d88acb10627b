package beldetia.struc.sgroup;

import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MBracket;

/**
 * Bracket geometry of S-groups. A bracket is 4 points: 0 and 3 the line ends,
 * 1 and 2 the hooks, which point into the group. A repeating unit or multiple group
 * with two crossing bonds gets a pair of brackets (orientation 4) across them; any
 * other group one rectangle (orientation 5) round its atoms.
 */
public final class SgroupBracketGenerator {

    /** The hook length as a part of the reference length. */
    private static final double HOOK = 0.2;

    private SgroupBracketGenerator() {
    }

    /**
     * Creates the brackets enclosing the group's atoms.
     * @param type the bracket type: 0 the other shape, any other value the default (1)
     */
    public static void generateBracketCoords(Sgroup sg, int type) {
        generateBracketCoords(sg, type, false);
    }

    /**
     * Replaces the group's brackets by new ones enclosing its atoms. Data and
     * multicentre groups get none.
     * @param type the bracket type: 0 the other shape, any other value the default (1)
     * @param ignoreFG superatom (functional) groups get no bracket
     */
    public static void generateBracketCoords(Sgroup sg, int type, boolean ignoreFG) {
        sg.initBrackets();
        int t = sg.getType();
        if (t == 10 || t == 14 || sg.isEmpty() || (ignoreFG && t == 0)) {
            return;
        }
        int btype = type == 0 ? 0 : 1;
        double bl = 1.54;
        if (sg.getParentMolecule() != null && sg.getParentMolecule().bondlength() > 0) {
            bl = sg.getParentMolecule().bondlength();
        }
        MolBond[] cross = sg.findCrossingBonds();
        if (cross.length == 2 && (sg instanceof RepeatingUnitSgroup || sg instanceof MultipleSgroup)) {
            for (MolBond b : cross) {
                MolAtom in = sg.hasAtom(b.getAtom1()) ? b.getAtom1() : b.getAtom2();
                createBracket(sg, calcSimplePolymerBracket(in.getLocation(), b.getOtherAtom(in).getLocation(), bl), btype);
            }
            return;
        }
        double minx = Double.MAX_VALUE;
        double miny = Double.MAX_VALUE;
        double maxx = -Double.MAX_VALUE;
        double maxy = -Double.MAX_VALUE;
        for (int i = 0; i < sg.getAtomCount(); i++) {
            MolAtom a = sg.getAtom(i);
            minx = Math.min(minx, a.getX());
            miny = Math.min(miny, a.getY());
            maxx = Math.max(maxx, a.getX());
            maxy = Math.max(maxy, a.getY());
        }
        double m = bl / 2;
        MBracket br = new MBracket(new MPoint(minx - m, maxy + m, 0), new MPoint(maxx + m, miny - m, 0));
        br.setType(btype);
        br.setBracketOrientation(5);
        sg.addBracket(br);
    }

    /**
     * Computes the hook ends of a bracket line.
     * @param line the two line ends
     * @param ref a point on the side the hooks turn to
     * @param len the reference length; the hooks are a fifth of it
     * @return the hook ends at line[0] and line[1]
     */
    public static DPoint3[] calcBracketEndPoints(DPoint3[] line, DPoint3 ref, double len) {
        double dx = line[1].x - line[0].x;
        double dy = line[1].y - line[0].y;
        double l = Math.sqrt(dx * dx + dy * dy);
        double nx = l == 0 ? 0 : -dy / l;
        double ny = l == 0 ? 0 : dx / l;
        if (nx * (ref.x - line[0].x) + ny * (ref.y - line[0].y) < 0) {
            nx = -nx;
            ny = -ny;
        }
        double h = HOOK * len;
        return new DPoint3[] {new DPoint3(line[0].x + nx * h, line[0].y + ny * h, line[0].z),
            new DPoint3(line[1].x + nx * h, line[1].y + ny * h, line[1].z)};
    }

    /** Gets a + ratio * (b - a). */
    public static DPoint3 calcDividingPoint(DPoint3 a, DPoint3 b, double ratio) {
        return new DPoint3(a.x + ratio * (b.x - a.x), a.y + ratio * (b.y - a.y), a.z + ratio * (b.z - a.z));
    }

    /**
     * Computes the bracket across a crossing bond, at its middle, with its hooks
     * towards the inner atom.
     * @param a the inner atom's location
     * @param b the outer atom's location
     * @param len the bracket length
     * @return the 4 bracket points
     */
    public static DPoint3[] calcSimplePolymerBracket(DPoint3 a, DPoint3 b, double len) {
        DPoint3 mid = calcDividingPoint(a, b, 0.5);
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double l = Math.sqrt(dx * dx + dy * dy);
        double nx = l == 0 ? 0 : -dy / l * len / 2;
        double ny = l == 0 ? len / 2 : dx / l * len / 2;
        DPoint3[] ends = {new DPoint3(mid.x + nx, mid.y + ny, mid.z), new DPoint3(mid.x - nx, mid.y - ny, mid.z)};
        DPoint3[] hooks = calcBracketEndPoints(ends, a, len);
        return new DPoint3[] {ends[0], hooks[0], hooks[1], ends[1]};
    }

    /**
     * Adds a bracket (one of a pair) to the group.
     * @param points the 4 bracket points, or the 2 line ends (the hooks then turn to the group)
     * @param type the bracket type: 0 the other shape, any other value the default (1)
     */
    public static void createBracket(Sgroup sg, DPoint3[] points, int type) {
        DPoint3[] p = points;
        if (p.length == 2) {
            DPoint3 c = sg.getSgroupGraph().calcCenter();
            DPoint3[] h = calcBracketEndPoints(p, c, p[0].distance(p[1]));
            p = new DPoint3[] {points[0], h[0], h[1], points[1]};
        }
        MBracket br = new MBracket();
        br.setPoints(new MPoint[] {new MPoint(p[0]), new MPoint(p[1]), new MPoint(p[2]), new MPoint(p[3])});
        br.setType(type == 0 ? 0 : 1);
        br.setBracketOrientation(4);
        sg.addBracket(br);
    }
}
