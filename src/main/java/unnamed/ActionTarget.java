package unnamed;

import javax.swing.Action;

/**
 * Target of a dock menu item: the item's "run" selector runs an action of the main window.
 */
public final class ActionTarget {

	private final Action action;

	public ActionTarget(final Action action) {
		this.action = action;
	}

	public final void run() {
		this.action.actionPerformed(MainFrame.EMPTY_EVENT);
	}
}
