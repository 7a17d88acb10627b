/*
 * Converts between ShortcutInfo objects and keyboard-shortcut elements with key, commandID and
 * scheme attributes. All three are mandatory when reading, and a null command id in the object is
 * stored on the element as an empty string.
 */
package beldetia.marvin.uif.builder.handler.actions;

import beldetia.marvin.uif.builder.handler.AbstractHandler;
import beldetia.marvin.uif.builder.handler.Handler;
import beldetia.marvin.uif.builder.handler.MarshalException;
import beldetia.marvin.uif.builder.handler.UnmarshallingContext;
import beldetia.marvin.uif.builder.impl.action.ShortcutInfo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ShortcutHandler extends AbstractHandler {
    public static final String TAG_NAME = "keyboard-shortcut";
    public static final String KEY_ATTRIBUTE = "key";
    public static final String COMMAND_ID_ATTRIBUTE = "commandID";
    public static final String SCHEME_ATTRIBUTE = "scheme";

    private static final Handler instance = new ShortcutHandler();

    public ShortcutHandler() {
        super(TAG_NAME);
    }

    public static Handler getInstance() {
        return instance;
    }

    public void marshal(Object object, Node parent) throws MarshalException {
        ShortcutInfo shortcutInfo = (ShortcutInfo) object;
        Element root = createInstance(parent);
        root.setAttribute(KEY_ATTRIBUTE, shortcutInfo.getKeyStroke());
        // A null command id is written as an empty attribute so the attribute is still present for
        // the mandatory check on reading.
        root.setAttribute(COMMAND_ID_ATTRIBUTE, shortcutInfo.getCommandID() != null
                ? shortcutInfo.getCommandID() : "");
        root.setAttribute(SCHEME_ATTRIBUTE, shortcutInfo.getSchemeID());
    }

    public Object unmarshal(Element element, UnmarshallingContext context)
            throws MarshalException {

        String keyValue = getMandatoryAttribute(element, KEY_ATTRIBUTE);
        String commandID = getMandatoryAttribute(element, COMMAND_ID_ATTRIBUTE);
        // Reverses the marshal encoding: commandID="" becomes null, so a shortcut with no command
        // round-trips as null, while commandID="open" stays "open".
        if (commandID.length() == 0) {
            commandID = null;
        }
        String schemeID = getMandatoryAttribute(element, SCHEME_ATTRIBUTE);

        return new ShortcutInfo(keyValue, commandID, schemeID);
    }
}
