/*
 * Opens the sketch panel in a window on the Swing event thread. Command-line name=value pairs
 * become panel parameters before init, and unless menubar is false the frame gets the panel's menu
 * bar plus a Help menu. Closing the window calls the panel's exit before ending the process.
 */
package beldetia.marvin.sketch.swing;

import beldetia.marvin.common.UserSettings;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

/**
 * Starts the sketcher in a window. Each argument <code>name=value</code> is
 * a parameter of the sketch panel; with menubar=false the window has no
 * menu bar (the panel then shows its view menu bar).
 */
public final class SketchMain {

    private SketchMain() {
    }

    public static void main(final String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final SketchPanel panel = new SketchPanel(null, new UserSettings());
                for (String arg : args) {
                    int eq = arg.indexOf('=');
                    // Arguments without '=' or with an empty name are skipped; "a=b=c" gives name
                    // a and value "b=c".
                    if (eq > 0) {
                        panel.setParameter(arg.substring(0, eq), arg.substring(eq + 1));
                    }
                }
                panel.init();
                final JFrame frame = new JFrame("Beldetia Sketch");
                // An absent parameter or any value other than "false", in any case, keeps the menu
                // bar.
                if (!"false".equalsIgnoreCase(panel.getParameter("menubar"))) {
                    JMenuBar bar = panel.getGUIModule().getMenuBar();
                    JMenu help = new JMenu("Help");
                    help.setMnemonic('H');
                    panel.makeHelpMenu(help, false, null);
                    bar.add(help);
                    frame.setJMenuBar(bar);
                }
                frame.getContentPane().add(panel);
                // The close handler below ends the process itself, so panel.exit always runs
                // before System.exit.
                frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                frame.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        panel.exit();
                        System.exit(0);
                    }
                });
                frame.setSize(900, 650);
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
                // Focus is moved only once the frame is visible.
                panel.changeFocus2Canvas();
            }
        });
    }
}
