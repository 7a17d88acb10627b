package beldetia.marvin.sketch.swing.templates;

import beldetia.marvin.sketch.MoleculeSM;
import beldetia.marvin.sketch.SketchMode;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchModeAction;
import beldetia.marvin.sketch.templates.Template;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.sgroup.DataSgroup;

import javax.swing.Action;

/**
 * Action implementation for templates
 * 
 * 
 */
public class TemplateAction extends AbstractSketchModeAction {

    /**
     * Instances are built per template by TemplatePresentationModel, one for each toolbar button
     * and one for each template of the selected set.
     */
    private static final long serialVersionUID = 1L;

    private SketchPanel sketchPanel;

    private Template template;

    private TemplateDisplayOption displayOptions;

    /**
     * Key to get a bigger icon that best suits the tooltips if available
     */
    public static final String TOOLTIP_ICON = "tooltipIcon";

    /**
     * Creates a TemplateAction without a {@link SketchPanel}
     * @param template
     */
    public TemplateAction(Template template) {
        // Without a panel, getMol uses the template's stored molecule and skips prepareMol. A
        // panel must still be supplied through actionPerformed before createSketchMode runs.
        this(null, template);
    }

    /**
     * Creates a new template action
     * 
     * @param sketchPanel 
     * @param template 
     */
    public TemplateAction(SketchPanel sketchPanel, Template template) {
        super(sketchPanel);
        this.sketchPanel = sketchPanel;
        this.template = template;
        putValue(Action.NAME, template.getLongName());
        updateShortDescription(template);
    }
    
    public void setDisplayOptions(TemplateDisplayOption displayOptions) {
        this.displayOptions = displayOptions;
    }

    /** 
     * Sets the name of the action
     * 
     * @param name
     */
    public void setName(String name) {
        // Renames the template itself, not only the action, and rebuilds the tooltip text from the
        // new name.
        template.setLongName(name);
        putValue(Action.NAME, name);
        updateShortDescription(template);
    }

    /**
     * Icons are not stored as action values. The factory renders them from the template and the
     * current display options on every request, so setDisplayOptions must be called before an icon
     * key is read.
     */
    @Override
    public Object getValue(String key) {
        if (Action.SMALL_ICON.equals(key)) {
            return TemplateIconFactory.getInstance().getIcon(getTemplate(), displayOptions);
        }

        if (Action.LARGE_ICON_KEY.equals(key)) {
            return TemplateIconFactory.getInstance().getIcon(getTemplate(), displayOptions);
        }

        if (TOOLTIP_ICON.equals(key)) {
            return TemplateIconFactory.getInstance().getTooltipIcon(getTemplate(), displayOptions);
        }

        return super.getValue(key);
    }

    /**
     * Returns the template of this action
     * 
     * @return template
     */
    public Template getTemplate() {
        return template;
    }

    /**
     * Returns the molecule of this action
     * 
     * @return Molecule
     */
    public Molecule getMol() {
        Molecule mol = null;
        // With a template handler, the molecule follows the handler's clean-2D setting; otherwise
        // the template's stored molecule is used.
        if (sketchPanel != null && sketchPanel.getTemplateHandler() != null) {
            mol = template.getBehaviourBasedMolecule(sketchPanel.getTemplateHandler().getClean2DTemplates());
        }
        else {
            mol = template.getMolecule();
        }
        // Ligands are removed before prepareMol and centering, so removed atoms play no part in
        // the computed centre.
        removeSgroupLigands(mol);

        if (sketchPanel != null) {
            sketchPanel.prepareMol(mol);
        }
        // The geometric centre becomes the molecule's location, and the molecule is then moved to
        // that location.
        DPoint3 c = new DPoint3();
        mol.calcCenter(c);
        mol.setLocation(c);
        mol.moveTo(mol.getLocation());
        // The returned molecule always starts with S-groups contracted, whatever state the
        // template has.
        mol.setProperty("sgroupState", "contract");
        mol.contractSgroups();
        return mol;
    }

    private void updateShortDescription(Template template) {
        // For example, long name "X" with left abbreviation "Y" gives "X (Y)". Without an
        // abbreviation, only the long name is used.
        String description = template.getLongName();
        String la = template.getLeftAbbreviation();
        if (la != null) {
            description = description + " (" + la + ")";
        }
        putValue(Action.SHORT_DESCRIPTION, description);
    }

    public void actionPerformed(SketchPanel sketchPanel) {
        // Stored first because createSketchMode reads this field.
        this.sketchPanel = sketchPanel;
        sketchPanel.setSketchMode(createSketchMode(), false, false, false, false);
    }

    /**
     * Removes the sgroup ligand atoms from the molecule, unless the first sgroup is a data sgroup
     * 
     * @param mol
     *            Molecule that will be processed
     */
    private static void removeSgroupLigands(Molecule mol) {
        // Removing sgroup ligands of the new atoms
        MolAtom[] ligands = mol.getSgroupLigands();

        // Nothing is removed if there are no ligands or no S-groups, or if S-group 0 is a data
        // S-group. Only the first S-group is checked.
        if (ligands != null && mol.getSgroupCount() > 0) {
            if (mol.getSgroup(0) instanceof DataSgroup) {
                return;
            }

            for (int i = 0; i < ligands.length; i++) {
                mol.removeAtom(ligands[i]);
            }
        }
    }

    /**
     * Requires a non-null panel for its editor.
     */
    @Override
    protected SketchMode createSketchMode() {
        return new MoleculeSM(sketchPanel.getEditor(), getMol());

    }

}
