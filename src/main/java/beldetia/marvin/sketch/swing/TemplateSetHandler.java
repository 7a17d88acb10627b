/*
 * Turns template molecules into buttons for a sketch panel. Subclasses decide where the buttons
 * live and how a set is loaded. The shared code normalizes each molecule, builds a small
 * fixed-style painter for it and wraps both in a TemplateButton that is wired to the panel for
 * mouse events and drag and drop. The usual order is fixMolecule, then createTemplatePainter, then
 * createTemplateButton, with downWedge carried into each new button.
 */
package beldetia.marvin.sketch.swing;

import beldetia.marvin.common.swing.DnD;
import beldetia.marvin.paint.DispOptConsts;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.graphics.MPolyline;

import java.awt.Container;
import java.awt.Font;
import java.io.Serializable;
import java.util.Vector;

abstract class TemplateSetHandler implements DispOptConsts, Serializable {
	private static final long SERIAL_ID = 5881151575643011301L;

	protected SketchPanel sketchPanel;
	/**
	 * Zero leaves new buttons with the painter's wedge setting; any other value is applied as the
	 * DOWN_WEDGE display option when a button is made.
	 */
	protected int downWedge = 0;
	protected int hydrogenDisplay = 0;
	protected boolean updateOnNextLoad = false;
	
	TemplateSetHandler(SketchPanel sp) {
		sketchPanel = sp;
	}
	
	protected abstract boolean appearInToolbar();
	
	abstract boolean isOwnContainer(Container cont);
	
	abstract TemplateButton[] getButtons(int group, Container cont);
	
	abstract void removeButton(TemplateButton button);
	
	abstract void replaceButtons(int tbGroup, TemplateButton[] tButtons, Vector uiObjs);
	
	public void updateOnNextLoad() {
		updateOnNextLoad = true;
	}
	
	public abstract boolean isLoaded(int group);
	
	/**
	 * Changes the given molecule in place and returns that same object, so any other holder of it
	 * also sees the cleared flags and the shifted coordinates.
	 */
	protected Molecule fixMolecule(Molecule mol) {
		//two-atom template of equal carbon or any-atoms: no implicit hydrogens
		if (mol.getNodeCount() == 2) {
			MolAtom a0 = mol.getAtom(0);
			MolAtom a1 = mol.getAtom(1);
			int atno = a0.getAtno();
			// Both atoms must share one atomic number, and that number must be 0 or 6; a pair of
			// one 6 and one 7 keeps its hydrogen counts.
			if (atno == a1.getAtno() && (atno == 0 || atno == 6)) {
				a0.setImplicitHcount(0);
				a1.setImplicitHcount(0);
			}
		}
		//clear atom flag bit 8
		MoleculeGraph graphUnion = mol.getGraphUnion();
		for (int i = 0; i < graphUnion.getAtomCount(); ++i)
			graphUnion.getAtom(i).setFlags(0, 8);
		//move molecule center to (0,0,0)
		DPoint3 center = mol.calcCenter();
		CTransform3D tr = new CTransform3D();
		// Shifting by the negated center puts the center at the origin: a center of (3, 1, 0)
		// moves every atom by (-3, -1, 0).
		tr.setTranslation(-center.x, -center.y, -center.z);
		mol.transform(tr);
		mol.setLocation(new DPoint3(0, 0, 0));
		return mol;
	}
	
	protected abstract TemplateButton[] createTemplateButtons(Molecule[] mols, boolean editable, int tbGroup, Font buttonFont);
	
	TemplateButton createEmptyTemplateButton(boolean editable, int tbGroup, Font buttonFont) {
		Molecule mol = new Molecule();
		MolPainter p = createTemplatePainter(mol);
		return createTemplateButton(mol, p, editable, tbGroup, buttonFont);
	}
	
	protected TemplateButton createTemplateButton(Molecule mol, MolPainter p, boolean editable, int tbGroup, Font buttonFont) {
		// Set before the button is built, so the button gets the molecule with this property
		// already in place.
		mol.setProperty("sgroupState", "expand"); //expand S-groups
		TemplateButton tb = new TemplateButton(mol.getProperty("abbreviation"), sketchPanel, mol, tbGroup, appearInToolbar());
		tb.setFont(buttonFont);
		tb.setRotDelay(500);
		tb.setPainter(p);
		if (downWedge != 0) tb.setDispopts(downWedge, DOWN_WEDGE);
		tb.addMouseListener(sketchPanel);
		tb.setEditable(editable);
		enableDragAndDrop(tb);
		return tb;
	}
	
	/**
	 * Linear templates are drawn at scale 18 instead of 12, and the toolbar handler does not refit
	 * them.
	 */
	static boolean isLinear(Molecule mol) {
		MDocument doc = mol.getDocument();
		return mol.isBond() || (mol.getEdgeCount() == 1 && mol.getNodeCount() == 2) ||
			(doc != null && doc.containsOnlyOne(MPolyline.class));
	}
	
	protected MolPainter createTemplatePainter(Molecule mol) {
		MDocument doc = mol.getDocument();
		
		MolPainterCommon paintCommon = new MolPainterCommon();
		if (!mol.isBond()) {
			paintCommon.setWireThickness(0.125);
			paintCommon.setBondSpacing(0.2);
		}
		paintCommon.setAttachmentPointsVisible(false);
		MolPainter p = new MolPainter(paintCommon);
		p.setAtomSize(0.8);
		
		//fixed display options plus the wedge bit of the sketch panel
		int dispopts = 0x800404 | (sketchPanel.getDispopts() & DOWN_WEDGE);
		p.getCommon().setDispopts(dispopts);
		
		p.getCommon().setColorScheme("cpk");
		// With no atoms and no document content there is nothing to measure, so a fixed box is
		// used instead of fitting bounds.
		if (mol.isEmpty() && (doc == null || doc.isEmpty())) {
			p.setBoundsXYRR(2.5,2.5,2.5,2.5);
		} else {
			p.setBoundsFor(mol, true, appearInToolbar());
		}
		p.setScale(isLinear(mol) ? 18 : 12);
		return p;
	}
	
	void setDownWedge(int dw) {
		downWedge = dw;
	}
	
	private void enableDragAndDrop(TemplateButton tb) {
		// Holds the panel lock while drag and drop is set up, and sets it up only when the runtime
		// version string does not start with "1.1".
		synchronized (sketchPanel.getMolPanelLock()) {
			if (!System.getProperty("java.version").startsWith("1.1")) new DnD("sketch.swing.TemplateButtonDnD", tb, sketchPanel, sketchPanel, 2, null, sketchPanel.getDebug());
		}
	}
}
