/*
 * Runs the incoming-call screen end to end under Robolectric. Each test fires AlarmReceiver for
 * the call row stored in @Before, follows the activity it starts, and checks ringing, answering,
 * timeouts and decline against preferences written just before. Time-based endings are checked by
 * moving the main looper's clock in two steps: first to one second short of the limit, then across
 * it. The preview test instead builds its screen directly from an intent, with no alarm involved.
 */
package com.ralsanix.fake.call

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CallScreenTest {
    private val app get() = TestSupport.app
    private val voice = "content://media/external/audio/media/3"

    @Before
    fun playableMedia() {
        // Every data source reports 60 000 ms of media with no preparation delay, so both the ring
        // tone and the saved voice URI can start playing in the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // Row 2 uses style index 8, which ring() expects to open SamsungMActivity, and holds the
        // voice URI the answer test compares against; use closes the helper once the row is
        // written.
        CallHistoryDBOpenHelper(app).use { it.saveData(2, "Dave", "777", "date", 8, "no_photo", voice) }
    }

    /** The screen AlarmReceiver starts for call 2 with style index 8. */
    private fun ring(): CallScreenActivity {
        AlarmReceiver().onReceive(app, Intent(app, AlarmReceiver::class.java)
            .putExtra("call_id", 2).putExtra("pref_device_pos", 8))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(SamsungMActivity::class.java.name, started.component!!.className)
        // The receiver starts the screen from a non-activity context, so the started intent has to
        // carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // Building from the started intent hands its extras, including call_id 2, to the screen,
        // and setup() takes it through create, start and resume.
        return Robolectric.buildActivity(SamsungMActivity::class.java, started).setup().get()
    }

    @Test
    fun alarmStartsTheStyleScreenWithTheCall() {
        val screen = ring()
        assertEquals("Dave", screen.findViewById<TextView>(R.id.tv_caller_name).text.toString())
        assertEquals("777", screen.findViewById<TextView>(R.id.tv_caller_number).text.toString())
        assertTrue(screen.ringPlayer!!.isPlaying)
    }

    @Test
    fun answeringStartsTheTimerAndTheVoiceUntilTheTalkTime() {
        // Talk time is written as an Int of 10 and counts seconds: the answered screen is still
        // open after 9 s of looper time and finishes at the 10th.
        TestSupport.prefs().edit().putInt("pref_call_talk_time", 10).commit()
        val screen = ring()
        screen.findViewById<View>(R.id.bt_answer).performClick()
        // Answering releases the ring player, and the screen exposes that as null.
        assertNull(screen.ringPlayer)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.chronometer_talk).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.bt_end).visibility)
        val player = screen.voicePlayer!!
        assertTrue(player.isPlaying)
        // The voice player's source must be the URI saved for call 2, so playback comes from the
        // stored row.
        assertEquals(DataSource.toDataSource(screen, Uri.parse(voice)), shadowOf(player).dataSource)
        // Stopping at 9 s and then at 10 s pins the end to exactly the talk time, not merely to
        // some later point.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        assertFalse(screen.isFinishing)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun unansweredCallEndsAfterTheRingTime() {
        // Ring time is a Long in milliseconds: at 20_000 ms the unanswered screen survives 19 s
        // and closes on the 20th.
        TestSupport.prefs().edit().putLong("pref_call_ring_time", 20_000).commit()
        val screen = ring()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(19))
        assertFalse(screen.isFinishing)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun soundOffPlaysNoToneAndVibrateOnVibrates() {
        // Sound and vibration are independent switches: with sound off no ring player is created,
        // yet the vibrator shadow still reports vibration.
        TestSupport.prefs().edit().putBoolean("pref_call_option_sound", false)
            .putBoolean("pref_call_vibrate_sound", true).commit()
        val screen = ring()
        assertNull(screen.ringPlayer)
        val vibrator = shadowOf(app.getSystemService(android.os.Vibrator::class.java))
        assertTrue(vibrator.isVibrating)
        // Decline closes the screen at once, with no looper time needed.
        screen.findViewById<View>(R.id.bt_decline).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun previewShowsTheSavedForm() {
        TestSupport.prefs().edit().putString("pref_name", "Erin").putString("pref_number", "999").commit()
        // The preview extra makes MIUICallActivity show the form's saved pref_name and
        // pref_number, not row 2's Dave and 777.
        val screen = Robolectric.buildActivity(MIUICallActivity::class.java,
            Intent(app, MIUICallActivity::class.java).putExtra("fake_call", "preview")).setup().get()
        assertEquals("Erin", screen.findViewById<TextView>(R.id.tv_caller_name).text.toString())
        assertEquals("999", screen.findViewById<TextView>(R.id.tv_caller_number).text.toString())
    }
}
