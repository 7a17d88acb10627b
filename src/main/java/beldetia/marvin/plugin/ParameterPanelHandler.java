package beldetia.marvin.plugin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JSpinner;

/**
 * The parameter panel of a plugin: its component with a field for each
 * parameter key, and the values last applied (by the OK button of the
 * options dialog), which are the ones the plugin runs with and the ones
 * stored in the user's settings.
 *
 * @see beldetia.marvin.plugin.gui.ParameterPanelCreator
 * @see beldetia.marvin.plugin.gui.OptionsPane
 */
public class ParameterPanelHandler {

	// =========================== Private fields ===========================
	private final JComponent panel;
	private final Map<String, JSpinner> fields;
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();


	// ============================= Constructor ============================
	/**
	 * @param panel the component holding the fields
	 * @param fields the field of each parameter key
	 */
	public ParameterPanelHandler(final JComponent panel, final Map<String, JSpinner> fields) {
		this.panel = panel;
		this.fields = fields;
		apply();
	}


	// ============================ Public methods ==========================
	/**
	 * Returns the component holding the fields.
	 * @return the component
	 */
	public JComponent getPanel() {
		return panel;
	}


	/**
	 * Puts the applied parameter values into the properties.
	 * @param properties the properties to fill
	 */
	public void getStoredParameters(final Properties properties) {
		for (final Map.Entry<String, Object> e : values.entrySet()) {
			properties.setProperty(e.getKey(), String.valueOf(e.getValue()));
		}
	}


	/**
	 * Takes the values shown in the fields as the applied ones.
	 */
	public void apply() {
		for (final Map.Entry<String, JSpinner> e : fields.entrySet()) {
			values.put(e.getKey(), e.getValue().getValue());
		}
	}


	/**
	 * Shows the applied values in the fields again, dropping edits that were
	 * not applied.
	 */
	public void restore() {
		for (final Map.Entry<String, JSpinner> e : fields.entrySet()) {
			e.getValue().setValue(values.get(e.getKey()));
		}
	}
}
