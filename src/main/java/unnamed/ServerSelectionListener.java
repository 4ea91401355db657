/*
 * On action, passes the profile currently selected in the owner's profile combo to the owner's
 * setProfile. A selected item that is not a Profile fails the cast.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ServerSelectionListener implements ActionListener {

	private MainFrame owner;

	ServerSelectionListener(MainFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		owner.setProfile((Profile) owner.profileCombo.getSelectedItem());
	}
}
