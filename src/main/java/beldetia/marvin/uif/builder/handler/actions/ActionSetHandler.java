package beldetia.marvin.uif.builder.handler.actions;

import beldetia.marvin.uif.action.Category;
import beldetia.marvin.uif.builder.handler.AbstractHandler;
import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.builder.impl.action.ActionDescriptor;
import beldetia.marvin.uif.builder.impl.action.ActionFactoryDescriptor;
import beldetia.marvin.uif.builder.impl.action.ActionSet;
import beldetia.marvin.uif.builder.impl.action.BundleInfo;
import beldetia.marvin.uif.builder.impl.action.SchemeInfo;
import beldetia.marvin.uif.builder.impl.action.ShortcutInfo;
import beldetia.marvin.uif.builder.util.DOMUtils;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Responsible for creating an action set from xml description. The xml structure of
 * the action-set looks like:
 * <br>
 * <pre><code>
 * &lt;action-set&gt;
 * 		&lt;bundle&gt;
 * 			...
 * 		&lt/bundle&gt;
 * 		&lt;actions&gt;
 *      ...
 * 		&lt/actions&gt;
 *      &lt;scheme/&gt;
 *      ...
 * 		&lt;keyboard-shortcut/&gt;
 * 		...
 * 		&lt;category/&gt;
 * 		...
 * &lt;/action-set&gt;
 * </code></pre>
 *
 */

public class ActionSetHandler extends AbstractHandler {
	/** the xml tag name of this implementation. */
	public static final String TAG_NAME = "action-set";
	
	/**
	 * Created eagerly; the constructor fetches each child handler's shared instance.
	 */
	private static final Handler instance = new ActionSetHandler();
	
	/** Creates an action set handler instance. */
	public ActionSetHandler() {
		super(TAG_NAME);
		registerHandler("bundle", BundleHandler.getInstance());
		registerHandler("actions", ActionsHandler.getInstance());
		registerHandler("category", CategoryHandler.getInstance());
		registerHandler("scheme", SchemeHandler.getInstance());
		registerHandler("keyboard-shortcut", ShortcutHandler.getInstance());
	}

	public static Handler getInstance(){
		return instance;
	}
	
	/**
	 * Marshalling of an <code>ActionSet</code> is <em>not supported</em>.
	 * 
	 * @param obj the object to process.
	 * @param parent the node to update.
	 * @throws java.lang.UnsupportedOperationException always.
	 * @throws beldetia.marvin.uif.builder.handler.MarshalException
	 */
	public void marshal(Object obj, Node parent) throws MarshalException {
		throw new UnsupportedOperationException("ActionSet marshalling is not supported!");
	}

	/**
	 * Unmarshalling a xml <code>action set</code> tag. Unmarshalls the sub-elements by
	 * the registered handler instances the <code>context</code> specifies.
	 * 
	 * @param element the node to unmarshal.
	 * @param context the unmarshalling context; its resource bundle may be replaced by the <code>bundle</code> child element.
	 * @throws MarshalException if something went wrong during the unmarshalling.
	 * @return the unmarshalled action set. 
	 */
	public Object unmarshal(Element element, UnmarshallingContext context)
			throws MarshalException {
        ActionSet ret = new ActionSet();
        UnmarshallingContext cntx = context;
        // Only the first bundle element is used. It is read with the incoming context, and every
        // later child is read with the clone carrying that bundle and its explicit flag.
        Element bundle = DOMUtils.firstElement(element, "bundle");
        if (bundle != null) {
            cntx = cloneContext(context, (BundleInfo)unmarshalChild(bundle, context));
        }
        // Children are processed as schemes, then shortcuts, actions and categories, whatever
        // their order in the document.
        Object[] schemes = unmarshalChilds(element, "scheme", cntx);
        for (int i = 0; i < schemes.length; i++) {
			ret.addShortcutSchema((SchemeInfo)schemes[i]);
		}
        Object[] shortcuts = unmarshalChilds(element, "keyboard-shortcut", cntx);
        for (int i = 0; i < shortcuts.length; i++) {
			ret.addShortcut((ShortcutInfo)shortcuts[i]);
		}
        for (Iterator iterator = DOMUtils.getElements(element, "actions").iterator(); iterator.hasNext();) {
   			// Each actions element unmarshals to an array. Action groups are ActionDescriptor
   			// subclasses and go to addAction; anything else must be an ActionFactoryDescriptor.
   			Object[] actions = (Object[])unmarshalChild((Element) iterator.next(), cntx);
			for (int i = 0; i < actions.length; i++) {
				if (actions[i] instanceof ActionDescriptor) {
					ret.addAction((ActionDescriptor)actions[i]);
				} else {
					ret.addFactory((ActionFactoryDescriptor)actions[i]);
				}
			}
		}
        for (Iterator iterator = DOMUtils.getElements(element, "category").iterator(); iterator.hasNext();) {
			ret.addCategory((Category)unmarshalChild((Element) iterator.next(), cntx));
		}
        return ret;
	}
}
