package beldetia.marvin.sketch.swing.modules.attachdatadialog.config;

import java.util.Collection;

/**
 * The attach data dialog's configuration: contexts and their data names,
 * read from a resource.
 */
public class ConfigProvider {

    public ConfigProvider(String resource) {
        throw new UnsupportedOperationException("issue 17");
    }

    /**
     * Returns the display names of the contexts, in order.
     */
    public Collection getContextNames() {
        throw new UnsupportedOperationException("issue 17");
    }

    public Context getContext(String name) {
        throw new UnsupportedOperationException("issue 17");
    }

    public Context getContextByDisplayName(String displayName) {
        throw new UnsupportedOperationException("issue 17");
    }

    public Context getContextByFieldName(String fieldName) {
        throw new UnsupportedOperationException("issue 17");
    }

    public Context getDefaultContext() {
        throw new UnsupportedOperationException("issue 17");
    }
}
