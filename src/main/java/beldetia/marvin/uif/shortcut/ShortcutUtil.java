/*
 * Converts between text shortcut descriptions such as "control shift S" and Swing KeyStroke
 * objects. Key names come from two lazily built maps, filled on first lookup from the public
 * static final int VK_ constants of KeyEvent through reflection, or from a fixed list when
 * reflection is refused. stringToKey treats the last space-separated token as the key name and
 * earlier tokens as modifier words. keyToString writes modifiers in a fixed order followed by the
 * key name. Both directions reach the maps through synchronized getters, so the maps are built
 * once and shared by all callers.
 */
package beldetia.marvin.uif.shortcut;

import beldetia.marvin.uif.util.Utils;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import javax.swing.KeyStroke;

public class ShortcutUtil {

	/**
	 * Modifier words are matched case-insensitively when parsing and written in this lowercase
	 * form by keyToString; "shortcut" is only parsed, never written, and maps to the platform menu
	 * key.
	 */
	public static final String SHIFT_MODIFIER = "shift";
	public static final String ALT_MODIFIER = "alt";
	public static final String META_MODIFIER = "meta";
	public static final String CONTROL_MODIFIER = "control";
	public static final String SHORTCUT_MODIFIER = "shortcut";

	/**
	 * Maps a key code (Integer) to its name without the VK_ prefix; it stays null until the first
	 * lookup calls initCache.
	 */
	private static Map codeToName = null;
	/**
	 * Maps a name to its key code (Integer), the inverse of codeToName; initCache always builds
	 * the two maps together.
	 */
	private static Map nameToCode = null;

	private ShortcutUtil() {
		;
	}

	/**
	 * Replaces both maps with new empty ones before filling them. getFields can throw
	 * SecurityException under a restrictive security manager, and the fixed list in
	 * registerDefaultKeys then takes over.
	 */
	private static synchronized void initCache() {

		codeToName = Utils.newMap();
		nameToCode = Utils.newMap();

		try {
			registerFromFields(KeyEvent.class.getFields());
		} catch (SecurityException se) {
			registerDefaultKeys();
		}
	}

	static void registerDefaultKeys() {

		// Clearing makes the result depend only on the list below, whatever was registered before
		// the call.
		codeToName.clear();
		nameToCode.clear();

		// Names are given without the VK_ prefix to match registerFromFields. When two names share
		// a code, as SEPARATER and SEPARATOR do, the later one wins in codeToName while both still
		// parse.
		register("0", KeyEvent.VK_0);
		register("1", KeyEvent.VK_1);
		register("2", KeyEvent.VK_2);
		register("3", KeyEvent.VK_3);
		register("4", KeyEvent.VK_4);
		register("5", KeyEvent.VK_5);
		register("6", KeyEvent.VK_6);
		register("7", KeyEvent.VK_7);
		register("8", KeyEvent.VK_8);
		register("9", KeyEvent.VK_9);
		register("A", KeyEvent.VK_A);
		register("ACCEPT", KeyEvent.VK_ACCEPT);
		register("ADD", KeyEvent.VK_ADD);
		register("AGAIN", KeyEvent.VK_AGAIN);
		register("ALL_CANDIDATES", KeyEvent.VK_ALL_CANDIDATES);
		register("ALPHANUMERIC", KeyEvent.VK_ALPHANUMERIC);
		register("ALT", KeyEvent.VK_ALT);
		register("ALT_GRAPH", KeyEvent.VK_ALT_GRAPH);
		register("AMPERSAND", KeyEvent.VK_AMPERSAND);
		register("ASTERISK", KeyEvent.VK_ASTERISK);
		register("AT", KeyEvent.VK_AT);
		register("B", KeyEvent.VK_B);
		register("BACK_QUOTE", KeyEvent.VK_BACK_QUOTE);
		register("BACK_SLASH", KeyEvent.VK_BACK_SLASH);
		register("BACK_SPACE", KeyEvent.VK_BACK_SPACE);
		register("BRACELEFT", KeyEvent.VK_BRACELEFT);
		register("BRACERIGHT", KeyEvent.VK_BRACERIGHT);
		register("C", KeyEvent.VK_C);
		register("CANCEL", KeyEvent.VK_CANCEL);
		register("CAPS_LOCK", KeyEvent.VK_CAPS_LOCK);
		register("CIRCUMFLEX", KeyEvent.VK_CIRCUMFLEX);
		register("CLEAR", KeyEvent.VK_CLEAR);
		register("CLOSE_BRACKET", KeyEvent.VK_CLOSE_BRACKET);
		register("CODE_INPUT", KeyEvent.VK_CODE_INPUT);
		register("COLON", KeyEvent.VK_COLON);
		register("COMMA", KeyEvent.VK_COMMA);
		register("COMPOSE", KeyEvent.VK_COMPOSE);
		register("CONTROL", KeyEvent.VK_CONTROL);
		register("CONVERT", KeyEvent.VK_CONVERT);
		register("COPY", KeyEvent.VK_COPY);
		register("CUT", KeyEvent.VK_CUT);
		register("D", KeyEvent.VK_D);
		register("DEAD_ABOVEDOT", KeyEvent.VK_DEAD_ABOVEDOT);
		register("DEAD_ABOVERING", KeyEvent.VK_DEAD_ABOVERING);
		register("DEAD_ACUTE", KeyEvent.VK_DEAD_ACUTE);
		register("DEAD_BREVE", KeyEvent.VK_DEAD_BREVE);
		register("DEAD_CARON", KeyEvent.VK_DEAD_CARON);
		register("DEAD_CEDILLA", KeyEvent.VK_DEAD_CEDILLA);
		register("DEAD_CIRCUMFLEX", KeyEvent.VK_DEAD_CIRCUMFLEX);
		register("DEAD_DIAERESIS", KeyEvent.VK_DEAD_DIAERESIS);
		register("DEAD_DOUBLEACUTE", KeyEvent.VK_DEAD_DOUBLEACUTE);
		register("DEAD_GRAVE", KeyEvent.VK_DEAD_GRAVE);
		register("DEAD_IOTA", KeyEvent.VK_DEAD_IOTA);
		register("DEAD_MACRON", KeyEvent.VK_DEAD_MACRON);
		register("DEAD_OGONEK", KeyEvent.VK_DEAD_OGONEK);
		register("DEAD_SEMIVOICED_SOUND", KeyEvent.VK_DEAD_SEMIVOICED_SOUND);
		register("DEAD_TILDE", KeyEvent.VK_DEAD_TILDE);
		register("DEAD_VOICED_SOUND", KeyEvent.VK_DEAD_VOICED_SOUND);
		register("DECIMAL", KeyEvent.VK_DECIMAL);
		register("DELETE", KeyEvent.VK_DELETE);
		register("DIVIDE", KeyEvent.VK_DIVIDE);
		register("DOLLAR", KeyEvent.VK_DOLLAR);
		register("DOWN", KeyEvent.VK_DOWN);
		register("E", KeyEvent.VK_E);
		register("END", KeyEvent.VK_END);
		register("ENTER", KeyEvent.VK_ENTER);
		register("EQUALS", KeyEvent.VK_EQUALS);
		register("ESCAPE", KeyEvent.VK_ESCAPE);
		register("EURO_SIGN", KeyEvent.VK_EURO_SIGN);
		register("EXCLAMATION_MARK", KeyEvent.VK_EXCLAMATION_MARK);
		register("F", KeyEvent.VK_F);
		register("F1", KeyEvent.VK_F1);
		register("F10", KeyEvent.VK_F10);
		register("F11", KeyEvent.VK_F11);
		register("F12", KeyEvent.VK_F12);
		register("F13", KeyEvent.VK_F13);
		register("F14", KeyEvent.VK_F14);
		register("F15", KeyEvent.VK_F15);
		register("F16", KeyEvent.VK_F16);
		register("F17", KeyEvent.VK_F17);
		register("F18", KeyEvent.VK_F18);
		register("F19", KeyEvent.VK_F19);
		register("F2", KeyEvent.VK_F2);
		register("F20", KeyEvent.VK_F20);
		register("F21", KeyEvent.VK_F21);
		register("F22", KeyEvent.VK_F22);
		register("F23", KeyEvent.VK_F23);
		register("F24", KeyEvent.VK_F24);
		register("F3", KeyEvent.VK_F3);
		register("F4", KeyEvent.VK_F4);
		register("F5", KeyEvent.VK_F5);
		register("F6", KeyEvent.VK_F6);
		register("F7", KeyEvent.VK_F7);
		register("F8", KeyEvent.VK_F8);
		register("F9", KeyEvent.VK_F9);
		register("FINAL", KeyEvent.VK_FINAL);
		register("FIND", KeyEvent.VK_FIND);
		register("FULL_WIDTH", KeyEvent.VK_FULL_WIDTH);
		register("G", KeyEvent.VK_G);
		register("GREATER", KeyEvent.VK_GREATER);
		register("H", KeyEvent.VK_H);
		register("HALF_WIDTH", KeyEvent.VK_HALF_WIDTH);
		register("HELP", KeyEvent.VK_HELP);
		register("HIRAGANA", KeyEvent.VK_HIRAGANA);
		register("HOME", KeyEvent.VK_HOME);
		register("I", KeyEvent.VK_I);
		register("INPUT_METHOD_ON_OFF", KeyEvent.VK_INPUT_METHOD_ON_OFF);
		register("INSERT", KeyEvent.VK_INSERT);
		register("INVERTED_EXCLAMATION_MARK",
			KeyEvent.VK_INVERTED_EXCLAMATION_MARK);
		register("J", KeyEvent.VK_J);
		register("JAPANESE_HIRAGANA", KeyEvent.VK_JAPANESE_HIRAGANA);
		register("JAPANESE_KATAKANA", KeyEvent.VK_JAPANESE_KATAKANA);
		register("JAPANESE_ROMAN", KeyEvent.VK_JAPANESE_ROMAN);
		register("K", KeyEvent.VK_K);
		register("KANA", KeyEvent.VK_KANA);
		register("KANA_LOCK", KeyEvent.VK_KANA_LOCK);
		register("KANJI", KeyEvent.VK_KANJI);
		register("KATAKANA", KeyEvent.VK_KATAKANA);
		register("KP_DOWN", KeyEvent.VK_KP_DOWN);
		register("KP_LEFT", KeyEvent.VK_KP_LEFT);
		register("KP_RIGHT", KeyEvent.VK_KP_RIGHT);
		register("KP_UP", KeyEvent.VK_KP_UP);
		register("L", KeyEvent.VK_L);
		register("LEFT", KeyEvent.VK_LEFT);
		register("LEFT_PARENTHESIS", KeyEvent.VK_LEFT_PARENTHESIS);
		register("LESS", KeyEvent.VK_LESS);
		register("M", KeyEvent.VK_M);
		register("META", KeyEvent.VK_META);
		register("MINUS", KeyEvent.VK_MINUS);
		register("MODECHANGE", KeyEvent.VK_MODECHANGE);
		register("MULTIPLY", KeyEvent.VK_MULTIPLY);
		register("N", KeyEvent.VK_N);
		register("NONCONVERT", KeyEvent.VK_NONCONVERT);
		register("NUM_LOCK", KeyEvent.VK_NUM_LOCK);
		register("NUMBER_SIGN", KeyEvent.VK_NUMBER_SIGN);
		register("NUMPAD0", KeyEvent.VK_NUMPAD0);
		register("NUMPAD1", KeyEvent.VK_NUMPAD1);
		register("NUMPAD2", KeyEvent.VK_NUMPAD2);
		register("NUMPAD3", KeyEvent.VK_NUMPAD3);
		register("NUMPAD4", KeyEvent.VK_NUMPAD4);
		register("NUMPAD5", KeyEvent.VK_NUMPAD5);
		register("NUMPAD6", KeyEvent.VK_NUMPAD6);
		register("NUMPAD7", KeyEvent.VK_NUMPAD7);
		register("NUMPAD8", KeyEvent.VK_NUMPAD8);
		register("NUMPAD9", KeyEvent.VK_NUMPAD9);
		register("O", KeyEvent.VK_O);
		register("OPEN_BRACKET", KeyEvent.VK_OPEN_BRACKET);
		register("P", KeyEvent.VK_P);
		register("PAGE_DOWN", KeyEvent.VK_PAGE_DOWN);
		register("PAGE_UP", KeyEvent.VK_PAGE_UP);
		register("PASTE", KeyEvent.VK_PASTE);
		register("PAUSE", KeyEvent.VK_PAUSE);
		register("PERIOD", KeyEvent.VK_PERIOD);
		register("PLUS", KeyEvent.VK_PLUS);
		register("PREVIOUS_CANDIDATE", KeyEvent.VK_PREVIOUS_CANDIDATE);
		register("PRINTSCREEN", KeyEvent.VK_PRINTSCREEN);
		register("PROPS", KeyEvent.VK_PROPS);
		register("Q", KeyEvent.VK_Q);
		register("QUOTE", KeyEvent.VK_QUOTE);
		register("QUOTEDBL", KeyEvent.VK_QUOTEDBL);
		register("R", KeyEvent.VK_R);
		register("RIGHT", KeyEvent.VK_RIGHT);
		register("RIGHT_PARENTHESIS", KeyEvent.VK_RIGHT_PARENTHESIS);
		register("ROMAN_CHARACTERS", KeyEvent.VK_ROMAN_CHARACTERS);
		register("S", KeyEvent.VK_S);
		register("SCROLL_LOCK", KeyEvent.VK_SCROLL_LOCK);
		register("SEMICOLON", KeyEvent.VK_SEMICOLON);
		register("SEPARATER", KeyEvent.VK_SEPARATER);
		register("SEPARATOR", KeyEvent.VK_SEPARATOR);
		register("SHIFT", KeyEvent.VK_SHIFT);
		register("SLASH", KeyEvent.VK_SLASH);
		register("SPACE", KeyEvent.VK_SPACE);
		register("STOP", KeyEvent.VK_STOP);
		register("SUBTRACT", KeyEvent.VK_SUBTRACT);
		register("T", KeyEvent.VK_T);
		register("TAB", KeyEvent.VK_TAB);
		register("U", KeyEvent.VK_U);
		register("UNDEFINED", KeyEvent.VK_UNDEFINED);
		register("UNDERSCORE", KeyEvent.VK_UNDERSCORE);
		register("UNDO", KeyEvent.VK_UNDO);
		register("UP", KeyEvent.VK_UP);
		register("V", KeyEvent.VK_V);
		register("W", KeyEvent.VK_W);
		register("X", KeyEvent.VK_X);
		register("Y", KeyEvent.VK_Y);
		register("Z", KeyEvent.VK_Z);
	}

	private static void registerFromFields(Field[] fields) {
		// A field counts only if its modifiers are exactly public, static and final; any extra
		// modifier bit excludes it.
		int mod = Modifier.FINAL | Modifier.PUBLIC | Modifier.STATIC;

		for (int i = 0; i < fields.length; i++) {
			try {
				if (fields[i].getModifiers() != mod) {
					continue;
				}

				if (fields[i].getType() != int.class) {
					continue;
				}

				// Keeps only key-code constants, so VK_ENTER is registered as "ENTER".
				if (!fields[i].getName().startsWith("VK_")) {
					continue;
				}

				// substring(3) strips "VK_"; getInt ignores its object argument for a static
				// field.
				register(fields[i].getName().substring(3), fields[i].getInt(
					KeyEvent.class));
			} catch (IllegalAccessException iae) {
				// A field that cannot be read is reported and skipped, and the loop goes on with
				// the rest.
				System.err.println("Failed to build key cache");
			}
		}
	}

	/**
	 * Fills both directions at once; a repeated name or code replaces the earlier entry in that
	 * map.
	 */
	private static void register(String keyName, int keyCode) {
		Integer keyCodeInt = new Integer(keyCode);

		codeToName.put(keyCodeInt, keyName);
		nameToCode.put(keyName, keyCodeInt);
	}

	/**
	 * Synchronized on the class like initCache, so concurrent first calls build the maps only
	 * once. Either getter initializes both maps.
	 */
	private static synchronized Map getCodeToName() {
		if (codeToName == null) {
			initCache();
		}
		return codeToName;
	}

	private static synchronized Map getNameToCode() {
		if (nameToCode == null) {
			initCache();
		}
		return nameToCode;
	}

	/**
	 * Converts a key string to a KeyStroke object.
	 * Modifiers are optional and should be delimited by spaces.
	 */
	public static KeyStroke stringToKey(String s) {
		if (s == null) {
			return null;
		}

		// Splits on single spaces. A run of spaces yields empty tokens that match no modifier, and
		// split drops trailing empty tokens.
		String[] tokens = s.split(" ");

		// Only a string made of spaces alone gives no tokens: " " splits to an empty array. ""
		// gives one empty token, which then fails the lookup below.
		if (tokens.length == 0) {
			return null;
		}

		int mods = getModifierMask(tokens);
		// Example: "control shift s" gives mods CTRL_DOWN_MASK|SHIFT_DOWN_MASK and key name "S",
		// the registered name for VK_S.
		String keyName = tokens[tokens.length - 1].toUpperCase();
		Integer keyCode = (Integer) getNameToCode().get(keyName);

		// An unknown key name yields null rather than an exception.
		if (keyCode == null) {
			return null;
		}

		return KeyStroke.getKeyStroke(keyCode.intValue(), mods);
	}

	/**
	 * Converts a KeyStroke object to string.
	 */
	public static String keyToString(KeyStroke key) {
		if (key == null) {
			return null;
		}

		StringBuffer sb = new StringBuffer();

		// appendModifiers reports whether it wrote anything, so the separating space appears only
		// when modifiers precede the key name.
		if (appendModifiers(sb, key.getModifiers())) {
			sb.append(' ');
		}

		Integer keyCode = new Integer(key.getKeyCode());
		String keyName = (String) getCodeToName().get(keyCode);

		// A code with no registered name falls back to the stroke's key character.
		if (keyName != null) {
			sb.append(keyName);
		} else {
			sb.append(key.getKeyChar());
		}

		return sb.toString();
	}

	/**
	 * ORs together the masks of all tokens except the last, which is the key name. Unrecognised
	 * words are ignored, and repeating a word adds nothing.
	 */
	private static int getModifierMask(String[] tokens) {
		// by default there is no modifier key
		int mask = 0;

		// there may be 0..n modifiers in any form
		for (int i = 0; i < (tokens.length - 1); i++) {
			if (tokens[i].equalsIgnoreCase(SHIFT_MODIFIER)) {
				mask |= KeyEvent.SHIFT_DOWN_MASK;
			} else if (tokens[i].equalsIgnoreCase(CONTROL_MODIFIER)) {
				mask |= KeyEvent.CTRL_DOWN_MASK;
			} else if (tokens[i].equalsIgnoreCase(ALT_MODIFIER)) {
				mask |= KeyEvent.ALT_DOWN_MASK;
			} else if (tokens[i].equalsIgnoreCase(META_MODIFIER)) {
				mask |= KeyEvent.META_DOWN_MASK;
			} else if (tokens[i].equalsIgnoreCase(SHORTCUT_MODIFIER)) {
				// getMenuShortcutKeyMask throws HeadlessException without a display, so there
				// "shortcut" falls back to the control mask.
				if (GraphicsEnvironment.isHeadless()) {
					mask |= KeyEvent.CTRL_MASK;
				} else {
					mask |= Toolkit.getDefaultToolkit().
						getMenuShortcutKeyMask();
				}
			}
		}
		return mask;
	}

	/**
	 * Writes control, alt, meta and shift in that fixed order, each followed by a space, then
	 * removes the last space. Comparing against the starting length lets sb already hold text.
	 * Example: CTRL_DOWN_MASK|SHIFT_DOWN_MASK appends "control shift" and returns true.
	 */
	private static boolean appendModifiers(StringBuffer sb, int mod) {
		int len = sb.length();

		if ((mod & KeyEvent.CTRL_DOWN_MASK) != 0) {
			sb.append(CONTROL_MODIFIER).append(' ');
		}
		if ((mod & KeyEvent.ALT_DOWN_MASK) != 0) {
			sb.append(ALT_MODIFIER).append(' ');
		}
		if ((mod & KeyEvent.META_DOWN_MASK) != 0) {
			sb.append(META_MODIFIER).append(' ');
		}
		if ((mod & KeyEvent.SHIFT_DOWN_MASK) != 0) {
			sb.append(SHIFT_MODIFIER).append(' ');
		}
		if (sb.length() != len) {
			sb.deleteCharAt(sb.length() - 1);
			return true;
		}
		return false;
	}
}
