/*
 * Holds the display data for one tree node: a name, a state code that picks the HTML colouring in
 * toString, a level, and two counter arrays indexed by state. The entry keeps a back reference to
 * its DefaultMutableTreeNode, set through setNode. getChildren walks that node's children to
 * collect their entries and skips placeholders, whose user object has been cleared. The setters
 * report whether the value actually changed. Only name, state and level are serialised, not the
 * counters or the node reference.
 */
package pritalia.gui.tree;

import pritalia.io.Serializer;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A TreeEntry represents one node in the tree. It is held as the
 * user object of a <code>DefaultMutableTreeNode</code>.
 */
public class TreeEntry {

	/**
	 * volatile makes a node assigned on one thread visible to readers on others.
	 */
	protected volatile DefaultMutableTreeNode node = null;

    // node states
	private static final int NONE = 0;

	/**
	 * The states are single bits, so they can be combined, and toString's default branch tests
	 * such combinations.
	 */
	public static final int DIMMED = 1;
	public static final int ITALIC_GREEN = 2;
    public static final int BLACK = 4;
	public static final int DARK_RED = 8;

    // counters per node state
    public int[] selectCounts = new int[ DARK_RED * 2 ];

    // states for the result tree
    private static final int UNCHANGED = 0;
    public static final int FOUND = 1;
    public static final int FILE_MATCH = 2;
    public static final int DIR_MATCH = 4;
    /**
     * Result codes reuse the same bit values, with ERROR_MATCH equal to DARK_RED (8), so both
     * counter arrays have DARK_RED*2 = 16 slots covering every combination 0..15 of the four bits.
     */
    public static final int ERROR_MATCH = DARK_RED;

    // counters per result state
    public int[] resultCounts = new int[ DARK_RED * 2 ];

    private int state = NONE;
    private int level = 0;

    private String name;
    

    public TreeEntry(){
		Arrays.fill( selectCounts, 0 );
		Arrays.fill( resultCounts, 0 );
		// A new entry starts BLACK at level 1 under the name "SITE".
		setState( BLACK );
		setLevel( 1 );
		setName( "SITE" );
    }

	
    public DefaultMutableTreeNode getNode(){
		return node;
    }

    public boolean isSelectable(){
		// Only the exact DIMMED or DARK_RED values block selection, so a combined state such as
		// DARK_RED|BLACK (12) is still selectable.
		return !(state==DIMMED || state==DARK_RED);
	}


	/**
	 * @return Level of element in tree (counted from root element)
	 */
    public int getLevel(){
		return level;
    }

    public int getState(){
		return state;
    }

    public int getSelectCount( int state ){
		// state must be in 0..15, or the array access throws.
		return selectCounts[ state ];
    }

    public int getResultCount( int state ){
		return resultCounts[ state ];
    }

    public int totalSelectCount(){
		int res = 0;
		for( int i=0; i<selectCounts.length; i++ )
			res += selectCounts[i];
		return res;
    }
    
    public void printSelectCounts(){
		System.out.print("selectCount: ");
		for( int i=0; i<selectCounts.length; i++ )
			System.out.print( selectCounts[i] + " " );
		 System.out.println();
    }
    public void printResultCounts(){
		System.out.print("resultCount: ");
		for( int i=0; i<resultCounts.length; i++ )
			System.out.print( resultCounts[i] + " " );
		System.out.println();
    }
	
	
    public void setNode( DefaultMutableTreeNode node ){
		this.node = node;
    }
  	

    /**
     * Sets name.
	 * @return true if name has been modified
     */
    public boolean setName( String name ){
	
		// name must not be null, and an equal string leaves the field alone and returns false.
		boolean changed = !name.equals( this.name );
		if( changed )
			this.name = name;
	
		return changed;
    }
    

    /**
	 * @return true if state has been modified
     */
    protected boolean setState( int state ){
		boolean changed = this.state != state;
		if( changed )
			this.state = state;

		return changed;
    }


    /**
	 * @return true if level has been modified
     */
    public boolean setLevel( int value ){
		boolean changed = this.level != value;
		if( changed )
			this.level = value;

		return changed;
    }
  

    public Vector getChildren(){
		// A new Vector is built on each call, so changing it does not change the tree, and an
		// entry not yet attached to a node gets an empty one.
		Vector children = new Vector();

		if( node == null )
			return children; 

		Enumeration enumeration = node.children();
		while( enumeration.hasMoreElements() ){
			TreeEntry childEntry = (TreeEntry)((DefaultMutableTreeNode)enumeration.nextElement()).getUserObject();
			if( childEntry != null && !childEntry.isPlaceholder() )
				children.add( childEntry );
		}
		return children;
	}

	public String toString(){
		String displayName = name;

		// Exact single states get fixed colours, and other values fall to default, where 12
		// (DARK_RED|BLACK) is plain dark red, 9 (DARK_RED|DIMMED) is italic dark red, and 3 is the
		// bare name.
		switch( state ){
			case TreeEntry.DIMMED:
				displayName = "<html><font color=#bbbbbb>"+displayName+"</font></html>";
				break;
			case TreeEntry.ITALIC_GREEN:
				displayName = "<html><i><font color=#007700>"+displayName+"</font></i></html>";
				break;
			case TreeEntry.BLACK:
				displayName = "<html><font color=#000000>"+displayName+"</font></html>";
				break;
			case TreeEntry.DARK_RED:
				displayName = "<html><font color=#770000>"+displayName+"</font></html>";
				break;
			default:
				if( (state & TreeEntry.DARK_RED) > 0 ){
					if( (state & TreeEntry.BLACK)>0 ){
						displayName = "<html><font color=#770000>"+
							displayName+"</font></html>";
					}
					else{
						displayName = "<html><i><font color=#770000>"+
							displayName+"</font></i></html>";
					}
				}
		}

		return displayName;
	}

    public boolean isPlaceholder(){
		// node must already be set, otherwise this dereference throws.
		if( node.getUserObject()==null )
			return true;
		else
			return false;
	}

    private TreePath getTreePath(){
		return new TreePath( node.getPath() );
 	}
  
  
    // ----------------------------------------------------------- Serialization

    /**
     * Writes this object's data-fields to the serializer.
     *
     */
    public boolean writeTo( Serializer s ){
		s.writeString( name );
		// state and level are written as 2-byte numbers, and subclasses append their own fields
		// after these.
		s.writeNumber( state, 2 );
		s.writeNumber( level, 2 );
		
		return true;
    }

    
    /**
     * Restores this object's data-fields
     * from the serializer.
     *
     */
    public boolean readFrom( Serializer s ){
		name = s.readString();
		// Assigns the fields directly, bypassing the setters and their change reporting.
		state   = s.readInt( 2 );
		level   = s.readInt( 2 );
		
		return true;
    }  
	

}
