package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Sets the first cache interval (pages) of the current surf set from its combo.
 */
final class FirstIntervalAction extends AbstractAction {

	private final MainFrame owner;

	FirstIntervalAction(final MainFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		final DateValue selected = (DateValue) this.owner.firstIntervalCombo.getSelectedItem();
		// a separator row holds null
		if (selected != null) {
			this.owner.profile.ttlPrimary = selected.value;
			this.owner.profile.updateTtl();
			this.owner.updateTray();
		}
	}
}
