/*
 * Unmarshals a context element nested in an action into a ContextInfo. Its properties are loaded
 * by the inherited load method from the element, the enclosing action's id, this context's id, and
 * the context's bundle and explicit flag. An enclosing handler must already have stored the action
 * id in the unmarshalling context under actionID.
 */
package beldetia.marvin.uif.builder.handler.actions;

import beldetia.marvin.uif.action.support.DefaultActionProperties;
import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ContextHandler extends AbstractPropertyHandler {
    public static final String TAG_NAME = "context";
    public static final String ID_ATTRIBUTE = "id";
    public static final String ACTION_ID_KEY = "actionID";

    private static final Handler instance = new ContextHandler();

    public ContextHandler() {
        super(TAG_NAME);
    }

    public static Handler getInstance() {
        return instance;
    }

    /**
     * Resource prefix used by AbstractPropertyHandler; contexts share the action prefix instead of
     * having one of their own.
     */
    protected String getResourcePrefix() {
        return "action";
    }

    public void marshal(Object object, Node parent) throws MarshalException {
        throw new UnsupportedOperationException(
                "Context marshalling not supported!");
    }

    public Object unmarshal(Element element, UnmarshallingContext context)
            throws MarshalException {
        String id = getMandatoryAttribute(element, ID_ATTRIBUTE);
        String enclosingActionID = (String) context.getProperty(ACTION_ID_KEY);
        // A context element read outside an action has no enclosing id, so it fails with
        // MarshalException.
        if (enclosingActionID == null) {
            throw new MarshalException("Missing enclosing action id!");
        }
        DefaultActionProperties props = load(element, enclosingActionID, id,
                context.getBundle(), context.getUseExplicitAttributes());
        return new ContextInfo(id, props);
    }
}
