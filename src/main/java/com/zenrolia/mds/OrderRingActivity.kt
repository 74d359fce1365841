package com.zenrolia.mds

import android.app.Activity
import android.app.KeyguardManager
import android.app.NotificationManager
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import java.util.HashMap

/**
 * The locked / screen-off ring surface — a full-screen activity that shows
 * over the keyguard, draws a clock on a radial backdrop and hosts the SAME
 * [OrderRingCard] the in-app overlay uses, via [OrderRingHost.showInActivity].
 */
class OrderRingActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Show over the lock screen, turn the panel on and keep it on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
            )
        }
        // Outside the version branch, so the screen is held on at every API level.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.statusBarColor = android.graphics.Color.TRANSPARENT

        // The notification that launched this ring — cancel it now: the ring
        // IS the screen.
        val notifId = intent.getIntExtra("notif_id", 0)
        // A missing extra reads as 0, so 0 and negative ids mean there is no notification to
        // cancel.
        if (notifId > 0) {
            (getSystemService(NOTIFICATION_SERVICE) as? NotificationManager)?.cancel(notifId)
        }

        // Root layout: a radial backdrop glowing from the top centre.
        val root = FrameLayout(this)
        root.background = GradientDrawable().apply {
            gradientType = GradientDrawable.RADIAL_GRADIENT
            setColors(intArrayOf(0xFF5B1230.toInt(), 0xFF140A10.toInt()))
            // The radius scales with the display, e.g. 2400 px tall gives 1800 px; the centre
            // (0.5, 0.0) is the top middle in fractions of the bounds.
            gradientRadius = root.resources.displayMetrics.heightPixels * 0.75f
            setGradientCenter(0.5f, 0.0f)
        }

        // The clock — time and date near the top of the screen.
        val clock = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        clock.addView(android.widget.TextView(this).apply {
            // Set once at creation and never refreshed. "h:mm" is a 12-hour time without AM/PM,
            // e.g. "9:05"; Locale.US fixes the digits and day and month names.
            text = java.text.SimpleDateFormat("h:mm", java.util.Locale.US).format(java.util.Date())
            textSize = 58f
            setTextColor(0xFFFFFFFF.toInt())
            typeface = android.graphics.Typeface.create("sans-serif-light", android.graphics.Typeface.NORMAL)
            gravity = Gravity.CENTER
        })
        clock.addView(android.widget.TextView(this).apply {
            text = java.text.SimpleDateFormat("EEEE, d MMMM", java.util.Locale.US).format(java.util.Date())
            textSize = 13f
            setTextColor(0xB3FFFFFF.toInt())
            typeface = android.graphics.Typeface.create("sans-serif-medium", android.graphics.Typeface.NORMAL)
            gravity = Gravity.CENTER
        })
        // 72 dp from the top; at density 3.0 that is 216 px.
        root.addView(clock, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
        ).apply { gravity = Gravity.TOP; topMargin = (72 * resources.displayMetrics.density).toInt() })

        setContentView(root)

        // The card gets every string extra of the launch intent as its payload.
        val payload = HashMap<String, String>()
        // Only String extras are copied. "notif_id" is an Int, so getStringExtra gives null for it
        // and it is left out; it is passed separately.
        intent.extras?.keySet()?.forEach { k ->
            intent.getStringExtra(k)?.let { payload[k] = it }
        }
        OrderRingHost.showInActivity(this, root, payload, notifId)
    }

    // Volume keys silence the ring.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the key, so the system volume does not change while silencing.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            OrderRingHost.silence()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // Back = silence too; the activity stays open.
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // super is not called, so Back never finishes this activity.
        OrderRingHost.silence()
    }

    /** Ask the keyguard to step aside, then run [run] — whether the dismiss
     *  succeeds, is cancelled or fails. */
    fun dismissKeyguardThen(run: () -> Unit) {
        val km = getSystemService(KEYGUARD_SERVICE) as? KeyguardManager
        // requestDismissKeyguard needs API 26. On older versions, or when the keyguard is not
        // locked, [run] happens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && km != null && km.isKeyguardLocked) {
            km.requestDismissKeyguard(this, object : KeyguardManager.KeyguardDismissCallback() {
                // All three outcomes call [run], so the launch goes ahead even if the user cancels
                // the unlock.
                override fun onDismissSucceeded() { run() }
                override fun onDismissCancelled() { run() }
                override fun onDismissError() { run() }
            })
        } else {
            run()
        }
    }
}
