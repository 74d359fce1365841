/*
 * Shows a pill-shaped slide-to-confirm control: the user drags a round knob along a dark track
 * while a gradient fill grows behind it and the centred label fades. Releasing at 90% or more of
 * the travel pins the knob at the end, sets locked and calls onDone. A shorter release animates
 * the knob back with overshoot and restarts the idle hints after a pause. startHints runs two
 * looping animators that leave the knob and label alone while dragging is true, and stopHints
 * cancels them. setDone and setDead set locked, after which touches are ignored and hints no
 * longer start.
 */
package com.zenrolia.mds

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.TextView

class SlideToAcceptView(context: Context, private val onDone: () -> Unit) : FrameLayout(context) {
    private val dp = resources.displayMetrics.density
    private val trackBg = GradientDrawable().apply { cornerRadius = 30 * dp; setColor(0xFF0F0F0F.toInt()) }
    private val fill = View(context)
    private val label = TextView(context)
    private val knob = TextView(context)
    /**
     * Knob travel in pixels, set in onSizeChanged. It stays 0 until the first layout, so a release
     * before then never accepts.
     */
    private var maxX = 0f
    private var dragging = false
    private var downX = 0f
    private var startTx = 0f
    private var hint: ValueAnimator? = null
    private var glow: ValueAnimator? = null
    private var snapBack: ValueAnimator? = null
    private var locked = false

    init {
        background = trackBg
        clipToOutline = true
        outlineProvider = ViewOutlineProvider.BACKGROUND

        fill.background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(0xFFFF4D8F.toInt(), 0xFFE11D48.toInt())).apply { cornerRadius = 30 * dp }
        // The fill starts 60dp wide: a 5dp margin, the 50dp knob and 5dp past it. moveKnob keeps
        // it ending just past the knob's right edge.
        addView(fill, LayoutParams((60 * dp).toInt(), LayoutParams.MATCH_PARENT))

        label.text = "Slide karke Accept karo"
        label.textSize = 15f
        label.setTextColor(0xFFFFFFFF.toInt())
        label.typeface = Typeface.create("sans-serif-black", Typeface.NORMAL)
        label.gravity = Gravity.CENTER
        // Left padding shifts the centred text away from the knob at rest.
        label.setPadding((44 * dp).toInt(), 0, 0, 0)
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        knob.text = "➜"
        knob.textSize = 22f
        knob.setTextColor(0xFFFFFFFF.toInt())
        knob.gravity = Gravity.CENTER
        knob.typeface = Typeface.DEFAULT_BOLD
        knob.background = GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(0xFFFF4D8F.toInt(), 0xFFE11D48.toInt())).apply { shape = GradientDrawable.OVAL }
        knob.elevation = 6 * dp
        val lp = LayoutParams((50 * dp).toInt(), (50 * dp).toInt())
        lp.leftMargin = (5 * dp).toInt(); lp.topMargin = (5 * dp).toInt()
        addView(knob, lp)

        knob.setOnTouchListener { _, e ->
            if (locked) return@setOnTouchListener false
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // A snap-back still running from the last release stops, so it can't fight
                    // the finger.
                    snapBack?.cancel()
                    dragging = true; stopHints(); downX = e.rawX; startTx = knob.translationX
                    // Stops a scrolling parent from taking over the horizontal drag.
                    parent?.requestDisallowInterceptTouchEvent(true)
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    // The offset is measured from the knob's position at touch-down, not from
                    // zero, so grabbing the knob mid-nudge doesn't make it jump.
                    if (dragging) moveKnob((startTx + (e.rawX - downX)).coerceIn(0f, maxX))
                    true
                }
                // A cancelled gesture is judged like a release, so a cancel past the threshold
                // also accepts.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    dragging = false
                    // With a 300dp track, maxX is 240dp and the threshold is 216dp.
                    if (maxX > 0 && knob.translationX >= maxX * 0.9f) {
                        moveKnob(maxX)
                        locked = true
                        onDone()
                    } else {
                        snapBack = ValueAnimator.ofFloat(knob.translationX, 0f).apply {
                            duration = 350; interpolator = OvershootInterpolator(1.4f)
                            addUpdateListener { moveKnob(it.animatedValue as Float) }
                            start()
                        }
                        // main is declared below init, but this only runs on a touch, after
                        // construction has finished.
                        main.postDelayed({ if (!locked) startHints() }, 1500)
                    }
                    true
                }
                else -> false
            }
        }
    }

    private val main = Handler(Looper.getMainLooper())

    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
        // Full travel is the width minus the 60dp taken by the knob and its margins.
        maxX = w - 60 * dp
    }

    private fun moveKnob(x: Float) {
        knob.translationX = x
        fill.layoutParams = fill.layoutParams.apply { width = (60 * dp + x).toInt() }
        // Alpha falls linearly from 1 at rest to 0.2 at maxX. maxOf avoids dividing by zero before
        // layout.
        label.alpha = 1f - (x / maxOf(1f, maxX)) * 0.8f
    }

    fun startHints() {
        if (locked) return
        stopHints()
        // Each 1800ms cycle keeps the knob still for the first 60%, moves it out to 14dp by 75%,
        // and brings it back by 88%. For example, t = 0.675 gives 7dp.
        hint = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1800; startDelay = 600; repeatCount = ValueAnimator.INFINITE
            interpolator = AccelerateDecelerateInterpolator()
            // Briefly nudges the knob to the right and back to hint at sliding
            addUpdateListener {
                if (dragging) return@addUpdateListener
                val t = it.animatedValue as Float
                knob.translationX = when {
                    t < 0.60f -> 0f
                    t < 0.75f -> 14 * dp * ((t - 0.60f) / 0.15f)
                    t < 0.88f -> 14 * dp * (1f - (t - 0.75f) / 0.13f)
                    else -> 0f
                }
            }
            start()
        }
        // Pulses the label between 0.55 and 1 alpha, reversing every 1100ms.
        glow = ValueAnimator.ofFloat(0.55f, 1f).apply {
            duration = 1100; repeatMode = ValueAnimator.REVERSE; repeatCount = ValueAnimator.INFINITE
            addUpdateListener { if (!dragging) label.alpha = it.animatedValue as Float }
            start()
        }
    }

    fun stopHints() {
        hint?.cancel(); hint = null
        glow?.cancel(); glow = null
        // Puts the knob and label back to rest only when neither a drag nor a final state owns
        // them.
        if (!dragging && !locked) { knob.translationX = 0f; label.alpha = 1f }
    }

    fun setDone(text: String) {
        locked = true; stopHints()
        moveKnob(maxX)
        knob.text = "✓"; knob.setTextColor(0xFFE11D48.toInt())
        knob.background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(0xFFFFFFFF.toInt()) }
        label.text = text; label.alpha = 1f
        // Moves the padding to the right so the text clears the knob, which now sits at the far
        // end.
        label.setPadding(0, 0, (44 * dp).toInt(), 0)
    }

    fun setDead(text: String) {
        locked = true; stopHints()
        trackBg.setColor(0xFFA1A1AA.toInt())
        // Hiding the fill and knob leaves only the grey track and the message.
        fill.visibility = View.GONE
        knob.visibility = View.GONE
        label.text = text; label.alpha = 1f
        label.setPadding(0, 0, 0, 0)
    }
}
