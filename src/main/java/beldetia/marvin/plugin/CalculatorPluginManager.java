package beldetia.marvin.plugin;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.util.CallbackIface;
import beldetia.struc.Molecule;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

/**
 * Runs the plugins of a factory on the molecule of a panel and shows their
 * results; errors go to the panel's error display.
 *
 * @see PluginManager
 */
public class CalculatorPluginManager implements CallbackIface, ActionListener {

	// =========================== Private fields ===========================
	private final PluginFactory factory;
	private final MolPanel molPanel;

	/** The molecule of the pending run */
	private Molecule molecule = null;


	// ============================= Constructor ============================
	/**
	 * @param factory the plugins
	 * @param panel the panel the plugins run for, the parent of their dialogs
	 */
	public CalculatorPluginManager(final PluginFactory factory, final MolPanel panel) {
		this.factory = factory;
		molPanel = panel;
		factory.setParentComponent(panel);
		factory.setOKActionListener(this);
	}


	// ============================ Public methods ==========================
	/**
	 * Runs the plugin with the given key on a molecule. A plugin with
	 * parameters first shows its options dialog, and runs when that is
	 * closed with OK.
	 * @param name the key of the plugin
	 * @param arg the molecule
	 * @return <CODE>Boolean.TRUE</CODE>, or <CODE>null</CODE> if no plugin
	 *         has the key
	 */
	@Override
	public Object callback(final String name, final Object arg) {
		final int index = factory.getPluginIndex(name);
		if (index < 0) {
			return null;
		}
		molecule = (Molecule)arg;
		try {
			if (factory.hasParameters(index)) {
				factory.getOptionsPane(index).setVisible(true);
			} else {
				run(index);
			}
		} catch (final PluginException e) {
			molPanel.getErrorDisplay().error("Could not run " + name, e);
		}
		return Boolean.TRUE;
	}


	/**
	 * Runs the plugin whose options dialog was closed with OK.
	 * @param e the event, its action command the plugin key
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		try {
			run(factory.getPluginIndex(e.getActionCommand()));
		} catch (final PluginException ex) {
			molPanel.getErrorDisplay().error("Could not run " + e.getActionCommand(), ex);
		}
	}


	// ============================ Private methods =========================
	private void run(final int index) throws PluginException {
		final CalculatorPlugin plugin = factory.getPlugin(index);
		final CalculatorPluginDisplay display = factory.getDisplay(index);
		final Properties params = new Properties();
		final ParameterPanelHandler panel = factory.getParameterPanel(index);
		if (panel != null) {
			panel.getStoredParameters(params);
		}
		plugin.setParameters(params);
		plugin.run(molecule);
		display.setPlugin(plugin);
		display.showResult();
	}
}
