/*
 * Checks the licence panel built with two null arguments. Its text pane's HTML must carry the
 * no-licence heading and closing paragraph, and clicking Details must print a LicenseException
 * with the manager's message to standard error, which the test captures.
 */
package beldetia.marvin.sketch.swing;

import beldetia.license.LicenseManager;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JTextPane;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The licence panel: the no-licence message, and Details, which runs the
 * licence check and reports its refusal.
 */
public class LicensePanelTest {

    /**
     * Searches the component tree depth-first and returns the first component of type k, or null.
     * The text is compared only when one is given, and then through a JButton cast, so a non-null
     * text suits only button searches.
     */
    private static <T extends Component> T find(Container c, Class<T> k, String text) {
        for (Component x : c.getComponents()) {
            if (k.isInstance(x) && (text == null || text.equals(((JButton) x).getText()))) {
                return k.cast(x);
            }
            if (x instanceof Container) {
                T t = find((Container) x, k, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void detailsReportsTheRefusal() {
        LicensePanel panel = new LicensePanel(null, null);
        // Each run of whitespace becomes one space, so line breaks in the HTML cannot split the
        // expected phrases.
        String shown = find(panel, JTextPane.class, null).getText().replaceAll("\\s+", " ");
        assertTrue(shown, shown.contains("No valid licence was found. </h1>"));
        assertTrue(shown, shown.contains("makes it pass. </p>"));

        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        // Details reports on System.err, so an auto-flushing capture stream replaces it; the
        // finally block puts the real stream back even if the click throws.
        System.setErr(new PrintStream(err, true));
        try {
            find(panel, JButton.class, "Details").doClick();
        } finally {
            System.setErr(old);
        }
        assertTrue(err.toString().contains("LicenseException: Marvin Beans: "
            + LicenseManager.getLicenseExceptionMessage()));
    }
}
