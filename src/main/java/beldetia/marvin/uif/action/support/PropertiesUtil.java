/*
 * Static helpers that fill an ActionProperties from another one or from a label. copy merges field
 * by field, so a value already in the target survives wherever the source leaves that field null.
 */
package beldetia.marvin.uif.action.support;

import beldetia.marvin.uif.action.ActionProperties;

/**
 * Helpers for action properties.
 */
public final class PropertiesUtil {

    private PropertiesUtil() {
    }

    /**
     * Copies the values that are set (not null) in <code>from</code> to
     * <code>to</code>.
     */
    public static void copy(ActionProperties from, ActionProperties to) {
        // Each of the ten fields is tested on its own. A null in from means unset and keeps the
        // target's value, so copying from a partial source never clears anything in to.
        if (from.getName() != null) {
            to.setName(from.getName());
        }
        if (from.getMnemonicKey() != null) {
            to.setMnemonicKey(from.getMnemonicKey());
        }
        if (from.getDisplayedMnemonicIndex() != null) {
            to.setDisplayedMnemonicIndex(from.getDisplayedMnemonicIndex());
        }
        if (from.getShortDescription() != null) {
            to.setShortDescription(from.getShortDescription());
        }
        if (from.getLongDescription() != null) {
            to.setLongDescription(from.getLongDescription());
        }
        if (from.getSmallIcon() != null) {
            to.setSmallIcon(from.getSmallIcon());
        }
        if (from.getLargeIcon() != null) {
            to.setLargeIcon(from.getLargeIcon());
        }
        if (from.getAccelerator() != null) {
            to.setAccelerator(from.getAccelerator());
        }
        if (from.getNamePattern() != null) {
            to.setNamePattern(from.getNamePattern());
        }
        if (from.getHelpID() != null) {
            to.setHelpID(from.getHelpID());
        }
    }

    /**
     * Sets the name and mnemonic of the properties from a label.
     *
     * @see LabelInfo
     */
    public static void configure(ActionProperties properties, String label) {
        // Parsing the label and writing into the properties are both left to LabelInfo; this
        // method only chains the two calls.
        LabelInfo.parse(label).configure(properties);
    }
}
