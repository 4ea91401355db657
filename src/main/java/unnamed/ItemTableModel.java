/*
 * Shows advertising rules as a three-column table of name, value and comment. Edits write the text
 * of the new value into the matching field and fire a cell update. Each column sorts with
 * RowComparator.forColumn at that same index.
 */
package unnamed;

public final class ItemTableModel
extends AbstractRowTableModel {

	public ItemTableModel(boolean verbose) {
		super(verbose);
	}

	@Override
	public final int getColumnCount() {
		return 3;
	}

	@Override
	public final String getColumnName(int col) {
		switch(col) {
			case 0: return Messages.getMessage(863);
			case 1: return Messages.getMessage(862);
			case 2: return Messages.getMessage(861);
			default:return "???";
		}
	}

	@Override
	public final Object getValueAt(int row, int col) {
		// A missing row list or an out-of-range row gives null rather than an exception.
		if(rows == null || row < 0 || row >= rows.size())
			return null;
		AdvertisingRule entry = (AdvertisingRule)rows.get(row);
		switch(col) {
			case 0: return entry.getName();
			case 1: return entry.getValue();
			case 2: return entry.getComment();
			default:return null;
		}
	}

	@Override
	public final void setValueAt(Object value, int row, int col) {
		if((row >= 0 && col >= 0)
		|| checkValue((AdvertisingRule)value, row, col) < 0) {
			AdvertisingRule entry = (AdvertisingRule)rows.get(row);
			switch(col) {
				case 0: entry.setName(value.toString());    break;
				case 1: entry.setValue(value.toString());   break;
				case 2: entry.setComment(value.toString()); break;
			}
			fireCellUpdated(row, col);
		}
	}

	@Override
	public final void sort(int col, boolean asc) {
		sortBy(RowComparator.forColumn(col, asc));
	}
}
