// Stand-in for React Native's ReactActivityDelegate: onCreate starts the React instance as far as
// this JVM can, a ReactApplicationContext with the native modules of the app's ReactNativeHost
// packages and the activity as its current one, and gives the activity a root view.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ReactActivityDelegate {
  private final Activity mActivity;
  private final String mMainComponentName;
  private ReactApplicationContext mReactContext;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mMainComponentName;
  }

  public ReactContext getCurrentReactContext() {
    return mReactContext;
  }

  public void onCreate(Bundle savedInstanceState) {
    ReactNativeHost host = ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
    mReactContext = new ReactApplicationContext(mActivity);
    mReactContext.startInstance(mActivity, host.getPackages());
    mActivity.setContentView(new FrameLayout(mActivity));
  }

  public void onDestroy() {
    if (mReactContext != null) mReactContext.destroy();
  }
}
