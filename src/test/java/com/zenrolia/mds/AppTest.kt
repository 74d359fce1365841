package com.zenrolia.mds

import android.content.Intent
import android.view.WindowManager
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
  @Test
  fun startsAndRegistersModules() {
    val app = RuntimeEnvironment.getApplication()
    assertEquals("scan_ok", app.resources.getResourceEntryName(R.raw.scan_ok))
    val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
    assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
    val rc = activity.reactActivityDelegate.currentReactContext
    assertEquals(setOf("OrderRing", "ChatNotify", "PermissionsModule", "ScanBeep"), rc.nativeModules.map { it.name }.toSet())
  }
}
