/*
 * Activates the chain drawing tool, where the ring field picks between chain and ring drawing for
 * the ChainSM it creates. setValue sets ring and also builds mol, the one-bond molecule that
 * update passes to the editor's isAllowed check. mol stays null until setValue runs, because
 * neither constructor sets it. isModeSelected reports true only while the editor holds a ChainSM
 * whose tool flag equals ring.
 */
package beldetia.marvin.sketch.swing.actions.template;

import beldetia.marvin.sketch.BondSM;
import beldetia.marvin.sketch.ChainSM;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchModeAction;
import beldetia.marvin.uif.action.DynamicMenuProvider;
import beldetia.marvin.uif.action.manager.EnumeratedAction;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import javax.swing.Action;

/**
 *
 * Action that activates the chain drawing mode.
 */
public class ChainModeAction extends AbstractSketchModeAction implements DynamicMenuProvider, EnumeratedAction {

    private static final long serialVersionUID = -8205394414970452964L;

    private Molecule mol;

    private boolean ring;

    public ChainModeAction() {
    }

    /**
     *
     * Creates a new chain action performing in {@code panel} with integer type argument.
     * @param panel the panel containing the molecule
     * @param type type of the tool. 0 means chain, 1 means ring
     */
    public ChainModeAction(SketchPanel panel,int type){
        super(panel);
        // Only 1 selects ring drawing; 0 and any other number give a chain.
        ring = type==1;
    }

    @Override
    protected SketchMode createSketchMode() {
        return new ChainSM(getEditor(),ring);
    }


    @Override
    protected boolean isModeSelected() {
        SketchMode sketchMode = getEditor().getSketchMode();
        if (sketchMode == null || sketchMode.getClass() != ChainSM.class) {
            return false;
        }
        // The exact-class check above lets subclasses of ChainSM count as unselected.
        return ((ChainSM) getEditor().getSketchMode()).getTool() == ring;

    }


    @Override
    protected void update() {
    	super.update();
        setEnabled(isChainAllowed());
    }

    private boolean isChainAllowed(){
        return getEditor().isAllowed(mol);
    }

    @Override
    public Integer[] getValues() {
        // These two values line up with setValue, where 0 means chain and 1 means ring.
        return new Integer[]{0,1};
    }


    public void setValue(Integer value) {
        ring = value.intValue()==1;
        // The same integer also serves as the bond flags of the molecule checked by isAllowed, so
        // 1 builds a molecule from flag value 1.
        setBondMol(bondForFlags(value.intValue()));
    }

    private static MolBond bondForFlags(int flags){
    	return BondSM.createBondMol(flags).getBond(0);
    }

    private void setBondMol(MolBond bond){
        // Only the flags of the bond are kept; a fresh molecule is built from them.
        mol = BondSM.createBondMol(bond.getFlags());
    }


	/**
	 * Implementation of the {@link beldetia.marvin.uif.action.DynamicMenuProvider} interface. Called internally.
	 */
	public Action[] getMenuItems() {
		return new Action[]{this};
	}


	@Override
	public void setValue(Object value) {
		setValue((Integer) value);
	}
}
