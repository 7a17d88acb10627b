/*
 * Writes and reads nullable values on object streams. Every value is preceded by a boolean that is
 * false for null, and the payload follows only when it is true. Read methods must be called in the
 * same order as the matching write calls, since nothing else in the stream marks where a value
 * starts or what type it has.
 */
package beldetia.marvin.uif.util;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.KeyStroke;

/**
 * Primitives used for (de)serialization.
 */
public final class SerialUtils {

	private SerialUtils() {
		//prevent instantiation by hiding the constructor
	}

	/**
	 * The flag is true for a present value; each reader returns null without reading further when
	 * it is false.
	 */
	private static void writeNullFlag(ObjectOutput out, Object obj)
		throws IOException {

		out.writeBoolean(obj != null);
	}

	private static boolean readNullFlag(ObjectInput in) throws IOException {
		return in.readBoolean();
	}

	public static void writeCollection(ObjectOutput out, Collection col)
		throws IOException {

		writeNullFlag(out, col);

		if (col == null) {
			return;
		}

		// Layout is flag, element count, then each element; a two-item list writes true, 2, item,
		// item.
		out.writeInt(col.size());

		for (Iterator iter = col.iterator(); iter.hasNext();) {
			out.writeObject(iter.next());
		}
	}

	public static ArrayList readList(ObjectInput in, Class cls)
		throws IOException, ClassNotFoundException {

		if (!readNullFlag(in)) {
			return null;
		}

		int len = in.readInt();
		ArrayList res = new ArrayList(len);

		for (int i = 0; i < len; i++) {
			// cls.cast throws ClassCastException for an element of another type; null elements
			// pass through.
			res.add(cls.cast(in.readObject()));
		}
		return res;
	}

	public static void writeString(ObjectOutput out, String str)
		throws IOException {
		writeNullFlag(out, str);

		if (str == null) {
			return;
		}

		// writeUTF throws UTFDataFormatException when the encoded string exceeds 65535 bytes.
		out.writeUTF(str);
	}

	public static String readString(ObjectInput in) throws IOException {
		if (!readNullFlag(in)) {
			return null;
		}
		return in.readUTF();
	}

	public static void writeKeyStroke(ObjectOutput out, KeyStroke ks)
		throws IOException {

		writeNullFlag(out, ks);

		if (ks == null) {
			return;
		}

		// Only the key code and modifiers are stored, so the read side always gets a key-pressed
		// stroke.
		out.writeInt(ks.getKeyCode());
		out.writeInt(ks.getModifiers());
	}

	public static KeyStroke readKeyStroke(ObjectInput in) throws IOException {
		if (!readNullFlag(in)) {
			return null;
		}
		// Java evaluates arguments left to right, so the code is read before the modifiers,
		// matching the write order.
		return KeyStroke.getKeyStroke(in.readInt(), in.readInt());
	}

	public static void writeInteger(ObjectOutput out, Integer i)
		throws IOException {

		writeNullFlag(out, i);

		if (i == null) {
			return;
		} else {
			out.writeInt(i.intValue());
		}
	}

	public static Integer readInteger(ObjectInput in) throws IOException {
		if (!readNullFlag(in)) {
			return null;
		}
		return Integer.valueOf(in.readInt());
	}

	public static void writeBoolean(ObjectOutput out, Boolean b)
		throws IOException {

		writeNullFlag(out, b);

		if (b == null) {
			return;
		} else {
			out.writeBoolean(b.booleanValue());
		}
	}

	public static Boolean readBoolean(ObjectInput in) throws IOException {
		if (!readNullFlag(in)) {
			return null;
		}
		return Boolean.valueOf(in.readBoolean());
	}

	public static void writeObject(ObjectOutput out, Object obj)
		throws IOException {
		writeNullFlag(out, obj);

		if (obj == null) {
			return;
		}

		out.writeObject(obj);
	}

	public static Object readObject(ObjectInput in)
		throws IOException, ClassNotFoundException {

		if (!readNullFlag(in)) {
			return null;
		}
		return in.readObject();
	}
}
