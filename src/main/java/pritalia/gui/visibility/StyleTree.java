/*
 * Builds a visibility tree under a fixed "Appearance" root from a flat array of VisLocalType
 * entries. Each group entry becomes a node whose children are the non-group entries after it, up
 * to the next group. Entries outside any group attach straight to the root. The constructor must
 * store the array before calling build, because build reads it.
 */
package pritalia.gui.visibility;

import pritalia.gui.tree.TreeBuilder;
import pritalia.gui.tree.TreeEntry;
import pritalia.gui.tree.TreeView;
import pritalia.util.log.Log;

public class StyleTree extends TreeBuilder {

    private VisLocalType[] items;


    public StyleTree(TreeView treeView, VisLocalType[] items) {

        super(treeView);

        this.items = items;

        // The root wraps a placeholder type with id 0 and an empty name; only its label is shown.
        VisTreeNode root = new VisTreeNode(new VisLocalType(0,""));
        root.setLabel("Appearance");
        build(root);
    }

    public void build(TreeEntry rootTreeEntry) {

        super.build(rootTreeEntry);

        VisTreeNode rootNode = (VisTreeNode) rootTreeEntry;

        // Example: [G1, a, b, G2, G3, c] gives G1(a, b) and G3(c) under the root. G2 is dropped
        // because no entry follows it before G3.
        for (int i = 0; i < items.length; i++) {

            VisLocalType visLocalType = items[i];

            // group header: the following non-group entries become its children
            if (visLocalType.isGroup()) {

                // Created lazily on the first child, so a group with no following entries adds no
                // node.
                VisTreeNode myGroup = null;
                for (i++; i < items.length; i++) {

                    // new Group?
                    if (items[i].isGroup()) {
                        // Steps back so the outer loop's increment lands on this group again and
                        // starts it as a new header.
                        i--;
                        break;
                    }

                    if (myGroup == null) {
                        myGroup = (VisTreeNode) addChild(rootNode,new VisTreeNode(visLocalType));
                    }
                    VisTreeNode childNode = new VisTreeNode(items[i]);
                    addChild(myGroup,childNode);
                }




            }else{

                Log.println("ERROR: "+visLocalType.getName());

                VisTreeNode node = new VisTreeNode(visLocalType);
                addChild(rootNode,node);
            }

        }

        setRoot(rootTreeEntry);
        // Row 0 is the root, so the tree opens showing its first level.
        getTreeView().getTree().expandRow(0);
    }


}
