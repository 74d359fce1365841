package com.zenrolia.mds

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlin.math.abs

/** Routes FCM data messages by their "type": chat messages, new orders and ring stops. */
class MyFirebaseMessagingService : FirebaseMessagingService() {

  override fun onMessageReceived(message: RemoteMessage) {
    val data = message.data
    when (data["type"]) {
      "whatsapp_message" -> ChatNotifications.onIncoming(this, data)
      "new_order" -> ring(data)
      "ring_stop" -> {
        (getSystemService(NOTIFICATION_SERVICE) as? NotificationManager)?.cancel(notifIdFor(data))
        IncomingCallActivity.broadcastRingStop(this, data["order_id"].orEmpty(), data["reason"].orEmpty())
      }
    }
  }

  /** In front, JavaScript gets the order first (it answers with OrderRing.show); else the first surface that can ring. */
  private fun ring(data: Map<String, String>) {
    val nid = notifIdFor(data)
    if (MainActivity.isVisible &&
      (OrderRingModule.emit(EVENT_NEW_ORDER, data) || OrderRingHost.showInApp(MainActivity.current?.get(), data, nid))
    ) return
    if (OrderRingHost.canOverlay(this)) OrderRingHost.showOverlay(this, data, nid)
    else postOrderNotification(data, nid)
  }

  /** A full-screen notification: Android opens OrderRingActivity over the lock screen with it. */
  private fun postOrderNotification(data: Map<String, String>, nid: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
        NotificationChannel(CHANNEL_ORDERS, "New orders", NotificationManager.IMPORTANCE_HIGH)
      )
    }
    val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    val ringPi = PendingIntent.getActivity(this, nid, OrderRingHost.activityIntent(this, data, nid), flags)
    val silencePi = PendingIntent.getBroadcast(
      this,
      nid,
      Intent(this, SilenceReceiver::class.java).putExtra("notif_id", nid),
      flags
    )
    val n = NotificationCompat.Builder(this, CHANNEL_ORDERS)
      .setSmallIcon(R.mipmap.ic_launcher)
      .setContentTitle("New order #${data["order_id"].orEmpty()}")
      .setContentText(data["customer_name"].orEmpty())
      .setCategory(NotificationCompat.CATEGORY_CALL)
      .setPriority(NotificationCompat.PRIORITY_MAX)
      .setContentIntent(ringPi)
      .setFullScreenIntent(ringPi, true)
      .addAction(R.mipmap.ic_launcher, "Silence", silencePi)
      .setOngoing(true)
      .build()
    try {
      NotificationManagerCompat.from(this).notify(nid, n)
    } catch (_: SecurityException) {
    }
  }

  companion object {
    private const val CHANNEL_ORDERS = "orders_ring_v1"

    /** Emitted to JavaScript with a new order's data while the app is in front. */
    const val EVENT_NEW_ORDER = "OrderRingIncoming"

    /** Opens MainActivity with every payload entry as a string extra, and "accept" for an accepted order. */
    fun launchIntent(ctx: Context, payload: Map<String, String>, accept: Boolean): Intent =
      Intent(ctx, MainActivity::class.java).apply {
        addFlags(
          Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        )
        for ((k, v) in payload) putExtra(k, v)
        putExtra("accept", accept)
      }

    /** The order's notification id: stable per order_id, above the chat summary's 2999; chat ids are negative. */
    fun notifIdFor(data: Map<String, String>): Int = 8000 + abs(data["order_id"].orEmpty().hashCode() % 1_000_000)
  }
}
