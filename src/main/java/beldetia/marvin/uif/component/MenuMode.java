/*
 * Fixed set of three menu-mode constants whose private constructor prevents other instances, so
 * modes compare by identity and print as their label.
 */
package beldetia.marvin.uif.component;

/**
 * Menu mode conventions.
 */
public final class MenuMode {

    public static final MenuMode NORMAL = new MenuMode("Normal");
    public static final MenuMode HIDE_ON_INACTIVE_CONTENT =
            new MenuMode("HideOnInactiveContent");
    public static final MenuMode DISABLE_ON_INACTIVE_CONTENT =
            new MenuMode("DisableOnInactiveContent");

    private final String label;

    private MenuMode(String label) {
        this.label = label;
    }

    // java.lang.Object

    public String toString() {
        return label;
    }
}
