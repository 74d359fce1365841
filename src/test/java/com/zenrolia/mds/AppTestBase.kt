/*
 * Shared Robolectric plumbing for the app's tests: activities started here are closed after each
 * test, modules come from MainActivity's React context, and pushes go straight to the messaging
 * service. The main looper is paused, so tests call idle or await to run posted and delayed work.
 */
package com.zenrolia.mds

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.react.bridge.Promise
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The app as Android and JavaScript reach it: started activities, registered modules, pushes. */
abstract class AppTestBase {
  protected val app: Application get() = RuntimeEnvironment.getApplication()
  protected val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
  private val started = mutableListOf<ActivityController<*>>()

  protected fun <T : Activity> start(cls: Class<T>, intent: Intent): T =
    Robolectric.buildActivity(cls, intent).also { started += it }.setup().get()

  protected fun startMain(): MainActivity = start(MainActivity::class.java, Intent(Intent.ACTION_MAIN))

  /**
   * Unchecked: a T that does not match the module's class fails only where the result is used.
   */
  @Suppress("UNCHECKED_CAST")
  protected fun <T> module(activity: MainActivity, name: String): T =
    activity.reactActivityDelegate.currentReactContext.getNativeModule(name) as T

  /** Hands a data message to the app's messaging service, as the FCM client does. */
  protected fun push(data: Map<String, String>) =
    Robolectric.setupService(MyFirebaseMessagingService::class.java)
      .onMessageReceived(RemoteMessage.Builder("x@fcm.googleapis.com").setData(data).build())

  /** The fake device plays the bundled chime only once it knows it. */
  protected fun knowChime() = ShadowMediaPlayer.addMediaInfo(
    DataSource.toDataSource(app, Uri.parse("android.resource://${app.packageName}/${R.raw.order_ring_chime}")),
    ShadowMediaPlayer.MediaInfo(3000, 0),
  )

  /**
   * Moves the paused main looper's clock forward by ms and runs what falls due; with 0 it runs
   * only what is due now.
   */
  protected fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

  /** Waits for work on the app's background threads. */
  protected fun await(done: () -> Boolean) {
    // Ten-second deadline; each 20 ms pass also idles the main looper, so work that the background
    // threads post back to it can finish.
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
      check(System.currentTimeMillis() < end) { "timed out" }
      Thread.sleep(20)
      idle()
    }
  }

  protected fun views(v: View): List<View> =
    if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)

  protected fun texts(v: View) = views(v).filterIsInstance<TextView>().map { it.text.toString() }

  @After
  fun closeRingsAndActivities() {
    // Closes any ring a test left, and the half second of idling lets delayed closing work run
    // before the activities are closed.
    OrderRingHost.dismiss(app, "")
    idle(500)
    started.forEach { it.close() }
  }

  /**
   * Keeps only the last resolved value and rejection code; messages and throwables are dropped.
   */
  class RecordingPromise : Promise {
    var value: Any? = null
    var code: String? = null

    override fun resolve(value: Any?) {
      this.value = value
    }

    override fun reject(code: String?, message: String?, throwable: Throwable?) {
      this.code = code
    }
  }
}
