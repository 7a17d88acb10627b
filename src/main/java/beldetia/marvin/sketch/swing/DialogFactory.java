package beldetia.marvin.sketch.swing;

/**
 * Creates the dialogs of Marvin Sketch.
 * Implementing this factory the user is able to customize the dialogs if the default ones are not the best ones.
 */
public interface DialogFactory {

    public void setSketchPanel(SketchPanel contentPanel);

    public void showDialog();

    /**
     * Returns Object, so callers must cast to the concrete dialog type.
     */
    public Object createDialog();
}
