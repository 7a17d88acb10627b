/*
 * Declares a GUI configuration: an ID, a parent ID and a display name, one menu bar group, popups
 * and toolbars each looked up by ID, and a large-icon flag. Implementations are bean-observable,
 * publicly cloneable and externalizable, and they report added and removed menu bars, toolbars and
 * popups to registry listeners.
 */
package beldetia.marvin.uif.model;

import beldetia.marvin.uif.util.PublicCloneable;
import beldetia.marvin.uif.util.bean.Observable;

import java.io.Externalizable;

/**
 * Holds the menu bar, the toolbars and the popups of a GUI configuration.
 */
public interface GUIRegistry extends Observable, PublicCloneable, Externalizable {

    String getID();

    void setID(String id);

    String getParentID();

    void setParentID(String parentID);

    String getDisplayName();

    void setDisplayName(String displayName);

    ItemGroup getMenuBar();

    void setMenuBar(ItemGroup menuBar);

    ItemGroup getPopup(String id);

    void addPopup(ItemGroup popup);

    void removePopup(String id);

    String[] getPopupIDs();

    ToolBarGroup getToolBar(String id);

    void addToolBar(ToolBarGroup toolBar);

    void removeToolBar(String id);

    String[] getToolBarIDs();

    boolean getUseLargeIcons();

    /** Sets whether toolbars use large icons; fires <tt>"useLargeIcons"</tt>. */
    void setUseLargeIcons(boolean value);

    void addRegistryListener(RegistryListener listener);

    void removeRegistryListener(RegistryListener listener);

    Object clone();
}
