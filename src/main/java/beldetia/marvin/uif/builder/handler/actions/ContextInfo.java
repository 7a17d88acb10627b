/*
 * Mutable holder created by ContextHandler.unmarshal and visible only inside this package.
 */
package beldetia.marvin.uif.builder.handler.actions;

import beldetia.marvin.uif.action.ActionProperties;

/**
 * Holds a context id and the corresponding context-specific properties
 * used during unmarshalling.
 */
class ContextInfo {
    /**
     * When built by ContextHandler, this is the context element's mandatory id attribute.
     */
    private String id;
    private ActionProperties properties;

    /**
     * Leaves id and properties null until the setters are called.
     */
    public ContextInfo() {
        this(null, null);
    }

    public ContextInfo(final String id, final ActionProperties properties) {
        this.id = id;
        this.properties = properties;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ActionProperties getProperties() {
        return properties;
    }

    public void setProperties(ActionProperties properties) {
        this.properties = properties;
    }
}
