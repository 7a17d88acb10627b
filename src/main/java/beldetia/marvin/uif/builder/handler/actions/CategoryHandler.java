/*
 * Builds a Category from a category element: the mandatory id, plus a display name resolved by the
 * inherited getProperty from the name attribute, the context's bundle and its explicit-attribute
 * flag. Marshalling is refused.
 */
package beldetia.marvin.uif.builder.handler.actions;

import beldetia.marvin.uif.action.Category;
import beldetia.marvin.uif.builder.handler.AbstractHandler;
import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CategoryHandler extends AbstractHandler {
    public static final String TAG_NAME = "category";
    public static final String ID_ATTRIBUTE = "id";
    public static final String NAME_ATTRIBUTE = "name";

    private static final Handler instance = new CategoryHandler();

    public CategoryHandler() {
        super(TAG_NAME);
    }

    public static Handler getInstance() {
        return instance;
    }

    public void marshal(Object object, Node parent) throws MarshalException {
        throw new UnsupportedOperationException("Category marshalling not supported!");
    }

    public Object unmarshal(Element element, UnmarshallingContext context) throws MarshalException {
        String id = getMandatoryAttribute(element, ID_ATTRIBUTE);

        // The id is passed alongside the name attribute, so the bundle and explicit flag held by
        // the context, such as those set from an enclosing bundle element, decide where the name
        // comes from.
        String name = getProperty(element, context.getBundle(), id,
                NAME_ATTRIBUTE, context.getUseExplicitAttributes());

        return new Category(id, name);
    }
}
