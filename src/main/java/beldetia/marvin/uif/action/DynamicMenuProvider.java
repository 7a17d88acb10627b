package beldetia.marvin.uif.action;

import javax.swing.Action;

/**
 * Menu items may be created on the fly based on the information the item knows about.
 */
public interface DynamicMenuProvider {

    /**
     * Returns actions that show up as menu items during the menu selection.
     * E.g. if the actions depend on the current edited molecule.
     *
     * @return <code>Action[]</code>
     */
    public Action[] getMenuItems();

}
