// Stand-in for React Native's ReactContext: the context the native modules get. startInstance
// creates the native modules from the app's packages, as React Native does when its instance
// starts; what native code emits to JavaScript is kept in emittedEvents, where React Native would
// hand it to JavaScript.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
  /** Each event emitted to JavaScript, in order, as {event name, data}. */
  public final List<Object[]> emittedEvents = new CopyOnWriteArrayList<>();

  private final Map<String, NativeModule> mModules = new ConcurrentHashMap<>();
  private volatile Activity mCurrentActivity;
  private volatile boolean mActive;

  public ReactContext(Context base) {
    super(base);
  }

  public void startInstance(Activity activity, List<ReactPackage> packages) {
    for (ReactPackage p : packages) {
      for (NativeModule m : p.createNativeModules((ReactApplicationContext) this)) {
        mModules.put(m.getName(), m);
      }
    }
    mCurrentActivity = activity;
    mActive = true;
  }

  public void destroy() {
    mActive = false;
    mCurrentActivity = null;
    for (NativeModule m : mModules.values()) m.invalidate();
  }

  public boolean hasActiveReactInstance() {
    return mActive;
  }

  public Activity getCurrentActivity() {
    return mCurrentActivity;
  }

  public NativeModule getNativeModule(String moduleName) {
    return mModules.get(moduleName);
  }

  public Collection<NativeModule> getNativeModules() {
    return mModules.values();
  }

  public <T> T getJSModule(Class<T> jsInterface) {
    DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
        (eventName, data) -> emittedEvents.add(new Object[] {eventName, data});
    return jsInterface.cast(emitter);
  }
}
