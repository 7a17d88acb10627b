/*
 * Opens the panel's bond property editor dialog for the selected bond. It also provides a per-bond
 * local instance when a bond is found in a popup context. The enabled state depends only on
 * whether the selection is a MolBond.
 */
package beldetia.marvin.sketch.swing.actions.bond;

import beldetia.marvin.sketch.swing.actions.AbstractSelectionAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MolBond;

import javax.swing.Action;

/**
 * {@link Action} for editing single bond properties.
 */
public class EditBondPropertiesAction extends AbstractSelectionAction
        implements PopupActionProvider {
    
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = -3145863133675690585L;
    
    @Override
    public Action createLocalInstance(final Context context) {
        final MolBond bond = lookupBond(context);
        // Returns null when the context lookup finds no bond.
        return (bond != null) ? createLocalInstance(bond) : null;
    }
    
    @Override
    protected Object getSelection() {
        return getSelectedBond();
    }

    @Override
    protected void actionPerformed(final Object selected) {
        getPanel().showBondPropertyEditorDialog((MolBond) selected);
    }

    @Override
    protected boolean isEnabledFor(final Object selected) {
        // A null selection also fails instanceof, so this reports false when no bond is selected.
        return (selected instanceof MolBond);
    }
    
}
