package beldetia.marvin.sketch.swing;

import javax.swing.event.ChangeEvent;

/**
 * Represents different state changes of a sketch panel.
 */
public class SketchChangeEvent extends ChangeEvent {
    private static final long serialVersionUID = 629073908154537227L;
    
    /**
     * Indicates that the state changes should affect 
     * all dependent components of the sketch panel. 
     */
    public static final int GLOBAL = 0;
    
    
    /**
     * Indicates that the pages have been changed.
     */
    public static final int PAGES = 1;
    
    
    /**
     * Indicates that the templates have been changed.
     */
    public static final int TEMPLATES = 2;
    
    /**
     * Indicates that the abbreviation groups have been changed. 
     */
    public static final int ABBREVGROUP = 3;
    
    /**
     * Represents changes regarding the selection transformation mode 
     */
    public static final int SELECTION_TRANSFROMATION_MODE = 4;
    
    /**
     * Represents changes regarding the sketch mode
     */
    public static final int SKETCH_MODE = 5;
    
    /**
     * Represents changes regarding the selection transformation rotate 3d mode 
     */
    public static final int SELECTION_TRANSFROMATION_ROTATE3D_MODE = 6;
    
    /**
     * One of the constants above; the constructor does not check the range, so any int is kept.
     */
    private final int type;
    
    /**
     * Defaults to GLOBAL, meaning all dependent components of the panel are affected.
     */
    public SketchChangeEvent(SketchPanel panel) {
        this(panel, GLOBAL);
    }
    
    
    /**
     * Constructs a SketchChangeEvent object.
     * 
     * @param source 
     *            the sketch panel that is the source of the event
     * @param type
     *            the type of the change
     */
    public SketchChangeEvent(SketchPanel source, int type) {
        super(source);
        this.type = type;
    }
    
    
    public SketchPanel getPanel() {
        // The cast holds because both constructors accept only a SketchPanel as source.
        return (SketchPanel) getSource();
        
    }
     
    public int getType() {
        return type;
    }
}
