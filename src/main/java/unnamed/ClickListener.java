/*
 * Forwards every action event to the owning frame's refreshLater and ignores the event itself.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClickListener implements ActionListener {

	private MainFrame owner;

	ClickListener(MainFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		owner.refreshLater();
	}
}
