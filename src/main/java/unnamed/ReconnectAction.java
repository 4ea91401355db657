/*
 * Swing action that, when fired, defers the owner's showProgressDialog to a later event-queue turn
 * through ReconnectRunnable.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

final class ReconnectAction extends AbstractAction {

	final MainFrame owner;

	ReconnectAction(MainFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		SwingUtilities.invokeLater(new ReconnectRunnable(this));
	}
}
