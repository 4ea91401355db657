package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Shows the menu of a link table for the row under the mouse.
 */
final class TablePopupListener extends MouseAdapter {
    private final JPopupMenu menu;

    TablePopupListener(final JPopupMenu menu) {
        this.menu = menu;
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
        final JTable table = (JTable) e.getComponent();
        final int row = table.rowAtPoint(e.getPoint());
        if (e.isPopupTrigger() && row != -1) {
            table.setRowSelectionInterval(row, row);
            this.menu.show(table, e.getX(), e.getY());
        }
    }
}
