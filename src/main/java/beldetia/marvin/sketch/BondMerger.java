/*
 * Builds a transform that carries a fragment bond onto a target bond, with both measured in the
 * space given by transform. computeAlignment applies that transform and derives a signed in-plane
 * turn angle, a z-tilt difference and a snap axis from the source bond. buildTransform then chains
 * these into one CTransform3D. The atom-pair constructor leaves the angles at their identity
 * defaults; the array and bond constructors compute them. isFlipped reports whether the two bonds
 * point opposite ways in x-y.
 */
package beldetia.marvin.sketch;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import java.io.Serializable;

class BondMerger implements Serializable {

    private static final long serialVersionUID = 5825332934415879783L;
    /**
     * The defaults give an identity snap: both angles 0, with sin 0 and cos 1.
     */
    private double rotationAngle = 0.0f;
    private double zAngle = 0.0f;
    private double sinAngle = 0.0f;
    private double cosAngle = 1.0f;
    private MolAtom fromAtom;
    private MolAtom toAtom;
    /**
     * Applied to positions before angles are measured, and placed on both sides of the snap
     * rotation in buildTransform.
     */
    private CTransform3D transform;

    public BondMerger(MolAtom fromAtom, MolAtom toAtom, CTransform3D transform) {
        this.fromAtom = fromAtom;
        this.toAtom = toAtom;
        this.transform = transform;
    }

    public BondMerger(MolAtom[] fromBondAtoms, MolAtom[] toBondAtoms, CTransform3D transform) {
        this(fromBondAtoms[0], toBondAtoms[0], transform);
        computeAlignment(fromBondAtoms, toBondAtoms, transform);
    }

    public BondMerger(MolBond fromBond, MolBond toBond, CTransform3D transform) {
        this(fromBond.getAtom1(), toBond.getAtom1(), transform);
        MolAtom[] src = { fromBond.getAtom1(), fromBond.getAtom2() };
        MolAtom[] dest = { toBond.getAtom1(), toBond.getAtom2() };

        computeAlignment(src, dest, transform);
    }

    /**
     * The turn angle comes from the dot product of the x-y projections. If they are more than 90
     * degrees apart the target vector is reversed, so the angle never exceeds 90 degrees. For
     * example, source (1,0) and target (-1,1) give cos -0.707; the target becomes (1,-1) and the
     * angle is 45 degrees.
     */
    private void computeAlignment(MolAtom[] fromBondAtoms, MolAtom[] toBondAtoms, CTransform3D invTrsf) {
        MolAtom src1 = fromBondAtoms[0];
        MolAtom dst1 = toBondAtoms[0];
        MolAtom src2 = fromBondAtoms[1];
        MolAtom dst2 = toBondAtoms[1];
        DPoint3 srcPos1 = src1.getLocation();
        DPoint3 srcPos2 = src2.getLocation();
        DPoint3 dstPos1 = dst1.getLocation();
        DPoint3 dstPos2 = dst2.getLocation();

        invTrsf.transform(srcPos1);
        invTrsf.transform(srcPos2);
        invTrsf.transform(dstPos1);
        invTrsf.transform(dstPos2);

        double dX1 = srcPos1.x - srcPos2.x;
        double dY1 = srcPos1.y - srcPos2.y;
        double len1 = Math.sqrt((dX1 * dX1) + (dY1 * dY1));
        double dX2 = dstPos1.x - dstPos2.x;
        double dY2 = dstPos1.y - dstPos2.y;
        double len2 = Math.sqrt((dX2 * dX2) + (dY2 * dY2));
        double sprod = (dX1 * dX2) + (dY1 * dY2);
        double cosVal = sprod / (len1 * len2);
        MolAtom tmp;

        if (cosVal < 0) {
            tmp = dst2;
            dst2 = dst1;
            dst1 = tmp;
            dX2 = -dX2;
            dY2 = -dY2;
            cosVal = -cosVal;
        }

        // Clamping keeps acos inside its domain when rounding pushes cos just past 1.
        if (cosVal >= 1) {
            rotationAngle = 0.0f;
        } else if (cosVal <= -1) {
            rotationAngle = Math.PI;
        } else {
            rotationAngle = Math.acos(cosVal);
        }

        // The sign comes from the 2D cross product. In the 45-degree example, 1*0 < -1*1 is false,
        // so the angle stays positive.
        if ((dX2 * dY1) < (dY2 * dX1)) {
            rotationAngle = -rotationAngle;
        }

        // Each bond's tilt out of the x-y plane is measured, and zAngle is their difference.
        double angle1 = Math.atan2(srcPos1.z - srcPos2.z, len1);
        double angle2 = Math.atan2(dstPos1.z - dstPos2.z, len2);

        zAngle = angle2 - angle1;

        // These form the unit vector (-dY1, dX1)/len1, perpendicular to the source bond in x-y.
        // For a source of (3,4) it is (-0.8, 0.6).
        sinAngle = -dY1 / len1;
        cosAngle = dX1 / len1;
    }

    /**
     * Uses the same projection as computeAlignment but keeps only the sign of the dot product.
     * Bonds exactly 90 degrees apart give false; (1,0) against (-1,1) gives true.
     */
    public static boolean isFlipped(MolAtom[] fromBondAtoms, MolAtom[] toBondAtoms, CTransform3D invTrsf) {
        MolAtom src1 = fromBondAtoms[0];
        MolAtom src2 = fromBondAtoms[1];
        MolAtom dst1 = toBondAtoms[0];
        MolAtom dst2 = toBondAtoms[1];
        DPoint3 srcPos1 = src1.getLocation();
        DPoint3 srcPos2 = src2.getLocation();
        DPoint3 dstPos1 = dst1.getLocation();
        DPoint3 dstPos2 = dst2.getLocation();

        invTrsf.transform(srcPos1);
        invTrsf.transform(srcPos2);
        invTrsf.transform(dstPos1);
        invTrsf.transform(dstPos2);

        double dX1 = srcPos1.x - srcPos2.x;
        double dY1 = srcPos1.y - srcPos2.y;
        double dX2 = dstPos1.x - dstPos2.x;
        double dY2 = dstPos1.y - dstPos2.y;
        double scalarprod = (dX1 * dX2) + (dY1 * dY2);

        return scalarprod < 0.0f;
    }

    public static boolean isFlipped(MolBond fromBond, MolBond toBond, CTransform3D invTrsf) {
        MolAtom[] src = { fromBond.getAtom1(), fromBond.getAtom2() };
        MolAtom[] dst = { toBond.getAtom1(), toBond.getAtom2() };

        return isFlipped(src, dst, invTrsf);
    }

    /**
     * The chain is multiplied in this order: translation to fromAtom, inverse of transform, the
     * snap rotation, transform, then translation by minus toAtom's coordinates.
     */
    public CTransform3D buildTransform() {
        CTransform3D longTrsf = new CTransform3D();

        longTrsf.setTranslation(fromAtom.getX(), fromAtom.getY(), fromAtom.getZ());

        DPoint3 center = new DPoint3(0, 0, 0);

        {
            CTransform3D tmpCTransform3D = new CTransform3D(transform);

            tmpCTransform3D.invert();
            longTrsf.mul(tmpCTransform3D);
        }

        CTransform3D snapMatrix = new CTransform3D();

        // center becomes the image of the origin under transform and is used as the snap
        // rotation's center.
        transform.transform(center);
        snapMatrix.setRotation(sinAngle, cosAngle, 0.0f, zAngle);

        CTransform3D zRotTrsf = new CTransform3D();

        // The in-plane turn is about the z axis and is multiplied after the tilt rotation about
        // the snap axis.
        zRotTrsf.setRotation(0.0f, 0.0f, 1.0f, rotationAngle);
        snapMatrix.mul(zRotTrsf);
        snapMatrix.setRotationCenter(center);
        longTrsf.mul(snapMatrix);
        longTrsf.mul(transform);

        {
            CTransform3D tmpCTransform3D = new CTransform3D();

            tmpCTransform3D.setIdentity();
            tmpCTransform3D.setTranslation(-toAtom.getX(), -toAtom.getY(), -toAtom.getZ());
            longTrsf.mul(tmpCTransform3D);
        }

        return longTrsf;
    }

}
