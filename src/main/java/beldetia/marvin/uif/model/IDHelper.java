package beldetia.marvin.uif.model;

import beldetia.marvin.uif.util.Utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Creates item IDs.
 */
public final class IDHelper {

    private IDHelper() {
    }

    /**
     * @return a separator ID that no item of the group has
     */
    public static String createUniqueSeparatorID(ItemGroup group) {
        Set ids = new HashSet();
        for (int i = 0; i < group.getItemCount(); i++) {
            ids.add(group.getItem(i).getID());
        }
        return Utils.createUniqueID("separator", ids);
    }
}
