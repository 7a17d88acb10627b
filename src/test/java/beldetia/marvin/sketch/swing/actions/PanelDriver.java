package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.SketchCanvas;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.DialogDriver;
import beldetia.marvin.sketch.swing.modules.TemporaryHome;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Drives the sketcher as the launcher builds it, in a frame with the menu
 * bar: left and right clicks on the canvas at model coordinates (28 pixels
 * a unit, the origin in the middle), and menu items chosen by their names.
 * Everything runs on the event thread. As a test's rule it builds the
 * sketcher before the test, in a temporary user's home (no saved
 * customization), and disposes of it after; without a display the test is
 * skipped.
 */
class PanelDriver extends TemporaryHome {

    SketchPanel panel;
    JFrame frame;
    MolEditor editor;
    SketchCanvas canvas;
    /**
     * Event times, counting up from 1, one for each event sent to the canvas.
     */
    private long when = 1;

    @Override
    protected void before() throws Throwable {
        // Skips the test before the temporary home or any window is made.
        DialogDriver.needsDisplay();
        super.before();
        // MouseEvent's class initializer takes the X toolkit's lock: done here,
        // not first on the event thread while the toolkit thread waits for it
        new MouseEvent(new JFrame(), MouseEvent.MOUSE_MOVED, 0, 0, 0, 0, 0, false);
        // The panel is built off the event thread; only the frame work below runs on it.
        panel = DialogDriver.newPanel();
        editor = panel.getEditor();
        canvas = panel.getCanvas();
        frame = new JFrame();
        DialogDriver.edt(new Runnable() {
            public void run() {
                frame.setJMenuBar(panel.getGUIModule().getMenuBar());
                frame.getContentPane().add(panel);
                frame.setSize(1000, 800);
                frame.setVisible(true);
                // Scale and offset are set after setVisible so the canvas already has its size; px
                // and py assume this same scale and centre.
                canvas.getPainter().setScale(28);
                canvas.getPainter().setOffset(canvas.getWidth() / 2, canvas.getHeight() / 2);
                canvas.setViewPlaced(true);
            }
        });
    }

    @Override
    protected void after() {
        try {
            DialogDriver.edt(new Runnable() {
                public void run() {
                    frame.dispose();
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // In finally, so the temporary home is dropped even when dispose fails.
            super.after();
        }
    }

    Molecule mol() {
        return editor.getMol();
    }

    /** Sets a document of a chain of carbons at the points (x, y, ...). */
    Molecule chain(double... xy) throws Exception {
        Molecule m = new Molecule();
        for (int i = 0; i < xy.length; i += 2) {
            m.add(new MolAtom(6, xy[i], xy[i + 1], 0));
            if (i > 0) {
                m.add(new MolBond(m.getAtom(i / 2 - 1), m.getAtom(i / 2), 1));
            }
        }
        return show(m);
    }

    /** Sets the document of a molecule. */
    Molecule show(final Molecule m) throws Exception {
        m.valenceCheck();
        DialogDriver.edt(new Runnable() {
            public void run() {
                editor.setDocument(new MDocument(m));
            }
        });
        // Returns the editor's molecule, which is what the tests read from here on, not m.
        return editor.getMol();
    }

    private int px(double x) {
        // Model x to canvas pixels, for example a width of 800 and x = 1.5 gives 400 + 42 = 442.
        return (int) Math.round(canvas.getWidth() / 2 + 28 * x);
    }

    private int py(double y) {
        // Screen y grows downward, so model y is negated, for example a height of 600 and y = 1
        // gives 300 - 28 = 272.
        return (int) Math.round(canvas.getHeight() / 2 - 28 * y);
    }

    private void send(final int id, double x, double y, final int mods, final int button, final boolean popup)
            throws Exception {
        final int sx = px(x);
        final int sy = py(y);
        DialogDriver.edt(new Runnable() {
            public void run() {
                // when++ gives each event a later time than the one before.
                canvas.dispatchEvent(new MouseEvent(canvas, id, when++, mods, sx, sy, 1, popup, button));
            }
        });
    }

    /** Clicks with the left button at a point. */
    void click(double x, double y) throws Exception {
        // A move comes first, as with a real mouse, so the canvas has the pointer at the point
        // before the press.
        send(MouseEvent.MOUSE_MOVED, x, y, 0, MouseEvent.NOBUTTON, false);
        send(MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, false);
        send(MouseEvent.MOUSE_RELEASED, x, y, 0, MouseEvent.BUTTON1, false);
    }

    /** Clicks with the left button on an atom. */
    void click(MolAtom a) throws Exception {
        click(a.getX(), a.getY());
    }

    /** Drags with the left button from one point to another. */
    void drag(double x0, double y0, double x1, double y1) throws Exception {
        send(MouseEvent.MOUSE_MOVED, x0, y0, 0, MouseEvent.NOBUTTON, false);
        send(MouseEvent.MOUSE_PRESSED, x0, y0, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, false);
        // Five drag steps at fifths of the way; the fifth lands on (x1, y1), for example 0 to 5
        // passes 1, 2, 3, 4, 5.
        for (int i = 1; i <= 5; i++) {
            send(MouseEvent.MOUSE_DRAGGED, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5,
                InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, false);
        }
        send(MouseEvent.MOUSE_RELEASED, x1, y1, 0, MouseEvent.BUTTON1, false);
    }

    /** Right-clicks at a point and returns the popup menu shown there. */
    JPopupMenu rightClick(double x, double y) throws Exception {
        // Earlier popups are hidden first, so the list read after the press holds only the new
        // one.
        DialogDriver.edt(new Runnable() {
            public void run() {
                for (JPopupMenu p : popups()) {
                    p.setVisible(false);
                }
            }
        });
        send(MouseEvent.MOUSE_MOVED, x, y, 0, MouseEvent.NOBUTTON, false);
        // The press carries the popup trigger flag, which is what makes the canvas show its popup.
        send(MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3, true);
        List<JPopupMenu> shown = popups();
        if (shown.isEmpty()) {
            throw new AssertionError("no popup menu shown");
        }
        return shown.get(0);
    }

    private static List<JPopupMenu> popups() {
        List<JPopupMenu> l = new ArrayList<JPopupMenu>();
        for (Window w : Window.getWindows()) {
            for (JPopupMenu p : DialogDriver.find(w, JPopupMenu.class)) {
                // Popups invoked by a JMenu belong to menus and submenus, not to the canvas, so
                // they are left out.
                if (p.isShowing() && !(p.getInvoker() instanceof JMenu)) {
                    l.add(p);
                }
            }
        }
        return l;
    }

    JPopupMenu rightClick(MolAtom a) throws Exception {
        return rightClick(a.getX(), a.getY());
    }

    JPopupMenu rightClick(MolBond b) throws Exception {
        return rightClick((b.getAtom1().getX() + b.getAtom2().getX()) / 2,
            (b.getAtom1().getY() + b.getAtom2().getY()) / 2);
    }

    /** Gets the menu bar's menu of the name. */
    JMenu menu(String name) {
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            if (name.equals(frame.getJMenuBar().getMenu(i).getText())) {
                return frame.getJMenuBar().getMenu(i);
            }
        }
        throw new AssertionError("no menu " + name);
    }

    /**
     * Finds a menu item by the names along its path (submenus are opened, so
     * that dynamic ones are filled); null if there is none.
     */
    JMenuItem item(JComponent menu, String... path) throws Exception {
        JComponent current = menu;
        if (menu instanceof JMenu) {
            open((JMenu) menu);
            current = ((JMenu) menu).getPopupMenu();
        }
        JMenuItem found = null;
        for (String name : path) {
            // Reset for each name; if several items share a name, the last one wins.
            found = null;
            for (JMenuItem it : items(current)) {
                if (name.equals(it.getText())) {
                    found = it;
                }
            }
            // A missing step gives null; choose turns that into an assertion error.
            if (found == null) {
                return null;
            }
            if (found instanceof JMenu) {
                open((JMenu) found);
                current = ((JMenu) found).getPopupMenu();
            }
        }
        return found;
    }

    /** Tells a menu that it is opened (a dynamic menu fills itself). */
    private static void open(final JMenu m) throws Exception {
        DialogDriver.edt(new Runnable() {
            public void run() {
                // Selecting and then deselecting fires the menu's selection events, which a
                // dynamic menu uses to fill itself, and leaves it closed.
                m.setSelected(true);
                m.setSelected(false);
            }
        });
    }

    /** Chooses a menu item by its path. */
    void choose(JComponent menu, String... path) throws Exception {
        final JMenuItem it = item(menu, path);
        if (it == null) {
            throw new AssertionError("no menu item " + java.util.Arrays.toString(path));
        }
        DialogDriver.edt(new Runnable() {
            public void run() {
                it.doClick(0);
            }
        });
    }

    /** Starts choosing a menu item that opens a modal dialog; join() waits for its end. */
    Thread startChoosing(JComponent menu, String... path) throws Exception {
        final JMenuItem it = item(menu, path);
        // Runs from a separate thread because a modal dialog holds doClick, and so the
        // event-thread call, until the dialog closes.
        return DialogDriver.start(new Runnable() {
            public void run() {
                it.doClick(0);
            }
        });
    }

    private static List<JMenuItem> items(JComponent c) {
        List<JMenuItem> l = new ArrayList<JMenuItem>();
        // Only direct children count, which is why item opens each submenu and reads its popup
        // menu.
        for (Component x : c.getComponents()) {
            if (x instanceof JMenuItem) {
                l.add((JMenuItem) x);
            }
        }
        return l;
    }
}
