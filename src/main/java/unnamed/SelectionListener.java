package unnamed;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Shows the links of the folder selected in the link chooser's tree.
 */
final class SelectionListener implements TreeSelectionListener {
    private final BookmarkTreeFrame owner;

    SelectionListener(final BookmarkTreeFrame owner) {
        this.owner = owner;
    }

    @Override
    public final void valueChanged(final TreeSelectionEvent e) {
        this.owner.showPath(this.owner.tree.getSelectionPath());
    }
}
