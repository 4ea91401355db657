package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Opens the folder selected in the link chooser's tree in the browser.
 */
final class CopyTextAction extends AbstractAction {
    final BookmarkTreeFrame owner;

    CopyTextAction(final BookmarkTreeFrame owner, final String label) {
        super(label);
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        final TreePath path = this.owner.tree.getSelectionPath();
        if (path != null) {
            SwingUtilities.invokeLater(new TextCopyTask(this, new StringBuilder(((FileNode) path.getLastPathComponent()).path.spec)));
        }
    }
}
