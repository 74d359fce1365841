package com.zenrolia.mds

import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager
import java.lang.ref.WeakReference

class MainActivity : ReactActivity() {
  /**
   * While a ring is live, Volume up/down silences it instead of changing
   * media volume.
   */
  override fun dispatchKeyEvent(event: KeyEvent): Boolean {
    val code = event.keyCode
    // Volume keys are consumed only while OrderRingHost reports a ring; otherwise they change
    // volume as usual.
    if ((code == KeyEvent.KEYCODE_VOLUME_UP || code == KeyEvent.KEYCODE_VOLUME_DOWN) &&
      OrderRingHost.isRinging()
    ) {
      // Silence on the down event only, so one press silences once even with key repeat.
      if (event.action == KeyEvent.ACTION_DOWN) OrderRingHost.silence()
      return true // swallow both the down and the up event
    }
    return super.dispatchKeyEvent(event)
  }

  override fun onResume() {
    super.onResume()
    // isVisible and current are set on resume so other code can find the foreground activity
    // without holding a strong reference to it.
    isVisible = true
    current = WeakReference(this)
  }

  override fun onPause() {
    // Cleared before super.onPause so nothing sees the activity as visible while it pauses.
    isVisible = false
    super.onPause()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Keep the screen on while this activity is shown.
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    SplashScreenManager.registerOnActivity(this)
    // Passing null instead of the saved state means restored fragment or view state is never
    // handed back to React Native.
    super.onCreate(null)
  }

  /**
   * Returns the name of the main component registered from JavaScript.
   * This is used to schedule rendering of the component.
   */
  override fun getMainComponentName(): String = "main"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      ReactActivityDelegateWrapper(
          this,
          true,
          object : DefaultReactActivityDelegate(
              this,
              mainComponentName,
              DefaultNewArchitectureEntryPoint.fabricEnabled,
          ) {},
      )

  /**
    * Align the back button behavior with Android S
    * where moving root activities to background instead of finishing activities.
    */
  override fun invokeDefaultOnBackPressed() {
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
      if (!moveTaskToBack(false)) {
        // For non-root activities, use the default implementation to finish them.
        super.invokeDefaultOnBackPressed()
      }
      return
    }

    // Use the default back button implementation on Android S and later.
    super.invokeDefaultOnBackPressed()
  }

  companion object {
    // true while the activity is resumed
    @Volatile
    var isVisible: Boolean = false
    // most recently resumed instance, held weakly
    var current: WeakReference<MainActivity>? = null
  }
}
