/*
 * Header click handler for SortedTablePanel's table: clicking the column already sorted reverses
 * its direction, clicking another column sorts by it ascending, and the model is re-sorted at
 * once.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class SortedTableHeaderListener extends MouseAdapter
{
	private SortedTablePanel panel;
	SortedTableHeaderListener(SortedTablePanel targetPanel)
	{
		panel = targetPanel;
	}

	@Override
	public final void mouseClicked(MouseEvent event)
	{
		int columnIndex = panel.sortedTable.getColumnModel().getColumnIndexAtX(event.getX());
		if (panel.sortColumn == columnIndex)
		{
			panel.sortAscending = (!panel.sortAscending);
		}
		else
		{
			panel.sortAscending = true;
			panel.sortColumn = columnIndex;
		}
		panel.dataModel.sortBy(panel.sortColumn, panel.sortAscending);
		return;
	}
}
