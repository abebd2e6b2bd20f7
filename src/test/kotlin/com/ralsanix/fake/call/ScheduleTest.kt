/*
 * Checks the scheduling form in MainActivity. Pressing Call writes a row to the call history
 * database and sets an AlarmManager alarm whose intent will fire at AlarmReceiver. Other tests
 * cover how scheduling is refused or held back by empty fields, missing overlay or exact-alarm
 * permission, and denied notifications. The remaining tests cover the two inputs that come from
 * other screens, the time picker and the contact picker. Contacts is a small ContentProvider
 * registered under the contacts authority so the picked contact can be resolved.
 */
package com.ralsanix.fake.call

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScheduleTest {
    private val app get() = TestSupport.app
    private val photo = "content://media/external/images/media/1"

    @Before
    fun reset() {
        // FragmentCall.uri is shared between tests, so it is cleared to keep a photo from an
        // earlier test out of this test's saved call.
        FragmentCall.uri = null
    }

    private fun alarmManager() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    /**
     * Opens and closes its own helper each time, so rows are read back from the database.
     */
    private fun rows() = CallHistoryDBOpenHelper(app).use { it.callHistory }

    @Test
    fun typedCallIsSavedAndItsAlarmSet() {
        TestSupport.grantAll()
        // pref_call_count 4 becomes the new row's id and pref_device_pos 7 its device, and the
        // count is then raised to 5 for the next call.
        TestSupport.prefs().edit().putInt("pref_call_count", 4).putInt("pref_device_pos", 7)
            .putString("pref_photo", photo).commit()
        val main = TestSupport.startMain().get()
        main.findViewById<EditText>(R.id.tfName).setText("Alice")
        main.findViewById<EditText>(R.id.tfPhoneNumbers).setText("12345")
        // scheduleTime is read before the click so the alarm's trigger time can be compared with
        // it exactly.
        val at = FragmentCall.scheduleTime
        main.findViewById<Button>(R.id.btCall).performClick()
        TestSupport.idle()

        val row = rows().single()
        // Audio is none because no voice was chosen, while the image comes from pref_photo.
        assertEquals(listOf(4, "Alice", "12345", 7, photo, "none"),
            listOf(row.id, row.name, row.number, row.device, row.image, row.audio))
        val alarm = alarmManager().peekNextScheduledAlarm()!!
        assertEquals(at, alarm.triggerAtMs)
        // The alarm's PendingIntent targets AlarmReceiver and carries both the call id and the
        // style index the receiver needs.
        val fired = shadowOf(alarm.operation).savedIntent
        assertEquals(AlarmReceiver::class.java.name, fired.component!!.className)
        assertEquals(4, fired.getIntExtra("call_id", -1))
        assertEquals(7, fired.getIntExtra("pref_device_pos", -1))
        assertEquals(5, TestSupport.prefs().getInt("pref_call_count", 0))
        // The regex accepts any delay from 0 to 3 seconds rather than one exact value.
        assertTrue(ShadowToast.getTextOfLatestToast().matches(Regex("Call Starts in [0-3] Seconds")))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(dialog).message.startsWith("Call Scheduled. Starts in"))
    }

    @Test
    fun removedPhotoIsSavedAsNoPhoto() {
        TestSupport.grantAll()
        // A saved pref_photo makes the form show the contact image first; removing it swaps in the
        // default image, and Call then stores no_photo in the row and in pref_photo.
        TestSupport.prefs().edit().putString("pref_photo", photo).commit()
        val main = TestSupport.startMain().get()
        assertEquals(android.view.View.VISIBLE, main.findViewById<android.view.View>(R.id.ivContactImage).visibility)
        main.findViewById<android.view.View>(R.id.ivRemoveImage).performClick()
        assertEquals(android.view.View.VISIBLE, main.findViewById<android.view.View>(R.id.ivDefaultImage).visibility)
        main.findViewById<Button>(R.id.btCall).performClick()
        TestSupport.idle()
        assertEquals("no_photo", rows().single().image)
        assertEquals("no_photo", TestSupport.prefs().getString("pref_photo", null))
    }

    @Test
    fun emptyNameOrNumberIsRefused() {
        TestSupport.grantAll()
        val main = TestSupport.startMain().get()
        // The name is checked first: with it empty the name toast appears, and only once a name is
        // given does the empty number produce its own toast.
        main.findViewById<EditText>(R.id.tfName).setText("")
        main.findViewById<Button>(R.id.btCall).performClick()
        assertEquals(main.getString(R.string.valid_name), ShadowToast.getTextOfLatestToast())
        main.findViewById<EditText>(R.id.tfName).setText("Bob")
        main.findViewById<EditText>(R.id.tfPhoneNumbers).setText("")
        main.findViewById<Button>(R.id.btCall).performClick()
        assertEquals(main.getString(R.string.valid_no), ShadowToast.getTextOfLatestToast())
        // Neither refused press may leave a row or an alarm.
        assertTrue(rows().isEmpty())
        assertNull(alarmManager().peekNextScheduledAlarm())
    }

    @Test
    fun withoutOverlayOrExactAlarmsNothingIsScheduled() {
        TestSupport.grantAll()
        // Overlay permission is checked first; once it is granted, the missing exact-alarm
        // permission brings up a second prompt, and neither path saves a row or sets an alarm.
        ShadowSettings.setCanDrawOverlays(false)
        val main = TestSupport.startMain().get()
        main.findViewById<Button>(R.id.btCall).performClick()
        TestSupport.idle()
        assertEquals("设置悬浮窗权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)

        ShadowSettings.setCanDrawOverlays(true)
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(false)
        main.findViewById<Button>(R.id.btCall).performClick()
        TestSupport.idle()
        assertEquals("获取设置闹钟与提醒权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertTrue(rows().isEmpty())
        assertNull(alarmManager().peekNextScheduledAlarm())
    }

    @Test
    fun deniedNotificationsAskAgainWithTheirNotice() {
        TestSupport.grantAll()
        // Every permission but POST_NOTIFICATIONS is granted, so Call requests exactly that one
        // and shows its notice toast instead of saving.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val main = TestSupport.startMain().get()
        main.findViewById<Button>(R.id.btCall).performClick()
        TestSupport.idle()
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        assertEquals("获取通知权限\n获取通知权限是为了向你发送虚拟来电通知", ShadowToast.getTextOfLatestToast())
        assertTrue(rows().isEmpty())

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Granting it and delivering a result of 0, the value of PERMISSION_GRANTED, lets the
        // held-back call go through and save its row.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
        TestSupport.idle()
        assertEquals(1, rows().size)
    }

    @Test
    fun chosenTimeComesBackToTheTabAndTheRow() {
        TestSupport.grantAll()
        val main = TestSupport.startMain().get()
        main.findViewById<android.view.View>(R.id.LtTime).performClick()
        // The time row opens SetTimeActivity for a result, and the picker is built from that
        // request intent.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(SetTimeActivity::class.java.name, request.intent.component!!.className)

        val picker = Robolectric.buildActivity(SetTimeActivity::class.java, request.intent).setup().get()
        // The picker's content view is a single ListView, taken as the first child of
        // android.R.id.content.
        val list = picker.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0)
            as android.widget.ListView
        val before = System.currentTimeMillis()
        // Item 3 is the 1 Minute choice; its result carries the label, a date string and
        // date_set_m, which must fall 60 to 61 s after the click.
        list.performItemClick(null, 3, 3)
        val result = shadowOf(picker).resultIntent
        assertEquals("1 Minute", result.getStringExtra("date_set_text"))
        val at = result.getLongExtra("date_set_m", 0)
        assertTrue(at - before in 60_000..61_000)
        // Delivering the picker's result to the main activity updates the time label and the time
        // the next Call uses.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).resultCode, result)

        assertEquals("1 Minute", main.findViewById<TextView>(R.id.tvTimeSet).text.toString())
        main.findViewById<Button>(R.id.btCall).performClick()
        TestSupport.idle()
        // The row's date is the picker's date_set string, and the alarm fires exactly at
        // date_set_m.
        assertEquals(result.getStringExtra("date_set"), rows().single().date)
        assertEquals(at, alarmManager().peekNextScheduledAlarm()!!.triggerAtMs)

        // the next call, back at "Now", is saved with its own time
        main.findViewById<Button>(R.id.btCall).performClick()
        TestSupport.idle()
        // The earliest alarm belongs to the new call, since the first one is a minute out, and its
        // time formatted as HH:mm:ss MM/dd/yyyy must equal the new row's date.
        val now = alarmManager().scheduledAlarms.minOf { it.triggerAtMs }
        assertEquals(java.text.SimpleDateFormat("HH:mm:ss MM/dd/yyyy").format(java.util.Date(now)), rows().last().date)
    }

    @Test
    fun pickedContactFillsNameAndNumber() {
        TestSupport.grantAll()
        // Registering Contacts under ContactsContract.AUTHORITY routes the app's contact queries
        // to it.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        val main = TestSupport.startMain().get()
        main.findViewById<Button>(R.id.btn_view_contact).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, request.intent.action)
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")))
        assertEquals("Carol", main.findViewById<EditText>(R.id.tfName).text.toString())
        assertEquals("555-0199", main.findViewById<EditText>(R.id.tfPhoneNumbers).text.toString())
    }

    /** The host's Contacts: contact 7, Carol, with one number and no photo. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * Queries are answered by URI path alone; the projection and sort order are ignored.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor {
            val path = uri.path!!
            return when {
                // Any contact URI returns Carol with HAS_PHONE_NUMBER 1, which lets the phone
                // lookup follow.
                path.startsWith("/contacts/") -> MatrixCursor(arrayOf(
                    ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER,
                    ContactsContract.Contacts.DISPLAY_NAME)).apply { addRow(arrayOf("7", 1, "Carol")) }
                // The phone query must pass the contact id as its only selection argument;
                // anything else falls through to a cursor with no rows.
                path == "/data/phones" && a?.toList() == listOf("7") ->
                    MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)).apply { addRow(arrayOf("555-0199")) }
                else -> MatrixCursor(arrayOf(ContactsContract.Data._ID))
            }
        }
        /**
         * The remaining provider operations do nothing: no type, no inserted URI, and zero rows
         * changed.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }
}
