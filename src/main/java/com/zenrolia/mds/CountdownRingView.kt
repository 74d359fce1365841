/*
 * Draws a circular countdown: a faint full-circle track, an arc whose length is the share of
 * seconds left, and the number with a "sec" label below it. set() clamps the inputs, picks the arc
 * colour, starts a pulse in the last ten seconds and invalidates, so onDraw repaints from the
 * stored values.
 */
package com.zenrolia.mds

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.view.View

/**
 * Ring with a white arc draining clockwise and the remaining seconds
 * in the centre. The arc darkens and pulses during the final ten seconds.
 */
class CountdownRingView(context: Context) : View(context) {
  private val d: Float = resources.displayMetrics.density

  private val track =
    Paint(Paint.ANTI_ALIAS_FLAG).apply {
      style = Paint.Style.STROKE
      strokeWidth = 4.5f * d
      color = 0x40FFFFFF
    }
  private val arc =
    Paint(Paint.ANTI_ALIAS_FLAG).apply {
      style = Paint.Style.STROKE
      strokeWidth = 4.5f * d
      strokeCap = Paint.Cap.ROUND
      color = 0xFFFFFFFF.toInt()
    }
  private val num =
    Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = 0xFFFFFFFF.toInt()
      textAlign = Paint.Align.CENTER
      textSize = 17f * d
      typeface = Typeface.create("sans-serif-black", Typeface.NORMAL)
    }
  private val unit =
    Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = 0xD9FFFFFF.toInt()
      textAlign = Paint.Align.CENTER
      textSize = 8f * d
      typeface = Typeface.create("sans-serif", Typeface.BOLD)
    }

  private var left: Int = 60
  private var total: Int = 60
  private val box = RectF()

  fun set(left: Int, total: Int) {
    this.left = maxOf(0, left)
    this.total = maxOf(1, total)
    // From 10 down to 1 the arc turns near-black; at 0 it stays white, but zero sweep hides it
    // anyway.
    arc.color = if (this.left in 1..10) 0xFF0F0F0F.toInt() else 0xFFFFFFFF.toInt()
    if (this.left in 1..10) {
      // Scales up to 1.12 over 220 ms, then back, giving one 440 ms pulse per call.
      animate().scaleX(1.12f).scaleY(1.12f).setDuration(220).withEndAction {
        animate().scaleX(1f).scaleY(1f).setDuration(220).start()
      }.start()
    }
    invalidate()
  }

  override fun onDraw(c: Canvas) {
    // Half the stroke width plus one dp keeps the round-capped stroke inside the view bounds.
    val inset = arc.strokeWidth / 2f + d
    box.set(inset, inset, width - inset, height - inset)
    c.drawArc(box, 0f, 360f, false, track)
    // For example, 15 left of 60 gives a 90-degree sweep, drawn clockwise from 12 o'clock.
    val sweep = left * 360f / total
    if (sweep > 0f) c.drawArc(box, -90f, sweep, false, arc)
    val cy = height / 2f
    c.drawText(left.toString(), width / 2f, cy + 3f * d, num)
    c.drawText("sec", width / 2f, cy + 13f * d, unit)
  }
}
