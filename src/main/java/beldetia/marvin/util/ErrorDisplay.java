package beldetia.marvin.util;

/**
 * Shows errors to the user; this base prints them to the standard error.
 */
public class ErrorDisplay {

    public void error(Throwable t) {
        error(null, t);
    }

    public void error(String message, Throwable t) {
        if (message != null) {
            System.err.println(message);
        }
        if (t != null) {
            t.printStackTrace();
        }
    }
}
