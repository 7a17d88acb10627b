/*
 * Turns an actions element into an array of descriptors. createContext first clones the incoming
 * unmarshalling context and, when a bundle child exists, stores its bundle and explicit flag in
 * the clone. Each action, action-group and factory child is then unmarshalled with that clone, and
 * the element's scope and category are applied to the result before it is collected. Marshalling
 * is refused.
 */
package beldetia.marvin.uif.builder.handler.actions;

import beldetia.marvin.uif.builder.handler.AbstractHandler;
import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.builder.impl.action.ActionDescriptor;
import beldetia.marvin.uif.builder.impl.action.ActionFactoryDescriptor;
import beldetia.marvin.uif.builder.impl.action.ActionGroupDescriptor;
import beldetia.marvin.uif.builder.impl.action.BundleInfo;
import beldetia.marvin.uif.builder.util.DOMUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ActionsHandler extends AbstractHandler {
    public static final String TAG_NAME = "actions";
    public static final String SCOPE_ATTRIBUTE = "scope";
    public static final String GLOBAL_SCOPE = "global";
    public static final String LOCAL_SCOPE = "local";
    public static final String CATEGORY_ATTRIBUTE = "category";

    private static final Handler instance = new ActionsHandler();

    public ActionsHandler() {
        super(TAG_NAME);

        // These registrations let unmarshalChild find the handler for each child tag; the bundle
        // handler is reached only from createContext, because unmarshal never iterates bundle
        // children.
        registerHandler("action", ActionHandler.getInstance());
        registerHandler(BundleHandler.TAG_NAME, BundleHandler.getInstance());
        registerHandler("action-group", ActionGroupHandler.getInstance());
        registerHandler(FactoryHandler.TAG_NAME, FactoryHandler.getInstance());
    }

    public static Handler getInstance() {
        return instance;
    }

    public void marshal(Object object, Node parent) throws MarshalException {
        throw new UnsupportedOperationException("Actions marshalling is not supported!");
    }

    public Object unmarshal(Element element, UnmarshallingContext context) throws MarshalException {
        // Only the exact value "global" makes descriptors shared; "local", any other value or no
        // value leaves globalScope false.
        boolean globalScope = GLOBAL_SCOPE.equals(DOMUtils.getAttribute(
                element, SCOPE_ATTRIBUTE));
        String categoryID = DOMUtils.getAttribute(element, CATEGORY_ATTRIBUTE);
        // Bundle settings are written to this clone, not to the caller's context.
        UnmarshallingContext contextClone = createContext(element, context);
        List actionDescriptors = new ArrayList();

        // Children are collected by kind, not in document order: for
        // <actions><factory/><action/></actions> the action descriptor lands at index 0 and the
        // factory at index 1.
        Iterator iter = DOMUtils.getElements(element, "action").iterator();
        while (iter.hasNext()) {
            ActionDescriptor actProps = (ActionDescriptor)
                    unmarshalChild((Element) iter.next(), contextClone);
            applyOptions(globalScope, categoryID, actProps);
            actionDescriptors.add(actProps);
        }

        iter = DOMUtils.getElements(element, "action-group").iterator();
        while (iter.hasNext()) {
            ActionGroupDescriptor groupProps = (ActionGroupDescriptor)
                    unmarshalChild((Element) iter.next(), contextClone);
            applyOptions(globalScope, categoryID, groupProps);
            actionDescriptors.add(groupProps);
        }

        iter = DOMUtils.getElements(element, FactoryHandler.TAG_NAME).iterator();
        while (iter.hasNext()) {
            ActionFactoryDescriptor factoryProps = (ActionFactoryDescriptor)
                    unmarshalChild((Element) iter.next(), contextClone);
            // Factories are not ActionDescriptors, so the applyOptions rules are repeated here; a
            // category on this element replaces the one FactoryHandler read from the factory's own
            // attribute.
            if (categoryID != null) {
                factoryProps.setCategoryID(categoryID);
            }
            factoryProps.setShared(globalScope);
            actionDescriptors.add(factoryProps);
        }
        return actionDescriptors.toArray(new Object[actionDescriptors.size()]);
    }

    /**
     * Shared is always overwritten, but the category is set only when the actions element supplies
     * one, so otherwise the category the child handler set survives.
     */
    private void applyOptions(boolean globalScope, String categoryID, ActionDescriptor actionProperties) {
        actionProperties.setShared(globalScope);
        if (categoryID != null) {
            actionProperties.setCategoryID(categoryID);
        }
    }

    /**
     * Since actions are unmarshalled as child objects of this handler,
     * we can place properties into the unmarshalling context
     * which should be used for actions and other children.
     */
    private UnmarshallingContext createContext(Element element,
                                               UnmarshallingContext parentContext)
            throws MarshalException {
        // The bundle element is unmarshalled with the parent context, and only the first one is
        // used; any later bundle elements are ignored.
        UnmarshallingContext context = (UnmarshallingContext)
                parentContext.clone();
        if (DOMUtils.firstElement(element, BundleHandler.TAG_NAME) != null) {
            BundleInfo bundleInfo = (BundleInfo)
                    unmarshalChild(DOMUtils.firstElement(element, BundleHandler.TAG_NAME), parentContext);
            context.setBundle(bundleInfo.bundle);
            context.setUseExplicitAttributes(bundleInfo.explicitProperties);
        }
        return context;
    }
}
