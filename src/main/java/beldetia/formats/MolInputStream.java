package beldetia.formats;

import beldetia.marvin.io.SeekableInputStream;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Input stream of molecule files. It recognizes the file format from the
 * content when none is given, counts the bytes read, and repositions a
 * {@link SeekableInputStream} source.
 * <p>
 * Recognized: Java-serialized objects (format name
 * <code>beldetia.struc.Molecule</code>), MRV (XML with a <code>cml</code>,
 * <code>MDocument</code> or <code>molecule</code> element), MDL reaction
 * files (<code>$RXN</code>), MDL molfiles (a counts line as the fourth line,
 * or an <code>M  END</code> line) and SDfiles (molfiles with
 * <code>$$$$</code> lines), and SMILES (a first word of SMILES or SMARTS
 * characters, starting as an atom does; cxsmiles if a <code>|...|</code>
 * part follows).
 * An empty input counts as an SDfile without records.
 */
public class MolInputStream extends FilterInputStream {

    /** Format name of Java-serialized molecules and documents. */
    static final String SERIALIZED = "beldetia.struc.Molecule";

    private static final int PEEK_SIZE = 16384;
    /** Characters that start a SMILES, and the characters of a SMILES or SMARTS. */
    private static final String SMILES_START = "BCNOPSFIbcnops[*";
    private static final String SMILES_CHARS = "[A-Za-z0-9@+\\-\\[\\]()=#$:/\\\\.%*~!&,;]+";

    private final String format;
    private final String encoding;
    private final String source;
    private long pos = 0;

    public MolInputStream(InputStream in) throws IOException {
        this(in, null, null, null);
    }

    public MolInputStream(InputStream in, String fmt) throws IOException {
        this(in, fmt, null, null);
    }

    /**
     * @param in the input
     * @param fmt the format, or null to recognize it from the content
     * @param enc the character set of a text input, or null
     * @param source the file name or URL of the input, for messages; may be null
     * @throws MolFormatException if the format cannot be recognized
     */
    public MolInputStream(InputStream in, String fmt, String enc, String source) throws IOException {
        super(wrap(in));
        if (in == null) {
            throw new IOException("No input" + ((source != null) ? " from " + source : ""));
        }
        this.encoding = enc;
        this.source = source;
        if (in instanceof SeekableInputStream) {
            pos = ((SeekableInputStream)in).getFilePointer();
        }
        if (fmt == null) {
            fmt = guessFormat(peek());
            if (fmt == null) {
                throw new MolFormatException("Cannot recognize the file format"
                        + ((source != null) ? " of " + source : ""));
            }
        }
        this.format = fmt;
    }

    private static InputStream wrap(InputStream in) {
        if (in == null || in instanceof SeekableInputStream || in.markSupported()) {
            return in;
        }
        return new BufferedInputStream(in, PEEK_SIZE);
    }

    private byte[] peek() throws IOException {
        byte[] b = new byte[PEEK_SIZE];
        long start = (in instanceof SeekableInputStream) ? ((SeekableInputStream)in).getFilePointer() : 0;
        if (!(in instanceof SeekableInputStream)) {
            in.mark(PEEK_SIZE);
        }
        int n = 0;
        int r;
        while (n < b.length && (r = in.read(b, n, b.length - n)) > 0) {
            n += r;
        }
        if (in instanceof SeekableInputStream) {
            ((SeekableInputStream)in).seek(start);
        } else {
            in.reset();
        }
        byte[] head = new byte[n];
        System.arraycopy(b, 0, head, 0, n);
        return head;
    }

    /**
     * @return the format name recognized from the first bytes, or null
     */
    static String guessFormat(byte[] head) {
        if (head.length >= 2 && (head[0] & 0xff) == 0xAC && (head[1] & 0xff) == 0xED) {
            return SERIALIZED;
        }
        String s = new String(head, StandardCharsets.ISO_8859_1);
        if (s.startsWith("\u00EF\u00BB\u00BF")) { // UTF-8 byte order mark
            s = s.substring(3);
        }
        String t = s.trim();
        if (t.length() == 0) {
            return "sdf";
        }
        if (t.startsWith("<")) {
            return (t.indexOf("<cml") >= 0 || t.indexOf("<MDocument") >= 0
                    || t.indexOf("<molecule") >= 0) ? "mrv" : null;
        }
        String[] lines = s.split("\r?\n", 6);
        if (lines[0].startsWith("$RXN")) {
            return "rxn";
        }
        boolean sdf = s.indexOf("\n$$$$") >= 0;
        if ((lines.length > 4 && isCountsLine(lines[3])) || s.indexOf("\nM  END") >= 0) {
            return sdf ? "sdf" : "mol";
        }
        String[] tokens = t.split("\\s+", 3);
        if (SMILES_START.indexOf(tokens[0].charAt(0)) >= 0 && tokens[0].matches(SMILES_CHARS)) {
            return (tokens.length > 1 && tokens[1].startsWith("|")) ? "cxsmiles" : "smiles";
        }
        return null;
    }

    private static boolean isCountsLine(String line) {
        if (line.indexOf("V2000") >= 0 || line.indexOf("V3000") >= 0) {
            return true;
        }
        if (line.length() < 6) {
            return false;
        }
        try {
            Integer.parseInt(line.substring(0, 3).trim());
            Integer.parseInt(line.substring(3, 6).trim());
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * @return the format given or recognized, possibly with options after a colon
     */
    public String getFormat() {
        return format;
    }

    /**
     * @return the character set of the text, or null if not given
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * @return the file name or URL of the input, or null
     */
    public String getSource() {
        return source;
    }

    public int read() throws IOException {
        int c = in.read();
        if (c >= 0) {
            pos++;
        }
        return c;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = in.read(b, off, len);
        if (n > 0) {
            pos += n;
        }
        return n;
    }

    public long skip(long n) throws IOException {
        long k = in.skip(n);
        pos += k;
        return k;
    }

    public boolean markSupported() {
        return false;
    }

    /**
     * @return the number of bytes read, or the file offset after a seek
     */
    public long getFilePointer() {
        return pos;
    }

    /**
     * @return whether {@link #seek(long)} can reposition the stream
     */
    public boolean isSeekable() {
        return in instanceof SeekableInputStream;
    }

    /**
     * Moves the read position to a file offset.
     * @throws IOException if the stream is not seekable
     */
    public void seek(long p) throws IOException {
        if (!isSeekable()) {
            throw new IOException("The input is not seekable");
        }
        ((SeekableInputStream)in).seek(p);
        pos = p;
    }

    /**
     * @return the length of the input: the file length, or the bytes read and
     * available
     */
    public long length() throws IOException {
        return isSeekable() ? ((SeekableInputStream)in).length() : pos + in.available();
    }
}
