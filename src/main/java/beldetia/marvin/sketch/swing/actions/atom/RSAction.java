package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSelectionToggleAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.marvin.uif.action.manager.EnumeratedAction;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.StereoConstants;

import java.lang.ref.WeakReference;

import javax.swing.Action;

/**
 * RS Atom Parity command.
 *
 * May be used to set parity on stereogenic atoms. 
 */
public class RSAction extends AbstractSelectionToggleAction 
                            implements PopupActionProvider, EnumeratedAction {
    
    /**
     * Stereo type constant as defined in MolAtom.
     * 
     * @see beldetia.struc.MolAtom
     */
    private int stereo;
    
    /**
     * Caches the result of a chirality query.
     */
    private WeakReference cachedAtomRef;
    
    /**
     * The cached atom chirality.
     * 
     * @see #isSelected(Object)
     * @see #isEnabledFor(Object)
     */
    private int cachedChirality;

    /**
     * Used for enumerated instances; stereo keeps 0 until setValue is called.
     */
    public RSAction() {
        super(true);
    }    
    
    public Integer[] getValues() {
        return new Integer[] {
            StereoConstants.CHIRALITY_EITHER,
            StereoConstants.CHIRALITY_R,
            StereoConstants.CHIRALITY_S,
        };
    }    
    
    public void setValue(Integer value) {
        this.stereo = value;
    }
    
    /**
     * Creates a new instance.
     * 
     * @param panel 
     *        panel where served by the action
     * @param stereo 
     *        stereo type id
     */
    public RSAction(SketchPanel panel, int stereo) {
        super(panel, true);
        this.stereo = stereo;
        stateChanged();
    }
    
    @Override
    protected void actionPerformed(Object sel) {
        MolAtom atom = (MolAtom)sel;
        getCanvas().setStereo(atom, stereo);
    }
    
    /**
     * Returns the current selected {@link MolAtom} of the panel, if any.
     * @return 
     *        The selected {@link MolAtom}, otherwise {@code null}.
     */
    @Override
    protected Object getSelection() {
        MolAtom atom = getSelectedAtom();
        return isNormalAtom(atom)? atom : null;
    }
    
    /**
     * Returns true if the selected atom has a chirality, false otherwise.
     *
     * @param sel
     *        Result of #{@code getSelection}.
     * @return
     *        {@code false} if {@code sel} is null,
     *        {@code false} if the atom has no chirality, otherwise {@code true}.
     */
    @Override
    protected boolean isEnabledFor(Object sel) {
        if (sel == null) {
            return false;
        }
        
        // To avoid double cost, we keep the result of the query.
        int cacheChirality = calcAtomChirality((MolAtom) sel);
        // The atom and its chirality are written under one lock so isSelected never pairs one atom
        // with another atom's chirality. The weak reference lets a deleted atom be collected even
        // while it is cached.
        synchronized (this) {
            cachedAtomRef = new WeakReference(sel);
            cachedChirality = cacheChirality;
            
            // Any nonzero chirality code enables the action; zero disables it.
            return cacheChirality == 0 ? false : true;
        }
    }
    
    /**
     * Calculates the chirality of an atom.
     * 
     * @param atom
     *        The current selected atom.
     * @return 
     *        chirality code
     * 
     * @see beldetia.struc.MolAtom
     */
    private int calcAtomChirality(MolAtom atom) {
        Molecule mol = getEditor().getMol();
        try {
            // The query runs with GUI contraction off. The finally block always sets it back to
            // true, even if the query throws.
            mol.setGUIContracted(false);
            MoleculeGraph mg = mol.getGraphUnion();
            int ix = mg.indexOf(atom);
            // When the graph union is not a Molecule and S-groups exist, the chirality is computed
            // on a fresh molecule fused with a clone. The atom is found by index in the clone,
            // then by identity in the fused copy, so the edited graph is not changed.
            if (!(mg instanceof Molecule) && ix >= 0 && mol.getSgroupCount() > 0) {
                MoleculeGraph graphCopy = (MoleculeGraph) mg.clone();
                MolAtom atomCopy = graphCopy.getAtom(ix);
                mg = (Molecule) mol.newInstance();
                mg.fuse(graphCopy);
                ix = mg.indexOf(atomCopy);
            }
            // An atom that is not found (index -1) yields 0, the same as no chirality.
            return ix >= 0 ? mg.getChirality(ix) : 0;
        } finally {
            mol.setGUIContracted(true);
        }
    }

    /**
     * Returns true if the current value of the chirality of an atom
     * is the same as the value stored in {@code stereo}.
     * 
     * @param sel
     *        Result of #{@code getSelection}.
     * @return 
     *        {@code true} if the current value of the chirality on an atom
     *        is the same as the value stored in {@code stereo}, otherwise
     *        {@code false}.
     * @see beldetia.struc.MolAtom 
     */
    @Override
    protected boolean isSelected(Object sel) {
        // The result of the query from isEnabledFor(Object) is reused.
        int chirality = -1;
        synchronized (this) {
            // The cache is used only for the same atom instance, compared by identity. Once the
            // referent is collected, get() returns null and a non-null selection misses.
            if (sel == cachedAtomRef.get()) {
                chirality = cachedChirality;
            }
        }
        
        // If no cached result is available.
        if (chirality == -1) {
            chirality = calcAtomChirality((MolAtom) sel);
        }
        
        // The chirality code is compared directly with stereo, so the values from getValues must
        // use the same codes that getChirality returns.
        return (chirality == stereo);
    }
    
    @Override
    public Action createLocalInstance(Context context) {
        MolAtom atom = lookupAtom(context);
        return createLocalInstanceIfEnabled(atom);
    }
    
    public void setValue(Object value) {
        setValue((Integer)value);
    }      
}
