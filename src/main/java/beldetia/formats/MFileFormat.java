package beldetia.formats;

import beldetia.marvin.io.MolExportModule;
import beldetia.marvin.io.MolImportModule;

/**
 * Descriptor of a molecule file format: its name, file extensions, the class
 * names of its import and export modules, how its records are delimited, and
 * its query or non-query counterpart. The known formats are the static
 * instances; {@link MFileFormatUtil} looks them up.
 */
public class MFileFormat {

    /** Records end with a line <code>$$$$</code> (MDL molfile, SDfile, rxn). */
    public static final int RECORDS_MDL = 0;
    /** An XML element under the root is a record (MRV). */
    public static final int RECORDS_XML = 1;
    /** Each non-empty line is a record. */
    public static final int RECORDS_LINE = 2;
    /** Flag of formats that MolInputStream cannot recognize from content. */
    private static final int RECORDS_UNGUESSABLE = 16;

    private static final String MDL_IMPORT = "beldetia.marvin.io.formats.mdl.MolImport";
    private static final String MDL_EXPORT = "beldetia.marvin.io.formats.mdl.MolExport";
    private static final String SMILES_IMPORT = "beldetia.marvin.io.formats.smiles.SmilesImport";
    private static final String SMILES_EXPORT = "beldetia.marvin.io.formats.smiles.SmilesExport";

    public static final MFileFormat MRV = new MFileFormat("mrv", "Marvin document",
            new String[] {"mrv"}, "beldetia.marvin.io.formats.cml.MrvImport",
            "beldetia.marvin.io.formats.cml.MrvExport", RECORDS_XML, null, null);
    public static final MFileFormat MOL = new MFileFormat("mol", "MDL molfile",
            new String[] {"mol", "mdl"}, MDL_IMPORT, MDL_EXPORT, RECORDS_MDL, null, null);
    public static final MFileFormat SDF = new MFileFormat("sdf", "MDL SDfile",
            new String[] {"sdf", "sd"}, MDL_IMPORT, MDL_EXPORT, RECORDS_MDL, null, null);
    public static final MFileFormat RXN = new MFileFormat("rxn", "MDL reaction file",
            new String[] {"rxn"}, MDL_IMPORT, MDL_EXPORT, RECORDS_MDL, null, null);
    /** Template molfile; the MDL molfile text under another name. */
    public static final MFileFormat CSMOL = new MFileFormat("csmol", "Template molfile",
            new String[] {"csmol"}, MDL_IMPORT, MDL_EXPORT, RECORDS_MDL, null, null);
    /** Multi-record template file; the MDL SDfile text under another name. */
    public static final MFileFormat CSSDF = new MFileFormat("cssdf", "Template SDfile",
            new String[] {"cssdf"}, MDL_IMPORT, MDL_EXPORT, RECORDS_MDL, null, null);

    public static final MFileFormat SMILES = new MFileFormat("smiles", "SMILES",
            new String[] {"smi", "smiles"}, SMILES_IMPORT, SMILES_EXPORT, RECORDS_LINE, "smarts", null);
    /** SMILES with atom coordinates. */
    public static final MFileFormat CXSMILES = new MFileFormat("cxsmiles", "Extended SMILES",
            new String[] {"cxsmi", "cxsmiles"}, SMILES_IMPORT, SMILES_EXPORT, RECORDS_LINE, "smarts", null);
    public static final MFileFormat SMARTS = new MFileFormat("smarts", "SMARTS",
            new String[] {"sma", "smarts"}, SMILES_IMPORT, null, RECORDS_LINE | RECORDS_UNGUESSABLE, null, "smiles");
    /** Abbreviated groups: a name and a SMILES a line. */
    public static final MFileFormat ABBREVGROUP = new MFileFormat("abbrevgroup", "Abbreviated groups",
            new String[] {"abbrevgroup"}, "beldetia.marvin.io.formats.abbrevgroup.AbbrevGroupImport", null,
            RECORDS_LINE | RECORDS_UNGUESSABLE, null, null);

    static final MFileFormat[] ALL = {MRV, MOL, SDF, RXN, CSMOL, CSSDF, SMILES, CXSMILES, SMARTS, ABBREVGROUP};

    private final String name;
    private final String description;
    private final String[] extensions;
    private final String importModule;
    private final String exportModule;
    private final int recordType;
    private final String queryFormat;
    private final String nonQueryFormat;

    private MFileFormat(String name, String description, String[] extensions,
            String importModule, String exportModule, int recordType,
            String queryFormat, String nonQueryFormat) {
        this.name = name;
        this.description = description;
        this.extensions = extensions;
        this.importModule = importModule;
        this.exportModule = exportModule;
        this.recordType = recordType;
        this.queryFormat = queryFormat;
        this.nonQueryFormat = nonQueryFormat;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String[] getExtensions() {
        return extensions.clone();
    }

    /**
     * @return how the records of the format are delimited, one of the
     * <code>RECORDS_*</code> constants
     */
    public int getRecordType() {
        return recordType & ~RECORDS_UNGUESSABLE;
    }

    /**
     * @return whether {@link MolInputStream} recognizes the format from the
     * content
     */
    public boolean isGuessable() {
        return (recordType & RECORDS_UNGUESSABLE) == 0;
    }

    /**
     * @return the query format this (non-query) format switches to in query
     * mode, or null
     */
    public MFileFormat getAssociatedQueryFormat() {
        return MFileFormatUtil.getFormat(queryFormat);
    }

    /**
     * @return the non-query format this (query) format switches to outside
     * query mode, or null
     */
    public MFileFormat getAssociatedNonQueryFormat() {
        return MFileFormatUtil.getFormat(nonQueryFormat);
    }

    /**
     * Creates a new instance of the import module of this format.
     * @throws MolFormatException if the format cannot be imported
     */
    public MolImportModule createImportModule() throws MolFormatException {
        MolImportModule m = (MolImportModule)newModule(importModule, "import");
        m.setFormat(name);
        return m;
    }

    /**
     * Creates a new instance of the export module of this format.
     * @throws MolFormatException if the format cannot be exported
     */
    public MolExportModule createExportModule() throws MolFormatException {
        return (MolExportModule)newModule(exportModule, "export");
    }

    private Object newModule(String className, String kind) throws MolFormatException {
        if (className == null) {
            throw new MolFormatException("No " + kind + " module for the " + name + " format");
        }
        try {
            return Class.forName(className).newInstance();
        } catch (Exception ex) {
            throw new MolFormatException("Cannot create the " + name + " " + kind + " module", ex);
        }
    }

    public String toString() {
        return name;
    }
}
