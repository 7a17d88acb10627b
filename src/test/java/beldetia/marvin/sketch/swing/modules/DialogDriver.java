package beldetia.marvin.sketch.swing.modules;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Drives modal dialogs from a test: starts the code that opens one on the
 * event thread, waits for the window, and finds its components.
 */
public final class DialogDriver {

    private DialogDriver() {
    }

    /** Runs the task on the event thread; join() waits for its end. */
    public static Thread start(final Runnable task) {
        Thread t = new Thread() {
            public void run() {
                try {
                    SwingUtilities.invokeAndWait(task);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        t.start();
        return t;
    }

    /** Waits until a window of the class shows. */
    public static <T extends Window> T await(Class<T> k) throws InterruptedException {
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

    /** Runs on the event thread and waits. */
    public static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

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
