package beldetia.marvin.io;

import beldetia.struc.MDocument;

import java.io.IOException;

/**
 * Writes molecules and documents in a file format, one record at a time.
 */
public abstract class MolExportModule {

    private String format;
    private String options;

    /**
     * Starts an export.
     * @param format the format name (a module may serve several formats)
     * @param options format-specific options, or null
     * @return the text that comes before the first record
     */
    public String open(String format, String options) throws IOException {
        this.format = format;
        this.options = (options != null) ? options : "";
        return "";
    }

    public String getFormat() {
        return format;
    }

    public String getOptions() {
        return options;
    }

    /**
     * @param o the {@link beldetia.struc.Molecule} or {@link MDocument} to write
     * @return the text of one record holding it
     */
    public abstract String convert(Object o) throws IOException;

    /**
     * @return the text that comes after the last record
     */
    public String close() throws IOException {
        return "";
    }
}
