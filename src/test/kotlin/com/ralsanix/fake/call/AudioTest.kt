/*
 * Drives the voice-picking flow end to end under Robolectric: from the main screen's voice row to
 * the audio list, playback, the returned choice and the saved call. start() stubs the media player
 * and registers Media under the MediaStore authority, so the list is read from three fixed rows
 * instead of device storage. openVoices() launches the list from the request main made, and
 * returnTo() feeds the list's result back into main. Because openVoices() only peeks at the
 * pending request, returnTo() can still consume it. Media's date_added values fix the order the
 * list shows.
 */
package com.ralsanix.fake.call

import android.Manifest
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AudioTest {
    private lateinit var main: MainActivity

    @Before
    fun start() {
        TestSupport.grantAll()
        // Every data source reports a 60-second duration and no preparation delay, so playing a
        // tapped row needs no real file.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // MediaStore.AUTHORITY is "media", so the app's MediaStore queries, inserts and file opens
        // land in Media's in-memory rows.
        Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
        main = TestSupport.startMain().get()
    }

    /** The voice screen as the Call tab's voice row opens it. */
    private fun openVoices(): AudioActivity {
        main.findViewById<View>(R.id.LtAddVoice).performClick()
        // Peeks rather than pops, leaving the request queued for returnTo().
        val request = shadowOf(main).peekNextStartedActivityForResult()
        assertEquals(AudioActivity::class.java.name, request.intent.component!!.className)
        val audio = Robolectric.buildActivity(AudioActivity::class.java, request.intent).setup().get()
        val list = audio.findViewById<RecyclerView>(R.id.rcvAudio)
        // Measure and layout create the row view holders; without them,
        // findViewHolderForAdapterPosition returns null and rowText fails. The 3000 px height
        // leaves room for the rows the tests read.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 3000)
        return audio
    }

    /**
     * Reads one TextView from the row at an adapter position; the list must have been laid out
     * since its last change.
     */
    private fun rowText(audio: AudioActivity, position: Int, id: Int) = audio.findViewById<RecyclerView>(R.id.rcvAudio)
        .findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()

    /** Hands [audio]'s result back to the Call tab, as the host does when it finishes. */
    private fun returnTo(audio: AudioActivity) {
        assertTrue(audio.isFinishing)
        // Pops the request openVoices() peeked; receiveResult matches its intent to the request
        // code, so main gets the result as if the activity had really finished.
        val request = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(request.intent, shadowOf(audio).resultCode, shadowOf(audio).resultIntent)
    }

    @Test
    fun deviceAudioShowsNewestFirstWithSizeAndDuration() {
        val audio = openVoices()
        assertEquals(3, audio.findViewById<RecyclerView>(R.id.rcvAudio).adapter!!.itemCount)
        // Rows sort by date_added descending (300, 200, 100), so Interview is first: 3,725,000 ms
        // is 3725 s, shown as 62:05, and 2,621,440 bytes is 2.5 MB.
        assertEquals(listOf("Interview", "62:05", "2.5 MB"),
            listOf(R.id.tv_audio_name, R.id.tv_audio_duration, R.id.tv_audio_size).map { rowText(audio, 0, it) })
        // Ringing: 65,000 ms is 65 s, shown as 1:05, and 1536 bytes is expected as 1 KB.
        assertEquals(listOf("1:05", "1 KB"), listOf(rowText(audio, 1, R.id.tv_audio_duration), rowText(audio, 1, R.id.tv_audio_size)))
        // Beep: 9,000 ms is 0:09, and 500 bytes stays in bytes as 500B.
        assertEquals(listOf("0:09", "500B"), listOf(rowText(audio, 2, R.id.tv_audio_duration), rowText(audio, 2, R.id.tv_audio_size)))
    }

    @Test
    fun tappedAudioPlaysAndCheckReturnsItToTheCall() {
        val audio = openVoices()
        val list = audio.findViewById<RecyclerView>(R.id.rcvAudio)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Position 1 is Ringing, whose id is 2, so its content URI ends in /2.
        val uri = "content://media/external/audio/media/2"
        assertEquals(DataSource.toDataSource(audio, Uri.parse(uri)), shadowOf(AudioActivity.mp).dataSource)
        assertTrue(AudioActivity.mp.isPlaying)
        // The tapped position is also saved as a preference.
        assertEquals(1, TestSupport.prefs().getInt("pref_audio_position", -1))

        audio.findViewById<Button>(R.id.ivCheck).performClick()
        assertEquals(uri, shadowOf(audio).resultIntent.getStringExtra("audio"))
        returnTo(audio)
        assertEquals("Ringing", main.findViewById<TextView>(R.id.tvAudioName).text.toString())
        main.findViewById<Button>(R.id.btCall).performClick()
        TestSupport.idle()
        // The stored call keeps the returned URI, not the title shown on screen.
        assertEquals(uri, CallHistoryDBOpenHelper(main).use { it.callHistory.single().audio })
    }

    @Test
    fun noneReturnsNoVoice() {
        val audio = openVoices()
        audio.findViewById<Button>(R.id.ivNoAudio).performClick()
        assertEquals("none", shadowOf(audio).resultIntent.getStringExtra("audio"))
        // Choosing none also writes none to the device audio preference.
        assertEquals("none", TestSupport.prefs().getString("pref_device_audio_path", null))
        returnTo(audio)
        assertEquals("None", main.findViewById<TextView>(R.id.tvAudioName).text.toString())
    }

    @Test
    fun recordingThenStopAddsItOnTop() {
        val audio = openVoices()
        audio.findViewById<View>(R.id.fab).performClick()
        // Confirming the dialog records. insert() gives the new row date_added 400, higher than
        // any fixed row, so it sorts first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        val list = audio.findViewById<RecyclerView>(R.id.rcvAudio)
        assertEquals(4, list.adapter!!.itemCount)
        // Lays the list out again, because it grew after openVoices() laid it out.
        list.layout(0, 0, 1000, 3000)
        assertTrue(rowText(audio, 0, R.id.tv_audio_name).startsWith("Fake_call_audio_record_"))
        assertEquals("Interview", rowText(audio, 1, R.id.tv_audio_name))
    }

    @Test
    fun recordingWithoutTheMicrophoneAsksWithItsNotice() {
        // Denies only the microphone, so the fab must request it before recording.
        shadowOf(TestSupport.app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val audio = openVoices()
        audio.findViewById<View>(R.id.fab).performClick()
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO),
            shadowOf(audio).lastRequestedPermission.requestedPermissions.toList())
        // The toast shows the permission notice text alongside the request.
        assertEquals("获取录音权限\n获取录音权限是为了添加模拟语音", ShadowToast.getTextOfLatestToast())
    }

    /** The host's MediaStore audio table: three files, and new recordings written to the cache. */
    class Media : ContentProvider() {
        /**
         * Columns are _ID, TITLE, SIZE in bytes, DURATION in ms and DATE_ADDED, in the order
         * query() declares them.
         */
        private val rows = mutableListOf(
            arrayOf<Any>(1, "Beep", 500, 9_000, 100),
            arrayOf<Any>(2, "Ringing", 1536, 65_000, 200),
            arrayOf<Any>(3, "Interview", 2_621_440, 3_725_000, 300)
        )

        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor {
            val cursor = MatrixCursor(arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATE_ADDED))
            // A collection URI ends in a non-numeric segment, which gives null and so all rows; an
            // item URI ends in its id and matches one row. Projection, selection and sort
            // arguments are ignored.
            val id = uri.lastPathSegment!!.toIntOrNull()
            rows.filter { id == null || it[0] == id }.sortedByDescending { it[4] as Int }.forEach { cursor.addRow(it) }
            return cursor
        }
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // The new id is rows.size + 1, for example 4 after the three fixed rows. The title
            // comes from DISPLAY_NAME, and size and duration are 0.
            rows.add(arrayOf(rows.size + 1, values!!.getAsString(MediaStore.Audio.Media.DISPLAY_NAME), 0, 0, 400))
            // After the add, rows.size equals the id just assigned, so the returned URI points at
            // the new row.
            return ContentUris.withAppendedId(uri, rows.size.toLong())
        }
        /**
         * Backs each row with a cache file named audio- plus the id, created on first open, so a
         * recording has somewhere to be written.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(
            File(context!!.cacheDir, "audio-" + uri.lastPathSegment),
            ParcelFileDescriptor.MODE_READ_WRITE or ParcelFileDescriptor.MODE_CREATE)
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        /**
         * Reports one row updated and ignores the values.
         */
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 1
    }
}
