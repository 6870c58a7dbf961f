package pritalia.common;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import pritalia.util.log.Log;

/**
 * Remembers values between runs: each put is written at once to the preferences file
 * (talnovex.prefs, a properties file) in the application folder. Settings reads them back.
 */
public class History {

	/** The application folder, ending with '/'. */
	public static String appBase = "";

	/** The text attributes a stored attribute set keeps. */
	private static final Object[] STYLE_KEYS = { StyleConstants.FontFamily, StyleConstants.FontSize,
		StyleConstants.Bold, StyleConstants.Italic, StyleConstants.Underline,
		StyleConstants.Foreground, StyleConstants.Background };

	public static void put(String key, int value) {
		putText(key, String.valueOf(value));
	}

	public static void put(String key, boolean value) {
		putText(key, String.valueOf(value));
	}

	public static void put(String key, Color color) {
		putText(key, String.valueOf(color.getRGB()));
	}

	/** Keeps font family, size, bold, italic, underline, foreground and background. */
	public static void put(String key, SimpleAttributeSet as) {
		StringBuilder text = new StringBuilder();
		for (Object name : STYLE_KEYS) {
			if (as.isDefined(name)) {
				Object value = as.getAttribute(name);
				text.append(name).append('=')
					.append(value instanceof Color ? ((Color) value).getRGB() : value).append(';');
			}
		}
		putText(key, text.toString());
	}

	public static synchronized void putText(String key, String value) {
		Properties prefs = load();
		prefs.setProperty(key, value);
		try (OutputStream out = new FileOutputStream(prefsFile())) {
			prefs.store(out, null);
		} catch (IOException e) {
			Log.error("Can't write " + prefsFile(), e);
		}
	}

	/** Reads the preferences file; empty while there is none. */
	public static synchronized Properties load() {
		Properties prefs = new Properties();
		if (prefsFile().exists()) {
			try (InputStream in = new FileInputStream(prefsFile())) {
				prefs.load(in);
			} catch (IOException e) {
				Log.error("Can't read " + prefsFile(), e);
			}
		}
		return prefs;
	}

	/** The colour a put(key, Color) value stands for. */
	public static Color toColor(String text) {
		return new Color(Integer.parseInt(text), true);
	}

	/** The attribute set a put(key, SimpleAttributeSet) value stands for. */
	public static SimpleAttributeSet toAttributeSet(String text) {
		SimpleAttributeSet as = new SimpleAttributeSet();
		for (String item : text.split(";")) {
			int eq = item.indexOf('=');
			for (Object name : STYLE_KEYS) {
				if (eq > 0 && item.substring(0, eq).equals(name.toString())) {
					String value = item.substring(eq + 1);
					as.addAttribute(name, name == StyleConstants.FontFamily ? value
						: name == StyleConstants.FontSize ? Integer.valueOf(value)
						: name instanceof AttributeSet.ColorAttribute ? toColor(value)
						: (Object) Boolean.valueOf(value));
				}
			}
		}
		return as;
	}

	private static File prefsFile() {
		return new File(appBase + "talnovex.prefs");
	}
}
