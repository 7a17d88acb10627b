package beldetia.marvin.uif.builder.handler.actions;

import beldetia.marvin.uif.action.support.DefaultActionProperties;
import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.builder.impl.action.ActionDescriptor;
import beldetia.marvin.uif.builder.util.DOMUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Responsible for creating an action instance from xml description. This handler
 * instance can only unmarshall the xml, marshalling is not supported. Action element
 * should looks like:
 * <p/>
 * <pre><code>
 * &lt;action id="actionid" class="my.package.SampleAction" category="actionCategory"&gt;
 *      &lt;menu name="labeltest" mnemonic="l" acceleratorkey="F5" icon="sample.icon"/&gt;
 *      &lt;popup name="popuptest"/&gt;
 *      &lt;toolbar tooltip="My sample action" helptext="A long help text" namepattern="namepattern"/&gt;
 *      &lt;context id="context1" name="Context Name" showIcons="false" showMnemonics="false"/&gt;
 *      &lt;context id="context2" name="Context Name 2"/&gt;
 * &lt;/action&gt;
 * </code></pre>
 * <p/>
 * <p/>Where <code>id</code> and <code>class</code> attributes are notable. <code>id</code>
 * defines the logical name of the <code>Action</code> and is mandatory. <code>class</code>
 * gives the class name of the <code>Action</code>.
 * <p/>
 * <code>menu</code>,<code>popup</code>,<code>toolbar</code> and <code>context</code>
 * tags are for editing the <code>Action</code>'s default presentation properties.
 * </p>
 * 
 */

public class ActionHandler extends AbstractPropertyHandler {
	/** the xml tag name of this implementation. */
	public static final String TAG_NAME = "action";
	
	/** xml attribute name by which the action category can be defined. */
	public static final String CATEGORY_ATTRIBUTE = "category";
	/** xml attribute name by which the unique action id can be defined. */
	public static final String ID_ATTRIBUTE = "id";
	/** xml attribute name by which the action class can be defined. */
	public static final String CLASS_ATTRIBUTE = "class";

	/**
	 * Created eagerly at class load; every action element shares this one instance.
	 */
	private static final Handler instance = new ActionHandler();
	
	/** Creates an action handler instance. */
	public ActionHandler() {
		this(TAG_NAME);
	}

	/**
	 * Subclasses use this constructor so their own tag still gets the "context" child handler.
	 */
	public ActionHandler(String tag) {
		super(tag);
		registerHandler("context", ContextHandler.getInstance());
	}

	public static Handler getInstance(){
		return instance;
	}
	
	/**
	 * Marshalling of an action is <em>not supported</em>.
	 * @param obj the object to process
	 * @param parent the node to update.
	 * @throws java.lang.UnsupportedOperationException always.
	 */
	public void marshal(Object obj, Node parent) throws MarshalException {
		throw new UnsupportedOperationException("Action marshalling not supported!");
	}

	/**
	 * Unmarshalling a xml <code>action</code> tag. Loads id, category and properties for the
	 * <code>Action</code>. {@link ActionDescriptor} identified by the <code>element</code> is
	 * updated by initial menu properties (current search scheme may affect).
	 * 
	 * @param element the node to unmarshal.
	 * @param context the unmarshalling context.
	 * @return the unmarshalled action.
	 * @throws MarshalException
	 * @see #createDescriptor()
	 */
	public Object unmarshal(Element element, UnmarshallingContext context) throws MarshalException {
        
        ActionDescriptor ret = createDescriptor();

        // id is mandatory: a missing attribute raises MarshalException before anything else is
        // read.
        ret.setId(getMandatoryAttribute(element, ID_ATTRIBUTE));
		// category and class are optional and stay null when absent.
		ret.setCategoryID(DOMUtils.getAttribute(element, CATEGORY_ATTRIBUTE));
		ret.setClassName(getClassName(element));
		
		// Explicit mode yields one property set under the null menu key, taken from the element's
		// attributes. Implicit mode builds a set per menu; in that branch the flag passed on is
		// always false.
		if(context.getUseExplicitAttributes()){
			ret.addProperties(null, load(element, ret.getID(), null, context.getBundle(), true));
		} else {
			loadMenuProperties(element, ret, context.getBundle(), context.getUseExplicitAttributes());
		}
		// load registered actions for the action contexts
		UnmarshallingContext clone = (UnmarshallingContext) context.clone();
		clone.putProperty("actionID", ret.getID());
		ContextInfo[] ctxinfos = getContextInfos(element, clone);
		for (int i = 0; i < ctxinfos.length; i++) {
			// Each context's properties are stored under that context's id, and its handler must
			// return DefaultActionProperties.
			ret.addProperties(ctxinfos[i].getId(), (DefaultActionProperties) ctxinfos[i].getProperties());			
		}
		return ret;
	}

	/**
	 * Loads initial menu properties of the <code>Action</code> identified by <code>element</code>.
	 * <code>null</code>, <code>menu</code>,<code>popup</code>,<code>toolpopup</code>,<code>toolbar</code> are the logical
	 * names of the supported menus. Each of those menu property set is loaded by calling the {@link #load(Element, String, String, ResourceBundle, boolean)}
	 * method, the non-empty loaded data then added to the supplied {@link ActionDescriptor}.
	 * 
	 * @param element
	 *            the XML element that originates from the <code>&lt;action&gt;</code> tag.
	 * @param ret
	 *            the <code>ActionDescriptor</code> to update with the loaded properties of the menus
	 *            of the <code>Action</code> identified by <code>element</code>.
	 * @param bundle
	 *            the <code>ResourceBundle</code> to load properties from.
	 * @param explicitAttributes
	 *            search scheme; if equals to <code>true</code>, methods get values from <code>element</code>'s
	 *            attributes. If <code>false</code> method will request the value from the <code>ResourceBundle</code>
	 *            .
	 */
	private void loadMenuProperties(Element element, ActionDescriptor ret, ResourceBundle bundle, boolean explicitAttributes) {
			// null is the menu-independent set. With resource prefix "action", id "file.open" and
			// menu "popup", lookups use base key "action.file.open" with postfix "popup".
			String[] menus = new String[] { null, "menu", "popup", "toolpopup", "toolbar" };
			for (int i = 0; i < menus.length; i++) {
				DefaultActionProperties ap = load(element, ret.getID(), menus[i], bundle, explicitAttributes);
				// Empty sets are skipped, so menus without any property leave no entry in the
				// descriptor.
				if (!ap.isEmpty()) {
					ret.addProperties(menus[i], ap);
				}
			}
    }
	
	/**
	 * @return creates and return a new action descriptor. Base class creates instance of {@link ActionDescriptor}.
	 */
	protected ActionDescriptor createDescriptor(){
		return new  ActionDescriptor();
	}
	
	/**
	 * Gets the class implementation for the action
	 * @param element
	 *            the xml node that originates from the <code>&lt;action&gt;</code> tag.
	 * @return the action class attribute specified in the <code>action</code> start tag.
	 */
	private String getClassName(Element element) throws MarshalException {
		return DOMUtils.getAttribute(element, CLASS_ATTRIBUTE);
	}

	/**
	 * Loads the action context information. It creates the list of action contexts, that is
	 * informations about the action behaviour in the current context, for the action xml tag.
	 * @param element node of the unmarshalled action.
	 * @param clone the unmarshalling context.
	 * @return an array of the action context informations.
	 * @throws MarshalException
	 */
	private ContextInfo[] getContextInfos(Element element, UnmarshallingContext clone) throws MarshalException {
		List ret = new ArrayList();
        for (Iterator iterator = DOMUtils.getElements(element, "context").iterator(); iterator.hasNext();) {
        	Element context = (Element) iterator.next();
			ret.add(unmarshalChild(context, clone));
		}
        return (ContextInfo[]) ret.toArray(new ContextInfo[ret.size()]);
	}
}
