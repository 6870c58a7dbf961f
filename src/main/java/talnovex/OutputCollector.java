package talnovex;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A thread that collects output from an InputStream to a StringBuffer.
 *
 */
public class OutputCollector
extends Thread
{
	private StringBuffer output;
	private InputStreamReader inSR;

	/**
	* Creates a collector that appends everything read from the stream to the given <code>StringBuffer</code>.
	*/
	public OutputCollector(InputStream i, StringBuffer o)
	{
		super();
		output = o;
		// No charset is given, so the platform default charset decodes the stream.
		inSR = new InputStreamReader(i);
	}

  /**
  * This method reads from the <code>InputStream</code> each char
	* and appends it to the <code>StringBuffer</code>.
  */
	public void run()
  {
    try
    {
			int c;
      // Runs until the stream reports its end, which ends this thread.
      while ( -1 != (c = inSR.read()))
      {
				output.append((char)c);
      }
    }
    catch (Exception e)
    {
      // Read errors go into the collected text instead of being thrown.
      output.append("\nRead error:" + e.getMessage());
    }
  }

	/**
	 * Query how many chars are collected in this thread's <code>StringBuffer</code>.
	 * @return Length of the <code>StringBuffer</code>.
	 */
	public int getLength()
	{
		return output.length();
	}

	/**
	 * Return the last buffer chars.
	 * @param lastN Number of last chars.
	 * @return A <code>String</code> containing the last chars.
	 *         @-signs instead of linebreaks.
	 */
	public String getTail(int lastN)
	{
		int len = getLength();
		// lastN larger than the length returns everything; lastN must not be negative. Example:
		// length 10, lastN 4 gives substring(6, 10).
		return output.substring(len - Math.min(lastN, len), len).replace('\n','@');
	}

}
