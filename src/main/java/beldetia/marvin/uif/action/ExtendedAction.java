/*
 * Extra property keys beyond the standard Swing ones, stored and read through Action's putValue
 * and getValue.
 */
package beldetia.marvin.uif.action;

import javax.swing.Action;

public interface ExtendedAction extends Action {

    String SELECTED = "Selected";
    String NAME_PATTERN = "NamePattern";
    String HELP_ID = "HelpID";
    String RADIO = "Radio";
    String VISIBLE = "Visible";
    String VISIBLE_IN_POPUP = "VisibleInPopup";
    String DISABLED_ACTION_VISIBLE_IN_POPUP = "DisabledActionVisibleInPopup";

}
