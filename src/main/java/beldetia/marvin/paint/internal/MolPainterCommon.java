package beldetia.marvin.paint.internal;

import beldetia.marvin.paint.DispOptConsts;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.Serializable;

/**
 * Display settings shared by the painters of one view: rendering style,
 * colour scheme, label options, line geometry and quality.
 * Lengths (wire thickness, bond spacing) are in Angstroms.
 */
public class MolPainterCommon implements DispOptConsts, Serializable {
    private static final long serialVersionUID = 1L;

    private int rendering = 0;
    private int colorScheme = 1;
    private String implicitH = "heteroterm";
    private boolean carbonVisible = false;
    private boolean atomNumbersVisible = false;
    private int atomNumberingType = 1;
    private boolean atomMappingVisible = true;
    private boolean atomPropertiesVisible = true;
    private boolean absLabelVisible = false;
    private boolean ezVisible = false;
    private int chiralitySupport = 0;
    private boolean lonePairsVisible = false;
    private boolean grinvVisible = false;
    private boolean valencePropertyVisible = true;
    private boolean valenceErrorVisible = true;
    private boolean ligandErrorVisible = true;
    private boolean bondLengthVisible = false;
    private boolean rgDefinitionVisible = true;
    private boolean atomSymbolsVisible = true;
    private boolean setColoringEnabled = true;
    private boolean aminoAcidBondColoring = false;
    private boolean attachmentPointsVisible = true;
    private boolean ligandOrderVisible = true;
    private boolean downWedge = false;
    private String peptideDisplayType = "3-letter";
    private int dispQuality = 1;
    private double wireThickness = 0.064;
    private double stickThickness = 0.25;
    private double bondSpacing = 0.18;
    private double ballRadius = 0.5;

    /**
     * Makes a new antialiasing state for the graphics: on only if asked and
     * the display quality is high.
     */
    public void setAntialiasing(Graphics2D g, boolean on) {
        boolean aa = on && dispQuality > 0;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                aa ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                aa ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                aa ? RenderingHints.VALUE_STROKE_PURE : RenderingHints.VALUE_STROKE_DEFAULT);
    }

    /**
     * Sets the options coded in a display option word (see {@link DispOptConsts}).
     */
    public void setDispopts(int opts) {
        atomNumbersVisible = (opts & ATNUMS) != 0;
        implicitH = IMPLICIT_H_MODES[(opts & IMPLICITH_MASK) >> 1];
        atomMappingVisible = (opts & ATMAPS) != 0;
        carbonVisible = (opts & CARBON_HIDDEN) == 0;
        downWedge = (opts & DOWN_WEDGE) != 0;
        valenceErrorVisible = (opts & NO_VALENCE_ERRORS) == 0;
    }

    /**
     * Sets the bits of the display option word that are in the mask.
     */
    public void setDispopts(int opts, int mask) {
        setDispopts((getDispopts() & ~mask) | (opts & mask));
    }

    /**
     * Gets the display option word of the current settings.
     */
    public int getDispopts() {
        int opts = 0;
        for (int i = 0; i < IMPLICIT_H_MODES.length; i++) {
            if (IMPLICIT_H_MODES[i].equals(implicitH)) {
                opts |= i << 1;
            }
        }
        return opts | (atomNumbersVisible ? ATNUMS : 0) | (atomMappingVisible ? ATMAPS : 0)
                | (carbonVisible ? 0 : CARBON_HIDDEN) | (downWedge ? DOWN_WEDGE : 0)
                | (valenceErrorVisible ? 0 : NO_VALENCE_ERRORS);
    }

    /** Sets the rendering style by its index in {@link #RENDERING_STYLES}. */
    public void setRendering(int r) {
        rendering = r;
    }

    /** Sets the rendering style by name. */
    public void setRendering(String name) {
        rendering = indexOf(RENDERING_STYLES, name);
    }

    public int getRendering() {
        return rendering;
    }

    public String getRenderingName() {
        return RENDERING_STYLES[rendering];
    }

    /** Whether atoms are drawn as balls (ball and stick, spacefill). */
    public boolean isBallRendering() {
        return rendering >= 3;
    }

    /** Sets the colour scheme by its index in {@link #COLOR_SCHEMES}. */
    public void setColorScheme(int c) {
        colorScheme = c;
    }

    /** Sets the colour scheme by name. */
    public void setColorScheme(String name) {
        colorScheme = indexOf(COLOR_SCHEMES, name);
    }

    public int getColorScheme() {
        return colorScheme;
    }

    public String getColorSchemeName() {
        return COLOR_SCHEMES[colorScheme];
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unknown display option: " + name);
    }

    /** Sets the implicit hydrogen display: "off", "hetero", "heteroterm" or "all". */
    public void setImplicitH(String mode) {
        indexOf(IMPLICIT_H_MODES, mode);
        implicitH = mode.toLowerCase();
    }

    public String getImplicitH() {
        return implicitH;
    }

    /** Sets the carbon label visibility: "on" or "off". */
    public void setCarbonVisibility(String vis) {
        carbonVisible = !"off".equalsIgnoreCase(vis) && !"false".equalsIgnoreCase(vis);
    }

    public String getCarbonVisibility() {
        return carbonVisible ? "on" : "off";
    }

    public boolean isCarbonVisible() {
        return carbonVisible;
    }

    public void setAtomNumbersVisible(boolean v) {
        atomNumbersVisible = v;
    }

    public boolean isAtomNumbersVisible() {
        return atomNumbersVisible;
    }

    /** Sets the atom numbering type: 0 off, 1 default, 2 IUPAC. */
    public void setAtomNumberingType(int t) {
        atomNumberingType = t;
    }

    public int getAtomNumberingType() {
        return atomNumberingType;
    }

    public void setAtomMappingVisible(boolean v) {
        atomMappingVisible = v;
    }

    public boolean isAtomMappingVisible() {
        return atomMappingVisible;
    }

    public void setAtomPropertiesVisible(boolean v) {
        atomPropertiesVisible = v;
    }

    public boolean isAtomPropertiesVisible() {
        return atomPropertiesVisible;
    }

    public void setAbsLabelVisible(boolean v) {
        absLabelVisible = v;
    }

    public boolean isAbsLabelVisible() {
        return absLabelVisible;
    }

    public void setEzVisible(boolean v) {
        ezVisible = v;
    }

    public boolean isEzVisible() {
        return ezVisible;
    }

    /** Sets which atoms get R/S labels: 0 none, 1 selected, 2 all. */
    public void setChiralitySupport(int c) {
        chiralitySupport = c;
    }

    public int getChiralitySupport() {
        return chiralitySupport;
    }

    public void setLonePairsVisible(boolean v) {
        lonePairsVisible = v;
    }

    public boolean isLonePairsVisible() {
        return lonePairsVisible;
    }

    /** Whether each atom shows its graph invariant. */
    public void setGrinvVisible(boolean v) {
        grinvVisible = v;
    }

    public boolean isGrinvVisible() {
        return grinvVisible;
    }

    public void setValencePropertyVisible(boolean v) {
        valencePropertyVisible = v;
    }

    public boolean isValencePropertyVisible() {
        return valencePropertyVisible;
    }

    public void setValenceErrorVisible(boolean v) {
        valenceErrorVisible = v;
    }

    public boolean isValenceErrorVisible() {
        return valenceErrorVisible;
    }

    public void setLigandErrorVisible(boolean v) {
        ligandErrorVisible = v;
    }

    public boolean isLigandErrorVisible() {
        return ligandErrorVisible;
    }

    public void setBondLengthVisible(boolean v) {
        bondLengthVisible = v;
    }

    public boolean isBondLengthVisible() {
        return bondLengthVisible;
    }

    public void setRgDefinitionVisible(boolean v) {
        rgDefinitionVisible = v;
    }

    public boolean isRgDefinitionVisible() {
        return rgDefinitionVisible;
    }

    /** Whether element symbols are written on balls in the 3D renderings. */
    public void setAtomSymbolsVisible(boolean v) {
        atomSymbolsVisible = v;
    }

    public boolean isAtomSymbolsVisible() {
        return atomSymbolsVisible;
    }

    public void setSetColoringEnabled(boolean v) {
        setColoringEnabled = v;
    }

    public boolean isSetColoringEnabled() {
        return setColoringEnabled;
    }

    public void setAminoAcidBondColoring(boolean v) {
        aminoAcidBondColoring = v;
    }

    public boolean isAminoAcidBondColoringEnabled() {
        return aminoAcidBondColoring;
    }

    public void setAttachmentPointsVisible(boolean v) {
        attachmentPointsVisible = v;
    }

    public boolean isAttachmentPointsVisible() {
        return attachmentPointsVisible;
    }

    public void setLigandOrderVisible(boolean v) {
        ligandOrderVisible = v;
    }

    public boolean isLigandOrderVisible() {
        return ligandOrderVisible;
    }

    public boolean isDownWedge() {
        return downWedge;
    }

    /** Sets the amino acid label type: "1-letter" or "3-letter". */
    public void setPeptideDisplayType(String t) {
        peptideDisplayType = t;
    }

    public String getPeptideDisplayType() {
        return peptideDisplayType;
    }

    /** Sets the display quality: 0 low, 1 high (antialiased). */
    public void setDispQuality(int q) {
        dispQuality = q;
    }

    public int getDispQuality() {
        return dispQuality;
    }

    public void setWireThickness(double t) {
        wireThickness = t;
    }

    public double getWireThickness() {
        return wireThickness;
    }

    public void setStickThickness(double t) {
        stickThickness = t;
    }

    public double getStickThickness() {
        return stickThickness;
    }

    /** Sets the distance of the lines of a double bond. */
    public void setBondSpacing(double s) {
        bondSpacing = s;
    }

    public double getBondSpacing() {
        return bondSpacing;
    }

    /** Sets the ball radius of ball and stick rendering, relative to the covalent radius. */
    public void setBallRadius(double r) {
        ballRadius = r;
    }

    public double getBallRadius() {
        return ballRadius;
    }
}
