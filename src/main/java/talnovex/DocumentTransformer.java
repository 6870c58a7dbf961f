package talnovex;

import pritalia.caret.syntax.SyntaxHighlighter;
import pritalia.gui.MainFrameHolder;
import pritalia.util.log.Log;

import java.awt.Color;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import talnovex.undoredo.UndoRedoManager;
import talnovex.style.StyledClipboard;

/*
 * A class that contains document transformations.
 */
public class DocumentTransformer
{
	/**
	 * Search img-tags and insert the included images.
	 * Relative image paths are resolved against the session path.
	 */
	public void loadImageTags()
	{
		final File baseFile = new File(FileSession.getInstance().getSessionPath());
		final StyledDocument doc = FileSession.getInstance().getDocument();
		final JTextPane editor = FileSession.getInstance().getEditorPane();
		String text = "";
		int tagStart, textLen = 0;
		int searchEnd; // position to which next regex-find is applied.
		try
		{
			// remember, if 2 replacements are based on same text positions,
			// start from the end of the document!
			textLen = doc.getLength();
			text = doc.getText(0, textLen);
		}
		catch(BadLocationException ble)
		{
			Log.error(ble);
		}
		// Lower-cased copy so "<IMG " is found too; text still supplies the original spelling.
		String lowerText = text.toLowerCase();
		final String regex = "<img[ ]+src[ ]*=[ ]*\""
		                     + "[\\w/:\\.\\-ÄÖÜäöü ]+"
		                     + "\"[^\n>]*>";

		int tagEnd, srcStart, srcEnd;
		String tag, src, other, fileName;
		searchEnd = textLen;
		// The listener is off and all replacements form one undo series, so a single undo restores
		// every tag.
		ContentExpandDocumentListener.setEnabled(false);
		UndoRedoManager undoManager = FileSession.getInstance().getUndoManager();
		undoManager.beginSeries();
		while(true)
		{
			// Searches backwards so that replacing a tag only shifts text after positions still to
			// be searched.
			tagStart = lowerText.lastIndexOf("<img ", searchEnd);
			tagEnd = text.indexOf(">", tagStart) + 1;
			// tagEnd is 0 when no '>' follows the tag start
			if((tagStart < 0) || (tagEnd <= 0)) break;
			tag = text.substring(tagStart, tagEnd);
			// Only a double-quoted src of word characters, '/', ':', '.', '-', spaces and umlauts
			// is accepted; any other tag stays text.
			if(tag.toLowerCase().matches(regex))
			{
				srcStart = tag.indexOf("\"");
				srcEnd = tag.indexOf("\"", srcStart+1);
				// Example: <img src="a.png" w=2> gives src "a.png" and other " w=2".
				src = tag.substring(srcStart+1, srcEnd);
				other = tag.substring(srcEnd+1, tag.length()-1);
				try
				{
					if(!(new File(src)).isAbsolute())
					{
						// Relative paths resolve against the session path; the canonical form
						// removes "." and "..".
						fileName = (new File(baseFile, src)).getCanonicalPath();
					}
					else
					{
						fileName = src;
					}
					fileName = fileName.replace('\\', '/');
				}
				catch(IOException ioe)
				{
					// The tag stays text and the search goes on before it.
					Log.error(ioe);
					searchEnd = tagStart - 1;
					continue;
				}
				// Tags whose file does not exist stay as text.
				if((new File(fileName)).exists())
				{
					// Selecting the whole tag makes insertIcon replace it.
					editor.setCaretPosition(tagStart);
					editor.moveCaretPosition(tagEnd);
					insertImage(fileName, other);
				}
			}
			// One before the tag start so the next search cannot find the same tag again; text is
			// not re-read because only earlier offsets are used.
			searchEnd = tagStart - 1;
		}
		undoManager.endSeries();
		ContentExpandDocumentListener.setEnabled(true);
	}

	/**
	 * Inserts a <code>DocumentImage</code> into the current document
	 * at the position specified by the existing caret/selection.
	 * @param path Path to the image.
	 * @param other Style flags that are not source path related.
	 */
	public void insertImage(final String path, final String other)
	{
		final StyledDocument doc = FileSession.getInstance().getDocument();
		final JTextPane editor = FileSession.getInstance().getEditorPane();

		// read attributes at the start of the selection for the new placed character:
		final int position;
		final int selStart = editor.getSelectionStart();
		final int selEnd = editor.getSelectionEnd();
		if(selStart <= selEnd)
		{
			position = selStart;
		}
		else
		{
			position = selEnd;
		}
		// Copied before inserting, so the icon character gets the style of the text it replaces.
		SimpleAttributeSet attribs = new SimpleAttributeSet(doc.getCharacterElement(position).getAttributes());

		// always insert as ImageIcon...
		DocumentImage image = new DocumentImage(path, other, -1, -1);
		editor.insertIcon(image);

		// use old attributes
		doc.setCharacterAttributes(position, 1, attribs, false);
	}

	/**
	 * Convert all ImageIcons into <img scr=..> tags.
	 * @return Result document.
	 * @param onCopy True: The images are replaced in a copy of the current document, which is returned
	 *                    (the current document itself if it contains no images).
	 *                    False: The images are replaced in the current document as one undoable step.
	 */
	public StyledDocument convertImagesToImgTags(boolean onCopy)
	{
		StyledDocument resultDoc = FileSession.getInstance().getDocument();
		String sessionFile = FileSession.getInstance().getSessionName().replace('\\','/');
		Object o;
		// Starts at the length and walks backwards; an icon replaced by a longer tag only moves
		// text behind the next index checked.
		int i = resultDoc.getLength();
		boolean changed = false;
		boolean haveReplacer = false;
		JTextPane replacer = null; // else compiler warning
		StyledDocument replacerDoc = null;

		UndoRedoManager undoManager = FileSession.getInstance().getUndoManager(); // for onCopy==false only

		if(onCopy == false)
		{
			// work directly on the current document
			haveReplacer = true;
			replacerDoc = FileSession.getInstance().getDocument();

			replacer = FileSession.getInstance().getEditorPane();

			ContentExpandDocumentListener.setEnabled(false);
			undoManager.beginSeries();
		}

		// Iterate through document (from last to first postion)
		while(i >= 0)
		{
			o = resultDoc.getCharacterElement(i).getAttributes().getAttribute(StyleConstants.CharacterConstants.IconAttribute);
			if(o != null)
			{
				if(o instanceof DocumentImage)
				{
					// The copy is made only at the first image, so a document without images is
					// returned unchanged and uncopied.
					if(!haveReplacer)
					{
						// work on a copy of the current document
						replacer = new JTextPane();
						replacerDoc = (StyledDocument)replacer.getDocument();
						StyledClipboard styleClipboard = new StyledClipboard();
						styleClipboard.copyRange(resultDoc, 0, resultDoc.getLength());
						styleClipboard.paste(replacerDoc, 0);
						haveReplacer = true;
					}
					// insert <img tag
					String relativeFilename = relativePath(sessionFile,((DocumentImage)o).getFilename());
					// An icon occupies exactly one character, which is selected and replaced by
					// the tag.
					replacer.setCaretPosition(i);
					replacer.moveCaretPosition(i + 1);
					replacer.replaceSelection("<img src=\"" + relativeFilename + "\"" + ((DocumentImage)o).getOther() + ">");
					changed = true;
				}
			}
			i--;
		}
		if(!onCopy)
		{
			if(changed)
			{
				SyntaxHighlighter.getInstance().highlight(FileSession.getInstance().getEffectiveMode(), replacerDoc);
			}
			ContentExpandDocumentListener.setEnabled(true);
			undoManager.endSeries();
		}
		if(haveReplacer == false)
		{
			// no images found: the current document is returned
			return resultDoc;
		}
		if(onCopy)
		{
			SyntaxHighlighter.getInstance().highlight(FileSession.getInstance().getEffectiveMode(), replacerDoc);
		}
		return replacerDoc;
	}

	/**
	 * Converts ImageIcon-positions in the current document into <img src=''> ASCII presentation.
	 * Works on a copy of the text without changing the original document.
	 * @return Current document's content with <img> tags instead of icons.
	 */
	public String imagesToImgText()
	{
		StyledDocument doc = FileSession.getInstance().getDocument();
		String sessionFile;
		try
		{
			StringBuffer result = new StringBuffer(doc.getText(0, doc.getLength()));
			sessionFile = FileSession.getInstance().getSessionName().replace('\\','/');
			Object o;
			// Backwards, so a tag inserted at i leaves the indexes still to be checked in place.
			int i = doc.getLength();
			// Iterate through document (from last to first postion)
			while(i >= 0)
			{
				o = doc.getCharacterElement(i).getAttributes().getAttribute(StyleConstants.CharacterConstants.IconAttribute);
				if(o != null)
				{
					if(o instanceof DocumentImage)
					{
						// insert <img tag
						String relativeFilename = relativePath(sessionFile,((DocumentImage)o).getFilename());
						result.deleteCharAt(i);
						result.insert(i,"<img src=\"" + relativeFilename + "\"" + ((DocumentImage)o).getOther() + ">");
					}
				}
				i--;
			}
			return result.toString();
		}
		catch(BadLocationException ble)
		{
			JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "Exception: imagesToImgtext(FileSession)");
			Log.error(ble);
			return null;
		}
	}

	/**
	 * Gets relativ name of a file related to a directory.
	 * E.g. dir:  ../dir/subdir/
	 *      file: ../dir/subdir/image.jpg
	 * Result: image.jpg
	 * @param dir Directory for reference.
	 * @param file File with absolute path.
	 * @return Path of file relative to directory path.
	 */
	private String relativePath(String dir, String file)
	{
		// find a - if possible long - equal part of dir and file
		// --> fallback: shorter equality or root dir
		String result = "";
		int equalPos = 0;
		int minLength = Math.min(dir.length(), file.length());
		// Example: dir "a/b/c/" and file "a/b/d/x.png" match up to index 4.
		while((equalPos < minLength) && (dir.charAt(equalPos) == file.charAt(equalPos)))
		{
			equalPos++;
		}
		int dirPos = dir.lastIndexOf("/",equalPos);
		int filePos = file.lastIndexOf("/",equalPos);
		// The smaller slash position is a directory boundary in both paths; in the example both
		// give 3, so equalPos becomes 4.
		if(filePos < dirPos) dirPos = filePos;
		if(dirPos >= 0) equalPos = dirPos+1;
		if(equalPos == 0) return file; // no common part: keep the path as it is

		// now: equalPos-1 = last position of matching part of both paths
		dir = dir.substring(equalPos);
		file = file.substring(equalPos);
		dirPos = -1;
		while(true)
		{
			// Each remaining '/' in dir is one level up; the example leaves dir "c/" and file
			// "d/x.png", giving "../d/x.png".
			dirPos = dir.indexOf("/", dirPos+1);
			if(dirPos < 0) break;
			result = result + "../";
		}
		result = result + file;
		return result;
	}

	public void markRedParityDown(StyledDocument doc)
	{
		markRedParity(doc, true);
	}

	public void markRedParityUp(StyledDocument doc)
	{
		markRedParity(doc, false);
	}

	/**
	 * Changes the red part of the foreground color by one for each run of equally styled characters
	 * whose red part has the other parity, so that afterwards it has the wanted parity.
	 */
	private void markRedParity(StyledDocument doc, boolean down)
	{
		// Up wants an odd red part and only increments even values, so 254 becomes at most 255;
		// down only decrements odd values, never below 0.
		int wantedEndRedRemainder = 1;
		int redIncrement = 1;

		if(down)
		{
			wantedEndRedRemainder = 0;
			redIncrement = -1;
		}

		int docLen = doc.getLength();
		int i = -1;
		int j; // marking-end-position
		SimpleAttributeSet attribs;
		SimpleAttributeSet attribs2;
		Color c;
		while(i < (docLen-1))
		{
			// determine marking-start-position
			do
			{
				i++;
				attribs = new SimpleAttributeSet(doc.getCharacterElement(i).getAttributes());
				c = StyleConstants.getForeground(attribs);
			}
			while((i < docLen) && ((c.getRed()%2) == wantedEndRedRemainder));
			if(i >= docLen) return;
			j = i;
			// determine marking-end-position
			do
			{
				j++;
				attribs2 = new SimpleAttributeSet(doc.getCharacterElement(j).getAttributes());
			}
			while((j < docLen) && (attribs2.isEqual(attribs)));

			StyleConstants.setForeground(attribs, new Color(c.getRed() + redIncrement, c.getGreen(), c.getBlue()));
			// Replaces the attributes, so the run keeps exactly its old set with the new color.
			doc.setCharacterAttributes(i, j-i, attribs, true);

			// continue behind the marked range
			i = j-1;
		}
	}

	/**
	 * Remove ALL trailing whitespaces. Ensure that at least one newline character still follows.
	 */
	public void trimTrailingWhitespace()
	{
		ContentExpandDocumentListener.setEnabled(false);
		UndoRedoManager undoManager = FileSession.getInstance().getUndoManager();
		undoManager.beginSeries();
		int pos, runEnd;
		int changedCharCount = 0;
		StyledDocument doc = FileSession.getInstance().getDocument();
		StringBuffer text = null;
		try
		{
			text = new StringBuffer(doc.getText(0, doc.getLength()));
		}
		catch(BadLocationException ble)
		{
			Log.error(ble);
		}
		pos = text.length()-1;
		while (pos > 0)
		{
			runEnd = pos;
			// Spaces that carry an icon attribute are icon characters and are kept.
			while ((pos > 0)&&((text.charAt(pos) == '\t')||((text.charAt(pos) == ' ')&&
			(doc.getCharacterElement(pos).getAttributes().getAttribute(StyleConstants.CharacterConstants.IconAttribute) == null))))
			{
				pos--;
			}
			if((pos+1) < (runEnd+1))
			{
				try
				{
					doc.remove(pos+1, (runEnd+1) - (pos+1));
					text.delete(pos+1, runEnd+1);
					changedCharCount = changedCharCount + ((runEnd+1) - (pos+1));
				}
				catch(BadLocationException ble)
				{
					Log.error(ble);
				}
			}
			// Moves to this line's '\n'; the following decrement lands on the last character of
			// the previous line.
			while ((pos > 0)&&(text.charAt(pos)!='\n'))
			{
				pos--;
			}
			pos--;
		}
		// remove all '\n' at EOF, but leave ONE at end.
		pos = text.length()-1;
		runEnd = pos;
		while((pos>0)&&(text.charAt(pos)=='\n'))
		{
			pos--;
		}
		// Keeps the last non-newline character and exactly one '\n'. Example: "ab\n\n\n" removes
		// [3, 5), leaving "ab\n".
		pos=pos+2;
		if(pos < (runEnd+1))
		{
			try
			{
				doc.remove(pos, (runEnd+1) - pos);
				text.delete(pos, runEnd+1);
				changedCharCount = changedCharCount + ((runEnd+1) - pos);
			}
			catch(BadLocationException ble)
			{
				Log.error(ble);
			}
		}
		undoManager.endSeries();
		ContentExpandDocumentListener.setEnabled(true);

		// The document is marked modified only when characters were removed.
		if(changedCharCount > 0)
		{
			FileSession.getInstance().setModified(true);
		}
	}

}
