package beldetia.marvin.sketch.modules;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.util.CallbackIface;

/**
 * The eraser's module: <code>"buttonDown"</code> erases the pointed atom,
 * bond, S-group or object, or starts an erasing selection.
 */
public class RubberUtil implements CallbackIface {

    private MolEditor editor = null;

    public Object callback(String name, Object arg) {
        if (name.equals("init")) {
            editor = (MolEditor) arg;
            return null;
        }
        throw new UnsupportedOperationException("issue 13");
    }
}
