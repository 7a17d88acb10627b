package beldetia.marvin.sketch.swing.templates;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.SketchParameterConstants;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.templates.Template;
import beldetia.marvin.sketch.templates.TemplateIOException;
import beldetia.marvin.sketch.templates.TemplateLibrary;
import beldetia.marvin.sketch.templates.TemplateLibraryListener;
import beldetia.marvin.sketch.templates.TemplateSet;
import beldetia.marvin.sketch.templates.TemplateSetLocation;
import beldetia.struc.Molecule;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Keeps the sketcher's template settings: which template sets show on the
 * toolbar, the template behaviour, My Templates and the toolbar limits.
 * <p>
 * It fills the {@link TemplateLibrary} from the parameters, each a list of
 * <code>*name*location</code> pairs whose first character separates the items:
 * "tmpls" names the library's sets (by default the rings and groups shipped
 * with the program), "xtmpls" adds extra sets and "ttmpls" adds the sets whose
 * templates show on the toolbar (by default the shipped sets and My Templates).
 * The user's changes are kept in the user settings.
 */
public class TemplateHandler implements TemplateLibraryListener, TemplateLibraryManager {

    /** Whether the user's own template set (My Templates) is offered. */
    public static boolean myTemplatesEnabled = true;

    private static final String MY_TEMPLATES = "My Templates";
    private static final String MY_TEMPLATES_LOCATION = "marvin.mytemplates";
    private static final String DEFAULT_SETS = "*Rings*beldetia/marvin/sketch/templates/rings.mrv"
            + "*Groups*beldetia/marvin/sketch/templates/groups.mrv";
    /** Prefix of the user settings kept here. */
    private static final String KEY = "templates.";

    private final SketchPanel sketchPanel;
    private final UserSettings settings;
    private final TemplateLibrary library = TemplateLibrary.getInstance();
    private final TemplatePresentationModel model;
    /** Choices of this session, over the user settings. */
    private final Properties choices = new Properties();
    private final List<String> defaultToolbarSets = new ArrayList<String>();

    public TemplateHandler(SketchPanel sketchPanel) {
        this.sketchPanel = sketchPanel;
        settings = sketchPanel.getUserSettings();
        model = sketchPanel.getTemplatePresentationModel();

        // The parameter wins over the saved list, and the shipped sets are used only when neither
        // is given.
        String sets = sketchPanel.getParameter(SketchParameterConstants.TEMPLATES);
        if (sets == null) {
            sets = get("sets");
        }
        // The items alternate name and location. split returns a new modifiable list, so the extra
        // and toolbar sets can be appended to it.
        List<String> items = split(sets != null ? sets : DEFAULT_SETS);
        items.addAll(split(sketchPanel.getParameter(SketchParameterConstants.EXTRA_TEMPLATES)));
        List<String> toolbar = split(sketchPanel.getParameter(SketchParameterConstants.TOOLBAR_TEMPLATES));
        // Toolbar sets are added to the library too, not only marked for the toolbar.
        items.addAll(toolbar);
        // Without a toolbar parameter, the shipped sets are the ones shown by default.
        List<String> shown = toolbar.isEmpty() ? split(DEFAULT_SETS) : toolbar;
        // Names sit at even positions: "*A*a.mrv*B*b.mrv" gives A and B.
        for (int i = 0; i < shown.size(); i += 2) {
            defaultToolbarSets.add(shown.get(i));
        }
        // My Templates is always among the default toolbar sets.
        defaultToolbarSets.add(MY_TEMPLATES);
        // The i + 1 bound skips a trailing name that has no location.
        for (int i = 0; i + 1 < items.size(); i += 2) {
            addSet(items.get(i), items.get(i + 1));
        }
        // My Templates is added last. addSet adds it only when the library enables it and it is
        // not there yet, so a listed My Templates is not doubled.
        addSet(MY_TEMPLATES, MY_TEMPLATES_LOCATION);

        // Saved limits override the model's values; a non-numeric saved value keeps the model's
        // value.
        model.setMaxTemplateCount(getInt("maxTemplateCount", model.getMaxTemplateCount()));
        model.setMaxToolBarActionCount(getInt("maxToolBarActionCount", model.getMaxToolBarActionCount()));
        model.setTemplateLibrary(library);
        // The toolbar is filled once here; afterwards the listener refills it on every library
        // change.
        library.addTemplateLibraryListener(this);
        updateToolbar();
    }

    /**
     * Splits a <code>*a*b*c</code> list; the first character is the separator.
     */
    private static List<String> split(String list) {
        // A null or one-character list gives an empty, modifiable list.
        if (list == null || list.length() < 2) {
            return new ArrayList<String>();
        }
        // Pattern.quote makes separators such as '.' or '|' literal. The -1 limit keeps trailing
        // empty items: "*a*" gives "a" and "".
        return new ArrayList<String>(Arrays.asList(list.substring(1).split(Pattern.quote(list.substring(0, 1)), -1)));
    }

    private void addSet(String name, String location) {
        // Other names are always added. My Templates is added only if enabled and not yet present.
        if (!MY_TEMPLATES.equals(name) || (library.isMyTemplatesEnabled()
                && library.getTemplateSetLocation(MY_TEMPLATES) == null)) {
            // The set goes to the end; its behaviour falls back to the default behaviour.
            library.addCustomTemplateSet(name, location, library.getTemplateSetCount(),
                    getInt(name + ".behaviour", getDefaultTemplateBehavior()));
        }
    }

    /**
     * Adds a template set at the end of the library, once it is read.
     *
     * @throws TemplateIOException if the set cannot be read; nothing is added
     */
    public void addTemplateSet(String name, String location) {
        // The set is read before addSet, so a read failure leaves the library and the saved list
        // as they were.
        TemplateSet ts = new TemplateSetLocation(name, location).getTemplateSet();
        if (ts.isContainsTemplates()) {
            ts.getTemplates(model.getMaxTemplateCount());
        }
        addSet(name, location);
        saveSets();
    }

    private void saveSets() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < library.getTemplateSetCount(); i++) {
            TemplateSetLocation loc = library.getTemplateSetLocation(i);
            // Positions are rewritten to the library order. The list is saved in the
            // "*name*location" form the constructor splits.
            loc.setIndex(i);
            sb.append('*').append(loc.getName()).append('*').append(loc.getLocation());
        }
        put("sets", sb.toString());
    }

    private String get(String key) {
        // Choices of this session win over the user settings.
        String value = choices.getProperty(key);
        return value != null ? value : settings.get(KEY + key);
    }

    /**
     * Writes to both, so the choice lasts beyond the session.
     */
    private void put(String key, Object value) {
        choices.setProperty(key, String.valueOf(value));
        settings.put(KEY + key, String.valueOf(value));
    }

    private int getInt(String key, int def) {
        try {
            // An unparsable saved value gives the default.
            return get(key) != null ? Integer.parseInt(get(key)) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private boolean getBoolean(String key, boolean def) {
        // Any saved value other than "true" (any case) is false.
        return get(key) != null ? Boolean.parseBoolean(get(key)) : def;
    }

    /**
     * Gets the templates of a set, loading them if needed. A set that
     * cannot be read is reported and holds no templates.
     */
    private List load(TemplateSet ts) {
        try {
            // At most the model's maximum number of templates is read.
            return ts.getTemplates(model.getMaxTemplateCount());
        } catch (TemplateIOException e) {
            // The error is shown and the set continues as empty, so the toolbar and Clean 2D still
            // get the other sets.
            sketchPanel.getErrorDisplay().error(e.getMessage(), e.getCause());
            ts.setTemplates(new ArrayList());
            return ts.getTemplates();
        }
    }

    /**
     * Gets the template sets of the library with the sets they hold.
     */
    private List<TemplateSet> getAllTemplateSets() {
        List<TemplateSet> all = new ArrayList<TemplateSet>(library.getTemplateSets());
        // The list grows while it is walked. The index loop (not an iterator) reaches nested sets
        // at any depth.
        for (int i = 0; i < all.size(); i++) {
            all.addAll(all.get(i).getTemplateSets());
        }
        return all;
    }

    /**
     * Puts the templates of the sets chosen for the toolbar on it.
     */
    private void updateToolbar() {
        ArrayList templates = new ArrayList();
        for (TemplateSet ts : getAllTemplateSets()) {
            // Only sets holding templates count; folders contribute through their nested sets.
            if (ts.isContainsTemplates() && isTemplateSetVisibleOnToolbar(ts)) {
                templates.addAll(load(ts));
            }
        }
        model.setToolbarTemplates(templates);
    }

    public void templateSetChanged(int position) {
        updateToolbar();
    }

    public void templateSetStructureChanged() {
        updateToolbar();
    }

    public void addToMyTemplates(Molecule mol) {
        library.addToMyTemplates(mol);
    }

    public void resetMyTemplates() {
        library.resetMyTemplates();
    }

    public int getDefaultTemplateBehavior() {
        return getInt("behaviour", 0);
    }

    public void setDefaultTemplateBehavior(int behaviour) {
        put("behaviour", behaviour);
    }

    public void setTemplateSetBehaviour(String templateSetName, int behaviour) {
        put(templateSetName + ".behaviour", behaviour);
        // new toolbar actions make their molecules the new way
        updateToolbar();
    }

    public int getTemplateLabelSize() {
        return getInt("labelSize", DEFAULT_TEMPLATE_LABEL_SIZE);
    }

    /**
     * Sets the size of the template labels of the open library managers.
     */
    public void setTemplateLabelSize(int size) {
        put("labelSize", size);
        // Also updates every open window that is a library manager.
        for (Window w : Window.getWindows()) {
            if (w instanceof TemplateLibraryManager && w.isDisplayable()) {
                ((TemplateLibraryManager) w).setTemplateLabelSize(size);
            }
        }
    }

    public void setMaxTemplateCount(int count) {
        put("maxTemplateCount", count);
        model.setMaxTemplateCount(count);
        // the selected set is read again with the new limit
        model.templateSetChanged(-1);
    }

    public void setMaxToolBarActionCount(int count) {
        put("maxToolBarActionCount", count);
        model.setMaxToolBarActionCount(count);
    }

    public boolean isToolBarCustomizationEnabled() {
        String p = sketchPanel.getParameter(SketchParameterConstants.TEMPLATE_TOOLBAR_CUSTOMIZABLE);
        // An absent parameter means enabled; only "false" or "no", in any case, disable it.
        return !"false".equalsIgnoreCase(p) && !"no".equalsIgnoreCase(p);
    }

    public boolean isTemplateSetVisibleOnToolbar(TemplateSet templateSet) {
        // A saved choice wins. Otherwise the set's name decides, by the default toolbar list.
        return templateSet != null && getBoolean(templateSet.getName() + ".toolbar",
                defaultToolbarSets.contains(templateSet.getName()));
    }

    public void setTemplateSetVisibleOnToolbar(TemplateSet templateSet, boolean visible, boolean save) {
        if (save) {
            put(templateSet.getName() + ".toolbar", visible);
        } else {
            choices.setProperty(templateSet.getName() + ".toolbar", String.valueOf(visible));
        }
        updateToolbar();
    }

    /**
     * Gets the templates of the sets that Clean 2D uses as templates.
     */
    public Molecule[] getClean2DTemplates() {
        List<Molecule> mols = new ArrayList<Molecule>();
        for (TemplateSet ts : getAllTemplateSets()) {
            if (ts.isContainsTemplates() && isClean2DTemplates(ts)) {
                for (Object t : load(ts)) {
                    mols.add(((Template) t).getMolecule());
                }
            }
        }
        return mols.toArray(new Molecule[mols.size()]);
    }

    public void setClean2DTemplates(TemplateSet templateSet, boolean clean) {
        put(templateSet.getName() + ".clean2D", clean);
        updateToolbar();
    }

    public boolean isClean2DTemplates(TemplateSet templateSet) {
        return templateSet != null && getBoolean(templateSet.getName() + ".clean2D", false);
    }

    /**
     * Reads the templates of a set again.
     */
    public void reloadTemplateSet(TemplateSet templateSet) {
        templateSet.unload();
        // the selected set is read again by the model
        model.templateSetChanged(-1);
        updateToolbar();
    }

    /**
     * Gets the position of a set in the library, or -1 if it is not one of
     * the library's own sets (but one inside a folder).
     */
    private int indexOf(TemplateSet ts) {
        // Location indices also match nested sets, so the identity check below rejects a set
        // inside a folder.
        int i = ts != null ? library.getTemplateSetLocationIndex(ts) : -1;
        return i >= 0 && library.getTemplateSet(i) == ts ? i : -1;
    }

    /**
     * Removes a set from the library (My Templates stays).
     */
    public void removeTemplateSet(TemplateSet templateSet) {
        // Nested sets and editable sets are never removed.
        if (indexOf(templateSet) < 0 || templateSet.isEditable()) {
            return;
        }
        library.removeTemplateSet(templateSet);
        // Saved before sorting, so the stored order is the one right after removal.
        saveSets();
        library.sortTemplateSets();
    }

    public boolean moveTemplateSetUp(TemplateSet templateSet) {
        int i = indexOf(templateSet);
        // The first set (0) and sets not directly in the library (-1) cannot move up.
        if (i < 1) {
            return false;
        }
        library.replaceTemplateSets(i, i - 1);
        saveSets();
        return true;
    }

    public boolean moveTemplateSetDown(TemplateSet templateSet) {
        int i = indexOf(templateSet);
        // The last set cannot move down.
        if (i < 0 || i >= library.getTemplateSetCount() - 1) {
            return false;
        }
        library.replaceTemplateSets(i, i + 1);
        saveSets();
        return true;
    }
}
