package unnamed;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The Cache-Archive folders of a surf set (TableRow), one of them the primary folder: column 0
 * marks the primary one, column 1 is the folder. Clicking a row's mark makes it the primary one;
 * setValueAt with row -1 appends a TableRow.
 */
public final class FileTableModel extends AbstractTableModel {
	private List rows;
	private final AppContext host;

	public FileTableModel(final List rows, final AppContext host) {
		this.rows = rows;
		this.host = host;
	}

	public final Object getRow(final int index) {
		return this.rows.get(index);
	}

	public final void setRows(final List rows) {
		this.rows = rows;
		fireTableDataChanged();
		this.host.refresh();
	}

	public final void removeRow(final int index) {
		this.rows.remove(index);
		fireTableRowsDeleted(index, index);
		this.host.refresh();
	}

	@Override
	public final int getRowCount() {
		return this.rows.size();
	}

	@Override
	public final int getColumnCount() {
		return 2;
	}

	@Override
	public final Class<?> getColumnClass(final int col) {
		return col == 0 ? Boolean.class : Object.class;
	}

	@Override
	public final boolean isCellEditable(final int row, final int col) {
		return col == 0;
	}

	@Override
	public final Object getValueAt(final int row, final int col) {
		final TableRow tableRow = (TableRow) this.rows.get(row);
		return col == 0 ? (Object) tableRow.selected : tableRow.file;
	}

	@Override
	public final void setValueAt(final Object value, final int row, final int col) {
		if (row < 0) {
			this.rows.add(value);
			fireTableRowsInserted(this.rows.size() - 1, this.rows.size() - 1);
		} else if (Boolean.TRUE.equals(value)) {
			for (int i = this.rows.size(); i-- > 0; ) {
				((TableRow) this.rows.get(i)).selected = i == row;
			}
			fireTableDataChanged();
		}
		this.host.refresh();
	}
}
