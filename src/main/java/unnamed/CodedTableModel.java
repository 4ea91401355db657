/*
 * Presents coded entries as a four-column table of code label, name, value and comment. Edits
 * write back to the entry and fire a cell update, and sorting on the code column uses the code
 * comparators.
 */
package unnamed;

public final class CodedTableModel
extends AbstractRowTableModel {
	public CodedTableModel(boolean verbose) {
		super(verbose);
	}

	@Override
	public final int getColumnCount() {
		return 4;
	}

	@Override
	public final String getColumnName(int col) {
		int code;
		switch(col) {
			case 0:  code = 893; break;
			case 1:  code = 863; break;
			case 2:  code = 862; break;
			case 3:  code = 861; break;
			default: code = 1;   break;
		}
		return Messages.getMessage(code);
	}

	@Override
	public final Object getValueAt(int row, int col) {
		if(rows == null || row < 0 || row >= rows.size())
			return null;
		CodedEntry entry = (CodedEntry)rows.get(row);
		switch(col) {
			// The code indexes ArchivalLabels.names directly, so it must lie within that array.
			case 0: return ArchivalLabels.names[entry.code];
			case 1: return entry.getName();
			case 2: return entry.getValue();
			case 3: return entry.getComment();
			default:return null;
		}
	}

	@Override
	public final void setValueAt(Object value, int row, int col) {
		if((row >= 0 && col >= 0)
		|| checkValue((CodedEntry)value, row, col) < 0) {
			CodedEntry entry = (CodedEntry)rows.get(row);
			switch(col) {
				// The code column is edited through a choice, whose value becomes the entry's
				// code.
				case 0: entry.code = ((ChoiceOption)value).value; break;
				case 1: entry.setName(value.toString());         break;
				case 2: entry.setValue(value.toString());        break;
				case 3: entry.setComment(value.toString());      break;
			}
			fireCellUpdated(row, col);
		}
	}

	@Override
	public final void sort(int col, boolean asc) {
		RowComparator cmp;
		// Column 0 has its own comparators. The other columns shift down by one, since forColumn
		// counts name as 0, value as 1 and comment as 2, so column 2 becomes forColumn(1).
		if(col == 0 && asc)
			cmp = new CodeAscComparator();
		else
		if(col == 0 && !asc)
			cmp = new CodeDescComparator();
		else
			cmp = RowComparator.forColumn(col - 1, asc);
		sortBy(cmp);
	}
}
