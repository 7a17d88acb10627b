package beldetia.marvin.uif.model;

import beldetia.marvin.uif.util.PublicCloneable;
import beldetia.marvin.uif.util.bean.Observable;

import java.io.Serializable;

/**
 * An entry of a menu, toolbar or popup: an action reference, a separator or
 * a group of items. Its ID is the ID of the action it shows.
 */
public interface Item extends PublicCloneable, Serializable, Observable {

    String getID();

    /**
     * @return the display properties overriding the action's, or null
     */
    DisplayProperties getDisplayProperties();

    boolean isVisible();

    /** Sets the visibility; fires <tt>"visible"</tt>. */
    void setVisible(boolean visible);

    boolean isSeparator();

    /**
     * @return the group holding this item, or null
     */
    ItemGroup getParent();

    Object clone();
}
