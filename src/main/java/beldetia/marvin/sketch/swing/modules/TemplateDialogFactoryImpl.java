/*
 * Builds the template library and template properties dialogs for the sketch panel and opens them
 * on request. setSketchPanel must be called before any other method here, since each one reads
 * sketchPanel. The static factories pick the dialog owner the same way: a Frame or Dialog ancestor
 * is used as owner, and any other owner, including null, becomes a null Dialog owner.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.TemplateDialogFactory;
import beldetia.marvin.sketch.swing.templates.TemplateAction;
import beldetia.marvin.sketch.swing.templates.TemplateLibraryManager;
import beldetia.marvin.uif.util.swing.AbstractDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Factory for creating or showing dialogs related to the templates.
 */
public class TemplateDialogFactoryImpl implements TemplateDialogFactory {

	private SketchPanel sketchPanel;

	@Override
	public void setSketchPanel(SketchPanel panel) {	
		sketchPanel = panel;
	}
	
	@Override
	public Object createTemplateLibraryDialog() {
		// The owner is the window that contains the sketch panel.
		return createTemplateLibraryDialog(SwingUtilities.getWindowAncestor(sketchPanel), sketchPanel);
	}

	@Override
	public void showTemplateLibraryDialog() {
		AbstractDialog dlg = (AbstractDialog)createTemplateLibraryDialog();
		// The label size is applied after open is called, and only to a dialog that is also a
		// TemplateLibraryManager, or the cast fails.
		dlg.open();
		((TemplateLibraryManager)dlg).setTemplateLabelSize(sketchPanel.getTemplateHandler().getTemplateLabelSize());
	}

	@Override
	public Object createTemplatePropertiesDialog(JComponent relComp, TemplateAction action) {
		// Here the owner comes from relComp's window, while the dialog still edits the stored
		// sketchPanel.
		return createTemplatePropertiesDialog(SwingUtilities.getWindowAncestor(relComp), sketchPanel, action);
	}
	
	@Override
	public void showTemplatePropertiesDialog(JComponent relComp, TemplateAction action) {
		((AbstractDialog)createTemplatePropertiesDialog(relComp, action)).open();
	}
	
	static public AbstractDialog createTemplateLibraryDialog(Window owner, SketchPanel panel) {
		AbstractDialog dlg;
		// A component inside a frame gives a Frame owner; one inside a dialog gives a Dialog
		// owner; a detached component gets a null Dialog owner.
		if (owner instanceof Frame)
			dlg = new TemplateLibraryManagerDialogImpl((Frame)owner, panel);
		else if (owner instanceof Dialog)
			dlg = new TemplateLibraryManagerDialogImpl((Dialog)owner, panel);
		else
			dlg = new TemplateLibraryManagerDialogImpl((Dialog)null, panel);
		return dlg;
	}

    static public AbstractDialog createTemplatePropertiesDialog(Window owner, SketchPanel panel, TemplateAction action) {
		AbstractDialog dlg;
		if (owner instanceof Frame)
			dlg = new TemplatePropertiesDialogImpl((Frame)owner, panel, action);
		else if (owner instanceof Dialog)
			dlg = new TemplatePropertiesDialogImpl((Dialog)owner, panel, action);
		else
			dlg = new TemplatePropertiesDialogImpl((Dialog)null, panel, action);
		return dlg;
    }
}
