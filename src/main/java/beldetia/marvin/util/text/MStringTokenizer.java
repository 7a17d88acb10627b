package beldetia.marvin.util.text;

import java.util.ArrayList;
import java.util.List;

/**
 * String tokenizing utilities.
 */
public class MStringTokenizer {

    private MStringTokenizer() {
    }

    /**
     * Splits a comma separated list into its trimmed items.
     */
    public static String[] convertToArray(String s) {
        List<String> items = new ArrayList<String>();
        for (String item : s.split(",", -1)) {
            items.add(item.trim());
        }
        return items.toArray(new String[items.size()]);
    }
}
