/*
 * Drives the atom popup through a PanelDriver. Each test draws a chain or molecule, right-clicks
 * an atom or an empty spot, picks a menu path, and reads the changed atom property back from the
 * model. Covered are charge, isotope, valence, radical, map, R-groups, link nodes, stereo,
 * attachment points, substitution count, branching and removal, and custom charges. The custom
 * charge helpers run the menu choice on a separate thread, because it blocks while its modal
 * dialog is open, and answer the dialog on the event thread.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.modules.DialogDriver;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.SuperatomSgroup;


import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The atom popup's actions, chosen with a right click on an atom of the
 * sketcher (and from the selection popup and the Edit menu). They need a
 * display: run under xvfb-run.
 */
public class AtomActionsTest {

    @Rule
    public PanelDriver d = new PanelDriver();

    @Test
    public void popupSetsChargeIsotopeValenceRadicalMapAndRGroupAndUndoTakesThemBack() throws Exception {
        // The chain's atoms are given as x, y pairs; atom 1 is the middle one.
        Molecule m = d.chain(-1.54, 0, 0, 0, 1.33, 0.77);
        MolAtom a = m.getAtom(1);
        d.choose(d.rightClick(a), "Charge", "+1");
        assertEquals(1, a.getCharge());
        d.choose(d.rightClick(a), "Isotope", "C-13");
        assertEquals(13, a.getMassno());
        d.choose(d.rightClick(a), "Valence", "5");
        assertEquals(5, a.getValenceProp());
        d.choose(d.rightClick(a), "Radical", "Monovalent");
        assertEquals(1, a.getRadical());
        d.choose(d.rightClick(a), "Map", "M3");
        assertEquals(3, a.getAtomMap());
        d.choose(d.rightClick(m.getAtom(2)), "R-Group", "R2");
        assertEquals(MolAtom.RGROUP, m.getAtom(2).getAtno());
        assertEquals(2, m.getAtom(2).getRgroup());

        // Each popup choice is its own undo step. Two undos take back only the R-group and the
        // map, so atom 2 is carbon again and the map is 0, while the radical chosen before them
        // stays. Redo then brings the map 3 back.
        d.choose(d.menu("Edit"), "Undo");
        d.choose(d.menu("Edit"), "Undo");
        // After undo the molecule is read again through d.mol() rather than through the earlier
        // references.
        assertEquals(6, d.mol().getAtom(2).getAtno());
        assertEquals(0, d.mol().getAtom(1).getAtomMap());
        assertEquals(1, d.mol().getAtom(1).getRadical());
        d.choose(d.menu("Edit"), "Redo");
        assertEquals(3, d.mol().getAtom(1).getAtomMap());
    }

    @Test
    public void linkNodesStereoGroupsAndReactionStereo() throws Exception {
        Molecule m = d.chain(-1.54, 0, 0, 0, 1.33, 0.77);
        MolAtom a = m.getAtom(1);
        d.choose(d.rightClick(a), "Link Node", "L1-3");
        // "L1-3" stores a maximum of 3 repetitions; "Off" clears it to 0.
        assertEquals(3, a.getMaxRepetitions());
        d.choose(d.rightClick(a), "Link Node", "Off");
        assertEquals(0, a.getMaxRepetitions());
        d.choose(d.rightClick(a), "Enhanced Stereo", "AND1");
        // AND1 stores group type 3 and group number 1.
        assertEquals(3, a.getStereoGroupType());
        assertEquals(1, a.getStereoGroupNumber());
        d.choose(d.rightClick(a), "Reaction Stereo", "Inversion");
        assertEquals(1, a.getReactionStereo());

        // a selected bond - atom - bond path: its middle atom becomes the link node
        d.drag(-3, 2, 3, -1);
        d.choose(d.rightClick(4, -3), "Link Node", "L1-2");
        assertEquals(2, a.getMaxRepetitions());
    }

    @Test
    public void rsTurnsTheWedgesOfAStereoCentre() throws Exception {
        Molecule m = new Molecule();
        m.add(new MolAtom(6, 0, 0, 0));
        m.add(new MolAtom(9, -1.33, -0.77, 0));
        m.add(new MolAtom(17, 1.33, -0.77, 0));
        m.add(new MolAtom(35, 0, 1.54, 0));
        for (int i = 1; i < 4; i++) {
            // Only the bond to bromine (i == 3) gets the UP wedge, so carbon 0 has a defined
            // configuration.
            m.add(new MolBond(m.getAtom(0), m.getAtom(i), i == 3 ? 1 | MolBond.UP : 1));
        }
        d.show(m);
        int before = m.getChirality(0);
        assertTrue(before == 8 || before == 16);
        d.choose(d.rightClick(m.getAtom(0)), "R/S", before == 8 ? "S" : "R");
        // The test picks the letter opposite to the current one. 24 - before swaps the two values:
        // 8 becomes 16 and 16 becomes 8. "Either" then stores 24.
        assertEquals(24 - before, m.getChirality(0));
        d.choose(d.rightClick(m.getAtom(0)), "R/S", "Either (Unknown)");
        assertEquals(24, m.getChirality(0));
    }

    @Test
    public void attachmentPointsAndSubstitutionCount() throws Exception {
        Molecule m = d.chain(-1.54, 0, 0, 0, 1.33, 0.77);
        MolAtom a = m.getAtom(0);
        // Each added R-group attachment point is a new atom appended after the chain, as atoms 3
        // and 4 with orders 1 and 2.
        d.choose(d.rightClick(a), "Add R-Group Attachment Point");
        d.choose(d.rightClick(m.getAtom(2)), "Add R-Group Attachment Point");
        MolAtom ap1 = m.getAtom(3);
        assertEquals(MolAtom.RGROUP_ATTACHMENT_POINT, ap1.getAtno());
        assertEquals(1, ap1.getRgroupAttachmentPointOrder());
        assertEquals(2, m.getAtom(4).getRgroupAttachmentPointOrder());
        d.choose(d.rightClick(ap1), "Attachment Point Order", "2");
        // Giving the first point order 2 moves the other point to order 1, so the orders stay
        // distinct.
        assertEquals(2, ap1.getRgroupAttachmentPointOrder());
        assertEquals(1, m.getAtom(4).getRgroupAttachmentPointOrder());

        d.choose(d.rightClick(a), "Attachment Point");
        assertEquals(1, a.getAttach());

        MolAtom mid = m.getAtom(1);
        d.choose(d.rightClick(mid), "Substitution Count", "s3");
        assertEquals(3, mid.getQPropAsInt("s"));
        d.choose(d.rightClick(mid), "Substitution Count", "s*");
        // "s3" stores 3. "s*" stores 2 for this atom, and "Off" stores -1, which getQPropAsInt
        // returns here.
        assertEquals(2, mid.getQPropAsInt("s"));
        d.choose(d.rightClick(mid), "Substitution Count", "Off");
        assertEquals(-1, mid.getQPropAsInt("s"));

        SuperatomSgroup sg = new SuperatomSgroup(m);
        // Atom 2 is put into a superatom group so the S-group attachment point entries apply to
        // it.
        m.setSgroupParent(m.getAtom(2), sg, true);
        d.choose(d.rightClick(m.getAtom(2)), "Add S-Group Attachment Point");
        assertEquals(1, sg.getAttachmentPointOrders().size());
        d.choose(d.rightClick(m.getAtom(2)), "Remove S-Group Attachment Points");
        assertTrue(sg.getAttachmentPointOrders().isEmpty());
    }

    @Test
    public void branchAndRemove() throws Exception {
        Molecule m = d.chain(-1.54, 0, 0, 0);
        d.choose(d.rightClick(m.getAtom(1)), "Branch");
        // Branch adds one atom and one bond to the two-atom chain. Removing atom 0 takes its bond
        // with it.
        assertEquals(3, d.mol().getAtomCount());
        assertEquals(2, d.mol().getBondCount());
        d.choose(d.rightClick(d.mol().getAtom(0)), "Remove");
        assertEquals(2, d.mol().getAtomCount());
        assertEquals(1, d.mol().getBondCount());
    }

    @Test
    public void aCustomValueThatIsNotANumberIsRefused() throws Exception {
        Molecule m = d.chain(0, 0);
        MolAtom a = m.getAtom(0);
        // A value that does not parse as a number leaves the charge unchanged at 0; "3" is then
        // accepted.
        customCharge(a, "two");
        assertEquals(0, a.getCharge());
        customCharge(a, "3");
        assertEquals(3, a.getCharge());
    }

    @Test
    public void theAtomMenusCustomChargeAsksEachTime() throws Exception {
        MolAtom a = d.chain(0, 0).getAtom(0);
        // The drag selects the single atom at the origin, so the Atom menu acts on it. The dialog
        // must appear on both choices, and the second value, -2, wins.
        d.drag(-1, 1, 1, -1);
        customCharge(d.menu("Atom"), "3");
        customCharge(d.menu("Atom"), "-2");
        assertEquals(-2, a.getCharge());
    }

    private void customCharge(MolAtom a, final String typed) throws Exception {
        customCharge(d.rightClick(a), typed);
    }

    private void customCharge(JComponent menu, final String typed) throws Exception {
        // The menu choice blocks while its dialog is open, so it runs on its own thread. The test
        // then waits for the dialog, types into its first text field and presses OK on the event
        // thread.
        Thread t = d.startChoosing(menu, "Charge", "Custom...");
        final JDialog dialog = DialogDriver.await(JDialog.class);
        DialogDriver.edt(new Runnable() {
            public void run() {
                DialogDriver.find(dialog, JTextField.class).get(0).setText(typed);
                BondAndObjectActionsTest.press(dialog, "OK");
            }
        });
        t.join();
    }
}
