package beldetia.marvin.uif.builder.handler.item;

import beldetia.marvin.uif.builder.handler.Handler;

/**
 * Reads and writes a <tt>&lt;popup&gt;</tt>, a group like a menu.
 */
public class PopupHandler extends MenuHandler {

    private static final Handler instance = new PopupHandler();

    public PopupHandler() {
        super("popup");
    }

    public static Handler getInstance() {
        return instance;
    }
}
