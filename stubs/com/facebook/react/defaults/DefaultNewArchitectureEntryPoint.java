// Stand-in for React Native's DefaultNewArchitectureEntryPoint: fabricEnabled stays false until
// load(), which this app does not call.
package com.facebook.react.defaults;

public final class DefaultNewArchitectureEntryPoint {
  public static boolean fabricEnabled = false;

  private DefaultNewArchitectureEntryPoint() {}
}
