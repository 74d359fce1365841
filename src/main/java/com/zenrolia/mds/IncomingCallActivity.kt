package com.zenrolia.mds

import android.content.Context
import java.io.File

/** The ring's stop signal and the server's order tone. */
class IncomingCallActivity {
  companion object {
    /** Stops the ring of order [ref]: [OrderRingHost.onRingStop] stops the sound and closes or marks the card. */
    fun broadcastRingStop(ctx: Context, ref: String, reason: String) {
      OrderRingHost.onRingStop(ctx, ref, reason)
    }

    /** The server's order tone, which JavaScript downloads to files/order_tone.mp3; null when missing or empty. */
    fun serverOrderTone(ctx: Context): File? =
      File(ctx.filesDir, "order_tone.mp3").takeIf { it.isFile && it.length() > 0 }
  }
}
