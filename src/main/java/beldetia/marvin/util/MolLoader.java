package beldetia.marvin.util;

import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecordImporter;

import java.io.IOException;

/**
 * Loads molecules for the editor.
 */
public class MolLoader {

    private MolLoader() {
    }

    /**
     * Creates a record importer for the stream, in the format the stream gives.
     * @param in the input
     * @param opts import options, or null
     */
    public static MRecordImporter createImporter(MolInputStream in, String opts) throws IOException {
        return new MRecordImporter(in, opts);
    }
}
