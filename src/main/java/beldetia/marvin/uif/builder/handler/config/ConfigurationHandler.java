/*
 * Reads and writes a configuration element: an id, an optional name, parent, include path and
 * large-icons flag, plus a list of entries such as add, order, modify, remove, menu bar, toolbar
 * and popup. Each entry kind's handler is registered by tag and by entry class, while the bundle
 * handler is registered by tag only. When reading, a bundle child, if present, is unmarshalled
 * first and the context is cloned with it, so every entry is resolved against that bundle. The tag
 * name is a constructor argument so the same logic can serve other element names.
 */
package beldetia.marvin.uif.builder.handler.config;

import beldetia.marvin.uif.builder.handler.AbstractHandler;
import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.builder.handler.actions.BundleHandler;
import beldetia.marvin.uif.builder.impl.action.BundleInfo;
import beldetia.marvin.uif.builder.impl.config.Configuration;
import beldetia.marvin.uif.builder.impl.config.ConfigurationEntry;
import beldetia.marvin.uif.builder.util.DOMUtils;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ConfigurationHandler extends AbstractHandler {
  // config-entry element
  public static final String TAG_NAME = "action-ui";

  // attributes
  public static final String ID_ATTRIBUTE = "id";
  public static final String NAME_ATTRIBUTE = "name";
  public static final String PARENT_ATTRIBUTE = "parent";
  public static final String LARGE_ICONS_ATTRIBUTE = "largeIcons";
  public static final String SHORTCUT_SCHEME_ATTRIBUTE = "shortcutSet";
  public static final String INCLUDE_ATTRIBUTE = "include";

  // shared instance of the ConfigurationHandler
  private final static Handler instance = new ConfigurationHandler();

  /**
   * ConfigurationHandler constructor
   */
  public ConfigurationHandler() {
    this(TAG_NAME);
  }

  /**
   * ConfigurationHandler constructor
   */
  public ConfigurationHandler(String tagName) {
    super(tagName);
    this.registerHandlers();
  }

  public static Handler getInstance() {
    return instance;
  }

  private void registerHandlers() {
    // The bundle is keyed by tag alone, unlike the entry handlers below, which are also keyed by
    // class.
    registerHandler("bundle", BundleHandler.getInstance());
    registerEntry(AddEntryHandler.TAG_NAME, (addClass == null) ?
          (addClass = class$("beldetia.marvin.uif.builder.impl.config.AddConfigurationEntry"))
          : addClass, AddEntryHandler.getInstance());
    registerEntry(OrderEntryHandler.TAG_NAME, (orderClass == null) ?
          (orderClass = class$("beldetia.marvin.uif.builder.impl.config.OrderConfigurationEntry"))
           : orderClass, OrderEntryHandler.getInstance());
    registerEntry(ModifyEntryHandler.TAG_NAME, (modifyClass == null) ?
          (modifyClass = class$("beldetia.marvin.uif.builder.impl.config.ModifyConfigurationEntry"))
           : modifyClass, ModifyEntryHandler.getInstance());
    registerEntry(RemoveEntryHandler.TAG_NAME, (removeClass == null) ?
          (removeClass = class$("beldetia.marvin.uif.builder.impl.config.RemoveConfigurationEntry"))
           : removeClass, RemoveEntryHandler.getInstance());
    registerEntry(MenuBarEntryHandler.TAG_NAME, (menuBarClass == null) ?
          (menuBarClass = class$("beldetia.marvin.uif.builder.impl.config.MenuBarEntry"))
           : menuBarClass, MenuBarEntryHandler.getInstance());
    registerEntry(ToolBarEntryHandler.TAG_NAME, (toolBarClass == null) ?
          (toolBarClass = class$("beldetia.marvin.uif.builder.impl.config.ToolBarEntry"))
           : toolBarClass, ToolBarEntryHandler.getInstance());
    registerEntry(PopupEntryHandler.TAG_NAME, (popupClass == null) ?
          (popupClass = class$("beldetia.marvin.uif.builder.impl.config.PopupConfigurationEntry"))
           : popupClass, PopupEntryHandler.getInstance());
  }
  
  private void registerEntry(String tag, Class cls, Handler handler) {
    registerHandler(tag, handler);
    registerHandler(cls, handler);
  }

  public void marshal(Object source, Node target) throws MarshalException {
    Configuration config = (Configuration) source;

    // A configuration with no entries and none of the optional values set produces no element at
    // all; the id alone is not enough. For example, a Configuration created with only an id is
    // dropped on marshal.
    if ( (config.getEntries().size() == 0) && (config.getDisplayName() == null) &&
        (config.getParent() == null) && (config.getIncludePath() == null) &&
        (config.isLargeIcons() == null)) {
      return;
    }

    Element element = createInstance(target);

    // target
    element.setAttribute(ID_ATTRIBUTE, config.getID());
    if (config.getDisplayName() != null) {
      element.setAttribute(NAME_ATTRIBUTE, config.getDisplayName());
    }

    if (config.getParent() != null) {
      element.setAttribute(PARENT_ATTRIBUTE, config.getParent());
    }

    if (config.getIncludePath() != null) {
      element.setAttribute(INCLUDE_ATTRIBUTE, config.getIncludePath());
    }

    if (config.isLargeIcons() != null) {
      // The Boolean is written through toString, giving the text true or false.
      element.setAttribute(LARGE_ICONS_ATTRIBUTE,
          config.isLargeIcons().toString());
    }

    // Entries are marshalled in stored order; no bundle element is written back.
    for (Iterator i = config.getEntries().iterator(); i.hasNext(); ) {
      marshalChild(i.next(), element);
    }
  }

  public Object unmarshal(Element source, UnmarshallingContext ctx) throws
      MarshalException {
    String id = DOMUtils.getAttribute(source, ID_ATTRIBUTE);
    Configuration configuration = new Configuration(id);
    // The display name is resolved by getProperty from the element, the context's bundle and the
    // id; with a null context, a null bundle and false are passed instead.
    configuration.setDisplayName(getProperty(source,
            (ctx != null) ? ctx.getBundle() : null,
            id, NAME_ATTRIBUTE,
            (ctx != null) ? ctx.getUseExplicitAttributes() : false));
    configuration.setParent(DOMUtils.getAttribute(source, PARENT_ATTRIBUTE));
    configuration.setIncludePath(DOMUtils.getAttribute(source, INCLUDE_ATTRIBUTE));
    configuration.setLargeIcons(DOMUtils.getBooleanAttribute(source, LARGE_ICONS_ATTRIBUTE));

    List elements = DOMUtils.getElements(source);
    // With no child elements there is nothing to look a bundle up for, so the configuration is
    // returned with no entries.
    if (elements.isEmpty()) {
      return configuration;
    }

    UnmarshallingContext sub_ctx = ctx;
    // see if bundle elements is present
    Element bundle_element = DOMUtils.firstElement(source, "bundle");
    if (bundle_element != null) {
      // The bundle itself is read with the outer context; only the entries below get the cloned
      // one.
      BundleInfo info = (BundleInfo) unmarshalChild(bundle_element, ctx);
      sub_ctx = cloneContext(ctx, info);
    }

    // iterate through child entries
    Iterator elem_iter = elements.iterator();
    while (elem_iter.hasNext()) {
      Element element = (Element) elem_iter.next();

      // unmarshal the entry
      Object child = unmarshalChild(element, sub_ctx);
      // The bundle element is also in this list, and its result is not a ConfigurationEntry, so
      // this check drops it along with any other non-entry result.
      if (child instanceof ConfigurationEntry) {
        configuration.addEntry( (ConfigurationEntry) child);
      }
    }

    return configuration;
  }

  // resolves an entry class by its name for handler registration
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
  static Class addClass;
  /**
   * Lazily filled caches for the resolved entry classes; each stays null until registerHandlers
   * first runs.
   */
  static Class orderClass;
  static Class modifyClass;
  static Class removeClass;
  static Class menuBarClass;
  static Class toolBarClass;
  static Class popupClass;
}
