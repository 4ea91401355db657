package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table of the link chooser's links. Setting a value at row -1 adds it as a new row.
 */
abstract class BaseTableModel extends AbstractTableModel {
    final List<FetchTask> rows = new ArrayList<>();

    final void clear() {
        this.rows.clear();
        this.fireTableDataChanged();
    }

    @Override
    public final void setValueAt(final Object value, final int row, final int column) {
        this.updateRow(value, row, column);
    }

    /**
     * Adds the link at row -1, else shows the row anew.
     */
    final void updateRow(final Object value, final int row, final int column) {
        if (row < 0) {
            this.rows.add((FetchTask) value);
            this.fireTableRowsInserted(this.rows.size() - 1, this.rows.size() - 1);
        }
        else {
            this.fireTableRowsUpdated(row, row);
        }
    }

    final FetchTask getItem(final int row) {
        return this.rows.get(row);
    }

    @Override
    public final int getRowCount() {
        return this.rows.size();
    }

    @Override
    public final Object getValueAt(final int row, final int column) {
        return this.rows.get(row);
    }
}
