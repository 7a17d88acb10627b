package beldetia.marvin.sketch.swing.actions.template;

import beldetia.marvin.sketch.BondSM;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchModeAction;
import beldetia.marvin.uif.action.DynamicMenuProvider;
import beldetia.marvin.uif.action.manager.EnumeratedAction2;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import javax.swing.Action;

/**
 * <p/>
 * Action to activate the bond drawing mode. The tool changes the draw mode and the type of the bond added to the molecule.
 * It is implemented as an enumerated action with an Enum parameter.
 * The Enum parameter is the {@link beldetia.marvin.sketch.swing.actions.template.BondType} enum.
 */
public class BondModeAction extends AbstractSketchModeAction implements DynamicMenuProvider, EnumeratedAction2 {

    /**
     * Shared zero-length result from getMenuItems, so a disallowed bond gets no menu entry.
     */
    private static final Action[] emptyActions = new Action[0];

    private MolBond bond;
    /**
     * One-bond molecule built from the bond's flags and passed to the editor's isAllowed check in
     * update and getMenuItems.
     */
    private Molecule bondMol;


    /**
     * Creates a new bond action. The bond type must be set later.
     */
    public BondModeAction() {
    }


    /**
     * Creates a new bond action bound to the SketchPanel containing the molecule.
     * @param panel the panel containing the molecule
     * @param flags the bond type
     */
    public BondModeAction(SketchPanel panel, int flags){
    	// The flags become a bond through a freshly built one-bond molecule, so both constructors
    	// end in setBond.
    	this(panel, bondForFlags(flags));
    }

    /**
     * Creates a new bond action bound to the SketchPanel containing the molecule.
     * @param panel the panel containing the molecule
     * @param bond the bond type
     */
    public BondModeAction(SketchPanel panel, MolBond bond){
    	super(panel);
    	setBond(bond);
    }

    @Override
    public Class getType() {
        return BondType.class;
    }

    /**
     * Sets the type of the bond used for the mode
     * @param bondType the bond type
     */
    public void setValue(BondType bondType) {
        setBond(bondForFlags(bondType.getValue()));
    }


	/**
	 * Always replace bond and bondMol together. isModeSelected and createSketchMode read bond,
	 * while update and getMenuItems read bondMol.
	 */
	private void setBond(MolBond bond) {
		this.bond = bond;
		bondMol = BondSM.createBondMol(bond.getFlags());
	}

    private static MolBond bondForFlags(int flags) {
    	return BondSM.createBondMol(flags).getBond(0);
    }



    /**
     * The mode is selected if a bond with the same flags and atom pair is set.
     * Usually called internally.
     * @return if the mode is selected
     */
    @Override
    protected boolean isModeSelected() {
		if (super.isModeSelected()) {
			return true;
		} else {
	        SketchMode sketchMode = getEditor().getSketchMode();
	        // Exact class comparison, so a subclass of BondSM never counts as this mode.
	        if (sketchMode == null || sketchMode.getClass() != BondSM.class){
	        	return false;
	        }
	        // Compares against the first bond of the active mode's molecule. bondsMatch accepts
	        // the two atoms in either order.
	        MolBond bond = ((BondSM) getEditor().getSketchMode()).getMol().getBond(0);
	        try {
	            return Utils.bondsMatch(this.bond, bond);
	        } catch (NullPointerException e) {
	            throw e;
	        }

		}
    }

    /**
     * Creates a {@link beldetia.marvin.sketch.BondSM}, initialized with the bond type corresponding to the
     * Enum value.
     *
     * @return the created sketch mode
     */
    @Override
    protected SketchMode createSketchMode() {
       return new BondSM(getEditor(), bond);
    }

    /**
     * Updates the state of the action button. The bond action is disabled if the
     * editor does not allow the bond.
     */
    protected void update() {
    	super.update();
        setEnabled(isBondAllowed());
    }

    private boolean isBondAllowed(){
    	return getEditor().isAllowed(bondMol);
    }

	/**
	 * Implementation of the {@link beldetia.marvin.uif.action.DynamicMenuProvider} interface. Called internally.
	 */
    public Action[] getMenuItems() {
    	// Checked on every menu build, so the entry disappears while the editor rejects the bond.
    	if (!isBondAllowed()){
    		return emptyActions;
    	}
        return new Action[]{this};
    }

	@Override
	public void setValue(Enum value) {
		// A value that is not a BondType throws ClassCastException.
		setValue((BondType) value);

	}

}
