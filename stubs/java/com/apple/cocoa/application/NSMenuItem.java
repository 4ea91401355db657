// Stand-in for Apple's Cocoa-Java bridge (gone from macOS): only the members TrayMenuMac calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSSelector;

public class NSMenuItem {

  private String title;
  private NSSelector action;
  private String keyEquivalent;
  private int state;
  private boolean enabled = true;
  private Object target;
  private NSMenu submenu;

  public NSMenuItem() {
  }

  public NSMenuItem(final String title, final NSSelector action, final String keyEquivalent) {
    this.title = title;
    this.action = action;
    this.keyEquivalent = keyEquivalent;
  }

  public NSMenuItem separatorItem() {
    return new NSMenuItem();
  }

  public void setState(final int state) {
    this.state = state;
  }

  public void setTarget(final Object target) {
    this.target = target;
  }

  public void setEnabled(final boolean enabled) {
    this.enabled = enabled;
  }

  public void setSubmenu(final NSMenu submenu) {
    this.submenu = submenu;
  }
}
