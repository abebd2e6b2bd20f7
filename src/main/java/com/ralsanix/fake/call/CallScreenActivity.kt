/*
 * A single Handler runnable, endCall, finishes the activity. onCreate posts it for the ring time,
 * and answer removes that post and posts it again for the talk time, so the screen closes by
 * itself unless it is dismissed first. stopRinging releases the ring player and the vibrator when
 * the call is answered. onDestroy releases both players and removes any pending finish. All
 * settings come from the SharedPreferences file named by MainActivity.VERSION_NUMBER.
 */
package com.ralsanix.fake.call

import android.content.SharedPreferences
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.Vibrator
import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.ralsanix.fake.call.model.CallDetails

/**
 * The incoming call screen that every phone style shares. Started by AlarmReceiver it shows the
 * scheduled call found by "call_id"; started with "fake_call" = "preview" it shows the Call tab's
 * saved form. It rings and vibrates as SettingsActivity set, ends unanswered after the ring time,
 * and once answered runs a talk timer, plays the call's voice and ends after the talk time.
 */
open class CallScreenActivity(private val backgroundColor: Int) : AppCompatActivity(), View.OnClickListener {
    private val handler = Handler(Looper.getMainLooper())
    private val endCall = Runnable { finish() }
    private var vibrator: Vibrator? = null
    private var audio = "none"
    private lateinit var pref: SharedPreferences
    var ringPlayer: MediaPlayer? = null
    var voicePlayer: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call)
        // backgroundColor is the colour resource that each style subclass passes to the
        // constructor.
        findViewById<View>(R.id.call_root).setBackgroundResource(backgroundColor)
        pref = getSharedPreferences(MainActivity.VERSION_NUMBER, MODE_PRIVATE)
        val call = if (intent.getStringExtra("fake_call") == "preview") {
            CallDetails(
                -1, pref.getString("pref_name", getString(R.string.default_name))!!,
                pref.getString("pref_number", getString(R.string.default_phno))!!, "", 0,
                pref.getString("pref_photo", "no_photo")!!, pref.getString("pref_device_audio_path", "none")!!
            )
        } else {
            val id = intent.getIntExtra("call_id", -1)
            // Loads every stored call and picks the one with a matching id. An id of -1, or a call
            // deleted after it was scheduled, gives null.
            CallHistoryDBOpenHelper(this).callHistory.firstOrNull { it.id == id }
        }
        // With no call to show, the screen closes before any sound or vibration starts.
        if (call == null) {
            finish()
            return
        }
        audio = call.audio
        findViewById<TextView>(R.id.tv_caller_name).text = call.name
        findViewById<TextView>(R.id.tv_caller_number).text = call.number
        val photo = findViewById<ImageView>(R.id.iv_caller_photo)
        if (call.image == "no_photo") {
            photo.setImageResource(R.drawable.ic_add_contact)
        } else {
            Glide.with(this).load(Uri.parse(call.image)).error(R.drawable.ic_add_contact).into(photo)
        }
        findViewById<View>(R.id.bt_answer).setOnClickListener(this)
        findViewById<View>(R.id.bt_decline).setOnClickListener(this)
        findViewById<View>(R.id.bt_end).setOnClickListener(this)

        if (pref.getBoolean("pref_call_option_sound", true)) {
            // A saved ringtone URI is used first; if none is saved, the system default ringtone is
            // used.
            val tone = pref.getString("pref_call_ring_uri", null)?.let { Uri.parse(it) }
                ?: RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE)
            // If neither tone can be played, the bundled raw resource is tried next.
            ringPlayer = startPlayer(tone, true)
                ?: startPlayer(Uri.parse("android.resource://$packageName/${R.raw.phobos}"), true)
            // The stored value is treated as a percentage: 50 gives 0.5 on both channels, and the
            // default of 2 gives 0.02.
            val volume = pref.getInt("pref_ring_volume", 2) / 100f
            ringPlayer?.setVolume(volume, volume)
        }
        if (pref.getBoolean("pref_call_vibrate_sound", false)) {
            vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
            // The pattern is no delay, 1 s on, 1 s off, and repeat index 0 loops it until cancel
            // is called.
            vibrator?.vibrate(longArrayOf(0, 1000, 1000), 0)
        }
        // Example: with the default of 15000 ms, an unanswered call closes after 15 s.
        handler.postDelayed(endCall, pref.getLong("pref_call_ring_time", 15000))
    }

    override fun onClick(v: View) {
        // Decline and end both just finish; onDestroy then stops the players and the timer.
        if (v.id == R.id.bt_answer) answer() else finish()
    }

    private fun answer() {
        stopRinging()
        // The ring timeout is removed before the talk timeout is posted, so only one finish is
        // pending at a time.
        handler.removeCallbacks(endCall)
        findViewById<View>(R.id.bt_answer).visibility = View.GONE
        findViewById<View>(R.id.bt_decline).visibility = View.GONE
        findViewById<View>(R.id.bt_end).visibility = View.VISIBLE
        val timer = findViewById<Chronometer>(R.id.chronometer_talk)
        timer.visibility = View.VISIBLE
        // Setting base to the current time makes the chronometer start counting from 00:00.
        timer.base = SystemClock.elapsedRealtime()
        timer.start()
        if (audio != "none") voicePlayer = startPlayer(Uri.parse(audio), false)
        // Talk time is stored in seconds, so the default of 180 ends the call after 180000 ms.
        handler.postDelayed(endCall, pref.getInt("pref_call_talk_time", 180) * 1000L)
    }

    /** A started player for a file path or URI, or null when it cannot be played. */
    private fun startPlayer(uri: Uri?, looping: Boolean): MediaPlayer? {
        if (uri == null) return null
        val player = MediaPlayer()
        return try {
            // If any step here throws, the player that was partly set up is released and null is
            // returned.
            player.setDataSource(this, uri)
            player.isLooping = looping
            // prepare is synchronous, so this returns only once the source is ready to play.
            player.prepare()
            player.start()
            player
        } catch (e: Exception) {
            player.release()
            null
        }
    }

    private fun stopRinging() {
        ringPlayer?.release()
        ringPlayer = null
        vibrator?.cancel()
        vibrator = null
    }

    override fun onDestroy() {
        // Removing endCall keeps a pending finish from running after the activity is destroyed.
        handler.removeCallbacks(endCall)
        stopRinging()
        voicePlayer?.release()
        voicePlayer = null
        super.onDestroy()
    }
}
