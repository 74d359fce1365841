// Stand-in for React Native's JavaOnlyMap: a plain map that is both a WritableMap and a
// ReadableMap. getString on a value that is not a string throws, as React Native's maps do.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;

public class JavaOnlyMap implements WritableMap {
  private final HashMap<String, Object> mBackingMap = new HashMap<>();

  @Override
  public String getString(String name) {
    return (String) mBackingMap.get(name);
  }

  @Override
  public ReadableMapKeySetIterator keySetIterator() {
    Iterator<String> keys = mBackingMap.keySet().iterator();
    return new ReadableMapKeySetIterator() {
      @Override
      public boolean hasNextKey() {
        return keys.hasNext();
      }

      @Override
      public String nextKey() {
        return keys.next();
      }
    };
  }

  @Override
  public HashMap<String, Object> toHashMap() {
    return new HashMap<>(mBackingMap);
  }

  @Override
  public void putString(String key, String value) {
    mBackingMap.put(key, value);
  }

  @Override
  public void putBoolean(String key, boolean value) {
    mBackingMap.put(key, value);
  }

  @Override
  public void putInt(String key, int value) {
    mBackingMap.put(key, value);
  }
}
