/*
 * Converts an entry element into a GroupEntryInfo. The mandatory idRef attribute names the
 * referenced action, and the default attribute marks whether it is the group's default entry.
 * Marshalling is refused.
 */
package beldetia.marvin.uif.builder.handler.actions;

import beldetia.marvin.uif.builder.handler.AbstractHandler;
import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.builder.util.DOMUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GroupEntryHandler extends AbstractHandler {
    public static final String TAG_NAME = "entry";
    public static final String REF_ID_ATTRIBUTE = "idRef";
    public static final String DEFAULT_ATTRIBUTE = "default";

    private static final Handler instance = new GroupEntryHandler();

    public GroupEntryHandler() {
        super(TAG_NAME);
    }

    public static Handler getInstance() {
        return instance;
    }

    public void marshal(Object object, Node parent) throws MarshalException {
        throw new UnsupportedOperationException(
                "GroupEntry marshalling not supported!");
    }

    public Object unmarshal(Element element, UnmarshallingContext context)
            throws MarshalException {
        String refID = getMandatoryAttribute(element, REF_ID_ATTRIBUTE);
        // getBooleanAttribute yields a Boolean; comparing it with Boolean.TRUE turns both null and
        // FALSE into false, so only a true value marks the default entry.
        boolean defaultEntry = Boolean.TRUE.equals(
                DOMUtils.getBooleanAttribute(element, DEFAULT_ATTRIBUTE));

        return new GroupEntryInfo(refID, defaultEntry);
    }
}
