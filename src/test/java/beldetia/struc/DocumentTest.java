/*
 * Checks how a document keeps its drawn objects tied to atoms: a cloned document's arrow follows
 * the cloned atoms and not the originals, merging or removing atoms updates or drops the objects
 * that point at them, reordering keeps the molecule's structure first, and a selection transform
 * moves only the selected atoms and objects.
 */
package beldetia.struc;

import beldetia.marvin.sketch.util.validation.AtomEditing;
import beldetia.struc.graphics.MAtomSetPoint;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.graphics.MEFlowBasePoint;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MRectangle;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DocumentTest {

    private static final double EPS = 1e-9;

    /** A document of C0-C1 and an arrow from C0 to the bond's centre. */
    private static MDocument docWithArrow() {
        Molecule m = new Molecule();
        m.add(new MolBond(new MolAtom(6, 0, 0, 0), new MolAtom(6, 2, 0, 0)));
        MDocument doc = new MDocument(m);
        doc.addObject(new MPolyline(new MPoint[] {new MEFlowBasePoint(new MolAtom[] {m.getAtom(0)}),
            new MAtomSetPoint(new MolAtom[] {m.getAtom(0), m.getAtom(1)})}));
        return doc;
    }

    private static MPolyline arrow(MDocument doc) {
        // Index 0 holds the document's molecule structure, so the first added object is at index
        // 1.
        return (MPolyline) doc.getObject(1);
    }

    @Test
    public void cloneFollowsTheClonedAtomsAndLeavesTheOriginal() {
        MDocument doc = docWithArrow();
        MDocument copy = doc.cloneDocument();
        MoleculeGraph cm = copy.getMainMoleculeGraph();
        assertSame(copy, cm.getDocument());
        assertNotSame(arrow(doc), arrow(copy));

        cm.getAtom(0).setXYZ(4, 4, 0);
        assertEquals(4, arrow(copy).getPoint(0).getLocation().x, EPS);
        // Atom 0 now sits at x 4 and atom 1 stays at x 2, so the arrow head at the bond's centre
        // is at x 3.
        assertEquals(3, arrow(copy).getPoint(1).getLocation().x, EPS);
        assertEquals(0, arrow(doc).getPoint(0).getLocation().x, EPS);

        copy.removeAtom(cm.getAtom(1));
        // Removing atom 1 drops the arrow that refers to it from the copy only; the original keeps
        // both objects and both atoms.
        assertEquals(1, copy.getObjectCount());
        assertEquals(2, doc.getObjectCount());
        assertEquals(2, doc.getMainMoleculeGraph().getAtomCount());
    }

    @Test
    public void cloneMoleculeWithDocumentCopiesTheObjects() {
        MDocument doc = docWithArrow();
        Molecule copy = ((Molecule) doc.getMainMoleculeGraph()).cloneMoleculeWithDocument();
        MAtomSetPoint p = (MAtomSetPoint) arrow(copy.getDocument()).getPoint(1);
        // The copy's arrow point refers to the copied atoms, not to those of the source molecule.
        assertSame(copy.getAtom(1), p.getAtoms()[1]);
    }

    @Test
    public void mergedAtomIsReplacedInTheObjectsPoints() {
        MDocument doc = docWithArrow();
        MolAtom keep = new MolAtom(7, 0, 6, 0);
        AtomEditing.fixMAtomSetPointsAfterMerge(doc, keep, doc.getMainMoleculeGraph().getAtom(0));
        assertEquals(6, arrow(doc).getPoint(0).getLocation().y, EPS);
        // The kept nitrogen at (0, 6) replaces C0 in both points: the tail moves to y 6 and the
        // bond centre between (0, 6) and (2, 0) to y 3.
        assertEquals(3, arrow(doc).getPoint(1).getLocation().y, EPS);
    }

    @Test
    public void objectsMoveToFrontAndBackBehindTheMoleculeOnly() {
        MDocument doc = new MDocument(new Molecule());
        MObject[] r = new MObject[3];
        for (int i = 0; i < 3; i++) {
            r[i] = new MRectangle(new MPoint(i, 1, 0), new MPoint(i + 1, 0, 0), null, null);
            doc.addObject(r[i]);
        }
        doc.moveObjectToFront(r[0]);
        doc.moveObjectToBack(r[2]);
        // After the first call the order is structure, r1, r2, r0; moving r2 to the back puts it
        // just behind the structure, which stays at index 0.
        assertTrue(doc.getObject(0) instanceof MChemicalStruct);
        assertSame(r[2], doc.getObject(1));
        assertSame(r[1], doc.getObject(2));
        assertSame(r[0], doc.getObject(3));
    }

    @Test
    public void selectionTransformMovesSelectedAtomsAndObjects() {
        Molecule m = new Molecule();
        m.add(new MolAtom(6, 1, 1, 0));
        m.add(new MolAtom(6, 5, 5, 0));
        SelectionMolecule sel = new SelectionMolecule();
        sel.add(m.getAtom(0));
        MSelectionDocument sd = new MSelectionDocument(sel);
        MRectangle r = new MRectangle(new MPoint(0, 1, 0), new MPoint(1, 0, 0), null, null);
        sd.addObject(r);
        CTransform3D t = new CTransform3D();
        t.setTranslation(2, 0, 0);
        sd.transform(t);
        assertEquals(3, m.getAtom(0).getX(), EPS);
        assertEquals(5, m.getAtom(1).getX(), EPS);
        // The shift of 2 moves the selected atom from x 1 to 3 and the rectangle's point 2 from x
        // 1 to 3, while the unselected atom stays at 5.
        assertEquals(3, r.getPoint(2).getLocation().x, EPS);
    }
}
