package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The filter sets of a filter page: a check column (the surf set uses the set) and the set's
 * name. Checking a set shows the rules again and marks the page as changed.
 */
public final class ChoiceTableModel extends AbstractTableModel {
	private final AppContext context;
	private final AppWindow page;
	private String[] labels = {};
	private boolean[] checked = {};

	public ChoiceTableModel(final AppContext context, final AppWindow page) {
		this.context = context;
		this.page = page;
	}

	/**
	 * Lists the sets, with those named in values checked; a value that is none of the labels is
	 * listed too.
	 */
	public final void setValues(final String[] labels, final String[] values) {
		final List<String> names = new ArrayList<>(Arrays.asList(labels));
		final List<String> used = values == null ? new ArrayList<>() : Arrays.asList(values);
		for (final String value : used) {
			if (!names.contains(value)) {
				names.add(value);
			}
		}
		this.labels = names.toArray(new String[0]);
		this.checked = new boolean[this.labels.length];
		for (int i = this.labels.length; i-- > 0; ) {
			this.checked[i] = used.contains(this.labels[i]);
		}
		fireTableDataChanged();
	}

	/** @return the names of the checked sets, null when none is checked */
	public final String[] getValues() {
		final List<String> values = new ArrayList<>();
		for (int i = 0; i < this.labels.length; i++) {
			if (this.checked[i]) {
				values.add(this.labels[i]);
			}
		}
		return values.isEmpty() ? null : values.toArray(new String[0]);
	}

	/** @return the checked sets, whose rules the page shows */
	public final Object getSelected() {
		return getValues();
	}

	@Override
	public final int getRowCount() {
		return this.labels.length;
	}

	@Override
	public final int getColumnCount() {
		return 2;
	}

	@Override
	public final Class<?> getColumnClass(final int col) {
		return col == 0 ? Boolean.class : String.class;
	}

	@Override
	public final boolean isCellEditable(final int row, final int col) {
		return col == 0;
	}

	@Override
	public final Object getValueAt(final int row, final int col) {
		return col == 0 ? (Object) this.checked[row] : this.labels[row];
	}

	@Override
	public final void setValueAt(final Object value, final int row, final int col) {
		if (col == 0) {
			this.checked[row] = (Boolean) value;
			fireTableCellUpdated(row, col);
			this.page.refreshSort();
			this.context.refresh();
		}
	}
}
