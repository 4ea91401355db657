// Stand-in for Apple's Java application-menu class (com.apple.eawt, not available off the Mac):
// only the members MacApplication calls. It never runs on Linux (Platform.isMac is false there).
package com.apple.eawt;

public class Application {

  private static final Application instance = new Application();

  private boolean about;
  private boolean aboutEnabled;
  private boolean preferences;
  private boolean preferencesEnabled;

  public static Application getApplication() {
    return instance;
  }

  public void addAboutMenuItem() {
    this.about = true;
  }

  public void removeAboutMenuItem() {
    this.about = false;
  }

  public void setEnabledAboutMenu(final boolean enabled) {
    this.aboutEnabled = enabled;
  }

  public void addPreferencesMenuItem() {
    this.preferences = true;
  }

  public void removePreferencesMenuItem() {
    this.preferences = false;
  }

  public void setEnabledPreferencesMenu(final boolean enabled) {
    this.preferencesEnabled = enabled;
  }
}
