/*
 * Loads two beep clips into a SoundPool once per module instance and plays one when JS asks for it
 * by kind; invalidate() frees the pool.
 */
package com.zenrolia.mds

import android.media.AudioAttributes
import android.media.SoundPool
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * Hardware scan confirmation beep.
 *
 * JS: NativeModules.ScanBeep.beep('ok' | 'err', volume 0..1)
 *
 * Sounds are preloaded into a SoundPool with alarm audio usage and
 * play with low latency.
 */
class ScanBeepModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    private val pool: SoundPool
    private val ids = HashMap<String, Int>()

    init {
        val attrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ALARM)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        // At most two beeps sound at the same time.
        pool = SoundPool.Builder().setMaxStreams(2).setAudioAttributes(attrs).build()
        ids["ok"] = pool.load(reactContext, R.raw.scan_ok, 1)
        ids["err"] = pool.load(reactContext, R.raw.scan_err, 1)
    }

    override fun getName(): String = "ScanBeep"

    @ReactMethod
    fun beep(kind: String, volume: Double) {
        // An unknown kind plays nothing; a clip still loading may also be silent, since load()
        // works asynchronously.
        val id = ids[kind] ?: return
        // Out-of-range input is clamped, so 1.5 becomes 1.0 and -0.2 becomes 0.
        val v = volume.coerceIn(0.0, 1.0).toFloat()
        pool.play(id, v, v, 1, 0, 1f)
    }

    override fun invalidate() {
        pool.release()
        super.invalidate()
    }
}
