package beldetia.marvin.uif.resource;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Implemenation of an icon factory. Searches for icons on the
 * classpath from classpath default package.
 *
 */
public class ClassLoaderIconFactory implements IconRepository.Factory {

	public Icon getIcon(String iconFile) {
		// The leading slash makes the name absolute, so it is resolved from the classpath root
		// rather than from this package.
		URL url = ClassLoaderIconFactory.class.getResource("/" + iconFile);
		return url != null ? new ImageIcon(url) : null;
	}

}
