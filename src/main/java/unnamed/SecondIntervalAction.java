package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Sets the second cache interval (images) of the current surf set from its combo.
 */
final class SecondIntervalAction extends AbstractAction {

	private final MainFrame owner;

	SecondIntervalAction(final MainFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		final DateValue selected = (DateValue) this.owner.secondIntervalCombo.getSelectedItem();
		// a separator row holds null
		if (selected != null) {
			this.owner.profile.ttlSecondary = selected.value;
			this.owner.profile.updateTtl();
			this.owner.updateTray();
		}
	}
}
