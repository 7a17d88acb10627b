/*
 * Passes each error to the base display, then shows it in a modal error dialog over the parent
 * component unless there is no display.
 */
package beldetia.marvin.common.swing;

import beldetia.marvin.util.ErrorDisplay;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * Shows errors in a message dialog over a component.
 */
public class SwingErrorDisplay extends ErrorDisplay {

    private final Component parent;

    public SwingErrorDisplay(Component parent) {
        this.parent = parent;
    }

    @Override
    public void error(String message, Throwable t) {
        super.error(message, t);
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        String text = message;
        if (t != null) {
            // Message "Cannot read" and exception text "bad line" give "Cannot read\nbad line"; a
            // null message leaves only the exception text, and an exception without a message
            // falls back to its toString().
            text = (text != null ? text + "\n" : "")
                + (t.getMessage() != null ? t.getMessage() : t.toString());
        }
        JOptionPane.showMessageDialog(parent, text, "Error", JOptionPane.ERROR_MESSAGE);
    }
}
