/*
 * Robolectric tests of MainActivity itself: what a launch sets up, how volume keys act with and
 * without a ring, and what back does.
 */
package com.zenrolia.mds

import android.view.KeyEvent
import android.view.WindowManager
import com.facebook.react.bridge.Arguments
import expo.modules.splashscreen.SplashScreenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest : AppTestBase() {
  @Test
  fun startsWithScreenOnSplashAndTheFourModules() {
    // Fails at once if the scan sound is missing from res/raw or renamed there.
    assertEquals("scan_ok", app.resources.getResourceEntryName(R.raw.scan_ok))
    val activity = startMain()
    assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
    assertSame(activity, SplashScreenManager.getRegisteredActivity())
    assertEquals("main", activity.reactActivityDelegate.mainComponentName)
    val names = activity.reactActivityDelegate.currentReactContext.nativeModules.map { it.name }
    assertEquals(setOf("OrderRing", "ChatNotify", "PermissionsModule", "ScanBeep"), names.toSet())
  }

  @Test
  fun volumeKeysSilenceALiveRingOtherwisePassThrough() {
    knowChime()
    val activity = startMain()
    val down = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)
    // With nothing ringing, the key is not consumed and passes on to the system.
    assertFalse(activity.dispatchKeyEvent(down))
    module<OrderRingModule>(activity, "OrderRing").show(Arguments.createMap().apply { putString("order_id", "7") })
    idle()
    assertTrue(OrderRingHost.isRinging())
    // While ringing, both the down and the up event are consumed; once the main looper runs, the
    // sound is off and the card stays, showing its silenced line.
    assertTrue(activity.dispatchKeyEvent(down))
    assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)))
    idle()
    assertFalse(OrderRingHost.isRinging())
    assertTrue(texts(activity.window.decorView).contains("🔕 Silenced"))
  }

  @Test
  fun backTakesTheDefaultPathOnApi35() {
    val activity = startMain()
    // Back finishes the activity rather than moving the task behind others.
    activity.onBackPressed()
    assertFalse(shadowOf(activity).isTaskMovedToBack)
    assertTrue(activity.isFinishing)
  }
}
