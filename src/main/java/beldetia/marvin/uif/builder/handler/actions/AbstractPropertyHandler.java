package beldetia.marvin.uif.builder.handler.actions;

import beldetia.marvin.uif.action.support.DefaultActionProperties;
import beldetia.marvin.uif.action.support.LabelInfo;
import beldetia.marvin.uif.builder.handler.AbstractHandler;
import beldetia.marvin.uif.resource.IconRepository;
import beldetia.marvin.uif.util.swing.NullIcon;

import java.util.ResourceBundle;

import javax.swing.Icon;

import org.w3c.dom.Element;

/**
 * Abstract implementation of the <code>Handler</code> interface that is used during unmarshalling.
 * This handler loads the action properties into a {@link DefaultActionProperties} instance.
 * 
 */

abstract class AbstractPropertyHandler extends AbstractHandler {

	/** xml attribute name by which the logical name of an action can be defined. */
	public static final String NAME_ATTRIBUTE = "name";
	/** xml attribute name by which the small icon of an action can be defined. */
	public static final String ICON_ATTRIBUTE = "icon";
	/** xml attribute name by which the large icon of an action can be defined. */
	public static final String LARGE_ICON_ATTRIBUTE = "largeicon";
	/**
	 * xml attribute name by which the short description of an action can be set. The
	 * <code>ToolTip</code>'s text is set up by this name.
	 */
	public static final String TOOLTIP_ATTRIBUTE = "tooltip";
	/** xml attribute name by which the long description of an action can be set. */
	public static final String HELP_TEXT_ATTRIBUTE = "helptext";
	/** xml attribute name by which the name pattern of an action can be set. */
	public static final String NAME_PATTERN_ATTRIBUTE = "namepattern";
	/** xml attribute name by which the helpID of an action can be set. */
	public static final String HELP_ID_ATTRIBUTE = "helpID";

	/**
	 * Create an abstract <code>Handler</code> for the given XML tag name.
	 * 
	 * @param tag
	 *            the name of the XML node that it handles.
	 */
	public AbstractPropertyHandler(String tag) {
		// load passes the literal attribute names "name", "icon" and so on, which equal the
		// constants above; keep both in step.
		super(tag);
	}

	/**
	 * Collect the required properties for the <code>ActionProperties</code> object from the
	 * supplied <code>element</code>. If current search scheme is <code>explicitAttributes</code>
	 * method simply get the values from <code>element</code>'s attributes.
	 * 
	 * @param element
	 *            the xml element to read attributes from.
	 * @param key
	 *            the resource name to be searched.
	 * @param menu
	 *            logical name of menu where the loaded properties will be associated with.
	 * @param bundle
	 *            resource bundle.
	 * @param explicitAttributes
	 *            search scheme; if equals to <code>true</code>, methods get values from <code>element</code>'s
	 *            attributes. If <code>false</code> method will request the value from <code>ResourceBundle</code>
	 *            .
	 * @return collected properties for the specified action identified by <code>element</code> and
	 *         <code>key</code>.
	 */
	protected DefaultActionProperties load(Element element, String key, String menu, ResourceBundle bundle, boolean explicitAttributes) {
		// menu is passed as the postfix for every lookup, so each menu can carry its own variant
		// of each property.
		DefaultActionProperties ret = new DefaultActionProperties();
		// The name value is not set directly; it goes through LabelInfo.parse, which configures
		// ret.
		LabelInfo.parse(getProperty(element, bundle, key, "name", menu, explicitAttributes)).configure(ret);
		// Both icon values are keys into IconRepository, not file paths.
		ret.setSmallIcon(loadIcon(getProperty(element, bundle, key, "icon", menu, explicitAttributes)));
		ret.setLargeIcon(loadIcon(getProperty(element, bundle, key, "largeicon", menu, explicitAttributes)));
		ret.setShortDescription(getProperty(element, bundle, key, "tooltip", menu, explicitAttributes));
		ret.setLongDescription(getProperty(element, bundle, key, "helptext", menu, explicitAttributes));
		ret.setNamePattern(getProperty(element, bundle, key, "namepattern", menu, explicitAttributes));
		ret.setHelpID(getProperty(element, bundle, key, "helpID", menu, explicitAttributes));
		return ret;
	}

	/**
	 * Loads an icon by the given key from <code>IconRepository</code>.
	 * 
	 * @param key
	 *            key of the icon
	 * @return the icon identified by <code>key</code>, a <code>NullIcon</code> if it is not found,
	 *         or <code>null</code> if <code>key</code> is <code>null</code>.
	 *  
	 * @see beldetia.marvin.uif.resource.IconRepository
	 */
	private Icon loadIcon(String key) {
		// A null key means no icon at all. An unknown key yields a NullIcon, so the property still
		// counts as set.
		if (key == null) {
			return null;
		}
		Icon ret = IconRepository.getIcon(key);
		return ret != null ? ret : new NullIcon();
	}
}
