/*
 * Drives SettingsActivity as it is opened from MainActivity's Call tab. Each option is checked
 * both in the prefs file and on a freshly built settings screen, so the activity must read its
 * state back from prefs. Choice dialogs are answered by clicking an item in the latest
 * AlertDialog's list, and the sound, vibrate and volume controls are changed directly. The
 * ringtone is picked by handing a picker result back to the activity, while a small MediaStore
 * provider supplies the tone's title.
 */
package com.ralsanix.fake.call

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.media.RingtoneManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var main: MainActivity

    @Before
    fun start() {
        TestSupport.grantAll()
        main = TestSupport.startMain().get()
    }

    /** The settings screen as the Call tab's settings row opens it. */
    private fun openSettings(): SettingsActivity {
        main.findViewById<View>(R.id.LtSettings).performClick()
        // nextStartedActivity removes the intent from the queue, which is why each call clicks the
        // row again.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(SettingsActivity::class.java, started).setup().get()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Clicks the row to open its dialog, picks list position item, then dismisses the dialog so
     * the next choose finds a new latest dialog.
     */
    private fun choose(settings: SettingsActivity, row: Int, item: Int) {
        settings.findViewById<View>(row).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, item, item.toLong())
        dialog.dismiss()
    }

    @Test
    fun ringAndTalkTimeDialogsSaveAndShowTheirChoice() {
        val settings = openSettings()
        choose(settings, R.id.layout_phone_ring_time, 2)
        // Ring-time item 2 is stored as 30000 ms with its index, 2, and is labelled "End Call
        // after 30s".
        assertEquals(30_000L, TestSupport.prefs().getLong("pref_call_ring_time", 0))
        assertEquals(2, TestSupport.prefs().getInt("pref_call_ring_order", -1))
        assertEquals("End Call after 30s", text(settings, R.id.tv_ring_desc))
        choose(settings, R.id.layout_talk_time, 3)
        // Talk time is stored as plain seconds in an Int: item 3 gives 120 and "120s".
        assertEquals(120, TestSupport.prefs().getInt("pref_call_talk_time", 0))
        assertEquals("120s", text(settings, R.id.tv_talk_time_desc))

        // A new activity instance, so these labels can only come from the saved prefs.
        val again = openSettings()
        assertEquals("End Call after 30s", text(again, R.id.tv_ring_desc))
        assertEquals("120s", text(again, R.id.tv_talk_time_desc))
    }

    @Test
    fun soundVibrateAndVolumeAreSavedAndShownAgain() {
        val settings = openSettings()
        // Sound starts checked when nothing is saved.
        assertTrue(settings.findViewById<CheckBox>(R.id.cb_option_sound).isChecked)
        settings.findViewById<View>(R.id.layout_option_sound).performClick()
        settings.findViewById<View>(R.id.layout_option_vibrate).performClick()
        // Setting progress from code is expected to update both the label and pref_ring_volume.
        settings.findViewById<SeekBar>(R.id.seekbar).progress = 60
        assertEquals(listOf("OFF", "ON", "60"),
            listOf(R.id.tv_sound_status, R.id.tv_vibrate_status, R.id.tv_volume_value).map { text(settings, it) })
        // The defaults are the opposite of the expected values, so a missing key fails the check
        // too.
        assertFalse(TestSupport.prefs().getBoolean("pref_call_option_sound", true))
        assertTrue(TestSupport.prefs().getBoolean("pref_call_vibrate_sound", false))
        assertEquals(60, TestSupport.prefs().getInt("pref_ring_volume", 0))

        val again = openSettings()
        assertFalse(again.findViewById<CheckBox>(R.id.cb_option_sound).isChecked)
        assertTrue(again.findViewById<CheckBox>(R.id.cb_option_vibrate).isChecked)
        assertEquals(listOf("OFF", "ON", "60"),
            listOf(R.id.tv_sound_status, R.id.tv_vibrate_status, R.id.tv_volume_value).map { text(again, it) })
        assertEquals(60, again.findViewById<SeekBar>(R.id.seekbar).progress)
    }

    @Test
    fun pickedRingtoneIsSavedAndShown() {
        Robolectric.setupContentProvider(Tones::class.java, MediaStore.AUTHORITY)
        // Robolectric's MediaPlayer shadow needs media info for any data source; this answers
        // every source with a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_000, 0) }
        val settings = openSettings()
        settings.findViewById<View>(R.id.layout_change_sound).performClick()
        val request = shadowOf(settings).nextStartedActivityForResult
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, request.intent.action)
        val tone = Uri.parse("content://media/internal/audio/media/5")
        // Hands back RESULT_OK with the picked URI in the extra the ringtone picker uses.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone))
        assertEquals("Bells", text(settings, R.id.tv_sound_desc))
        assertEquals(tone.toString(), TestSupport.prefs().getString("pref_call_ring_uri", null))
        assertEquals("Bells", TestSupport.prefs().getString("pref_call_ring_title", null))
        // The reopened screen shows the title saved in pref_call_ring_title.
        assertEquals("Bells", text(openSettings(), R.id.tv_sound_desc))
    }

    /** The host's ringtones: each one is called Bells. */
    class Tones : ContentProvider() {
        override fun onCreate() = true
        /**
         * Returns one row over the requested columns, or over TITLE alone when there is no
         * projection: TITLE gets "Bells" and every other column "5", so a projection of _id and
         * title gives the row "5", "Bells".
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            (p ?: arrayOf(MediaStore.Audio.Media.TITLE)).let { columns ->
                MatrixCursor(columns).apply { addRow(columns.map { if (it == MediaStore.Audio.Media.TITLE) "Bells" else "5" }) }
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }
}
