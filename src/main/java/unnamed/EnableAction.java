package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Switches the current surf set between automatic and manual mode (button, tray item, tray icon).
 */
final class EnableAction extends AbstractAction {

	private final MainFrame owner;

	EnableAction(final MainFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		final Profile profile = this.owner.profile;
		profile.manualMode = !profile.manualMode;
		profile.updateProxyActive();
		this.owner.updateFromProfile();
	}
}
