package com.zenrolia.mds

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Cancels the order notification, broadcasts a silence request and silences the in-app ring. */
class SilenceReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    val nid = intent.getIntExtra("notif_id", 0)
    // A missing extra reads as 0, so no notification is cancelled, but the silence broadcast and
    // in-app silence still happen.
    if (nid > 0) {
      (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancel(nid)
    }
    // setPackage keeps the broadcast inside this app.
    context.sendBroadcast(
      Intent("com.zenrolia.mds.SILENCE_CALL").setPackage(context.packageName)
    )
    OrderRingHost.silence()
  }
}
