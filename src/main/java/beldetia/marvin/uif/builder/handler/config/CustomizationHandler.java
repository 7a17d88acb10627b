/*
 * Reads and writes a customization element that holds a mandatory active attribute and a sequence
 * of scheme elements, each one a configuration. Scheme children are handled by a dedicated
 * ConfigurationHandler built with the scheme tag, so schemes reuse the configuration format under
 * a different element name. The shared instance is created when the class loads.
 */
package beldetia.marvin.uif.builder.handler.config;

import beldetia.marvin.uif.builder.handler.AbstractHandler;
import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.builder.impl.config.Configuration;
import beldetia.marvin.uif.builder.impl.config.CustomizationInfo;
import beldetia.marvin.uif.builder.util.DOMUtils;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CustomizationHandler extends AbstractHandler {
  // customization element
  public static final String TAG_NAME = "customization";

  // scheme tag
  public static final String SCHEME_TAG = "scheme";

  // attributes
  public static final String ACTIVE_ATTRIBUTE = "active";

  // shared instance of the CustomizationHandler
  private final static Handler instance = new CustomizationHandler();

  /**
   * CustomizationHandler constructor
   */
  public CustomizationHandler() {
    super(TAG_NAME);
    // The scheme handler is keyed by both the Configuration class and the scheme tag, so
    // configurations written from here become scheme elements rather than action-ui ones.
    registerHandler((configurationClass == null) ?
          (configurationClass = class$("beldetia.marvin.uif.builder.impl.config.Configuration"))
           : configurationClass, SCHEME_TAG, new ConfigurationHandler(SCHEME_TAG));
  }

  public static Handler getInstance() {
    return instance;
  }

  public void marshal(Object source, Node target) throws MarshalException {
    CustomizationInfo customization = (CustomizationInfo) source;
    Element element = createInstance(target);

    element.setAttribute(ACTIVE_ATTRIBUTE, customization.getActive());
    Configuration[] configs = customization.getConfigurations();
    for (int i = 0; i < configs.length; i++) {
      // Each configuration goes through the scheme handler, which writes nothing for an empty
      // configuration, so fewer schemes may be read back than were written.
      marshalChild(configs[i], element);
    }
  }

  public Object unmarshal(Element source, UnmarshallingContext ctx) throws
      MarshalException {
    CustomizationInfo customization = new CustomizationInfo();

    // active scheme attribute is mandatory
    customization.setActive(getMandatoryAttribute(source, ACTIVE_ATTRIBUTE));

    List elements = DOMUtils.getElements(source);
    // Every child element is cast to Configuration, so a child whose handler returns another type
    // fails with ClassCastException; no bundle is looked for here, so ctx is passed on unchanged.
    for (Iterator i = elements.iterator(); i.hasNext(); ) {
      Element element = (Element) i.next();
      Configuration config = (Configuration) unmarshalChild(element, ctx);
      customization.addConfiguration(config);
    }
    return customization;
  }

  // resolves a configuration class by its name for handler registration
  static Class class$(String className) {
    // Wraps a lookup failure in an Error with the original exception as its cause, so the
    // constructor needs no checked-exception handling.
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

// ------------------------------------------------
// F I E L D S
// ------------------------------------------------
  static Class configurationClass;
}
