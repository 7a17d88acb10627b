package beldetia.marvin.sketch.swing.actions.bond;

import beldetia.marvin.sketch.swing.actions.AbstractSelectionAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.marvin.uif.action.manager.EnumeratedAction;
import beldetia.struc.MolBond;

import javax.swing.Action;

/**
 * Align to bond command.
 *
 * Alignment can be horizontal or vertical.
 */
public final class AlignToBondAction
        extends AbstractSelectionAction
        implements PopupActionProvider, EnumeratedAction {

    private int alignment;

    public AlignToBondAction() {
    }

    /**
     * The alignment stays 0 until setValue is called.
     */
    public void setValue(Integer value) {
        alignment = value;
    }

    public Integer[] getValues() {
        // The alignment codes offered, in this order; each is passed unchanged to alignToBond.
        return new Integer[]{1,
                             0
        };
    }

    /**
     * Align structure according to the selected bond.
     *
     * @param sel
     *        the currently selected bond
     */
    @Override
    protected void actionPerformed(Object sel) {
        MolBond bond = (MolBond) sel;
        getCanvas().alignToBond(bond, alignment);
    }

    /**
     * Returns the current selected {@link MolBond} of the panel, if any.
     * @return
     *      The selected {@link MolBond}, otherwise {@code null}.
     */
    @Override
    protected Object getSelection() {
        return getSelectedBond();
    }

    /**
     * Returns {@code true} if the specified Object is a {@code MolBond}, otherwise {@code false}.
     *
     * @param sel
     *        Result of #{@code getSelection}.
     * @return 
     *      {@code true} if the specified Object is a {@code MolBond},
     *      otherwise {@code false}.
     */
    @Override
    protected boolean isEnabledFor(Object sel) {
        // instanceof also rejects null, so the action is disabled without a bond.
        return (sel instanceof MolBond);
    }

    @Override
    public Action createLocalInstance(Context context) {
        // The bond comes from the popup context, not from the panel selection. Without one, no
        // instance is created.
        MolBond bond = (MolBond)context.lookup(MolBond.class);
        if (bond == null) {
            return null;
        }
        return createLocalInstance(bond);
    }

    /**
     * A value that is not an Integer fails the cast with ClassCastException.
     */
    public void setValue(Object value) {
        setValue((Integer) value);
    }
}
