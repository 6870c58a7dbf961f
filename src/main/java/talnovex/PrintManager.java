/*
 * Copies a text pane's styled content into a private pane, asks the user for a print job, then
 * splits the copy into page panes that are shown as preview tabs and painted to the printer on
 * request. The constructor runs the steps in order: copy the text and apply the default paragraph
 * attributes, open the job, build the frame, and only then call generatePages, which needs a
 * visible, validated frame so the text has a laid-out width. Page breaks come from modelToView
 * positions measured against a bottom limit derived from the printer page height and the margins.
 * printPages paints each page pane through the job, and closePrintJob ends the job and disposes
 * the frame.
 */
package talnovex;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;

import pritalia.gui.MainFrameHolder;
import pritalia.util.log.Log;
import talnovex.style.StyledClipboard;

/**
 *
 * The PrintManager splits the content of a text pane into pages,
 * shows them in a preview and prints them.
 *
 */
public class PrintManager
extends JFrame
{
	private StyledClipboard styleClipboard = new StyledClipboard();

	private  PrintJob print = null;
	private int pageWidth, pageHeight;

	/**
	 * Margins in pixels (top, left, bottom, right); every pane gets them as its margin, and btop
	 * and bbottom also set the page-break limit in generatePages.
	 */
	private int btop = 30;
	private int bleft = 50;
	private int bbottom = 70;
	private int bright = 40;
	private Insets border = new Insets(btop, bleft, bbottom, bright);

	private JPanel pnl_pagepreview;
	private JTabbedPane tab;
	/**
	 * One JTextPane per page, in page order; it is filled by generatePages and read by printPages
	 * and the tooltip button, so it is null until generatePages runs.
	 */
	private Vector pages;

	private JTextPane full;
	private StyledDocument fulldoc;
	private SimpleAttributeSet parAttr;


	/**
	 * Create a new PrintManager for a given JTextPane with a specified default SimpleAttributeSet.
	 * @param editorPane Contains the text (and styles) to be printed.
	 * @param defaultAttributes Default style attributes like fontsize.
	 */
	public PrintManager(JTextPane editorPane, SimpleAttributeSet defaultAttributes)
	{
		super();
		Log.info("PrintManager started...");
		Log.indent();

		full = new JTextPane();
		fulldoc = (StyledDocument)full.getDocument();

		// copy text and styles into the document of 'JTextPane full'
		StyledDocument srcDoc = (StyledDocument)editorPane.getDocument();
		styleClipboard.copyRange(srcDoc, 0, srcDoc.getLength());
		styleClipboard.paste(fulldoc, 0);

		this.parAttr = defaultAttributes;
		// A null argument is allowed: the copied paragraph styles are then kept, and generatePages
		// skips them as well.
		if(defaultAttributes != null)
		{
			// set default attributes for paragraph for all text.
			fulldoc.setParagraphAttributes(0, fulldoc.getLength(), defaultAttributes, false);
		}
		// Cancelling the print dialog leaves print null, so closePrintJob only disposes the frame and
		// no preview is built.
		if(openPrintJob() == false)
		{
			// Printing aborted.
			Log.info("Printing aborted!");
			closePrintJob();
			Log.unindent();
			return;
		}

		this.setTitle("PrintManager V1.01 by Sam Example");

		Container content = this.getContentPane();
		content.setLayout(new BorderLayout());

		JPanel pnl_buttons = new JPanel();
		pnl_buttons.setLayout(new FlowLayout(FlowLayout.LEFT));

		JButton but_exit = new JButton("Exit");
		but_exit.setBorder(BorderFactory.createEtchedBorder());
		but_exit.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent pe)
			{
				closePrintJob();
			}
		} );
		pnl_buttons.add(but_exit);

		JButton but_print = new JButton("Print");
		but_print.setBorder(BorderFactory.createEtchedBorder());
		but_print.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent pe)
			{
				printPages();
			}
		} );
		pnl_buttons.add(but_print);

		JButton but_tooltips = new JButton("Page Dimensions -> ToolTips");
		but_tooltips.setBorder(BorderFactory.createEtchedBorder());
		but_tooltips.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent pe)
			{
				JTextPane pane;
				String dim;
				for(int i = 0; i < pages.size(); i++)
				{
					pane = (JTextPane)pages.elementAt(i);
					dim = pane.getWidth() + "x" + pane.getHeight();
					tab.setToolTipTextAt(i, dim);
				}
			}
		} );
		pnl_buttons.add(but_tooltips);

		JLabel lbl_pagexel = new JLabel("Printer: "+pageWidth+"x"+pageHeight);
		lbl_pagexel.setBorder(BorderFactory.createEtchedBorder());
		pnl_buttons.add(lbl_pagexel);

		content.add(pnl_buttons, BorderLayout.NORTH);

		this.addWindowListener( new WindowAdapter()
		{
			public void windowClosing(WindowEvent pwe)
			{
				closePrintJob();
			}
		} );

		pnl_pagepreview = new JPanel();
		pnl_pagepreview.setLayout(new BorderLayout());
		content.add(pnl_pagepreview, BorderLayout.CENTER);

		// The frame must be visible before generatePages runs, because its modelToView
		// measurements need realized, laid-out components.
		this.setBounds(40,40, pageWidth+16,450);
    tab = new JTabbedPane(JTabbedPane.TOP);
    pnl_pagepreview.add(tab,BorderLayout.CENTER);

    this.setVisible(true);
    generatePages();

		// Resizing and validating again lays out the page tabs that generatePages added.
		this.setBounds(40,40, pageWidth+31,450);
		this.validate();
		Log.unindent();
	}

	/**
	 * Open the printer job.
	 */
	public boolean openPrintJob()
	{
		// open print dialog (cancel is possible)
		print = getToolkit().getPrintJob(this, "PrintManager", null);
		// getPrintJob returns null when the dialog is cancelled, and the page size is only known
		// once a job exists.
		if(print != null)
		{
			Dimension pgsize = print.getPageDimension();
			pageWidth = pgsize.width;
			pageHeight = pgsize.height;
			return true;
		}
		return false;
	}

	/**
	 * Close the printer job.
	 */
	public void closePrintJob()
	{
		if(print != null)
		{
			print.end();
		}
		this.dispose();
		Log.info("PrintManager exited.");
	}

	/**
	 * Print all pages.
	 */
	public void printPages()
	{
		if(print == null)
		{
			JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "PrintJob = null !!!\nCan't print !");
			return;
		}
		if(print != null)
		{
			Log.info("Printing ("+pages.size()+" pages):");
			Log.indent();
			Enumeration enm = pages.elements();
			JTextPane pane;
			int i = 0;
			while(enm.hasMoreElements())
			{
				i++;
				Log.info("Page " + i);
				pane = (JTextPane)enm.nextElement();
				// Each getGraphics call on a PrintJob draws to the next printer page, and
				// disposing that Graphics sends the page, so each pane becomes one sheet.
				Graphics g = print.getGraphics();
				if(g != null)
				{
					pane.paint(g);
					g.dispose();
				}
			}
			Log.unindent();
			Log.info("end of print.");
		}
	}

	/**
	 * Splits the full document into pages and adds a preview tab for each page.
	 */
	private void generatePages()
	{
		Log.info("Generate Pages");
		Log.indent();
		pages = new Vector();

		full.setMargin(border);
		tab.add("All", new JScrollPane(full));
		// Lays out the "All" tab so that full has a width and modelToView can return positions.
		validate(); // required to get width!

		Log.info("width=" + full.getWidth());

		Rectangle r = null;

		// The first page ends at pageHeight - bbottom; for example, a page height of 792 gives a
		// limit of 722.
		int bottommost = pageHeight - bbottom;
		int lastx = -1;
		Integer last = null;

		Integer end = new Integer(fulldoc.getLength());
		Vector pagebreaks = new Vector();
	  int pos = 0;
		int nPages = 0;
	  Log.indent();
	  // Visits every character offset and asks for its on-screen rectangle, so the cost grows with
	  // the length of the document.
	  while(pos < end.intValue())
	  {
			r = null;
			try
			{
				r = full.modelToView(pos);
			}
			catch(BadLocationException ble)
			{
				ble.printStackTrace();
				return;
			}
	    // With no laid-out view the method returns early: pages stays empty and only the "All" tab
	    // remains.
	    if(r == null)
	    {
	      Log.info("r=null!");
	      return;
	    }
	    // A break is taken only where x moves back left, at the start of a visual line, and that
	    // line's bottom passes the limit. The next limit is then measured from this line's top;
	    // for example, y=700 on a page 792 high gives 700+792-70-30=1392.
	    if((r.x < lastx)&&(r.y+r.height > bottommost))
	    {
	      bottommost = r.y + pageHeight - bbottom-btop;
	      pagebreaks.add(new Integer(pos));
				nPages++;
	    }
	    lastx = r.x;
			pos++;
	  }
	  Log.unindent();
	  // The document length ends the last page, so pagebreaks holds each page's end offset, and
	  // the logged count includes this entry.
	  pagebreaks.add(end);

	  Log.info("# of Pages: " + pagebreaks.size());

		// Drops the "All" preview, so that afterwards only page tabs remain and their indexes
		// match the entries of pages.
		tab.removeAll();

		JTextPane pane;
		StyledDocument paneDoc;
		last =  new Integer(0);

		int p = 1;
		Enumeration enm = pagebreaks.elements();
		Log.indent();
		while(enm.hasMoreElements())
		{
			// generate pages
			Log.info("Page " + p);

			pane = new JTextPane();
			paneDoc = (StyledDocument)pane.getDocument();
			pane.setEditable(false);
			pane.setMargin(border);
			tab.add("Page "+ p, new JScrollPane(pane));
			pages.add(pane);

			end = (Integer)enm.nextElement();

			// copy text range to be printed
			styleClipboard.copyRange(fulldoc, last.intValue(), end.intValue());
			styleClipboard.paste(paneDoc, 0);

			if(parAttr != null)
			{
				// default-style for paragraph
				paneDoc.setParagraphAttributes(0, paneDoc.getLength(), parAttr, false);
			}
			last = end;
			// Stops once the page ending at the document's end has been built.
			if(end.intValue() == fulldoc.getLength())
			{
				break;
			}
			p++;
		}
	  Log.unindent();
		Log.info("-> Pages ready to print.");
		{
			// The memory figures are only written to the log.
			Runtime rt = Runtime.getRuntime();
			Log.info("Total Memory: " + rt.totalMemory());
			Log.info("Free Memory:  " + rt.freeMemory());
		}
		Log.unindent();
	}

}
