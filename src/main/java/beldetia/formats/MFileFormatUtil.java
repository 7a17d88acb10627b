package beldetia.formats;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks up file formats and splits the option strings of the importers.
 * <p>
 * Option strings have the form <code>format:options</code>; the format part
 * may be left out. Options are separated by commas; the option
 * <code>encoding=NAME</code> gives the character set of a text input, and
 * <code>multiset</code>, <code>movie</code> and <code>nomovie</code> set how
 * the records are grouped. A file name may carry an option string in braces:
 * <code>file.sdf{sdf:encoding=UTF-8}</code>.
 */
public class MFileFormatUtil {

    private static final String ENCODING_OPTION = "encoding=";

    private MFileFormatUtil() {
    }

    /**
     * @return the format of the given name, or null if it is not known
     */
    public static MFileFormat getFormat(String name) {
        if (name == null) {
            return null;
        }
        for (int i = 0; i < MFileFormat.ALL.length; i++) {
            if (MFileFormat.ALL[i].getName().equalsIgnoreCase(name)) {
                return MFileFormat.ALL[i];
            }
        }
        return null;
    }

    /**
     * Finds the formats matching a format name or a file extension.
     * @param fmt format name or file extension
     * @param flags reserved, 0
     * @param mask reserved, 0
     * @return the matching formats, the one named first; empty if none
     */
    public static MFileFormat[] findFormats(String fmt, int flags, int mask) {
        List found = new ArrayList();
        MFileFormat f = getFormat(fmt);
        if (f != null) {
            found.add(f);
        }
        MFileFormat e = getFormatByExtension(fmt);
        if (e != null && e != f) {
            found.add(e);
        }
        return (MFileFormat[])found.toArray(new MFileFormat[found.size()]);
    }

    private static MFileFormat getFormatByExtension(String ext) {
        if (ext == null) {
            return null;
        }
        for (int i = 0; i < MFileFormat.ALL.length; i++) {
            String[] exts = MFileFormat.ALL[i].getExtensions();
            for (int j = 0; j < exts.length; j++) {
                if (exts[j].equalsIgnoreCase(ext)) {
                    return MFileFormat.ALL[i];
                }
            }
        }
        return null;
    }

    /**
     * @return the file extensions of all known formats
     */
    public static String[] getMolfileFormats() {
        List exts = new ArrayList();
        for (int i = 0; i < MFileFormat.ALL.length; i++) {
            String[] e = MFileFormat.ALL[i].getExtensions();
            for (int j = 0; j < e.length; j++) {
                exts.add(e[j]);
            }
        }
        return (String[])exts.toArray(new String[exts.size()]);
    }

    /**
     * Splits a file name and the option string in braces after it.
     * @return <code>{file, options}</code>; options is null if not given
     */
    public static String[] splitFileAndOptions(String s) {
        if (s != null && s.endsWith("}")) {
            int i = s.lastIndexOf('{');
            if (i > 0) {
                return new String[] {s.substring(0, i), s.substring(i + 1, s.length() - 1)};
            }
        }
        return new String[] {s, null};
    }

    /**
     * Splits an option string into the format and the rest.
     * @return <code>{format, options}</code>; the format is null unless the
     * string starts with a known format name
     */
    public static String[] splitFormatAndOptions(String s) {
        if (s == null) {
            return new String[] {null, null};
        }
        int colon = s.indexOf(':');
        String fmt = (colon >= 0) ? s.substring(0, colon) : s;
        if (getFormat(fmt) == null) {
            return new String[] {null, s};
        }
        return new String[] {fmt.toLowerCase(), (colon >= 0) ? s.substring(colon + 1) : null};
    }

    /**
     * Removes the record grouping options from <code>formatAndOptions[1]</code>.
     * @return flags: bit 0 = molecule sets such as reactions are read in one
     * document; bits 1-2: 2 = read as a movie, 4 = not as a movie
     */
    public static int preprocessFormatAndOptions(String[] formatAndOptions) {
        String opts = formatAndOptions[1];
        if (opts == null) {
            return 0;
        }
        int flags = 0;
        StringBuffer rest = new StringBuffer();
        String[] tokens = opts.split(",");
        for (int i = 0; i < tokens.length; i++) {
            String t = tokens[i].trim();
            if (t.equalsIgnoreCase("multiset")) {
                flags |= 1;
            } else if (t.equalsIgnoreCase("movie")) {
                flags = (flags & ~6) | 2;
            } else if (t.equalsIgnoreCase("nomovie")) {
                flags = (flags & ~6) | 4;
            } else if (t.length() > 0) {
                if (rest.length() > 0) {
                    rest.append(',');
                }
                rest.append(t);
            }
        }
        formatAndOptions[1] = rest.toString();
        return flags;
    }

    /**
     * Separates the <code>encoding=NAME</code> option.
     * @return <code>{encoding, optionsWithoutEncoding}</code>; the encoding is
     * null if not given
     */
    public static String[] getEncodingFromOptions(String options) {
        int i = options.indexOf(ENCODING_OPTION);
        if (i < 0 || (i > 0 && ",:".indexOf(options.charAt(i - 1)) < 0)) {
            return new String[] {null, options};
        }
        int end = options.indexOf(',', i);
        String enc = options.substring(i + ENCODING_OPTION.length(), (end < 0) ? options.length() : end);
        String rest = options.substring(0, i) + ((end < 0) ? "" : options.substring(end + 1));
        if (rest.endsWith(",")) {
            rest = rest.substring(0, rest.length() - 1);
        }
        return new String[] {enc, rest};
    }

    /**
     * Returns the format given by the extension of a file name, for formats
     * whose content cannot be recognized; the others are recognized by
     * {@link MolInputStream}.
     * @return the format name or null
     */
    public static String getUnguessableFormat(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        MFileFormat f = (dot >= 0) ? getFormatByExtension(fileName.substring(dot + 1)) : null;
        return (f != null && !f.isGuessable()) ? f.getName() : null;
    }

    /**
     * Tells whether the string names a URL or a file rather than holding a
     * molecule.
     */
    public static boolean isURLOrFileName(String s) {
        if (s.startsWith("http:/") || s.startsWith("https:/") || s.startsWith("ftp:/")
                || s.startsWith("file:/") || new File(s).exists()) {
            return true;
        }
        int dot = s.lastIndexOf('.');
        return dot > 0 && getFormatByExtension(s.substring(dot + 1)) != null;
    }
}
