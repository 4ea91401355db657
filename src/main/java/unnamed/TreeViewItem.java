package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.tree.TreePath;

/**
 * A menu item of the link chooser's tree: adds a white (action 1) or black (action 2) rule for the
 * selected folder (scope 0) or the folder with its sub-folders (1) to the filter, and shows the new
 * outcome.
 */
final class TreeViewItem extends JMenuItem implements ActionListener {
    private final BookmarkTreeFrame owner;
    private final int action;
    private final int scope;

    TreeViewItem(final BookmarkTreeFrame owner, final int textId, final int action, final int scope) {
        super(Messages.get(textId));
        this.owner = owner;
        this.action = action;
        this.scope = scope;
        this.addActionListener(this);
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        final TreePath path = this.owner.tree.getSelectionPath();
        if (path != null) {
            addRule(this.owner, this.action, ((FileNode) path.getLastPathComponent()).path, this.scope == 1 ? "*/" : "");
        }
    }

    /**
     * Adds the rule "host[:port]/folder/" followed by the given file part.
     */
    static void addRule(final BookmarkTreeFrame owner, final int type, final Url folder, final String file) {
        final LogFilter filter = owner.detailPane.filter;
        final StringBuilder sb = new StringBuilder(100).append(folder.host);
        if (folder.port != folder.defaultPort && folder.port > 0) {
            sb.append(':').append(folder.port);
        }
        filter.addRule(type, sb.append(folder.getPath()).append(file).toString());
        filter.compile();
        owner.detailPane.setFilter(filter);
        owner.refresh();
    }
}
