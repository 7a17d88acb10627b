package beldetia.marvin.sketch.swing;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.MolJoin;
import beldetia.marvin.sketch.PointedObject;
import beldetia.marvin.sketch.SketchMode;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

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
        throw new UnsupportedOperationException("issue 15");
    }

    public void setCharge(MolAtom atom, int charge) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void setEnhancedStereo(MolAtom atom, Integer stereo) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void setIsotope(MolAtom atom, int massno) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void setLinkNodeMaxRepetition(MolAtom atom, int max) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void setRGroup(MolAtom atom, int rgroup) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void setRgroupAttachmentPointOrder(MolAtom atom, int order) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void setValence(MolAtom atom, int valence) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void setRadical(MolAtom atom, int radical) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void setReactionStereo(MolAtom atom, int stereo) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void setStereo(MolAtom atom, int stereo) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void setBondFlags(MolBond bond, int flags) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void alignToBond(MolBond bond, int direction) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void addSgroupAttachmentPointTo(MolAtom atom) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void removeSgroupAttachmentPointOn(MolAtom atom) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void doAddRgroupAttachmentPoint(MolAtom atom) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void toggleAtomAttachmentPoint(MolAtom atom) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void moveObjectToBack(MObject o) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void moveObjectToFront(MObject o) {
        throw new UnsupportedOperationException("issue 15");
    }

    public void removeObject(MObject o) {
        throw new UnsupportedOperationException("issue 15");
    }
}
