package de.mm3.webassistant.gui;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSMenu;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.foundation.NSData;
import com.apple.cocoa.foundation.NSSelector;

import java.io.InputStream;

import unnamed.ActionTarget;
import unnamed.ExposedByteBuffer;
import unnamed.Config2;
import unnamed.FeatureFlags;
import unnamed.IndexSyncTask;
import unnamed.Profile;
import unnamed.ProfileListModel;
import unnamed.ServerLoadTask;
import unnamed.Messages;
import unnamed.MainFrame;

/**
 * Creates the Mac OS dock menu.
 */
public class TrayMenuMac {

  /**
   * Created lazily by getInstance() and never replaced afterwards.
   */
  private static TrayMenuMac instance;

  /**
   * The GUI controller
   */
  public MainFrame controller;

  /**
   * Creates the singleton instance.
   *
   */
  private TrayMenuMac() {
    super();
  }

  /**
   * Returns the singleton instance, creates needed instance.
   *
   * @return The instance.
   */
  public static final TrayMenuMac getInstance() {
    // Only the first call sets the dock icon and registers the delegate; later calls return the
    // same instance unchanged.
    if (instance == null) {
      instance = new TrayMenuMac();
      final NSApplication application = NSApplication.sharedApplication();
      // loadAppIcon() uses instance.getClass(), so instance must already be assigned here.
      application.setApplicationIconImage(TrayMenuMac.loadAppIcon());
      application.setDelegate(instance);
    }
    return instance;
  }

  /**
   * Loads the apps application icon from the ico resource.
   *
   * @return The icon or null.
   */
  private static final NSImage loadAppIcon() {
    // A missing "/ico" resource or any read error yields null instead of an image.
    try {
      try (InputStream in = instance.getClass().getResourceAsStream("/ico")) {
        // The buffer size only sets the read chunk; the loop reads until end of stream.
        try (ExposedByteBuffer data = new ExposedByteBuffer(23539)) {
          byte buffer[] = new byte[23539];
          int length;
          while ((length = in.read(buffer, 0, buffer.length)) != -1) {
            data.write(buffer, 0, length);
          }
          in.close();
          data.flush();
          data.close();
          return new NSImage(new NSData(data.toByteArray()));
        }
      }
    }
    catch (Exception ex) {
      // nothing found
    }
    return null;
  }

  /**
   * One zero-argument "run" selector is shared by every actionable item; each item's target
   * decides what runs.
   */
  private static final NSSelector runSelector = new NSSelector("run", new Class[0]);

  /**
   * Without a controller the process exits at once with status 130; otherwise the controller shuts
   * down before termination is allowed.
   */
  public boolean applicationShouldTerminate(final NSApplication sender) {
    if (this.controller == null) {
      System.exit(130);
    }
    this.controller.shutdown();
    return true;
  }

  /**
   * Clicking the dock icon restores the window only when none is visible.
   */
  public boolean applicationShouldHandleReopen(final NSApplication app, final boolean hasVisibleWindows) {
    if ((this.controller != null) && !hasVisibleWindows) {
      this.controller.setWindowVisible(true);
    }
    return true;
  }

  /**
   * The menu is rebuilt on every request so that checkmarks and enabled states follow the current
   * profile. Returning null without a controller shows no custom items.
   */
  public NSMenu applicationDockMenu(final NSApplication sender) {
    if (this.controller == null) {
      return null;
    }
    final NSMenu retVal = new NSMenu();
    // A non-null pendingDirectories means the profile is paused.
    final boolean paused = (this.controller.profile.pendingDirectories != null);
    if (FeatureFlags.newMenus) {
      // While paused, a checked pause item is shown, and start is disabled with neither selector
      // nor target.
      if (paused) {
        final NSMenuItem pause = new NSMenuItem(Messages.get(708),
            TrayMenuMac.runSelector, "");
        pause.setState(1);
        pause.setTarget(new ActionTarget(this.controller.pauseAction));
        retVal.addItem(pause);
      }
      final NSMenuItem start = new NSMenuItem(Messages.get(293),
          paused ? null : TrayMenuMac.runSelector, "");
      start.setEnabled(!paused);
      if (!paused) {
        start.setTarget(new ActionTarget(this.controller.startAction));
      }
      retVal.addItem(start);
    }

    final NSMenuItem insertWorkspace = new NSMenuItem(Messages.get(800),
        TrayMenuMac.runSelector, "");
    insertWorkspace.setEnabled(this.controller.dialogAction.isEnabled());
    insertWorkspace
        .setTarget(new ActionTarget(this.controller.dialogAction));
    retVal.addItem(insertWorkspace);
    if (FeatureFlags.newMenus) {
      final ProfileListModel cb = Config2.instance.output;
      final NSMenu profiles = new NSMenu();
      final int selected = cb.selectedIndex;

      for (int a = 0; a < cb.getSize(); a++) {
        final Profile profile = cb.getProfile(a);
        final NSMenuItem profileItem = new NSMenuItem(
            profile.toString(),
            TrayMenuMac.runSelector, "");
        profileItem.setState(a == selected ? 1 : 0);
        profileItem.setTarget(new ServerLoadTask(this.controller, profile));
        profiles.addItem(profileItem);
      }

      profiles.addItem(new NSMenuItem().separatorItem());

      final NSMenuItem menuItem = new NSMenuItem(
          Messages.get(707),
          TrayMenuMac.runSelector, "");
      menuItem.setEnabled(this.controller.stopAction.isEnabled());
      menuItem.setTarget(new ActionTarget(this.controller.stopAction));
      profiles.addItem(menuItem);

      final NSMenuItem profile = new NSMenuItem(
          Messages.get(1007), null, "");
      // The profile submenu is disabled while paused.
      profile.setEnabled(!paused);
      profile.setSubmenu(profiles);
      retVal.addItem(profile);
    }
    else {
      // Without the profile menu, this item runs stopAction directly.
      final NSMenuItem menuItem = new NSMenuItem(
          Messages.get(1007),
          TrayMenuMac.runSelector, "");
      menuItem.setEnabled(this.controller.stopAction.isEnabled());
      menuItem.setTarget(new ActionTarget(this.controller.stopAction));
      retVal.addItem(menuItem);
    }

    final boolean manual = this.controller.profile.manualMode;

    if (FeatureFlags.profileMenus) {
      final NSMenu links = new NSMenu();
      final NSMenu bytes = new NSMenu();
      final long connectionCheck = this.controller.profile.ttlPrimary;
      final long bytePerSecond = this.controller.profile.ttlSecondary;
      // INTERVAL_OPTIONS must have at least 15 slots. A null slot becomes a separator in both
      // submenus so that they stay aligned.
      for (int a = 0; a < 15; a++) {
        if (MainFrame.INTERVAL_OPTIONS[a] != null) {
          final long value = MainFrame.INTERVAL_OPTIONS[a].value;

          final NSMenuItem interval = new NSMenuItem(
              MainFrame.INTERVAL_OPTIONS[a].toString(),
              TrayMenuMac.runSelector, "");
          // Only the option whose id equals the current ttlPrimary is checked; the second menu
          // compares with ttlSecondary.
          interval.setState(
              connectionCheck==value ? 1 : 0);
          interval.setTarget(
              new IndexSyncTask(
                  MainFrame.INTERVAL_OPTIONS[a].value,
                  this.controller.firstIntervalCombo));
          links.addItem(interval);

          final NSMenuItem interval2 = new NSMenuItem(
              MainFrame.INTERVAL_OPTIONS[a].toString(),
              TrayMenuMac.runSelector, "");
          interval2.setState(
              bytePerSecond==value ? 1 : 0);
          interval2.setTarget(
              new IndexSyncTask(
                  MainFrame.INTERVAL_OPTIONS[a].value,
                  this.controller.secondIntervalCombo));
          bytes.addItem(interval2);
        }
        else {
          links.addItem(new NSMenuItem().separatorItem());
          bytes.addItem(new NSMenuItem().separatorItem());
        }
      }

      final NSMenuItem linkTimeout = new NSMenuItem(
          Messages.get(706), null, "");
      linkTimeout.setSubmenu(links);
      // Both interval submenus are usable only in manual mode.
      linkTimeout.setEnabled(manual);
      retVal.addItem(linkTimeout);

      final NSMenuItem byteTimeout = new NSMenuItem(Messages.get(705),
          null, "");
      byteTimeout.setSubmenu(bytes);
      byteTimeout.setEnabled(manual);
      retVal.addItem(byteTimeout);
    }

    final NSMenuItem fullAutomatic = new NSMenuItem(Messages.get(704),
        TrayMenuMac.runSelector, "");
    // Checked exactly when manual mode is off.
    fullAutomatic.setState(!manual ? 1 : 0);
    fullAutomatic.setTarget(new ActionTarget(this.controller.toggleAction));
    retVal.addItem(fullAutomatic);

    return retVal;
  }

}
