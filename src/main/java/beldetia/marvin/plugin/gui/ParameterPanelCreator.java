package beldetia.marvin.plugin.gui;

import beldetia.marvin.io.PositionedInputStream;
import beldetia.marvin.plugin.ParameterPanelHandler;
import beldetia.marvin.plugin.PluginException;

import java.awt.Component;
import java.awt.GridLayout;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Builds a plugin's parameter panel from its XML descriptor:
 * <PRE>
 * &lt;parameters&gt;
 *   &lt;parameter key="decimals" label="Mass decimals" default="2" min="0" max="6"/&gt;
 * &lt;/parameters&gt;
 * </PRE>
 * Each <CODE>parameter</CODE> is an integer field, a spinner from
 * <CODE>min</CODE> to <CODE>max</CODE>, showing the user's stored value for
 * its key, or its default.
 */
public class ParameterPanelCreator {

	public ParameterPanelCreator() {
	}


	/**
	 * Creates the parameter panel described by the XML.
	 * @param utilityClassName the plugin's class name
	 * @param parent           the component the panel is shown over
	 * @param xml              the descriptor
	 * @param userSettings     the user's stored values, or null
	 * @return the parameter panel
	 * @throws PluginException if the descriptor is not valid
	 * @throws IOException if the descriptor cannot be read
	 */
	public ParameterPanelHandler createPanel(final String utilityClassName, final Component parent,
			final PositionedInputStream xml, final Properties userSettings) throws PluginException, IOException {
		final NodeList params;
		try {
			params = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
				.getDocumentElement().getElementsByTagName("parameter");
		} catch (final SAXException | ParserConfigurationException e) {
			throw new PluginException("Invalid parameter descriptor of " + utilityClassName
				+ " at line " + xml.getLineNumber(), e);
		}
		final JPanel panel = new JPanel(new GridLayout(0, 2, 8, 4));
		panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		final Map<String, JSpinner> fields = new LinkedHashMap<String, JSpinner>();
		for (int i = 0; i < params.getLength(); i++) {
			final Element e = (Element)params.item(i);
			final String key = e.getAttribute("key");
			try {
				final int min = Integer.parseInt(e.getAttribute("min"));
				final int max = Integer.parseInt(e.getAttribute("max"));
				int value = Integer.parseInt(e.getAttribute("default"));
				final String stored = userSettings != null ? userSettings.getProperty(key) : null;
				if (stored != null && stored.matches("-?\\d+")) {
					value = Math.max(min, Math.min(max, Integer.parseInt(stored)));
				}
				final JSpinner spinner = new JSpinner(new SpinnerNumberModel(value, min, max, 1));
				fields.put(key, spinner);
				panel.add(new JLabel(e.getAttribute("label")));
				panel.add(spinner);
			} catch (final IllegalArgumentException ex) {
				throw new PluginException("Invalid parameter '" + key + "' of " + utilityClassName, ex);
			}
		}
		return new ParameterPanelHandler(panel, fields);
	}
}
