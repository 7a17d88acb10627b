/*
 * Adds an optional name to a string property; equality, hashing and cloning all use both the name
 * and the string value. Its own serialization writes one flags byte, with bit 1 set when a name
 * follows as UTF text.
 */
package beldetia.struc.prop;

import beldetia.struc.MProp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Objects;

public class MMoleculeStringProp extends MStringProp {

    private static final long serialVersionUID = -1005074014113755196L;

    private String name;
    
    public MMoleculeStringProp(String value, String name) {
        super(value);
        this.name = name;
    }

    public MProp cloneProp() {
        return new MMoleculeStringProp(stringValue(), name);
    }
    
    //========================================================================
    // Serialization
    
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // A clear bit 1 means the name was null when written, so name keeps its default null.
        byte flags = stream.readByte();
        
        if ((flags & 1) != 0) {
            name = stream.readUTF();
        }
    }
        
    private void writeObject(ObjectOutputStream stream) throws IOException {
        byte flags = 0;
        
        // A null name is written as just a zero flags byte, because writeUTF cannot take null.
        if (name != null) {
            flags |= 1;
        }
        
        stream.writeByte(flags);
        
        if ((flags & 1) != 0) {
            stream.writeUTF(name);
        }
    }
    
    public boolean equals(Object other) {
        boolean result = false;
        
        if(other instanceof MMoleculeStringProp) {
            MMoleculeStringProp prop = (MMoleculeStringProp)other;
            if(Objects.equals(name, prop.name) && Objects.equals(stringValue(), prop.stringValue())) {
                result = true;
            }
        }
        return result;        
    }

    public int hashCode() {
        return Objects.hash(name, stringValue());
    }
}
