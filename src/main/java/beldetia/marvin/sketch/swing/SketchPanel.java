package beldetia.marvin.sketch.swing;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolImporter;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.CommonActions;
import beldetia.marvin.common.swing.DnD;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.MoleculeProvider;
import beldetia.marvin.common.swing.SwingErrorDisplay;
import beldetia.marvin.common.swing.action.HelpAction;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.sketch.AtomPO;
import beldetia.marvin.sketch.BondPO;
import beldetia.marvin.sketch.KeyboardInput;
import beldetia.marvin.sketch.MObjectPO;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.PointedObject;
import beldetia.marvin.sketch.SgroupPO;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.SketchParameterConstants;
import beldetia.marvin.sketch.swing.templates.TemplateHandler;
import beldetia.marvin.sketch.swing.templates.TemplatePresentationModel;
import beldetia.marvin.sketch.swing.templates.TemplateToolBar;
import beldetia.marvin.sketch.templates.Template;
import beldetia.marvin.sketch.templates.TemplateLibrary;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.model.ToolBarGroup;
import beldetia.marvin.uif.module.ConfigurationException;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;
import beldetia.util.storage.ProgressAdapter;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * The sketcher: a molecule panel holding the sketch canvas with its editor,
 * the menus, toolbars and popups, the template toolbar and the status bar.
 * <p>
 * Settings come as parameters ({@link #setParameter}) before {@link #init}:
 * "undo" (the number of undo steps, or false), "stickdst" and "mergedst",
 * "defaultTool" (an action id), "customizationEnabled" (the user's menu and
 * shortcut customization is read at start and written by {@link #exit}),
 * "menuconfig" (a customization file or resource), "menubar" and
 * "buttonmenubar" (with menubar=false the panel shows the view menu bar
 * itself), "bgloadEnabled", "bgloadPriority" and "preload" (background
 * loading of the modules), "abbrevgroups" (more abbreviated group files),
 * "tmpls", "xtmpls" and "ttmpls" (template sets), "disabledGroupTypesOnUI",
 * "sketchCarbonVisibility" (true shows the carbon labels), "maxscale" and "debug".
 * Display options are panel properties: a change fires a property change
 * event of the option's name, which the display option actions follow.
 */
public class SketchPanel extends MolPanel {

    private static final long serialVersionUID = 1L;

    /** The tool of {@link #useDefaultSelectionMode}. */
    private static final String DEFAULT_SELECTION_TOOL = "rectangleSelectMode";

    private SketchCanvas canvas;
    private SketchGUIModule guiModule;
    private SketchStatusBar statusBar;
    private KeyboardInput keyboardInput;
    private SketchKeyBindings keyBindings;
    private TemplatePresentationModel templatePresentationModel;
    private TemplateHandler templateHandler;
    private ScheduledLoader loader;
    private MoleculeProvider moleculeProvider;
    private PeriodicSystemDialog periodicSystemDialog;
    private final EventListenerList sketchListeners = new EventListenerList();
    private final Object molPanelLock = new Object();

    /**
     * Cleaning starts in 2D; switchCleanDim toggles between 2 and 3.
     */
    private int cleanDim = 2;
    private boolean cleanHOption = false;

    public SketchPanel(Component applet, UserSettings userSettings) {
        super(applet, userSettings);
        errorDisplay = new SwingErrorDisplay(this);
        canvas = new SketchCanvas(this);
        // Registered in the constructor, before molInit, so editor events can arrive before the
        // status bar and GUI module exist.
        getEditor().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                editorChanged(e.getPropertyName());
            }
        });
    }

    /**
     * Builds the panel from its parameters.
     */
    @Override
    public void init() {
        molInit();
    }

    /**
     * The order matters: editor parameters come first, the template toolbar is registered before
     * the customization is read and the toolbars are laid out, the status bar exists before layOut
     * adds it, and the default tool is chosen only after the actions are built.
     */
    @Override
    protected void molInit() {
        applyEditorParameters();
        keyboardInput = new KeyboardInput(getEditor());
        keyboardInput.setAbbrevGroupStorage(loadAbbrevGroups());
        TextBoxEditor textBoxEditor = new TextBoxEditor();
        textBoxEditor.init(this);
        keyBindings = new SketchKeyBindings(this, keyboardInput, textBoxEditor);
        templatePresentationModel = new TemplatePresentationModel(this);
        try {
            guiModule = new SketchGUIModule(this);
        } catch (ConfigurationException e) {
            // A configuration that cannot be read stops the panel from being built at all.
            throw new IllegalStateException("Cannot read the sketcher's configuration", e);
        }
        TemplateToolBar templateToolBar = new TemplateToolBar(this);
        templatePresentationModel.addListener(templateToolBar);
        templateHandler = new TemplateHandler(this);
        guiModule.addCustomToolBar("templates", templateToolBar);
        loadCustomization();
        guiModule.bindComponent(this);
        statusBar = new SketchStatusBar(this, guiModule);
        layOut();
        canvas.addMouseListener(new MouseAdapter() {
            // The popup trigger is checked on both press and release because platforms differ in
            // which of the two reports it.
            @Override
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }
        });
        new DnD("sketch.swing.SketchDnD", canvas, this, this, java.awt.dnd.DnDConstants.ACTION_COPY_OR_MOVE, null, getDebug());
        String tool = getParameter("defaultTool");
        // An unknown or disabled tool id chooses nothing; performAction ignores it.
        performAction(tool != null ? tool : DEFAULT_SELECTION_TOOL);
        startBackgroundLoading();
    }

    /**
     * Starts loading the abbreviated groups in the background: the base
     * list, the files of the "abbrevgroups" parameter (comma-separated) and
     * the user's user.abbrevgroup; the listeners hear of it when they are
     * loaded.
     */
    private AbbrevGroupStorage loadAbbrevGroups() {
        AbbrevGroupStorage groups = new AbbrevGroupStorage("default.abbrevgroup");
        String custom = getParameter("abbrevgroups");
        // The list is comma-separated and each name is trimmed; with no parameter only the base
        // list is used.
        for (String file : custom != null ? custom.split(",") : new String[0]) {
            groups.addCustomFile(file.trim());
        }
        groups.addProgressListener(new ProgressAdapter() {
            @Override
            public void progressFinished() {
                // Loading finishes on a background thread, so the change event is sent on the
                // event dispatch thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fireSketchChange(SketchChangeEvent.ABBREVGROUP);
                    }
                });
            }
        });
        groups.prepareLoading();
        groups.startPreload();
        return groups;
    }

    private void applyEditorParameters() {
        MolEditor editor = getEditor();
        String undo = getParameter("undo");
        // Only plain digits set a capacity; "false" or "no" turns undo off; any other value,
        // including a negative number, keeps the editor's default.
        if (undo != null && undo.matches("\\d+")) {
            editor.setUndoCapacity(Integer.parseInt(undo));
        } else if ("false".equalsIgnoreCase(undo) || "no".equalsIgnoreCase(undo)) {
            editor.setUndoCapacity(0);
        }
        // A missing or unparsable distance keeps the editor's current value.
        editor.setDistances(getDoubleParameter("stickdst", editor.getStickdst()),
                getDoubleParameter("mergedst", editor.getMergedst()));
        String carbons = getParameter(SketchParameterConstants.SKETCH_CARBON_VISIBILITY);
        if (carbons != null) {
            setCarbonVisibility(carbons);
        }
    }

    /**
     * Reads the user's customization.xml and shortcuts.xml (when
     * "customizationEnabled" is not false) and the "menuconfig" file.
     */
    private void loadCustomization() {
        try {
            if (isCustomizationEnabled()) {
                guiModule.loadUserCustomization();
            }
            // Read after the user's own customization.
            if (getParameter("menuconfig") != null) {
                guiModule.loadConfigurationSources(getParameter("menuconfig"), null);
            }
        } catch (IOException e) {
            // A read error is reported and the panel is still built with what was read.
            errorDisplay.error("Cannot read the menu customization", e);
        }
    }

    private boolean isCustomizationEnabled() {
        return !"false".equalsIgnoreCase(getParameter("customizationEnabled"));
    }

    /**
     * Places the canvas, the toolbars by their anchor (north, south, east,
     * west; rows and indexes order them; a row's toolbars may shrink, their
     * other items go to a "more" menu), the status bar, and, with
     * menubar=false, the view menu bar.
     */
    private void layOut() {
        setLayout(new BorderLayout());
        Box north = Box.createVerticalBox();
        Box south = Box.createVerticalBox();
        Box west = Box.createHorizontalBox();
        Box east = Box.createHorizontalBox();
        // The view menu bar appears only with menubar=false and buttonmenubar not false.
        if ("false".equalsIgnoreCase(getParameter("menubar"))
                && !"false".equalsIgnoreCase(getParameter("buttonmenubar"))) {
            north.add(leftAligned(guiModule.getViewMenuBar()));
        }
        final GUIRegistry registry = guiModule.getGUIRegistry();
        String[] ids = guiModule.getToolBarIDs();
        // Sorted by row, then index, then id, so the order is fixed even when row and index tie.
        // Every id must have a toolbar group in the registry.
        Arrays.sort(ids, new Comparator<String>() {
            public int compare(String a, String b) {
                ToolBarGroup ga = registry.getToolBar(a);
                ToolBarGroup gb = registry.getToolBar(b);
                int c = ga.getRow() != gb.getRow() ? ga.getRow() - gb.getRow() : ga.getIndex() - gb.getIndex();
                return c != 0 ? c : a.compareTo(b);
            }
        });
        Box row = null;
        int rowNumber = Integer.MIN_VALUE;
        String rowAnchor = null;
        for (String id : ids) {
            JToolBar bar = guiModule.getToolBar(id);
            ToolBarGroup group = registry.getToolBar(id);
            // A toolbar without an anchor goes north.
            String anchor = group.getAnchor() != null ? group.getAnchor() : "north";
            // Side toolbars are vertical and stacked side by side; row and index only order them.
            if ("west".equals(anchor) || "east".equals(anchor)) {
                bar.setOrientation(JToolBar.VERTICAL);
                bar.setAlignmentY(TOP_ALIGNMENT);
                ("west".equals(anchor) ? west : east).add(bar);
            } else {
                // Toolbars share a row box only when they are next to each other in sort order
                // with the same row and anchor, so alternating anchors within one row start new
                // boxes.
                if (row == null || group.getRow() != rowNumber || !anchor.equals(rowAnchor)) {
                    row = Box.createHorizontalBox();
                    rowNumber = group.getRow();
                    rowAnchor = anchor;
                    ("south".equals(anchor) ? south : north).add(leftAligned(row));
                }
                // A zero minimum width lets the box layout shrink a toolbar when the row is too
                // narrow.
                bar.setMinimumSize(new Dimension(0, bar.getPreferredSize().height));
                row.add(bar);
            }
        }
        // The status bar is added last, so it sits below every south toolbar.
        south.add(leftAligned(statusBar));
        add(north, BorderLayout.NORTH);
        add(west, BorderLayout.WEST);
        add(canvas, BorderLayout.CENTER);
        add(east, BorderLayout.EAST);
        add(south, BorderLayout.SOUTH);
    }

    private static Component leftAligned(javax.swing.JComponent c) {
        c.setAlignmentX(LEFT_ALIGNMENT);
        return c;
    }

    /**
     * Preloads the modules of modules.properties in the background:
     * "preload" 0 none, 1 (default) those marked for background loading,
     * 2 all; "bgloadPriority" 0 lowest, 1 (default) low, 2 normal.
     */
    private void startBackgroundLoading() {
        String preload = getParameter("preload");
        // Nothing is loaded when bgloadEnabled is false or preload is 0.
        if ("false".equalsIgnoreCase(getParameter("bgloadEnabled")) || "0".equals(preload)) {
            return;
        }
        Collection modules = "2".equals(preload) ? SketchModuleLoaderTask.getModules()
            : SketchModuleLoaderTask.getDefaultModulesLoadedBackground();
        Scheduler scheduler = new Scheduler();
        for (Iterator it = modules.iterator(); it.hasNext();) {
            scheduler.put((String) it.next());
        }
        String prio = getParameter("bgloadPriority");
        // The default is the midpoint of the two constants: (1 + 5) / 2 = 3.
        int priority = "0".equals(prio) ? Thread.MIN_PRIORITY
            : "2".equals(prio) ? Thread.NORM_PRIORITY : (Thread.MIN_PRIORITY + Thread.NORM_PRIORITY) / 2;
        loader = new ScheduledLoader(500L, priority);
        loader.setScheduler(scheduler);
        loader.start();
    }

    private void performAction(String id) {
        Action a = guiModule.getActions().getAction(id);
        // Unknown and disabled actions are skipped silently.
        if (a != null && a.isEnabled()) {
            a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, id));
        }
    }

    /**
     * Shows the popup menu of the pointed object: "atomPopup",
     * "bondPopup", "sgroupPopup" or "objectPopup"; "selectionPopup" over
     * nothing while there is a selection, else "canvasPopup".
     */
    private void showPopup(MouseEvent e) {
        // Both press and release reach here, so anything that is not the trigger returns at once.
        if (!e.isPopupTrigger() || !arePopupMenusEnabled()) {
            return;
        }
        // The pointer position is set to the click point before the pointed object is read.
        canvas.setScreenPointerPos(e.getX(), e.getY());
        getEditor().pntAB(false);
        PointedObject po = getEditor().getPointedObject();
        getEditor().setObjectForPopup(po);
        // The pointed object comes first; "selection" and "canvas" apply only over nothing.
        String kind = po instanceof AtomPO ? "atom" : po instanceof BondPO ? "bond"
            : po instanceof SgroupPO ? "sgroup" : po instanceof MObjectPO ? "object"
            : getEditor().hasSelection() ? "selection" : "canvas";
        guiModule.showPopup(kind + "Popup", e);
    }

    /**
     * Returns the GUI module that builds the panel's menus and toolbars.
     */
    public SketchGUIModule getGUIModule() {
        return guiModule;
    }

    /**
     * Fills a Help menu with the help contents, licences and about entries
     * (SketchGUIModule.populateHelpMenu); each shows its text of the
     * CommonActions bundle ("help.text" 0, 2 and 1).
     */
    public void makeHelpMenu(Container container, boolean helpChooser, Object showQuickHelp) {
        ResourceBundle r = getResourceBundle(CommonActions.class.getName());
        String[] ids = {"helpContents", "about", "licenses"};
        for (int i = 0; i < ids.length; i++) {
            // Only ids without an action get a HelpAction, so actions already registered are kept.
            // The index i passed in follows the order of ids.
            if (guiModule.getActions().getAction(ids[i]) == null) {
                Action a = new HelpAction(r, this, i);
                a.putValue(Action.NAME, r.getString(ids[i] + ".label"));
                guiModule.getActions().register(ids[i], a);
            }
        }
        guiModule.populateHelpMenu(container);
    }

    public SketchCanvas getCanvas() {
        return canvas;
    }

    public MolEditor getEditor() {
        return canvas.getEditor();
    }

    public Molecule getMol() {
        return getEditor().getMol();
    }

    public Object getMolPanelLock() {
        return molPanelLock;
    }

    public int getDebug() {
        // The cast drops the fraction, so "2.7" gives 2; a missing or unparsable value gives 0.
        return (int) getDoubleParameter("debug", 0);
    }

    private double getDoubleParameter(String name, double def) {
        try {
            // A missing or unparsable parameter gives the default.
            return getParameter(name) != null ? Double.parseDouble(getParameter(name)) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ------------------------------------------------------ change events

    public void addSketchChangeListener(SketchChangeListener l) {
        sketchListeners.add(SketchChangeListener.class, l);
    }

    public void removeSketchChangeListener(SketchChangeListener l) {
        sketchListeners.remove(SketchChangeListener.class, l);
    }

    /**
     * Tells the sketch change listeners of a change of the given type
     * (a {@link SketchChangeEvent} constant).
     */
    public void fireSketchChange(int type) {
        SketchChangeEvent e = new SketchChangeEvent(this, type);
        // getListeners returns a new array, so a listener may add or remove listeners during
        // dispatch.
        SketchChangeListener[] ls = sketchListeners.getListeners(SketchChangeListener.class);
        for (int i = 0; i < ls.length; i++) {
            ls[i].stateChanged(e);
        }
    }

    private void editorChanged(String property) {
        // A mode change sends only the mode event and skips updateControls.
        if ("sketchMode".equals(property)) {
            fireSketchChange(SketchChangeEvent.SKETCH_MODE);
            return;
        }
        if ("document".equals(property)) {
            // An old value of null makes the "mol" event fire even if the molecule object is the
            // same.
            firePropertyChange("mol", null, getMol());
        }
        updateControls();
    }

    /**
     * Brings the status bar and the actions up to date with the document.
     */
    public void updateControls() {
        // The status bar is null until molInit creates it, while editor events can come earlier.
        if (statusBar != null) {
            statusBar.updateStatus();
        }
        fireSketchChange(SketchChangeEvent.GLOBAL);
    }

    // ------------------------------------------------------------- tools

    /**
     * Chooses a tool; <code>b3</code> is true for the tools of the periodic
     * system and generic groups dialogs. A tool the user chooses outside the
     * periodic system dialog releases the dialog's buttons.
     */
    public void setSketchMode(SketchMode mode, boolean persist, boolean b2, boolean b3, boolean b4) {
        getEditor().setSketchMode(mode, persist);
        // Null when no event is being dispatched; the instanceof test also rules that out.
        AWTEvent e = EventQueue.getCurrentEvent();
        // The dialog's buttons are released only when the input came from a window other than the
        // dialog, and not for tools that come from the dialogs themselves.
        if (!b3 && periodicSystemDialog != null && e instanceof InputEvent
                && SwingUtilities.getWindowAncestor((Component) e.getSource()) != periodicSystemDialog) {
            periodicSystemDialog.releaseAll();
        }
        canvas.repaint();
    }

    /**
     * Sets the periodic system dialog opened from this panel.
     */
    public void setPeriodicSystemDialog(PeriodicSystemDialog dialog) {
        periodicSystemDialog = dialog;
    }

    /**
     * Chooses a tool that has no button of its own (such as one chosen by
     * typing an element symbol).
     */
    public void pressButton(SketchMode mode, boolean persist) {
        setSketchMode(mode, persist, false, false, false);
    }

    /**
     * Goes back to the selection tool (Esc).
     */
    public void pressButton(boolean persist) {
        useDefaultSelectionMode();
    }

    public void useDefaultSelectionMode() {
        performAction(DEFAULT_SELECTION_TOOL);
    }

    /**
     * Sets the transformation of the selection (0 move, 1 rotate in 2D,
     * 2 rotate in 3D, 3 rotate about an axis); -1 goes back to moving.
     */
    public void doSetSelectionMove(int mode) {
        // Example: -1 clears both flags and gives setMoveMode(0, false); 3 clears both and gives
        // setMoveMode(3, true).
        getEditor().e = mode == 1; // the editor's rotation flags, kept through pointer moves
        getEditor().d = mode == 2;
        getEditor().setMoveMode(Math.max(0, mode), mode >= 0);
        fireSketchChange(SketchChangeEvent.SELECTION_TRANSFROMATION_MODE);
    }

    public boolean arePopupMenusEnabled() {
        return true;
    }

    public void initCursor() {
        canvas.setCursor(Cursor.getDefaultCursor());
    }

    public void beginHourglass() {
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public void endHourglass() {
        initCursor();
    }

    public void changeFocus2Canvas() {
        canvas.requestFocusInWindow();
    }

    public void showWindow(JDialog dialog) {
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    public void closeGroupCreationDialog(JDialog dialog) {
        dialog.setVisible(false);
        dialog.dispose();
        changeFocus2Canvas();
    }

    public List getDisabledGroupTypes() {
        String s = getParameter("disabledGroupTypesOnUI");
        List<String> types = new ArrayList<String>();
        if (s != null) {
            // Commas and whitespace both separate names; the empty token left by a leading
            // separator is skipped.
            for (String t : s.split("[,\\s]+")) {
                if (t.trim().length() > 0) {
                    types.add(t.trim());
                }
            }
        }
        return types;
    }

    // ------------------------------------------------------- the molecule

    /**
     * Replaces the molecule, as an edit that can be undone; the document's
     * graphics objects stay. With fuse its atoms go into the current
     * molecule, otherwise the molecule itself (such as an R-group molecule)
     * takes the place of the current one.
     */
    public void setMol(Molecule mol, boolean fuse) {
        MolEditor editor = getEditor();
        // Fusing keeps the editor's molecule object and refills it, so existing references to it
        // stay valid; replacing puts the new molecule into the document's first object, which must
        // be an MChemicalStruct.
        if (fuse) {
            editor.getMol().removeAll();
            editor.getMol().fuse(mol);
        } else {
            MDocument doc = editor.getDocument();
            ((MChemicalStruct) doc.getObject(0)).setMoleculeGraph(mol);
            mol.setDocument(doc);
        }
        // Stores the undo step before repainting.
        editor.historize();
        editor.updateDisplay();
    }

    /**
     * Takes loaded molecules (laid out in 2D if they have no coordinates):
     * with the flag 0x20000 they become the piece the next click places
     * (with 0x20001, that of the drop under way, after which the tool
     * chosen before comes back), otherwise they replace the molecule.
     */
    public void molLoaded(Molecule[] mols, int flags) {
        // mols must hold at least one molecule; the rest are fused into the first, which is
        // changed in place.
        Molecule m = mols[0];
        for (int i = 1; i < mols.length; i++) {
            m.fuse(mols[i]);
        }
        // A dimension of 0 means no coordinates, so a 2D layout is made before display.
        if (m.getDim() == 0) {
            m.clean(2, null);
        }
        if ((flags & 0x20000) != 0) {
            final SketchMode previous = getEditor().getSketchMode();
            pressButton(getEditor().createSM(m), false);
            // Bit 1 restores the earlier tool later on the event thread, after the current event
            // has been handled.
            if ((flags & 1) != 0) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        pressButton(previous, false);
                    }
                });
            }
        } else {
            setMol(m, false);
            // The view is fitted only when the molecule is replaced, not when it becomes a piece.
            autoScale();
        }
    }

    /**
     * Prepares a molecule (a template) before it is placed: laid out in 2D if
     * it has no coordinates, its implicit hydrogens counted.
     */
    public void prepareMol(Molecule mol) {
        if (mol.getDim() == 0) {
            mol.clean(2, null);
        }
        mol.valenceCheck();
    }

    public boolean isReadEnabled() {
        return true;
    }

    /**
     * Reads a file chosen by the user and adds its molecule: into an empty
     * sketch directly, otherwise as the piece the next click places.
     */
    public void doAppend() {
        String cwd = getUserSettings().get("loadCwd");
        JFileChooser chooser = new JFileChooser(cwd);
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File f = chooser.getSelectedFile();
        try {
            MolImporter importer = new MolImporter(f, null);
            Molecule m = importer.read();
            importer.close();
            if (m != null) {
                // An empty sketch takes the molecule directly (flags 0); otherwise it becomes the
                // piece the next click places.
                molLoaded(new Molecule[] {m}, getMol().isEmpty() ? 0 : 0x20000);
            }
            // The file is recorded even when it held no molecule.
            addRecentFileToUserSettings(f);
            setLoadCwdToUserSettings(f);
        } catch (IOException e) {
            errorDisplay.error("Cannot read " + f, e);
        }
    }

    /**
     * Aromatizes the molecule by the user's aromatization method.
     */
    public void doAromatize(boolean wholeMol) {
        getMol().aromatize(getUserSettings().getAromatizeMethod());
        getEditor().historize();
        getEditor().updateDisplay();
    }

    public void setAromatizeMethod(int method) {
        // The old value is read before the new one is stored, and Integer values that are equal
        // send no event.
        int old = getUserSettings().getAromatizeMethod();
        getUserSettings().put("aromatizeMethod", Integer.toString(method));
        firePropertyChange("aromatizeMethod", old, method);
    }

    /**
     * Puts a file first in the user's recent files ("recentFiles", separated
     * by the path separator).
     */
    public void addRecentFileToUserSettings(File f) {
        List<String> files = new ArrayList<String>();
        // The new path goes first and its older copy is dropped, along with empty entries. Example
        // with ":" as separator: old "a:b", adding b gives "b:a".
        files.add(f.getPath());
        String old = getUserSettings().get("recentFiles");
        if (old != null) {
            for (String s : old.split(File.pathSeparator)) {
                if (!files.contains(s) && s.length() > 0) {
                    files.add(s);
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String s : files) {
            sb.append(sb.length() > 0 ? File.pathSeparator : "").append(s);
        }
        getUserSettings().put("recentFiles", sb.toString());
    }

    public void setLoadCwdToUserSettings(File f) {
        // A file with no parent (such as a root) stores nothing.
        File dir = f.isDirectory() ? f : f.getAbsoluteFile().getParentFile();
        if (dir != null) {
            getUserSettings().put("loadCwd", dir.getPath());
        }
    }

    public void setMoleculeProvider(MoleculeProvider provider) {
        moleculeProvider = provider;
    }

    public MoleculeProvider getMoleculeProvider() {
        return moleculeProvider;
    }

    // ---------------------------------------------------------- templates

    public TemplateHandler getTemplateHandler() {
        return templateHandler;
    }

    public TemplatePresentationModel getTemplatePresentationModel() {
        return templatePresentationModel;
    }

    public void removeMyTemplate(Template template) {
        TemplateLibrary.getInstance().removeMyTemplate(template);
    }

    // ------------------------------------------------------ zoom and view

    private MolPainter painter() {
        return canvas.getPainter();
    }

    public double getScale() {
        return painter().getScale();
    }

    /**
     * Sets the scale (pixels per Angstrom; 28 is 100%), keeping the middle
     * of the canvas in place.
     */
    public void setScale(double scale) {
        MolPainter p = painter();
        double old = p.getScale();
        double cx = canvas.getWidth() / 2.0;
        double cy = canvas.getHeight() / 2.0;
        // Keeps the canvas middle fixed: new offset = c + (offset - c) * new / old. Example: width
        // 400 gives c = 200; offset 100 at 28 going to 56 gives 200 + (-100) * 2 = 0, and the
        // model point that was at x = 200 stays at 200. The old scale must not be 0.
        p.setOffset(cx + (p.getOffsetX() - cx) * scale / old, cy + (p.getOffsetY() - cy) * scale / old);
        p.setScale(scale);
        changed("scale", old, scale);
    }

    /**
     * Fits the whole document in the canvas, at most at the scale of the
     * "maxscale" parameter (28, that is 100%, by default).
     */
    public void autoScale() {
        // The default cap of 28 means fitting never enlarges past 100%.
        fit(getEditor().getDocument(), null, getDoubleParameter("maxscale", 28));
    }

    /**
     * Fits the selection (all) or the given graphs in the canvas.
     */
    public void fitFragment(boolean all, MoleculeGraph[] graphs, int index) {
        SelectionMolecule sel = new SelectionMolecule();
        // With all set, only the current selection is fitted and graphs is not read.
        MoleculeGraph[] gs = all ? new MoleculeGraph[] {getEditor().getSelectionMolecule()} : graphs;
        for (int i = 0; i < gs.length; i++) {
            // The atoms of each graph's union are gathered into one selection, so the fit covers
            // all of them.
            MoleculeGraph g = gs[i].getGraphUnion();
            for (int j = 0; j < g.getAtomCount(); j++) {
                sel.add(g.getAtom(j));
            }
        }
        // The cap is 28 * 64 = 1792 pixels per Angstrom, 6400%, so a small fragment can be
        // enlarged far more than with autoScale.
        fit(null, sel, 28 * 64);
    }

    /**
     * Fits the scaffold of an R-group molecule in the canvas.
     *
     * @return the scaffold, or null without R-groups
     */
    public MoleculeGraph zoomToScaffold() {
        if (!(getMol() instanceof RgMolecule)) {
            return null;
        }
        MoleculeGraph root = ((RgMolecule) getMol()).getRootG();
        fitFragment(false, new MoleculeGraph[] {root}, 0);
        return root;
    }

    private void fit(MDocument doc, MoleculeGraph graph, double maxScale) {
        MolPainter p = painter();
        double old = p.getScale();
        if (doc != null) {
            // The bounds must be set before maxScale reads them.
            p.setBoundsFor(doc);
        } else {
            p.setBoundsFor(graph, false, false);
        }
        Dimension size = canvas.getSize();
        // A canvas that has no size yet is not fitted; the scale event is still sent, and with no
        // change no event fires.
        if (size.width > 0 && size.height > 0) {
            p.setScale(Math.min(maxScale, p.maxScale(size)));
            p.center(size);
            canvas.setViewPlaced(true);
        }
        changed("scale", old, p.getScale());
    }

    public void adjustScrollbars(int dx, int dy, boolean horizontal, boolean vertical) {
        scrollCanvas(horizontal ? dx : 0, vertical ? dy : 0);
    }

    /**
     * Scrolls the view: the content moves left by dx and up by dy pixels.
     */
    public void scrollCanvas(int dx, int dy) {
        // Adding dx to the position lowers the offset by dx, so the content moves left.
        scrollTo(getHScrollBarPos() + dx, getVScrollBarPos() + dy, false, false);
    }

    /**
     * The scroll position is the negated screen position of the origin.
     */
    public int getHScrollBarPos() {
        // Rounded to whole pixels: an offset of -120.4 gives 120.
        return (int) Math.round(-painter().getOffsetX());
    }

    public int getVScrollBarPos() {
        return (int) Math.round(-painter().getOffsetY());
    }

    public void scrollTo(int x, int y, boolean relative, boolean smooth) {
        int nx = relative ? getHScrollBarPos() + x : x;
        int ny = relative ? getVScrollBarPos() + y : y;
        // Marking the view placed goes with every explicit scroll.
        canvas.setViewPlaced(true);
        painter().setOffset(-nx, -ny);
        canvas.repaint();
    }

    public void scrollPageUp() {
        scrollCanvas(0, -canvas.getHeight());
    }

    public void scrollPageDown() {
        scrollCanvas(0, canvas.getHeight());
    }

    /**
     * The view has no scroll bars: the canvas is repainted.
     */
    public void setScrollbars() {
        canvas.repaint();
    }

    public void setScrollbars(boolean b) {
        canvas.repaint();
    }

    public void setScrollbars(boolean b, boolean c) {
        canvas.repaint();
    }

    // ---------------------------------------------------- display options

    private MolPainterCommon common() {
        return painter().getCommon();
    }

    private void changed(String property, Object oldValue, Object newValue) {
        // Every display option sends its event before the repaint.
        firePropertyChange(property, oldValue, newValue);
        canvas.repaint();
    }

    public String getRendering() {
        return common().getRenderingName();
    }

    public void doSetRendering(int rendering) {
        // Old and new values come from the getter, so the event compares the names the painter
        // reports, not the int passed in.
        String old = getRendering();
        common().setRendering(rendering);
        changed("rendering", old, getRendering());
    }

    public String getColorScheme() {
        return common().getColorSchemeName();
    }

    public void doSetColorScheme(int scheme) {
        String old = getColorScheme();
        common().setColorScheme(scheme);
        changed("colorScheme", old, getColorScheme());
    }

    public String getImplicitH() {
        return common().getImplicitH();
    }

    public void setImplicitH(String implicitH) {
        String old = getImplicitH();
        common().setImplicitH(implicitH);
        changed("implicitH", old, getImplicitH());
    }

    /**
     * Implicit hydrogens are shown in the renderings without balls.
     */
    public boolean isImplicitHEnabled() {
        return !common().isBallRendering();
    }

    public String getCarbonVisibility() {
        return common().getCarbonVisibility();
    }

    /**
     * Shows ("on", "true") or hides ("off", "false") the carbon labels; the
     * implicit H options on all atoms and on terminal ones need them.
     */
    public void setCarbonVisibility(String vis) {
        String old = getCarbonVisibility();
        common().setCarbonVisibility(vis);
        changed("carbonVisibility", old, getCarbonVisibility());
    }

    public int getDispopts() {
        return common().getDispopts();
    }

    public int getDispQuality() {
        return common().getDispQuality();
    }

    public void setDispQuality(int quality) {
        int old = getDispQuality();
        common().setDispQuality(quality);
        changed("dispQuality", old, quality);
    }

    public boolean isAtomNumbersVisible() {
        return common().isAtomNumbersVisible();
    }

    public void doSetAtomNumbersVisible(boolean b) {
        boolean old = isAtomNumbersVisible();
        common().setAtomNumbersVisible(b);
        changed("atomNumbersVisible", old, b);
    }

    public int getAtomNumberingType() {
        return common().getAtomNumberingType();
    }

    /**
     * Sets the atom numbering (0 off, 1 default, 2 IUPAC); numbers are shown
     * unless it is off.
     */
    public void setAtomNumberingType(int type) {
        int old = getAtomNumberingType();
        common().setAtomNumberingType(type);
        // Sends an atomNumbersVisible event of its own before the atomNumberingType event.
        doSetAtomNumbersVisible(type != 0);
        changed("atomNumberingType", old, type);
    }

    public boolean isAtomMappingVisible() {
        return common().isAtomMappingVisible();
    }

    public void doSetAtomMappingVisible(boolean b) {
        boolean old = isAtomMappingVisible();
        common().setAtomMappingVisible(b);
        changed("atomMappingVisible", old, b);
    }

    public boolean isAtomPropertiesVisible() {
        return common().isAtomPropertiesVisible();
    }

    public void doSetAtomPropertiesVisible(boolean b) {
        boolean old = isAtomPropertiesVisible();
        common().setAtomPropertiesVisible(b);
        changed("atomPropertiesVisible", old, b);
    }

    public boolean isAbsLabelVisible() {
        return common().isAbsLabelVisible();
    }

    public void setAbsLabelVisible(boolean b) {
        boolean old = isAbsLabelVisible();
        common().setAbsLabelVisible(b);
        changed("absLabelVisible", old, b);
    }

    public boolean isEzVisible() {
        return common().isEzVisible();
    }

    public void setEzVisible(boolean b) {
        boolean old = isEzVisible();
        common().setEzVisible(b);
        changed("ezVisible", old, b);
    }

    public int getChiralitySupport() {
        return common().getChiralitySupport();
    }

    public void setChiralitySupport(int mode) {
        int old = getChiralitySupport();
        common().setChiralitySupport(mode);
        changed("chiralitySupport", old, mode);
    }

    public boolean getLonePairsVisible() {
        return common().isLonePairsVisible();
    }

    public void setLonePairsVisible(boolean b) {
        boolean old = getLonePairsVisible();
        common().setLonePairsVisible(b);
        changed("lonePairsVisible", old, b);
    }

    public boolean isValencePropertyVisible() {
        return common().isValencePropertyVisible();
    }

    public void setValencePropertyVisible(boolean b) {
        boolean old = isValencePropertyVisible();
        common().setValencePropertyVisible(b);
        changed("valencePropertyVisible", old, b);
    }

    public boolean isLigandErrorVisible() {
        return common().isLigandErrorVisible();
    }

    public void setLigandErrorVisible(boolean b) {
        boolean old = isLigandErrorVisible();
        common().setLigandErrorVisible(b);
        changed("ligandErrorVisible", old, b);
    }

    public boolean isBondLengthVisible() {
        return common().isBondLengthVisible();
    }

    public void setBondLengthVisible(boolean b) {
        boolean old = isBondLengthVisible();
        common().setBondLengthVisible(b);
        changed("bondLengthVisible", old, b);
    }

    public boolean isRgroupsVisible() {
        return common().isRgDefinitionVisible();
    }

    public void setRgroupsVisible(boolean b) {
        boolean old = isRgroupsVisible();
        common().setRgDefinitionVisible(b);
        changed("rgroupsVisible", old, b);
    }

    public boolean isAtomSymbolsVisible() {
        return common().isAtomSymbolsVisible();
    }

    public void setAtomSymbolsVisible(boolean b) {
        boolean old = isAtomSymbolsVisible();
        common().setAtomSymbolsVisible(b);
        changed("atomSymbolsVisible", old, b);
    }

    public boolean isSetColoringEnabled() {
        return common().isSetColoringEnabled();
    }

    public void setSetColoringEnabled(boolean b) {
        boolean old = isSetColoringEnabled();
        common().setSetColoringEnabled(b);
        changed("setColoringEnabled", old, b);
    }

    public boolean isAminoAcidBondColoringEnabled() {
        return common().isAminoAcidBondColoringEnabled();
    }

    public void setAminoAcidBondColoring(boolean b) {
        boolean old = isAminoAcidBondColoringEnabled();
        common().setAminoAcidBondColoring(b);
        changed("aminoAcidBondColoring", old, b);
    }

    public String getPeptideDisplayType() {
        return common().getPeptideDisplayType();
    }

    public void setPeptideDisplayType(String type) {
        String old = getPeptideDisplayType();
        common().setPeptideDisplayType(type);
        changed("peptideDisplayType", old, type);
    }

    public boolean isGrinvVisible() {
        return common().isGrinvVisible();
    }

    public void doSetGrinvVisible(boolean b) {
        boolean old = isGrinvVisible();
        common().setGrinvVisible(b);
        changed("grinvVisible", old, b);
    }

    public boolean getCleanHOption() {
        return cleanHOption;
    }

    public void setCleanHOption(boolean b) {
        boolean old = cleanHOption;
        cleanHOption = b;
        changed("cleanHOption", old, b);
    }

    /**
     * Returns the dimension (2 or 3) of cleaning, switched by the status
     * bar's button.
     */
    public int getCleanDim() {
        return cleanDim;
    }

    /**
     * Switches the dimension of cleaning and cleans the molecule in it (in 2D
     * with the wedge-H option, {@link #getCleanHOption()}).
     */
    public void switchCleanDim() {
        // Toggles 2 and 3; any other value would become 2.
        cleanDim = cleanDim == 2 ? 3 : 2;
        if (statusBar != null) {
            statusBar.setDimLevel(cleanDim);
        }
        // WEDGE_H is used only in 2D and only when the clean H option is on.
        getMol().clean(cleanDim, cleanDim == 2 && cleanHOption ? Cleaner.WEDGE_H : null);
        getEditor().updateDisplay();
    }

    // ---------------------------------------------------------- the end

    /**
     * Stops (true) the background loading.
     */
    public void startstop(boolean stop) {
        // Only stopping is handled; false does nothing.
        if (stop && loader != null) {
            loader.interrupt();
        }
    }

    /**
     * Closes the panel: stops the background loading, writes the user
     * settings and the user's customization.xml and shortcuts.xml (unless
     * "customizationEnabled" is false).
     */
    public void exit() {
        startstop(true);
        try {
            // The settings are saved first; an IOException here also skips saving the
            // customization.
            getUserSettings().save();
            // guiModule is null if exit runs before molInit.
            if (guiModule != null && isCustomizationEnabled()) {
                guiModule.saveUserCustomization();
            }
        } catch (IOException e) {
            errorDisplay.error("Cannot save the user settings", e);
        }
    }

    public void showAtomPropertyEditorDialog(MolAtom atom) {
        PropertyEditorDialog.editAtom(this, atom);
    }

    public void showBondPropertyEditorDialog(MolBond bond) {
        PropertyEditorDialog.editBond(this, bond);
    }

    public void showMoleculePropertyEditorDialog(Molecule mol) {
        PropertyEditorDialog.editMolecule(this, mol);
    }
}
