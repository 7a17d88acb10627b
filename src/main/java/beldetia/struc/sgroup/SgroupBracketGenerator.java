package beldetia.struc.sgroup;

import beldetia.struc.DPoint3;
import beldetia.struc.Sgroup;

/**
 * Bracket geometry of S-groups. A bracket is 4 points: 0 and 3 the line ends,
 * 1 and 2 the hooks.
 */
public final class SgroupBracketGenerator {

    private SgroupBracketGenerator() {
    }

    /** Creates the brackets enclosing the group's atoms. */
    public static void generateBracketCoords(Sgroup sg, int type) {
        throw new UnsupportedOperationException("issue 6");
    }

    /** Creates the brackets enclosing the group's atoms. */
    public static void generateBracketCoords(Sgroup sg, int type, boolean ignoreFG) {
        throw new UnsupportedOperationException("issue 6");
    }

    /** Computes the hook ends of a bracket line. */
    public static DPoint3[] calcBracketEndPoints(DPoint3[] line, DPoint3 ref, double len) {
        throw new UnsupportedOperationException("issue 6");
    }

    /** Gets a + ratio * (b - a). */
    public static DPoint3 calcDividingPoint(DPoint3 a, DPoint3 b, double ratio) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static DPoint3[] calcSimplePolymerBracket(DPoint3 a, DPoint3 b, double len) {
        throw new UnsupportedOperationException("issue 6");
    }

    public static void createBracket(Sgroup sg, DPoint3[] points, int bondsize) {
        throw new UnsupportedOperationException("issue 6");
    }
}
