package com.zenrolia.mds

import android.app.Activity
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

/**
 * Host supervisor for the **order ring** — one card implementation
 * ([OrderRingCard]) hosted three ways:
 *  - **in-app overlay** (foreground): a full-screen scrim over the current
 *    activity's content with the card pinned to the top;
 *  - **overlay** (overlay permission): a system-window card at the top of the
 *    display, silenced by volume changes;
 *  - **activity** (locked / screen-off): [OrderRingActivity], which embeds the
 *    SAME card at the bottom of its content view.
 *
 * Only one ring is live at a time; a new ring replaces the old one.
 */
object OrderRingHost {

    /**
     * The mode decides how close and clear take down the host: fade out a view, remove a window,
     * or finish the activity.
     */
    private enum class Mode { IN_APP, OVERLAY, ACTIVITY }

    // Host state is touched on the main thread.
    private var card: OrderRingCard? = null
    private var root: View? = null
    private var mode: Mode? = null
    private var data: Map<String, String> = emptyMap()
    private var notifId = 0
    private var volumeObserver: ContentObserver? = null

    // The activity hosting the ring — the accept launch starts from it while
    // it is still alive, and the activity mode finishes it on close.
    private var hostActivity: java.lang.ref.WeakReference<Activity>? = null

    private val main = Handler(Looper.getMainLooper())

    /** The order_id of the on-screen order, or "" when none. */
    val orderId: String get() = data["order_id"] ?: ""

    /**
     * Reports the sound, not the card: after silence() the card stays up but this is false.
     */
    fun isRinging(): Boolean = OrderRingSound.isPlaying()

    /** Can the alert take over the screen right now? Overlay permission granted
     *  AND the screen is interactive and not keyguard-locked. */
    fun canOverlay(context: Context): Boolean {
        if (!Settings.canDrawOverlays(context)) return false
        val pm = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
        val km = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        // A missing PowerManager counts as not interactive, so the method returns false. A missing
        // KeyguardManager counts as unlocked.
        val interactive = pm?.isInteractive == true
        val locked = km?.isKeyguardLocked == true
        return interactive && !locked
    }

    // ── IN-APP — foreground present: full-screen overlay on the current
    //    activity. Returns false when there is no usable activity. ───────────
    fun showInApp(activity: Activity?, data: Map<String, String>, notifId: Int): Boolean {
        // true means the show was queued; the posted block can still return early if the content
        // view is absent.
        if (activity == null || activity.isFinishing) return false
        main.post {
            val appCtx = activity.applicationContext
            // Must run before newCard, because clear nulls and stops whatever card is current.
            clear(appCtx) // single-instance: a new ring replaces any live one

            val hostRoot = activity.findViewById<ViewGroup>(android.R.id.content) ?: return@post
            // A clickable SCRIM that swallows touches meant for the screen
            // underneath, with the card pinned to the TOP below the status bar.
            val scrim = FrameLayout(activity).apply {
                setBackgroundColor(0x8C0F0F0F.toInt()) // backdrop dim (~55%)
                isClickable = true
                // Starts invisible and fades to full over 250 ms.
                alpha = 0f
            }
            val c = newCard(activity, data, notifId)
            scrim.addView(c, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply {
                gravity = Gravity.TOP
                val m = dp(activity, 8)
                // Top margin is the status bar height plus 8 dp, so the card sits just below the
                // status bar.
                setMargins(m, statusBar(activity) + m, m, 0)
            })
            hostRoot.addView(scrim, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
            ))
            scrim.animate().alpha(1f).setDuration(250).start()

            root = scrim
            mode = Mode.IN_APP
            hostActivity = java.lang.ref.WeakReference(activity)
            // Kept so that accept launches the order screen from this activity while it is alive.
            begin(activity, c, fromBottom = false)
        }
        return true
    }

    // ── OVERLAY — overlay permission: the system-window card at the top,
    //    silenced by volume changes. ─────────────────────────────────────────
    fun showOverlay(context: Context, data: Map<String, String>, notifId: Int) {
        // The window, the observer and the fallback launch all use the application context, not
        // the caller's.
        val appCtx = context.applicationContext
        main.post {
            clear(appCtx) // single-instance: a new ring replaces any live one
            try {
                val wrap = FrameLayout(appCtx).apply {
                    // Lets the card draw outside the wrap's padded bounds.
                    clipChildren = false
                    val pad = dp(appCtx, 8)
                    setPadding(pad, pad, pad, dp(appCtx, 16))
                }
                val c = newCard(appCtx, data, notifId)
                wrap.addView(c, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                ))

                // API 26+ requires TYPE_APPLICATION_OVERLAY for app overlays; TYPE_PHONE serves
                // older versions.
                val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else
                    @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE
                val wlp = WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT,
                ).apply {
                    gravity = Gravity.TOP
                    y = statusBar(appCtx)
                }
                val wm = appCtx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                wm.addView(wrap, wlp)

                root = wrap
                mode = Mode.OVERLAY
                // Registered only after addView succeeds, so a refused overlay leaves no observer
                // behind.
                watchVolume(appCtx)
                begin(appCtx, c, fromBottom = false)
            } catch (e: Exception) {
                // Overlay refused at the last instant (permission revoked mid-
                // flight, or the addView rejected) — the full-screen Activity
                // fallback still carries the ring.
                startActivity(appCtx, data, notifId)
            }
        }
    }

    // ── ACTIVITY — locked / screen-off: the SAME card inside the
    //    OrderRingActivity content view. ──────────────────────────────────────
    fun showInActivity(activity: Activity, container: ViewGroup, data: Map<String, String>, notifId: Int) {
        val appCtx = activity.applicationContext
        // Runs synchronously, not posted, because it is called from the activity's onCreate on the
        // main thread.
        clear(appCtx) // single-instance: a newer ring replaces an older ring
        val c = newCard(activity, data, notifId)
        // Pinned to the BOTTOM in the activity, above the navigation bar.
        container.addView(c, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
        ).apply {
            gravity = Gravity.BOTTOM
            val m = dp(activity, 10)
            setMargins(m, 0, m, navBar(activity) + m)
        })
        // Nothing to remove: closing in ACTIVITY mode finishes hostActivity instead.
        root = null // the activity itself is finished on close
        mode = Mode.ACTIVITY
        hostActivity = java.lang.ref.WeakReference(activity)
        begin(activity, c, fromBottom = true)
    }

    // ── Launching the full-screen ring activity. ─────────────────────────────
    fun startActivity(context: Context, data: Map<String, String>, notifId: Int) {
        // Any launch failure is swallowed.
        try { context.startActivity(activityIntent(context, data, notifId)) } catch (_: Exception) { }
    }

    fun activityIntent(context: Context, data: Map<String, String>, notifId: Int): Intent =
        Intent(context, OrderRingActivity::class.java).apply {
            // NEW_TASK allows a launch from a non-activity context; CLEAR_TOP brings back an
            // existing ring activity instead of stacking another.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            for ((k, v) in data) putExtra(k, v)
            // Put last, so it overrides any data entry with the same key.
            putExtra("notif_id", notifId)
        }

    // ── Silencing: volume keys / volume changes, or Back in the activity.
    //    Non-destructive — the card stays up. ─────────────────────────────────
    fun silence() {
        main.post {
            if (card == null) return@post
            OrderRingSound.stop()
            card?.markSilenced()
        }
    }

    // ── A stop signal for THIS order (or any order when [ref] or the current
    //    order id is empty). "moved" switches the card to its moved form,
    //    "app" closes at once, anything else shows the taken frame and closes
    //    after a short pause. ─────────────────────────────────────────────────
    fun onRingStop(context: Context, ref: String, reason: String) {
        main.post {
            if (card == null) return@post
            // Example: ref "A" against orderId "B" is ignored, while ref "" stops any order.
            if (ref.isNotEmpty() && orderId.isNotEmpty() && ref != orderId) return@post
            OrderRingSound.stop()
            when (reason) {
                "moved" -> card?.markMoved()
                "app" -> close(context.applicationContext)
                else -> {
                    card?.markTaken(null)
                    // The taken frame stays visible for 2.2 s before closing, unless a newer ring
                    // has replaced it by then.
                    val c = card
                    main.postDelayed({ if (card === c) close(context.applicationContext) }, 2200)
                }
            }
        }
    }

    /** Close the ring quietly if it belongs to [ref] (or when either id is
     *  empty). */
    fun dismiss(context: Context, ref: String) {
        main.post {
            if (card == null) return@post
            if (ref.isNotEmpty() && orderId.isNotEmpty() && ref != orderId) return@post
            close(context.applicationContext)
        }
    }

    // ── Card plumbing ─────────────────────────────────────────────────────────
    private fun newCard(ctx: Context, d: Map<String, String>, nId: Int): OrderRingCard {
        // Overwritten on every new card, so orderId and accept always refer to the newest ring.
        data = d
        notifId = nId
        val appCtx = ctx.applicationContext
        val c = OrderRingCard(ctx, d, { accept(appCtx) }, { OrderRingSound.stop() })
        card = c
        return c
    }

    private fun begin(ctx: Context, c: OrderRingCard, fromBottom: Boolean) {
        OrderRingSound.start(ctx)
        // Start the card's reveal once it is attached and laid out.
        c.post { c.start(fromBottom) }
    }

    /** The Accept path: stop the ring, cancel the notification, then after a
     *  short beat launch the order screen — from the host activity when it is
     *  alive (past the keyguard for [OrderRingActivity]), else from [app] —
     *  and close the ring. */
    private fun accept(app: Context) {
        OrderRingSound.stop()
        // Snapshot taken before the 650 ms delay, so a ring that replaces this one cannot change
        // which order is launched, nor be closed by it.
        val d = data
        val c = card
        if (notifId > 0) {
            (app.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancel(notifId)
        }
        main.postDelayed({
            val activity = hostActivity?.get()
            val intent = MyFirebaseMessagingService.launchIntent(app, d, true)
            val launch = {
                try {
                    if (activity != null && !activity.isFinishing) activity.startActivity(intent)
                    else app.startActivity(intent)
                } catch (_: Exception) { }
                if (card === c) close(app)
            }
            // Only OrderRingActivity shows over the keyguard, so only it asks for the dismiss
            // before launching.
            if (activity is OrderRingActivity && !activity.isFinishing) {
                activity.dismissKeyguardThen(launch)
            } else {
                launch()
            }
        }, 650)
    }

    // ── Mechanics ─────────────────────────────────────────────────────────────
    private fun close(app: Context) {
        // Unlike clear, this animates out, because no new ring is taking the spot.
        OrderRingSound.stop()
        unwatchVolume(app)
        val v = root
        val m = mode
        card?.stopAll()
        // State is nulled before the 220 ms animation, so calls made meanwhile find no card.
        card = null
        root = null
        mode = null
        when (m) {
            Mode.IN_APP -> {
                if (v != null) v.animate().alpha(0f).setDuration(220).withEndAction {
                    (v.parent as? ViewGroup)?.removeView(v)
                }.start()
            }
            Mode.OVERLAY -> {
                // Slides up by its own height plus 40 px, so it leaves the top edge completely
                // before removal.
                if (v != null) v.animate().translationY(-(v.height.toFloat()) - 40f).setDuration(220)
                    .withEndAction {
                        try { (app.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(v) } catch (_: Exception) { }
                    }.start()
            }
            Mode.ACTIVITY -> hostActivity?.get()?.let { if (!it.isFinishing) it.finish() }
            null -> { }
        }
        // In ACTIVITY mode the reference survives until the next clear.
        if (m != Mode.ACTIVITY) hostActivity = null
    }

    private fun clear(app: Context) {
        val v = root
        val m = mode
        card?.stopAll()
        card = null
        root = null
        mode = null
        OrderRingSound.stop()
        unwatchVolume(app)
        when (m) {
            // Removed at once, with no fade, because a new ring follows immediately.
            Mode.IN_APP -> (v?.parent as? ViewGroup)?.removeView(v)
            Mode.OVERLAY -> {
                try { (app.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(v) } catch (_: Exception) { }
            }
            Mode.ACTIVITY -> hostActivity?.get()?.let { if (!it.isFinishing) it.finish() }
            null -> { }
        }
        hostActivity = null
    }

    // Volume-key silencing on the OVERLAY path (the activity gets real key
    // events; the overlay can't). Any change under the system settings — such
    // as a volume change — silences the ring.
    private fun watchVolume(app: Context) {
        // Drops any earlier observer, so at most one is registered.
        unwatchVolume(app)
        val obs = object : ContentObserver(main) {
            override fun onChange(selfChange: Boolean) { silence() }
        }
        try {
            // notifyForDescendants is true, so a change to any system setting, volume included,
            // fires onChange.
            app.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, obs)
            volumeObserver = obs
        } catch (_: Exception) { }
    }

    private fun unwatchVolume(app: Context) {
        val obs = volumeObserver ?: return
        try { app.contentResolver.unregisterContentObserver(obs) } catch (_: Exception) { }
        volumeObserver = null
    }

    /**
     * Truncates, e.g. 8 dp at density 2.625 gives 21 px.
     */
    private fun dp(c: Context, v: Int): Int = (v * c.resources.displayMetrics.density).toInt()

    private fun statusBar(c: Context): Int {
        val id = c.resources.getIdentifier("status_bar_height", "dimen", "android")
        // Falls back to 24 dp when the platform dimension is not found.
        return if (id > 0) c.resources.getDimensionPixelSize(id) else dp(c, 24)
    }

    private fun navBar(c: Context): Int {
        val id = c.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        // 0 when the dimension is absent, leaving only the 10 dp margin.
        return if (id > 0) c.resources.getDimensionPixelSize(id) else 0
    }
}
