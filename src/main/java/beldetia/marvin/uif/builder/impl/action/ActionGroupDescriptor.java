package beldetia.marvin.uif.builder.impl.action;

import beldetia.marvin.uif.util.SerialUtils;
import beldetia.marvin.uif.util.Utils;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Encapsulates data necessary for creating an action group.
 */
public class ActionGroupDescriptor extends ActionDescriptor {

    private static final long serialVersionUID = 0L;

    private String defaultID;
    /**
     * Created in the constructor, so addEntry and readExternal can append without a null check.
     * Entries keep insertion order.
     */
    private List entries;

    public ActionGroupDescriptor() {
        initEntries();
    }

    private void initEntries() {
        entries = new ArrayList(5);
    }

    /**
     * Adds an entry to this group.
     * If this is the first entry, it's ID becomes the default.
     *
     * @param id the provider specified ID of the entry.
     */
    public void addEntry(String id) {
        // Duplicates are kept. Only the first entry becomes the default; setDefaultID can override
        // it.
        entries.add(id);
        if (defaultID == null) {
            defaultID = id;
        }
    }

    /**
     * Adds the ID of a member action, as {@link #addEntry(String)} does.
     */
    public void addRefID(String id) {
        addEntry(id);
    }

    /**
     * Gets the IDs of the entries.
     *
     * @return an array of the IDs of the entries.
     */
    public String[] getEntries() {
        return (String[]) entries.toArray(new String[entries.size()]);
    }

    /**
     * Gets the ID of the default entry.
     *
     * @return the ID of the default entry.
     */
    public String getDefaultID() {
        return defaultID;
    }

    /**
     * Sets the ID of the default entry.
     *
     * @param defaultID the ID of the default entry.
     */
    public void setDefaultID(String defaultID) {
        this.defaultID = defaultID;
    }

    /**
     * {@inheritDoc}
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        // Superclass fields come first, then the default ID, then the count and the entries,
        // matching writeExternal.
        this.defaultID = SerialUtils.readString(in);

        int entriesSize = in.readInt();
        // Appended directly rather than through addEntry, so the default ID just read is kept even
        // when it is null.
        for (int i = 0; i < entriesSize; i++) {
            entries.add(SerialUtils.readString(in));
        }
    }

    /**
     * {@inheritDoc}
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        SerialUtils.writeString(out, this.defaultID);
        out.writeInt(entries.size());
        for (Iterator it = entries.iterator(); it.hasNext();) {
            SerialUtils.writeString(out, (String) it.next());
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object o) {
        if (!(o instanceof ActionGroupDescriptor)) {
            return false;
        }

        ActionGroupDescriptor d = (ActionGroupDescriptor) o;
        // hashCode is inherited and uses only the ID, which equal groups share.
        return super.equals(o)
                && Utils.equals(entries, d.entries)
                && Utils.equals(defaultID, d.defaultID);
    }
}
