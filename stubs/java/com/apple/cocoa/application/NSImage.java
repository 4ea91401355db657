// Stand-in for Apple's Cocoa-Java bridge (gone from macOS): only the members TrayMenuMac calls.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSData;

public class NSImage {

  private final NSData data;

  public NSImage(final NSData data) {
    this.data = data;
  }
}
