package beldetia.marvin.uif.action.support;

import beldetia.marvin.uif.action.ActionProperties;
import beldetia.marvin.uif.action.PropertiesConfigurer;
import beldetia.marvin.uif.resource.LazyIcon;
import beldetia.marvin.uif.util.Utils;

import java.util.ResourceBundle;

import javax.swing.KeyStroke;

/** Implements the {@link PropertiesConfigurer} interface and provides
 * action propertiers from property bundles.
 */
public class BundleBasedConfigurer implements PropertiesConfigurer {
    /**
     * Name of the NAME action property in the property files.
     */
    public static final String NAME = "name";
    /**
     * Name of the ICON action property in the property files.
     */
    public static final String ICON = "icon";
    /**
     * Name of the large ICON action property in the property files.
     */
    public static final String LARGE_ICON = "largeicon";
    /**
     * Name of the SHORT_DESCRIPTION action property in the property files.
     */
    public static final String SHORT_DESCRIPTION = "tooltip";
    /**
     * Name of the LONG_DESCTIPTION action property in the property files.
     */
    public static final String LONG_DESCTIPTION =
            "helptext";
    /**
     * Name of the ACCELERATOR action in the property files.
     */
    public static final String ACCELERATOR = "accelerator";
    /**
     * Name of the NAME_PATTERN action property in the property files.
     */
    public static final String NAME_PATTERN = "namepattern";

    /**
     * May be null. configure then copies a property set with every value unset.
     */
    private final ResourceBundle bundle;

    /**
     * Creates a new instance of BundleBasedConfigurer
     * @param bundle the resource bundle to use as the source of the configuration
     */
    public BundleBasedConfigurer(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    /**
     * {@inheritDoc}
     */
    public void configure(String contextID, String actionID, ActionProperties props) {
        // Values are built into a fresh DefaultActionProperties first and then copied into props.
        PropertiesUtil.copy(createProperties(contextID, actionID), props);
    }

    private DefaultActionProperties createProperties(String contextID, String actionID) {
        DefaultActionProperties result = new DefaultActionProperties();
        if (bundle == null) {
            return result;
        }
        // The name must be read first, because the tooltip and help text below fall back to it.
        PropertiesUtil.configure(result, Utils.getString(bundle, contextID, NAME, actionID, null));
        result.setNamePattern(Utils.getString(bundle, contextID, NAME_PATTERN, actionID, null));
        // Without a tooltip entry, the action name resolved above is used. The same applies to the
        // help text.
        result.setShortDescription(Utils.getString(bundle, contextID, SHORT_DESCRIPTION, actionID, result.getName()));
        result.setLongDescription(Utils.getString(bundle, contextID, LONG_DESCTIPTION, actionID, result.getName()));
        result.setSmallIcon(LazyIcon.createIcon(Utils.getString(bundle, contextID, ICON, actionID, null)));
        result.setLargeIcon(LazyIcon.createIcon(Utils.getString(bundle, contextID, LARGE_ICON, actionID, null)));
        result.setAccelerator(toKeyStroke(Utils.getString(bundle, contextID, ACCELERATOR, actionID, null)));
        return result;
    }

    private static KeyStroke toKeyStroke(String keyStroke) {
        // A missing accelerator entry leaves the accelerator unset.
        if (keyStroke == null) {
            return null;
        }
        // A string that does not parse yields null, which also leaves the action without an
        // accelerator.
        return KeyStroke.getKeyStroke(keyStroke);
    }
}
