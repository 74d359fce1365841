/*
 * Hands React Native the app's four native modules, each built on the same application context;
 * MainApplication lists this package as its host's only package.
 */
package com.zenrolia.mds

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/** The app's native modules: NativeModules.OrderRing, .ChatNotify, .PermissionsModule, .ScanBeep. */
class AppPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(
      OrderRingModule(reactContext),
      ChatNotifyModule(reactContext),
      PermissionsModule(reactContext),
      ScanBeepModule(reactContext),
    )
}
