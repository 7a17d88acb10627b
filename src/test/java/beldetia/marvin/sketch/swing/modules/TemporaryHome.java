package beldetia.marvin.sketch.swing.modules;

import org.junit.rules.TemporaryFolder;

/**
 * The user's home of a test: a temporary folder that the user.home system
 * property names while the test runs, so that the user's dot directory and
 * saved settings go there; the old home comes back after the test.
 */
public class TemporaryHome extends TemporaryFolder {

    private String oldHome;

    @Override
    protected void before() throws Throwable {
        // Runs first so that getRoot exists.
        super.before();
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", getRoot().getPath());
    }

    @Override
    protected void after() {
        // Restored before super.after, so user.home never names the deleted folder.
        System.setProperty("user.home", oldHome);
        super.after();
    }
}
