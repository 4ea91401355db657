package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * F1 in the main window: opens the help page of the control the status bar describes (the help
 * page itself when none).
 */
final class HelpAction extends AbstractAction {

	private final MainFrame owner;

	HelpAction(final MainFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		HelpAction.open(this.owner);
	}

	static void open(final MainFrame owner) {
		final Config2 config = Config2.instance;
		config.openUrl(config.resolveUrl(owner.currentHelp != null ? owner.currentHelp : LocalizedLabels.helpPage, null));
	}
}
