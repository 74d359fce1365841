/*
 * Handles the taps on chat notification actions, keyed by the wa_id and account_id extras. A read
 * action clears the notification and posts a mark-read request. A reply action posts a send
 * request; on success it marks the chat read and appends the reply to the notification, otherwise
 * it appends a not-sent warning. Each request runs on a new thread under goAsync, so the broadcast
 * stays open until it finishes.
 */
package com.zenrolia.mds

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.RemoteInput

/** Handles chat notification actions: inline reply (send) and mark-read.
 *  Network calls run on a background thread, kept alive via goAsync. */
class ChatActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val waId = intent.getStringExtra("wa_id").orEmpty()
        // A missing or empty account id falls back to "1", while a missing wa_id ends handling on
        // the next line.
        val accountId = intent.getStringExtra("account_id").orEmpty().ifEmpty { "1" }
        if (waId.isEmpty()) return
        val app = context.applicationContext
        when (intent.action) {
            ChatNotifications.ACTION_READ -> {
                // The notification is cleared before the request starts, so it goes away even if
                // the mark-read call fails.
                ChatNotifications.clear(app, waId)
                val pending = goAsync()
                Thread {
                    try {
                        ChatNotifications.postAction(
                            app,
                            mapOf(
                                "action" to "df_mark_whatsapp_read",
                                "wa_id" to waId,
                                "account_id" to accountId,
                            ),
                        )
                    } finally {
                        // finish sits in finally so the pending broadcast is released even if
                        // postAction throws.
                        pending.finish()
                    }
                }.start()
            }
            ChatNotifications.ACTION_REPLY -> {
                val reply = RemoteInput.getResultsFromIntent(intent)
                    ?.getCharSequence(ChatNotifications.KEY_REPLY)
                    ?.toString()
                    ?.trim()
                    .orEmpty()
                // A reply that is empty after trimming is dropped before goAsync, so no thread is
                // started.
                if (reply.isEmpty()) return
                val pending = goAsync()
                Thread {
                    try {
                        val json = ChatNotifications.postAction(
                            app,
                            mapOf(
                                "action" to "df_send_whatsapp_message",
                                "wa_id" to waId,
                                "message" to reply,
                                "account_id" to accountId,
                            ),
                        )
                        // A null response counts as failure, the same as success being false or
                        // absent.
                        if (json != null && json.optBoolean("success")) {
                            ChatNotifications.postAction(
                                app,
                                mapOf(
                                    "action" to "df_mark_whatsapp_read",
                                    "wa_id" to waId,
                                    "account_id" to accountId,
                                ),
                            )
                            // Keep own sent message in the notification
                            ChatNotifications.appendOwn(app, waId, reply)
                        } else {
                            // The error text is used only when non-blank; otherwise, including
                            // when json is null, the label is "no internet".
                            val err = json?.optString("error")?.takeIf { it.isNotBlank() } ?: "no internet"
                            // Still show locally so user knows it wasn't sent
                            ChatNotifications.appendOwn(app, waId, "⚠ Not sent ($err) — open the app: $reply")
                        }
                    } finally {
                        pending.finish()
                    }
                }.start()
            }
        }
    }
}
