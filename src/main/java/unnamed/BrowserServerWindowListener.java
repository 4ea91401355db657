package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the "Browser Server Protocol" window switches its option off.
 */
final class BrowserServerWindowListener extends WindowAdapter {

	private final MainFrame owner;

	BrowserServerWindowListener(final MainFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void windowClosing(final WindowEvent event) {
		Config2.instance.showBrowserServerLog = false;
		event.getWindow().dispose();
		this.owner.browserServerFrame = null;
	}
}
