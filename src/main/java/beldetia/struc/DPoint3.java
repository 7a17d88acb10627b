/*
 * Plain mutable coordinate triple with public fields; CTransform3D.transform overwrites them in
 * place, so a copy made with the copy constructor or clone keeps the original.
 */
package beldetia.struc;

import java.io.Serializable;

/**
 * A point (or vector) in 3D space.
 */
public class DPoint3 implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    public double x;
    public double y;
    public double z;

    public DPoint3() {
    }

    public DPoint3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public DPoint3(DPoint3 p) {
        this(p.x, p.y, p.z);
    }

    public Object clone() {
        return new DPoint3(this);
    }

    /**
     * Gets the angle of the vector from this point to (x, y) in the xy plane.
     */
    public double angle2D(double x, double y) {
        // Uses atan2, range -pi to pi; from (0, 0) toward (0, 1) the result is pi/2.
        return Math.atan2(y - this.y, x - this.x);
    }

    public double distance(DPoint3 p) {
        double dx = p.x - x;
        double dy = p.y - y;
        double dz = p.z - z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public double distance2D(DPoint3 p) {
        return Math.hypot(p.x - x, p.y - y);
    }

    public boolean equals(Object o) {
        if (!(o instanceof DPoint3)) {
            return false;
        }
        DPoint3 p = (DPoint3) o;
        return x == p.x && y == p.y && z == p.z;
    }

    public int hashCode() {
        // Mixes the raw bit patterns of the three coordinates, then folds the upper 32 bits into
        // the lower.
        long h = Double.doubleToLongBits(x) * 31 + Double.doubleToLongBits(y) * 17 + Double.doubleToLongBits(z);
        return (int) (h ^ (h >>> 32));
    }

    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
