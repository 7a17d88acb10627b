/*
 * Immutable value holding six rendering flags for bound widgets. The shorter constructors take the
 * flags they are not given from GUIDefaults and set enabled to true. equals and hashCode cover all
 * six flags, so instances compare by value and can serve as map keys.
 */
package beldetia.marvin.uif.controller.impl.binding;

import beldetia.marvin.uif.action.GUIDefaults;

/**
 * The rendering settings bound widgets follow: icons and mnemonics in menus,
 * icons, text and large icons on toolbars, and whether the widgets may be
 * enabled at all. Immutable.
 */
public final class ConfigurationContext {

    private final boolean menuIcons;
    private final boolean menuMnemonic;
    private final boolean toolbarIcons;
    private final boolean toolbarText;
    private final boolean largeToolbarIcons;
    private final boolean enabled;

    /**
     * Takes both menu flags from GUIDefaults, then chains to the two-argument constructor for the
     * rest.
     */
    public ConfigurationContext() {
        this(GUIDefaults.getDefaultMenuIconVisible(), GUIDefaults.getDefaultMnemonicVisible());
    }

    /**
     * The toolbar flags are read from GUIDefaults once and stored, so later changes to the
     * defaults do not reach an existing instance.
     */
    public ConfigurationContext(boolean menuIcons, boolean menuMnemonic) {
        this(menuIcons, menuMnemonic, GUIDefaults.getDefaultToolBarIconVisible(),
            GUIDefaults.getDefaultToolBarTextVisible(), GUIDefaults.getDefaultUseLargeToolBarIcons(), true);
    }

    public ConfigurationContext(boolean menuIcons, boolean menuMnemonic, boolean toolbarIcons,
            boolean toolbarText, boolean largeToolbarIcons, boolean enabled) {
        this.menuIcons = menuIcons;
        this.menuMnemonic = menuMnemonic;
        this.toolbarIcons = toolbarIcons;
        this.toolbarText = toolbarText;
        this.largeToolbarIcons = largeToolbarIcons;
        this.enabled = enabled;
    }

    public boolean isMenuIconsEnabled() {
        return menuIcons;
    }

    public boolean isMenuMnemonicEnabled() {
        return menuMnemonic;
    }

    public boolean isToolbarIconsEnabled() {
        return toolbarIcons;
    }

    public boolean isToolbarTextEnabled() {
        return toolbarText;
    }

    public boolean getUseLargeToolBarIcons() {
        return largeToolbarIcons;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean equals(Object obj) {
        // instanceof also rejects null. Because the class is final, no subclass can make equals
        // asymmetric.
        if (!(obj instanceof ConfigurationContext)) {
            return false;
        }
        ConfigurationContext c = (ConfigurationContext) obj;
        return menuIcons == c.menuIcons && menuMnemonic == c.menuMnemonic && toolbarIcons == c.toolbarIcons
            && toolbarText == c.toolbarText && largeToolbarIcons == c.largeToolbarIcons && enabled == c.enabled;
    }

    public int hashCode() {
        // Each flag owns one bit, so the hash is a mask from 0 to 63 and two contexts share a hash
        // only when they are equal. With only menuIcons and enabled set, the hash is 1 | 32 = 33.
        return (menuIcons ? 1 : 0) | (menuMnemonic ? 2 : 0) | (toolbarIcons ? 4 : 0)
            | (toolbarText ? 8 : 0) | (largeToolbarIcons ? 16 : 0) | (enabled ? 32 : 0);
    }
}
