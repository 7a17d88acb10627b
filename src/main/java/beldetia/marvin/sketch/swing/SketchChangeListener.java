package beldetia.marvin.sketch.swing;

import java.util.EventListener;

/**
 * Listens on changes of sketch panels. 
 */
public interface SketchChangeListener extends EventListener {

    /**
     * Use e.getType() to tell which kind of change occurred.
     */
    public void stateChanged(SketchChangeEvent e);

}
