/*
 * Collects helpers used across the package: map and list factories, a map copy that clones
 * PublicCloneable values, unique-ID generation, null-safe equality, and resource-bundle lookups
 * with defaults and a Mac-specific key override. It also opens streams from several kinds of
 * location, closes them quietly, and marks a stream with a two-byte big-endian header holding a
 * format version. VersionedOutputStream writes that header as soon as it is built.
 * VersionedInputStream peeks at it, keeps the version when found, and otherwise rewinds so the
 * data reads from its first byte.
 */
package beldetia.marvin.uif.util;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.UIManager;

/**
 * General purpose utily methods.
 */
public final class Utils {

	/**
	 * Opens the header of a versioned stream, written and checked through writeShort and
	 * readShort.
	 */
	private static final short MAGIC_NUMBER = 0x6822;

	private static final String OS_NAME = System.getProperty("os.name");

	/**
	 * Computed once at class load from os.name; it selects the ".mac" key variants in
	 * getStringMapped.
	 */
	public static final boolean IS_MAC =
		OS_NAME.toLowerCase().startsWith("mac os");

	private Utils() {
		//prevent instantiation by hiding the constructor
	}

	public static LinkedHashMap newLinkedHashMap() {
		return new LinkedHashMap();
	}

	public static List newList() {
		return new ArrayList();
	}

	public static List newList(int initialCapacity) {
		return new ArrayList(initialCapacity);
	}

	public static Map newMap(int initialSize) {
		return new HashMap(initialSize);
	}

	public static Map newMap() {
		return new HashMap();
	}

	/**
	 * The copy keeps the insertion order of the source.
	 */
	public static LinkedHashMap clone(LinkedHashMap object) {
		return (LinkedHashMap) copyCloneables(object, new LinkedHashMap());
	}

	/**
	 * Keys are shared. Values are shared too, except that any value implementing PublicCloneable
	 * is replaced by its clone.
	 */
	private static Map copyCloneables(Map from, Map to) {
		for (Iterator iter = from.keySet().iterator(); iter.hasNext();) {
			Object key = iter.next();
			Object value = from.get(key);

			if (value instanceof PublicCloneable) {
				value = ((PublicCloneable) value).clone();
			}

			to.put(key, value);
		}
		return to;
	}

	/**
	 * Tries prefix0, prefix1, and so on, returning the first that is not in currentIDs; prefix
	 * "item" with {item0, item1} gives "item2".
	 */
	public static String createUniqueID(String prefix, Collection currentIDs) {
		int i = 0;

		while (true) {
			String res = prefix + i;

			if (!currentIDs.contains(res)) {
				return res;
			}
			i++;
		}
	}

	public static boolean equals(Object obj1, Object obj2) {
		// True for two nulls or the same reference; otherwise defers to obj1.equals.
		return (obj1 == obj2) || (obj1 != null && obj1.equals(obj2));
	}

	public static int hash(Object... objs) {
		return Arrays.hashCode(objs);
	}

	public static String getString(
			ResourceBundle bundle,
			String baseKey,
			String action,
			String actionName,
			String defaultValue) {

		// Builds baseKey.action[actionName]; "menu", "text", "open" gives "menu.text[open]", and a
		// null or empty actionName leaves "menu.text".
		String key = baseKey + "." + action;

		if (actionName != null && actionName.length() != 0) {
			key += "[" + actionName + "]";
		}
		return getString(bundle, key, defaultValue);
	}

	public static String getString(
			ResourceBundle bundle, String key, String defaultValue) {

		if (bundle instanceof MappedResourceBundle) {
			return getStringMapped(
				(MappedResourceBundle) bundle, key, defaultValue);
		} else {
			return getStringPlain(bundle, key, defaultValue);
		}
	}

	private static String getStringMapped(
			MappedResourceBundle bundle, String key, String defaultValue) {

		// On Mac, a key with a ".mac" suffix overrides the plain key when present.
		if (IS_MAC) {
			String macKey = key + ".mac";

			if (bundle.contains(macKey)) {
				return bundle.getString(macKey);
			}
		}

		// Testing contains first avoids the MissingResourceException that getString would throw.
		if (!bundle.contains(key)) {
			return defaultValue;
		}
		return bundle.getString(key);
	}

	private static String getStringPlain(
			ResourceBundle bundle, String key, String defaultValue) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException mre) {
			return defaultValue;
		}
	}

	public static boolean isLafAqua() {
		return UIManager.getLookAndFeel().getID().equals("Aqua");
	}

	/**
	 * Initialize the input stream based on the parameter location.
	 * It can be a URL, Filepath or Resourcename.
	 *
	 * @param location the location parameter can be an URL, Filepath or
	 *        Resourcename
	 */
	public static InputStream getInputStream(String location) {
		try {
			// Tries a URL first. Any failure falls through to a file path, then to a classpath
			// resource, which may be null when nothing is found.
			return new URL(location).openStream();
		} catch (Exception ex) {
			try {
				return new FileInputStream(location);
			} catch (FileNotFoundException ffex) {
			} catch (SecurityException ffsex) {
			}

			return Utils.class.getClassLoader().getResourceAsStream(location);
		}
	}

	public static void close(OutputStream out) {
		// Null is ignored and close errors are swallowed; the InputStream overload below does the
		// same.
		if (out == null) {
			return;
		}

		try {
			out.close();
		} catch (IOException ex) {
		}
	}

	public static void close(InputStream in) {
		if (in == null) {
			return;
		}

		try {
			in.close();
		} catch (IOException ex) {
		}
	}

	public static short readShort(InputStream in) throws IOException {
		int i1 = in.read();
		int i2 = in.read();

		// read returns -1 at end of stream, so ORing the two values is negative if either byte is
		// missing.
		if ((i1 | i2) < 0) {
			throw new EOFException();
		}
		// Big-endian: bytes 0x12 and 0x34 give 0x1234.
		return (short) ((i1 << 8) + (i2 << 0));
	}

	public static void writeShort(OutputStream out, short s) throws IOException {
		// High byte first, matching readShort.
		out.write((s >>> 8) & 0xFF);
		out.write((s >>> 0) & 0xFF);
	}

	public static class VersionedOutputStream extends FilterOutputStream {

		public VersionedOutputStream(OutputStream out, short ver)
			throws IOException {

			super(out);
			// The header goes out before any payload byte.
			writeHeader(ver);
		}

		private void writeHeader(short version) throws IOException {
			writeShort(out, MAGIC_NUMBER);
			writeShort(out, version);
		}
	}

	public static class VersionedInputStream extends FilterInputStream {

		/**
		 * Stays -1 when the stream has no header.
		 */
		private short version = -1;

		public VersionedInputStream(InputStream in) throws IOException {
			// Buffering supplies the mark and reset needed to peek at the header.
			super(new BufferedInputStream(in));
			readHeader();
		}

		private void readHeader() throws IOException {
			in.mark(1);

			// A stream shorter than two bytes makes readShort throw EOFException out of the
			// constructor.
			if (readShort(in) == MAGIC_NUMBER) {
				version = readShort(in);
			} else {
				// Not a header: rewind so these bytes are read as data.
				in.reset();
			}
		}

		public short getVersion() {
			return version;
		}

		/**
		 * Mark support is turned off for callers of this stream.
		 */
		public boolean markSupported() {
			return false;
		}

		public synchronized void mark(int readlimit) {
			//do nothing
		}

		public synchronized void reset() throws IOException {
			throw new IOException("mark/reset not supported");
		}
	}
}
