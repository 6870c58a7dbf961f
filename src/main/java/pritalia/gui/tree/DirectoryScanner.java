package pritalia.gui.tree;

import pritalia.util.log.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;

public class DirectoryScanner extends TreeBuilder {

	private String rootPath;

	private int directoryCount;
	private int fileCount;
	private int errorCount;

	public DirectoryScanner(String rootPath, TreeView treeView) {
		super(treeView);
		setRootPath(rootPath);
	}


	/**
	 * Initial scan of the whole tree below the given root path.
	 */
	public void scan(String rootPath, TreeEntry rootEntry){
		super.setRootEntry(rootEntry);

		setRootPath(rootPath);

		directoryCount = 0;
		fileCount = 0;
		errorCount = 0;

		FileNode target = (FileNode)getRootEntry();
		target.setDirectory(true);

		Log.heading("Scanning: "+getRootPath());
		Log.indent();

		File rootElement = new File(getRootPath());

		scanDirectory(getRootEntry(), rootElement);

		Log.println("examined directories: "+directoryCount);
		Log.println("examined files:       "+fileCount);
		Log.println("occured errors:       "+errorCount);
		Log.unindent();

		// expand root
		getTreeView().getTree().expandRow(0);
	}


	/**
	 * @returns true if scan succeeded, false if error occured
	 */
	private boolean scanDirectory(TreeEntry treeElement, File currentDir){
		directoryCount ++;
    
		File[] files;

		// sorts files by name, ignoring case
		class FileSorter implements Comparator {
			/**
			 * Lowercased names, so "b.txt" sorts before "C.txt".
			 */
			public int compare(Object o1, Object o2) {
				return ((File)o1).getName().toLowerCase().compareTo(
				((File)o2).getName().toLowerCase());
			}
		};
		FileSorter cmp = new FileSorter();

		// List all items
		files = currentDir.listFiles();

		// nothing to do
		if (files == null) {
			// listFiles gives null for unreadable or non-directory paths; that case counts as
			// success.
			return true;
		}

		// sort dir elements alphabetically
		Arrays.sort(files, cmp);

		int errors = 0;

		for( int i=0; i<files.length; i++ ) {
			if( files[i].isDirectory() == true ) {
				if( scanDirectory(
						createChildEntry( treeElement, files[i] ),
						files[i]) == false)
					errors ++;
			}
		}

		for( int i=0; i<files.length; i++ ) {
			if ( files[i].isFile() == true) {
				if( scanFile( treeElement, files[i]) == false )
					errors ++;
			}
		}


		for( int i=0; i<files.length; i++) {
			if ( files[i].isDirectory() == false &&
					files[i].isFile() == false ) {
				Log.println("ERROR: '"+files[i]+"' is not a directory nor a file!");
				// Only the overall errorCount grows here, not this directory's result.
				errorCount ++;
			}
		}

		// The root always stays in the model. Only subdirectories with errors are removed, with
		// their user object cleared first.
		if( errors!=0 && !treeElement.getNode().isRoot()) {
			// errors: remove this node from the model
			DefaultMutableTreeNode node = treeElement.getNode();
			node.setUserObject(null);
			getTreeView().getTreeModel().removeNodeFromParent(node);
			treeElement.setState(0);
			treeElement = null;
		}
    
		if(errors==0)
			return true;
		else
			return false;
	}



	private boolean scanFile(TreeEntry treeElement, File file){
		this.fileCount++;

		TreeEntry node = createEntry( treeElement, file );
		if( node == null ){
			return false;
		}
		else{
			return true;
		}
	}


	/**
	 * Creates a <code>FileNode</code> for the given file and adds it
	 * below the given entry.
	 */
	protected TreeEntry createEntry(TreeEntry treeElement, File file) {
		FileNode node = new FileNode();
		node.updateFromFile(file);
		addChild(treeElement, node);
		return node;
	}


	/**
	 * Creates the entry for a subdirectory.
	 */
	protected TreeEntry createChildEntry(TreeEntry treeElement, File file) {
		return createEntry(treeElement, file);
	}



	// ******** refresh methods


	protected void refreshNode(TreeEntry treeElement){
		// Resets the timestamp to 0 and the digest to initialDigest, so the next checks report an
		// existing file as changed. The entry must be a FileNode.
		super.refreshNode(treeElement);

		FileNode node = (FileNode)treeElement;
		node.resetLastModified();
		if( node.resetDigest() ) {
			getModel().nodeChanged(node.getNode());
			setModified(true);
		}
	}


	protected void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	protected String getRootPath(){
		return(rootPath);
	}
} // end of class
