/*
 * Fixed-size Swing icon that paints either a molecule or a bare MObject. A molecule is drawn by
 * the supplied painter from a document that wraps a clone of it. An MObject is drawn by a graphics
 * painter chosen by the object's class. Width and height are only reported as given to the
 * constructor.
 */
package beldetia.marvin.sketch.swing;

import beldetia.marvin.paint.internal.GraphicsPresentationChooser;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.struc.CTransform3D;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.Serializable;

import javax.swing.Icon;

/** 
 * Icon displaying a structure or an MObject.
 */
public class MolIcon implements Serializable, Icon {
    private static final long serialVersionUID = -4256190830063435603L;
    
    private MObject object = null;
    private MDocument document = null;
    private MolPainter painter = null;
    private int iconWidth = 0 ;
    private int iconHeight = 0;
    private GraphicsPresentationChooser presentationChooser;
    
    
    
    
    public MolIcon(int width, int height) {
        iconWidth = width;
        iconHeight = height;
    }
    
    public MolIcon(Molecule mol, MolPainter painter, int width, int height) {
        this(width, height);
        // Wraps a clone of the molecule in a document owned by the icon, not the caller's molecule
        // itself.
        document = new MDocument(mol.cloneMolecule());
        this.painter = painter;
    }
    
    public MolIcon(MObject object, int width, int height) {
        this(width, height);
        this.object = object;
    }
    
    @Override
    public void paintIcon(Component cmp, Graphics g, int x, int y) {
        // Moves the origin to the icon position so painters draw from (0,0); the opposite
        // translate at the end restores it for the caller's later drawing.
        g.translate(x, y);
        // With neither a document nor an object, as after the size-only constructor, nothing is
        // drawn and only the translate pair runs.
        if (document != null) {
            painter.paintDocument((Graphics2D) g, document, null);
        } else if (object != null) {
            // An identity transform and scale 1 draw the object in its own coordinates, in black.
            CTransform3D t3d = new CTransform3D();
            t3d.setIdentity();
            // The chooser is created on the first paint and reused afterwards.
            if (presentationChooser == null) presentationChooser = new GraphicsPresentationChooser();
            presentationChooser.getGraphicsPainter(object.getClass()).paint(object, (Graphics2D) g, t3d, 1, 
                    Color.black, null, null);
                    
            
        }
        g.translate(-x, -y);
    }
    
    
    @Override
    public int getIconWidth() {
        return iconWidth;
    }
    
    @Override
    public int getIconHeight() {
        return iconHeight;
    }
}
