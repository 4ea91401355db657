package unnamed;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * The button of the tree view: changes to the list of all links.
 */
final class TreeModeListener implements ActionListener {
    private final BookmarkTreeFrame owner;
    private final JPanel cards;

    TreeModeListener(final BookmarkTreeFrame owner, final JPanel cards) {
        this.owner = owner;
        this.cards = cards;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        ((CardLayout) this.cards.getLayout()).show(this.cards, "list");
        this.owner.settings.viewUrls = 1;
    }
}
