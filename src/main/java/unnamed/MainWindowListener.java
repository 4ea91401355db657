package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MainWindowListener extends WindowAdapter {

	private MainFrame owner;

	MainWindowListener(MainFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void windowClosing(WindowEvent event) {
		owner.saveState();
	}

	/** The tray menu shows the window as shown once it has opened. */
	@Override
	public final void windowOpened(WindowEvent event) {
		owner.updateTray();
	}

	@Override
	public final void windowDeiconified(WindowEvent event) {
		if (owner.trayController != null) {
			owner.updateTray();
		}
	}

	/**
	 * With the option to hide the minimized window (keepAlive, cleared when no tray icon could be
	 * installed), minimizing hides the frame: on the Mac, whose dock menu brings it back, or where
	 * a tray controller exists. Otherwise it stays minimized. The tray menu follows either way.
	 */
	@Override
	public final void windowIconified(WindowEvent event) {
		if (Logger.config.keepAlive) {
			if (Platform.isMac) {
				owner.frame.setVisible(false);
			} else if (owner.trayController != null) {
				owner.frame.setVisible(false);
			}
		}
		owner.updateTray();
	}
}
