package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.tree.TreePath;

/**
 * The level box of the link chooser (pages, with embedded files, with downloads): builds the tree
 * and the list again for the chosen level.
 */
final class FilterChangeListener implements ActionListener {
    private final BookmarkTreeFrame owner;
    private final Collection<FetchTask> links;

    FilterChangeListener(final BookmarkTreeFrame owner, final Collection<FetchTask> links) {
        this.owner = owner;
        this.links = links;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        this.owner.buildTree(this.links, ((ChoiceOption) this.owner.levelModel.getSelectedItem()).value);
        this.owner.treeModel.setRoot(this.owner.rootNode);
        this.owner.expandAll(new TreePath(this.owner.rootNode));
        this.owner.tree.setSelectionRow(0);
    }
}
