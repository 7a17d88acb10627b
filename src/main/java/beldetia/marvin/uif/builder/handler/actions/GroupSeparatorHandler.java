/*
 * Turns a separator element into a GroupEntryInfo flagged as a separator, so separators and action
 * entries can share one list of group items. Marshalling is refused.
 */
package beldetia.marvin.uif.builder.handler.actions;

import beldetia.marvin.uif.builder.handler.AbstractHandler;
import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GroupSeparatorHandler extends AbstractHandler {
    public static final String TAG_NAME = "separator";

    private static final Handler instance = new GroupSeparatorHandler();

    public GroupSeparatorHandler() {
        super(TAG_NAME);
    }

    public static Handler getInstance() {
        return instance;
    }

    public void marshal(Object object, Node parent) throws MarshalException {
        throw new UnsupportedOperationException(
                "separator marshalling is not supported!");
    }

    public Object unmarshal(Element element, UnmarshallingContext context)
            throws MarshalException {

        // Attributes and context are ignored; the no-argument constructor leaves refId null and
        // defaultEntry false, so only the separator flag carries meaning.
        GroupEntryInfo result = new GroupEntryInfo();
        result.setSeparator(true);
        return result;
    }
}
