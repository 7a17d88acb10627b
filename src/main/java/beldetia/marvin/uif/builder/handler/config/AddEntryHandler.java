/*
 * Converts an add configuration entry to and from an element that holds a path, an optional anchor
 * and one child element per item to insert. Child items are delegated to the separator,
 * expansion-point, item and menu handlers registered in the constructor. Each is keyed both by its
 * tag name and by its model class, so the same handler can be found from either. The shared
 * instance returned by getInstance is built when the class loads.
 */
package beldetia.marvin.uif.builder.handler.config;

import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.builder.handler.item.ExpansionPointHandler;
import beldetia.marvin.uif.builder.handler.item.ItemHandler;
import beldetia.marvin.uif.builder.handler.item.MenuHandler;
import beldetia.marvin.uif.builder.handler.item.SeparatorHandler;
import beldetia.marvin.uif.builder.impl.config.AddConfigurationEntry;
import beldetia.marvin.uif.builder.util.DOMUtils;
import beldetia.marvin.uif.model.Item;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AddEntryHandler extends AbstractEntryHandler {

  public static final String  TAG_NAME         = "add";
  public static final String  ANCHOR_ATTRIBUTE = "anchor";

  /**
   * Created at class load; its constructor runs registerHandlers, so the four item handlers'
   * getInstance methods are called at that point.
   */
  private static Handler instance = new AddEntryHandler();

  public AddEntryHandler() {
    super(TAG_NAME);
    this.registerHandlers();
  }

  public static Handler getInstance() {
    return instance;
  }

  /**
   * Each model class is resolved by name once and cached in a static field; if a class cannot be
   * found, class$ throws NoClassDefFoundError and the handler cannot be built.
   */
  private void registerHandlers() {
    registerEntry("separator", (separatorClass == null) ?
          (separatorClass = class$("beldetia.marvin.uif.model.Separator"))
          : separatorClass, SeparatorHandler.getInstance());
    registerEntry("expansion-point", (expansionPointClass == null) ?
          (expansionPointClass = class$("beldetia.marvin.uif.model.ExpansionPoint"))
           : expansionPointClass, ExpansionPointHandler.getInstance());
    registerEntry("item", (itemClass == null) ?
          (itemClass = class$("beldetia.marvin.uif.model.DefaultItem"))
           : itemClass, ItemHandler.getInstance());
    registerEntry("menu", (menuClass == null) ?
          (menuClass = class$("beldetia.marvin.uif.model.MenuGroup"))
           : menuClass, MenuHandler.getInstance());
  }
  
  /**
   * Registering under both keys lets one handler be looked up from a tag name or from a class.
   */
  private void registerEntry(String tag, Class cls, Handler handler) {
    registerHandler(tag, handler);
    registerHandler(cls, handler);
  }

  @Override
  public void marshal(Object source, Node target) throws MarshalException {
    AddConfigurationEntry add = (AddConfigurationEntry) source;
    Element element = createInstance(target);

    element.setAttribute(PATH_ATTRIBUTE, add.getPath());
    // The anchor is optional: a null anchor writes no attribute at all.
    if (add.getAnchor() != null) {
      element.setAttribute(ANCHOR_ATTRIBUTE, add.getAnchor());
    }

    // Items are written in list order, and unmarshal collects child elements in document order, so
    // the order survives a round trip.
    List items = add.getItems();
    for (Iterator iter = items.iterator(); iter.hasNext(); ) {
      marshalChild(iter.next(), element);
    }
  }

  @Override
  public Object unmarshal(Element source, UnmarshallingContext ctx) throws MarshalException {
    // Every child element is treated as an item; the cast to Item fails with ClassCastException if
    // a child's handler returns some other type.
    List elements = DOMUtils.getElements(source);
    List items = new ArrayList();
    for (Iterator iter = elements.iterator(); iter.hasNext(); ) {
      Element element = (Element) iter.next();
      items.add((Item) unmarshalChild(element, ctx));
    }

    // The mandatory path is read only after all children are unmarshalled, so a missing path is
    // reported after that work is done.
    return new AddConfigurationEntry(getPathAttribute(source), items,
        DOMUtils.getAttribute(source, ANCHOR_ATTRIBUTE));
  }

  // resolves a model class by its name for handler registration
  static Class class$(String className) {
    // Wraps a lookup failure in an Error with the original exception as its cause, so registration
    // code needs no checked-exception handling.
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

// ------------------------------------------------
// F I E L D S
// ------------------------------------------------
  static Class separatorClass;
  /**
   * Lazily filled caches for the resolved classes; each stays null until registerHandlers first
   * runs.
   */
  static Class expansionPointClass;
  static Class itemClass;
  static Class menuClass;
}
