// Stand-in for Apple's Cocoa-Java bridge (gone from macOS): only the members TrayMenuMac calls.
package com.apple.cocoa.application;

import java.util.ArrayList;
import java.util.List;

public class NSMenu {

  private final List<NSMenuItem> items = new ArrayList<>();

  public void addItem(final NSMenuItem item) {
    this.items.add(item);
  }
}
