/*
 * Converts between a ShortcutsInfo and a shortcuts element holding scheme and keyboard-shortcut
 * children, and passes each child to SchemeHandler or ShortcutHandler. marshal writes the optional
 * active attribute, then every scheme, then every shortcut. unmarshal reads active and collects
 * scheme and shortcut children by tag, so how they are interleaved in the document does not
 * matter. Children receive the same context this handler gets, without cloning.
 */
package beldetia.marvin.uif.builder.handler.actions;

import beldetia.marvin.uif.builder.handler.AbstractHandler;
import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.builder.impl.action.SchemeInfo;
import beldetia.marvin.uif.builder.impl.action.ShortcutInfo;
import beldetia.marvin.uif.builder.impl.action.ShortcutsInfo;
import beldetia.marvin.uif.builder.util.DOMUtils;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ShortcutsHandler extends AbstractHandler {
    public static final String TAG_NAME = "shortcuts";
    public static final String ACTIVE_ATTRIBUTE = "active";

    private static final Handler instance = new ShortcutsHandler();

    public ShortcutsHandler() {
        super(TAG_NAME);
        // Each handler is registered under its object class as well as its tag, which lets
        // marshalChild pick the handler for a SchemeInfo or ShortcutInfo object. The two classes
        // are loaded on first construction and cached in the static fields.
        registerHandler(schemeInfoClass == null ? (schemeInfoClass = loadClass("beldetia.marvin.uif.builder.impl.action.SchemeInfo")) : schemeInfoClass,
                SchemeHandler.TAG_NAME, SchemeHandler.getInstance());
        registerHandler(shortcutInfoClass == null ? (shortcutInfoClass = loadClass("beldetia.marvin.uif.builder.impl.action.ShortcutInfo")) : shortcutInfoClass,
                ShortcutHandler.TAG_NAME, ShortcutHandler.getInstance());
    }

    public static Handler getInstance() {
        return instance;
    }

    public void marshal(Object object, Node parent) throws MarshalException {
        ShortcutsInfo shortcutsInfo = (ShortcutsInfo) object;
        Element root = createInstance(parent);
        // active is omitted when null, so a ShortcutsInfo with no active scheme produces no active
        // attribute.
        if (shortcutsInfo.getActive() != null) {
            root.setAttribute(ACTIVE_ATTRIBUTE, shortcutsInfo.getActive());
        }
        SchemeInfo[] schemeInfos = shortcutsInfo.getSchemes();
        // Schemes are written before shortcuts: two schemes and three shortcuts give two scheme
        // children followed by three keyboard-shortcut children.
        for (int i = 0; i < schemeInfos.length; i++) {
            marshalChild(schemeInfos[i], root);
        }
        ShortcutInfo[] shortcutInfos = shortcutsInfo.getShortcuts();
        for (int i = 0; i < shortcutInfos.length; i++) {
            marshalChild(shortcutInfos[i], root);
        }
    }

    public Object unmarshal(Element element, UnmarshallingContext context)
            throws MarshalException {

        ShortcutsInfo shortcutsInfo = new ShortcutsInfo();
        shortcutsInfo.setActive(DOMUtils.getAttribute(element, ACTIVE_ATTRIBUTE));
        Iterator iter = DOMUtils.getElements(element,
                SchemeHandler.TAG_NAME).iterator();
        while (iter.hasNext()) {
            shortcutsInfo.addScheme((SchemeInfo) unmarshalChild((Element) iter.
                    next(), context));
        }

        iter = DOMUtils.getElements(element, ShortcutHandler.TAG_NAME).iterator();
        while (iter.hasNext()) {
            shortcutsInfo.addShortcut((ShortcutInfo) unmarshalChild((Element) iter.
                    next(), context));
        }
        return shortcutsInfo;
    }

    static Class schemeInfoClass;
    static Class shortcutInfoClass;

    /**
     * Works like FactoryHandler.loadClass: a missing class becomes an unchecked
     * NoClassDefFoundError.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

}
