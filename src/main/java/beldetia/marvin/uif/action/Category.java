package beldetia.marvin.uif.action;

import beldetia.marvin.uif.util.SerialUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Category. A category is like a name-space for a group of action-related properties.
 */
public class Category implements Externalizable {

    /**
     * readExternal and writeExternal must keep the same field order: identifier first, then
     * display name.
     */
    private static final long serialVersionUID = 0L;

    private String identifier;
    private String displayName;

    /**
     * Creates a default category.
     */
    public Category() {
        this(ActionRegistry.DEFAULT);
    }

    /**
     * Creates a category using the given identifier.
     * @param identifier
     */
    public Category(String identifier) {
        this(identifier, null);
    }

    /**
     * Creates a category using the given identifier and display name.
     * @param identifier identifier of the category
     * @param displayName name of the category
     */
    public Category(String identifier, String displayName) {
        if (identifier == null) {
            throw new NullPointerException("ID cannot be null!");
        }
        this.displayName = displayName;
        this.identifier = identifier;
    }

    /**
     * Returns the name of the category.
     * @return display name or null if not specified by construction
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sets the name of the category.
     * @param displayName the name of the category
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns the unique ID of the category.
     * @return ID of the category, not null
     */
    public String getID() {
        return identifier;
    }

    /**
     * Hashing on the ID alone stays consistent with equals, since equal categories always have
     * equal IDs.
     */
    public int hashCode() {
        return identifier.hashCode();
    }

    /**
     * Two categories with the same ID but different display names are not equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof Category)) {
            return false;
        }
        Category other = (Category) o;
        return ((identifier == other.identifier) || (identifier != null && identifier.equals(other.identifier))) &&
                ((displayName == other.displayName) || (displayName != null && displayName.equals(other.displayName)));
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        identifier = in.readUTF();
        displayName = SerialUtils.readString(in);
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        // writeUTF needs a non-null identifier, and its encoded form must fit in 65535 bytes.
        out.writeUTF(identifier);
        SerialUtils.writeString(out, displayName);
    }
}
