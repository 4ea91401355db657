package unnamed;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows a folder of the link chooser with the numbers of its links: taken by a white rule,
 * left out by a black rule, and the others.
 */
final class BookmarkTreeRenderer extends DefaultTreeCellRenderer {

    @Override
    public final Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected, final boolean expanded, final boolean leaf, final int row, final boolean focused) {
        final FileNode node = (FileNode) value;
        final String text = node.items == null ? node.name : node.name + "  (" + node.selectedCount + '/' + node.excludedCount + '/' + node.unselectedCount + ')';
        return super.getTreeCellRendererComponent(tree, text, selected, expanded, false, row, focused);
    }
}
