package beldetia.marvin.uif.builder.handler.actions;

import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.builder.impl.action.ActionDescriptor;
import beldetia.marvin.uif.builder.impl.action.ActionGroupDescriptor;
import beldetia.marvin.uif.builder.util.DOMUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Responsible for creating an action group instance from xml description. This  {@link Handler}
 * instance can only unmarshall the xml, marshalling is not supported. Action-group element should look like:
 * </p>
 * <pre><code>
 * &lt;action-group id="actiongroup.id"&gt;
 *  &lt;entry refid="id.1" default="true"/&gt;
 *  &lt;entry refid="id.2"/&gt;
 * &lt;/action-group&gt;
 * </code></pre>
 * <p/> 
 * <p>Only the <code>entry</code> and <code>separator</code> tags of an action-group are
 * processed. If no class is given, the
 * {@link beldetia.marvin.uif.action.support.DefaultActionGroup} is the implementation
 * class.</p>
 * 
 */

public class ActionGroupHandler extends ActionHandler {
	/** the xml tag name of this implementation. */
	public static final String TAG_NAME = "action-group";
	
	/**
	 * Built during class initialization. The constructor pulls the entry and separator handlers
	 * from their own getInstance methods.
	 */
	private static final Handler instance = new ActionGroupHandler();
	
	/** action group class to be created */
	static Class defaultGroupClass;
	
	/** Creates an action grop handler instance. */
	public ActionGroupHandler() {
		// The superclass constructor also registers the "context" handler, so groups accept
		// context children like actions do.
		super(TAG_NAME);
		registerHandler("entry", GroupEntryHandler.getInstance());
		registerHandler("separator", GroupSeparatorHandler.getInstance());
	}

	public static Handler getInstance(){
		return instance;
	}
	
	protected ActionDescriptor createDescriptor() {
		return new ActionGroupDescriptor();
	}
	
	/**
	 * Marshalling of an action group is <em>not supported</em>.
	 * 
	 * @param obj the object to process.
	 * @param parent the node to update.
	 * @throws java.lang.UnsupportedOperationException always.
	 * @throws beldetia.marvin.uif.builder.handler.MarshalException
	 */
	public void marshal(Object obj, Node parent) throws MarshalException {
		throw new UnsupportedOperationException("Action-group marshalling is not supported!");
	}

	/**
	 * Unmarshalling a xml <code>action-group</code>. Loads id and properties for the
	 * <code>ActionGroup</code>. Each {@link GroupEntryInfo} contains a reference
	 * to an involved action and whether it is the default entry.
	 * @param element the node to unmarshal.
	 * @param context the unmarshalling context.
	 * @return the unmarshalled action group.
	 * @throws MarshalException 
	 */	
	public Object unmarshal(Element element, UnmarshallingContext context) throws MarshalException {
        
        // The cast holds because createDescriptor is overridden. The base class reads id,
        // category, class, properties and contexts.
        ActionGroupDescriptor ret = (ActionGroupDescriptor) super.unmarshal(element, context);
		// The default class is resolved once and cached in the static field. Resolution failure
		// surfaces as NoClassDefFoundError.
		if(ret.getClassName() == null) {
			// a default group is registered
			ret.setClassName((defaultGroupClass == null ? (defaultGroupClass = classForName("beldetia.marvin.uif.action.support.DefaultActionGroup")):defaultGroupClass).getName());
		}
		// Reference ids keep document order. If several entries are marked default, the last one
		// wins.
		GroupEntryInfo[] entries = getEntryInfos(element, context);
		for(int i = 0; i < entries.length; i++){
			ret.addRefID(entries[i].getRefId());
			if(entries[i].isDefaultEntry()){
				ret.setDefaultID(entries[i].getRefId());
			}
		}
		return ret;
	}

	private GroupEntryInfo[] getEntryInfos(Element element, UnmarshallingContext context) throws MarshalException {
		List ret = new ArrayList();
		List elements = DOMUtils.getElements(element);
		for(Iterator it = elements.iterator(); it.hasNext();){
			Element e = (Element) it.next();
			// Other children, such as context, are skipped here because the base unmarshal handles
			// them.
			if("entry".equals(e.getTagName()) || "separator".equals(e.getTagName())){
				ret.add(unmarshalChild(e, context));
			}
		}
		// Both the entry and separator handlers must return GroupEntryInfo instances, or this
		// typed array store fails.
		return (GroupEntryInfo[]) ret.toArray(new GroupEntryInfo[ret.size()]);
	}

	static Class classForName(String groupClass) {
		try {
			return Class.forName(groupClass);
		} catch (ClassNotFoundException _ex) {
			// The checked ClassNotFoundException becomes an Error, keeping it as the cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(_ex);
		}
	}
}
