/*
 * Tests ScanBeep and the permission module through the instances React registered: beep volumes,
 * the permission report's keys, and the fallback chain of the settings openers.
 */
package com.zenrolia.mds

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.media.SoundPool
import android.net.Uri
import android.provider.Settings
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ModulesTest : AppTestBase() {
  @Test
  fun scanBeepPlaysItsSoundAtTheClampedVolume() {
    val scanBeep = module<ScanBeepModule>(startMain(), "ScanBeep")
    // Reflection reads the module's private SoundPool so that its shadow can list playbacks.
    val pool = ScanBeepModule::class.java.getDeclaredField("pool").apply { isAccessible = true }.get(scanBeep)
    val played = shadowOf(pool as SoundPool)
    // 1.5 is clamped to 1 and -0.2 to 0; the unknown name plays neither sound, since each resource
    // has exactly one playback.
    scanBeep.beep("ok", 1.5)
    scanBeep.beep("err", -0.2)
    scanBeep.beep("loud", 1.0)
    assertEquals(1f, played.getResourcePlaybacks(R.raw.scan_ok).single().leftVolume)
    assertEquals(0f, played.getResourcePlaybacks(R.raw.scan_err).single().rightVolume)
  }

  @Test
  fun checkPermissionsResolvesEveryDocumentedKey() {
    val promise = RecordingPromise()
    module<PermissionsModule>(startMain(), "PermissionsModule").checkPermissions(promise)
    // The resolved map must have exactly these keys, with none extra.
    val keys = (promise.value as ReadableMap).toHashMap().keys
    assertEquals(
      setOf(
        "hasOverlay", "hasFullScreen", "isIgnoringDoze", "isBackgroundRestricted", "standbyBucket",
        "isBatteryIgnored", "manufacturer", "areNotificationsEnabled",
      ),
      keys,
    )
  }

  @Test
  fun settingsOpenersFallBackToAppDetailsThenReject() {
    val permissions = module<PermissionsModule>(startMain(), "PermissionsModule")
    val opened = RecordingPromise()
    permissions.openOverlaySettings(opened)
    // Without activity checks, the overlay screen itself opens and the promise resolves true.
    assertEquals(true, opened.value)
    assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).nextStartedActivity.action)

    // Only the app details screen exists: the overlay opener falls back to it.
    shadowOf(app).checkActivities(true)
    val details = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${app.packageName}"))
    shadowOf(app.packageManager).addResolveInfoForIntent(
      details,
      ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "settings"; name = "Details" } },
    )
    val fallback = RecordingPromise()
    permissions.openOverlaySettings(fallback)
    assertEquals(true, fallback.value)
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)

    // No screen at all: the last fallback rejects.
    shadowOf(app.packageManager).removeResolveInfosForIntent(details, "settings")
    val failed = RecordingPromise()
    permissions.openAppDetailsSettings(failed)
    assertEquals("SETTINGS_ERROR", failed.code)
    assertNull(failed.value)
  }
}
