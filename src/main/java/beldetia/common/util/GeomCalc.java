package beldetia.common.util;

/**
 * Small geometric calculations.
 */
public final class GeomCalc {

    private GeomCalc() {
    }

    /**
     * Rotates the 2D vector v in place about the z axis by the angle whose sine and
     * cosine are given.
     */
    public static void rotateZ(float[] v, float sin, float cos) {
        float x = v[0];
        float y = v[1];
        v[0] = cos * x - sin * y;
        v[1] = sin * x + cos * y;
    }
}
