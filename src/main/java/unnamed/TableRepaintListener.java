/*
 * Repaints the whole table only when a change names column 3. Events covering all columns report
 * -1 and are ignored.
 */
package unnamed;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

final class TableRepaintListener implements TableModelListener {

	private SessionLabels owner;

	TableRepaintListener(SessionLabels sl) {
		owner = sl;
	}

	@Override
	public final void tableChanged(TableModelEvent e) {
		if(e.getColumn() == 3)
			owner.table.repaint();
	}
}
