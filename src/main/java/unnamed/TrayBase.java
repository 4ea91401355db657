package unnamed;

import java.awt.Image;

/**
 * The tray icon and menu of the main window (TrayMenuController on systems with a tray).
 */
public abstract class TrayBase {

	/** The main window whose state and actions the tray repeats. */
	static MainFrame mainFrame;

	protected static final Config2 config = Config2.instance;

	/** Tray images for automatic and manual mode. */
	protected Image defaultIcon;

	protected Image manualIcon;

	protected TrayBase() {
		TrayBase.mainFrame = MainFrame.getInstance();
	}

	/** Adds the icon to the system tray; throws when there is none. */
	public abstract void install() throws Exception;

	/** Builds the menu again (after the surf sets or the pending folders changed). */
	public abstract void buildMenu();

	/** Brings the items, the tooltip and the image up to date. */
	public abstract void refreshMenu();

	/** Removes the icon from the tray. */
	public abstract void uninstall();
}
