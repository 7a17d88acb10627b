/*
 * Non-modal dialog with two tabs, a periodic table panel and an advanced panel, both tied to the
 * same sketch panel. The constructors pass an empty title; buildContentPanel later sets the real
 * title and tab names from the resource bundle looked up by this class's name. That method also
 * creates both panels and registers each as the other's toggle listener. releaseAll and
 * setMolecule use the panel fields, which are set only in buildContentPanel, so they depend on it
 * having run.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.sketch.swing.PeriodicSystemDialog;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.periodic.AdvancedPanel;
import beldetia.marvin.sketch.swing.modules.periodic.PeriodicSystemPanel;
import beldetia.marvin.uif.util.swing.AbstractDialog;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class PeriodicSystemDialogImpl extends AbstractDialog implements PeriodicSystemDialog {

    private static final long serialVersionUID = -4816630285156046350L;
    private static final String TITLE_KEY = "Title";
    private static final String PERIODIC_TAB_TITLE_KEY = "PeriodicTabTitle";
    private static final String ADVANCED_TAB_TITLE_KEY = "AdvancedTabTitle";

    private SketchPanel sketchPanel;
    private PeriodicSystemPanel periodicPanel;
    private AdvancedPanel advancedPanel;

    public PeriodicSystemDialogImpl(Dialog owner, SketchPanel sketchPanel) {
        super(owner, "", false);
        this.sketchPanel = sketchPanel;
    }

    public PeriodicSystemDialogImpl(Frame owner, SketchPanel sketchPanel) {
        super(owner, "", false);
        this.sketchPanel = sketchPanel;
    }

    @Override
    protected JComponent buildButtonBar() {
        return buildCloseButtonBar();
    }

    @Override
    protected JComponent buildContentPanel() {
        ResourceBundle resources = MolPanel.getResourceBundle(getClass().getName());
        setTitle(resources.getString(TITLE_KEY));

        periodicPanel = new PeriodicSystemPanel(sketchPanel);
        advancedPanel = new AdvancedPanel(sketchPanel);
        
        // Cross-registration: each panel is given the other as its ToggleListener.
        periodicPanel.setToggleListener(advancedPanel);
        advancedPanel.setToggleListener(periodicPanel);

        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab(resources.getString(PERIODIC_TAB_TITLE_KEY), periodicPanel);
        tabbedPane.addTab(resources.getString(ADVANCED_TAB_TITLE_KEY), advancedPanel);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(tabbedPane, BorderLayout.CENTER);
        return panel;
    }

    @Override
    public void releaseAll() {
        // Calls toggleActionPerformed on both panels.
        periodicPanel.toggleActionPerformed();
        advancedPanel.toggleActionPerformed();
    }

    /**
     * Callback type that both tab panels are registered as through setToggleListener, and that
     * releaseAll invokes on each panel.
     */
    public static interface ToggleListener {
        public void toggleActionPerformed();
    }

    @Override
    public void setMolecule(Molecule mol) {
        // Only the periodic tab receives the molecule; the advanced panel is not updated.
        periodicPanel.setMolecule(mol);
        
    }
}
