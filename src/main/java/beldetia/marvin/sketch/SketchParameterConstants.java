package beldetia.marvin.sketch;

import beldetia.marvin.common.ParameterConstants;

/**
 * A helpful collection of constants to use as an argument for methods that
 * modifies or returns <code>Sketch</code> parameters
 * ({@link Sketch#getParametersAsString()}, {@link Sketch#setParameters(String)},
 * {@link Sketch#getParameterAsString(String)},
 * {@link Sketch#setParameter(String, String)}).
 * 
 * @see Sketch#setParameters(String)
 * @see Sketch#getParametersAsString()
 * @see Sketch#setParameter(String, String)
 * @see Sketch#getParameterAsString(String)
 *
 */
public class SketchParameterConstants extends ParameterConstants {

    // prevent instantiation
    private SketchParameterConstants() {
        // Throws even when reached through reflection, so no instance can exist. Use the constants
        // statically.
        throw new AssertionError("Do not instantiate utility class.");
    }

    // Parameter names (applet, webserver)

    /**
     * Show 2D viewer: true, false, yes, no. Default: true.
     */
    public static final String ENABLED_2D_VIEWER    = "2dviewerEnabled";

    /**
     * Show 3D viewer: true, false, yes, no. Default: none.
     * ("appletnumber" is also accepted)
     */
    public static final String ENABLED_3D_VIEWER    = "3dviewerEnabled";

    /**
     * Mark atoms in the molecules: atom_label_spec; example:
     * &rarr;atomStrings:1,3,36,...,50,
     */
    public static final String ATOM_STRINGS         = "atomStrings"; 

    /**
     * Scale molecules to fill up all the available space on start:
     * true, false, yes, no.
     * Default: true.
     */
    public static final String AUTO_SCALE           = "autoscale"; 
    /**
     * All fields here are compile-time String constants, so callers inline their values. Changing
     * a value needs callers recompiled, and any parameter string that uses the old key stops
     * matching.
     */
    public static final String BOND_DRAGGED_ALONG   = "bondDraggedAlong";
    public static final String CUSTOMIZATION_ENABLED= "customizationEnabled";
    public static final String DISABLE_SPECIAL_NODES= "disableSpecialNodes";

    /**
     * Show element panel: true, false, yes, no. Default: false.
     */
    public static final String ELEMENTS             = "elements";

    /**
     * Show periphery panel: true, false, yes, no. Default: false.
     */
    public static final String EXTRA_BONDS          = "extraBonds";
    /**
     * The key is the short form "xtmpls", not the field name. TEMPLATES ("tmpls") and
     * TOOLBAR_TEMPLATES ("ttmpls") follow the same pattern, so pass the constant rather than the
     * field name.
     */
    public static final String EXTRA_TEMPLATES      = "xtmpls";
    public static final String MORE_ENABLED         = "moreEnabled";

    /**
     * Enable query atoms: true, false, yes, no. Default: none.
     */
    public static final String QUERY_ATOMS          = "queryAtoms"; 
    public static final String REACTION_SUPPORT     = "reactionSupport";

    /**
     * Simplicity of hydrogen display: true, false, yes, no. Default: false.
     */
    public static final String SIMPLE_VIEW          = "simpView"; 

    /**
     * The four arrow keys share the "sketchArrow" prefix and differ only in head or tail and
     * length or width.
     */
    public static final String SKETCH_ARROW_HEAD_LENGTH = "sketchArrowHeadLength";
    public static final String SKETCH_ARROW_HEAD_WIDTH  = "sketchArrowHeadWidth";
    public static final String SKETCH_ARROW_TAIL_LENGTH = "sketchArrowTailLength";
    public static final String SKETCH_ARROW_TAIL_WIDTH  = "sketchArrowTailWidth";

    /**
     * Show status bar with name, formula, mass:
     * true, false, yes, no. Default: false.
     */
    public static final String STATUS_BAR           = "statusBar"; 

    /**
     * Distinct from EXTRA_TEMPLATES and TOOLBAR_TEMPLATES, although all three keys end in "tmpls".
     */
    public static final String TEMPLATES            = "tmpls";

    /**
     * Enable template toolbar floating: true, false, yes, no. Default: true.
     */
    public static final String TOOLBAR_FLOATABLE    = "toolbarFloatable";
    public static final String TOOLBAR_TEMPLATES    = "ttmpls";
    public static final String TEMPLATE_TOOLBAR_CUSTOMIZABLE 
                                                    = "templateToolbarCustomizable";
    
    public static final String TRANSFORMATION_ENABLED = "transformationEnabled";

    /**
     * Disable editing the molecule: true, false, yes, no. Default: none.
     */
    public static final String VIEW_ONLY            = "viewonly"; 
    /**
     * The key is the shortened "absLabelVisible", not the full field name.
     */
    public static final String ABSOLUTE_LABEL_VISIBLE = "absLabelVisible";

    /**
     * Highlights template centers. Should be used only if there is no auto
     * scaling.
     */
    public static final String RLOGIC_VISIBLE       = "rLogicVisible";

    /**
     * Sets the visibility of the rings section at the bottom of the
     * <code>InfoPanel</code>.
     */    
    public static final String GRAPH_INVARIANTS_VISIBLE = "grinvVisible";
    /**
     * The key ends in "Calc", not in the full word "Calculation".
     */
    public static final String LONE_PAIRS_AUTO_CALCULATION  = "lonePairsAutoCalc";

    /**
     * Maximum scale of the molecules.
     * Default: none.
     */
    public static final String MAX_SCALE            = "maxscale";

    /**
     * @deprecated
     * 
     * If true error messages are shown when molecules with errors are loaded
     * (rest groups, too many atoms, charges over 2).
     */
    @Deprecated
    public static final String REACTION_ERROR_VISIBLE = "reactionErrorVisible";

    /**
     * Scale of the molecules. Overrides autoscaling if not default.
     */
    public static final String SCALE                = "scale";

    /**
     * Whether carbon atoms displayed in structures <b>drawn</b> in
     * <code>Sketch</code>. Possible values: {@code "true"} or {@code "false"}.
     * 
     * @see SketchCarbonVisibility
     */
    public static final String SKETCH_CARBON_VISIBILITY = "sketchCarbonVisibility";

    /**
     * Whether ligand order is displayed at stereo centers drawn in
     * <code>Sketch</code>. Possible values: {@code "true"} or {@code "false"}.
     */
    public static final String SKETCH_LIGAND_ORDER_VISIBILITY = "sketchLigandOrderVisibility";

    /**
     * Maximal distance of a sticky point from the moving atom/joinpoint (pixel).
     */
    public static final String STICK_DISTANCE       = "stickdst";

    /**
     * Color atoms having wrong valence: true, false, yes, no. Default: true.
     */
    public static final String VALENCE_ERROR_VISIBLE= "valenceErrorVisible";

    /**
     * ABBREVIATED_GROUPS and ABBREVIATED_GROUPS_ALLOWED are separate keys. The second differs only
     * by its "Allowed" suffix.
     */
    public static final String ABBREVIATED_GROUPS   = "abbrevgroups";
    public static final String ABBREVIATED_GROUPS_ALLOWED = "abbrevgroupsAllowed";

    /**
     * The name of the file containing customized toolbar and menubar data (URL)
     */
    public static final String MENU_CUSTOMIZATION_FILE
                                                    = "menuconfig";
    /**
     * The key is "mergedst", all lower case, like STICK_DISTANCE's "stickdst".
     */
    public static final String MERGE_DISTANCE       = "mergedst";

    /**
     * Enable undo operation: true, false, yes, no. Default: false.
     */
    public static final String UNDO		   		= "undo";
    
    /**
     * Show shortcuts in a menu items: true, false, yes, no. Default: false.
     */
    public static final String SHORTCUTS   		= "shortcuts";
    
    /**
     * Show menubar: true, false, yes, no. Default: false.
     */
    public static final String MENUBAR   		    = "menubar";

    /**
     * Show menubar: true, false, yes, no. Default: true.
     */
    public static final String BUTTON_MENUBAR       = "buttonmenubar";
    
    /**
     * Define detach lines: true, false, yes, no. Default: true.
     */    
    public static final String DETACH   		= "detach";
    
    /**
     * Enable undetaching by clicking an 'x' sign :
     * true, false, yes, no. Default: false. 
     * @see #DETACH
     */    
    public static final String UNDETACH_BY_X   	= "undetachByX";    

    /**
     * The key is camel case, "usedJars", unlike the all lower case keys such as "mergedst".
     */
    public static final String USED_JARS = "usedJars";
    
    // Parameter names (applet, webserver, extended, application)
    public static final String IMAGE_SAVE_URL       = "imageSaveURL";
    
    /**
     * PNG<br>
     * GIF<br>
     *
     */
    public static final String IMAGE_SAVE_FORMAT    = "imageSaveFormat";

    /**
     * Listed in the same group as IMAGE_SAVE_URL and IMAGE_SAVE_FORMAT.
     */
    public static final String IMAGE_SHOW_URL       = "imageShowURL";


    /**
     * loadFile(URL), ignoreEvent, throwException
     */
    public static final String MOL_LOADER_FINISHED_EVENT = "molLoaderFinishedEvent";
    
    /**
     * preload  
     * 0: don't preload any combination
     * 1: preload only used combinations
     * 2: preload all combinations
     * default: 1
     */
    public static final String PRELOAD = "preload";

    /**
     * bgloadPriority  
     *  0: MIN_PRIORITY 
     *  1: 0.5 * MIN_PRIORITY + 0.5 * NORM_PRIORITY 
     *  2: NORM_PRIORITY
     * default: 1
     */
    public static final String BACKGROUNDLOAD_PRIORITY = "bgloadPriority";

    /**
     * bgloadEnabled
     * enabling background preloading  
     * true: preloading is enabled 
     * false: preloading is disabled 
     * default: true
     */
    public static final String BACKGROUNDLOAD_ENABLED = "bgloadEnabled";

    /**
     * valence check enable
     * enable valence check after drawing a bond between two atoms.
     * if true than enable valence check else disable
     * default: true
     */
    public static final String VALENCE_CHECK_ENABLED = "valenceCheckEnabled";
    
    /**
     * A parameter to use to set the default sketch tool
     */
    public static final String DEFAULT_TOOL = "defaultTool";
    
     //Group type ENABLE/DISABLE
    /**
     * disabledGroupTypesOnUI="a b c" means that items "Abbreviated groups","Superatom Group", and "Generic Group" will be  disabled in Template
     * Group Press Dialog
     */
    public static final String UI_DISABLED_GROUP_TYPES = "disabledGroupTypesOnUI";
    /**
     * Each group-type value is the camel-case group name ending in "Group". Values must stay
     * unique within this list, since each one names a different group type.
     */
    public static final String GROUPTYPE_UNORDERED_MIXTURE_GROUP   = "unorderedMixtureGroup";
    public static final String GROUPTYPE_SUPERATOM_GROUP  = "superatomGroup";
    public static final String GROUPTYPE_SRU_GROUP        = "sruGroup";
    public static final String GROUPTYPE_RANGE_GROUP      = "rangeGroup";
    public static final String GROUPTYPE_ORDERED_MIXTURE_GROUP        = "orderedMixtureGroup";
    public static final String GROUPTYPE_MULTIPLE_GROUP   = "multipleGroup";
    public static final String GROUPTYPE_MONOMER_GROUP    = "monomerGroup";
    public static final String GROUPTYPE_MODIFICATION_GROUP = "modificationGroup";
    public static final String GROUPTYPE_MER_GROUP        = "merGroup";
    public static final String GROUPTYPE_GRAFT_GROUP      = "graftGroup";
    public static final String GROUPTYPE_GENERIC_GROUP    = "genericGroup";
    public static final String GROUPTYPE_CROSSLINK_GROUP  = "crosslinkGroup";
    public static final String GROUPTYPE_RANDOM_COPOLYMER_GROUP = "randomCopolymerGroup";
    public static final String GROUPTYPE_BLOCK_COPOLYMER_GROUP  = "blockCopolymerGroup";
    public static final String GROUPTYPE_ALTERNATING_COPOLYMER_GROUP = "alternatingCopolymerGroup";
    public static final String GROUPTYPE_COPOLYMER_GROUP  = "copolymerGroup";
    public static final String GROUPTYPE_COMPONENT_GROUP  = "componentGroup";
    public static final String GROUPTYPE_ANYPOLYMER_GROUP = "anypolymerGroup";
}
