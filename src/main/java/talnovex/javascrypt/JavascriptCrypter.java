package talnovex.javascrypt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import pritalia.gui.MainFrameHolder;

/**
 * Obfuscates a JavaScript text: gives its function and variable names short new names, drops
 * comments and needless white space, wraps the lines and puts a watermark comment on top.
 * Renaming is by name, not by scope; names after a '.' and object keys are left alone, as are
 * the names the user keeps (those used from HTML or from strings).
 */
public class JavascriptCrypter
{
	/** Never collected nor given out as names: keywords and the browser's globals. */
	private static final Set<String> RESERVED = new HashSet<>(Arrays.asList((
		"break case catch class const continue debugger default delete do else enum export extends false "
		+ "finally for function if import in instanceof let new null of return super switch this throw true "
		+ "try typeof var void while with yield arguments document window navigator location top parent self "
		+ "name status event history screen frames opener alert confirm prompt escape unescape eval undefined "
		+ "NaN Infinity Math Date Array Object String Number Boolean RegExp Error Image Option parseInt "
		+ "parseFloat isNaN setTimeout setInterval").split(" ")));
	/** Words after which a '/' starts a regex literal. */
	private static final Set<String> BEFORE_REGEX = new HashSet<>(Arrays.asList(
		"return typeof instanceof in of new delete void throw case do else".split(" ")));
	private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private final String script;
	private HashSet<String> functions = new HashSet<>();
	private HashSet<String> variables = new HashSet<>();
	private String watermark;
	private int maxLineLength = 80;
	private String encrypted = "";
	private String info = "";

	// tokens: text, type (w word, n number, s string, r regex, p punctuation), newline before it
	private final List<String> toks = new ArrayList<>();
	private final StringBuilder types = new StringBuilder();
	private final List<Boolean> newlines = new ArrayList<>();

	public JavascriptCrypter(String script)
	{
		this.script = script;
	}

	/** @param functions	function names not to replace */
	public void setFunctions(HashSet<String> functions)
	{
		this.functions = functions;
	}

	/** @param variables	variable names not to replace */
	public void setVariables(HashSet<String> variables)
	{
		this.variables = variables;
	}

	public void setWatermark(String watermark)
	{
		this.watermark = watermark;
	}

	public String getEncrypted()
	{
		return encrypted;
	}

	/** Each replaced name and its new name, one per line. */
	public String getInfo()
	{
		return info;
	}

	public void process()
	{
		tokenize();
		Set<String> funs = new LinkedHashSet<>(), vars = new LinkedHashSet<>();
		collectNames(funs, vars);
		ReplacementCheckboxes boxes = new ReplacementCheckboxes(new LinkedHashSet<>(vars),
			new LinkedHashSet<>(funs), variables, functions, maxLineLength);
		JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), boxes, "JavaScript Crypter",
			JOptionPane.PLAIN_MESSAGE);
		maxLineLength = Math.max(40, boxes.getMaxLineLength());
		Set<String> replace = new HashSet<>(funs);
		replace.addAll(vars);
		replace.removeAll(boxes.getSelectedFunctions());
		replace.removeAll(boxes.getSelectedVariables());

		Set<String> used = new HashSet<>();
		for (int i = 0; i < toks.size(); i++)
			if (type(i) == 'w')
				used.add(toks.get(i));
		Map<String, String> names = new LinkedHashMap<>();
		StringBuilder infoText = new StringBuilder();
		int count = 0;
		for (int i = 0; i < toks.size(); i++)
		{
			String t = toks.get(i);
			if (replace.contains(t) && !names.containsKey(t) && renamable(i))
			{
				String name;
				do
					name = shortName(count++);
				while (RESERVED.contains(name) || used.contains(name));
				names.put(t, name);
				infoText.append(t).append(" -> ").append(name).append('\n');
			}
		}
		info = infoText.toString();
		encrypted = write(names);
	}

	private void tokenize()
	{
		String s = script;
		int n = s.length(), i = 0;
		boolean newline = false;
		while (i < n)
		{
			char c = s.charAt(i), d = i + 1 < n ? s.charAt(i + 1) : 0;
			int start = i;
			char type;
			if (Character.isWhitespace(c))
			{
				newline |= c == '\n' || c == '\r';
				i++;
				continue;
			}
			if (c == '/' && d == '/')
			{
				i = s.indexOf('\n', i) < 0 ? n : s.indexOf('\n', i);
				continue;
			}
			if (c == '/' && d == '*')
			{
				i = s.indexOf("*/", i + 2) < 0 ? n : s.indexOf("*/", i + 2) + 2;
				newline |= s.substring(start, i).indexOf('\n') >= 0;
				continue;
			}
			if (c == '"' || c == '\'' || c == '`')
			{
				for (i++; i < n && s.charAt(i) != c; i++)
					if (s.charAt(i) == '\\')
						i++;
				i = Math.min(i + 1, n);
				type = 's';
			}
			else if (c == '/' && regexMayFollow())
			{
				boolean inClass = false;
				for (i++; i < n && (s.charAt(i) != '/' || inClass) && s.charAt(i) != '\n'; i++)
				{
					if (s.charAt(i) == '\\')
						i++;
					else if (s.charAt(i) == '[' || s.charAt(i) == ']')
						inClass = s.charAt(i) == '[';
				}
				for (i++; i < n && Character.isLetter(s.charAt(i)); i++)
					;
				i = Math.min(i, n);
				type = 'r';
			}
			else if (Character.isDigit(c) || c == '.' && Character.isDigit(d))
			{
				while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '.'))
					i++;
				type = 'n';
			}
			else if (Character.isJavaIdentifierStart(c))
			{
				while (i < n && Character.isJavaIdentifierPart(s.charAt(i)))
					i++;
				type = 'w';
			}
			else
			{
				i += (c == '+' || c == '-') && d == c ? 2 : 1;
				type = 'p';
			}
			toks.add(s.substring(start, i));
			types.append(type);
			newlines.add(newline);
			newline = false;
		}
	}

	/** Whether a '/' at this point starts a regex literal rather than a division. */
	private boolean regexMayFollow()
	{
		int last = toks.size() - 1;
		if (last < 0)
			return true;
		String t = toks.get(last);
		if (type(last) == 'p')
			return !is(last, ")]}") && !t.equals("++") && !t.equals("--");
		return type(last) == 'w' && BEFORE_REGEX.contains(t);
	}

	/** Function names, parameter names and the names declared by var, let and const. */
	private void collectNames(Set<String> funs, Set<String> vars)
	{
		int n = toks.size();
		for (int i = 0; i < n; i++)
		{
			String t = toks.get(i);
			if (type(i) != 'w' || i > 0 && is(i - 1, "."))
				continue;
			if (t.equals("function"))
			{
				int j = i + 1;
				if (j < n && type(j) == 'w')
					add(funs, toks.get(j++));
				if (j < n && is(j, "("))
					for (j++; j < n && !is(j, ")"); j++)
						if (type(j) == 'w' && is(j - 1, "(,"))
							add(vars, toks.get(j));
			}
			else if (t.equals("var") || t.equals("let") || t.equals("const"))
			{
				int depth = 0;
				for (int j = i + 1; j < n; j++)
				{
					if (depth == 0 && (is(j, ";") || newlines.get(j) && !continues(j - 1)))
						break;
					if (is(j, "([{"))
						depth++;
					else if (is(j, ")]}") && --depth < 0)
						break;
					else if (depth == 0 && type(j) == 'w' && (j == i + 1 || is(j - 1, ",")))
						add(vars, toks.get(j));
				}
			}
		}
	}

	private void add(Set<String> names, String name)
	{
		if (!RESERVED.contains(name))
			names.add(name);
	}

	/** A word token is a name here unless it is a property after '.' or an object key. */
	private boolean renamable(int i)
	{
		return type(i) == 'w' && !(i > 0 && is(i - 1, "."))
			&& !(i > 0 && is(i - 1, "{,") && i + 1 < toks.size() && is(i + 1, ":"));
	}

	private String write(Map<String, String> names)
	{
		StringBuilder out = new StringBuilder(), line = new StringBuilder();
		if (watermark != null)
			out.append("/* ").append(watermark).append(" */\n");
		String prev = null;
		for (int i = 0; i < toks.size(); i++)
		{
			String t = toks.get(i);
			if (names.containsKey(t) && renamable(i))
				t = names.get(t);
			if (prev != null)
			{
				// A line break the script relies on (semicolon insertion) stays; other ones go.
				// New breaks go only behind ; , { } ( [ where they change nothing.
				boolean keep = newlines.get(i) && !continues(i - 1);
				if (keep || line.length() + 1 + t.length() > maxLineLength && is(i - 1, ";,{}(["))
				{
					out.append(line).append('\n');
					line.setLength(0);
				}
				else if (Character.isJavaIdentifierPart(prev.charAt(prev.length() - 1))
						&& Character.isJavaIdentifierPart(t.charAt(0))
					|| type(i - 1) == 'r' && Character.isJavaIdentifierPart(t.charAt(0))
					|| "+-/".indexOf(t.charAt(0)) >= 0 && prev.charAt(prev.length() - 1) == t.charAt(0))
					line.append(' ');
			}
			line.append(t);
			prev = t;
		}
		return out.append(line).append('\n').toString();
	}

	/** Whether a line break after token i may go: it is punctuation that needs more to follow. */
	private boolean continues(int i)
	{
		return type(i) == 'p' && !is(i, ")]}") && !toks.get(i).equals("++") && !toks.get(i).equals("--");
	}

	/** Whether token i is one punctuation character out of chars. */
	private boolean is(int i, String chars)
	{
		return type(i) == 'p' && toks.get(i).length() == 1 && chars.indexOf(toks.get(i).charAt(0)) >= 0;
	}

	private char type(int i)
	{
		return types.charAt(i);
	}

	/** a ... z, A ... Z, aa, ab, ... */
	private static String shortName(int k)
	{
		String s = "";
		for (k++; k > 0; k = (k - 1) / LETTERS.length())
			s = LETTERS.charAt((k - 1) % LETTERS.length()) + s;
		return s;
	}
}
