/*
 * Takes the molecule that a second sketch panel, shown in a dialog, hands back. When autoarrange
 * is set, it places that molecule next to the source panel's molecule and fuses both into the
 * source panel. In every case it then detaches from the target panel, stops and exits it, and
 * closes the dialog.
 */
package beldetia.marvin.sketch.swing;

import beldetia.marvin.common.swing.MoleculeProvider;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class SubstituentMoleculeProvider implements MoleculeProvider {
    private final SketchPanel sourcePanel;
    private final SketchPanel targetPanel;
    private final JDialog dialog;

    public SubstituentMoleculeProvider(SketchPanel sourcePanel, SketchPanel targetPanel, JDialog dialog) {
        this.sourcePanel = sourcePanel;
        this.targetPanel = targetPanel;
        this.dialog = dialog;
    }

    public Molecule getMolecule(int n) {
        return null;
    }

    public void setMolecule(int n, Molecule mol, boolean autoarrange) {
        if (autoarrange) {
            MoleculeGraph[] mols = new MoleculeGraph[2];
            mols[0] = sourcePanel.getMol();
            mols[1] = mol;

            CleanUtil.arrangeMolecules(mols, 2, -1);
            Molecule attached = new Molecule();
            attached.fuse(mols[0]);
            attached.fuse(mols[1]);

            sourcePanel.setMol(attached, false);

            final Rectangle sourceBounds = sourcePanel.getCanvas().getPainter().getBoundsFor(mols, sourcePanel.getScale());
            final Rectangle targetBounds = sourcePanel.getCanvas().getPainter().getBoundsFor(new MDocument(mols[1]), sourcePanel.getScale());
            Rectangle visibleRect = sourcePanel.getCanvas().getVisibleRect();

            // The scroll happens only when the combined bounds reach the visible width or height,
            // and it runs after the events already queued. For example, with combined and added
            // widths of 400 and 100, the canvas scrolls by 150 pixels.
            if(sourceBounds.width >= visibleRect.width || sourceBounds.height >= visibleRect.height)
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        sourcePanel.scrollCanvas((sourceBounds.width - targetBounds.width) / 2, 0);
                    }
                });
        }
        // The cleanup below runs whether or not autoarrange was set; the index n is never read.
        targetPanel.setMoleculeProvider(null);
        targetPanel.startstop(true);
        targetPanel.exit();
        dialog.setVisible(false);
        dialog.dispose();
    }
}
