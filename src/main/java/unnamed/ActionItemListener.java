package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Action;

/**
 * Runs an action of the main window when a tray check item is clicked.
 */
final class ActionItemListener implements ItemListener {

	private final Action action;

	ActionItemListener(final Action action) {
		this.action = action;
	}

	@Override
	public final void itemStateChanged(final ItemEvent event) {
		this.action.actionPerformed(MainFrame.EMPTY_EVENT);
	}
}
