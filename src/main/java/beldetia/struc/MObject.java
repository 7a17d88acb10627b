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

    /** Gets the number of defining points. */
    public int getPointCount() {
        throw new UnsupportedOperationException("issue 5");
    }

    /** Gets the i-th defining point. */
    public MPoint getPoint(int i) {
        throw new UnsupportedOperationException("issue 5");
    }

    /** Gets the number of points the user can grab (defining and derived points). */
    public int getPointRefCount() {
        throw new UnsupportedOperationException("issue 5");
    }

    /** Gets the i-th point the user can grab, in the given view transform. */
    public MPoint getPointRef(int i, CTransform3D t) {
        throw new UnsupportedOperationException("issue 5");
    }

    /** Tells whether this object is a part (a point) of o. */
    public boolean isChildOf(MObject o) {
        throw new UnsupportedOperationException("issue 5");
    }

    /** Tells whether the object can be selected now. */
    public boolean isSelectableNow() {
        throw new UnsupportedOperationException("issue 5");
    }

    /** Tells whether the object is selected only as a part of another one. */
    public boolean isInternalSelectable() {
        throw new UnsupportedOperationException("issue 5");
    }

    public boolean isTransformable() {
        throw new UnsupportedOperationException("issue 5");
    }

    /**
     * Transforms the object.
     * @param t the transformation, acting in the view space of ft
     * @param atomOffset the offset of the atom indices
     * @param ft the view transformation, may be null
     */
    public void transform(CTransform3D t, int atomOffset, CTransform3D ft) {
        throw new UnsupportedOperationException("issue 5");
    }

    /** Called when the object is added to a selection. */
    public void addNotify() {
        throw new UnsupportedOperationException("issue 5");
    }

    /** Called when the object is removed from a selection. */
    public void removeNotify() {
        throw new UnsupportedOperationException("issue 5");
    }

    /** Adds the names of the object's attributes (as written to files) to v. */
    public void addAttributeKeys(List v) {
        throw new UnsupportedOperationException("issue 5");
    }

    public String getAttribute(String name) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void setAttribute(String name, String value) {
        throw new UnsupportedOperationException("issue 5");
    }

    /** Tells whether the point (in view coordinates) is on the object. */
    public boolean containsPoint(DPoint3 p, CTransform3D t) {
        throw new UnsupportedOperationException("issue 5");
    }
}
