package beldetia.marvin.io;

import beldetia.formats.MFileFormat;
import beldetia.formats.MFileFormatUtil;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import beldetia.struc.MDocument;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cuts a molecule file into records and reads each through the import
 * module of the format. Keeps the file pointer and the line count of the
 * next record, and repositions a seekable input.
 * <p>
 * Records: MDL files end each record with a <code>$$$$</code> line; in MRV
 * the <code>MDocument</code> or <code>molecule</code> root, or each element
 * under another root such as <code>cml</code>, is a record; line formats
 * hold one record a line.
 */
public class MRecordImporter {

    private static final Pattern XML_ENCODING = Pattern.compile("encoding\\s*=\\s*[\"']([^\"']+)[\"']");

    private final MolInputStream in;
    private final long startPointer;
    private Charset charset;
    private MFileFormat format;
    private final String options;
    private MolImportModule module;
    private final MPropertyContainer globalProperties = new MPropertyContainer();

    /** bytes read from the input, including the unread rest of xmlLine */
    private long filePointer;
    /** lines started, including xmlLine */
    private int lineCount = 0;
    private String lastRecord = null;

    /** the XML line being scanned and the index of its next character */
    private String xmlLine = null;
    private int xmlIndex = 0;
    /** element depth of the XML scan, and the depth of record elements (-1 before the root) */
    private int xmlDepth = 0;
    private int recordDepth = -1;

    /**
     * @param mis the input, its format given or recognized
     * @param options options of the import module, or null
     * @throws MolFormatException if the format is not known
     */
    public MRecordImporter(MolInputStream mis, String options) throws MolFormatException, IOException {
        in = mis;
        String fmt = mis.getFormat();
        int colon = fmt.indexOf(':');
        if (colon >= 0) {
            String fmtOptions = fmt.substring(colon + 1);
            options = (options == null || options.length() == 0) ? fmtOptions : fmtOptions + "," + options;
            fmt = fmt.substring(0, colon);
        }
        format = MFileFormatUtil.getFormat(fmt);
        if (format == null) {
            throw new MolFormatException("Unknown file format: " + fmt);
        }
        this.options = options;
        charset = Charset.forName((mis.getEncoding() != null) ? mis.getEncoding() : "UTF-8");
        startPointer = mis.getFilePointer();
        filePointer = startPointer;
        createModule();
    }

    private void createModule() throws MolFormatException {
        module = format.createImportModule();
        module.setOptions(options);
    }

    public String getFormat() {
        return format.getName();
    }

    public MolImportModule getMolImportModule() {
        return module;
    }

    /**
     * Switches to the query or the non-query counterpart of the format, if
     * there is one.
     * @throws IllegalStateException if its module cannot be created
     */
    public void setQueryMode(boolean queryMode) {
        MFileFormat f = queryMode ? format.getAssociatedQueryFormat() : format.getAssociatedNonQueryFormat();
        if (f != null) {
            format = f;
            try {
                createModule();
            } catch (MolFormatException ex) {
                throw new IllegalStateException(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Records are read in one thread; the count is only a hint.
     */
    public void setThreadCount(int n) {
    }

    /**
     * @return a new molecule of the class the format reads into
     */
    public Molecule createMolIfNeeded() {
        return module.createMol();
    }

    /**
     * @return the properties of the whole file
     */
    public MPropertyContainer getGlobalProperties() {
        return globalProperties;
    }

    /**
     * @return the text of the last record read
     */
    public String getMoleculeString() {
        return lastRecord;
    }

    /**
     * Reads the next record into a molecule.
     * @param mol the molecule to read into, or null to create one
     * @return the molecule, or null at the end of the input
     */
    public Molecule readMol(Molecule mol) throws MRecordParseException, IOException {
        MRecord r = nextRecord();
        if (r == null) {
            return null;
        }
        Molecule m;
        try {
            module.initMolImport(recordStream(r));
            m = module.readMol(mol);
        } catch (MolFormatException ex) {
            throw parseError(r, ex);
        } catch (RuntimeException ex) {
            throw parseError(r, ex);
        }
        setPositions(m, r);
        return m;
    }

    /**
     * Reads a molecule set such as a reaction; a record holds the whole set.
     */
    public Molecule readMultiSet(Molecule mol) throws MRecordParseException, IOException {
        return readMol(mol);
    }

    /**
     * Reads the next record as a document.
     * @return the document, or null at the end of the input
     */
    public MDocument readDoc() throws MRecordParseException, IOException {
        return readDocInto(null);
    }

    /**
     * Reads the next record into a document.
     * @param doc the document to read into, or null to create one
     * @return the document, or null at the end of the input
     */
    public MDocument readMolMovie(MDocument doc) throws IOException {
        try {
            return readDocInto(doc);
        } catch (MRecordParseException ex) {
            throw new MolFormatException(ex);
        }
    }

    private MDocument readDocInto(MDocument doc) throws MRecordParseException, IOException {
        MRecord r = nextRecord();
        if (r == null) {
            return null;
        }
        MDocument d;
        try {
            module.initMolImport(recordStream(r));
            d = module.readDocument(doc);
        } catch (MolFormatException ex) {
            throw parseError(r, ex);
        } catch (RuntimeException ex) {
            throw parseError(r, ex);
        }
        if (d != null) {
            MoleculeGraph g = d.getMainMoleculeGraph();
            if (g instanceof Molecule) {
                setPositions((Molecule)g, r);
            }
        }
        return d;
    }

    private static void setPositions(Molecule m, MRecord r) {
        if (m != null) {
            m.setStartPosition(r.getStartPosition());
            m.setEndPosition(r.getEndPosition());
        }
    }

    private MolInputStream recordStream(MRecord r) throws IOException {
        return new MolInputStream(new ByteArrayInputStream(r.getText().getBytes(charset)),
                format.getName(), charset.name(), in.getSource());
    }

    private MRecordParseException parseError(MRecord r, Exception ex) {
        String msg = ex.getMessage();
        if (msg == null || ex instanceof RuntimeException) {
            msg = ex.toString();
        }
        return new MRecordParseException("Line " + (r.getStartLine() + Math.max(1, module.getLineCount()))
                + ": " + msg, ex);
    }

    /**
     * Skips the next record.
     * @return the record skipped, or null at the end of the input
     */
    public MRecord skipRecord() throws MRecordParseException, IOException {
        return nextRecord();
    }

    /**
     * Reads the text of the next record.
     * @return the text, or null at the end of the input
     */
    public String readRecordAsText() throws MRecordParseException, MolExportException, IOException {
        MRecord r = nextRecord();
        return (r != null) ? r.getText() : null;
    }

    public boolean isSeekable() {
        return in.isSeekable();
    }

    /**
     * Moves to a record position recorded before.
     * @param pos file pointer of the record
     * @param lines line count at the record
     * @param recordIndex index of the record
     * @throws IOException if the input is not seekable
     */
    public void seek(long pos, int lines, int recordIndex) throws IOException {
        if (pos != getFilePointer()) {
            in.seek(pos);
        }
        filePointer = pos;
        lineCount = lines;
        xmlLine = null;
        if (pos == startPointer) {
            xmlDepth = 0;
            recordDepth = -1;
        } else {
            xmlDepth = recordDepth;
        }
    }

    /**
     * @return the offset of the next record in the input
     */
    public long getFilePointer() {
        return filePointer - (isInXmlLine() ? xmlLine.substring(xmlIndex).getBytes(charset).length : 0);
    }

    /**
     * @return the number of lines before the next record
     */
    public int getLineCount() {
        return lineCount - (isInXmlLine() ? 1 : 0);
    }

    private boolean isInXmlLine() {
        return xmlLine != null && xmlIndex < xmlLine.length();
    }

    public long length() throws IOException {
        return in.length();
    }

    public void close() throws IOException {
        in.close();
    }

    //========================================================================
    // Cutting records

    private MRecord nextRecord() throws IOException {
        MRecord r;
        switch (format.getRecordType()) {
            case MFileFormat.RECORDS_XML:
                r = nextXmlRecord();
                break;
            case MFileFormat.RECORDS_LINE:
                r = nextLineRecord();
                break;
            default:
                r = nextMdlRecord();
        }
        lastRecord = (r != null) ? r.getText() : null;
        return r;
    }

    /**
     * @return the next line with its terminator, or null at the end
     */
    private byte[] readRawLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream(82);
        int c;
        while ((c = in.read()) >= 0) {
            line.write(c);
            if (c == '\n') {
                break;
            }
        }
        if (line.size() == 0) {
            return null;
        }
        filePointer += line.size();
        lineCount++;
        return line.toByteArray();
    }

    private String readTextLine() throws IOException {
        byte[] b = readRawLine();
        if (b == null) {
            return null;
        }
        int n = b.length;
        while (n > 0 && (b[n - 1] == '\n' || b[n - 1] == '\r')) {
            n--;
        }
        return new String(b, 0, n, charset);
    }

    private MRecord nextMdlRecord() throws IOException {
        long start = filePointer;
        int startLine = lineCount;
        StringBuilder text = new StringBuilder();
        String line;
        while ((line = readTextLine()) != null) {
            if (line.startsWith("$$$$") && line.trim().equals("$$$$")) {
                return new MRecord(text.toString(), start, filePointer, startLine);
            }
            text.append(line).append('\n');
        }
        if (text.toString().trim().length() == 0) {
            return null;
        }
        return new MRecord(text.toString(), start, filePointer, startLine);
    }

    private MRecord nextLineRecord() throws IOException {
        String line;
        long start;
        int startLine;
        do {
            start = filePointer;
            startLine = lineCount;
            line = readTextLine();
        } while (line != null && line.trim().length() == 0);
        return (line != null) ? new MRecord(line, start, filePointer, startLine) : null;
    }

    private int nextXmlChar(StringBuilder rec) throws IOException {
        if (!isInXmlLine()) {
            byte[] b = readRawLine();
            if (b == null) {
                xmlLine = null;
                return -1;
            }
            xmlLine = new String(b, charset);
            xmlIndex = 0;
        }
        char c = xmlLine.charAt(xmlIndex++);
        if (rec != null) {
            rec.append(c);
        }
        return c;
    }

    private MRecord nextXmlRecord() throws IOException {
        StringBuilder rec = null;
        long start = 0;
        int startLine = 0;
        int c;
        while ((c = nextXmlChar(rec)) >= 0) {
            if (c != '<') {
                if (xmlDepth == 0 && !Character.isWhitespace(c) && c != '\uFEFF') {
                    throw new MolFormatException("Line " + lineCount + ": text outside the XML elements");
                }
                continue;
            }
            long tagStart = getFilePointer() - 1;
            int tagLine = getLineCount();
            String tag = readMarkup(rec);
            if (tag.startsWith("<?")) {
                Matcher m = XML_ENCODING.matcher(tag);
                if (tag.startsWith("<?xml") && in.getEncoding() == null && m.find()) {
                    charset = Charset.forName(m.group(1));
                }
                continue;
            } else if (tag.startsWith("<!")) {
                continue;
            } else if (tag.startsWith("</")) {
                xmlDepth--;
                if (rec != null && xmlDepth == recordDepth) {
                    return new MRecord(rec.toString(), start, getFilePointer(), startLine);
                }
                continue;
            }
            boolean empty = tag.endsWith("/>");
            if (recordDepth < 0) {
                String name = tag.substring(1).split("[\\s/>]", 2)[0];
                recordDepth = (name.equals("MDocument") || name.equals("molecule")) ? 0 : 1;
            }
            if (rec == null && xmlDepth == recordDepth) {
                if (empty) {
                    return new MRecord(tag, tagStart, getFilePointer(), tagLine);
                }
                rec = new StringBuilder(tag);
                start = tagStart;
                startLine = tagLine;
            }
            if (!empty) {
                xmlDepth++;
            }
        }
        if (rec != null) {
            throw new MolFormatException("Line " + lineCount + ": unexpected end of the XML input");
        }
        return null;
    }

    /**
     * Reads markup after its opening '&lt;': a tag up to its '&gt;' outside
     * quotes, or a comment, CDATA section, declaration or processing
     * instruction up to its end.
     */
    private String readMarkup(StringBuilder rec) throws IOException {
        StringBuilder tag = new StringBuilder("<");
        char quote = 0;
        String end = null;
        int c;
        while ((c = nextXmlChar(rec)) >= 0) {
            tag.append((char)c);
            if (end == null && tag.length() <= 9) {
                String s = tag.toString();
                end = s.equals("<!--") ? "-->" : s.equals("<![CDATA[") ? "]]>" : s.equals("<?") ? "?>" : null;
            }
            if (end != null) {
                if (tag.length() > end.length() + 2 && endsWith(tag, end)) {
                    break;
                }
            } else if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = (char)c;
            } else if (c == '>') {
                break;
            }
        }
        return tag.toString();
    }

    private static boolean endsWith(StringBuilder sb, String s) {
        int n = sb.length() - s.length();
        return n >= 0 && sb.indexOf(s, n) == n;
    }
}
