/*
 * Converts a modify entry, which changes properties of the item at a path, to and from attributes
 * on a single element with no children. The path is always written and is read as mandatory. Every
 * other property is optional, and a null value writes no attribute, so only the properties that
 * were set appear in the element.
 */
package beldetia.marvin.uif.builder.handler.config;

import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.builder.handler.item.ToolBarHandler;
import beldetia.marvin.uif.builder.impl.config.ModifyConfigurationEntry;
import beldetia.marvin.uif.builder.util.DOMUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ModifyEntryHandler extends AbstractEntryHandler {

  public static final String TAG_NAME = "modify";
  public static final String NAME_ATTRIBUTE = "name";
  public static final String ICON_ATTRIBUTE = "icon";
  public static final String VISIBLE_ATTRIBUTE = "visible";
  public static final String STYLE_ATTRIBUTE = "style";
  public static final String ANCHOR_ATTRIBUTE = "anchor";
  public static final String ROW_ATTRIBUTE = "row";
  public static final String INDEX_ATTRIBUTE = "index";

  private final static Handler instance = new ModifyEntryHandler();

  /**
   * ModifyEntryHandler constructor
   */
  public ModifyEntryHandler() {
    super(TAG_NAME);
  }

  public static Handler getInstance() {
    return instance;
  }

  public void marshal(Object source, Node target) throws MarshalException {
    ModifyConfigurationEntry modify = (ModifyConfigurationEntry) source;
    Element element = createInstance(target);

    element.setAttribute(PATH_ATTRIBUTE, modify.getPath());
    if (modify.getIcon() != null) {
      element.setAttribute(ICON_ATTRIBUTE, modify.getIcon());
    }

    if (modify.getName() != null) {
      element.setAttribute(NAME_ATTRIBUTE, modify.getName());
    }

    if (modify.getVisible() != null) {
      // Written as the literal strings true and false.
      element.setAttribute(VISIBLE_ATTRIBUTE, modify.getVisible().booleanValue() ?
          "true" : "false");
    }

    if (modify.getStyle() != null) {
      // The style is held as an integer and turned into text by ToolBarHandler.getStyleString;
      // unmarshal maps the text back with getStyleInt.
      element.setAttribute(STYLE_ATTRIBUTE,
          ToolBarHandler.getStyleString(modify.getStyle()));
    }

    if (modify.getAnchor() != null) {
      element.setAttribute(ANCHOR_ATTRIBUTE, modify.getAnchor());
    }

    if (modify.getRow() != null) {
      element.setAttribute(ROW_ATTRIBUTE, modify.getRow().toString());
    }

    if (modify.getIndex() != null) {
      element.setAttribute(INDEX_ATTRIBUTE, modify.getIndex().toString());
    }
  }

  public Object unmarshal(Element source, UnmarshallingContext ctx) throws
      MarshalException {

    Boolean visible = DOMUtils.getBooleanAttribute(source, VISIBLE_ATTRIBUTE);
    Integer style;
    // hasAttribute is checked first, so a missing style stays null instead of being passed to
    // getStyleInt; a style that is present but empty is still converted.
    if (source.hasAttribute(STYLE_ATTRIBUTE)) {
      String style_str = DOMUtils.getAttribute(source, STYLE_ATTRIBUTE);
      style = new Integer(ToolBarHandler.getStyleInt(style_str));
    } else {
      style = null;
    }

    // The constructor is positional (path, name, icon, visible, style, anchor, row, index), so
    // swapping two of its String arguments would still compile.
    return new ModifyConfigurationEntry(getPathAttribute(source),
        DOMUtils.getAttribute(source, NAME_ATTRIBUTE),
        DOMUtils.getAttribute(source, ICON_ATTRIBUTE), visible, style,
        DOMUtils.getAttribute(source, ANCHOR_ATTRIBUTE),
        DOMUtils.getIntegerAttribute(source, ROW_ATTRIBUTE),
        DOMUtils.getIntegerAttribute(source, INDEX_ATTRIBUTE));
  }
}
