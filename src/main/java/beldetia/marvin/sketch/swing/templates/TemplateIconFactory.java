/*
 * Renders template molecules into Swing icons through one shared MolPrinter. Each public call
 * first loads the template's molecule and the display options into the printer, then paints into a
 * square image. Both steps run under the instance lock because the printer keeps that state
 * between them. A printer scale of -1.0 means the scale is fitted to the image.
 */
package beldetia.marvin.sketch.swing.templates;

import beldetia.marvin.MolPrinter;
import beldetia.marvin.sketch.templates.Template;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class TemplateIconFactory {

    private MolPrinter molPrinter = null;
    
    /**
     * Default size of a tooltip image.
     */
    public static final int DEFAULT_TOOLTIP_IMAGE_SIZE = 120;

    /**
     * The printer is built once and reused for every icon, with a transparent background and
     * implicit hydrogens off.
     */
    private TemplateIconFactory() {
        molPrinter = new MolPrinter();
        molPrinter.setTransparent(true);
        molPrinter.setImplicitH("off");
    }

    public synchronized Icon getIcon(Template template, TemplateDisplayOption options) {
        configurePrinter(template, options);

        return createIcon(options.getSize(), hasLeftAbbreviation(template));
    }

    private void configurePrinter(Template template, TemplateDisplayOption options) {
        Molecule mol = template.getMolecule();
        // A molecule with dimension 0 is cloned and cleaned in 2D, so the template keeps no new
        // coordinates. Other molecules are used, and changed below, as they are.
        mol = clean2D(mol);
        mol.setGUIContracted(true);
        molPrinter.setScale(getPrinterScale(options, mol));

        if (options.getDisplayMode() == TemplateDisplayOption.DISPLAY_EXPANDED) {
            mol.setProperty("sgroupState", "expand");
            mol.expandSgroups();
        }
        else if (options.getDisplayMode() == TemplateDisplayOption.DISPLAY_CONTRACTED) {
            mol.setProperty("sgroupState", "contract");
            mol.contractSgroups();
        }

        // Icons under 30 pixels go through setMolTemplate and larger ones through setMol.
        if (options.getSize() < 30) {
            molPrinter.setMolTemplate(mol);
        }
        else {
            molPrinter.setMol(mol);
        }
        molPrinter.setAtomSize(options.getAtomSize());
        molPrinter.setBackgroundColor(options.getBackground());

    }

    private Molecule clean2D(Molecule mol) {
        Molecule ret = mol;
        
        if (mol != null && mol.getDim() == 0) {
            ret = mol.cloneMolecule();
            ret.clean(2, null);
        }
        
        return ret;
    }

    /**
     * Only a single atom or a single bond uses the option's scale. The option's default is -1.0,
     * so unless it is set, these too fall back to the fitted scale.
     */
    private double getPrinterScale(TemplateDisplayOption option, Molecule mol) {
        // Use the simple molecule scale for a single atom or a single bond,
        // otherwise -1.0 lets the printer compute the scale
        boolean isSimpleMolecule = mol.isAtom() || mol.isBond();

        if (isSimpleMolecule) {
            return option.getSimpleMoleculeScale();
        }
        else {
            return -1.0;
        }
    }

    private Icon createIcon(int imageSize, boolean hasLeftAbbreviation) {
        BufferedImage icon = new BufferedImage(imageSize, imageSize, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g = icon.createGraphics();
        g.setClip(0, 0, imageSize, imageSize);
        Dimension size = new Dimension(imageSize, imageSize);
        // For example, on a 24-pixel image a fitted scale of 40 is clamped to 28.
        if (molPrinter.getScale() == -1.0) {
            double maxScale = molPrinter.maxScale(size);
            if (maxScale > 28) {
                maxScale = 28;
            }
            molPrinter.setScale(maxScale);
        }
        molPrinter.paint(g, size);
        // The mark is a pair of 8-pixel brackets in columns 0–1 and 4–5 at the bottom left. On a
        // 24-pixel icon they span rows 16 to 23.
        if (hasLeftAbbreviation) {
            drawBorder(g, imageSize);
        }
        g.dispose();

        return new ImageIcon(icon);
    }

    private boolean hasLeftAbbreviation(Template t) {
        return t.getLeftAbbreviation() != null;
    }

    private void drawBorder(Graphics2D g, int size){
        g.setColor(Color.blue);
        g.drawLine(1, size-8, 0, size-8);
        g.drawLine(0, size-8, 0, size-1);
        g.drawLine(0, size-1, 1, size-1);

        g.drawLine(4, size-1, 5, size-1);
        g.drawLine(5, size-1, 5, size-8);
        g.drawLine(5, size-8, 4, size-8);
    }

    public static TemplateIconFactory getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The instance is created once, when getInstance first loads this holder class.
     */
    private static class SingletonHolder {
        private static final TemplateIconFactory instance = new TemplateIconFactory();
    }

    /**
     * The image is always 120 pixels, whatever size the options give. The options' size still
     * picks setMol or setMolTemplate in configurePrinter.
     */
    public synchronized Icon getTooltipIcon(Template template, TemplateDisplayOption options) {
        configurePrinter(template, options);

        return createIcon(DEFAULT_TOOLTIP_IMAGE_SIZE, hasLeftAbbreviation(template));
    }
}
