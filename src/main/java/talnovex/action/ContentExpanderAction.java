/*
 * Lets the user pick an image file through a file chooser with a preview accessory, then inserts
 * the image into the current session's document as one undo series. It also passes reload and
 * img-tag conversion requests on to the current FileSession. The chooser, previewer and preview
 * panel are built together on the first getFileChooser call and reused after that. A listener on
 * the chooser loads a preview whenever the selected file has a gif, jpg, png or bmp extension.
 */
package talnovex.action;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import pritalia.common.filter.ImageFileFilter;
import pritalia.gui.MainFrameHolder;
import pritalia.util.log.Log;
import talnovex.FileSession;
import talnovex.expand.ImagePreviewer;
import talnovex.undoredo.UndoRedoManager;

/**
  Diese Klasse stellt den Loader fuer Grafiken
  bereit.
*/

public class ContentExpanderAction {

  /**
   * Set by every constructor call, so getInstance returns whichever instance was built last and
   * builds one only while this is still null.
   */
  private static ContentExpanderAction instance=null;
  private JFileChooser fileChooser = null;
  private ImagePreviewer previewer = null;
  private PreviewPanel previewPanel = null;
  
  public ContentExpanderAction() {
    Log.info("Instanciate ContentExpanderAction");
    instance = this;
  }
  public static ContentExpanderAction getInstance() {
    if (instance==null)
      new ContentExpanderAction();
    return instance;
  }

  /**
   * The previewer must be created before the PreviewPanel because the panel's constructor adds
   * expander.previewer to itself.
   */
  private JFileChooser getFileChooser() {
    if (fileChooser==null) {
      fileChooser = new JFileChooser(".");
      previewer = new ImagePreviewer();
      previewPanel = new PreviewPanel(this);
      fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fileChooser.addChoosableFileFilter(new ImageFileFilter());
      fileChooser.setAccessory(previewPanel);
      fileChooser.addPropertyChangeListener(
        new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent e) {
            if (e.getPropertyName().equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)) {
              File file = (File)e.getNewValue();
              // The new value is null when the selection is cleared, and then nothing is
              // previewed.
              if (file==null) return;
              String path = file.getPath();
              String extension = null;
              // The extension is taken only when a dot exists past the first character and is not
              // the last one. For example, "/home/u/Photo.JPG" gives "jpg" and is previewed, while
              // "/tmp/pic." gives no extension. The dot is looked up in the whole path, so
              // "/a.b/file" yields "b/file", which matches no image type.
              int i = path.lastIndexOf('.');
              if (i > 0 && i < path.length() - 1) {
                extension  = path.substring(i+1).toLowerCase();
              }
              if (extension != null &&
                  (extension.equals("gif") ||
                   extension.equals("jpg") ||
                   extension.equals("png") ||
                   extension.equals("bmp"))) 
              {
                previewer.loadImage(file);
              }
            }
          }
        }
      );
    }
    return fileChooser;  
  }
  /** Reloads the expand tables. */
  public void reloadExpandTables() {
    FileSession.getInstance().getContentExpander().load();
  }
  /** Chooses an image file and inserts the image. */
  public void chooseImage() {
    // With a null parent, the dialog is not tied to the main frame.
    int returnVal = getFileChooser().showOpenDialog(null);
    if (returnVal==JFileChooser.APPROVE_OPTION) {
      File file = getFileChooser().getSelectedFile();
      // Rejects an approved selection that is not a regular file, such as a directory or a typed
      // name that does not exist.
      if (! file.isFile()) {
        JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(),
          "File ist not a FILE!\n\n"+
          "No image loaded!");
        return;
      }   
      // Backslashes become forward slashes, so "C:\img\a.png" is passed on as "C:/img/a.png".
      String fileName = file.getAbsolutePath().replace('\\','/');
      UndoRedoManager undoManager = FileSession.getInstance().getUndoManager();
      // The insertion is wrapped in beginSeries and endSeries, so it is recorded as one undo
      // series.
      undoManager.beginSeries();
      FileSession.getInstance().getDocumentTransformer().insertImage(fileName,"");
      undoManager.endSeries();
    }
  }
  /** Replaces the img tags by their images. */
  public void loadImageTags() {
    FileSession.getInstance().getDocumentTransformer().loadImageTags();
  }
  /** Turns the images back into img tags. */
  public void convertImagesToImgTags() {
    FileSession.getInstance().getDocumentTransformer().convertImagesToImgTags(false);
  }

  /**
   * Accessory shown next to the chooser's file list: a label on top with the shared previewer
   * below it. The preferred size fixes the width at 150 and leaves the height to the layout.
   */
  static class PreviewPanel extends JPanel {
    final ContentExpanderAction expander;
    public PreviewPanel(ContentExpanderAction expander) {
      this.expander = expander;
      JLabel label = new JLabel("Image Previewer", JLabel.CENTER);
      setPreferredSize(new Dimension(150, 0));
      setBorder(BorderFactory.createEtchedBorder());
      setLayout(new BorderLayout());
      label.setBorder(BorderFactory.createEtchedBorder());
      add(label, BorderLayout.NORTH);
      add(expander.previewer, BorderLayout.CENTER);
    }
  }
}
