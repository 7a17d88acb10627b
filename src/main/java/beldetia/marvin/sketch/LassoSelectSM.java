/*
 * Selects by a freehand polygon: beginning a selection starts a polygon in the shared select
 * helper, and selecting lasts as long as that polygon exists.
 */
package beldetia.marvin.sketch;

/**
 * Sketcher mode for area selection with the lasso tool.
 */
public class LassoSelectSM extends AbstractSelectSM {

    public LassoSelectSM(MolEditor editor) {
        super(editor);
    }

    public LassoSelectSM(LassoSelectSM lsm) {
        super(lsm);
    }

    @Override
    protected void beginSelection() {
        selectUtil.beginPolygonSelection();
    }

    @Override
    protected boolean isSelecting() {
        return selectUtil.selPoly != null;
    }

    @Override
    public Object clone() {
        return new LassoSelectSM(this);
    }
}
