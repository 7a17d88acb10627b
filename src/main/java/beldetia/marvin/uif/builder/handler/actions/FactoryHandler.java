/*
 * Reads a factory element into an ActionFactoryDescriptor. The mandatory class attribute is loaded
 * with Class.forName and accepted only if it is assignable to
 * beldetia.marvin.uif.module.ActionFactory. The optional category attribute is copied as it is,
 * and ActionsHandler may later replace it and set the shared flag. Marshalling is refused.
 */
package beldetia.marvin.uif.builder.handler.actions;

import beldetia.marvin.uif.builder.handler.AbstractHandler;
import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.builder.impl.action.ActionFactoryDescriptor;
import beldetia.marvin.uif.builder.util.DOMUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FactoryHandler extends AbstractHandler {
    public static final String TAG_NAME = "factory";
    public static final Handler INSTANCE = new FactoryHandler();
    public static final String CLASS_ATTRIBUTE = "class";
    public static final String CATEGORY_ATTRIBUTE = "category";

    public FactoryHandler() {
        super(TAG_NAME);
    }

    public static Handler getInstance() {
        return INSTANCE;
    }

    public void marshal(Object object, Node parent) throws MarshalException {
        throw new UnsupportedOperationException("Factory marshalling not supported!");
    }

    public Object unmarshal(Element element, UnmarshallingContext context) throws MarshalException {
        ActionFactoryDescriptor actionFactory = new ActionFactoryDescriptor();

        String className = getMandatoryAttribute(element, CLASS_ATTRIBUTE);

        actionFactory.setCategoryID(DOMUtils.getAttribute(element,
                CATEGORY_ATTRIBUTE));
        actionFactory.setFactoryClass(loadFactoryClass(className));

        return actionFactory;
    }

    private Class loadFactoryClass(String className) throws MarshalException {
        try {
            Class factoryClass = Class.forName(className);
            // The ActionFactory class is loaded on first use and cached in actionFactoryClass for
            // later calls. A class that loads but neither extends nor implements it, such as
            // java.lang.String, is rejected with MarshalException, and so is a name that cannot be
            // found.
            if (!(actionFactoryClass == null
                    ? (actionFactoryClass = loadClass(
                    "beldetia.marvin.uif.module.ActionFactory"))
                    : actionFactoryClass).isAssignableFrom(factoryClass)) {
                throw new MarshalException("Invalid action factory class " + className);
            }
            return factoryClass;
        } catch (ClassNotFoundException cnfe) {
            throw new MarshalException("Invalid action factory class " +
                    className, cnfe);
        }
    }

    static Class actionFactoryClass;

    /**
     * A missing class becomes NoClassDefFoundError, which is an Error rather than a
     * MarshalException, so callers of unmarshal see it unchecked.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

}
