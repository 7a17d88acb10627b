/*
 * Stand-in: the display of the elemental analysis stand-in plugin, found by
 * PluginFactory's naming rule (the plugin class name + "Display"). It shows
 * the results in a table.
 */
package beldetia.stubs.plugin;

import beldetia.marvin.plugin.CalculatorPluginDisplay;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ElementalAnalysisPluginDisplay extends CalculatorPluginDisplay {

    @Override
    protected Component createResultComponent() {
        ElementalAnalysisPlugin p = (ElementalAnalysisPlugin) plugin;
        JTable table = new JTable(new Object[][] {
            {"Formula", p.getFormula()},
            {"Mass", p.getMassText()},
            {"Atom count", p.getAtomCount()}
        }, new Object[] {"Property", "Value"});
        table.setEnabled(false);
        table.setPreferredScrollableViewportSize(table.getPreferredSize());
        return new JScrollPane(table);
    }
}
