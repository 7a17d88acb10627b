package beldetia.struc.prop;

import beldetia.formats.MolImporter;
import beldetia.struc.MProp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

/**
 * Property holding any serializable object; its string form is the Base64 text of
 * the object's Java serialization.
 */
public class MObjectProp extends MProp {

    private static final long serialVersionUID = 1L;

    private final Object value;

    /** Wraps an object (a String argument is parsed by the other constructor). */
    public MObjectProp(Object value) {
        this.value = value;
    }

    /** @throws IOException if the text is not a serialized object of a class MolImporter allows */
    public MObjectProp(String s) throws IOException {
        try {
            ObjectInputStream in = MolImporter.createObjectInputStream(
                    new ByteArrayInputStream(Base64.getMimeDecoder().decode(s.trim())));
            value = in.readObject();
            in.close();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    public Object getPropValue() {
        return value;
    }

    public String getPropType() {
        return "object";
    }

    public MProp cloneProp() {
        return new MObjectProp(value);
    }

    public String toString() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(value);
            out.close();
            return Base64.getEncoder().encodeToString(bos.toByteArray());
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
