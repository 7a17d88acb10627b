package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPluginDisplay;

/**
 * A plugin display that shows several result molecules; it is not cached.
 */
public class MultipleMoleculeDisplay extends CalculatorPluginDisplay {
}
