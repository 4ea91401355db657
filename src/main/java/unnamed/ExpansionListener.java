package unnamed;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

/**
 * Opening or closing a folder of the link chooser's tree selects it.
 */
final class ExpansionListener implements TreeExpansionListener {
    private final BookmarkTreeFrame owner;

    ExpansionListener(final BookmarkTreeFrame owner) {
        this.owner = owner;
    }

    @Override
    public final void treeExpanded(final TreeExpansionEvent e) {
        this.owner.tree.setSelectionPath(e.getPath());
    }

    @Override
    public final void treeCollapsed(final TreeExpansionEvent e) {
        this.owner.tree.setSelectionPath(e.getPath());
    }
}
