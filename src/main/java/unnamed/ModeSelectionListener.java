/*
 * On each action of the combo it listens to, copies the name of the profile selected in
 * SetupFrame.config.output into the mirror panel's current entry.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * sub-mode selection changes.
 */
final class ModeSelectionListener implements ActionListener {
	private MirrorPanel panel;

	/**
	 * @param panel the mirror panel
	 */
	ModeSelectionListener (final MirrorPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed (final ActionEvent e) {
		// Actions that arrive before the panel is initialized leave the entry unchanged.
		if (panel.initialized) {
			final Profile sel = (Profile) SetupFrame.config.output.getSelectedItem();
			((MirrorConfig) panel.currentEntry).profileName = sel.toString();
		}
	}
}
