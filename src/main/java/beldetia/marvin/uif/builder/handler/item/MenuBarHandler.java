package beldetia.marvin.uif.builder.handler.item;

import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.builder.util.DOMUtils;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.ItemGroup;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes the <tt>&lt;menubar&gt;</tt>, the group of ID
 * <tt>menubar</tt>.
 */
public class MenuBarHandler extends MenuHandler {

    private static final Handler instance = new MenuBarHandler();

    public MenuBarHandler() {
        super("menubar");
    }

    public static Handler getInstance() {
        return instance;
    }

    public Object unmarshal(Element source, UnmarshallingContext ctx) throws MarshalException {
        ItemGroup group = createGroup("menubar");
        for (Iterator i = DOMUtils.getElements(source).iterator(); i.hasNext();) {
            group.add((Item) unmarshalChild((Element) i.next(), ctx));
        }
        return group;
    }

    public void marshal(Object obj, Node target) throws MarshalException {
        ItemGroup group = (ItemGroup) obj;
        Element element = createInstance(target);
        for (int i = 0; i < group.getItemCount(); i++) {
            marshalChild(group.getItem(i), element);
        }
    }
}
