/*
 * Fixed defaults for menu and toolbar appearance, exposed as static methods on a class that cannot
 * be instantiated; only the mnemonic default is computed, being false whenever Utils.isLafAqua
 * returns true.
 */
package beldetia.marvin.uif.action;

import beldetia.marvin.uif.util.Utils;

/**
 * Constants that can be used to define global GUI preferences.
 */
public final class GUIDefaults {

    private GUIDefaults() {
    }

    public static int getDefaultMenuIconSize() {
        return 16;
    }

    public static boolean getDefaultMenuIconVisible() {
        return true;
    }

    public static boolean getDefaultMnemonicVisible() {
        return !Utils.isLafAqua();
    }

    public static boolean getDefaultUseLargeToolBarIcons() {
        return true;
    }

    public static boolean getDefaultToolBarIconVisible() {
        return true;
    }

    public static boolean getDefaultToolBarTextVisible() {
        return false;
    }

}
