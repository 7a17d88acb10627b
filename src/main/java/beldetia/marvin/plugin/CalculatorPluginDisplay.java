package beldetia.marvin.plugin;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Shows the results of a calculation plugin in a dialog over the parent
 * component. A plugin class <CODE>X</CODE> may come with its own display
 * <CODE>XDisplay</CODE> that overrides {@link #createResultComponent()}.
 *
 * @see PluginFactory
 */
public class CalculatorPluginDisplay {

	// =========================== Protected fields =========================
	/** The plugin whose results are shown */
	protected CalculatorPlugin plugin = null;


	// =========================== Private fields ===========================
	private Component parent = null;
	private String title = null;
	private ParameterPanelHandler parameterPanel = null;
	private JDialog dialog = null;


	// ============================ Public methods ==========================
	public CalculatorPluginDisplay() {
	}


	public void setPlugin(final CalculatorPlugin plugin) {
		this.plugin = plugin;
	}


	public void setParent(final Component parent) {
		this.parent = parent;
	}


	public void setTitle(final String title) {
		this.title = title;
	}


	public void assignParameterPanel(final ParameterPanelHandler panel) {
		parameterPanel = panel;
	}


	/**
	 * Returns the parameter panel of the plugin.
	 * @return the assigned parameter panel, or <CODE>null</CODE>
	 * @throws PluginException in case of some problems
	 */
	public ParameterPanelHandler getParameterPanel() throws PluginException {
		return parameterPanel;
	}


	/**
	 * Shows the result of the plugin's last run in the display's dialog.
	 */
	public void showResult() {
		final Window owner = parent != null ? SwingUtilities.getWindowAncestor(parent) : null;
		if (dialog == null || dialog.getOwner() != owner) {
			dialog = new JDialog(owner, title, Dialog.ModalityType.MODELESS);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		}
		dialog.getContentPane().removeAll();
		dialog.getContentPane().add(createResultComponent());
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}


	// ============================ Protected methods =======================
	/**
	 * Creates the component that shows the plugin's result.
	 * @return the result text in a read-only text area
	 */
	protected Component createResultComponent() {
		final JTextArea area = new JTextArea(plugin.getResultAsString());
		area.setEditable(false);
		return new JScrollPane(area);
	}
}
