/*
 * Shows proxy rules as a five-column table of name, value, comment, session label and condition.
 * Edits to the code or condition column go through the rule's update, which keeps the other field.
 * Sorting on those two columns uses dedicated comparators.
 */
package unnamed;

public final class DetailedTableModel
extends AbstractRowTableModel {

	public DetailedTableModel(boolean verbose) {
		super(verbose);
	}

	@Override
	public final int getColumnCount() {
		return 5;
	}

	@Override
	public final String getColumnName(int col) {
		switch(col) {
			case 0: return Messages.getMessage(863);
			case 1: return Messages.getMessage(862);
			case 2: return Messages.getMessage(861);
			case 3: return Messages.getMessage(857);
			case 4: return Messages.getMessage(856);
			default:return "???";
		}
	}

	@Override
	public final Object getValueAt(int row, int col) {
		if(rows == null || row < 0 || row >= rows.size())
			return null;
		ProxyRule rule = (ProxyRule)rows.get(row);
		switch(col) {
			case 0: return rule.getName();
			case 1: return rule.getValue();
			case 2: return rule.getComment();
			// The code indexes SessionLabels.names directly, so it must be a valid index there.
			case 3: return SessionLabels.names[rule.code];
			case 4: return rule.getCondition();
			default:return null;
		}
	}

	@Override
	public final void setValueAt(Object value, int row, int col) {
		if((row >= 0 && col >= 0)
		|| checkValue((ProxyRule)value, row, col) < 0) {
			ProxyRule rule = (ProxyRule)rows.get(row);
			switch(col) {
				case 0: rule.setName(value.toString());    break;
				case 1: rule.setValue(value.toString());   break;
				case 2: rule.setComment(value.toString()); break;
				// Changes only the code and passes the current condition back unchanged.
				case 3: rule.update(((ChoiceOption)value).value, rule.getCondition()); break;
				// Changes only the condition and keeps the current code.
				case 4: rule.update(rule.code, value.toString()); break;
			}
			fireCellUpdated(row, col);
		}
	}

	@Override
	public final void sort(int col, boolean asc) {
		RowComparator cmp;
		// Column 3 sorts by code and column 4 by priority. Columns 0 to 2 match forColumn's name,
		// value and comment order directly.
		if(col == 3 && asc)
			cmp = new DetailAscComparator();
		else
		if(col == 3 && !asc)
			cmp = new DetailDescComparator();
		else
		if(col == 4 && asc)
			cmp = new DetailSerialAscComparator();
		else
		if(col == 4 && !asc)
			cmp = new DetailSerialDescComparator();
		else
			cmp = RowComparator.forColumn(col, asc);
		sortBy(cmp);
	}
}
