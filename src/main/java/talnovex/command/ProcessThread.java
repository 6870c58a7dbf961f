package talnovex.command;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.StyledDocument;

import pritalia.caret.syntax.HighlightPainter;
import pritalia.gui.MainFrameHolder;
import pritalia.util.log.Log;
import talnovex.DocumentTab;
import talnovex.FileSession;
import talnovex.OutputCollector;

/*
 * An exe-thread watches command-line processes called by talnovex
 *  On finish, or when "Destroy process" is pressed by user, shows a simple window for some time.
 */
public class ProcessThread extends Thread implements ActionListener
{
  String[] command;
  String[] environment;
  File workingDirectory;
  OutputCollector errorReader;
  OutputCollector inputReader;
  JFrame frame;
  JTextArea label;
  JButton destroyButton;
  volatile boolean killRequested;
  /**
   * This is decremented once per polling round of about one second. Long.MAX_VALUE means no
   * timeout.
   */
  long remainingSeconds;

  private Color errorColor = new Color (255, 200, 200); // light red

  /**
   * With noGUI the frame stays null, the label and button setters do nothing, and run() refuses to
   * start.
   */
  public ProcessThread (boolean noGUI, String[] command, String[] environment,
                        File workingDirectory)
  {
    this.command = command;
    this.environment = environment;
    this.workingDirectory = workingDirectory;

    killRequested = false;
    errorReader = null;
    inputReader = null;
    remainingSeconds = Long.MAX_VALUE; // no timeout
    frame = null; // stays null if no window is shown

    if (!noGUI)
      createWindow ();
  }

  private void createWindow ()
  {
    // notify user
    frame = new JFrame ();
    // The user cannot close the window. It is disposed only at the end of execute, and the button
    // is the way to stop the process.
    frame.setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);
    Container contentPane = frame.getContentPane ();

    String text = "Executing program...\n\n";
    for (int i = 0; i < command.length; i++)
      text += command[i] + " ";

    label = new JTextArea (text, 5, 1);
    label.setEditable (false);
    destroyButton = new JButton ("Destroy Process");
    destroyButton.addActionListener (this);

    JPanel panel = new JPanel ();
    panel.setLayout (new BorderLayout ());
    panel.add (label, BorderLayout.CENTER);
    panel.add (destroyButton, BorderLayout.SOUTH);

    contentPane.add (panel, BorderLayout.CENTER);

    frame.setTitle ("Programm-Manager");

    Rectangle bound = MainFrameHolder.getMainFrame().getBounds ();
    // The window is placed at the main frame's top-left corner with a fixed size of 320x140.
    frame.setBounds (bound.x + 0, bound.y + 0, 320, 140);
    frame.setVisible (true);
  }

  // uses no timeout:
  public void run ()
  {
    // Without a timeout the button is the only way to stop the process, so run() requires the
    // window.
    if (frame == null)
    {
      JOptionPane.showMessageDialog (MainFrameHolder.getMainFrame(), "Error: ExeThread.run()\n");
      return;
    }
    remainingSeconds = Long.MAX_VALUE; // do not kill
    execute ();
  }

  /**
   * This runs in the calling thread and works with or without a window. For example, a timeout of
   * 10 destroys the process after about ten polling rounds.
   */
  public void runWithTimeout (long timeoutSeconds)
  {
    remainingSeconds = timeoutSeconds;
    execute ();
  }

  public void actionPerformed (ActionEvent actionEvent)
  {
    // A press after the process ends, when the button reads OK, has no further effect.
    killRequested = true;
  }

  public void setOutputText (String text)
  {
    if (frame != null) label.setText (text);
  }

  public void setButtonText (String text)
  {
    if (frame != null) destroyButton.setText (text);
  }

  public void execute ()
  {
    String programName = command[0];
    Runtime rt = Runtime.getRuntime ();


    String errorMessage = null;
    try
    {
      StringBuffer errorBuffer = new StringBuffer ();
      StringBuffer inputBuffer = new StringBuffer ();

      Process process = rt.exec (command, environment, workingDirectory);
      long startTime = System.currentTimeMillis ();

      // Both streams are drained by their own threads, so the process cannot block on a full
      // output pipe.
      errorReader = new OutputCollector (process.getErrorStream (), errorBuffer);
      inputReader = new OutputCollector (process.getInputStream (), inputBuffer);

      errorReader.start ();
      inputReader.start ();

      // -9999 marks "still running". exitValue throws IllegalThreadStateException until the
      // process ends.
      int value = -9999; // sentinel: process still running
      while ((!killRequested) && (value == -9999))
      {
        try
        {
          Thread.sleep (1000); // check all second...
        }
        catch (Exception exception) {} // the interruption exception
        try
        {
          value = process.exitValue ();
        }
        catch (IllegalThreadStateException exception)
        {
          value = -9999;
        }
        // The status shows whole seconds elapsed and the last 25 characters of each stream.
        long time = (System.currentTimeMillis () - startTime) / 1000;
        int eCount = errorReader.getLength ();
        int iCount = inputReader.getLength ();
        setOutputText ("Programm \"" + programName + "\" runs...\n\n" + "Time elapsed: \t" + time
                       + "s\n" + "Error-Stream: \t" + eCount + (eCount == 0 ? "" : "   " + "-> '" + errorReader.getTail (25) + "'") + "\n" + "Input-Stream: \t"
                       + iCount + (iCount == 0 ? "" : "   " + "-> '" + inputReader.getTail (25) + "'") + "\n");

        remainingSeconds--; // timeout: check if reached
        if (remainingSeconds <= 0)
          killRequested = true;
      }
      if (killRequested)
      {
        process.destroy ();
        setOutputText ("Programm \"" + programName + "\" destroyed.\n\n"
                       + "Closing window...");
        setButtonText ("OK");
      }
      else
      {
        setOutputText ("Programm \"" + programName + "\" terminated.\n\n"
                       + "Closing window...");
        setButtonText ("OK");
      }

      // The readers are joined before the buffers are read, so the collected output is complete.
      errorReader.join ();
      inputReader.join ();
      errorReader = null;
      inputReader = null;

      // remove already existing error-marks, if javac is used
      clearErrorMarks ();

      if (errorBuffer.length () > 0)
      {
        String buf = errorBuffer.toString ();
        String ext = "txt";
        // The tab extension only changes when the first command element is exactly javac or java,
        // ignoring case.
        if (command[0].toLowerCase ().equals("javac")) ext = "javacerr";
        if (command[0].toLowerCase ().equals("java")) ext = "javaerr";
        markErrors (buf);
        FileSession.getInstance ().createTab ("Process-Error." + ext, "Error-Stream of Process: " + programName + "\n\n" + buf);
        // THIS applies the tab stops to the tab just created.
        new CommandExecutor ().executeLine ("TABSTOPS THIS CONSTANT 8");
      }
      if (inputBuffer.length () > 0)
      {
        String buf = inputBuffer.toString ();
        String ext = "txt";
        markErrors (buf);
        FileSession.getInstance ().createTab ("Process-Input." + ext, "Input-Stream of Process: " + programName + "\n\n" + buf);
        new CommandExecutor ().executeLine ("TABSTOPS THIS CONSTANT 8");
      }
    }
    catch (Exception e)
    {
      errorMessage = "Exception occured!";
      setOutputText (errorMessage);
      setButtonText ("OK");
      Log.error (e);
    }

    // The final message stays visible for 1.5 seconds before the window is disposed.
    if (frame != null) frame.toFront ();

    try
    {
      Thread.sleep (1500); // show text a little time ...
    }
    catch (Exception ee) // the interruption exception
    {}

    if (frame != null) frame.dispose ();

    MainFrameHolder.getMainFrame().setVisible (true);
  }



  /**
   * This only works for javac. Either alternative of the regex can match. For "Foo.java:12: error"
   * the first match is "\nFoo.java:", giving the key workingDir + "/Foo.java". Searching again
   * from its colon gives ":12:", which is line 12.
   */
  private void markErrors (String errorMessages)
  {
    // highlights all lines reported in errorMessages (javac format: File.java:line:)
    //  in the opened tabs of the corresponding files
    String regex = "NULL";
    if (command[0].toLowerCase ().equals("javac"))
      regex = "\\n[\\w/.-]+\\.java:|:\\d+:";

    if (regex.equals ("NULL")) return; // we don't know

    String workingDir = workingDirectory.getAbsolutePath ();

    // Keys use forward slashes and must equal a tab's filePath exactly to be marked.
    String workingDirPrefix = workingDir.replace ('\\', '/') + "/";

    Matcher matcher = Pattern.compile (regex).matcher ("\n" + errorMessages + "\n");
    // \ns at begin and end needed so that the first and last line match too
    // HashTable: key=filePath, value=vector of error line numbers
    Hashtable<String, Vector<Integer>> errorLines = new Hashtable<String, Vector<Integer>> ();
    while (matcher.find ()) // all matches
    {
      // The substring drops the leading newline and the trailing colon.
      String fileMatch = matcher.group (); // Syntax: "\n" fileName ".java:"
      String filePath = workingDirPrefix + fileMatch.substring (1, fileMatch.length () - 1);
      int next = matcher.end () - 1;  // restart at the colon, which begins the line number
      // find(int) resets the matcher and starts at the colon, so that colon can open the ":line:"
      // match.
      if (!matcher.find (next))
        break;
      String lineMatch = matcher.group (); // Syntax: ":" line ":"
      String line = lineMatch.substring (1, lineMatch.length () - 1);
      int lineNumber = -1;
      try
      {
        lineNumber = Integer.parseInt (line);
      }
      catch (Exception ex1)
      {
        JOptionPane.showMessageDialog (MainFrameHolder.getMainFrame(), "Exception: ExeThread.markErrorsInTabs(...): line = Integer.parseInt(...)"
                                       + "\n\nParsing-Error");
        Log.error (ex1);
        // A single unparsable line number aborts all marking.
        return;
      }
      if (!errorLines.containsKey (filePath))
      {
        Vector<Integer> lineNumbers = new Vector<Integer> ();
        lineNumbers.add (new Integer (lineNumber));
        errorLines.put (filePath, lineNumbers);
      }
      else
      {
        Vector<Integer> lineNumbers = errorLines.get (filePath);
        Integer ln = new Integer (lineNumber);
        // Each line is marked at most once per file.
        if (!lineNumbers.contains (ln)) lineNumbers.add (ln);
      }
    }

    // Find all opened files whose paths are keys in the map
    // and mark the error-rows listed for them
    Enumeration<DocumentTab> en = FileSession.getInstance ().getSessionList ().elements ();
    HighlightPainter errorHighlighter = new HighlightPainter (errorColor);
    while (en.hasMoreElements ()) // loop open files (in fact update their Highlight settings)
    {
      DocumentTab docTab = en.nextElement ();
      String filepath = docTab.filePath;
      // Modified tabs are never marked.
      if (docTab.modified)
        continue;
      if (errorLines.containsKey (filepath)) // have reference at generating file?
      {
        JTextPane textPane = docTab.textPane;
        StyledDocument document = (StyledDocument) textPane.getDocument ();
        Highlighter highlighter = textPane.getHighlighter ();


        Vector<Integer> lineNumbers = errorLines.get (filepath);
        Enumeration<Integer> lines = lineNumbers.elements ();   // mark these rows
        Element root = document.getDefaultRootElement ();
        while (lines.hasMoreElements ())
        {
          Integer in = lines.nextElement ();
          // Compiler lines are 1-based and elements are 0-based, so line 12 is element 11.
          Element line = root.getElement (in.intValue () - 1); // Paragraph-Element of row to set
          // A tab edited to fewer lines since the compile has no such row.
          if (line == null)
            continue;
          try
          {
            // Marks go on the pane's highlighter, not into the document, so they do not touch undo
            // history or content.
            highlighter.addHighlight (line.getStartOffset (), line.getEndOffset (), errorHighlighter);
          }
          catch (BadLocationException ex2)
          {
            JOptionPane.showMessageDialog (MainFrameHolder.getMainFrame(), "Exception: ExeThread.markErrorsInTabs()");
            Log.error (ex2);
          }
        }
      }
    }
  }



  /**
   * This removes every HighlightPainter mark from all tabs, including modified ones, and only for
   * javac runs.
   */
  private void clearErrorMarks ()
  {
    // ONLY with javac
    if (!command[0].toLowerCase ().equals ("javac"))
      return;

    Enumeration<DocumentTab> en = FileSession.getInstance ().getSessionList ().elements ();
    while (en.hasMoreElements ()) // loop open files (in fact update their Highlight settings)
    {
      DocumentTab docTab = en.nextElement ();
      String filepath = docTab.filePath;
      JTextPane textPane = docTab.textPane;
      Highlighter highlighter = textPane.getHighlighter ();

      // getHighlights returns an array, so removing entries while looping over it is fine.
      Highlighter.Highlight[] highlights = highlighter.getHighlights (); // get all
      for (int i = 0; i < highlights.length; i++)
      {
        Highlighter.HighlightPainter painter = highlights[i].getPainter ();
        if (painter instanceof HighlightPainter) // is it one of ours?
          highlighter.removeHighlight (highlights[i]); // release the Highlight
      }
    }
  }
}
