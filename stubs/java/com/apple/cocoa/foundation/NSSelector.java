// Stand-in for Apple's Cocoa-Java bridge (gone from macOS): only the members TrayMenuMac calls.
package com.apple.cocoa.foundation;

public class NSSelector {

  private final String name;
  private final Class<?>[] parameterTypes;

  public NSSelector(final String name, final Class<?>[] parameterTypes) {
    this.name = name;
    this.parameterTypes = parameterTypes;
  }
}
