package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * On action, calls the owner's onModelChanged; the event itself is ignored.
 */
final class ToggleAction extends AbstractAction {

	private MainFrame owner;

	ToggleAction(MainFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		owner.onModelChanged();
	}
}
