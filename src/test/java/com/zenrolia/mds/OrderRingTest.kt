/*
 * Tests the order ring on each surface: JavaScript while MainActivity is in front, the in-app
 * card, the system overlay, and OrderRingActivity from the full-screen notification. Each test
 * reaches the ring by push, module call or intent, drives it by touch, keys, countdown or
 * ring_stop, and checks the sound, the card's text, the windows and the launched intent. knowChime
 * registers the chime with the fake media player; without it nothing rings.
 */
package com.zenrolia.mds

import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.os.SystemClock
import android.os.Vibrator
import android.provider.Settings
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class OrderRingTest : AppTestBase() {
  private val order = mapOf("type" to "new_order", "order_id" to "42", "customer_name" to "Ravi", "amount" to "₹ 450")
  /**
   * Same id the service computes: "42".hashCode() is 1662, so 8000 + 1662 = 9662.
   */
  private val nid = MyFirebaseMessagingService.notifIdFor(order)

  /**
   * Calls the module as JavaScript would, then idles so the posted UI work runs.
   */
  private fun show(main: MainActivity, vararg entries: Pair<String, String>) {
    val map = Arguments.createMap()
    for ((k, v) in entries) map.putString(k, v)
    module<OrderRingModule>(main, "OrderRing").show(map)
    idle()
  }

  /**
   * Fails unless exactly one card is in the tree.
   */
  private fun card(root: ViewGroup) = views(root).filterIsInstance<OrderRingCard>().single()

  /** Drags the knob past the end of the slider, as a finger would. */
  private fun slide(card: OrderRingCard) {
    // Child 2 is taken as the knob; the three events share one timestamp and jump x from 0 to
    // 2000.
    val knob = views(card).filterIsInstance<SlideToAcceptView>().single().getChildAt(2)
    val t = SystemClock.uptimeMillis()
    for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 2000f, MotionEvent.ACTION_UP to 2000f)) {
      knob.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 0f, 0))
    }
  }

  /**
   * No activity in front and no overlay permission, so the service posts the full-screen
   * notification.
   */
  private fun postOrderNotification(): Notification {
    push(order)
    return notifications.getNotification(nid)
  }

  @Test
  fun orderPushWithNothingInFrontPostsTheFullScreenNotification() {
    val n = postOrderNotification()
    // The full-screen intent targets OrderRingActivity and carries the order's data.
    assertEquals(OrderRingActivity::class.java.name, shadowOf(n.fullScreenIntent).savedIntent.component!!.className)
    assertEquals("42", shadowOf(n.fullScreenIntent).savedIntent.getStringExtra("order_id"))
    assertEquals("Silence", n.actions.single().title)
    // ring_stop cancels the notification under the same id.
    push(mapOf("type" to "ring_stop", "order_id" to "42"))
    assertNull(notifications.getNotification(nid))
  }

  @Test
  fun orderPushWithOverlayPermissionRingsTheOverlayUntilStopped() {
    knowChime()
    // With overlay permission on, the push rings in a window over other apps.
    ShadowSettings.setCanDrawOverlays(true)
    push(order)
    idle()
    val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java))
    // The overlay is the one window the fake window manager holds.
    val overlay = windows.views.single() as ViewGroup
    assertTrue(texts(card(overlay)).containsAll(listOf("New order #42", "Ravi", "₹ 450")))
    assertTrue(OrderRingHost.isRinging())

    // A change notified on a system volume setting turns the sound off.
    app.contentResolver.notifyChange(Settings.System.getUriFor(Settings.System.VOLUME_SETTINGS_INT[3]), null)
    idle()
    assertFalse(OrderRingHost.isRinging())

    push(mapOf("type" to "ring_stop", "order_id" to "42", "reason" to "taken"))
    idle()
    // taken marks the card, which stays briefly; within 2.5 s the overlay window is removed.
    assertTrue(texts(overlay).contains("Order taken"))
    idle(2500)
    assertTrue(windows.views.isEmpty())
  }

  @Test
  fun orderPushInFrontGoesToJavaScriptAndShowRingsInApp() {
    knowChime()
    val main = startMain()
    val ring = module<OrderRingModule>(main, "OrderRing")
    // The constants JavaScript reads to learn that native rings exist.
    assertEquals(mapOf("hasInAppRing" to true, "hasNativeCard" to true), ring.constants)
    push(order)
    // The push is emitted to JavaScript as [event name, order map] instead of ringing natively.
    val event = main.reactActivityDelegate.currentReactContext.emittedEvents.single()
    assertEquals(MyFirebaseMessagingService.EVENT_NEW_ORDER, event[0])
    assertEquals("42", (event[1] as ReadableMap).getString("order_id"))

    // A value that is not a string is left out; the ring still shows.
    ring.show(Arguments.createMap().apply {
      putString("order_id", "42")
      putString("customer_name", "Ravi")
      putBoolean("paid", true)
    })
    idle()
    val content = main.findViewById<ViewGroup>(android.R.id.content)!!
    assertTrue(texts(card(content)).contains("Ravi"))
    assertTrue(OrderRingHost.isRinging())
  }

  @Test
  fun emitReportsFalseWhenNoAppRuns() {
    // Once the only MainActivity is closed, emit has no app to reach and reports false.
    Robolectric.buildActivity(MainActivity::class.java).setup().close()
    assertFalse(OrderRingModule.emit(MyFirebaseMessagingService.EVENT_NEW_ORDER, order))
  }

  @Test
  fun slidingAcceptsStopsTheSoundAndOpensTheOrder() {
    knowChime()
    val main = startMain()
    // Posted under the order's id so the test can see accepting cancel it.
    app.getSystemService(NotificationManager::class.java)!!.notify(nid, Notification())
    show(main, "order_id" to "42")
    val content = main.findViewById<ViewGroup>(android.R.id.content)!!
    slide(card(content))
    // Accepting stops the sound, cancels the notification and marks the card at once; the order
    // opens after a delay of up to a second.
    assertFalse(OrderRingHost.isRinging())
    assertNull(notifications.getNotification(nid))
    assertTrue(texts(content).contains("Accepted"))
    idle(1000)
    val opened = shadowOf(main).nextStartedActivity
    assertEquals(MainActivity::class.java.name, opened.component!!.className)
    assertEquals("42", opened.getStringExtra("order_id"))
    assertTrue(opened.getBooleanExtra("accept", false))
    // The card has been removed, leaving the content view's one other child.
    assertEquals(1, content.childCount)
  }

  @Test
  fun jsStopClosesOnlyThatOrdersRingAndMovedKeepsTheCard() {
    knowChime()
    val main = startMain()
    val ring = module<OrderRingModule>(main, "OrderRing")
    val content = main.findViewById<ViewGroup>(android.R.id.content)!!
    show(main, "order_id" to "42")
    app.getSystemService(NotificationManager::class.java)!!.notify(nid, Notification())
    // A stop for another order leaves this ring alone.
    ring.stop("43")
    idle()
    assertTrue(OrderRingHost.isRinging())
    ring.stop("42")
    idle(500)
    assertFalse(OrderRingHost.isRinging())
    assertNull(notifications.getNotification(nid))
    // Unlike moved below, a JavaScript stop removes the card.
    assertEquals(1, content.childCount)

    show(main, "order_id" to "44")
    // moved stops the sound but keeps the card, still there after 3 s, with its status.
    push(mapOf("type" to "ring_stop", "order_id" to "44", "reason" to "moved"))
    idle(3000)
    assertFalse(OrderRingHost.isRinging())
    assertTrue(texts(card(content)).contains("Order moved"))
  }

  @Test
  fun lateCloseOfAnEarlierRingLeavesTheNewerRing() {
    knowChime()
    val main = startMain()
    val content = main.findViewById<ViewGroup>(android.R.id.content)!!
    show(main, "order_id" to "42")
    slide(card(content))
    // 43 is shown before 42's delayed close; that close must not take 43's card.
    show(main, "order_id" to "43")
    idle(1000)
    assertEquals("42", shadowOf(main).nextStartedActivity.getStringExtra("order_id"))
    assertTrue(OrderRingHost.isRinging())
    assertTrue(texts(card(content)).contains("New order #43"))

    push(mapOf("type" to "ring_stop", "order_id" to "43", "reason" to "taken"))
    // The same race through ring_stop: 43's taken close comes after 44 is shown and leaves 44
    // ringing.
    show(main, "order_id" to "44")
    idle(3000)
    assertTrue(OrderRingHost.isRinging())
    assertTrue(texts(card(content)).contains("New order #44"))
  }

  @Test
  fun countdownRunningOutStopsTheSoundAndKillsTheSlider() {
    knowChime()
    val main = startMain()
    // With countdown 10, ten ticks one second apart take the count 9, 8, … 0; the tenth marks the
    // slider dead and runs onExpire.
    show(main, "order_id" to "42", "countdown" to "10")
    assertTrue(OrderRingHost.isRinging())
    idle(10_000)
    assertFalse(OrderRingHost.isRinging())
    assertTrue(texts(main.window.decorView).contains("Time up — order missed"))
  }

  @Test
  fun lockScreenRingShowsClockAndCardAndDismissesTheKeyguardFirst() {
    knowChime()
    // Overlay is allowed, but not over the locked keyguard: the full-screen notification rings.
    ShadowSettings.setCanDrawOverlays(true)
    val keyguard = shadowOf(app.getSystemService(KeyguardManager::class.java))
    keyguard.setKeyguardLocked(true)
    val ringIntent = shadowOf(postOrderNotification().fullScreenIntent).savedIntent
    val activity = start(OrderRingActivity::class.java, ringIntent)
    // Starting the ring activity cancels its notification.
    assertNull(notifications.getNotification(nid))
    assertTrue(OrderRingHost.isRinging())
    val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
    // A clock text such as 9:41 is shown.
    assertTrue(texts(root).any { Regex("""\d{1,2}:\d{2}""").matches(it) })
    val card = card(root)
    // The card sits at the bottom of the lock-screen layout.
    assertEquals(Gravity.BOTTOM, (card.layoutParams as FrameLayout.LayoutParams).gravity)

    slide(card)
    idle(1000)
    // While locked, accepting launches nothing; unlocking lets the accept intent go out and the
    // activity finish.
    assertNull(shadowOf(activity).nextStartedActivity)
    keyguard.setKeyguardLocked(false)
    idle()
    assertTrue(shadowOf(activity).nextStartedActivity.getBooleanExtra("accept", false))
    assertTrue(activity.isFinishing)
  }

  @Test
  fun volumeBackAndTheSilenceActionSilenceButLeaveTheCard() {
    knowChime()
    val n = postOrderNotification()
    val ringIntent = shadowOf(n.fullScreenIntent).savedIntent
    // Volume-down, back and the notification's Silence action, each tried on a fresh
    // OrderRingActivity from the same intent.
    val silencers = listOf<(OrderRingActivity) -> Unit>(
      { it.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)) },
      { it.onBackPressed() },
      { n.actions.single().actionIntent.send() },
    )
    for (silence in silencers) {
      val activity = start(OrderRingActivity::class.java, ringIntent)
      assertTrue(OrderRingHost.isRinging())
      silence(activity)
      idle()
      assertFalse(OrderRingHost.isRinging())
      // Silencing keeps the activity and the card; the status line shows Silenced.
      assertFalse(activity.isFinishing)
      assertTrue(texts(activity.window.decorView).contains("🔕 Silenced"))
    }
  }

  @Test
  fun ringPlaysTheServerToneWhenThereElseTheChimeAndVibrates() {
    val main = startMain()
    // A non-empty file at the tone path, with media info for its path so the fake player can play
    // it.
    val tone = File(app.filesDir, "order_tone.mp3").apply { writeBytes(ByteArray(64)) }
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone.absolutePath), ShadowMediaPlayer.MediaInfo(3000, 0))
    show(main, "order_id" to "42")
    assertTrue(OrderRingHost.isRinging())
    // Ringing also starts the vibrator.
    assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)

    tone.delete()
    show(main, "order_id" to "43")
    // With the tone gone and the chime not yet known to the fake player, nothing can play.
    assertFalse(OrderRingHost.isRinging())
    knowChime()
    show(main, "order_id" to "44")
    assertTrue(OrderRingHost.isRinging())
  }
}
