package beldetia.struc;

import java.io.Serializable;
import java.util.List;

/**
 * A document object: the molecule (MChemicalStruct), points, lines, rectangles,
 * brackets, text boxes, arrows.
 */
public abstract class MObject implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean s) {
        selected = s;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Gets the number of defining points (none by default). */
    public int getPointCount() {
        return 0;
    }

    /** Gets the i-th defining point. */
    public MPoint getPoint(int i) {
        throw new IndexOutOfBoundsException(String.valueOf(i));
    }

    /** Gets the number of points the user can grab (defining and derived points). */
    public int getPointRefCount() {
        return getPointCount();
    }

    /** Gets the i-th point the user can grab, in the given view transform. */
    public MPoint getPointRef(int i, CTransform3D t) {
        return getPoint(i);
    }

    /** Tells whether this object is a part (a point) of o. */
    public boolean isChildOf(MObject o) {
        for (int i = 0, n = o == this ? 0 : o.getPointCount(); i < n; i++) {
            if (o.getPoint(i) == this) {
                return true;
            }
        }
        return false;
    }

    /** Tells whether the object can be selected now. */
    public boolean isSelectableNow() {
        return true;
    }

    /** Tells whether the object is selected only as a part of another one. */
    public boolean isInternalSelectable() {
        return false;
    }

    public boolean isTransformable() {
        return true;
    }

    /**
     * Transforms the object: each of its defining points.
     * @param t the transformation, acting in the view space of ft
     * @param atomOffset the offset of the atom indices
     * @param ft the view transformation, may be null
     */
    public void transform(CTransform3D t, int atomOffset, CTransform3D ft) {
        for (int i = 0; i < getPointCount(); i++) {
            getPoint(i).transform(t, atomOffset, ft);
        }
    }

    /** Called when the object is added to a selection. */
    public void addNotify() {
    }

    /** Called when the object is removed from a selection. */
    public void removeNotify() {
    }

    /** Adds the names of the object's attributes (as written to files) to v. */
    public void addAttributeKeys(List v) {
    }

    /** Gets an attribute as a string, or null if it is not set. */
    public String getAttribute(String name) {
        return null;
    }

    /** Sets an attribute from its string form; unknown names are ignored. */
    public void setAttribute(String name, String value) {
    }

    /** Tells whether the point (in view coordinates) is on the object. */
    public boolean containsPoint(DPoint3 p, CTransform3D t) {
        return false;
    }
}
