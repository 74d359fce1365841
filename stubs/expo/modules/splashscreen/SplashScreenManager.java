// Stand-in for expo-splash-screen's SplashScreenManager, which keeps the splash screen over the
// activity until JavaScript hides it. No JavaScript runs here, so it only keeps the activity that
// the splash screen was registered on.
package expo.modules.splashscreen;

import android.app.Activity;
import java.lang.ref.WeakReference;

public final class SplashScreenManager {
  private static WeakReference<Activity> registered = new WeakReference<>(null);

  private SplashScreenManager() {}

  public static void registerOnActivity(Activity activity) {
    registered = new WeakReference<>(activity);
  }

  public static Activity getRegisteredActivity() {
    return registered.get();
  }
}
