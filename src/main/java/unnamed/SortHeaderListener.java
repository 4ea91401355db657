package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listens for mouse click events in the table header to sort the table by the
 * clicked column, toggling the order on repeated clicks.
 */
final class SortHeaderListener extends MouseAdapter {

    private ListEditorPanel panel;

    SortHeaderListener(ListEditorPanel panel) { this.panel = panel; }

    /* (non-Javadoc)
     * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
     */
    @Override
	public final void mouseClicked(MouseEvent ev) {
        // A click right of the last column gives -1, which is stored and passed to sortBy as is.
        final int indicated = this.panel.sortedTable.getColumnModel().getColumnIndexAtX(ev.getX());

        // Clicking the sorted column again flips the order. A new column always starts ascending.
        if (this.panel.sortColumn == indicated) {
            this.panel.sortAscending = !this.panel.sortAscending;
        } else {
            this.panel.sortAscending = true;
            this.panel.sortColumn = indicated;
        }

        // Only the model is resorted here. updateTable applies the same state again on the next
        // reload.
        this.panel.sortableModel.sortBy(this.panel.sortColumn, this.panel.sortAscending);
    }
}
