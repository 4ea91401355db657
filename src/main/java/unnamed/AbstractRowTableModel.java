package unnamed;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table of filter rules (Row). Editable in the edit dialog (verbose), read-only on the pages.
 * setValueAt with row -1 appends the given Row, with column -1 replaces the row.
 */
public abstract class AbstractRowTableModel extends AbstractTableModel {
	protected List rows;
	private final boolean verbose;

	protected AbstractRowTableModel(final boolean verbose) {
		this.verbose = verbose;
	}

	/** Sorts the rows by a column (-1 = by name). */
	public abstract void sort(int col, boolean asc);

	public final void sortBy(final int col, final boolean asc) {
		sort(col, asc);
	}

	public final void sortBy(final RowComparator comparator) {
		if (this.rows != null) {
			this.rows.sort(comparator);
			fireTableDataChanged();
		}
	}

	public final void setRows(final List rows) {
		this.rows = rows;
		fireTableDataChanged();
	}

	/** @return the rows shown, null when none were set */
	public final List getRows() {
		return this.rows;
	}

	/**
	 * Appends (row -1) or replaces (column -1) a whole row.
	 *
	 * @return the row's index
	 */
	protected final int checkValue(final Row value, final int row, final int col) {
		if (row < 0) {
			this.rows.add(value);
			fireTableRowsInserted(this.rows.size() - 1, this.rows.size() - 1);
			return this.rows.size() - 1;
		}
		this.rows.set(row, value);
		fireTableRowsUpdated(row, row);
		return row;
	}

	protected final void fireCellUpdated(final int row, final int col) {
		fireTableCellUpdated(row, col);
	}

	@Override
	public final int getRowCount() {
		return this.rows == null ? 0 : this.rows.size();
	}

	@Override
	public final boolean isCellEditable(final int row, final int col) {
		return this.verbose;
	}
}
