package talnovex.expand;

import java.util.Vector;

/**
 * The entries of one expand file: parallel vectors of minimum word lengths, triggers and
 * expansions. ExpandTable searches them in order and the first entry that fits wins.
 */
public class ExpandRule
{
	private Vector minLengths = new Vector();
	private Vector triggers = new Vector();
	private Vector expansions = new Vector();

	public Vector getMinLengths ()			{ return minLengths; }
	public void setMinLengths (Vector v)	{ minLengths = v; }
	public Vector getTriggers ()			{ return triggers; }
	public void setTriggers (Vector v)		{ triggers = v; }
	public Vector getExpansions ()			{ return expansions; }
	public void setExpansions (Vector v)	{ expansions = v; }

	/**
	 * Orders the entries by trigger length, shortest first (entries of equal length keep their
	 * file order), so a typed word meets the trigger closest to it first: with "for" and
	 * "foreach", "for" expands by its own entry and "fore" by the "foreach" entry.
	 */
	public void prepare ()
	{
		Vector order = new Vector();
		for (int n = 0;  n < triggers.size();  n++)
			order.add (Integer.valueOf (n));
		order.sort ((a, b) -> ((String) triggers.get ((Integer) a)).length() - ((String) triggers.get ((Integer) b)).length());
		Vector m = new Vector(), t = new Vector(), e = new Vector();
		for (int n = 0;  n < order.size();  n++)
		{
			int i = ((Integer) order.get (n)).intValue();
			m.add (minLengths.get (i));
			t.add (triggers.get (i));
			e.add (expansions.get (i));
		}
		minLengths = m;
		triggers = t;
		expansions = e;
	}
}
