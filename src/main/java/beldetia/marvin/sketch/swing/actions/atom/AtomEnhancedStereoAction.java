/*
 * Acts as an ActionFactory that yields two enhanced stereo menus: command atomEnhancedStereo with
 * MAX_STEREO_ITEMS group items per stereo type, and atomEnhancedStereo2 with none. Each menu wraps
 * an AtomEnhancedStereoListAction sized by that count and stores its command under
 * ACTION_COMMAND_KEY.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.uif.module.ActionFactory;

import javax.swing.Action;

public class AtomEnhancedStereoAction extends CustomMenuAction implements ActionFactory {

    private static final String ENHANCED_STEREO_ALT_COMMAND = "atomEnhancedStereo2";
    private static final String ENHANCED_STEREO_COMMAND = "atomEnhancedStereo";

    /**
     * Creates an action without a list action.
     */
    public AtomEnhancedStereoAction() {
        super(null);
    }

    /**
     * Creates an action with the given command and number of group items.
     */
    public AtomEnhancedStereoAction(String command, int maxItems) {
        super(new AtomEnhancedStereoListAction(maxItems));
        putValue(Action.ACTION_COMMAND_KEY, command);
    }

    /**
     * Creates the AtomEnhancedStereoActions.
     */
    @Override
    public Action[] createActions() {
        // With MAX_STEREO_ITEMS 2 the first menu lists eight entries, and the second, with no
        // numbered groups, lists four.
        return new Action[] {
                                new AtomEnhancedStereoAction(ENHANCED_STEREO_COMMAND,
                                                             AtomEnhancedStereoListAction.MAX_STEREO_ITEMS),
                                new AtomEnhancedStereoAction(ENHANCED_STEREO_ALT_COMMAND, 0) };
    }

}
