package beldetia.marvin.sketch.swing;

import beldetia.core.calculations.CIPStereo;
import beldetia.core.util.GeomUtil;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.MolJoin;
import beldetia.marvin.sketch.PointedObject;
import beldetia.marvin.sketch.SketchMode;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The component the structure is drawn on: it holds a MolEditor, paints its
 * document, sends it the pointer events and answers its callbacks.
 */
public class SketchCanvas extends JComponent {

    private static final long serialVersionUID = 1L;

    private final SketchPanel panel;
    private final MolPainter painter = new MolPainter(new MolPainterCommon());
    private final MolEditor editor;
    private boolean viewPlaced = false;
    private boolean pointerInside = false;

    /**
     * @param panel the sketch panel of the canvas, or null
     */
    public SketchCanvas(SketchPanel panel) {
        this.panel = panel;
        this.editor = new MolEditor(this);
        setBackground(Color.white);
        setOpaque(true);
        setPreferredSize(new Dimension(400, 300));
        MouseHandler h = new MouseHandler();
        addMouseListener(h);
        addMouseMotionListener(h);
    }

    public MolEditor getEditor() {
        return editor;
    }

    public MolPainter getPainter() {
        return painter;
    }

    public SketchPanel getSketchPanel() {
        return panel;
    }

    /**
     * Answers the callbacks of the editor and its modules: "getPanel" gives
     * the sketch panel, "getParameter" a parameter of the panel,
     * "canbeDnDdrag" non-null while the selection tool moves the selection
     * (drag and drop carries it on); other messages are not served (null).
     */
    public Object callback(String name, Object arg) {
        if ("getPanel".equals(name)) {
            return panel;
        }
        if ("canbeDnDdrag".equals(name)) {
            return editor.isMoveModePersistent() && editor.getMoveMode() == 0
                && !editor.getCurfrag().isEmpty() ? Boolean.TRUE : null;
        }
        if ("getParameter".equals(name)) {
            return panel != null ? panel.getParameter((String) arg) : null;
        }
        return null;
    }

    public DPoint3 getPointerPos() {
        return editor.getPointerPos();
    }

    /**
     * Sets the editor's pointer from screen pixels.
     */
    public void setScreenPointerPos(int x, int y) {
        placeView();
        editor.setScreenPointerPos(x, y);
    }

    /**
     * Drops what is being drawn (a bond, a chain, a shown molecule).
     */
    public void cancelOperation() {
        editor.clearCurfrag();
        editor.clearShowMolecule();
        editor.flyingFrag = null;
        editor.flyingBondMol = null;
        editor.bondDrawing = false;
        editor.chainDragging = false;
        repaint();
    }

    /**
     * Drops what is being drawn and resets the mode.
     */
    public void resetMode() {
        cancelOperation();
        SketchMode sm = editor.getSketchMode();
        if (sm != null) {
            sm.reset();
        }
        repaint();
    }

    /**
     * Draws a bond from an atom (the atom popup's branch).
     */
    public void doBranchAtom(MolAtom atom) {
        editor.branchFromAtom(atom);
        repaint();
    }

    /**
     * Removes an atom with its bonds.
     */
    public void doRemoveAtom(MolAtom atom) {
        editor.removeAtom(atom);
        repaint();
    }

    /**
     * Puts the origin of the view in the middle of the canvas, the first time.
     */
    private void placeView() {
        if (!viewPlaced && getWidth() > 0 && getHeight() > 0) {
            painter.setOffset(getWidth() / 2.0, getHeight() / 2.0);
            viewPlaced = true;
        }
    }

    /**
     * Keeps the view as set by the caller (the painter's offset and scale).
     */
    public void setViewPlaced(boolean placed) {
        viewPlaced = placed;
    }

    @Override
    protected void paintComponent(Graphics g0) {
        Graphics2D g = (Graphics2D) g0.create();
        try {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            placeView();
            paintEditor(g);
        } finally {
            g.dispose();
        }
    }

    private void paintEditor(Graphics2D g) {
        SketchMode sm = editor.getSketchMode();
        if (sm != null) {
            sm.prepareMolPaint();
        }
        painter.paintDocument(g, editor.getDocument(), null);
        MDocument cf = editor.getCurfrag();
        Molecule show = editor.getShowMolecule();
        Molecule piece = editor.getPiece();
        if (!cf.isEmpty()) {
            painter.paintFloatingObject(g, cf);
        } else if (show != null) {
            painter.paintFloatingObject(g, documentOf(show));
        } else if (sm != null && pointerInside && !piece.isEmpty() && sm.isFloatingObjectPainted()) {
            painter.paintFloatingObject(g, documentOf(piece));
        }
        if (sm == null) {
            return;
        }
        if (sm.isTemporaryObjectPaintingNeeded()) {
            sm.paintTemporaryObject(g);
        }
        sm.paintTemps1(g);
        if (sm.isSelector() && editor.getSelectionMolecule().getAtomCount() > 1) {
            g.setColor(painter.getColors().getSelectionColor()); // the scaling handles
            for (DPoint3 h : editor.getScreenSelectionHPoints()) {
                painter.getInvRTransformRef().transform(h);
                painter.calcGP(h);
                g.drawRect((int) h.x - 3, (int) h.y - 3, 6, 6);
            }
        }
        DPoint3 pointer = editor.getPointerPos();
        painter.calcGP(pointer);
        sm.paintScaleFactor(g, pointer);
        PointedObject po = editor.getPointedObject();
        MolJoin join = editor.getCurfragJoin();
        if (po != null) {
            join = po.highlightMe(g, sm, join, piece.isEmpty() ? null : piece, editor);
        }
        if (join != null && sm.isCurrentJoinHighlighted()) {
            sm.hilitJoins(join, painter, 1.54 * editor.getStickdst(), g);
        }
    }

    private static MDocument documentOf(Molecule m) {
        return m.getDocument() != null ? m.getDocument() : new MDocument(m);
    }

    /**
     * Sends the left button's events to the editor.
     */
    private class MouseHandler extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            requestFocusInWindow();
            if (SwingUtilities.isLeftMouseButton(e)) {
                setScreenPointerPos(e.getX(), e.getY());
                editor.command(e.getClickCount() > 1 ? 6 : 4, e.getModifiers());
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e)) {
                setScreenPointerPos(e.getX(), e.getY());
                editor.command(3, e.getModifiers());
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e)) {
                setScreenPointerPos(e.getX(), e.getY());
                editor.command(2, e.getModifiers());
            }
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            pointerInside = true;
            setScreenPointerPos(e.getX(), e.getY());
            editor.command(1, e.getModifiers());
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            pointerInside = true;
            repaint();
        }

        @Override
        public void mouseExited(MouseEvent e) {
            pointerInside = false;
            repaint();
        }
    }

    // ------------------------------------- the atom, bond and object actions

    /**
     * Follows the pointer of a drag and drop over the canvas (pixels).
     */
    public void doDragging(int x, int y) {
        setScreenPointerPos(x, y);
        repaint();
    }

    public void setAtomMap(MolAtom atom, int map) {
        atom.setAtomMap(map);
        atomsChanged(atom);
    }

    public void setCharge(MolAtom atom, int charge) {
        atom.setCharge(charge);
        atomsChanged(atom);
    }

    /**
     * @param stereo the type (0 off, 1 absolute, 2 OR, 3 AND) with the group
     *               number above bit 16
     */
    public void setEnhancedStereo(MolAtom atom, Integer stereo) {
        CIPStereo.setEnhancedStereo(atom, stereo.intValue());
        atomsChanged(atom);
    }

    /**
     * @param massno the mass number (0 natural); bit 0x1000 asks for the
     *               isotope's own symbol (D, T)
     */
    public void setIsotope(MolAtom atom, int massno) {
        atom.setMassno(massno);
        atomsChanged(atom);
    }

    /**
     * Makes an atom a link node repeated up to max times (1: not a link
     * node). A null atom is the middle atom of the selection.
     */
    public void setLinkNodeMaxRepetition(MolAtom atom, int max) {
        MolAtom a = atom != null ? atom : editor.getMiddleSelectionAtom();
        if (a == null) {
            return;
        }
        if (max > 1) {
            a.setMinRepetitions(Math.max(1, a.getMinRepetitions()));
        }
        a.setMaxRepetitions(max > 1 ? max : 0);
        atomsChanged(a);
    }

    /**
     * Makes the atom an R-group atom of the given number (0: R without a
     * number).
     */
    public void setRGroup(MolAtom atom, int rgroup) {
        atom.setAtno(MolAtom.RGROUP);
        atom.setRgroup(rgroup);
        atom.setCharge(0);
        atom.setRadical(0);
        atom.setMassno(0);
        atomsChanged(atom);
    }

    /**
     * Gives an R-group attachment point atom an order; the point that had
     * the order takes the old one. Order 0 removes the attachment point.
     */
    public void setRgroupAttachmentPointOrder(MolAtom atom, int order) {
        MoleculeGraph g = atom.getParent();
        if (order == 0) {
            MolAtom owner = atom.getBondCount() > 0 ? atom.getLigand(0) : null;
            g.removeAtom(atom);
            atomsChanged(owner);
            return;
        }
        for (int i = 0; i < g.getAtomCount(); i++) {
            MolAtom other = g.getAtom(i);
            if (other != atom && other.getRgroupAttachmentPointOrder() == order) {
                other.setRgroupAttachmentPointOrder(atom.getRgroupAttachmentPointOrder());
            }
        }
        atom.setRgroupAttachmentPointOrder(order);
        atomsChanged(atom);
    }

    /**
     * @param valence the valence, -1 for the element's default
     */
    public void setValence(MolAtom atom, int valence) {
        atom.setValenceProp(valence);
        atomsChanged(atom);
    }

    public void setRadical(MolAtom atom, int radical) {
        atom.setRadical(radical);
        atomsChanged(atom);
    }

    /**
     * @param stereo 0 none, 1 inversion, 2 retention
     */
    public void setReactionStereo(MolAtom atom, int stereo) {
        atom.setReactionStereo(stereo);
        atomsChanged(atom);
    }

    /**
     * Sets the wedges at a stereo centre so that it becomes R (8), S (16) or
     * unknown (24, a wavy bond).
     */
    public void setStereo(MolAtom atom, int stereo) {
        MoleculeGraph g = editor.getMol().getGraphUnion();
        int i = g.indexOf(atom);
        if (i >= 0) {
            CIPStereo.setChirality(g, i, stereo);
            atomsChanged(atom);
        }
    }

    public void setBondFlags(MolBond bond, int flags) {
        bond.setFlags(flags);
        atomsChanged(bond.getAtom1(), bond.getAtom2());
    }

    /**
     * Turns the structure about the middle of a bond so that the bond is
     * horizontal (direction 1) or vertical (0).
     */
    public void alignToBond(MolBond bond, int direction) {
        DPoint3 p1 = bond.getAtom1().getLocation();
        DPoint3 p2 = bond.getAtom2().getLocation();
        double angle = Math.atan2(p2.y - p1.y, p2.x - p1.x);
        double target = direction == 0 ? Math.PI / 2 : 0;
        double turn = target - angle;
        turn -= Math.PI * Math.round(turn / Math.PI);
        CTransform3D t = new CTransform3D();
        t.setRotation(0, 0, 1, turn);
        t.setRotationCenter(new DPoint3((p1.x + p2.x) / 2, (p1.y + p2.y) / 2, (p1.z + p2.z) / 2));
        editor.getMol().getGraphUnion().transform(t);
        atomsChanged();
    }

    /**
     * Adds an attachment point on the atom to the superatom group holding it.
     */
    public void addSgroupAttachmentPointTo(MolAtom atom) {
        Sgroup sg = editor.getMol().findSmallestSgroupContaining(atom);
        if (sg instanceof SuperatomSgroup) {
            ((SuperatomSgroup) sg).addAttachmentPoint(atom);
            atomsChanged(atom);
        }
    }

    /**
     * Removes the attachment points on the atom from the superatom group
     * holding it.
     */
    public void removeSgroupAttachmentPointOn(MolAtom atom) {
        Sgroup sg = editor.getMol().findSmallestSgroupContaining(atom);
        if (sg instanceof SuperatomSgroup) {
            ((SuperatomSgroup) sg).removeAttachmentPoints(atom);
            atomsChanged(atom);
        }
    }

    /**
     * Adds an R-group attachment point to the atom, with the next order.
     */
    public void doAddRgroupAttachmentPoint(MolAtom atom) {
        MolAtom ap = atom.addRgroupAttachmentPoint(atom.getParent().getMaxRgroupAttachmentPointOrder() + 1, 1);
        GeomUtil.setBestLigandPosition(atom, ap, 0);
        atomsChanged(atom);
    }

    /**
     * Turns the atom's attachment flag on (first attachment point) or off.
     */
    public void toggleAtomAttachmentPoint(MolAtom atom) {
        atom.setAttach(atom.getAttach() != 0 ? 0 : 1);
        atomsChanged(atom);
    }

    public void moveObjectToBack(MObject o) {
        editor.getDocument().moveObjectToBack(editor.getContainerMObject(o));
        atomsChanged();
    }

    public void moveObjectToFront(MObject o) {
        editor.getDocument().moveObjectToFront(editor.getContainerMObject(o));
        atomsChanged();
    }

    public void removeObject(MObject o) {
        editor.getDocument().removeObject(o);
        editor.setPointedObject(null);
        atomsChanged();
    }

    /**
     * Ends an edit of the actions: checks the valences of the changed atoms,
     * records the document in the history and shows it.
     */
    private void atomsChanged(MolAtom... atoms) {
        for (MolAtom a : atoms) {
            if (a != null) {
                a.valenceCheck();
            }
        }
        editor.historize();
        editor.updateDisplay();
    }
}
