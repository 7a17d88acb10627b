/*
 * Maps a separator element to a Separator and back; the id attribute is optional and goes through
 * DOMUtils in both directions.
 */
package beldetia.marvin.uif.builder.handler.item;

import beldetia.marvin.uif.builder.handler.AbstractHandler;
import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.builder.util.DOMUtils;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.Separator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes a <tt>&lt;separator&gt;</tt> with its optional ID.
 */
public class SeparatorHandler extends AbstractHandler {

    private static final Handler instance = new SeparatorHandler();

    public SeparatorHandler() {
        super("separator");
    }

    public static Handler getInstance() {
        return instance;
    }

    public Object unmarshal(Element source, UnmarshallingContext ctx) {
        // DOMUtils.getAttribute is used instead of getMandatoryAttribute, so a separator without
        // an id is accepted; the ID it then gets depends on DOMUtils.
        return new Separator(DOMUtils.getAttribute(source, ItemHandler.ID_ATTRIBUTE));
    }

    public void marshal(Object obj, Node target) {
        // The ID is written through DOMUtils.setAttribute, the same helper
        // ItemHandler.writeAttributes uses for values that may be missing.
        DOMUtils.setAttribute(createInstance(target), ItemHandler.ID_ATTRIBUTE, ((Item) obj).getID());
    }
}
