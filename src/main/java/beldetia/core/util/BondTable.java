package beldetia.core.util;

import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the bond between two atoms of a graph by their indices.
 */
public class BondTable {

    private final Map<Long, Integer> table = new HashMap<Long, Integer>();

    public BondTable(MoleculeGraph g) {
        for (int i = 0; i < g.getBondCount(); i++) {
            MolBond b = g.getBond(i);
            int i1 = g.indexOf(b.getAtom1());
            int i2 = g.indexOf(b.getAtom2());
            if (i1 >= 0 && i2 >= 0) {
                table.put(key(i1, i2), Integer.valueOf(i));
            }
        }
    }

    private static Long key(int i1, int i2) {
        return Long.valueOf(((long) Math.min(i1, i2) << 32) | Math.max(i1, i2));
    }

    /** @return the index of the bond between atoms i1 and i2, or -1 */
    public int getBondIndex(int i1, int i2) {
        Integer i = table.get(key(i1, i2));
        return i == null ? -1 : i.intValue();
    }
}
