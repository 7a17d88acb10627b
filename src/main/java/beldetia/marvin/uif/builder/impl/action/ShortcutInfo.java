package beldetia.marvin.uif.builder.impl.action;

import beldetia.marvin.uif.util.SerialUtils;
import beldetia.marvin.uif.util.Utils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Descriptor for {@link beldetia.marvin.uif.shortcut.Shortcut}.
 */
public final class ShortcutInfo implements Externalizable {

    private static final long serialVersionUID = 0L;

    private String keyStroke;
    private String commandID;
    private String schemeID;

    /**
     * Creates a new shortcut descriptor.
     */
    public ShortcutInfo() {
        // Externalizable deserialization needs this public no-argument constructor; it creates the
        // instance and readExternal then fills the fields.
        super();
    }

    /**
     * Creates a new shortcut descriptor.
     * @param keyStroke See {@link beldetia.marvin.uif.shortcut.Shortcut#getKeyStroke()}.
     * @param cmdID See {@link beldetia.marvin.uif.shortcut.Shortcut#getCommandID()}.
     * @param schemeID See {@link beldetia.marvin.uif.shortcut.Shortcut#getSchemeID()}.
     */
    public ShortcutInfo(final String keyStroke, final String cmdID, final String schemeID) {
        this.keyStroke = keyStroke;
        this.commandID = cmdID;
        this.schemeID = schemeID;
    }

    /**
     * Returns the command ID. See {@link beldetia.marvin.uif.shortcut.Shortcut#getCommandID()}.
     * @return the command ID.
     */
    public String getCommandID() {
        return commandID;
    }


    /**
     * Returns the key stroke. See {@link beldetia.marvin.uif.shortcut.Shortcut#getKeyStroke()}.
     * @return the key stroke.
     */
    public String getKeyStroke() {
        return keyStroke;
    }

    /**
     * Returns the scheme ID. See {@link beldetia.marvin.uif.shortcut.Shortcut#getSchemeID()}.
     * @return the scheme ID.
     */
    public String getSchemeID() {
        return schemeID;
    }

    /**
     * Implementation of {@link Object#hashCode()}.
     * @return hash code
     */
    @Override public int hashCode() {
        // Hashing only the key stroke stays consistent with equals, which also compares it;
        // shortcuts differing just in command or scheme share a hash.
        return keyStroke != null ? keyStroke.hashCode() : 0;
    }

    /**
     * Implementation of {@link Object#equals(Object)}.
     * @param o the other object
     * @return if other is equal to this
     */
    @Override public boolean equals(final Object o) {
        if (!(o instanceof ShortcutInfo)) {
            return false;
        }

        ShortcutInfo si = (ShortcutInfo)o;

        return Utils.equals(commandID, si.commandID) && Utils.equals(schemeID, si.schemeID)
                && Utils.equals(keyStroke, si.keyStroke);
    }

    /**
     * {@inheritDoc}
     * @param in {@inheritDoc}
     * @throws IOException {@inheritDoc}
     * @throws ClassNotFoundException {@inheritDoc}
     */
    public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
        // Fields must be read in the order writeExternal writes them: key stroke, scheme, then
        // command.
        keyStroke = in.readUTF();
        schemeID = in.readUTF();
        commandID = SerialUtils.readString(in);
    }

    /**
     * {@inheritDoc}
     * @param out {@inheritDoc}
     * @throws IOException {@inheritDoc}
     */
    public void writeExternal(final ObjectOutput out) throws IOException {
        // writeUTF throws NullPointerException on null, so key stroke and scheme must be set
        // before writing.
        out.writeUTF(keyStroke);
        out.writeUTF(schemeID);
        SerialUtils.writeString(out, commandID);
    }
}
