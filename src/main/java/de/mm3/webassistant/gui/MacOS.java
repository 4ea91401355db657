package de.mm3.webassistant.gui;

import unnamed.MacApplication;

/**
 * Adjusts the Mac OS application menu.
 */
public class MacOS {

  /**
   * Private Constructor
   */
  private MacOS() {
  }

  /**
   * Removes the About and Preferences menu items.
   */
  public static void mac() {
    // The shared application is fetched first; its delegate is cleared only after both items are
    // removed.
    final MacApplication macApp = MacApplication.getInstance();
    MacApplication.application.removeAboutMenuItem();
    MacApplication.application.removePreferencesMenuItem();
    macApp.handler = null;
  }

}
