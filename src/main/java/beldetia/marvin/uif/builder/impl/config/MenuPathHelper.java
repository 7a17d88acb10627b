/*
 * Resolves slash-separated paths to items in a GUIRegistry. The first segment picks the menu bar,
 * a popup or a toolbar; popups and toolbars take their name from the second segment, and the rest
 * is walked child by child by name. For "toolbar/main/Save", firstSegment gives "toolbar" and
 * remainingPath gives "main/Save", so the toolbar named "main" is fetched and its child "Save" is
 * returned.
 */
package beldetia.marvin.uif.builder.impl.config;

import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.model.Item;
import beldetia.marvin.uif.model.ItemGroup;

/**
 * Helper class for menu bar customization.
 * 
 */
class MenuPathHelper {
    private MenuPathHelper() {
    }

    public static final String EMPTY_PATH = "";

    public static final String MENU_BAR = "menubar";

    public static final String POPUP = "popup";

    public static final String TOOL_BAR = "toolbar";

    public static boolean isMenuBarPath(String path) {
        return MENU_BAR.equals(path);
    }

    public static boolean isToolBarPath(String path) {
        return isTopLevelPathOf(TOOL_BAR, path);
    }

    public static boolean isPopupPath(String path) {
        return isTopLevelPathOf(POPUP, path);
    }

    /**
     * "toolbar/main" gives true; "toolbar" gives false because its remaining path is null, and
     * "toolbar/main/x" gives false because one more segment remains.
     */
    private static boolean isTopLevelPathOf(String prefix, String path) {
        String first = firstSegment(path);
        String remaining = remainingPath(path);
        return prefix.equals(first) && remaining != null
                && remainingPath(remaining) == null;
    }

    public static ItemGroup resolveItemGroup(GUIRegistry registry, String path) {
        Item item = resolveItem(registry, path);        
        return item instanceof ItemGroup ? (ItemGroup)item : null;
    }

    /**
     * path must not be null, since equals is called on its first segment. A path that names only
     * the menu bar, a popup or a toolbar returns that group itself.
     */
    public static Item resolveItem(GUIRegistry registry, String path) {
        String first = firstSegment(path);
        String remaining = remainingPath(path);
        if (first.equals(MENU_BAR)) {
            return findItem(registry.getMenuBar(), remaining);
        }

        String name = firstSegment(remaining);
        if (first.equals(POPUP)) {
            return findItem(registry.getPopup(name), remainingPath(remaining));
        } else if (first.equals(TOOL_BAR)) {
            return findItem(registry.getToolBar(name), remainingPath(remaining));
        }
        return null;
    }

    private static Item findItem(ItemGroup parent, String path) {
        if (parent == null) {
            return null;
        }
        // An empty remainder, as from "menubar/", also returns the parent.
        if (path == null || path.length() == 0) {
            return parent;
        }
        String itemName = firstSegment(path);
        String remaining = remainingPath(path);
        Item child = parent.getItem(itemName);
        if (remaining == null) {
            return child;
        }
        // A non-group in the middle of the path ends the search with null.
        return (child instanceof ItemGroup) 
            ? findItem((ItemGroup)child, remaining) : null;
    }

    private static String firstSegment(String path) {
        if (path == null) {
            return null;
        }
        int p = path.indexOf('/');
        return p != -1 ? path.substring(0, p) : path;
    }
    
    private static String remainingPath(String path) {
        if (path == null) {
            return null;
        }
        int p = path.indexOf('/');
        // Returns null rather than an empty string when there is no slash; the callers above use
        // this to detect the last segment.
        return p != -1 ? path.substring(p + 1) : null;
    }
    
}
