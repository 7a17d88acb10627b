/*
 * Holds a 4x4 matrix in sixteen public fields named m<row><col> and applies it to the column
 * vector (x, y, z, 1). mul and invert copy the fields into a row-major 16-element array with
 * toArray, compute on arrays, and write the result back with set, so a call such as t.mul(t) reads
 * the old values throughout. setScale and setRotation overwrite only the upper-left 3x3 part, and
 * setTranslation and setRotationCenter only the last column. A rotation about a point therefore
 * needs setRotation first, then setRotationCenter.
 */
package beldetia.struc;

import java.io.Serializable;

/**
 * A 4x4 affine transformation matrix acting on column vectors: p' = M p.
 */
public class CTransform3D implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * m03, m13 and m23 form the translation column; the bottom row stays (0, 0, 0, 1) for affine
     * use.
     */
    public double m00, m01, m02, m03;
    public double m10, m11, m12, m13;
    public double m20, m21, m22, m23;
    public double m30, m31, m32, m33;

    /** Creates the identity transformation. */
    public CTransform3D() {
        // Starts as the identity, not all zeros, so an untouched transform leaves points where
        // they are.
        setIdentity();
    }

    public CTransform3D(CTransform3D t) {
        set(t);
    }

    public Object clone() {
        return new CTransform3D(this);
    }

    public void setIdentity() {
        set(new double[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1});
    }

    public void set(CTransform3D t) {
        set(t.toArray());
    }

    /** Sets the translation part only. */
    public void setTranslation(DPoint3 p) {
        setTranslation(p.x, p.y, p.z);
    }

    public void setTranslation(double x, double y, double z) {
        m03 = x;
        m13 = y;
        m23 = z;
    }

    /** Sets the linear part to a uniform scaling. */
    public void setScale(double s) {
        m00 = s;
        m01 = 0;
        m02 = 0;
        m10 = 0;
        m11 = s;
        m12 = 0;
        m20 = 0;
        m21 = 0;
        m22 = s;
    }

    /**
     * Sets the linear part to the rotation by the given angle about the axis (x, y, z)
     * through the origin.
     */
    public void setRotation(double x, double y, double z, double angle) {
        // A zero axis skips normalizing; the linear part then comes out as cos(angle) times the
        // identity.
        double n = Math.sqrt(x * x + y * y + z * z);
        if (n > 0) {
            x /= n;
            y /= n;
            z /= n;
        }
        double c = Math.cos(angle);
        double s = Math.sin(angle);
        double t = 1 - c;
        // Axis-angle rotation matrix: for angle pi/2 about (0, 0, 1), c=0, s=1 and t=1 give m00=0,
        // m01=-1, m10=1 and m11=0, so (1, 0, 0) maps to (0, 1, 0).
        m00 = t * x * x + c;
        m01 = t * x * y - s * z;
        m02 = t * x * z + s * y;
        m10 = t * x * y + s * z;
        m11 = t * y * y + c;
        m12 = t * y * z - s * x;
        m20 = t * x * z - s * y;
        m21 = t * y * z + s * x;
        m22 = t * z * z + c;
    }

    /**
     * Sets the translation so that the linear part acts about the centre c:
     * c stays fixed.
     */
    public void setRotationCenter(DPoint3 c) {
        // Translation is c minus L·c, so it must follow the setting of the linear part; with scale
        // 2 and c=(1, 0, 0), m03 = 1 - 2 = -1, and 2·1 - 1 = 1 keeps c fixed.
        m03 = c.x - (m00 * c.x + m01 * c.y + m02 * c.z);
        m13 = c.y - (m10 * c.x + m11 * c.y + m12 * c.z);
        m23 = c.z - (m20 * c.x + m21 * c.y + m22 * c.z);
    }

    /** this = this * t, so t is applied first. */
    public void mul(CTransform3D t) {
        double[] a = toArray();
        double[] b = t.toArray();
        double[] r = new double[16];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                double s = 0;
                for (int k = 0; k < 4; k++) {
                    // Computes r = a·b in row-major order; applied to a point, b acts first, then
                    // a.
                    s += a[i * 4 + k] * b[k * 4 + j];
                }
                r[i * 4 + j] = s;
            }
        }
        set(r);
    }

    /**
     * Inverts this matrix (Gauss-Jordan elimination with partial pivoting).
     * @throws ArithmeticException if the matrix is singular
     */
    public void invert() {
        double[] a = toArray();
        double[] inv = new double[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        for (int col = 0; col < 4; col++) {
            // Partial pivoting takes the row with the largest absolute entry in the column, which
            // limits rounding error.
            int piv = col;
            for (int r = col + 1; r < 4; r++) {
                if (Math.abs(a[r * 4 + col]) > Math.abs(a[piv * 4 + col])) {
                    piv = r;
                }
            }
            if (Math.abs(a[piv * 4 + col]) < 1e-300) {
                // Thrown before set(inv) runs, so this transform keeps its old values.
                throw new ArithmeticException("singular matrix");
            }
            swapRows(a, col, piv);
            // Each swap, scaling and elimination on a is repeated on inv, so when a reaches the
            // identity, inv holds the inverse.
            swapRows(inv, col, piv);
            double d = a[col * 4 + col];
            for (int j = 0; j < 4; j++) {
                a[col * 4 + j] /= d;
                inv[col * 4 + j] /= d;
            }
            for (int r = 0; r < 4; r++) {
                double f = a[r * 4 + col];
                if (r != col && f != 0) {
                    for (int j = 0; j < 4; j++) {
                        a[r * 4 + j] -= f * a[col * 4 + j];
                        inv[r * 4 + j] -= f * inv[col * 4 + j];
                    }
                }
            }
        }
        set(inv);
    }

    /** Transforms the point in place. */
    public void transform(DPoint3 p) {
        double x = m00 * p.x + m01 * p.y + m02 * p.z + m03;
        double y = m10 * p.x + m11 * p.y + m12 * p.z + m13;
        double z = m20 * p.x + m21 * p.y + m22 * p.z + m23;
        double w = m30 * p.x + m31 * p.y + m32 * p.z + m33;
        // Skips the homogeneous divide when w is 1, the affine case, or 0, which would divide by
        // zero.
        if (w != 1 && w != 0) {
            x /= w;
            y /= w;
            z /= w;
        }
        p.x = x;
        p.y = y;
        p.z = z;
    }

    private static void swapRows(double[] m, int r1, int r2) {
        if (r1 != r2) {
            for (int j = 0; j < 4; j++) {
                double t = m[r1 * 4 + j];
                m[r1 * 4 + j] = m[r2 * 4 + j];
                m[r2 * 4 + j] = t;
            }
        }
    }

    private double[] toArray() {
        return new double[] {m00, m01, m02, m03, m10, m11, m12, m13,
            m20, m21, m22, m23, m30, m31, m32, m33};
    }

    private void set(double[] m) {
        m00 = m[0]; m01 = m[1]; m02 = m[2]; m03 = m[3];
        m10 = m[4]; m11 = m[5]; m12 = m[6]; m13 = m[7];
        m20 = m[8]; m21 = m[9]; m22 = m[10]; m23 = m[11];
        m30 = m[12]; m31 = m[13]; m32 = m[14]; m33 = m[15];
    }
}
