package pritalia.util.log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import pritalia.common.History;

/**
 * The program's log: prints to standard output with the current indentation, keeps the text for
 * the log window and, once enabled, appends it to the log file in the application folder.
 */
public class Log {

	private static final String INDENT = "  ";

	private static final StringBuilder text = new StringBuilder();
	private static final List<Consumer<String>> listeners = new ArrayList<>();
	private static String indentation = "";
	private static boolean lineStart = true;
	private static Writer logFile;

	/** Prints the title and indents the lines up to end(). */
	public static void begin(String title) {
		println(title);
		indent();
	}

	/** Indents the lines up to end(). */
	public static void begin() {
		indent();
	}

	public static void end() {
		unindent();
	}

	/** Prints the time of day, so the log shows when a block ran. */
	public static void mark() {
		println("at " + DateFormat.getTimeInstance().format(new Date()));
	}

	public static void heading(String title) {
		println("== " + title + " ==");
	}

	public static synchronized void indent() {
		indentation += INDENT;
	}

	public static synchronized void unindent() {
		if (indentation.length() >= INDENT.length())
			indentation = indentation.substring(INDENT.length());
	}

	public static synchronized void print(String s) {
		write(s, false);
	}

	public static synchronized void println(String s) {
		write(s, true);
	}

	public static void info(String s) {
		println(s);
	}

	public static void debug(String s) {
		println("debug: " + s);
	}

	public static void error(String message) {
		error(message, null);
	}

	public static void error(Throwable t) {
		error(null, t);
	}

	/** Prints the message and the exception with its stack trace; either may be null. */
	public static synchronized void error(String message, Throwable t) {
		String line = "ERROR";
		if (message != null)
			line += ": " + message;
		if (t != null)
			line += ": " + t;
		println(line);
		if (t != null) {
			indent();
			for (StackTraceElement frame : t.getStackTrace())
				println("at " + frame);
			unindent();
		}
	}

	/** From now on also appends the log, from its start, to talnovex.log in the application folder. */
	public static synchronized void enableLogFile() {
		try {
			logFile = new FileWriter(History.appBase + "talnovex.log", true);
			logFile.write(text.toString());
			logFile.flush();
		} catch (IOException e) {
			error("Can't write log file", e);
		}
	}

	/** Returns the text so far and hands each later piece of text to the listener. */
	public static synchronized String watch(Consumer<String> listener) {
		listeners.add(listener);
		return text.toString();
	}

	private static void write(String s, boolean newline) {
		String out = (lineStart && !s.isEmpty() ? indentation : "") + s + (newline ? "\n" : "");
		if (newline)
			lineStart = true;
		else if (!s.isEmpty())
			lineStart = false;
		System.out.print(out);
		text.append(out);
		for (Consumer<String> listener : listeners)
			listener.accept(out);
		if (logFile != null) {
			try {
				logFile.write(out);
				logFile.flush();
			} catch (IOException e) {
				logFile = null;
				error("Can't write log file", e);
			}
		}
	}
}
