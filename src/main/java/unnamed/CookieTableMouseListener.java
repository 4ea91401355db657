package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * The menu of the cookie table (add, edit, duplicate, delete); a double click below the rows adds
 * a rule.
 */
class CookieTableMouseListener extends MouseAdapter {
    final SetupFrame owner;
    private final Action addAction;
    private final Action editAction;
    private final Action duplicateAction;
    private final JPopupMenu menu;

    CookieTableMouseListener(final SetupFrame owner, final Action addAction, final Action editAction, final Action duplicateAction, final JPopupMenu menu) {
        this.owner = owner;
        this.addAction = addAction;
        this.editAction = editAction;
        this.duplicateAction = duplicateAction;
        this.menu = menu;
    }

    JTable table() {
        return this.owner.headersTable;
    }

    @Override
    public final void mouseClicked(final MouseEvent e) {
        final JTable table = this.table();
        if (e.getClickCount() == 2 && table.isEnabled() && e.getComponent() != table) {
            this.addAction.actionPerformed(null);
        }
    }

    @Override
    public final void mousePressed(final MouseEvent e) {
        this.showMenu(e);
    }

    @Override
    public final void mouseReleased(final MouseEvent e) {
        this.showMenu(e);
    }

    private void showMenu(final MouseEvent e) {
        final JTable table = this.table();
        if (!e.isPopupTrigger() || !table.isEnabled()) {
            return;
        }
        final int row = e.getComponent() == table ? table.rowAtPoint(e.getPoint()) : -1;
        if (row != -1 && !table.isRowSelected(row)) {
            table.setRowSelectionInterval(row, row);
        }
        this.editAction.setEnabled(table.getSelectedRowCount() == 1);
        this.duplicateAction.setEnabled(table.getSelectedRowCount() > 0);
        this.menu.show(e.getComponent(), e.getX(), e.getY());
    }
}
