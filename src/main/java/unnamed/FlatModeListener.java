package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The box "with sub-folders" of the link chooser: shows the selected folder's links again.
 */
final class FlatModeListener implements ActionListener {
    private final BookmarkTreeFrame owner;

    FlatModeListener(final BookmarkTreeFrame owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        this.owner.showPath(this.owner.tree.getSelectionPath());
    }
}
