/*
 * A tree entry tied to a file system path, remembering whether it is a directory or a regular
 * file, a modification timestamp and an MD5 digest of the content, so changes can be detected.
 * updateFromFile fills the path and flags from a File. refresh records the current timestamp and
 * digest, and isTimestampChanged and isContentChanged compare the file against them. The reset
 * methods put back the initial values. writeTo and readFrom persist these fields after the
 * TreeEntry fields, in matching order.
 */
package pritalia.gui.tree;

import com.twmacinta.util.MD5;

import pritalia.io.Serializer;
import pritalia.io.FileUtil;

import java.io.File;
import java.util.Arrays;

public class FileNode extends TreeEntry {
	
	/**
	 * Shared by every FileNode, and each digest computation restarts it with Init before use.
	 */
	protected static MD5 md5 = new MD5("INIT");
	/**
	 * Computed once from the constructor's seed, so every unread node starts with the same known
	 * digest.
	 */
	protected static final byte[] initialDigest = md5.Final();

	private boolean directory = false;
	private boolean file = false;
	protected String path = null;
	private long lastModified = 0;

	protected byte[] digest = new byte[ initialDigest.length ];

	// ----------------------------------------------------------- Constructor


	public FileNode() {
		super();
		// Copied rather than shared, because resetDigest writes into digest in place and would
		// otherwise overwrite initialDigest.
		System.arraycopy(initialDigest, 0, digest, 0, initialDigest.length);
	}

	// --------------------------------------------------------- public method


	public String getPath() {
		return path;
	}

	/**
	 * gets name from path
	 */ 
	public String getName() {
		// Needs path to be set, and if it has no '/', lastIndexOf gives -1 and the whole path is
		// returned.
		return path.substring(path.lastIndexOf("/")+1);
	}
  

	public boolean isDirectory() {
		return directory;
	}

	public boolean isFile() {
		return file;
	}

	public long getLastModified(){
		return lastModified;
	}


	/**
	 * @return true if path has been modified
	 */
	public boolean setPath(String value) {
		boolean changed = !value.equals(this.path);

		if( changed ){
			this.path = value;
		}

		return changed;
	}

	public void setDirectory(boolean isDir) {
		this.directory = isDir;
	}

	public boolean setLastModified(long value){
		boolean changed  = (this.lastModified != value);
		if( changed )
			this.lastModified = value;
		return changed;
	}
  
  
	public boolean updateFromFile(File file){
		if(file != null){
			String filename = file.getAbsolutePath();
			this.directory = file.isDirectory();
			this.file = file.isFile();
			// Backslashes are normalised so the '/' searches here and in getName also work on
			// Windows paths.
			filename = filename.replace('\\','/');
			// Only a changed normalised path returns true, while the directory and file flags are
			// refreshed either way.
			if( !filename.equals(path) ){
				path = filename;
				setName(path.substring(path.lastIndexOf("/")+1));
				return true;
			}
			setName(path.substring(path.lastIndexOf("/")+1));
		}
		else{
			setName("SITE");
			return false;
		}
		return false;
	}
  

	public boolean isTimestampChanged() {
		// Directories and entries without a path are never reported as changed.
		if( path == null || !isFile() ) {
			return false;
		}

		File file = new File(path);

		if(file.lastModified() != lastModified) {
			return true; 
		}

		return false;
	}


	public boolean isContentChanged() {
		if( !isFile() ) {
			return false;
		}

		byte[] content = FileUtil.readBytes(path);

		// Content that cannot be read counts as a change.
		if( content==null ){
			return true;
		}

		md5.Init();
		md5.Update(content);

		byte[] thisDigest = md5.Final();

		if(!Arrays.equals( digest, thisDigest )) {
			return true; 
		}
		return false;
	}


	/**
	 * Syncs lastModified-info to file {@link #syncLastModified}
	 * and refreshes the content-digest {@link #updateDigest}.
	 */
	public void refresh() {
		syncLastModified();
		updateDigest();
	}

	/**
	 * Syncs <code>lastModified</code> to file's timestamp.
	 */
	public void syncLastModified() {
		if( path == null )
			return;
		File file = new File(path);
		if( file != null ) {
			setLastModified( file.lastModified() );
		}
	}

	/**
	 * Update {@link #digest} to current file-content.
	 */ 
	protected boolean updateDigest() {
		if( !isFile() ){
			return false;
		}

		byte[] content = FileUtil.readBytes(path);

		if( content==null ){
			return false;
		}

		md5.Init();
		md5.Update(content);

		// Replaces the array reference, so a later resetDigest copies into this new array.
		digest = md5.Final();

		return true;
	}

	public void resetLastModified(){
		setLastModified(0);
	}

	public boolean resetDigest() {
		System.arraycopy(initialDigest, 0, digest, 0, initialDigest.length);
		return true;
	}


	// ----------------------------------------------------------- Serialization

	public boolean writeTo(Serializer s) {
		super.writeTo(s);

		s.writeString(getPath());
		s.writeBoolean(directory);
		s.writeBoolean(file);

		// The timestamp takes 8 bytes and the digest 16, the MD5 length, and readFrom must read
		// them in exactly this order and width.
		s.writeNumber(lastModified, 8);
		s.writeBytes(digest, 0, 16);

		return true;
	}


	public boolean readFrom(Serializer s) {
		super.readFrom(s);

		setPath(s.readString());
		directory = s.readBoolean();
		file = s.readBoolean();

		lastModified = s.readLong(8);

		digest = s.readBytes(16);

		return true;
	}

} // end of class
