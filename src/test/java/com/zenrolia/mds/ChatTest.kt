/*
 * Tests chat notifications end to end: pushes become per-chat MessagingStyle notifications under a
 * summary, and the Reply and Mark as read actions reach a local ShopApiServer. Sign-in goes
 * through ChatNotifyModule.setAuth with the server's URL, and await waits for the background send
 * to finish.
 */
package com.zenrolia.mds

import android.app.Notification
import android.app.RemoteInput
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import shopapi.ShopApiServer

@RunWith(RobolectricTestRunner::class)
class ChatTest : AppTestBase() {
  /**
   * The group summary notification's fixed id.
   */
  private val summaryId = 2999

  private fun chat(waId: String, text: String, messageId: String = "") = push(
    mapOf("type" to "whatsapp_message", "wa_id" to waId, "sender_name" to "Asha", "message" to text, "message_id" to messageId)
  )

  /**
   * Looks a chat up by the id ChatNotifications computes from its wa_id; null once the chat is
   * cleared.
   */
  private fun shown(waId: String) = notifications.getNotification(ChatNotifications.notifId(waId))

  private fun lines(waId: String) =
    NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(shown(waId))!!.messages.map { it.text.toString() }

  private fun action(waId: String, title: String) = shown(waId).actions.first { it.title == title }

  /**
   * Fills the Reply action's RemoteInput under the key reply_text, as the system does for typed
   * text, then fires its intent.
   */
  private fun reply(waId: String, text: String) {
    val reply = action(waId, "Reply")
    val results = Intent()
    RemoteInput.addResultsToIntent(reply.remoteInputs, results, Bundle().apply { putCharSequence("reply_text", text) })
    reply.actionIntent.send(app, 0, results)
    idle()
  }

  private fun signIn(token: String, server: ShopApiServer) =
    module<ChatNotifyModule>(startMain(), "ChatNotify").setAuth(token, server.url())

  @Test
  fun chatPushPostsTheConversationWithActionsAndSummary() {
    chat("911", "hello", "m1")
    // A second push with the same message_id adds no line.
    chat("911", "hello", "m1")
    assertEquals(listOf("hello"), lines("911"))
    assertEquals(listOf("Reply", "Mark as read"), shown("911").actions.map { it.title.toString() })
    val summary = notifications.getNotification(summaryId)
    assertEquals("1 message · 1 chat", summary.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

    chat("web_7", "from the website")
    // The web_7 chat gets no Reply action, only Mark as read.
    assertEquals(listOf("Mark as read"), shown("web_7").actions.map { it.title.toString() })

    val chatNotify = module<ChatNotifyModule>(startMain(), "ChatNotify")
    // A push for the chat marked active posts nothing.
    chatNotify.setActiveChat("922")
    chat("922", "typing in the open chat")
    chatNotify.setActiveChat(null)
    assertNull(shown("922"))

    for (i in 1..10) chat("911", "m$i")
    // The chat now holds hello plus m1 to m10, eleven lines; only the last eight, m3 to m10, are
    // kept.
    assertEquals((3..10).map { "m$it" }, lines("911"))

    // Two numbers whose hashes agree modulo 5000 keep their own notifications.
    chat("919800000000", "first customer")
    chat("919800000569", "second customer")
    assertEquals(listOf("first customer"), lines("919800000000"))
    assertEquals(listOf("second customer"), lines("919800000569"))
  }

  @Test
  fun setAuthWithEmptyTokenClearsEveryChatAndClearChatOne() {
    val chatNotify = module<ChatNotifyModule>(startMain(), "ChatNotify")
    chat("1", "a")
    chat("2", "b")
    chatNotify.clearChat("1")
    assertNull(shown("1"))
    assertNotNull(shown("2"))
    // An empty token removes every notification, the summary included.
    chatNotify.setAuth("", "")
    assertTrue(notifications.allNotifications.isEmpty())
  }

  @Test
  fun inlineReplySendsMarksReadAndShowsTheOwnLine() {
    ShopApiServer("tok", 0).use { server ->
      signIn("tok", server)
      chat("911", "where is my order")
      // A blank reply adds no line and sends nothing, so the awaited second line is the real
      // reply, which is sent once and marked read once.
      reply("911", "  ")
      reply("911", "on the way")
      await { lines("911").size == 2 }
      assertEquals(listOf("on the way"), server.sent("911"))
      assertEquals(1, server.reads("911"))
      assertEquals("on the way", lines("911").last())
    }
  }

  @Test
  fun refusedReplyShowsNotSentWithTheServersError() {
    ShopApiServer("tok", 0).use { server ->
      signIn("stale", server)
      chat("911", "hi")
      reply("911", "hello")
      await { lines("911").size == 2 }
      // A wrong token is refused: the reply line shows the server's error and the typed text, and
      // nothing is stored.
      assertEquals("⚠ Not sent (invalid token) — open the app: hello", lines("911").last())
      assertTrue(server.sent("911").isEmpty())

      // With the server closed, the same path reports no internet.
      server.close()
      reply("911", "again")
      await { lines("911").size == 3 }
      assertEquals("⚠ Not sent (no internet) — open the app: again", lines("911").last())
    }
  }

  @Test
  fun markAsReadClearsTheChatAndTellsTheServer() {
    ShopApiServer("tok", 0).use { server ->
      signIn("tok", server)
      chat("911", "hi")
      // Fired without a fill-in intent; the notification goes at once, while the server's read
      // count arrives later.
      action("911", "Mark as read").actionIntent.send()
      idle()
      assertNull(shown("911"))
      await { server.reads("911") == 1 }
    }
  }

  @Test
  fun tappingAChatOpensTheAppOnThatChat() {
    chat("911", "hi")
    shown("911").contentIntent.send()
    val opened = shadowOf(app).nextStartedActivity
    assertEquals(MainActivity::class.java.name, opened.component!!.className)
    assertEquals("911", opened.getStringExtra("wa_id"))
    // accept is present and false; a missing extra would return the default true and fail the
    // check.
    assertFalse(opened.getBooleanExtra("accept", true))
  }
}
