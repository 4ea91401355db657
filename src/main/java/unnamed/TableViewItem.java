package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * A menu item of the link chooser's tables: adds a white (action 1) or black (action 2) rule for
 * the selected link (scope 0), its folder (1) or its folder with the sub-folders (2) to the
 * filter, and shows the new outcome.
 */
final class TableViewItem extends JMenuItem implements ActionListener {
    private final BookmarkTreeFrame owner;
    private final int action;
    private final int scope;

    TableViewItem(final BookmarkTreeFrame owner, final int textId, final int action, final int scope) {
        super(Messages.get(textId));
        this.owner = owner;
        this.action = action;
        this.scope = scope;
        this.addActionListener(this);
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        final JTable table = (JTable) ((JPopupMenu) this.getParent()).getInvoker();
        final int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        final Url url = ((BaseTableModel) table.getModel()).getItem(row).request.url;
        final String file = this.scope == 0 && url.getFile() != null ? url.getFile() : this.scope == 2 ? "*/" : "";
        TreeViewItem.addRule(this.owner, this.action, url, file);
    }
}
