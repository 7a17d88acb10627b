package beldetia.marvin.sketch.swing.templates;

import java.awt.Color;

/**
 * This class manages display options and size of a {@link TemplateAction}
 * 
 * 
 */
public class TemplateDisplayOption {

    /**
     * Display as it described
     */
    public static final int DISPLAY_AS_IS = 0;

    /**
     * Always expanded
     */
    public static final int DISPLAY_EXPANDED = 1;

    /**
     * Always contracted
     */
    public static final int DISPLAY_CONTRACTED = 2;

    /**
     * Size of the icon
     */
    private int size;

    /**
     * Atom size in the image
     */
    private double atomSize;

    /**
     * The scale that should be used if the molecule contains only simple atoms and bonds.
     */
    private double simpleMoleculeScale;

    /**
     * Fix zoom flag
     */
    private boolean fixZoom;

    /**
     * Down wedge setting
     */
    private int downWedge;

    /**
     * Background of the image
     */
    private Color background;

    /**
     * Display mode. It can be {@link #DISPLAY_AS_IS}, {@link #DISPLAY_EXPANDED}, {@link #DISPLAY_CONTRACTED}.
     */
    private int displayMode;

    /**
     * Constructs a new template display option with given size
     * 
     * @param size
     */
    public TemplateDisplayOption(int size) {
        // Defaults are atom size 0.4, white background, as-is display and no fixed zoom. The down
        // wedge setting stays 0.
        atomSize = 0.4;
        // -1.0 means no preset scale: TemplateIconFactory then fits the molecule to the icon,
        // capped at 28.
        simpleMoleculeScale = -1.0;
        background = Color.white;
        displayMode = DISPLAY_AS_IS;
        fixZoom = false;
        this.size = size;
    }

    /**
     * Gets the size of the icon
     * 
     * @return size Size of the displayed icon
     */
    public int getSize() {
        return size;
    }

    /**
     * Sets the size of the displayed icon
     * 
     * @param size
     */
    public void setSize(int size) {
        // Width and height of the square icon in pixels. Below 30, the factory hands the molecule
        // to the printer as a template molecule instead of a plain molecule.
        this.size = size;
    }

    /**
     * Gets the atom size of the displayed icon
     * 
     * @return atomSize Size of the atom in the displayed icon
     */
    public double getAtomSize() {
        return atomSize;
    }

    /**
     * Sets the size of the atoms in the displayed icon
     * 
     * @param atomSize
     */
    public void setAtomSize(double atomSize) {
        // Passed to the printer on every icon request, so a change shows on the next render.
        this.atomSize = atomSize;
    }

    /**
     * Gets the scale that should be used if the molecule contains only simple atoms and bonds.
     * 
     * @return simpleMoleculeScale Simple molecule's scale property
     */
    public double getSimpleMoleculeScale() {
        return simpleMoleculeScale;
    }

    /**
     * Sets the scale that should be used if the molecule contains only simple atoms and bonds.
     * 
     * @param scale
     */
    public void setSimpleMoleculeScale(double scale) {
        // Only used when the molecule is a single atom or a single bond. Use -1.0 to let the
        // printer fit the scale.
        simpleMoleculeScale = scale;
    }

    /**
     * Returns the fix zoom flag
     * 
     * @return fixZoom
     */
    public boolean isFixZoom() {
        return fixZoom;
    }

    /**
     * Sets the fix zoom flag
     * 
     * @param fixZoom
     */
    public void setFixZoom(boolean fixZoom) {
        this.fixZoom = fixZoom;
    }

    /**
     * Returns the down wedge setting.
     * 
     * @return downWedge
     */
    public int getDownWedge() {
        return downWedge;
    }

    /**
     * Sets the down wedge setting.
     * 
     * @param downWedge
     */
    public void setDownWedge(int downWedge) {
        this.downWedge = downWedge;
    }

    /**
     * Gets the background Color
     * 
     * @return background Background color of the image
     */
    public Color getBackground() {
        return background;
    }

    /**
     * Sets the background Color
     * 
     * @param color Background color of the image
     */
    public void setBackground(Color color) {
        // Passed to the printer as the image background.
        background = color;
    }

    /**
     * Gets the display mode
     * 
     * @return displayMode Display mode of the image
     */
    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * Sets the display mode
     * 
     * @param type Display mode of the image
     */
    public void setDisplayMode(int type) {
        // Only DISPLAY_EXPANDED and DISPLAY_CONTRACTED change S-group state when an icon is drawn.
        // Any other value leaves the molecule as it is.
        displayMode = type;
    }
}
