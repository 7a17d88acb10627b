/*
 * Rectangle-selection sketch mode: it counts as selecting while the shared helper holds a
 * rubber-band rectangle, and starts a new band through that helper.
 */
package beldetia.marvin.sketch;

public class RectangleSelectSM extends AbstractSelectSM {

    public RectangleSelectSM(MolEditor molEditor) {
        super(molEditor);
    }

    public RectangleSelectSM(RectangleSelectSM smode) {
        super(smode);
    }

    protected boolean isSelecting() {
        return selectUtil.selRect != null;
    }

    protected void beginSelection() {
        selectUtil.beginRectangleSelection();
    }

    @Override
    public Object clone() {
        return new RectangleSelectSM(this);
    }
}
