/*
 * Lists isotope choices for the selected atom and rebuilds them on every update, because they
 * depend on its element. A none entry with value 0 comes first. Then each mass number from 0 to
 * 299 for which MolAtom.isotopeType is positive gets an entry through addIsotopeAction. Hydrogen
 * masses 2 and 3 also get a second entry labelled with the isotope's own symbol. When no mass
 * qualifies, the result is an empty array rather than a lone none entry.
 */
package beldetia.marvin.sketch.swing.actions.atom;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractDynamicAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MolAtom;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;

public class AtomIsotopeListAction extends AbstractDynamicAction implements PopupActionProvider {
    
    private static final ResourceBundle resources = 
                      ResourceBundle.getBundle(AtomIsotopeListAction.class.getName());

    /**
     * Creates an AtomIsotopeListAction.
     */
    public AtomIsotopeListAction() {
    }
    
    /**
     * Creates a global AtomIsotopeListAction.
     */
    public AtomIsotopeListAction(SketchPanel panel) {
        super(panel);
    }

    /**
     * Returns the selected atom.
     */
    @Override
    protected Object getSelection() {
        return getSelectedAtom();
    }

    /**
     * Creates IsotopeActions.
     */
    @Override
    protected Action[] createActions(Object selection) {
        if(selection == null) {
            return new Action[0];
        }
        MolAtom atom = (MolAtom)selection;
        List list = new ArrayList();
        
        list.add(new IsotopeAction(getPanel(), atom,
                                   resources.getString("noneLabel"),
                                   0));
        int atno = atom.getAtno();
        // Masses of 300 and above are never offered.
        for(int i = 0; i < 300; i++) {
            int isotopeType = MolAtom.isotopeType(atno, i);
            if(isotopeType > 0) {
                addIsotopeAction(list, atom, i, isotopeType, false);
                if(atno == 1 &&
                   (i == 2 || i == 3)) {
                    addIsotopeAction(list, atom, i, isotopeType, true);
                }
            }
        }
        // A size of 1 means only the none entry was added.
        return list.size() > 1 ? (Action[])list.toArray(new Action[list.size()]) 
                                : new Action[0];
    }

    /**
     * Example: with element symbol S, mass 13, type 2 and the plain symbol, the label is S-13 *,
     * and with type 1 it is S-13.
     */
    private void addIsotopeAction(List list, MolAtom atom, int isotope, int type, boolean useIsotopeSymbol) {
        int atno = atom.getAtno();
        String symbol = MolAtom.symbolOf(atno);
        String isotopeSymbol = MolAtom.symbolOf(atno, isotope);
        StringBuffer buffer = new StringBuffer(useIsotopeSymbol?isotopeSymbol:symbol);
        // The mass suffix is dropped only for an isotope-symbol entry whose symbol differs from
        // the element symbol.
        if (!useIsotopeSymbol || isotopeSymbol.equals(symbol)) {
            buffer.append('-');
            buffer.append(isotope);
        }
        if(type > 1) {
            buffer.append(" *");
        }
        // Masses here stay below 300, which is under 0x1000, so the OR leaves the mass in the low
        // bits and gives the two hydrogen entries for one mass different values.
        if (useIsotopeSymbol) {
            // flag the value of the entry shown with the isotope's own symbol
            isotope |= 0x1000;
        }
        list.add(new IsotopeAction(getPanel(), atom, buffer.toString(), isotope));
    }
    
    /**
     * Recreates the IsotopeActions for the selection.
     */
    @Override
    protected Action[] updateActions(Action[] actions, Object selection) {
        return createActions(selection);
    }
    
    /**
     * Creates a local instance for the atom under the mouse.
     * <br><b>(after a right click on the canvas)</b>
     */
    @Override
    public Action createLocalInstance(Context context) {
        MolAtom atom = lookupAtom(context);
        return (atom != null) ? createLocalInstance(atom) : null; 
    }
}
