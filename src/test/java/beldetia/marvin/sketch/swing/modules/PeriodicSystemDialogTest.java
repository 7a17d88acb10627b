/*
 * Drives the sketch panel's periodic system and generic groups dialogs on a real display with
 * JUnit 4, and checks what each choice does to the canvas. Each test builds a fresh panel and
 * opens a dialog by invoking the panel's registered action. It finds buttons and labels by their
 * text or tooltip through a recursive walk of the component tree, then draws by dispatching
 * synthetic mouse events to the canvas. The drawn atom is found again in the editor's molecule by
 * its model position. Every window is disposed after each test, and the whole class is skipped
 * when there is no display.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.AtomSM;
import beldetia.marvin.sketch.MoleculeSM;
import beldetia.marvin.sketch.swing.SketchCanvas;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.MolAtom;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The periodic system dialog (element, atom list, NOT list, element
 * information, colours, the Advanced tab's special atoms) and the generic
 * groups dialog, opened by their actions; each choice is drawn on the canvas.
 */
public class PeriodicSystemDialogTest {

    private SketchPanel panel;
    /**
     * Timestamp for the synthetic mouse events; it starts at 1 and is incremented for each event,
     * so no two events here share a time and none goes back in time.
     */
    private long when = 1;

    @BeforeClass
    public static void initMouseEvents() throws Exception {
        // A failed assumption in class-level setup marks every test in the class as skipped rather
        // than failed.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // before any window shows: the X toolkit thread waits for this class's
        // initialization, which waits for the toolkit's lock
        Class.forName(MouseEvent.class.getName());
    }

    @Before
    public void setUp() {
        // A new panel for each test, so no tool chosen in an earlier test carries over.
        panel = new SketchPanel(null, new UserSettings());
        panel.init();
        DialogDriver.placeView(panel.getCanvas());
    }

    @After
    public void tearDown() {
        // Disposing every window, including dialogs left open, keeps open() from finding a window
        // still showing from an earlier test.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /** Runs a dialog's action as its menu item does; returns the dialog shown. */
    private Container open(String actionId, Class<? extends Window> type) {
        panel.getGUIModule().getActions().getAction(actionId)
                .actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, actionId));
        // The first showing window of the requested type is taken; the action is expected to have
        // shown it by the time actionPerformed returns.
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return w;
            }
        }
        fail(type.getSimpleName() + " not shown");
        // Unreachable, since fail throws; it only satisfies the compiler's need for a return
        // value.
        return null;
    }

    /** Finds the components of a type whose text or tooltip is given. */
    private static <T extends Component> List<T> all(Container root, Class<T> type, String text) {
        // Walks depth first in component order, so find's first match is the earliest in that
        // order; a null text matches every component of the type.
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            // A component matches on its button or label text, or on its tooltip; a matching
            // container is still searched, so nested matches are returned too.
            if (type.isInstance(c) && (text == null || text.equals(textOf(c))
                    || c instanceof JComponent && text.equals(((JComponent) c).getToolTipText()))) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type, text));
            }
        }
        return found;
    }

    private static String textOf(Component c) {
        // Only buttons and labels have text here; any other component yields null, which never
        // equals a given text.
        return c instanceof AbstractButton ? ((AbstractButton) c).getText()
                : c instanceof JLabel ? ((JLabel) c).getText() : null;
    }

    private static <T extends Component> T find(Container root, Class<T> type, String text) {
        List<T> found = all(root, type, text);
        assertFalse("no " + type.getSimpleName() + " " + text, found.isEmpty());
        return found.get(0);
    }

    private void mouse(int id, int x, int y) {
        // Only the press carries the button-down modifier; the release reports the button as
        // already up, and a move has no button at all.
        int mods = id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0;
        int button = id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
        SketchCanvas canvas = panel.getCanvas();
        canvas.dispatchEvent(new MouseEvent(canvas, id, when++, mods, x, y, 1, false, button));
    }

    /** Clicks the canvas with the current tool at model x (y = 0); returns the atom there. */
    private MolAtom drawAt(double x) {
        // Maps model x to a pixel 28 per unit from column 400; for example x = 3 gives 400 + 84 =
        // 484, and the row is always 300.
        int px = (int) Math.round(400 + 28 * x);
        // The pointer moves to the spot before pressing, in the order a real mouse would produce.
        mouse(MouseEvent.MOUSE_MOVED, px, 300);
        mouse(MouseEvent.MOUSE_PRESSED, px, 300);
        mouse(MouseEvent.MOUSE_RELEASED, px, 300);
        // Looks for an atom within 0.2 of (x, 0) in both coordinates; the tests draw at least 3
        // units apart, so an earlier atom is never matched instead.
        for (MolAtom a : panel.getEditor().getMol().getAtomArray()) {
            if (Math.abs(a.getX() - x) < 0.2 && Math.abs(a.getY()) < 0.2) {
                return a;
            }
        }
        fail("nothing drawn at " + x);
        return null;
    }

    @Test
    public void pickedElementIsDrawn() throws Exception {
        Container dialog = open("periodicSystem", PeriodicSystemDialogImpl.class);
        AbstractButton nitrogen = find(dialog, AbstractButton.class, "Nitrogen");
        nitrogen.doClick();
        // Picking an element leaves its button selected and the editor in atom mode; the click at
        // x = 0 then gives nitrogen's atomic number, 7.
        assertTrue(panel.getEditor().getSketchMode() instanceof AtomSM);
        assertTrue(nitrogen.isSelected());
        assertEquals(7, drawAt(0).getAtno());

        // opened again, the same dialog shows
        open("periodicSystem", PeriodicSystemDialogImpl.class);
        // Counts the showing periodic system dialogs; exactly one means the second action reused
        // the open dialog rather than showing another.
        int shown = 0;
        for (Window w : Window.getWindows()) {
            shown += w instanceof PeriodicSystemDialogImpl && w.isShowing() ? 1 : 0;
        }
        assertEquals(1, shown);
        // the user's click on another tool releases the element
        AbstractButton single = find(panel, AbstractButton.class, "Single");
        // Gives the button a real size so the press and release at (2, 2) fall inside its bounds,
        // which a button needs before it fires.
        single.setSize(single.getPreferredSize());
        // Posting to the system queue, rather than calling doClick, sends the press and release
        // through normal event dispatch on the event thread.
        EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        queue.postEvent(new MouseEvent(single, MouseEvent.MOUSE_PRESSED, when++, InputEvent.BUTTON1_DOWN_MASK,
                2, 2, 1, false, MouseEvent.BUTTON1));
        queue.postEvent(new MouseEvent(single, MouseEvent.MOUSE_RELEASED, when++, 0, 2, 2, 1, false,
                MouseEvent.BUTTON1));
        // An empty task queued after the two posted events returns only once both have been
        // handled, since the queue runs in order.
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(panel.getEditor().getSketchMode() instanceof AtomSM);
        assertFalse(nitrogen.isSelected());
    }

    @Test
    public void atomListAndNotListAreBuiltAndDrawn() {
        Container dialog = open("periodicSystem", PeriodicSystemDialogImpl.class);
        // The List button makes element clicks build an atom list instead of choosing a single
        // element.
        find(dialog, AbstractButton.class, "List").doClick();
        // Sulfur is clicked twice and the second click takes it out again, so the list ends as
        // carbon and nitrogen, held in ascending order [6, 7] although nitrogen was clicked first.
        for (String name : new String[] {"Nitrogen", "Carbon", "Sulfur", "Sulfur"}) {
            find(dialog, AbstractButton.class, name).doClick();
        }
        MolAtom list = drawAt(0);
        assertEquals(MolAtom.LIST, list.getAtno());
        assertArrayEquals(new int[] {6, 7}, list.getList());

        // NOT List starts a separate list, drawn 4 units to the right so drawAt cannot find the
        // earlier atom.
        find(dialog, AbstractButton.class, "NOT List").doClick();
        find(dialog, AbstractButton.class, "Oxygen").doClick();
        MolAtom not = drawAt(4);
        assertEquals(MolAtom.NOTLIST, not.getAtno());
        assertArrayEquals(new int[] {8}, not.getList());

        // Clear empties the list and leaves molecule mode; the next element starts a new list of
        // one, [9], held by the mode's own molecule before anything is drawn.
        find(dialog, AbstractButton.class, "Clear").doClick();
        assertFalse(panel.getEditor().getSketchMode() instanceof MoleculeSM);
        find(dialog, AbstractButton.class, "Fluorine").doClick();
        assertArrayEquals(new int[] {9}, ((MoleculeSM) panel.getEditor().getSketchMode()).getMol().getAtom(0).getList());
    }

    @Test
    public void elementInformationIsShownOnRollover() throws Exception {
        final Container dialog = open("periodicSystem", PeriodicSystemDialogImpl.class);
        final AbstractButton iron = find(dialog, AbstractButton.class, "Iron");
        // Collects the text of every label in the dialog right after the entered event, then
        // checks that the iron values are among them.
        final List<String> shown = new ArrayList<String>();
        // on the event thread, so that the real pointer's crossings cannot come between
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // This constructor takes no button; a zero click count and no modifiers make it a
                // plain pointer entering the tile.
                iron.dispatchEvent(new MouseEvent(iron, MouseEvent.MOUSE_ENTERED, when++, 0, 1, 1, 0, false));
                for (JLabel label : all(dialog, JLabel.class, null)) {
                    shown.add(label.getText());
                }
            }
        });
        // The mass is compared with the library's own value, so its text is whatever
        // String.valueOf gives for that number.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Iron (Fe)", "26", "1.8",
                String.valueOf(beldetia.struc.PeriodicSystem.getMass(26)), "3,2")));
    }

    /** The background colour of an element's tile. */
    private static Color tile(Container dialog, String element) {
        // Reads the pixel at (1, 1) of the tile's icon with its alpha; the casts assume an
        // ImageIcon backed by a BufferedImage.
        ImageIcon icon = (ImageIcon) find(dialog, AbstractButton.class, element).getIcon();
        BufferedImage img = (BufferedImage) icon.getImage();
        return new Color(img.getRGB(1, 1), true);
    }

    /**
     * Tells which of the legend colours, laid translucent over the blank
     * tile, gives an element's tile colour.
     */
    private static String legendOf(Container dialog, String element, Color blank, List<String> legends) {
        Color t = tile(dialog, element);
        // d is how far the tile colour lies from the blank one, per channel.
        double[] d = {t.getRed() - blank.getRed(), t.getGreen() - blank.getGreen(), t.getBlue() - blank.getBlue()};
        String best = null;
        double bestResidual = Double.MAX_VALUE;
        for (String legend : legends) {
            Color l = find(dialog, JLabel.class, legend).getBackground();
            double[] v = {l.getRed() - blank.getRed(), l.getGreen() - blank.getGreen(), l.getBlue() - blank.getBlue()};
            // a is the least squares factor that best scales v onto d, and r below is what is left
            // over; blank (255, 255, 255), legend (255, 0, 0) and tile (255, 128, 128) give v =
            // (0, -255, -255), d = (0, -127, -127), a = 127/255, about 0.5, and r = 0.
            double a = (d[0] * v[0] + d[1] * v[1] + d[2] * v[2]) / (v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
            double r = 0;
            for (int i = 0; i < 3; i++) {
                r += (d[i] - a * v[i]) * (d[i] - a * v[i]);
            }
            // A legend equal to the blank gives 0/0, a NaN that fails a > 0.1 and is skipped; if
            // no legend passes, null is returned and the caller's assertion fails.
            if (a > 0.1 && r < bestResidual) {
                bestResidual = r;
                best = legend;
            }
        }
        return best;
    }

    @Test
    public void tilesAreColouredByTheChosenScheme() {
        Container dialog = open("periodicSystem", PeriodicSystemDialogImpl.class);
        // Sodium and chlorine share one tile colour before any scheme is chosen; that shared
        // colour is the blank that legendOf measures from.
        Color blank = tile(dialog, "Sodium");
        assertEquals(blank, tile(dialog, "Chlorine"));
        // Checks only that a None legend label is present.
        find(dialog, JLabel.class, "None");

        // Each row is a scheme button followed by pairs of element and expected legend; a legend
        // named twice simply appears twice among the candidates.
        String[][] cases = {
            {"Blocks", "Sodium", "s Block", "Chlorine", "p Block", "Iron", "d Block", "Cerium", "f Block",
                "Helium", "s Block"},
            {"Standard state", "Neon", "Gas", "Bromine", "Liquid", "Mercury", "Liquid", "Iron", "Solid",
                "Chlorine", "Gas"},
            {"Metals/Nonmetals", "Sodium", "Alkali metal", "Calcium", "Alkaline earth metal",
                "Silicon", "Metalloid", "Iron", "Transition metal", "Aluminium", "Other metal",
                "Oxygen", "Nonmetal"}};
        for (String[] c : cases) {
            find(dialog, AbstractButton.class, c[0]).doClick();
            List<String> legends = new ArrayList<String>();
            for (int i = 2; i < c.length; i += 2) {
                legends.add(c[i]);
            }
            for (int i = 1; i < c.length; i += 2) {
                assertEquals(c[0] + " " + c[i], c[i + 1], legendOf(dialog, c[i], blank, legends));
            }
            // Layout must run before widths are read; a legend whose visible width is below its
            // full width is clipped.
            dialog.validate();
            for (String legend : legends) {
                JLabel label = find(dialog, JLabel.class, legend);
                assertEquals(legend + " cut", label.getWidth(), label.getVisibleRect().width);
            }
        }
    }

    /** The text field beside an Advanced tab button. */
    private static JTextField fieldBeside(AbstractButton button) {
        Container row = button.getParent();
        // The field is taken to be the component right after the button in the same parent.
        return (JTextField) row.getComponent(Arrays.asList(row.getComponents()).indexOf(button) + 1);
    }

    /** Types a text in the field beside an Advanced tab button and presses Enter. */
    private void special(Container dialog, String kind, String text) {
        AbstractButton button = find(dialog, AbstractButton.class, kind);
        fieldBeside(button).setText(text);
        // postActionEvent notifies the field's action listeners as pressing Enter would.
        fieldBeside(button).postActionEvent();
        assertTrue(button.isSelected());
    }

    @Test
    public void advancedTabMakesPseudoSmartsRgroupAndValueAtoms() {
        Container dialog = open("periodicSystem", PeriodicSystemDialogImpl.class);
        AbstractButton carbon = find(dialog, AbstractButton.class, "Carbon");
        carbon.doClick();

        // A special atom kind takes over from the picked element, so carbon is no longer selected.
        special(dialog, "Pseudo", "Pol");
        assertFalse(carbon.isSelected());
        MolAtom a = drawAt(0);
        assertEquals(MolAtom.PSEUDO, a.getAtno());
        assertEquals("Pol", a.getAliasstr());

        // The SMARTS query is drawn as the element it names, atomic number 7, with the query text
        // kept on the atom.
        special(dialog, "SMARTS", "[#7;R]");
        a = drawAt(3);
        assertEquals(7, a.getAtno());
        assertEquals("[#7;R]", a.getQuerystr());

        special(dialog, "R-group", "R2");
        a = drawAt(6);
        assertEquals(MolAtom.RGROUP, a.getAtno());
        assertEquals(2, a.getRgroup());

        special(dialog, "Value", "n");
        assertEquals("n", drawAt(9).getExtraLabel());

        // Picking an element again releases the special kind, and the next atom is plain carbon.
        carbon.doClick();
        assertFalse(find(dialog, AbstractButton.class, "Value").isSelected());
        assertEquals(6, drawAt(12).getAtno());
    }

    @Test
    public void badSmartsIsReportedNotDrawn() {
        Container dialog = open("periodicSystem", PeriodicSystemDialogImpl.class);
        AbstractButton smarts = find(dialog, AbstractButton.class, "SMARTS");
        JTextField field = fieldBeside(smarts);
        // The closing bracket is left out, so the text cannot parse; the error shows as a label
        // and no drawing mode is set up.
        field.setText("[#7;R");
        field.postActionEvent();
        find(dialog, JLabel.class, "Invalid SMARTS: [#7;R");
        assertFalse(smarts.isSelected());
        assertFalse(panel.getEditor().getSketchMode() instanceof MoleculeSM);
    }

    @Test
    public void pickedGenericGroupIsDrawn() {
        Container dialog = open("genericGroups", GenericGroupsDialog.class);
        // The dialog holds one button for each generic name plus one more, hence the minus one.
        assertEquals(GenericsActionFactory.genericsNames.length, all(dialog, AbstractButton.class, null).size() - 1);
        find(dialog, AbstractButton.class, "AH").doClick();
        MolAtom a = drawAt(0);
        assertEquals(MolAtom.PSEUDO, a.getAtno());
        assertEquals("AH", a.getAliasstr());
        // A second pick replaces the first; it is drawn 3 units away so drawAt finds the new atom.
        find(dialog, AbstractButton.class, "ALK").doClick();
        assertEquals("ALK", drawAt(3).getAliasstr());
    }
}
