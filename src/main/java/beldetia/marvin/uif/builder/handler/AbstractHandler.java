package beldetia.marvin.uif.builder.handler;

import beldetia.marvin.uif.builder.impl.action.BundleInfo;
import beldetia.marvin.uif.builder.util.DOMUtils;
import beldetia.marvin.uif.builder.util.ParserException;
import beldetia.marvin.uif.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Abstract implementation of the <code>Handler</code> interface that is used during unmarshalling.
 * The class is extended by all <code>Handler</code> implementations used to process the action-set
 * xml.
 * 
 */

public abstract class AbstractHandler implements Handler {

	private String tagName;
	private Map handlersByName;
	private Map handlersByClass;

	/**
	 * Create an abstract <code>Handler</code> for the given XML tag name.
	 * 
	 * @param tagName
	 *            the name of the XML node that it handles.
	 */
	public AbstractHandler(String tagName) {
		this.tagName = tagName;
	}

	/**
	 * Created on first use, so a handler that never registers children allocates no map.
	 */
	private Map getHandlersByName(){
		if(handlersByName == null)
			handlersByName = new HashMap(3);
		return handlersByName;
	}
	
	private Map getHandlersByClass(){
		if(handlersByClass == null)
			handlersByClass = new HashMap(3);
		return handlersByClass;	
	}
			
	/**
	 * Defaults to the tag name, e.g. "action" for ActionHandler. Subclasses may override it, and a
	 * null prefix makes getProperty use the bare resource name.
	 */
	protected String getResourcePrefix() {
		return getTagName();
	}

	public String getTagName() {
		return tagName;
	}

	/**
	 * The class key serves marshalChild and the tag key serves unmarshalChild, so one handler is
	 * reachable both ways.
	 */
	protected void registerHandler(Class clazz, String tagName, Handler handler) {
		registerHandler(clazz, handler);
		registerHandler(tagName, handler);
	}

	protected void registerHandler(String tagName, Handler handler) {
		// A second registration under the same tag replaces the first.
		getHandlersByName().put(tagName, handler);
	}

	protected void registerHandler(Class clazz, Handler handler) {
		getHandlersByClass().put(clazz, handler);
	}

	protected Handler getHandler(String tagname){
		return (Handler) getHandlersByName().get(tagname);
	}
	
	protected Handler getHandler(Class clazz){
		return (Handler) getHandlersByClass().get(clazz);
	}
	
	/**
	 * Create the java object belonging to the given element. This method finds the
	 * <code>handler</code> instance to handle the XML tag that is specified by the DOM <code>child</code> parameter.
	 *
	 * @param child the XML tag represented by a DOM element.
	 * @param context contains variables to be available globally during the unmarshalling process.
	 * @return the unmarshalled java object belonging to the element.
	 * @throws MarshalException if the specified <code>child</code> is unknown tag for the current <code>handler</code> instance
	 */
	protected Object unmarshalChild(Element child, UnmarshallingContext context) throws MarshalException {
		// Dispatch is by the child's own tag name, so a tag without a registered handler fails
		// even if it is well formed.
		Handler handler = getHandler(child.getTagName());		
		if (handler == null) {
			throw new MarshalException("Unknown tag " + child.getTagName() + ".");
		}
		return handler.unmarshal(child, context);		
	}

	/**
	 * Create the java objects belonging to the <code>childs</code>. This method finds
	 * the handler instance to handle the XML tags that are specified by the DOM elements
	 * <code>childs</code> parameter.
	 *
	 * @param parent the parent of the xml nodes to create java objects. Must not <code>null</code>
	 * @param tagName the xml nodes that must be processed by the handler
	 * @param context contains variables to be available globally during the unmarshalling process.
	 * @return the unmarshalled java objects belonging to the elements
	 * @throws MarshalException if the specified <code>childs</code> <code>tagName</code> is an unknown tag for the current <code>handler</code> instance
	 */
	protected Object[] unmarshalChilds(Element parent, String tagName, UnmarshallingContext context) throws MarshalException {
		// Fails on an unregistered tag even when the parent has no such children; an empty array
		// means registered but absent.
		Handler handler = getHandler(tagName);
		if(handler == null)
			throw new MarshalException("Unknown tag " + tagName + ".");
		List ret = new ArrayList();
		List list = DOMUtils.getElements(parent,tagName);		
		for(Iterator it = list.iterator(); it.hasNext();)
			ret.add(handler.unmarshal((Element) it.next(), context));
		// Results keep the order of the list returned by DOMUtils.getElements.
		return ret.toArray(new Object[ret.size()]);
	}

	/**
	 * Creates the DOM objects belonging to the given object. This
	 * method finds the correspnding <code>handler</code> to handle the
	 * class of the specified <code>child</code> parameter.
	 *
	 * @param child the object to process
	 * @param parent the parent of the dom nodes to create. There is exactly one node to be created per handler instance.
	 * @throws MarshalException if the <code>child</code> object is unknown in the current <code>handler</code> context
	 */
	protected void marshalChild(Object child, Node parent) throws MarshalException {
		// The lookup uses the exact runtime class with no superclass search, so a subclass
		// instance needs its own registration or the Class overload.
		marshalChild(child.getClass(), child, parent);
	}

	/**
	 * Creates the DOM objects belonging to the given object, using
	 * the specified <code>handler</code> {@link beldetia.marvin.uif.builder.handler.Handler}
	 * instance for marshalling.
	 *
	 * @param clazz class of the <code>object</code> to process.
	 * @param object the object to process
	 * @param parent the parent of the dom nodes to create. There is exactly one node to be created per handler instance.
	 * @throws MarshalException if the <code>object</code> is unknown in the current <code>handler</code> context
	 */
	protected void marshalChild(Class clazz, Object object, Node parent) throws MarshalException {
		Handler handler = getHandler(clazz);
		if (handler == null)
			throw new MarshalException("Missing handler for class " + clazz.getName() + ".");
		handler.marshal(object, parent);
	}

	/**
	 * Creates the DOM objects belonging to the <code>object</code> using the <code>tagName</code>
	 * to identify the {@link beldetia.marvin.uif.builder.handler.Handler}.
	 *
	 * @param tagName the XML tag to process. It must be known in the current {@link Handler}
	 * @param object the object to process
	 * @param parent the parent of the dom nodes to create. There is exactly one node to be created per handler instance.
	 * @throws MarshalException if the <code>object</code> is unknown in the current <code>handler</code> context
	 */
	protected void marshalChild(String tagName, Object object, Node parent) throws MarshalException {
		Handler handler = getHandler(tagName);
		if( handler == null)
			throw new MarshalException("Unknown tag " + tagName + ".");
		handler.marshal(object, parent);
	}

	/**
	 * Creates an empty <code>Element</code> and appends it to the supplied <code>parent</code>.
	 *
	 * @param parent parent of the element to be created
	 * @return the new element
	 * @throws java.lang.IllegalArgumentException attempt to create an element for a parent that
	 *                                            has no owner document and is not a document.
	 */
	protected Element createInstance(Node parent) {
		Element ret = null;
		// A Document has no owner document, hence the separate instanceof branch for creating
		// directly under a document.
		if (parent.getOwnerDocument() != null) {
			ret = parent.getOwnerDocument().createElement(tagName);
		} else if (parent instanceof Document) {
			ret = ((Document) parent).createElement(tagName);
		} else {
			throw new IllegalArgumentException("Cannot create child for node " + parent.getLocalName() + ".");
		}
		// The new element is always appended as the last child of parent.
		parent.appendChild(ret);
		return ret;
	}

	/**
	 * Gets the value of the attribute named by <code>name</code>. This method should be used to get
	 * the values of the mandatory attributes because it throws an exception for the missing attribute.
	 *
	 * @param name the name of the attribute to look for.
	 * @param element the source of the attribute value.
	 * @return the value of the searched attribute.
	 * @throws MarshalException if the attribute is missing from the <code>element</code>.
	 */
	public String getMandatoryAttribute(Element element, String name) throws MarshalException {
		try {
			return DOMUtils.getMandatoryAttribute(element, name);
		} catch (ParserException e) {
			// The message names both the attribute and the element tag.
			throw new MarshalException("Required attribute is missing: " + name + " of " + element.getTagName());
		}
	}

	/**
	 * Gets the value of the attribute named by <code>key</code>. With explicit attributes a value
	 * starting with <code>%</code> is resolved from the resource bundle; otherwise a missing attribute
	 * is looked up in the resource bundle by <code>name</code>, prefixed by the resource prefix.
	 * <br><code>null</code> is returned if no value is found.
	 *
	 * @param element the element to look for attribute.
	 * @param bundle the resource bundle to resolve values from.
	 * @param name the resource name to look for.
	 * @param key name of the attribute to look for.
	 * @param postfix suffix of the attributes to look for.
	 * @param explicitAttributes whether values are taken from the element's attributes.
	 * @return the value of the searched attribute or null.
	 */
	protected String getProperty(Element element, ResourceBundle bundle, String name, String key, String postfix, boolean explicitAttributes) {
		// element may be null, and then only the bundle can supply a value.
		String ret = null;
		if (element != null) {
			ret = DOMUtils.getAttribute(element, key);
		}
		if (explicitAttributes) {
			// Explicit mode resolves only values starting with '%', using the text after it as the
			// bundle key: "%open.label" looks up "open.label". Other values, including "", are
			// returned as written.
			if (ret != null && bundle != null && ret.length() > 0 && ret.charAt(0) == '%') {
				ret = Utils.getString(bundle, ret.substring(1), ret);
			}
		} else {
			// In implicit mode an attribute present on the element still wins unresolved; the
			// bundle is consulted only when it is absent. With prefix "action" and name
			// "file.open" the base key is "action.file.open", with key and postfix passed
			// alongside.
			if (ret == null && bundle != null && name != null) {
				ret = Utils.getString(bundle, getResourcePrefix() != null ? getResourcePrefix() + "." + name : name, key, postfix, null);
			}
		}
		return ret;
	}

	protected String getProperty(Element element, ResourceBundle bundle, String name, String key, boolean explicitAttributes) {
		return getProperty(element, bundle, name, key, null, explicitAttributes);
	}

	/**
	 * The caller's context is left untouched. setBundle wraps the bundle if needed, and the clone
	 * gets its own copy of the properties map.
	 */
	protected static UnmarshallingContext cloneContext(UnmarshallingContext context, BundleInfo bundleInfo) {
		UnmarshallingContext clone = (UnmarshallingContext) context.clone();
		clone.setBundle(bundleInfo.bundle);
		clone.setUseExplicitAttributes(bundleInfo.explicitProperties);
		return clone;
	}
}
