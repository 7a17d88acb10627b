package beldetia.marvin.uif.resource;

import java.util.logging.Logger;

import javax.swing.Icon;

/**
 * A thread task which loads the icons from the specified collection into
 * memory. Report a warning when it cannot find an icon.
 * 
 */
public class IconLoaderTask implements Runnable {
    private static final Logger logger = Logger.getLogger(IconLoaderTask.class.getName());
    private final String[] icons;

    public IconLoaderTask(String[] uris) {
        icons = uris;
        // The constructor runs the whole load at once on the calling thread. A later run() on
        // another thread only finds cached entries.
        run();

    }

    public void run() {
        for (String uri : icons) {
            Icon icon = IconRepository.getIcon(uri);

            if (icon != null) {
                // Asking for the height makes lazily loaded icons, such as LazyIcon, load now. The
                // value itself is discarded.
                icon.getIconHeight();
            } else {
                logger.warning("Missing icon: " + uri);
            }
        }
    }
}
