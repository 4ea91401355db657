// Stand-in for Apple's Cocoa-Java bridge (gone from macOS): only the members TrayMenuMac calls.
package com.apple.cocoa.foundation;

public class NSData {

  private final byte[] bytes;

  public NSData(final byte[] bytes) {
    this.bytes = bytes;
  }
}
