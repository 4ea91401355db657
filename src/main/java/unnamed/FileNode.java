/*
 * Builds a tree of named nodes for Swing, where each node holds child nodes and FetchTask items,
 * both kept sorted. Child and item lists are created on first insert. Both are ordered by one
 * shared comparator, so getOrAddChild and addItem insert in place and return the existing child or
 * skip an existing item of the same name. A node's path is derived from its parent's path once, in
 * the constructor. The TreeNode methods read the child list and treat a missing list as having no
 * children.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreeNode;

public final class FileNode implements Iterable<FileNode>, TreeNode {

    private FileNode parent;

    String name;

    Url path;

    /**
     * Created by the first getOrAddChild call and stays null until then; every reader checks for
     * null. Entries are FileNodes in nameComparator order.
     */
    private List children;

    /**
     * Created by the first addItem call and kept sorted by item name with no two items comparing
     * equal, so it may be null on nodes that never received an item.
     */
    List<FetchTask> items;

    int selectedCount = 0;

    /** Items of this node the link chooser shows as not chosen, and as excluded by a rule. */
    int unselectedCount, excludedCount;

    int depth = 0;

    int index = 0;

    /**
     * One comparator shared by all nodes; it orders both children by name and items by name, so
     * both lists have the same order.
     */
    private static final Comparator nameComparator = new KeyComparator();

    /**
     * Shared instances returned by children() and iterator() when this node has no child list, so
     * no empty list is allocated per node.
     */
    private static final Enumeration emptyEnumeration = new EmptyEnumeration();

    private static final Iterator emptyIterator = new EmptyIterator();

    /**
     * A null parent makes a root whose path stays null. Any other node takes its path from its
     * parent at this moment, so renaming or moving a node later does not update its path.
     */
    public FileNode(FileNode parent, String name) {
        this.parent = parent;
        this.name = name;
        if (parent != null) {
            StringBuilder sb = new StringBuilder();
            if (parent.path != null)
                sb.append(parent.path);
            // The path is the parent path's string form, if there is one, followed by name and
            // '/'. A child named "docs" of a root therefore gets the path "docs/".
            path = new Url(sb.append(name).append('/').toString());
        }
    }

    /**
     * A linear scan that uses String.equals rather than the comparator. It returns null when there
     * is no child list or no match.
     */
    public final FileNode findChild(String name) {
        if (children != null) {
            for (Iterator iter = children.iterator(); iter.hasNext();) {
                FileNode node = (FileNode) iter.next();
                if (node.name.equals(name))
                    return node;
            }
        }
        return null;
    }

    /**
     * Inserts before the first child that sorts after name, which keeps the list ordered without
     * sorting again. A name that compares equal returns the existing node, so repeated calls never
     * create duplicates. For children "a" and "c", adding "b" stops at "c" and inserts at index 1.
     */
    public final FileNode getOrAddChild(String name) {
        if (children == null)
            children = new ArrayList();
        for (int i = 0; i < children.size(); i++) {
            FileNode node = (FileNode) children.get(i);
            int cmp = nameComparator.compare(node.name, name);
            if (cmp == 0)
                return node;
            // The first larger name marks the insertion point, so the new node goes in front of
            // it. If no larger name is found, the loop ends and the node is appended.
            if (cmp > 0) {
                node = new FileNode(this, name);
                children.add(i, node);
                return node;
            }
        }
        FileNode newNode = new FileNode(this, name);
        children.add(newNode);
        return newNode;
    }

    /**
     * Keeps items sorted by name in the same way as getOrAddChild. An item whose name compares
     * equal to an existing one is dropped silently, and the first item added wins.
     */
    public final void addItem(FetchTask fileItem) {
        if (items == null)
            items = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            FetchTask item = (FetchTask) items.get(i);
            int cmp = nameComparator.compare(item.name, fileItem.name);
            if (cmp == 0)
                return;
            if (cmp > 0) {
                items.add(i, fileItem);
                return;
            }
        }
        items.add(fileItem);
    }

    public final TreeNode getParent() {
        return parent;
    }

    public final boolean getAllowsChildren() {
        return false;
    }

    public final boolean isLeaf() {
        // A node with no child list, or an empty one, counts as a leaf even if it holds items.
        return children == null || children.isEmpty();
    }

    public final int getChildCount() {
        return children != null ? children.size() : 0;
    }

    public final TreeNode getChildAt(int pos) {
        return children != null ? (TreeNode) children.get(pos) : null;
    }

    public final int getIndex(TreeNode node) {
        return children != null ? children.indexOf(node) : -1;
    }

    public final Enumeration children() {
        // Collections.enumeration wraps the live list, so changing the children during enumeration
        // affects what it returns.
        return children != null ? Collections.enumeration(children) : emptyEnumeration;
    }

    public final Iterator<FileNode> iterator() {
        return children != null ? children.iterator() : emptyIterator;
    }

    public final String toString() {
        return name;
    }

}
