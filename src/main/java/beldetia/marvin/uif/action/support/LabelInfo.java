package beldetia.marvin.uif.action.support;

import beldetia.marvin.uif.action.ActionProperties;

import java.awt.event.KeyEvent;

/**
 * A label split into its name and mnemonic. In the label an <tt>&amp;</tt>
 * marks the mnemonic character, <tt>&amp;&amp;</tt> stands for a literal
 * ampersand: <tt>"Save &amp;As..."</tt> is "Save As..." with the mnemonic A at
 * index 5.
 */
public final class LabelInfo {

    private static final char MARKER = '&';

    private final String name;
    private final int mnemonicIndex;

    private LabelInfo(String name, int mnemonicIndex) {
        this.name = name;
        this.mnemonicIndex = mnemonicIndex;
    }

    /**
     * Parses a label; a null label gives an info without name.
     */
    public static LabelInfo parse(String label) {
        if (label == null) {
            return new LabelInfo(null, -1);
        }
        StringBuilder sb = new StringBuilder(label.length());
        int index = -1;
        for (int i = 0; i < label.length(); i++) {
            char c = label.charAt(i);
            // A trailing '&' has no next character and is kept as it is: "Save&" stays "Save&"
            // with no mnemonic.
            if (c == MARKER && i + 1 < label.length()) {
                c = label.charAt(++i);
                // "&&" yields one '&'. Only the first marked character becomes the mnemonic; later
                // marks are just dropped: "A&b&c" gives "Abc", index 1.
                if (c != MARKER && index == -1) {
                    index = sb.length();
                }
            }
            sb.append(c);
        }
        return new LabelInfo(sb.toString(), index);
    }

    public String getName() {
        return name;
    }

    /**
     * @return the index of the mnemonic character in the name, or -1
     */
    public int getMnemonicIndex() {
        return mnemonicIndex;
    }

    /**
     * @return the key code of the mnemonic character (its upper case), or
     *         <code>KeyEvent.VK_UNDEFINED</code> without a mnemonic
     */
    public int getMnemonicKey() {
        // The upper-case character is used as the key code, e.g. 'a' gives 65, VK_A.
        return mnemonicIndex == -1 ? KeyEvent.VK_UNDEFINED : Character.toUpperCase(name.charAt(mnemonicIndex));
    }

    /**
     * Sets the name, mnemonic key and displayed mnemonic index of the
     * properties; does nothing if the label was null.
     */
    public void configure(ActionProperties properties) {
        if (name == null) {
            return;
        }
        properties.setName(name);
        // Clears any mnemonic the properties held before.
        if (mnemonicIndex == -1) {
            properties.setMnemonicKey(null);
            properties.setDisplayedMnemonicIndex(null);
        } else {
            properties.setMnemonicKey(Integer.valueOf(getMnemonicKey()));
            properties.setDisplayedMnemonicIndex(Integer.valueOf(mnemonicIndex));
        }
    }
}
