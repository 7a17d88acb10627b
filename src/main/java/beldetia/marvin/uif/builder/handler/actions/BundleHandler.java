/*
 * Reads a bundle element into a BundleInfo that pairs the resource bundle BundleUtil.getBundle
 * returns for the mandatory base attribute with the explicit flag. ActionsHandler.createContext
 * copies both into the context its children use. Marshalling is refused.
 */
package beldetia.marvin.uif.builder.handler.actions;

import beldetia.marvin.uif.builder.handler.AbstractHandler;
import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.builder.impl.action.BundleInfo;
import beldetia.marvin.uif.resource.BundleUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BundleHandler extends AbstractHandler {
    public static final String TAG_NAME = "bundle";
    public static final String BASE_ATTRIBUTE = "base";
    public static final String EXPLICIT_ATTRIBUTE = "explicit";

    private static Handler instance = new BundleHandler();

    public BundleHandler() {
        super(TAG_NAME);
    }

    public static Handler getInstance() {
        return instance;
    }

    public void marshal(Object object, Node parent) throws MarshalException {
        throw new UnsupportedOperationException("Bundle marshalling not supported!");
    }

    public Object unmarshal(Element element, UnmarshallingContext context) throws MarshalException {
        String baseName = getMandatoryAttribute(element, BASE_ATTRIBUTE);
        // The match is exact and case-sensitive: only "true" sets the flag, while "TRUE", "yes" or
        // a missing attribute, which DOM reports as an empty string, give false.
        boolean explicitlyDefined = "true".equals(
                element.getAttribute(EXPLICIT_ATTRIBUTE));
        return new BundleInfo(BundleUtil.getBundle(baseName),
                explicitlyDefined);
    }
}
