/*
 * On action, applies the owner profile's pending directories, then updates the frame's stop and
 * pause buttons.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RefreshAction extends AbstractAction {

	private MainFrame owner;

	RefreshAction(MainFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		owner.profile.applyPendingDirectories();
		owner.updateStopPauseButtons();
	}
}
