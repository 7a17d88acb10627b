/*
 * Stand-in: a small replacement for an outside calculation plugin, which the
 * program loads by class name from /xjars/plugins.properties. It computes an
 * elemental analysis of the molecule for real: the formula in Hill order, the
 * mass from standard atomic weights and the atom count, implicit hydrogens
 * included.
 */
package beldetia.stubs.plugin;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class ElementalAnalysisPlugin extends CalculatorPlugin {

    private int decimals = 2;
    private String formula = "";
    private double mass;
    private int atomCount;

    @Override
    public void setParameters(Properties params) throws PluginException {
        try {
            decimals = Integer.parseInt(params.getProperty("decimals", "2"));
        } catch (NumberFormatException e) {
            throw new PluginException("Invalid number of decimals", e);
        }
    }

    @Override
    public void run(Molecule mol) throws PluginException {
        Map<String, Integer> counts = new TreeMap<String, Integer>();
        mass = 0;
        atomCount = 0;
        if (mol != null) {
            mol = mol.cloneMolecule();
            mol.expandSgroups(); // the atoms of contracted groups (Ph, COOH) count too
            mol.valenceCheck();
            for (int i = 0; i < mol.getAtomCount(); i++) {
                MolAtom a = mol.getAtom(i);
                add(counts, a.getAtno(), 1);
                add(counts, 1, a.getImplicitHcount());
            }
        }
        // Hill order: C, then H, then the others alphabetically; without C all alphabetically
        StringBuilder sb = new StringBuilder();
        if (counts.containsKey("C")) {
            append(sb, "C", counts.remove("C"));
            if (counts.containsKey("H")) {
                append(sb, "H", counts.remove("H"));
            }
        }
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            append(sb, e.getKey(), e.getValue());
        }
        formula = sb.toString();
    }

    private void add(Map<String, Integer> counts, int atno, int n) {
        if (n > 0 && PeriodicSystem.getMass(atno) > 0) {
            String symbol = PeriodicSystem.getSymbol(atno);
            counts.put(symbol, counts.containsKey(symbol) ? counts.get(symbol) + n : n);
            mass += n * PeriodicSystem.getMass(atno);
            atomCount += n;
        }
    }

    private static void append(StringBuilder sb, String symbol, int n) {
        sb.append(symbol);
        if (n > 1) {
            sb.append(n);
        }
    }

    public String getFormula() {
        return formula;
    }

    /** Returns the mass rounded to the set number of decimals. */
    public String getMassText() {
        return String.format(Locale.US, "%." + decimals + "f", mass);
    }

    public int getAtomCount() {
        return atomCount;
    }

    @Override
    public String getResultAsString() {
        return "Formula: " + formula + "\nMass: " + getMassText() + "\nAtom count: " + atomCount;
    }
}
