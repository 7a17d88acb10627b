package beldetia.marvin.uif.action;

import javax.swing.Action;

/**
 * Popup actions are actions that are context dependent and shown when the popup menu is selcted.
 * Typically popup actions are disabled globally and enabled locally to a particular container.
 *
 */
public interface PopupActionProvider extends Action {

    /**
     * Creates an action that has been enabled for the container.
     *
     * @param context the context in which the action belongs to
     * @return <code>Action</code> an instance of the <code>PopupActionProvider</code>,
     * goverened by the container.
     */
    public Action createLocalInstance(Context context);

}
