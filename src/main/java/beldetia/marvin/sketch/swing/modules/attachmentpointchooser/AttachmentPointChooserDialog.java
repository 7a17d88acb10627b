/*
 * Runs a modal dialog where the user picks which free attachment point of a superatom group a
 * newly drawn bond should use. The constructor keeps the group returned by
 * OccupiedAttachmentPointRemover, which has its occupied points removed. The content panel shows
 * that group through the view creator and registers the dialog as a property listener on the view
 * panel. Marking an atom fires "atomMarked". propertyChange then either stores an approved
 * response and enables OK, or clears the mark and the response. chooseAttachmentPoint drives the
 * whole flow: it detaches the bond, opens the dialog if a choice is needed, re-attaches the bond
 * and applies the chosen order.
 */
package beldetia.marvin.sketch.swing.modules.attachmentpointchooser;

import beldetia.marvin.sketch.modules.SgroupEdit;
import beldetia.marvin.uif.util.swing.AbstractDialog;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

public class AttachmentPointChooserDialog extends AbstractDialog implements AttachmentPointChooser {

    private static final String HELP_LABEL = "help.label";
    private static final String DIALOG_TITLE = "dialog.title";

    private static final Dimension DEFAULT_DIMENSION = new Dimension(350,400);
    private static final Dimension DEFAULT_HELPTEXT_DIMENSION = new Dimension(350, 50);

    private SuperatomSgroup sgroup;
    private ViewPanel viewPanel;
    private int selectedOrder;
    private AttachmentPointChooserResponse response;
    private AminoAcidViewCreator viewCreator;


    /**
     * viewCreator is read by createChooserPanel, so it must be set before buildContentPanel runs.
     */
    public AttachmentPointChooserDialog(Window parent, 
        SuperatomSgroup sgroup,
        AminoAcidViewCreator viewCreator){
        super(parent);
        // The bundle must be set before any getString call, because the title and help text are
        // looked up in it.
        setBundle(getClass().getName());
        setTitle(getString(DIALOG_TITLE));
        this.sgroup = prepareSgroup(sgroup);
        setPreferredSize(DEFAULT_DIMENSION);
        this.viewCreator = viewCreator;
    }

    private SuperatomSgroup prepareSgroup(SuperatomSgroup sgroup) {
        return new OccupiedAttachmentPointRemover().preparateSgroup(sgroup);
    }

    @Override
    protected JComponent buildButtonBar(){
        JComponent buttonBar = buildOKCancelButtonBar();
        // OK starts disabled. Only propertyChange enables it, once a marked atom has at least one
        // free attachment point.
        getOKAction().setEnabled(false);
        return buttonBar;
    }

    /**
    * Creates the help text on top of the dialog and below it
    * a view panel of the {@link SuperatomSgroup}, made by the
    * {@link AminoAcidViewCreator}.
    */
    @Override
    protected JComponent buildContentPanel() {
        JPanel content = new JPanel();
        content.setLayout(new BorderLayout());

        JTextPane textPane = createHelpPane();
        
        this.viewPanel = createChooserPanel();
        // Without this registration, atom marks on the view would never reach propertyChange and
        // OK would stay disabled.
        this.viewPanel.addPropertyChangeListener(this);

        content.add(textPane,BorderLayout.NORTH);
        content.add(viewPanel,BorderLayout.CENTER);
        
        return content;
    }

    private JTextPane createHelpPane() {
        JTextPane textPane = new JTextPane();
        textPane.setContentType("text/html");
        textPane.setText(getString(HELP_LABEL));
        textPane.setEditable(false);
        textPane.setPreferredSize(DEFAULT_HELPTEXT_DIMENSION);
        textPane.setOpaque(false);
        return textPane;
    }

    private ViewPanel createChooserPanel() {
        return this.viewCreator.createViewPanel(this,this.sgroup,new AtomSelectionClickListener(this));
    }

    @Override
    public void reset() {
        // Clearing the response makes getUserResponse report an unapproved result again.
        response = null;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if("atomMarked".equals(evt.getPropertyName())){
            MolAtom atom = findAtomByMark(evt.getNewValue().toString());
            // A mark that resolves to no atom, or to an atom with no free orders, is undone. OK is
            // disabled, so neither the OK button nor a double click can confirm it.
            if(atom == null || sgroup.getFreeAttachmentPointOrders(atom).isEmpty()){
                getOKAction().setEnabled(false);
                viewPanel.getCanvas(0).removeAtomMark(false);
                response = null;
            }else{
                // Takes the first order listed for the atom. For example, an atom with orders [2,
                // 3] gives a response approved with order 2.
                selectedOrder = sgroup.getAttachmentPointOrders(atom).get(0);
                response = new AttachmentPointChooserResponse(true, selectedOrder);
                getOKAction().setEnabled(true);
            }
        }
    }

    /**
     * The mark is expected as comma-separated text with the atom index in the second segment. For
     * example, "0,5" yields atom 5 of the group, while an index of -1 yields null.
     */
    private MolAtom findAtomByMark(String mark) {
        assert mark.length() >= 3 && mark.contains(",");
        String[] segments = mark.split("\\,");
        int atomIndex =  Integer.parseInt(segments[1]);
        return -1 != atomIndex ? sgroup.getAtom(atomIndex) : null;
    }

    @Override
    public AttachmentPointChooserResponse getUserResponse() {
        // Never returns null. With no valid mark, the result is unapproved with order 0, which the
        // response constructor accepts because it is not approved.
        if(response == null){
            return new AttachmentPointChooserResponse(false,0);
        }else{
            return response;
        }
    }
    
    /**
     * Lets the user choose the attachment point that a bond just drawn to a
     * contracted superatom takes, if the group offers more than one.
     *
     * @return true if a point was chosen and the bond moved to it
     */
    public static boolean chooseAttachmentPoint(Component parent, MolBond bond) {
        // Picks atom1 if it is an SgroupAtom, otherwise atom2. The check below rejects the case
        // where neither end belongs to a superatom group.
        MolAtom atom = bond.getAtom1() instanceof SgroupAtom ? bond.getAtom1() : bond.getAtom2();
        if (!(atom instanceof SgroupAtom) || !(((SgroupAtom) atom).getSgroup() instanceof SuperatomSgroup)) {
            return false;
        }
        SuperatomSgroup sg = (SuperatomSgroup) ((SgroupAtom) atom).getSgroup();
        Molecule mol = sg.getParentMolecule();
        AttachmentPointChooserResponse response;
        // The bond stays detached while the free points are counted and the dialog runs. The
        // finally block re-adds it on every path, including the early false return and any
        // exception.
        mol.removeBond(bond);
        try {
            if (!isAttachmentPointChoiceNeeded(atom)) {
                return false;
            }
            // A null parent or a Window is used directly. Any other component is replaced by its
            // nearest window ancestor.
            Window w = parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
            AttachmentPointChooserDialog d = new AttachmentPointChooserDialog(w, sg, new DefaultAminoAcidViewCreator());
            // The response is read right after open, which relies on the modal dialog blocking
            // until it is closed.
            d.setModal(true);
            d.open();
            response = d.getUserResponse();
            d.dispose();
        } finally {
            mol.add(bond);
        }
        if (response.isApproved()) {
            // The bond is moved to the chosen order only after it has been added back to the
            // molecule.
            SgroupEdit.useAttachmentPoint(bond, sg, response.getSelectedAttachPointOrder());
        }
        return response.isApproved();
    }

    /**
     * Recalculates the group's attachment points before counting. A choice is needed only when
     * more than one point is free, and any atom that is not an SgroupAtom gives false.
     */
    public static boolean isAttachmentPointChoiceNeeded(MolAtom atom){
        if(atom instanceof SgroupAtom){
            ((SgroupAtom) atom).getSgroup().calculateAttachmentPoints();
            if( ((SgroupAtom) atom).getSgroup().getFreeAttachmentPointCount() > 1){
                return true;
            }
        }
        return false;
    }
    
}
