package beldetia.marvin.uif.builder.parser;

import java.util.ResourceBundle;

/**
 * Resource bundle in effect for an element, together with its lookup mode.
 */
class BundleInfo {
    
    public final ResourceBundle bundle;
    
    /**
     * When true, only attribute values starting with '%' are looked up in the bundle. When false,
     * only absent attributes are resolved from a key.
     */
    public final boolean explicit;
    
//    @param bundle a resource bundle. May be <tt>null</tt>.
//    @param explicit determines whether {@link beldetia.marvin.uif.builder.parser.ObjectParser#getLocalizedAttribute(org.xml.sax.Attributes,java.lang.String,java.lang.String,java.lang.String) getLocalizedAttribute()} will perform resource lookup or not. 
    public BundleInfo(ResourceBundle bundle) {
        this(bundle, false);
    }

    public BundleInfo(ResourceBundle bundle, boolean explicit) {
        this.bundle = bundle;
        this.explicit = explicit;
    }

}
