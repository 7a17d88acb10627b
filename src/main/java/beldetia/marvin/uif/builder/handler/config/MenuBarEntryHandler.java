/*
 * Lets a menu bar appear as a configuration entry by delegating to the menu bar handler:
 * marshalling writes the entry's menu bar through it, and unmarshalling reads an item group from
 * the same element and wraps it in a MenuBarEntry. The class implements Handler directly, so it
 * registers no child handlers and its tag name is fixed.
 */
package beldetia.marvin.uif.builder.handler.config;

import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.builder.handler.item.MenuBarHandler;
import beldetia.marvin.uif.builder.impl.config.MenuBarEntry;
import beldetia.marvin.uif.model.ItemGroup;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MenuBarEntryHandler implements Handler {

  public static final String  TAG_NAME         = "menubar";

  private final static Handler instance = new MenuBarEntryHandler();

  public MenuBarEntryHandler() {
  }

  public static Handler getInstance() {
    return instance;
  }

  public String getTagName() {
    return TAG_NAME;
  }

  public void marshal(Object source, Node target) throws MarshalException {
    MenuBarEntry entry = (MenuBarEntry) source;
    MenuBarHandler.getInstance().marshal(entry.getMenuBar(), target);
  }

  public Object unmarshal(Element source, UnmarshallingContext ctx) throws
      MarshalException {

    ItemGroup menu =
    (ItemGroup) MenuBarHandler.getInstance().unmarshal(source, ctx);
    return new MenuBarEntry(menu);
  }
}
