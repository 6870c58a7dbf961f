/*
 * Each getter asks getString with a null default, so null means the key is absent and the caller's
 * default is returned; otherwise the stored text is converted.
 */
package pritalia.util;

import java.awt.Color;

import javax.swing.text.SimpleAttributeSet;

import pritalia.common.History;

/**
 * Reads the values History keeps in the preferences file; the default when a key is absent.
 */
public class Settings {

	public static String getString(String key, String def) {
		return History.load().getProperty(key, def);
	}

	public static int getInt(String key, int def) {
		String value = getString(key, null);
		// Integer.parseInt throws NumberFormatException on stored text such as "12a" instead of
		// returning def.
		return value == null ? def : Integer.parseInt(value);
	}

	public static boolean getBoolean(String key, boolean def) {
		String value = getString(key, null);
		// Any stored text other than "true", ignoring case, reads as false rather than def.
		return value == null ? def : Boolean.parseBoolean(value);
	}

	public static Color getColor(String key, Color def) {
		String value = getString(key, null);
		return value == null ? def : History.toColor(value);
	}

	public static SimpleAttributeSet getAttributeSet(String key, SimpleAttributeSet def) {
		String value = getString(key, null);
		return value == null ? def : History.toAttributeSet(value);
	}
}
