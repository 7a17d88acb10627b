package beldetia.marvin.uif.builder.handler.item;

import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.builder.util.DOMUtils;
import beldetia.marvin.uif.model.DefaultItem;
import beldetia.marvin.uif.model.DefaultItemGroup;
import beldetia.marvin.uif.model.ExpansionPoint;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.ItemGroup;
import beldetia.marvin.uif.model.MenuGroup;
import beldetia.marvin.uif.model.Separator;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes a <tt>&lt;menu&gt;</tt>: a group of items, separators and
 * menus, with the attributes of an item. The menu bar, popup and toolbar
 * handlers read their groups the same way.
 */
public class MenuHandler extends ItemHandler {

    private static final Handler instance = new MenuHandler();

    public MenuHandler() {
        this("menu");
    }

    protected MenuHandler(String tagName) {
        super(tagName);
        Handler menu = getClass() == MenuHandler.class ? this : MenuHandler.getInstance();
        registerHandler(DefaultItem.class, "item", ItemHandler.getInstance());
        registerHandler(Separator.class, "separator", SeparatorHandler.getInstance());
        registerHandler(ExpansionPoint.class, "expansion-point", ExpansionPointHandler.getInstance());
        registerHandler(MenuGroup.class, "menu", menu);
        registerHandler(DefaultItemGroup.class, menu);
    }

    public static Handler getInstance() {
        return instance;
    }

    /**
     * @return a new group with the given ID
     */
    protected ItemGroup createGroup(String id) {
        return new MenuGroup(id);
    }

    public Object unmarshal(Element source, UnmarshallingContext ctx) throws MarshalException {
        ItemGroup group = createGroup(getMandatoryAttribute(source, ID_ATTRIBUTE));
        readAttributes(group, source, ctx);
        return readItems(group, source, ctx);
    }

    public void marshal(Object obj, Node target) throws MarshalException {
        ItemGroup group = (ItemGroup) obj;
        Element element = createInstance(target);
        writeAttributes(group, element);
        writeItems(group, element);
    }

    /**
     * Adds the items of the element's children to the group.
     *
     * @return the group
     */
    protected ItemGroup readItems(ItemGroup group, Element source, UnmarshallingContext ctx) throws MarshalException {
        for (Iterator i = DOMUtils.getElements(source).iterator(); i.hasNext();) {
            group.add((Item) unmarshalChild((Element) i.next(), ctx));
        }
        return group;
    }

    /**
     * Writes the items of the group as children of the element.
     */
    protected void writeItems(ItemGroup group, Element element) throws MarshalException {
        for (int i = 0; i < group.getItemCount(); i++) {
            marshalChild(group.getItem(i), element);
        }
    }
}
