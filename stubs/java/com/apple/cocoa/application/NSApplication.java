// Stand-in for Apple's Cocoa-Java bridge (gone from macOS): only the members TrayMenuMac calls.
// It never runs on Linux, where Platform.isMac is false.
package com.apple.cocoa.application;

public class NSApplication {

  private static final NSApplication shared = new NSApplication();

  private NSImage iconImage;
  private Object delegate;

  public static NSApplication sharedApplication() {
    return shared;
  }

  public void setApplicationIconImage(final NSImage image) {
    this.iconImage = image;
  }

  public void setDelegate(final Object delegate) {
    this.delegate = delegate;
  }
}
