package beldetia.marvin.io;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.MultipleSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads one record of a file format. {@link MRecordImporter} cuts the input
 * into records and hands each to the module as a stream of its own; used
 * alone, a module reads its whole input as one record.
 */
public abstract class MolImportModule {

    private String format;
    private String options;
    private BufferedReader reader;
    private int lineCount;

    /**
     * Sets the name of the format the module reads (a module may serve
     * several formats).
     */
    public void setFormat(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    /**
     * Sets the format-specific options; unknown options are ignored.
     */
    public void setOptions(String options) {
        this.options = options;
    }

    public String getOptions() {
        return options;
    }

    /**
     * Starts reading a record from the stream.
     */
    public void initMolImport(MolInputStream in) throws IOException {
        String enc = in.getEncoding();
        // Without an encoding from the stream the record is decoded as UTF-8. A new reader is made
        // for each record, so nothing buffered from an earlier record carries over.
        reader = new BufferedReader((enc != null) ? new InputStreamReader(in, enc)
                : new InputStreamReader(in, "UTF-8"));
        // Counting restarts for each record, so error lines are relative to the record, not to the
        // whole input.
        lineCount = 0;
    }

    /**
     * @return the text reader of the record
     */
    protected Reader getReader() {
        return reader;
    }

    /**
     * Reads the next line of the record.
     * @return the line without its terminator, or null at the end
     */
    protected String readLine() throws IOException {
        String line = reader.readLine();
        // The end of input does not advance the count, so after a null it still names the last
        // line read.
        if (line != null) {
            lineCount++;
        }
        return line;
    }

    /**
     * @return the line of the record (from 1) where reading stands, that is
     * where an error was found
     */
    public int getLineCount() {
        return lineCount;
    }

    /**
     * For parsers that take in the record in one piece and learn the error line from elsewhere.
     */
    protected void setLineCount(int n) {
        lineCount = n;
    }

    /**
     * @return an exception with the message for the current line
     */
    protected MolFormatException error(String message) {
        return new MolFormatException(message);
    }

    /**
     * @return the atomic number of an element symbol, or -1 if it is not one
     */
    protected static int atnoOf(String symbol) {
        return PeriodicSystem.findAtno(symbol, false);
    }

    /**
     * @return the index of the string in the array, or -1
     */
    protected static int indexOf(String[] a, String s) {
        // Matching is exact and case-sensitive, and the first match wins.
        for (int i = 0; i < a.length; i++) {
            if (a[i].equals(s)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Creates an S-group of the class that serves the type code (the codes
     * of {@link Sgroup}); the caller adds it to the molecule.
     */
    public static Sgroup createSgroup(Molecule mol, int type) {
        // Codes 2, 4, 5, 6, 7, 11 and 15 share one class, which is given the code to keep them
        // apart; codes with no case of their own get a plain Sgroup.
        switch (type) {
            case 0:
                return new SuperatomSgroup(mol);
            case 1:
                return new MultipleSgroup(mol);
            case 2: case 4: case 5: case 6: case 7: case 11: case 15:
                return new RepeatingUnitSgroup(mol, type);
            case 10:
                return new DataSgroup(mol);
            case 14:
                return new MulticenterSgroup(mol);
            default:
                return new Sgroup(mol, type);
        }
    }

    /**
     * @return a new molecule of the class the format reads into
     */
    public Molecule createMol() {
        return new Molecule();
    }

    /**
     * Reads the record into a molecule.
     * @param mol the molecule to read into, or null to create one
     * @return the molecule, or null if the record is empty; a new one if the
     * record needs another class (a reaction, an R-group query), then the
     * given one gets a copy
     */
    public Molecule readMol(Molecule mol) throws IOException {
        Molecule target = (mol != null) ? mol : createMol();
        // readInto expects an empty molecule.
        if (!target.isEmpty()) {
            target.removeAll();
        }
        return readInto(target, null);
    }

    /**
     * Reads the record into a document.
     * @param doc the document to read into, or null to create one
     * @return the given document, or a new one if it was null; null if the
     * record is empty
     */
    public MDocument readDocument(MDocument doc) throws IOException {
        MDocument d = (doc != null) ? doc : new MDocument(createMol());
        Molecule main = (Molecule)d.getMainMoleculeGraph();
        if (main != null && !main.isEmpty()) {
            main.removeAll();
        }
        Molecule read = readInto(main, d);
        // The given document, or one whose main molecule is the one read, is returned as it is;
        // when the record needed another class, readInto has already copied the result into main.
        if (read == null || read == main || doc != null) {
            return (read != null) ? d : null;
        }
        // Otherwise a new document is built around the molecule read. Objects added to d are
        // carried over from index 1, so the first object of d is not taken.
        MDocument nd = new MDocument(read);
        for (int i = 1; i < d.getObjectCount(); i++) {
            nd.addObject(d.getObject(i));
        }
        return nd;
    }

    /**
     * Reads the record into an empty molecule, or into a new one of the class
     * the record needs (then copied into the given one).
     * @param mol the molecule
     * @param doc the document that takes the other objects of the record, or null
     * @return the molecule read, or null if the record is empty
     */
    protected abstract Molecule readInto(Molecule mol, MDocument doc) throws IOException;

    /**
     * @return a molecule of the class to read into: the target if it has that
     * class, else a new one
     */
    protected static Molecule moleculeOf(Class c, Molecule target) {
        // Only the exact class counts, so a subclass of c is replaced by a new instance. That
        // instance needs a public no-argument constructor, and reflection failures come out as
        // IllegalArgumentException.
        if (target.getClass() == c) {
            return target;
        }
        try {
            return (Molecule)c.newInstance();
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex);
        }
    }
}
