/*
 * Keeps a short per-chat history of customer messages in private shared preferences and shows each
 * chat as a messaging-style notification, grouped under one inbox summary. Pushes enter through
 * onIncoming and the user's own replies through appendOwn. Both update the stored lines under one
 * lock, then call post, which rebuilds that chat's notification from storage and refreshes the
 * summary. The JS side supplies the token and API base through setAuth, which postAction later
 * uses for blocking form POSTs, and names the open thread through setActiveChat.
 */
package com.zenrolia.mds

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.app.RemoteInput
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

object ChatNotifications {

  /**
   * ensureChannel never alters an existing channel, so sound, vibration or importance changes here
   * only reach installed apps under a new id.
   */
  const val CHANNEL_CHATS = "chats_wa_v1"
  const val ACTION_REPLY = "com.zenrolia.mds.CHAT_REPLY"
  const val ACTION_READ = "com.zenrolia.mds.CHAT_READ"
  /**
   * The text typed into the inline Reply action is stored under this key in the RemoteInput
   * results.
   */
  const val KEY_REPLY = "reply_text"

  private const val GROUP = "mds_customer_chats"
  private const val SUMMARY_ID = 2999
  /**
   * One file holds the token, the API base, the "chats" index and one "m_<waId>" line array per
   * chat, so clearAll's clear() also drops the credentials.
   */
  private const val PREFS = "mds_chat_notify"
  /**
   * writeLines keeps only the newest entries: a ninth line pushes out the oldest.
   */
  private const val MAX_LINES = 8

  /**
   * Serializes the read-modify-write of the index and line arrays between push delivery and reply
   * handling.
   */
  private val lock = Any()

  /** Live thread currently on screen (JS side) — suppress notifications for it. */
  @Volatile
  private var activeChat: String = ""

  // ---------------------------------------------------------------- identity

  // The whole hash with the sign bit set, so chats don't share ids and stay clear of the summary
  // (2999) and the order ids (8000 and up).
  fun notifId(waId: String): Int = waId.hashCode() or Int.MIN_VALUE

  /**
   * Writes through this are made with apply(), so they are asynchronous and a crash right after
   * may lose them.
   */
  private fun prefs(ctx: Context): SharedPreferences =
    ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

  // ---------------------------------------------------------------- channel

  fun ensureChannel(ctx: Context) {
    // Channels exist only on Android 8.0 and up; older versions ignore the channel id given to the
    // builder.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
    // Android lets the user own a channel's settings once it exists, so this returns without
    // re-applying them.
    if (nm.getNotificationChannel(CHANNEL_CHATS) != null) return
    val attrs = AudioAttributes.Builder()
      .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
      .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
      .build()
    val ch = NotificationChannel(
      CHANNEL_CHATS,
      "Customer Chats",
      NotificationManager.IMPORTANCE_HIGH
    ).apply {
      description = "New WhatsApp / Instagram messages from customers"
      setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), attrs)
      enableVibration(true)
      // Pattern is a 0 ms delay, 180 ms buzz, 120 ms pause, then a 180 ms buzz.
      vibrationPattern = longArrayOf(0, 180, 120, 180)
      setShowBadge(true)
      // On a secure lock screen only the app and title show, not the message text.
      lockscreenVisibility = Notification.VISIBILITY_PRIVATE
    }
    nm.createNotificationChannel(ch)
  }

  // ---------------------------------------------------------------- auth + active state

  /** Called from JS (ChatNotify.setAuth). Stores the credentials used by postAction; an empty token clears all chats. */
  fun setAuth(ctx: Context, token: String, apiBase: String) {
    // An empty token then runs clearAll, whose clear() wipes the token and API base that were just
    // written.
    prefs(ctx).edit().putString("token", token).putString("api", apiBase).apply()
    if (token.isEmpty()) clearAll(ctx)
  }

  /** Called from JS when the open thread changes — that chat won't notify. */
  fun setActiveChat(waId: String?) {
    // null becomes "", and onIncoming rejects empty ids first, so "" never matches a real chat.
    activeChat = waId ?: ""
  }

  // ---------------------------------------------------------------- store

  private fun readLines(ctx: Context, waId: String): JSONArray {
    return try {
      // A missing key reads as an empty array, and corrupt JSON falls through to the catch,
      // resetting that chat's history instead of throwing.
      val raw = prefs(ctx).getString("m_$waId", "[]") ?: "[]"
      JSONArray(raw)
    } catch (_: Exception) {
      JSONArray()
    }
  }

  private fun writeLines(ctx: Context, waId: String, arr: JSONArray) {
    val trimmed = JSONArray()
    // With 10 entries start is 2, so indices 2..9 (the newest 8) survive.
    val start = maxOf(0, arr.length() - MAX_LINES)
    for (i in start until arr.length()) trimmed.put(arr.get(i))
    prefs(ctx).edit().putString("m_$waId", trimmed.toString()).apply()
  }

  /**
   * Maps each waId to {name, acc, last, ts}; post and postSummary read chats only through this
   * index.
   */
  private fun chatIndex(ctx: Context): JSONObject {
    return try {
      val raw = prefs(ctx).getString("chats", "{}") ?: "{}"
      JSONObject(raw)
    } catch (_: Exception) {
      JSONObject()
    }
  }

  private fun saveIndex(ctx: Context, idx: JSONObject) {
    prefs(ctx).edit().putString("chats", idx.toString()).apply()
  }

  // ---------------------------------------------------------------- incoming push

  fun onIncoming(ctx: Context, data: Map<String, String>) {
    val waId = data["wa_id"] ?: return
    // A message for the chat open on screen is neither stored nor shown, so it never appears in
    // that chat's later history.
    if (waId.isEmpty() || waId == activeChat) return
    // Falls back from sender_name to title to the raw waId, treating blank values as missing.
    val name = data["sender_name"].orEmpty().ifBlank { data["title"].orEmpty().ifBlank { waId } }
    val msg = data["message"].orEmpty().ifBlank { data["body"].orEmpty().ifEmpty { "New message" } }
    // Defaults to account "1" when the push carries none.
    val accountId = data["account_id"].orEmpty().ifEmpty { "1" }

    synchronized(lock) {
      val arr = readLines(ctx, waId)
      val mid = data["message_id"].orEmpty()
      // Deduplication only sees the last 8 stored lines, and a push without message_id always gets
      // added; the early return inside synchronized releases the lock and skips post.
      if (mid.isNotEmpty()) {
        for (i in 0 until arr.length()) {
          if (arr.getJSONObject(i).optString("id") == mid) return
        }
      }
      arr.put(
        JSONObject()
          .put("t", msg)
          .put("ts", System.currentTimeMillis())
          .put("me", false)
          .put("id", mid)
      )
      writeLines(ctx, waId, arr)

      val idx = chatIndex(ctx)
      // Each push overwrites the whole entry, so name, account and preview always follow the
      // latest message.
      idx.put(
        waId,
        JSONObject()
          .put("name", name)
          .put("acc", accountId)
          .put("last", msg)
          .put("ts", System.currentTimeMillis())
      )
      saveIndex(ctx, idx)
    }
    // Called outside the lock; post re-reads storage, so it renders whatever is stored at that
    // moment.
    post(ctx, waId, alert = true)
  }

  /** Reflect a reply we sent (RemoteInput) into the conversation silently. */
  fun appendOwn(ctx: Context, waId: String, text: String) {
    synchronized(lock) {
      val arr = readLines(ctx, waId)
      arr.put(
        JSONObject()
          .put("t", text)
          .put("ts", System.currentTimeMillis())
          .put("me", true)
      )
      writeLines(ctx, waId, arr)
    }
    // appendOwn never touches the index, so if the chat was cleared meanwhile post returns early
    // and the reply line is stored but not shown.
    post(ctx, waId, alert = false)
  }

  /** Dismiss one chat’s notification and forget its lines. */
  fun clear(ctx: Context, waId: String) {
    if (waId.isEmpty()) return
    synchronized(lock) {
      prefs(ctx).edit().remove("m_$waId").apply()
      val idx = chatIndex(ctx)
      idx.remove(waId)
      saveIndex(ctx, idx)
    }
    // Cancelled after the index update so postSummary recounts without this chat, or cancels the
    // summary when none remain.
    NotificationManagerCompat.from(ctx).cancel(notifId(waId))
    postSummary(ctx)
  }

  /** Remove every chat notification + persisted lines. */
  fun clearAll(ctx: Context) {
    // Under the lock, so a push being stored meanwhile can't save its stale index back afterwards.
    synchronized(lock) {
      val idx = chatIndex(ctx)
      val nm = NotificationManagerCompat.from(ctx)
      val it = idx.keys()
      // Index keys must be read before clear() below, or their notification ids can't be
      // recomputed.
      while (it.hasNext()) nm.cancel(notifId(it.next()))
      nm.cancel(SUMMARY_ID)
      prefs(ctx).edit().clear().apply()
    }
  }

  // ---------------------------------------------------------------- render

  private fun post(ctx: Context, waId: String, alert: Boolean) {
    ensureChannel(ctx)
    // No index entry means nothing is shown, even if lines exist.
    val chat = chatIndex(ctx).optJSONObject(waId) ?: return
    val name = chat.optString("name", waId)
    val accountId = chat.optString("acc", "1")
    val arr = readLines(ctx, waId)
    if (arr.length() == 0) return

    val me = Person.Builder().setName("You").build()
    val contact = Person.Builder().setName(name).setKey(waId).build()
    val style = NotificationCompat.MessagingStyle(me)
    // Counts only customer lines; it becomes the badge number via setNumber.
    var incoming = 0
    for (i in 0 until arr.length()) {
      val m = arr.getJSONObject(i)
      val mine = m.optBoolean("me")
      if (!mine) incoming++
      style.addMessage(m.optString("t"), m.optLong("ts"), if (mine) null else contact)
    }

    val id = notifId(waId)
    val payload = mapOf(
      "type" to "whatsapp_message",
      "wa_id" to waId,
      "account_id" to accountId
    )
    // Using the chat's notification id as request code keeps each chat's open intent separate, and
    // FLAG_UPDATE_CURRENT refreshes its extras on every repost.
    val openPi = PendingIntent.getActivity(
      ctx,
      id,
      MyFirebaseMessagingService.launchIntent(ctx, payload, false),
      pendingFlags()
    )

    // The +1 and +2 offsets give this chat's reply and read intents their own request codes,
    // distinct from the open intent's.
    val replyPi = PendingIntent.getBroadcast(
      ctx,
      id + 1,
      Intent(ctx, ChatActionReceiver::class.java).apply {
        action = ACTION_REPLY
        putExtra("wa_id", waId)
        putExtra("account_id", accountId)
      },
      // RemoteInput needs a mutable PendingIntent on Android 12+
      PendingIntent.FLAG_UPDATE_CURRENT or
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
    )
    val replyAction = NotificationCompat.Action.Builder(
      R.mipmap.ic_launcher,
      "Reply",
      replyPi
    )
      .addRemoteInput(
        RemoteInput.Builder(KEY_REPLY).setLabel("Reply to $name").build()
      )
      .setAllowGeneratedReplies(true)
      .setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_REPLY)
      .setShowsUserInterface(false)
      .build()

    val readPi = PendingIntent.getBroadcast(
      ctx,
      id + 2,
      Intent(ctx, ChatActionReceiver::class.java).apply {
        action = ACTION_READ
        putExtra("wa_id", waId)
        putExtra("account_id", accountId)
      },
      pendingFlags()
    )
    val readAction = NotificationCompat.Action.Builder(
      R.mipmap.ic_launcher,
      "Mark as read",
      readPi
    )
      .setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_MARK_AS_READ)
      .setShowsUserInterface(false)
      .build()

    // With GROUP_ALERT_CHILDREN only the chat notification may sound; when alert is false (own
    // replies) the update is silent and doesn't re-alert.
    val builder = NotificationCompat.Builder(ctx, CHANNEL_CHATS)
      .setSmallIcon(R.mipmap.ic_launcher)
      .setColor(0xFF128C7E.toInt())
      .setStyle(style)
      .setContentTitle(name)
      .setContentText(arr.getJSONObject(arr.length() - 1).optString("t"))
      .setCategory(NotificationCompat.CATEGORY_MESSAGE)
      .setPriority(NotificationCompat.PRIORITY_HIGH)
      .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
      .setNumber(incoming)
      .setAutoCancel(true)
      .setGroup(GROUP)
      .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
      .setContentIntent(openPi)
      .setOnlyAlertOnce(!alert)
      .setSilent(!alert)
    // Web chats get no inline reply action.
    if (!waId.startsWith("web_")) builder.addAction(replyAction)
    builder.addAction(readAction)
    // Without notification permission notify can throw SecurityException; the summary is then
    // skipped as well.
    try {
      NotificationManagerCompat.from(ctx).notify(id, builder.build())
    } catch (_: SecurityException) {
      return
    }
    postSummary(ctx)
  }

  /**
   * Rebuilt from the whole index on every call, so it always reflects the current set of chats.
   */
  private fun postSummary(ctx: Context) {
    val idx = chatIndex(ctx)
    val nm = NotificationManagerCompat.from(ctx)
    if (idx.length() == 0) {
      nm.cancel(SUMMARY_ID)
      return
    }
    var totalMsgs = 0
    val inbox = NotificationCompat.InboxStyle()
    val it = idx.keys()
    while (it.hasNext()) {
      val key = it.next()
      val chat = idx.optJSONObject(key) ?: continue
      inbox.addLine("${chat.optString("name")}: ${chat.optString("last")}")
      val arr = readLines(ctx, key)
      // Counts stored incoming lines, capped at 8 per chat: chats with 3 and 1 such lines give "4
      // messages · 2 chats".
      for (i in 0 until arr.length()) if (!arr.getJSONObject(i).optBoolean("me")) totalMsgs++
    }
    val chats = idx.length()
    inbox.setSummaryText(
      "$totalMsgs message${if (totalMsgs == 1) "" else "s"} · $chats chat${if (chats == 1) "" else "s"}"
    )

    val openPi = PendingIntent.getActivity(
      ctx,
      SUMMARY_ID,
      MyFirebaseMessagingService.launchIntent(ctx, mapOf("type" to "whatsapp_message"), false),
      pendingFlags()
    )
    val summary: Notification = NotificationCompat.Builder(ctx, CHANNEL_CHATS)
      .setSmallIcon(R.mipmap.ic_launcher)
      .setColor(0xFF128C7E.toInt())
      .setContentTitle("Customer chats")
      .setContentText("$totalMsgs message${if (totalMsgs == 1) "" else "s"} · $chats chat${if (chats == 1) "" else "s"}")
      .setStyle(inbox)
      .setGroup(GROUP)
      .setGroupSummary(true)
      .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
      .setAutoCancel(true)
      .setContentIntent(openPi)
      .setSilent(true)
      .build()
    try {
      nm.notify(SUMMARY_ID, summary)
    } catch (_: SecurityException) {
    }
  }

  // ---------------------------------------------------------------- reply / read actions

  /** Blocking form POST to the stored API endpoint. Returns the parsed response or null on failure. */
  fun postAction(ctx: Context, fields: Map<String, String>): JSONObject? {
    // Does network I/O on the calling thread, which Android forbids on the main thread.
    val prefs = prefs(ctx)
    val token = prefs.getString("token", "") ?: ""
    val api = prefs.getString("api", "") ?: ""
    // Without stored credentials it returns null without any network call.
    if (token.isEmpty() || api.isEmpty()) return null
    return try {
      // URLEncoder form-encodes each pair, so {"text": "hi there"} becomes text=hi+there.
      val body = fields.entries.joinToString("&") { (k, v) ->
        "${URLEncoder.encode(k, "UTF-8")}=${URLEncoder.encode(v, "UTF-8")}"
      }
      val conn = (URL(api).openConnection() as HttpURLConnection).apply {
        requestMethod = "POST"
        connectTimeout = 15000
        readTimeout = 20000
        doOutput = true
        setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        setRequestProperty("Authorization", "Bearer $token")
      }
      conn.outputStream.use { it.write(body.toByteArray()) }
      // Non-2xx replies are read from the error stream, so an error body that is valid JSON is
      // still returned; the status code itself is not.
      val stream = if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream
      val text = stream?.bufferedReader()?.use { it.readText() } ?: ""
      conn.disconnect()
      // An empty or non-JSON body makes JSONObject throw, which the catch turns into null.
      JSONObject(text)
    } catch (_: Exception) {
      null
    }
  }

  /**
   * Used for the open and mark-as-read intents; only the reply intent needs to be mutable.
   */
  private fun pendingFlags(): Int =
    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
}
