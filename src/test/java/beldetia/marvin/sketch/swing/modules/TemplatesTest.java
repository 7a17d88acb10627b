/*
 * Exercises the template features of the sketch panel on a real display: the template toolbar, the
 * library manager dialog with its add, options and properties dialogs, and My Templates. The
 * template library is one shared instance, so start clears it before building each panel and
 * tearDown clears it again. restart saves the panel's user settings first, so the next panel shows
 * what the saved settings and files keep. Dialogs are found by searching components for their text
 * or tooltip. Jobs that pop up a modal message are run on another thread by answer, which clicks
 * the message's first button.
 */
package beldetia.marvin.sketch.swing.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static beldetia.marvin.sketch.swing.modules.DialogDriver.find;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.swing.SketchCanvas;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.templates.TemplateAction;
import beldetia.marvin.sketch.swing.templates.TemplatePresentationModel;
import beldetia.marvin.sketch.swing.templates.TemplateToolBar;
import beldetia.marvin.sketch.templates.Template;
import beldetia.marvin.sketch.templates.TemplateLibrary;
import beldetia.marvin.sketch.templates.TemplateSet;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * The template jobs from the sketch panel: the template toolbar, the library
 * manager with its add, options and properties dialogs, My Templates. The
 * user's dot directory is a temporary folder; a "restart" is a new panel over
 * a cleared library and the saved user settings. Needs a display (xvfb-run).
 */
public class TemplatesTest {

    @Rule
    public TemporaryHome home = new TemporaryHome();

    private SketchPanel panel;

    @Before
    public void setUp() {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        // Each test starts from the default library, built by start with no extra parameters.
        panel = start();
    }

    @After
    public void tearDown() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
        // Clearing after the test as well keeps sets added here out of any later code that reads
        // the library before calling start.
        TemplateLibrary.getInstance().clear();
    }

    /** Starts the program again: a new library and a panel with the saved settings. */
    private static SketchPanel start(String... parameters) {
        // Sets loaded for an earlier panel are dropped before this one loads its own.
        TemplateLibrary.getInstance().clear();
        SketchPanel p = new SketchPanel(null, new UserSettings());
        p.setParameter("bgloadEnabled", "false");
        // Parameters come as name and value pairs, so the array needs an even length; an odd one
        // runs off its end.
        for (int i = 0; i < parameters.length; i += 2) {
            p.setParameter(parameters[i], parameters[i + 1]);
        }
        p.init();
        return p;
    }

    private SketchPanel restart() throws Exception {
        // The saved choices of toolbar, behaviour and options are what the new panel built by
        // start is checked against.
        panel.getUserSettings().save();
        return start();
    }

    private List<String> toolbarNames(SketchPanel p) {
        List<String> names = new ArrayList<String>();
        // Long names in the toolbar's order, used to count and check what the toolbar shows.
        for (Object a : p.getTemplatePresentationModel().getToolbarTemplateActions()) {
            names.add(((TemplateAction) a).getTemplate().getLongName());
        }
        return names;
    }

    private static <T extends Component> T named(Container c, Class<T> type, String text) {
        for (T k : find(c, type)) {
            // Matches a button by its text, or any component by its tooltip; the cast assumes
            // every candidate is a JComponent.
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())
                    || text.equals(((javax.swing.JComponent) k).getToolTipText())) {
                return k;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static void flushEvents() throws Exception {
        // Returns once every event queued before it has been handled, so work the dialogs posted
        // is done.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Runs a job that shows a message or confirm dialog, presses its first
     * button (OK) and returns its message.
     */
    private static String answer(Runnable job) throws Exception {
        Thread t = new Thread(job);
        t.start();
        // Polls for a showing dialog holding an option pane up to 100 times, 100 ms apart, about
        // ten seconds in all, before failing.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                List<JOptionPane> panes = w.isShowing() && w instanceof JDialog
                        ? find((JDialog) w, JOptionPane.class) : new ArrayList<JOptionPane>();
                if (!panes.isEmpty()) {
                    // String.valueOf accepts a message that is not a string; clicking the first
                    // button closes the pane and lets the job's thread go on, waited for up to
                    // five seconds.
                    String message = String.valueOf(panes.get(0).getMessage());
                    find(panes.get(0), javax.swing.JButton.class).get(0).doClick();
                    t.join(5000);
                    return message;
                }
            }
            Thread.sleep(100);
        }
        fail("no message");
        // Unreachable, as fail throws.
        return null;
    }

    private TemplateLibraryManagerDialogImpl openManager() throws Exception {
        TemplateLibraryManagerDialogImpl dialog =
                (TemplateLibraryManagerDialogImpl) TemplateDialogFactoryImpl.createTemplateLibraryDialog(null, panel);
        dialog.open();
        // Lets events queued by opening run before the dialog is searched.
        flushEvents();
        return dialog;
    }

    /** Selects a set in the manager's tree by its row (0 is the root). */
    private static TemplateSet select(TemplateLibraryManagerDialogImpl dialog, int row) throws Exception {
        JTree tree = find(dialog, JTree.class).get(0);
        // Row n is the node n rows below the root; with the default library row 1 is Rings, row 2
        // Groups and row 3 My Templates.
        tree.setSelectionRow(row);
        flushEvents();
        // Flushed first so the selection's listeners have updated the view before the set is read
        // back.
        return (TemplateSet) ((javax.swing.tree.DefaultMutableTreeNode) tree.getPathForRow(row)
                .getLastPathComponent()).getUserObject();
    }

    /** Clicks the canvas at model coordinates (28 pixels an angstrom, origin in the middle). */
    private void click(double x, double y) {
        SketchCanvas canvas = panel.getCanvas();
        // y grows upward in the model and downward on screen, so y = 1 maps to row 300 - 28 = 272,
        // and x = 1 to column 428.
        int px = (int) Math.round(400 + 28 * x);
        int py = (int) Math.round(300 - 28 * y);
        // Move, then press with the button down, then release, in the order a real click arrives.
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 1, 0, px, py, 0, false, 0));
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 2, InputEvent.BUTTON1_DOWN_MASK,
                px, py, 1, false, MouseEvent.BUTTON1));
        canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 3, 0, px, py, 1, false,
                MouseEvent.BUTTON1));
    }

    private JToggleButton toolbarButton(String name) throws Exception {
        // Flushed first so the toolbar reflects the latest set and option changes.
        flushEvents();
        TemplateToolBar bar = find(panel, TemplateToolBar.class).get(0);
        for (JToggleButton b : find(bar, JToggleButton.class)) {
            // The button's action carries the template, and its long name identifies the button.
            if (name.equals(((TemplateAction) b.getAction()).getTemplate().getLongName())) {
                return b;
            }
        }
        throw new AssertionError("no " + name + " button");
    }

    private static File broken(File dir) throws Exception {
        File f = new File(dir, "broken.mrv");
        FileOutputStream out = new FileOutputStream(f);
        // Truncated CML: the molecule and the document are never closed, so reading it fails.
        out.write("<cml><molecule title=\"A\"><atomArray><atom id=\"a1\" elementType=\"C\"/>".getBytes("UTF-8"));
        out.close();
        return f;
    }

    @Test
    public void toolbarTemplatesArePlacedAndFusedOntoABondOrAnAtom() throws Exception {
        List<String> names = toolbarNames(panel);
        // With the default library the toolbar holds 24 templates, Cyclopropane first and Phenyl
        // last.
        assertEquals(24, names.size());
        assertEquals("Cyclopropane", names.get(0));
        assertEquals("Phenyl", names.get(23));

        placeView();
        // Benzene placed on empty space at the origin brings its six atoms.
        toolbarButton("Benzene").doClick();
        click(0, 0);
        Molecule mol = panel.getEditor().getMol();
        assertEquals(6, mol.getAtomCount());
        MolBond b = mol.getBond(0);
        toolbarButton("Cyclopentane").doClick();
        // Clicking the bond's midpoint fuses the pentagon onto it, sharing two atoms and one bond:
        // 6 + 3 = 9 atoms and 6 + 4 = 10 bonds.
        click((b.getAtom1().getX() + b.getAtom2().getX()) / 2, (b.getAtom1().getY() + b.getAtom2().getY()) / 2);
        assertEquals(9, mol.getAtomCount());
        assertEquals(10, mol.getBondCount());
        MolAtom a = mol.getAtom(3);
        toolbarButton("Carboxyl").doClick();
        // On an atom the carboxyl joins by one new bond; its carbon and two oxygens add 3 atoms
        // and 3 bonds, giving 12 and 13.
        click(a.getX(), a.getY());
        assertEquals(12, mol.getAtomCount());
        assertEquals(13, mol.getBondCount());

        // a template without coordinates (read from SMILES) is laid out when placed
        File smiles = home.newFile("acids.smi");
        FileOutputStream out = new FileOutputStream(smiles);
        out.write("CC(=O)O acetic\n".getBytes("UTF-8"));
        out.close();
        // The acetic template takes its name from the word after the SMILES on its line, as the
        // toolbar lookup below shows.
        panel = start("ttmpls", "*Acids*" + smiles.toURI());
        placeView();
        toolbarButton("acetic").doClick();
        click(0, 0);
        mol = panel.getEditor().getMol();
        assertEquals(4, mol.getAtomCount());
        // A bond near 1.54, within 0.2, shows the atoms got real coordinates when placed.
        assertEquals(1.54, mol.getBond(0).getLength(), 0.2);
    }

    private void placeView() {
        DialogDriver.placeView(panel.getCanvas());
    }

    @Test
    public void managerShowsTheSetsTheirPropertiesAndKeepsTheToolbarAndBehaviourChoices() throws Exception {
        TemplateLibraryManagerDialogImpl dialog = openManager();
        JTree tree = find(dialog, JTree.class).get(0);
        // The root and the three default sets make four rows.
        assertEquals(4, tree.getRowCount());
        TemplateSet groups = select(dialog, 2);
        assertEquals("Groups", groups.getName());
        // Selecting Groups lists its 11 templates.
        assertEquals(11, panel.getTemplatePresentationModel().getSelectedTemplateActions().size());
        assertTrue(find(dialog, JTextField.class).get(0).getText().equals("Groups"));

        JCheckBox onToolbar = named(dialog, JCheckBox.class, "Display on toolbar");
        assertTrue(onToolbar.isSelected());
        // Hiding Groups takes its 11 buttons off the toolbar: 24 - 11 = 13.
        onToolbar.doClick();
        assertEquals(13, toolbarNames(panel).size());
        // The 2D behaviour, value 1, is set on the set and on its templates alike.
        named(dialog, JToggleButton.class, "2D").doClick();
        assertEquals(1, groups.getBehaviour());
        assertEquals(1, ((Template) groups.getTemplates().get(0)).getBehaviour());

        panel = restart();
        assertEquals(13, toolbarNames(panel).size());
        // After a restart Groups is still at index 1, keeps behaviour 1 and stays off the toolbar.
        assertEquals(1, TemplateLibrary.getInstance().getTemplateSet(1).getBehaviour());
        assertFalse(panel.getTemplateHandler().isTemplateSetVisibleOnToolbar(TemplateLibrary.getInstance().getTemplateSet(1)));
    }

    @Test
    public void optionsSetTheMaximumNumbersAndTheLabelSize() throws Exception {
        TemplateLibraryManagerDialogImpl manager = openManager();
        select(manager, 1);
        // buildContentPanel creates the spinners read below; the checks show their order: maximum
        // templates, label size, toolbar count.
        TemplateOptionsDialogImpl options = new TemplateOptionsDialogImpl(manager, panel, 0, true);
        List<JSpinner> spinners = find((Container) options.buildContentPanel(), JSpinner.class);
        spinners.get(0).setValue(10);
        spinners.get(1).setValue(60);
        spinners.get(2).setValue(5);
        options.apply();
        flushEvents();
        // 5 toolbar templates, 10 listed for Rings and 60-pixel labels in the manager, all kept
        // across the restart.
        assertEquals(5, toolbarNames(panel).size());
        assertEquals(10, panel.getTemplatePresentationModel().getSelectedTemplateActions().size());
        JLabel template = named(manager, JLabel.class, "Cyclopropane");
        // The icon width follows the label size of 60.
        assertEquals(60, template.getIcon().getIconWidth());

        panel = restart();
        assertEquals(5, toolbarNames(panel).size());
        assertEquals(60, panel.getTemplateHandler().getTemplateLabelSize());
        assertEquals(10, panel.getTemplatePresentationModel().getMaxTemplateCount());
    }

    /** Opens the manager's Options dialog, chooses a behaviour and presses the button. */
    private static void chooseBehaviour(final TemplateLibraryManagerDialogImpl manager, int behaviour, String button)
            throws Exception {
        // The Options button opens a modal dialog, so it is clicked on another thread while this
        // one waits for the dialog and presses the chosen button.
        Thread t = DialogDriver.start(new Runnable() {
            public void run() {
                named(manager, javax.swing.JButton.class, "Options").doClick();
            }
        });
        final TemplateOptionsDialogImpl options = DialogDriver.await(TemplateOptionsDialogImpl.class);
        find(options, javax.swing.JComboBox.class).get(0).setSelectedIndex(behaviour);
        DialogDriver.button(options, button).doClick();
        // Joined, then flushed, so the dialog's result is applied before the caller reads the set.
        t.join(5000);
        flushEvents();
    }

    @Test
    public void theOptionsDialogSetsTheSetsBehaviourOnOkOnly() throws Exception {
        TemplateLibraryManagerDialogImpl manager = openManager();
        TemplateSet groups = select(manager, 2);
        // OK stores behaviour 1; the Cancel after it leaves 1 although 2 was chosen.
        chooseBehaviour(manager, 1, "OK");
        assertEquals(1, groups.getBehaviour());
        chooseBehaviour(manager, 2, "Cancel");
        assertEquals(1, groups.getBehaviour());
    }

    @Test
    public void setsAreAddedReorderedAndRemovedAndAnUnreadableOneIsReported() throws Exception {
        File mine = home.newFile("mine.mrv");
        FileOutputStream out = new FileOutputStream(mine);
        out.write(("<cml><molecule title=\"Water\"><atomArray><atom id=\"a1\" elementType=\"O\" x2=\"0\" y2=\"0\"/>"
                + "</atomArray></molecule></cml>").getBytes("UTF-8"));
        out.close();
        final TemplateLibraryManagerDialogImpl manager = openManager();
        AddTemplateSetDialogImpl add = new AddTemplateSetDialogImpl(manager, panel);
        add.buildContentPanel();
        // The file holds one water molecule, so the added set, named after the file, shows one
        // template named Water.
        add.setFile(mine);
        add.apply();
        TemplateLibrary library = TemplateLibrary.getInstance();
        assertEquals(4, library.getTemplateSetCount());
        // The new set is the fourth, on row 4 after the three defaults.
        assertEquals("mine", select(manager, 4).getName());
        assertEquals("Water", ((TemplateAction) panel.getTemplatePresentationModel().getSelectedTemplateActions().get(0))
                .getTemplate().getLongName());

        final AddTemplateSetDialogImpl add2 = new AddTemplateSetDialogImpl(manager, panel);
        add2.buildContentPanel();
        add2.setFile(broken(home.getRoot()));
        // The broken file is reported in a modal message naming it, and no set is added.
        String message = answer(new Runnable() {
            public void run() {
                add2.apply();
            }
        });
        assertTrue(message, message.contains("broken.mrv"));
        assertEquals(4, library.getTemplateSetCount());

        // Moving the selected set up swaps it with My Templates.
        named(manager, javax.swing.JButton.class, "Move the template set up").doClick();
        assertEquals("mine", library.getTemplateSet(2).getName());
        assertEquals("My Templates", library.getTemplateSet(3).getName());
        select(manager, 1);
        // Removal asks for confirmation naming the set; answer accepts it, leaving Groups first
        // and 11 templates on the toolbar.
        assertTrue(answer(new Runnable() {
            public void run() {
                named(manager, javax.swing.JButton.class, "Remove the template set").doClick();
            }
        }).contains("'Rings'"));
        assertEquals("Groups", library.getTemplateSet(0).getName());
        assertEquals(11, toolbarNames(panel).size());

        panel = restart();
        // The removal and the new order survive the restart, and My Templates' index becomes 2.
        assertEquals(3, library.getTemplateSetCount());
        assertEquals("mine", library.getTemplateSet(1).getName());
        assertEquals(2, library.getMyTemplatesIdentifier());
    }

    @Test
    public void myTemplatesAreKeptWithTheNameAndAbbreviationEdited() throws Exception {
        Molecule m = new Molecule();
        m.add(new MolAtom(6, 0, 0, 0));
        m.add(new MolAtom(8, 1.54, 0, 0));
        m.add(new MolBond(m.getAtom(0), m.getAtom(1), 1));
        // Adds a two-atom C–O molecule to My Templates; it becomes the 25th toolbar template and
        // is editable.
        panel.getTemplateHandler().addToMyTemplates(m);
        List<?> actions = panel.getTemplatePresentationModel().getToolbarTemplateActions();
        assertEquals(25, actions.size());
        TemplateAction mine = (TemplateAction) actions.get(24);
        assertTrue(mine.getTemplate().isEditable());
        select(openManager(), 3);
        // Selecting My Templates, row 3, lists only the template just added.
        assertEquals(1, panel.getTemplatePresentationModel().getSelectedTemplateActions().size());

        TemplatePropertiesDialogImpl properties = (TemplatePropertiesDialogImpl)
                TemplateDialogFactoryImpl.createTemplatePropertiesDialog(null, panel, mine);
        // Field 0 is the long name and field 1 the left abbreviation, as the checks after the
        // restart show.
        List<JTextField> fields = find((Container) properties.buildContentPanel(), JTextField.class);
        fields.get(0).setText("Methanol");
        fields.get(1).setText("MeOH");
        properties.apply();
        // My Templates are written to a file under the dot directory in the temporary home.
        assertTrue(new File(home.getRoot(), ".beldetia/marvin.mytemplates").isFile());

        panel = restart();
        TemplatePresentationModel model = panel.getTemplatePresentationModel();
        // The template keeps its toolbar place, index 24, after the restart.
        mine = (TemplateAction) model.getToolbarTemplateActions().get(24);
        assertEquals("Methanol", mine.getTemplate().getLongName());
        assertEquals("MeOH", mine.getTemplate().getLeftAbbreviation());
        assertEquals(2, mine.getTemplate().getMolecule().getAtomCount());

        // Removing it brings the toolbar back to 24, also after a restart.
        panel.removeMyTemplate(mine.getTemplate());
        assertEquals(24, model.getToolbarTemplateActions().size());
        panel = restart();
        assertEquals(24, toolbarNames(panel).size());
    }

    @Test
    public void aSetThatCannotBeReadIsReportedAndShowsNoTemplates() throws Exception {
        // The Broken set's location points at the truncated file.
        final String location = "*Broken*file:" + broken(home.getRoot()).getPath();
        panel = start("xtmpls", location);
        final TemplateLibraryManagerDialogImpl manager = openManager();
        String message = answer(new Runnable() {
            public void run() {
                try {
                    // select throws a checked exception that run cannot, hence the wrapping.
                    select(manager, 3);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        assertTrue(message, message.contains("broken.mrv"));
        // An unreadable set lists no templates in the manager.
        assertEquals(0, panel.getTemplatePresentationModel().getSelectedTemplateActions().size());

        // A one-element array carries the panel out of the runnable, since locals used in an
        // anonymous class must be final.
        final SketchPanel[] started = new SketchPanel[1];
        message = answer(new Runnable() {
            public void run() {
                // start itself reports the unreadable set, so it runs inside answer on another
                // thread.
                started[0] = start("ttmpls", location);
            }
        });
        assertTrue(message, message.contains("broken.mrv"));
        // The broken set gives no toolbar templates, and its loaded set holds none.
        assertEquals(0, toolbarNames(started[0]).size());
        assertEquals(0, TemplateLibrary.getInstance().getTemplateSetLocation("Broken").getTemplateSet()
                .getTemplates().size());
    }

    @Test
    public void theToolbarEmptiesWhenNoSetIsShownOnIt() throws Exception {
        for (Object ts : TemplateLibrary.getInstance().getTemplateSets()) {
            // Hides every set from the toolbar; afterwards the toolbar has no buttons left.
            panel.getTemplateHandler().setTemplateSetVisibleOnToolbar((TemplateSet) ts, false, false);
        }
        flushEvents();
        assertEquals(0, find(find(panel, TemplateToolBar.class).get(0), JToggleButton.class).size());
    }
}
