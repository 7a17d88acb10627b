package beldetia.marvin.sketch.swing;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.MoleculeProvider;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.swing.templates.TemplateHandler;
import beldetia.marvin.sketch.swing.templates.TemplatePresentationModel;
import beldetia.marvin.sketch.templates.Template;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.awt.Component;
import java.io.File;
import java.util.List;

import javax.swing.JDialog;

/**
 * The sketcher: a molecule panel holding the sketch canvas with its editor,
 * the menus, toolbars and popups, the template toolbar and the status bar.
 */
public class SketchPanel extends MolPanel {

    private static final long serialVersionUID = 1L;

    private SketchCanvas canvas;

    public SketchPanel(Component applet, UserSettings userSettings) {
        super(applet, userSettings);
    }

    @Override
    public void init() {
        throw new UnsupportedOperationException("issue 14");
    }

    @Override
    protected void molInit() {
        throw new UnsupportedOperationException("issue 14");
    }

    public SketchCanvas getCanvas() {
        return canvas;
    }

    public MolEditor getEditor() {
        return canvas.getEditor();
    }

    public void addRecentFileToUserSettings(File f) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void adjustScrollbars(int dx, int dy, boolean h, boolean v) {
        throw new UnsupportedOperationException("issue 14");
    }

    public boolean arePopupMenusEnabled() {
        throw new UnsupportedOperationException("issue 14");
    }

    public void autoScale() {
        throw new UnsupportedOperationException("issue 14");
    }

    public void beginHourglass() {
        throw new UnsupportedOperationException("issue 14");
    }

    public void changeFocus2Canvas() {
        throw new UnsupportedOperationException("issue 14");
    }

    public void closeGroupCreationDialog(JDialog dialog) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void doAppend() {
        throw new UnsupportedOperationException("issue 14");
    }

    public void doAromatize(boolean wholeMol) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void doSetAtomMappingVisible(boolean b) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void doSetAtomNumbersVisible(boolean b) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void doSetAtomPropertiesVisible(boolean b) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void doSetColorScheme(int scheme) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void doSetGrinvVisible(boolean b) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void doSetRendering(int rendering) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void doSetSelectionMove(int mode) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void endHourglass() {
        throw new UnsupportedOperationException("issue 14");
    }

    public void exit() {
        throw new UnsupportedOperationException("issue 14");
    }

    public void fitFragment(boolean all, MoleculeGraph[] graphs, int index) {
        throw new UnsupportedOperationException("issue 14");
    }

    public int getAtomNumberingType() {
        throw new UnsupportedOperationException("issue 14");
    }

    public String getCarbonVisibility() {
        throw new UnsupportedOperationException("issue 14");
    }

    public int getChiralitySupport() {
        throw new UnsupportedOperationException("issue 14");
    }

    public int getCleanDim() {
        throw new UnsupportedOperationException("issue 14");
    }

    public boolean getCleanHOption() {
        throw new UnsupportedOperationException("issue 14");
    }

    public String getColorScheme() {
        throw new UnsupportedOperationException("issue 14");
    }

    public int getDebug() {
        throw new UnsupportedOperationException("issue 14");
    }

    public List getDisabledGroupTypes() {
        throw new UnsupportedOperationException("issue 14");
    }

    public int getDispQuality() {
        throw new UnsupportedOperationException("issue 14");
    }

    public int getDispopts() {
        throw new UnsupportedOperationException("issue 14");
    }

    public int getHScrollBarPos() {
        throw new UnsupportedOperationException("issue 14");
    }

    public String getImplicitH() {
        throw new UnsupportedOperationException("issue 14");
    }

    public boolean getLonePairsVisible() {
        throw new UnsupportedOperationException("issue 14");
    }

    public Molecule getMol() {
        throw new UnsupportedOperationException("issue 14");
    }

    public Object getMolPanelLock() {
        throw new UnsupportedOperationException("issue 14");
    }

    public String getPeptideDisplayType() {
        throw new UnsupportedOperationException("issue 14");
    }

    public String getRendering() {
        throw new UnsupportedOperationException("issue 14");
    }

    public double getScale() {
        throw new UnsupportedOperationException("issue 14");
    }

    public TemplateHandler getTemplateHandler() {
        throw new UnsupportedOperationException("issue 14");
    }

    public TemplatePresentationModel getTemplatePresentationModel() {
        throw new UnsupportedOperationException("issue 14");
    }

    public int getVScrollBarPos() {
        throw new UnsupportedOperationException("issue 14");
    }

    public void initCursor() {
        throw new UnsupportedOperationException("issue 14");
    }

    public boolean isAbsLabelVisible() {
        throw new UnsupportedOperationException("issue 14");
    }

    public boolean isAminoAcidBondColoringEnabled() {
        throw new UnsupportedOperationException("issue 14");
    }

    public boolean isAtomMappingVisible() {
        throw new UnsupportedOperationException("issue 14");
    }

    public boolean isAtomNumbersVisible() {
        throw new UnsupportedOperationException("issue 14");
    }

    public boolean isAtomPropertiesVisible() {
        throw new UnsupportedOperationException("issue 14");
    }

    public boolean isAtomSymbolsVisible() {
        throw new UnsupportedOperationException("issue 14");
    }

    public boolean isBondLengthVisible() {
        throw new UnsupportedOperationException("issue 14");
    }

    public boolean isEzVisible() {
        throw new UnsupportedOperationException("issue 14");
    }

    public boolean isGrinvVisible() {
        throw new UnsupportedOperationException("issue 14");
    }

    public boolean isImplicitHEnabled() {
        throw new UnsupportedOperationException("issue 14");
    }

    public boolean isLigandErrorVisible() {
        throw new UnsupportedOperationException("issue 14");
    }

    public boolean isReadEnabled() {
        throw new UnsupportedOperationException("issue 14");
    }

    public boolean isRgroupsVisible() {
        throw new UnsupportedOperationException("issue 14");
    }

    public boolean isSetColoringEnabled() {
        throw new UnsupportedOperationException("issue 14");
    }

    public boolean isValencePropertyVisible() {
        throw new UnsupportedOperationException("issue 14");
    }

    public void molLoaded(Molecule[] mols, int flags) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void prepareMol(Molecule mol) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void pressButton(boolean b) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void pressButton(SketchMode mode, boolean b) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void removeMyTemplate(Template template) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void scrollCanvas(int dx, int dy) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void scrollPageDown() {
        throw new UnsupportedOperationException("issue 14");
    }

    public void scrollPageUp() {
        throw new UnsupportedOperationException("issue 14");
    }

    public void scrollTo(int x, int y, boolean relative, boolean smooth) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void setAbsLabelVisible(boolean b) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void setAminoAcidBondColoring(boolean b) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void setAromatizeMethod(int method) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void setAtomNumberingType(int type) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void setAtomSymbolsVisible(boolean b) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void setBondLengthVisible(boolean b) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void setChiralitySupport(int mode) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void setCleanHOption(boolean b) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void setDispQuality(int quality) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void setEzVisible(boolean b) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void setImplicitH(String implicitH) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void setLigandErrorVisible(boolean b) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void setLoadCwdToUserSettings(File f) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void setLonePairsVisible(boolean b) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void setMol(Molecule mol, boolean keepHistory) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void setMoleculeProvider(MoleculeProvider provider) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void setPeptideDisplayType(String type) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void setRgroupsVisible(boolean b) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void setScale(double scale) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void setScrollbars() {
        throw new UnsupportedOperationException("issue 14");
    }

    public void setScrollbars(boolean b) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void setScrollbars(boolean b, boolean c) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void setSetColoringEnabled(boolean b) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void setSketchMode(SketchMode mode, boolean b1, boolean b2, boolean b3, boolean b4) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void setValencePropertyVisible(boolean b) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void showWindow(JDialog dialog) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void startstop(boolean b) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void switchCleanDim() {
        throw new UnsupportedOperationException("issue 14");
    }

    public void updateControls() {
        throw new UnsupportedOperationException("issue 14");
    }

    public void useDefaultSelectionMode() {
        throw new UnsupportedOperationException("issue 14");
    }

    public MoleculeGraph zoomToScaffold() {
        throw new UnsupportedOperationException("issue 14");
    }

    public void showAtomPropertyEditorDialog(MolAtom atom) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void showBondPropertyEditorDialog(MolBond bond) {
        throw new UnsupportedOperationException("issue 14");
    }

    public void showMoleculePropertyEditorDialog(Molecule mol) {
        throw new UnsupportedOperationException("issue 14");
    }
}
