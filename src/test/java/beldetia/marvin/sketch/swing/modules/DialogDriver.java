package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.swing.SketchCanvas;
import beldetia.marvin.sketch.swing.SketchPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.Assume;

/**
 * Drives the dialogs from a test: makes a sketch panel as the launcher
 * does and runs its actions, starts the code that opens a modal dialog on
 * the event thread, waits for the window, and finds its components. The
 * dialogs need a display (xvfb-run); without one the tests are skipped.
 */
public final class DialogDriver {

    private DialogDriver() {
    }

    public static void needsDisplay() {
        // Assume marks the test as skipped, not failed, on a headless JVM.
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
    }

    /** A sketch panel built as the launcher builds it. */
    public static SketchPanel newPanel() {
        SketchPanel panel = new SketchPanel(null, new UserSettings());
        // Set before init().
        panel.setParameter("bgloadEnabled", "false");
        panel.init();
        return panel;
    }

    /** Gives the canvas an 800 x 600 view at 28 pixels a unit, the origin in the middle. */
    public static void placeView(SketchCanvas canvas) {
        canvas.setSize(800, 600);
        canvas.getPainter().setScale(28);
        // (400, 300) is the middle of the 800 x 600 view.
        canvas.getPainter().setOffset(400, 300);
        canvas.setViewPlaced(true);
    }

    /** Runs the panel's action of the given id, as its menu item does. */
    public static void perform(SketchPanel panel, String id) {
        panel.getGUIModule().getActions().getAction(id).actionPerformed(new ActionEvent(panel, 0, id));
    }

    /** Runs the task on the event thread; join() waits for its end. */
    public static Thread start(final Runnable task) {
        Thread t = new Thread() {
            public void run() {
                try {
                    // invokeAndWait runs on the helper thread, so the caller goes on while a modal
                    // dialog blocks the task.
                    SwingUtilities.invokeAndWait(task);
                } catch (Exception e) {
                    // This ends only the helper thread; join returns normally and does not pass
                    // the exception on.
                    throw new RuntimeException(e);
                }
            }
        };
        t.start();
        return t;
    }

    /** Waits until a window of the class shows. */
    public static <T extends Window> T await(Class<T> k) throws InterruptedException {
        // 200 tries 50 ms apart: about 10 seconds before failing.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (k.isInstance(w) && w.isShowing()) {
                    return k.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + k.getSimpleName() + " shown");
    }

    /** Types the characters on the canvas, as its key bindings take them. */
    public static void type(SketchCanvas canvas, String chars) {
        for (char c : chars.toCharArray()) {
            // Each character is looked up as a typed key in the focused input map, so it needs
            // such a binding on the canvas.
            Object key = canvas.getInputMap(JComponent.WHEN_FOCUSED).get(KeyStroke.getKeyStroke(c));
            canvas.getActionMap().get(key).actionPerformed(new ActionEvent(canvas, 0, String.valueOf(c)));
        }
    }

    /** Runs on the event thread and waits. */
    public static void edt(Runnable r) throws Exception {
        // Must not be called on the event thread: invokeAndWait throws there.
        SwingUtilities.invokeAndWait(r);
    }

    /** Gets the first button of the container with the text. */
    public static JButton button(Container c, String text) {
        for (JButton b : find(c, JButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no " + text + " button");
    }

    /**
     * Searches depth first through all nested containers, parents before their children; c itself
     * is never included.
     */
    public static <T extends Component> List<T> find(Container c, Class<T> k) {
        List<T> l = new ArrayList<T>();
        for (Component x : c.getComponents()) {
            if (k.isInstance(x)) {
                l.add(k.cast(x));
            }
            if (x instanceof Container) {
                l.addAll(find((Container) x, k));
            }
        }
        return l;
    }
}
