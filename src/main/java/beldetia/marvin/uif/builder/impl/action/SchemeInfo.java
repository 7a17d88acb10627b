package beldetia.marvin.uif.builder.impl.action;

import beldetia.marvin.uif.util.SerialUtils;
import beldetia.marvin.uif.util.Utils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Holds the name and ID of a shortcut schemes, and a parent schemes ID.
 */
public class SchemeInfo implements Externalizable {

    private static final long serialVersionUID = 0L;

    private String id;
    private String parentID;
    private String displayName;
    private boolean deleted;

    /**
     * Needed by Externalizable; readExternal then fills every field.
     */
    public SchemeInfo() {
    }

    /**
     * Creates a SchemeInfo instance.
     *
     * @param id          the ID of the shortcuts set.
     * @param parentID    the ID of the parent set - may be {@code null}.
     * @param displayName the display name of the set.
     */
    public SchemeInfo(String id, String parentID, String displayName) {
        this(id, parentID, displayName, false);
    }

    /**
     * Creates a SchemeInfo instance.
     *
     * @param id          the ID of the shortcuts set.
     * @param parentID    the ID of the parent set - may be {@code null}.
     * @param displayName the display name of the set.
     * @param deleted     whether the scheme is marked for deletion.
     */
    public SchemeInfo(String id, String parentID, String displayName, boolean deleted) {
        this.id = id;
        this.parentID = parentID;
        this.displayName = displayName;
        this.deleted = deleted;
    }

    /**
     * Gets the name of the scheme.
     *
     * @return the name of the scheme.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Gets the ID of the scheme.
     *
     * @return the ID of the scheme.
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the ID of the scheme's parent.
     *
     * @return the ID of the parent schemes.
     */
    public String getParentID() {
        return parentID;
    }

    /**
     * Tells if the scheme is marked for deletion.
     *
     * @return {@code true} if scheme is deleted.
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        // Only the ID is hashed. Equal schemes always share it, so this agrees with equals, which
        // also compares the deletion flag, parent and name.
        return id != null ? id.hashCode() : 0;
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object o) {
        if (!(o instanceof SchemeInfo)) {
            return false;
        }

        SchemeInfo si = (SchemeInfo) o;
        return Utils.equals(Boolean.valueOf(deleted), Boolean.valueOf(si.deleted))
                && Utils.equals(id, si.id) &&
                Utils.equals(parentID, si.parentID) &&
                Utils.equals(displayName, si.displayName);
    }

    /**
     * {@inheritDoc}
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // The deletion flag comes first, then the three strings. writeExternal uses the same
        // order.
        deleted = in.readBoolean();
        id = SerialUtils.readString(in);
        parentID = SerialUtils.readString(in);
        displayName = SerialUtils.readString(in);
    }

    /**
     * {@inheritDoc}
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeBoolean(deleted);
        SerialUtils.writeString(out, id);
        SerialUtils.writeString(out, parentID);
        SerialUtils.writeString(out, displayName);
    }
}
