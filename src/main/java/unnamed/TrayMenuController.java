/*
 * Builds and keeps up the system-tray icon and its popup menu for the shared main frame. install()
 * creates each menu item once, wires it to one of the frame's actions or to a listener, calls
 * buildMenu, and then adds the icon to the system tray. buildMenu puts a new popup together from
 * those items according to the feature flags, then calls refreshMenu. refreshMenu brings enabled
 * states, checkmarks, the tooltip and the icon image in line with the frame's current profile.
 * buildMenu and refreshMenu use fields that install sets, so install has to run first.
 */
package unnamed;

import java.awt.CheckboxMenuItem;
import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;

public final class TrayMenuController extends TrayBase {

	private TrayIcon trayIcon;
	private PopupMenu popupMenu;
	private CheckboxMenuItem showWindowItem;
	private MenuItem exitItem;
	private MenuItem disconnectItem;
	private MenuItem reconnectItem;
	private CheckboxMenuItem startupItem;
	private Menu serverMenu;
	/**
	 * One checkbox per profile in config.output, rebuilt on each buildMenu call.
	 */
	private CheckboxMenuItem[] serverItems;
	private MenuItem settingsItem;
	private Menu leftMenu;
	private Menu rightMenu;
	/**
	 * Fifteen slots that run parallel to MainFrame.INTERVAL_OPTIONS. Slots for null options stay
	 * null.
	 */
	private CheckboxMenuItem[] leftItems;
	private CheckboxMenuItem[] rightItems;
	private CheckboxMenuItem alwaysOnTopItem;

	@Override
	public final void install() {
		// Any exception here, including a platform without a system tray, ends installation with
		// no icon added and goes to the caller, which then runs without a tray.
		try {
			exitItem = new MenuItem(Messages.get(0x415));
			exitItem.addActionListener(new ExitListener());
			showWindowItem = new CheckboxMenuItem(Messages.get(0x2C4));
			showWindowItem.addItemListener(new ActionItemListener(mainFrame.pauseAction));
			disconnectItem = new MenuItem(Messages.get(0x125));
			disconnectItem.addActionListener(mainFrame.startAction);
			reconnectItem = new MenuItem(Messages.get(0x320));
			reconnectItem.addActionListener(mainFrame.dialogAction);
			startupItem = new CheckboxMenuItem(Messages.get(0x416));
			startupItem.addItemListener(new WindowVisibilityListener());
			settingsItem = new MenuItem(Messages.get(FeatureFlags.newMenus ? 0x2C3 : 0x3EF));
			settingsItem.addActionListener(mainFrame.stopAction);
			leftMenu = new Menu(Messages.get(0x2C2));
			rightMenu = new Menu(Messages.get(0x2C1));
			DateValue[] options = MainFrame.INTERVAL_OPTIONS;
			// The length is fixed at 15, so INTERVAL_OPTIONS needs at least 15 elements.
			leftItems = new CheckboxMenuItem[15];
			rightItems = new CheckboxMenuItem[leftItems.length];

			// A null entry in the option list marks a separator.
			for (int i = 0; i < leftItems.length; ++i) {
				DateValue option;
				if ((option = MainFrame.INTERVAL_OPTIONS[i]) != null) {
					leftItems[i] = new CheckboxMenuItem(option.toString());
					// A change to either checkbox queues selection of this option's value in the
					// matching interval combo.
					leftItems[i].addItemListener(new IndexSyncListener(option.value, mainFrame.firstIntervalCombo));
					leftMenu.add(leftItems[i]);
					rightItems[i] = new CheckboxMenuItem(option.toString());
					rightItems[i].addItemListener(new IndexSyncListener(option.value, mainFrame.secondIntervalCombo));
					rightMenu.add(rightItems[i]);
				} else {
					leftMenu.addSeparator();
					rightMenu.addSeparator();
				}
			}

			alwaysOnTopItem = new CheckboxMenuItem(Messages.get(0x2C0));
			alwaysOnTopItem.addItemListener(new ActionItemListener(mainFrame.toggleAction));
			Font font;
			if ((font = alwaysOnTopItem.getFont()) != null) {
				font.deriveFont(1);
				alwaysOnTopItem.setFont(font);
			}

			// Two icon images from fixed slots of AppIcons.images: the default one and the one
			// shown in manual mode.
			defaultIcon = Toolkit.getDefaultToolkit().createImage(AppIcons.images[30]);
			manualIcon = Toolkit.getDefaultToolkit().createImage(AppIcons.images[31]);
			// The icon starts with an empty popup, which buildMenu replaces.
			trayIcon = new TrayIcon(defaultIcon, "", new PopupMenu());
			this.buildMenu();
			trayIcon.addActionListener(mainFrame.toggleAction);
			// The icon is added last, so it appears only after its menu is complete.
			SystemTray.getSystemTray().add(trayIcon);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public final void buildMenu() {
		// A new popup is built on each call, so the server submenu follows the current profile
		// list, while the items themselves are reused.
		popupMenu = new PopupMenu();
		popupMenu.add(exitItem);
		popupMenu.addSeparator();
		if (FeatureFlags.newMenus) {
			// showWindowItem is listed, already checked, only while the profile has pending
			// directories.
			if (mainFrame.profile.pendingDirectories != null) {
				showWindowItem.setState(true);
				popupMenu.add(showWindowItem);
			}

			popupMenu.add(disconnectItem);
		}

		popupMenu.add(reconnectItem);
		if (FeatureFlags.newMenus) {
			serverMenu = new Menu(Messages.get(0x3EF));
			ProfileListModel profiles = config.output;
			// Example: three profiles give three checkbox items, followed by a separator and
			// settingsItem.
			serverItems = new CheckboxMenuItem[profiles.getSize()];

			for (int i = 0; i < serverItems.length; ++i) {
				Profile profile = profiles.getProfile(i);
				serverItems[i] = new CheckboxMenuItem(profile.name);
				serverItems[i].addItemListener(new ServerSelectListener(profile));
				serverMenu.add(serverItems[i]);
			}

			serverMenu.addSeparator();
			serverMenu.add(settingsItem);
			popupMenu.add(serverMenu);
		} else {
			popupMenu.add(settingsItem);
		}

		if (FeatureFlags.profileMenus) {
			popupMenu.add(leftMenu);
			popupMenu.add(rightMenu);
		}

		popupMenu.add(alwaysOnTopItem);
		popupMenu.add(startupItem);
		// States are brought up to date before the menu is handed to the icon.
		this.refreshMenu();
		trayIcon.setPopupMenu(popupMenu);
	}

	@Override
	public final void refreshMenu() {
		// busy is 1 while the profile has pending directories. During that time the disconnect
		// item is disabled, and the server submenu too when it exists, while the server checkmarks
		// and settingsItem are left as they were.
		int busy = mainFrame.profile.pendingDirectories != null ? 1 : 0;
		disconnectItem.setEnabled(mainFrame.startAction.isEnabled() && busy == 0);
		reconnectItem.setEnabled(mainFrame.dialogAction.isEnabled());
		if (busy != 0) {
			if (FeatureFlags.newMenus) {
				serverMenu.setEnabled(false);
			}
		} else {
			if (FeatureFlags.newMenus) {
				serverMenu.setEnabled(true);
				int selected = config.output.selectedIndex;

				// Checks only the item at the configured selected index; an index outside the
				// array leaves every item unchecked.
				for (int i = serverItems.length; i-- > 0; ) {
					serverItems[i].setState(i == selected);
				}
			}

			settingsItem.setEnabled(mainFrame.stopAction.isEnabled());
		}

		boolean manual = mainFrame.profile.manualMode;
		long primary;
		if (FeatureFlags.profileMenus) {
			primary = mainFrame.profile.ttlPrimary;
			long secondary = mainFrame.profile.ttlSecondary;

			// An interval checkbox is checked when its value equals the primary or secondary ttl,
			// and it is enabled only in manual mode.
			for (int i = 0; i < 15; ++i) {
				DateValue option;
				if ((option = MainFrame.INTERVAL_OPTIONS[i]) != null) {
					long value = option.value;
					leftItems[i].setState(primary == value);
					rightItems[i].setState(secondary == value);
					leftItems[i].setEnabled(manual);
					rightItems[i].setEnabled(manual);
				}
			}
		}

		// alwaysOnTopItem is checked outside manual mode and set to a bold copy of its font (style
		// 1 is BOLD).
		alwaysOnTopItem.setState(!manual);
		Font font;
		if ((font = alwaysOnTopItem.getFont()) != null) {
			Font boldFont;
			boldFont = font.deriveFont(1);
			alwaysOnTopItem.setFont(boldFont);
		}

		// An iconified frame (state bit 1) counts as not visible.
		boolean visible;
		if ((visible = mainFrame.frame.isVisible()) && (mainFrame.frame.getExtendedState() & 1) > 0) {
			visible = false;
		}

		startupItem.setState(visible);
		// With new menus, the tooltip is a message, then ": ", then config.host2's name. Otherwise
		// it is one of two messages, chosen by manual mode.
		trayIcon.setToolTip(FeatureFlags.newMenus ? new StringBuilder(30).append(Messages.get(0x3ED)).append(": ").append(config.host2.name).toString() : Messages.get(manual ? 0x436 : 0x435));

		try {
			// A failure while swapping the image is dropped, so it does not leave refreshMenu.
			trayIcon.setImage(manual ? manualIcon : defaultIcon);
		} catch (Exception e) {
		}
	}

	@Override
	public final void uninstall() {
		// Removes only the icon; the menu items stay in their fields.
		SystemTray.getSystemTray().remove(trayIcon);
	}
}
