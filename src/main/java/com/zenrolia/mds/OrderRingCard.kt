package com.zenrolia.mds

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The order ring card that [OrderRingHost] hosts in-app, in the overlay and in
 * [OrderRingActivity]: the order's details, a [CountdownRingView] counting down the push's
 * "countdown" seconds (60 when none is given), a status line and a [SlideToAcceptView].
 * When the countdown runs out the slider goes dead and [onExpire] runs.
 */
class OrderRingCard(
  context: Context,
  data: Map<String, String>,
  private val onAccept: () -> Unit,
  private val onExpire: () -> Unit,
) : LinearLayout(context) {
  private val dp = resources.displayMetrics.density
  private val main = Handler(Looper.getMainLooper())
  private val total = data["countdown"]?.toIntOrNull()?.takeIf { it > 0 } ?: 60
  private var left = total
  private val ring = CountdownRingView(context)
  private val status = text("", 13f, Typeface.BOLD)
  private val slider: SlideToAcceptView = SlideToAcceptView(context) {
    main.removeCallbacks(tick)
    slider.setDone("Accepted")
    onAccept()
  }

  /** Counts one second down; at zero the order is missed. */
  private val tick: Runnable = object : Runnable {
    override fun run() {
      left -= 1
      ring.set(left, total)
      if (left > 0) {
        main.postDelayed(this, 1000L)
      } else {
        slider.setDead("Time up — order missed")
        onExpire()
      }
    }
  }

  init {
    orientation = VERTICAL
    val pad = (16 * dp).toInt()
    setPadding(pad, pad, pad, pad)
    // Pink to red, like the slider's fill: white text and both arc colours show on it.
    background = GradientDrawable(
      GradientDrawable.Orientation.TL_BR,
      intArrayOf(0xFFFF4D8F.toInt(), 0xFFE11D48.toInt()),
    ).apply { cornerRadius = 22 * dp }
    elevation = 12 * dp

    val details = LinearLayout(context).apply { orientation = VERTICAL }
    details.addView(text("New order #${data["order_id"].orEmpty()}", 19f, Typeface.BOLD))
    for (key in listOf("customer_name", "amount", "items", "address")) {
      val value = data[key].orEmpty()
      if (value.isNotBlank()) details.addView(text(value, 14f, Typeface.NORMAL))
    }
    val top = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
    top.addView(details, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    val size = (64 * dp).toInt()
    top.addView(ring, LayoutParams(size, size))
    addView(top)

    status.visibility = GONE
    addView(status, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
      topMargin = (8 * dp).toInt()
    })
    addView(slider, LayoutParams(LayoutParams.MATCH_PARENT, (60 * dp).toInt()).apply {
      topMargin = (14 * dp).toInt()
    })
    ring.set(left, total)
  }

  private fun text(value: String, size: Float, style: Int) = TextView(context).apply {
    text = value
    textSize = size
    setTextColor(0xFFFFFFFF.toInt())
    typeface = Typeface.create("sans-serif", style)
  }

  /** Slides the card in from the top, or from the bottom, and starts the countdown and the hints. */
  fun start(fromBottom: Boolean) {
    val distance = if (height > 0) height.toFloat() else 200 * dp
    translationY = if (fromBottom) distance else -distance
    alpha = 0f
    animate().translationY(0f).alpha(1f).setDuration(320).setInterpolator(DecelerateInterpolator()).start()
    main.removeCallbacks(tick)
    main.postDelayed(tick, 1000L)
    slider.startHints()
  }

  /** The sound is off; the slider still accepts. */
  fun markSilenced() {
    status.text = "🔕 Silenced"
    status.visibility = VISIBLE
  }

  fun markMoved() {
    main.removeCallbacks(tick)
    slider.setDead("Order moved")
  }

  fun markTaken(by: String?) {
    main.removeCallbacks(tick)
    slider.setDead(if (by.isNullOrBlank()) "Order taken" else "Taken by $by")
  }

  fun stopAll() {
    main.removeCallbacks(tick)
    slider.stopHints()
    animate().cancel()
  }
}
