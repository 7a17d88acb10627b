/*
 * Reads a module element into a Module: an optional bundle, then at most one action set and any
 * number of action-ui configurations. Only reading is supported, and marshal always throws
 * UnsupportedOperationException. A bundle found first is turned into a cloned context that is used
 * for the action set and for every configuration. Children are picked by tag, so elements with
 * other names are ignored.
 */
package beldetia.marvin.uif.builder.handler.config;

import beldetia.marvin.uif.builder.handler.AbstractHandler;
import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.builder.handler.actions.ActionSetHandler;
import beldetia.marvin.uif.builder.handler.actions.BundleHandler;
import beldetia.marvin.uif.builder.impl.action.ActionSet;
import beldetia.marvin.uif.builder.impl.action.BundleInfo;
import beldetia.marvin.uif.builder.impl.action.Module;
import beldetia.marvin.uif.builder.impl.config.Configuration;
import beldetia.marvin.uif.builder.util.DOMUtils;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ModuleHandler extends AbstractHandler {
  // module element
  public static final String TAG_NAME = "module";

  private static Handler instance = new ModuleHandler();

  /**
   * ModuleHandler constructor
   */
  public ModuleHandler() {
    super(TAG_NAME);
    registerHandler(ConfigurationHandler.TAG_NAME,
        ConfigurationHandler.getInstance());
    registerHandler("action-set", ActionSetHandler.getInstance());
    registerHandler("bundle", BundleHandler.getInstance());
  }

  public static Handler getInstance() {
    return instance;
  }

  public void marshal(Object source, Node target) throws MarshalException {
    throw new UnsupportedOperationException("Marshalling is not supported!");
  }

  public Object unmarshal(Element elem, UnmarshallingContext ctx) throws
      MarshalException {
    Module module = new Module();

    // Context holds bundle infos
    UnmarshallingContext sub_ctx = ctx;
    Element bundle_elem = DOMUtils.firstElement(elem, "bundle");
    if (bundle_elem != null) {
      // The bundle itself is read with the outer context; the clone from cloneContext carries its
      // BundleInfo for everything read after it.
      BundleInfo info = (BundleInfo) unmarshalChild(bundle_elem, ctx);
      sub_ctx = cloneContext(ctx, info);
    }

    // Only the first action-set child is used; any later ones are ignored.
    Element action_set_elem = DOMUtils.firstElement(elem,
        "action-set");
    if (action_set_elem != null) {
      ActionSet action_set = (ActionSet) unmarshalChild(action_set_elem, sub_ctx);
      module.setActionSet(action_set);
    }

    // All action-ui children are read in document order, wherever they sit relative to the bundle
    // or the action set.
    List action_ui_elems = DOMUtils.getElements(elem,
        ConfigurationHandler.TAG_NAME);
    for (Iterator iter = action_ui_elems.iterator(); iter.hasNext(); ) {
      Element config_elem = (Element) iter.next();
      Configuration config = (Configuration) unmarshalChild(config_elem,
          sub_ctx);
      module.addConfiguration(config);
    }

    return module;
  }
}
