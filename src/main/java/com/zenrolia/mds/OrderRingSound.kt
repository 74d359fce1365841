/*
 * Plays a looping alarm-usage tone together with a repeating vibration and raises the tone's
 * volume over time until stop() ends both. start() always calls stop() first, so the object holds
 * at most one player and one vibrator. The ramp runnable runs on the main looper and keeps
 * rescheduling itself only while a player exists.
 */
package com.zenrolia.mds

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

/** Loops the server order tone or raw/order_ring_chime and vibrates. Ramps volume from 45% to 100% in 9% steps each second. */
object OrderRingSound {
  private val main = Handler(Looper.getMainLooper())
  private var player: MediaPlayer? = null
  private var volume = 0.45f

  private val ramp = object : Runnable {
    override fun run() {
      // Returns without reposting once stop() has nulled the player, which ends the ramp loop.
      val mp = player ?: return
      // From 0.45 the ticks give 0.54, 0.63 and so on up to 0.99; minOf clamps the seventh tick to
      // 1f, which stops reposting about seven seconds after start.
      volume = minOf(1f, volume + 0.09f)
      try { mp.setVolume(volume, volume) } catch (_: Exception) {}
      if (volume < 1f) main.postDelayed(this, 1000L)
    }
  }

  /**
   * Reports the tone only: vibration alone leaves this false, as does a start() whose player
   * failed.
   */
  fun isPlaying(): Boolean = player != null

  private var vibrator: Vibrator? = null

  fun start(context: Context) {
    val ctx = context.applicationContext
    // Releasing any earlier player and vibrator first keeps repeated calls from stacking sounds.
    stop()
    volume = 0.45f
    // ── Start custom chime MediaPlayer ──
    var created: MediaPlayer? = null
    try {
      val attrs = AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_ALARM)
        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
        .build()
      val uri = Uri.parse("android.resource://${ctx.packageName}/${R.raw.order_ring_chime}")
      val serverFile = IncomingCallActivity.serverOrderTone(ctx)
      // created is kept apart from player so the catch can release the MediaPlayer even when apply
      // throws before player is assigned.
      player = MediaPlayer().also { created = it }.apply {
        setAudioAttributes(attrs)
        try {
          if (serverFile != null) setDataSource(serverFile.absolutePath)
          else setDataSource(ctx, uri)
        } catch (_: Exception) {
          // reset() clears the failed source and its attributes, so both are set again before
          // falling back to the bundled chime.
          reset()
          setAudioAttributes(attrs)
          setDataSource(ctx, uri)
        }
        isLooping = true
        setVolume(volume, volume)
        prepare()
        start()
      }
      main.postDelayed(ramp, 1000L)
    } catch (_: Exception) {
      // If even the bundled chime fails, no sound plays, but vibration below still starts. The
      // half-made player is released.
      try { created?.release() } catch (_: Exception) {}
      player = null
    }
    // ── Start vibration ──
    try {
      vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        (ctx.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)?.defaultVibrator
      } else {
        @Suppress("DEPRECATION")
        ctx.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
      }
      val pattern = longArrayOf(0, 500, 1300) // delay, buzz, pause — repeat
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Repeat index 0 loops the whole waveform, giving 500 ms of buzz every 1.8 s until
        // cancel().
        vibrator?.vibrate(VibrationEffect.createWaveform(pattern, 0))
      } else {
        @Suppress("DEPRECATION")
        vibrator?.vibrate(pattern, 0)
      }
    } catch (_: Exception) {}
  }

  fun stop() {
    main.removeCallbacks(ramp)
    try { player?.stop() } catch (_: Exception) {}
    try { player?.release() } catch (_: Exception) {}
    player = null
    try { vibrator?.cancel() } catch (_: Exception) {}
    vibrator = null
  }
}
