package unnamed;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * The button of the list view: changes to the tree of folders.
 */
final class ListModeListener implements ActionListener {
    private final BookmarkTreeFrame owner;
    private final JPanel cards;

    ListModeListener(final BookmarkTreeFrame owner, final JPanel cards) {
        this.owner = owner;
        this.cards = cards;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        ((CardLayout) this.cards.getLayout()).show(this.cards, "tree");
        this.owner.settings.viewUrls = 0;
    }
}
