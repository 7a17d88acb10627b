package beldetia.marvin.uif.builder.impl.action;

import java.util.ResourceBundle;

/**
 * A resource bundle for localized attributes, and whether attribute values
 * are explicit (looked up only when they start with <tt>%</tt>).
 */
public class BundleInfo {

    public final ResourceBundle bundle;

    public final boolean explicitProperties;

    public BundleInfo(ResourceBundle bundle, boolean explicitProperties) {
        this.bundle = bundle;
        this.explicitProperties = explicitProperties;
    }
}
