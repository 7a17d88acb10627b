/*
 * Converts popup configuration entries to and from DOM elements by having PopupHandler write or
 * parse the popup itself, then adding or reading a parent attribute that holds the parent popup
 * id.
 */
package beldetia.marvin.uif.builder.handler.config;

import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.builder.handler.item.PopupHandler;
import beldetia.marvin.uif.builder.impl.config.PopupConfigurationEntry;
import beldetia.marvin.uif.builder.util.DOMUtils;
import beldetia.marvin.uif.model.ItemGroup;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PopupEntryHandler implements Handler {

  public static final String  TAG_NAME         = "popup";
  public static final String  PARENT_ATTRIBUTE = "parent";

  private final static Handler instance = new PopupEntryHandler();

  public PopupEntryHandler() {
  }

  public static Handler getInstance() {
    return instance;
  }

  public String getTagName() {
    return TAG_NAME;
  }

  public void marshal(Object source, Node target) throws MarshalException {
    PopupConfigurationEntry entry = (PopupConfigurationEntry) source;
    PopupHandler.getInstance().marshal(entry.getPopup(), target);
    // Relies on the element written by the preceding marshal call being target's last child; the
    // cast fails if that child is not an Element.
    DOMUtils.setAttribute((Element) target.getLastChild(), PARENT_ATTRIBUTE, entry.getParentPopupId());
  }

  public Object unmarshal(Element source, UnmarshallingContext ctx) throws
      MarshalException {

    ItemGroup menu =
    (ItemGroup) PopupHandler.getInstance().unmarshal(source, ctx);

    // The parent id is read from the same element PopupHandler just parsed, so the popup and its
    // parent link share one tag.
    String parent = DOMUtils.getAttribute(source, PARENT_ATTRIBUTE);

    return new PopupConfigurationEntry(menu, parent);
  }
}
