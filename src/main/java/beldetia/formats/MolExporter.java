package beldetia.formats;

import beldetia.marvin.io.MolExportModule;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes molecules to a stream in a file format, through the export module
 * of the format. The text is written in UTF-8.
 */
public class MolExporter {

    private final OutputStream out;
    private final MolExportModule module;

    /**
     * @param os the output
     * @param fmt the format name, optionally followed by a colon and options
     * @throws MolFormatException if the format cannot be written
     */
    public MolExporter(OutputStream os, String fmt) throws IOException {
        out = os;
        int colon = fmt.indexOf(':');
        String name = (colon >= 0) ? fmt.substring(0, colon) : fmt;
        MFileFormat f = MFileFormatUtil.getFormat(name);
        if (f == null) {
            throw new MolFormatException("Unknown file format: " + name);
        }
        module = f.createExportModule();
        print(module.open(f.getName(), (colon >= 0) ? fmt.substring(colon + 1) : null));
    }

    private void print(String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes a molecule as the next record.
     */
    public void write(Molecule mol) throws IOException {
        print(module.convert(mol));
    }

    /**
     * Ends the output and closes the stream.
     */
    public void close() throws IOException {
        print(module.close());
        out.close();
    }

    /**
     * @return the molecule as the text of a file in the format
     */
    public static String exportToFormat(Molecule mol, String fmt) throws IOException {
        return export(mol, fmt);
    }

    /**
     * @return the document as the text of a file in the format
     */
    public static String exportToFormat(MDocument doc, String fmt) throws IOException {
        return export(doc, fmt);
    }

    private static String export(Object o, String fmt) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        MolExporter e = new MolExporter(bos, fmt);
        e.print(e.module.convert(o));
        e.close();
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }
}
