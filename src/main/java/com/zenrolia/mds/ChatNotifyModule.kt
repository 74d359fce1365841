/*
 * Exposes ChatNotifications to React Native JS, passing the application context and turning null
 * strings into empty ones.
 */
package com.zenrolia.mds

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/** JS side pushes conversation context and silently clears chats it reads in foreground. */
class ChatNotifyModule(private val ctx: ReactApplicationContext) :
  ReactContextBaseJavaModule(ctx) {

  /**
   * JS reaches these methods under this name.
   */
  override fun getName(): String = "ChatNotify"

  @ReactMethod
  fun setAuth(token: String?, apiBase: String?) {
    // A null token becomes "", which clears every chat.
    ChatNotifications.setAuth(ctx.applicationContext, token ?: "", apiBase ?: "")
  }

  @ReactMethod
  fun setActiveChat(waId: String?) {
    ChatNotifications.setActiveChat(waId)
  }

  @ReactMethod
  fun clearChat(waId: String?) {
    // A null id becomes "", which clear ignores.
    ChatNotifications.clear(ctx.applicationContext, waId ?: "")
  }

  @ReactMethod
  fun clearAll() {
    ChatNotifications.clearAll(ctx.applicationContext)
  }
}
