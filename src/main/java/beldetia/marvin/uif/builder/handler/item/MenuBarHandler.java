/*
 * Reads a menubar element into a MenuGroup whose ID is always "menubar", filling it with the child
 * items through readItems of MenuHandler, and writes only the child items back.
 */
package beldetia.marvin.uif.builder.handler.item;

import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.model.ItemGroup;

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
        // Unlike MenuHandler.unmarshal, no id attribute is required and readAttributes is not
        // called, so visibility, name, icon and helpID on the element are not read.
        return readItems(createGroup("menubar"), source, ctx);
    }

    public void marshal(Object obj, Node target) throws MarshalException {
        // writeAttributes is skipped too, so the written element carries no id and no item
        // attributes.
        writeItems((ItemGroup) obj, createInstance(target));
    }
}
