package com.zenrolia.mds

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.lang.ref.WeakReference

// ════════════════════════════════════════════════════════════════════════
//  OrderRingModule — bridge between native order ringing and JS. Native
//  code emits events to JS through emit(); JS can show or stop the ring.
// ════════════════════════════════════════════════════════════════════════
class OrderRingModule(private val ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {

  companion object {
    /**
     * Holds only a weak reference so a destroyed React context can be collected; the newest module
     * instance overwrites it in init.
     */
    @Volatile private var current: WeakReference<ReactApplicationContext>? = null

    /** Emits an event to JS if a live React context exists; returns whether it was sent. */
    fun emit(event: String, data: Map<String, String>): Boolean {
      // Returns false when no module was ever created or the context has already been collected.
      val ref = current?.get() ?: return false
      return try {
        // Events sent before the JS instance is running would be lost, so this reports failure and
        // lets the caller fall back.
        if (!ref.hasActiveReactInstance()) return false
        val map = Arguments.createMap()
        for ((k, v) in data) map.putString(k, v)
        // Any bridge exception during teardown is swallowed and reported as false rather than
        // crashing the native caller.
        ref.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(event, map)
        true
      } catch (_: Exception) { false }
    }
  }

  init { current = WeakReference(ctx) }

  override fun getName(): String = "OrderRing"

  override fun getConstants(): MutableMap<String, Any> =
    mutableMapOf(
      "hasInAppRing" to true,
      "hasNativeCard" to true,
    )

  /**
   * A null id becomes an empty string for the ringer and in-app host, but only a real, non-"0" id
   * cancels a notification.
   */
  @ReactMethod fun stop(orderId: String?) {
    // ── 1. Kill native ringer + close full-screen if still up ──
    IncomingCallActivity.broadcastRingStop(ctx.applicationContext, orderId ?: "", "app")
    // Kill in-app (foreground) ring too
    OrderRingHost.dismiss(ctx, orderId ?: "")
    // ── 2. Cancel the system notification shade entry ──
    if (!orderId.isNullOrEmpty() && orderId != "0") {
      (ctx.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)
        ?.cancel(MyFirebaseMessagingService.notifIdFor(mapOf("order_id" to orderId)))
    }
  }

  @ReactMethod fun show(map: ReadableMap) {
    val values = HashMap<String, String>()
    // Only string values are copied; keys whose value is not a string throw from getString and are
    // skipped.
    val it = map.keySetIterator()
    while (it.hasNextKey()) {
      val k = it.nextKey()
      try { map.getString(k)?.let { values[k] = it } } catch (_: Exception) {}
    }
    val nid = MyFirebaseMessagingService.notifIdFor(values)
    // Prefers the activity registered by MainActivity and falls back to the bridge's current
    // activity, which may be null.
    val activity: Activity? = MainActivity.current?.get() ?: ctx.currentActivity
    OrderRingHost.showInApp(activity, values, nid)
  }

  // Required by NativeEventEmitter — no-op.
  @ReactMethod fun addListener(eventName: String?) {}
  @ReactMethod fun removeListeners(count: Double) {}
}
