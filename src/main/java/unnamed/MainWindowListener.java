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

	@Override
	public final void windowDeiconified(WindowEvent event) {
		if (owner.trayController != null) {
			owner.updateTray();
		}
	}

	/**
	 * With the tray enabled (and there to show the window again), minimizing hides the frame. The
	 * tray is updated only when hideWhenMinimized is off and a tray controller exists.
	 */
	@Override
	public final void windowIconified(WindowEvent event) {
		if (Logger.config.autoStart && Logger.config.showTrayIcon) {
			if (Logger.config.keepAlive) {
				owner.frame.setVisible(false);
			} else if (owner.trayController != null) {
				owner.frame.setVisible(false);
				owner.updateTray();
			}
		}
	}
}
