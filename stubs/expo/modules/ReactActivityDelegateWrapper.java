// Stand-in for Expo's ReactActivityDelegateWrapper: hands every call to the delegate it wraps.
package expo.modules;

import android.os.Bundle;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.bridge.ReactContext;

public class ReactActivityDelegateWrapper extends ReactActivityDelegate {
  private final ReactActivityDelegate mDelegate;

  public ReactActivityDelegateWrapper(
      ReactActivity activity, boolean isNewArchitectureEnabled, ReactActivityDelegate delegate) {
    super(activity, delegate.getMainComponentName());
    mDelegate = delegate;
  }

  @Override
  public String getMainComponentName() {
    return mDelegate.getMainComponentName();
  }

  @Override
  public ReactContext getCurrentReactContext() {
    return mDelegate.getCurrentReactContext();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Calls only the wrapped delegate, unlike Expo, whose wrapper also notifies the lifecycle
    // listeners of installed Expo modules.
    mDelegate.onCreate(savedInstanceState);
  }

  @Override
  public void onDestroy() {
    mDelegate.onDestroy();
  }
}
