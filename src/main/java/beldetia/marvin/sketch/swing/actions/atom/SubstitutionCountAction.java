package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.actions.AbstractSelectionToggleAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.marvin.uif.module.ActionFactory;
import beldetia.struc.MolAtom;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

/**
 * Sets the substitution count of an atom.
 */
public class SubstitutionCountAction extends AbstractSelectionToggleAction
                    implements PopupActionProvider, ActionFactory {
      
    /**
     * Prefix of every command key, e.g. "s3" gives "atomSubst.s3" and "Off" gives "atomSubst.off".
     */
    private static final String actionKeyPrefix = "atomSubst.";
    
    /**
     * Defines the substitution count of an atom.
     */
    private int substituentCount;
    
    /**
     * Counts used by createActions: -1 means off, -2 means as drawn, and 0 to 6 are explicit
     * counts.
     */
    public SubstitutionCountAction(int substituentCount) {
        super(true);
        this.substituentCount = substituentCount;
    }

    /**
     * The count stays 0 here.
     */
    public SubstitutionCountAction() {
        super(true);
    }
    
    /**
     * Returns {@code true} if the substitution count value of a MolAtom is
     * the same as the value stored in {@code substituentCount}, otherwise
     * {@code false}.
     * 
     * @param sel 
     *        Result of #{@code getSelection}.
     * @return 
     *        {@code true} if the substitution count value of a MolAtom is
     *        the same as the value stored in {@code substituentCount},
     *        otherwise {@code false}.
     */
    @Override
    protected boolean isSelected(Object sel) {
        MolAtom atom = (MolAtom) sel;
        // Selected only when the "s" query property equals this instance's count exactly,
        // including the -1 and -2 codes.
        return (atom.getQPropAsInt("s") ==
                substituentCount);
    }
    
    /**
     * Sets substitution count of the current selected {@link MolAtom}.
     * 
     * @param sel 
     *        the selected {@link MolAtom}.
     */
    @Override
    protected void actionPerformed(Object sel) {
        MolAtom atom =(MolAtom)sel;
        // The edit goes through the editor by atom index, not by the atom object.
        getEditor().abEdit(39,
                            getEditor().indexOf(atom),
                            substituentCount);
    }
    
    /**
     * Returns the current selected {@link MolAtom} of the panel, if any.
     * @return
     *        The selected {@link MolAtom}, otherwise {@code null}.
     */
    @Override
    protected Object getSelection() {
        return getSelectedAtom();
    }
    
    /**
     * Returns {@code true} if the specified input object is an instance of
     * MolAtom and it is a normal atom, otherwise false.
     *
     * @param sel
     *        result of #{@code getSelection}.
     * @return
     *        {@code false} if selection is not a {@link MolAtom},
     *        {@code false} if the atom is not a normal atom,
     *        otherwise {@code true}.
     */
    @Override
    protected boolean isEnabledFor(Object sel) {
        // instanceof also rejects null.
        return sel instanceof MolAtom && isNormalAtom((MolAtom) sel);
    }
   
    public Action createLocalInstance(Context context) {
        MolAtom atom = lookupAtom(context);
        // Without an atom in the context, no local instance is created.
        return atom != null? createLocalInstanceIfEnabled(atom) : null;
    }
    
    @Override
    public Action[] createActions() {
        List<Action> actionList = new ArrayList<Action>();
        actionList.add(
                createCountAction(-1, "Off", "Substitution count off", 
                                "Removes the substitution count atomic property"));
        actionList.add(
                createCountAction(-2, "s*", "Substitution count as drawn", 
                                "Set the number of non-hydrogen substituents to be as drawn"));
        // Seven explicit counts, 0 through 6, follow the two special items. Menu order follows
        // insertion order.
        for (int i = 0; i < 7; i++) {
            actionList.add(
                createCountAction(i, "s" + i, substituentLabel(i), 
                                "Set the number of non-hydrogen substituents to " + i));
        }
        
        return actionList.toArray(new Action[actionList.size()]);
    }

    /**
     * Returns the label for each items of the substitution count submenu.
     *
     * @param subst
     *        the number of non-hydrogen substituents on an atom.
     * @return 
     *        the label for each items of the substitution count submenu.
     */
    private String substituentLabel(int subst) {
        String substituentLabel = subst + " Substituent";
        // Only counts above 1 get a plural: 0 gives "0 Substituent", 1 gives "1 Substituent", 2
        // gives "2 Substituents".
        if (subst > 1) {
            substituentLabel = substituentLabel + "s";
        }
        
        return substituentLabel;
    }
    
    /**
     * Each menu item is a separate instance carrying its own count.
     */
    private static Action createCountAction(int substituents, String name, 
                    String shortDescription, String longDescription) {
        Action action = new SubstitutionCountAction(substituents);
        // The name is lowercased into the key, e.g. "s*" gives "atomSubst.s*".
        action.putValue(Action.ACTION_COMMAND_KEY, actionKeyPrefix + name.toLowerCase());
        action.putValue(Action.NAME, name);
        action.putValue(Action.SHORT_DESCRIPTION, shortDescription);
        action.putValue(Action.LONG_DESCRIPTION, longDescription);
        
        return action;
    }
}
