package beldetia.util;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.net.URI;

/**
 * Network utilities.
 */
public class NetUtil {

    private NetUtil() {
    }

    /**
     * Opens a URL in the desktop's browser; where there is none, or the
     * system property "beldetia.browser" is false (as in the tests), the URL
     * is printed to the standard error.
     */
    public static void openURL(String url) {
        try {
            if (!GraphicsEnvironment.isHeadless() && Boolean.parseBoolean(System.getProperty("beldetia.browser", "true"))
                    && Desktop.isDesktopSupported()
                    && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
        } catch (Exception e) {
            System.err.println("Cannot open " + url + ": " + e);
            return;
        }
        System.err.println("No browser to open " + url);
    }
}
