/*
 * Describes one item of an action group: either a reference to an action by id, which may be
 * marked as the default, or a separator.
 */
package beldetia.marvin.uif.builder.handler.actions;

class GroupEntryInfo {
    private String refId;
    private boolean defaultEntry;
    /**
     * GroupSeparatorHandler sets this to true, and its entries keep a null refId and a false
     * defaultEntry.
     */
    private boolean separator;

    public GroupEntryInfo() {
    }

    public GroupEntryInfo(String refId, boolean defaultEntry) {
        this.refId = refId;
        this.defaultEntry = defaultEntry;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public boolean isDefaultEntry() {
        return defaultEntry;
    }

    public void setDefaultEntry(final boolean defaultEntry) {
        this.defaultEntry = defaultEntry;
    }

    public boolean isSeparator() {
        return separator;
    }

    public void setSeparator(final boolean separator) {
        this.separator = separator;
    }
}
