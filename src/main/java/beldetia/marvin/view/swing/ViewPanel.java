package beldetia.marvin.view.swing;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * A panel that shows molecules in a grid of canvases, without editing. A
 * press on an atom marks it and fires the property "atomMarked" with the
 * value "cell,atomIndex" (atom index -1 for a press beside the atoms).
 */
public class ViewPanel extends MolPanel {

    private static final long serialVersionUID = 1L;

    /**
     * One cell of the viewer.
     */
    public static class ViewCanvas extends JComponent {

        private static final long serialVersionUID = 1L;

        private final ViewPanel panel;
        private final int cell;
        private final MolPainter painter = new MolPainter(new MolPainterCommon());
        private Molecule mol;
        private int markedAtom = -1;

        ViewCanvas(ViewPanel panel, int cell) {
            this.panel = panel;
            this.cell = cell;
            setPreferredSize(new Dimension(250, 250));
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    markAtomAt(e.getX(), e.getY());
                }
            });
        }

        void setMol(Molecule m) {
            mol = m;
            markedAtom = -1;
            if (m.getDocument() == null) {
                new MDocument(m);
            }
            repaint();
        }

        /**
         * Marks the atom drawn nearest the point, if one is drawn near it,
         * and tells the panel's listeners.
         */
        private void markAtomAt(int x, int y) {
            markedAtom = -1;
            if (mol != null) {
                fit();
            }
            double best = Math.max(8, 0.4 * painter.getScale());
            for (int i = 0; mol != null && i < mol.getAtomCount(); i++) {
                DPoint3 p = mol.getAtom(i).getLocation();
                painter.calcGP(p);
                double d = Math.hypot(p.x - x, p.y - y);
                if (d < best) {
                    best = d;
                    markedAtom = i;
                }
            }
            repaint();
            panel.firePropertyChange("atomMarked", null, cell + "," + markedAtom);
        }

        /** Fits the molecule into the canvas. */
        private void fit() {
            painter.setBoundsFor(mol.getDocument());
            painter.setScale(Math.min(40, painter.maxScale(getSize())));
            painter.center(getSize());
        }

        /**
         * Removes the atom mark set by a click.
         */
        public void removeAtomMark(boolean repaint) {
            markedAtom = -1;
            if (repaint) {
                repaint();
            }
        }

        @Override
        protected void paintComponent(Graphics g0) {
            Graphics2D g = (Graphics2D) g0;
            g.setColor(panel.getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            if (mol == null) {
                return;
            }
            painter.getColors().setBackground(panel.getBackground());
            fit();
            painter.paintDocument(g, mol.getDocument(), getSize());
            if (markedAtom >= 0 && markedAtom < mol.getAtomCount()) {
                painter.hilitAtom(mol, mol.getAtom(markedAtom), 0.4, g);
            }
        }
    }

    private final ViewCanvas[] canvases;
    private boolean detachable = true;

    /**
     * @param applet       the host component, or null
     * @param cells        the number of canvases
     * @param userSettings the user's settings
     */
    public ViewPanel(Component applet, int cells, UserSettings userSettings) {
        super(applet, userSettings);
        canvases = new ViewCanvas[cells];
        for (int i = 0; i < cells; i++) {
            canvases[i] = new ViewCanvas(this, i);
        }
    }

    public ViewCanvas getCanvas(int i) {
        return canvases[i];
    }

    /**
     * Shows molecules in the canvases from the i-th on; only the canvases
     * that show a molecule take room.
     */
    public void setM(int i, Molecule[] mols) {
        for (int k = 0; k < mols.length && i + k < canvases.length; k++) {
            canvases[i + k].setMol(mols[k]);
            if (canvases[i + k].getParent() != this) {
                add(canvases[i + k]);
            }
        }
        revalidate();
    }

    /**
     * Sets whether the viewer may be detached into a window of its own; this
     * viewer stays in its parent either way.
     */
    public void setDetachable(boolean detachable) {
        this.detachable = detachable;
    }

    @Override
    public void init() {
        molInit();
    }

    @Override
    protected void molInit() {
        setLayout(new GridLayout(1, 0));
    }
}
