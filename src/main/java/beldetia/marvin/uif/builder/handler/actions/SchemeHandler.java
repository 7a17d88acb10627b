/*
 * Converts between SchemeInfo objects and scheme elements in both directions. marshal always
 * writes id and name, and writes parent and deleted only when they carry information. unmarshal
 * treats the id as mandatory, resolves the name through getProperty with the context's bundle, and
 * falls back to false for deleted. A scheme written by marshal therefore reads back with the same
 * id, parent and deleted flag.
 */
package beldetia.marvin.uif.builder.handler.actions;

import beldetia.marvin.uif.builder.handler.AbstractHandler;
import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.builder.impl.action.SchemeInfo;
import beldetia.marvin.uif.builder.util.DOMUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SchemeHandler extends AbstractHandler {
    public static final String TAG_NAME = "scheme";
    public static final String ID_ATTRIBUTE = "id";
    public static final String NAME_ATTRIBUTE = "name";
    public static final String PARENT_ATTRIBUTE = "parent";
    public static final String DELETED_ATTRIBUTE = "deleted";

    private static final Handler instance = new SchemeHandler();

    public SchemeHandler() {
        super(TAG_NAME);
    }

    public static Handler getInstance() {
        return instance;
    }

    public void marshal(Object object, Node parent) throws MarshalException {
        SchemeInfo schemeInfo = (SchemeInfo) object;
        Element root = createInstance(parent);
        root.setAttribute(ID_ATTRIBUTE, schemeInfo.getId());
        root.setAttribute(NAME_ATTRIBUTE, schemeInfo.getDisplayName());
        if (schemeInfo.getParentID() != null) {
            root.setAttribute(PARENT_ATTRIBUTE, schemeInfo.getParentID());
        }
        // deleted is written only when true, and then always as "true"; unmarshal treats a missing
        // attribute as false, so a scheme that is not deleted round-trips without it.
        if (schemeInfo.isDeleted()) {
            root.setAttribute(DELETED_ATTRIBUTE,
                    Boolean.toString(schemeInfo.isDeleted()));
        }
    }

    public Object unmarshal(Element element, UnmarshallingContext context)
            throws MarshalException {

        String id = getMandatoryAttribute(element, ID_ATTRIBUTE);

        String name = getProperty(element, context.getBundle(), id,
                NAME_ATTRIBUTE, context.getUseExplicitAttributes());

        String parent = DOMUtils.getAttribute(element, PARENT_ATTRIBUTE);

        boolean deleted = false;
        // Checking hasAttribute first keeps an absent attribute from reaching getBoolAttribute, so
        // deleted stays false.
        if (element.hasAttribute(DELETED_ATTRIBUTE)) {
            deleted = DOMUtils.getBoolAttribute(element, DELETED_ATTRIBUTE);
        }

        return new SchemeInfo(id, parent, name, deleted);
    }
}
