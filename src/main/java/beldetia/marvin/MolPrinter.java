package beldetia.marvin;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * Draws a molecule into an area of a given size, for icons and images.
 * The scale -1 means: as large as fits.
 */
public class MolPrinter {
    private final MolPainterCommon common = new MolPainterCommon();
    private final MolPainter painter = new MolPainter(common);
    private Molecule mol;
    private boolean transparent = false;
    private Color background = Color.white;
    private double scale = -1.0;

    public MolPrinter() {
        common.setCarbonVisibility("off");
    }

    /** Whether the background is left unpainted. */
    public void setTransparent(boolean t) {
        transparent = t;
    }

    /** Sets the implicit hydrogen display: "off", "hetero", "heteroterm" or "all". */
    public void setImplicitH(String mode) {
        common.setImplicitH(mode);
    }

    /** Sets the scale in pixels per Angstrom; -1 for the largest that fits. */
    public void setScale(double s) {
        scale = s;
    }

    public double getScale() {
        return scale;
    }

    /** Gets the largest scale at which the molecule fits in the size. */
    public double maxScale(Dimension size) {
        if (mol == null) {
            return 28;
        }
        painter.setBoundsFor(mol, true, false);
        return painter.maxScale(size);
    }

    /** Sets the molecule to draw. */
    public void setMol(Molecule m) {
        mol = m;
        common.setWireThickness(0.064);
        common.setBondSpacing(0.18);
    }

    /** Sets a molecule to draw in a small icon: thicker lines, wider double bonds. */
    public void setMolTemplate(Molecule m) {
        mol = m;
        common.setWireThickness(0.12);
        common.setBondSpacing(0.3);
    }

    /** Sets the height of atom symbols in Angstroms. */
    public void setAtomSize(double s) {
        painter.setAtomSize(s);
    }

    public void setBackgroundColor(Color c) {
        background = c != null ? c : Color.white;
        painter.getColors().setBackground(background);
    }

    /** Draws the molecule in the middle of an area of the given size. */
    public void paint(Graphics2D g, Dimension size) {
        if (!transparent) {
            g.setColor(background);
            g.fillRect(0, 0, size.width, size.height);
        }
        if (mol == null) {
            return;
        }
        painter.setBoundsFor(mol, true, false);
        painter.setScale(scale > 0 ? scale : painter.maxScale(size));
        painter.center(size);
        MDocument doc = mol.getDocument();
        if (doc != null) {
            painter.paintDocument(g, doc, null);
        } else {
            common.setAntialiasing(g, true);
            painter.paintMolecule(g, mol, true);
        }
    }
}
