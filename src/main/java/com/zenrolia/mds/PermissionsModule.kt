package com.zenrolia.mds

import android.app.ActivityManager
import android.app.NotificationManager
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class PermissionsModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = "PermissionsModule"

    /**
     * Read all ring-reliability permissions + live OEM kill-switch state.
     *
     * Keys written into the promise map:
     *   hasOverlay            Boolean   SYSTEM_ALERT_WINDOW
     *   hasFullScreen         Boolean   USE_FULL_SCREEN_INTENT (API 34+, always true below 34)
     *   isIgnoringDoze        Boolean   PowerManager.isIgnoringBatteryOptimizations()
     *   isBackgroundRestricted Boolean  ActivityManager.isBackgroundRestricted() (API 28+)
     *   standbyBucket         Int       UsageStatsManager.getAppStandbyBucket() (API 28+, else -1)
     *   manufacturer          String    Build.MANUFACTURER lowercased
     *   areNotificationsEnabled Boolean NotificationManagerCompat.areNotificationsEnabled()
     *
     * isBatteryIgnored is true when ALL battery conditions pass
     * (whitelisted + not restricted + not RESTRICTED bucket).
     */
    @ReactMethod
    fun checkPermissions(promise: Promise) {
        try {
            val map = Arguments.createMap()

            // ── 1️⃣  CORE: Draw Over Other Apps ────────────────────────────────
            map.putBoolean("hasOverlay", Settings.canDrawOverlays(reactContext))

            // ── 2️⃣  CORE: Full-Screen Intent (Android 14+ = separate permission) ──
            val fullScreenOk = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                val nm = reactContext.getSystemService(Context.NOTIFICATION_SERVICE)
                    as? NotificationManager
                // A missing NotificationManager is treated as granted rather than blocking the
                // check.
                nm?.canUseFullScreenIntent() ?: true
            } else {
                true  // reported as granted below API 34
            }
            map.putBoolean("hasFullScreen", fullScreenOk)

            // ── 3️⃣  OEM: Doze / Battery ───────────────────────────────────────
            val pm = reactContext.getSystemService(Context.POWER_SERVICE) as? PowerManager
            // A missing PowerManager counts as not whitelisted, which also makes isBatteryIgnored
            // false.
            val isIgnoringDoze = pm?.isIgnoringBatteryOptimizations(reactContext.packageName) ?: false
            map.putBoolean("isIgnoringDoze", isIgnoringDoze) // raw whitelist state

            // ── 4️⃣  OEM: Background Restricted (API 28+) ──
            val am = reactContext.getSystemService(Context.ACTIVITY_SERVICE)
                as? ActivityManager
            val bgRestricted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                am?.isBackgroundRestricted ?: false
            } else false
            map.putBoolean("isBackgroundRestricted", bgRestricted)

            // ── 5️⃣  OEM: App Standby Bucket (API 28+), -1 when unavailable ──
            // Bucket values: ACTIVE(10) WORKING_SET(20) FREQUENT(30) RARE(40) RESTRICTED(45) EXEMPTED(5)
            val standbyBucket: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val usm = reactContext.getSystemService(Context.USAGE_STATS_SERVICE)
                    as? UsageStatsManager
                // -1 never equals STANDBY_BUCKET_RESTRICTED, so an unavailable bucket does not
                // fail the composite check.
                usm?.appStandbyBucket ?: -1
            } else -1
            map.putInt("standbyBucket", standbyBucket)

            // ── 6️⃣  Composite: isBatteryIgnored — all battery conditions pass ─
            // False if ANY of: not whitelisted / bgRestricted / bucket=RESTRICTED
            val isBatteryFullyOk =
                isIgnoringDoze &&
                !bgRestricted &&
                standbyBucket != UsageStatsManager.STANDBY_BUCKET_RESTRICTED
            map.putBoolean("isBatteryIgnored", isBatteryFullyOk)

            // ── 7️⃣  OEM: Manufacturer ─────────────────────────────────────────
            val manufacturer = Build.MANUFACTURER.lowercase()
            map.putString("manufacturer", manufacturer)

            // ── 8️⃣  Notifications enabled ────────────────────────────────────
            val notifOk = NotificationManagerCompat.from(reactContext).areNotificationsEnabled()
            map.putBoolean("areNotificationsEnabled", notifOk)

            promise.resolve(map)
        } catch (e: Exception) {
            // Any exception rejects the whole result; JS gets no partial map.
            promise.reject("PERM_ERROR", e.message, e)
        }
    }

    /**
     * Open the "Draw Over Other Apps" system settings page for this app.
     * Primary → app-specific ACTION_MANAGE_OVERLAY_PERMISSION.
     * Fallback → app details screen.
     */
    @ReactMethod
    fun openOverlaySettings(promise: Promise) {
        try {
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:${reactContext.packageName}")
            ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            reactContext.startActivity(intent)
            promise.resolve(true)
        } catch (e: Exception) {
            // Settings pages can be absent on some builds; the app details screen is the common
            // fallback.
            openAppDetailsSettings(promise)
        }
    }

    /**
     * Open the Full-Screen Intent settings page (Android 14+ / API 34+).
     * On API ≤ 33 this falls back to the notification settings.
     */
    @ReactMethod
    fun openFullScreenSettings(promise: Promise) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                val intent = Intent(
                    Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT,
                    Uri.parse("package:${reactContext.packageName}")
                ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                reactContext.startActivity(intent)
                promise.resolve(true)
            } else {
                // Below API 34 there is no separate full-screen intent page, so the notification
                // settings screen is shown instead.
                openNotificationSettings(promise)
            }
        } catch (e: Exception) {
            // Also covers a device on API 34+ that lacks the dedicated screen.
            openNotificationSettings(promise)
        }
    }

    /**
     * Directly launch ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS for this app.
     */
    @ReactMethod
    fun requestBatteryOptimization(promise: Promise) {
        try {
            @Suppress("BatteryLife")
            val intent = Intent(
                Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:${reactContext.packageName}")
            ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            reactContext.startActivity(intent)
            promise.resolve(true)
        } catch (e: Exception) {
            // Fall back to the app details screen
            openAppDetailsSettings(promise)
        }
    }

    /**
     * Open the OEM battery / auto-launch page for this app.
     *   Xiaomi / Redmi / Poco → MIUI Hidden-App config page
     *   vivo / iQOO            → Whitelist activity
     *   OPPO / Realme / 1+     → Startup manager
     *   Otherwise              → Battery Usage detail (API 31+), app details,
     *                            or the battery-optimisation list
     * Resolves true if any of the screens could be opened.
     */
    @ReactMethod
    fun openBatterySettings(promise: Promise) {
        // The manufacturer string is lowercased so substring checks match regardless of vendor
        // casing.
        val pkg = reactContext.packageName
        val mfr = Build.MANUFACTURER.lowercase()

        var opened = false

        // Each OEM screen is a hard-coded component that may not exist; the exception leaves
        // opened false so the generic chain below runs.
        try {
            when {
                mfr.contains("xiaomi") || mfr.contains("redmi") || mfr.contains("poco") -> {
                    val b = Intent()
                    b.component = ComponentName(
                        "com.miui.powerkeeper",
                        "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"
                    )
                    b.putExtra("package_name", pkg)
                    b.putExtra("package_label", "MDS")
                    b.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    reactContext.startActivity(b)
                    opened = true
                }
                mfr.contains("vivo") || mfr.contains("iqoo") -> {
                    val b = Intent()
                    b.component = ComponentName(
                        "com.iqoo.secure",
                        "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"
                    )
                    b.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    reactContext.startActivity(b)
                    opened = true
                }
                mfr.contains("oppo") || mfr.contains("realme") || mfr.contains("oneplus") -> {
                    val b = Intent()
                    b.component = ComponentName(
                        "com.coloros.safecenter",
                        "com.coloros.safecenter.permission.startup.StartupAppListActivity"
                    )
                    b.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    reactContext.startActivity(b)
                    opened = true
                }
                else -> { /* no OEM-specific screen — fall through */ }
            }
        } catch (_: Exception) { /* doesn't exist on this firmware variant */ }

        // 2️⃣  Per-app battery usage (API 31+); the SDK has no constant for its action
        if (!opened && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                val b = Intent("android.settings.VIEW_ADVANCED_POWER_USAGE_DETAIL").apply {
                    data = Uri.parse("package:$pkg")
                    putExtra(Intent.EXTRA_PACKAGE_NAME, pkg)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                reactContext.startActivity(b)
                opened = true
            } catch (_: Exception) {}
        }

        // 3️⃣  App Details
        if (!opened) {
            try {
                val b = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.parse("package:$pkg")
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                reactContext.startActivity(b)
                opened = true
            } catch (_: Exception) {}
        }

        // 4️⃣  Generic battery optimisation list
        if (!opened) {
            try {
                val b = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                reactContext.startActivity(b)
                opened = true
            } catch (_: Exception) {}
        }

        // Resolves false instead of rejecting when no screen could be opened.
        promise.resolve(opened)
    }

    /**
     * Open the per-app notification settings screen directly.
     */
    @ReactMethod
    fun openNotificationSettings(promise: Promise) {
        try {
            val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                    putExtra(Settings.EXTRA_APP_PACKAGE, reactContext.packageName)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            } else {
                Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:${reactContext.packageName}")
                ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            }
            reactContext.startActivity(intent)
            promise.resolve(true)
        } catch (e: Exception) {
            // This reaches openAppDetailsSettings, which rejects if even that fails, so the
            // promise is always settled exactly once.
            openAppDetailsSettings(promise)
        }
    }

    /**
     * Fallback — opens the generic app-details screen.
     */
    @ReactMethod
    fun openAppDetailsSettings(promise: Promise) {
        try {
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:${reactContext.packageName}")
            ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            reactContext.startActivity(intent)
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("SETTINGS_ERROR", e.message, e)
        }
    }
}
