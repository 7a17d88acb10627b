/*
 * Wraps a document as a property. cloneProp gives the copy the result of cloneDocument rather than
 * the same instance, and toString serializes the document through MolExporter in the "mrv" format.
 */
package beldetia.struc.prop;

import beldetia.formats.MolExporter;
import beldetia.struc.MDocument;
import beldetia.struc.MProp;

import java.io.IOException;

/**
 * Property holding a document; its string form is the document's MRV text.
 */
public class MDocumentProp extends MProp {

    private static final long serialVersionUID = 1L;

    private final MDocument value;

    public MDocumentProp(MDocument value) {
        this.value = value;
    }

    public Object getPropValue() {
        return value;
    }

    public String getPropType() {
        return "MDocument";
    }

    public MProp cloneProp() {
        return new MDocumentProp(value.cloneDocument());
    }

    public String toString() {
        try {
            return MolExporter.exportToFormat(value, "mrv");
        } catch (IOException e) {
            // toString cannot declare IOException, so an export failure surfaces as an unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
