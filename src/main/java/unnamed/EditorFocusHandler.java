/*
 * When the watched component loses focus permanently while the shared table is editing, commits
 * the edit and removes the editor. Temporary focus losses, such as a window being deactivated, are
 * ignored.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class EditorFocusHandler implements FocusListener {

	private SessionLabels tableHolder;

	EditorFocusHandler(SessionLabels t) {
		tableHolder = t;
	}

	@Override
	public final void focusLost(FocusEvent e) {
		if(!e.isTemporary() && tableHolder.table.isEditing()) {
			tableHolder.table.getCellEditor().stopCellEditing();
			tableHolder.table.removeEditor();
		}
	}

	@Override
	public final void focusGained(FocusEvent e) {
	}
}
