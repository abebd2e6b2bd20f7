/*
 * Checks the history tab of MainActivity against three stores: the SQLite call history, the shared
 * AppData.mCallArrayList and the AlarmManager shadow. Calls arrive in one of two ways. A row
 * written straight through CallHistoryDBOpenHelper sets no alarm, while schedule() drives the main
 * form like a user and sets one. Each delete path is checked on all three stores at once. The last
 * test follows a tapped row into EditCallActivity and back into the database.
 */
package com.ralsanix.fake.call

import android.app.AlarmManager
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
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

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    private val app get() = TestSupport.app

    @Before
    fun reset() {
        TestSupport.grantAll()
        // FragmentCall.uri and EditCallActivity.uri are shared fields, so a photo URI left by one
        // test would otherwise carry into the next test's saved call.
        FragmentCall.uri = null
        EditCallActivity.uri = null
    }

    /**
     * Each call opens a fresh helper, closed by use, so checks see what is stored rather than what
     * the screen holds.
     */
    private fun rows() = CallHistoryDBOpenHelper(app).use { it.callHistory }

    private fun alarms() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms

    /**
     * Each call adds one row and one alarm; the confirmation dialog is dismissed when present so
     * it does not sit over the next click.
     */
    private fun schedule(main: MainActivity, name: String) {
        main.findViewById<EditText>(R.id.tfName).setText(name)
        main.findViewById<Button>(R.id.btCall).performClick()
        TestSupport.idle()
        ShadowDialog.getLatestDialog()?.dismiss()
    }

    private fun showHistory(main: MainActivity): RecyclerView {
        // Tab index 1 is the history list, and idling lets the tab switch and the list load finish
        // before the list is read.
        main.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        TestSupport.idle()
        val list = main.findViewById<RecyclerView>(R.id.rcvSchedule)
        // findViewHolderForAdapterPosition only returns laid-out holders, so the list is measured
        // and laid out in a 1000 by 2000 box before rows are read.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return list
    }

    private fun rowName(list: RecyclerView, position: Int) =
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.tv_history_name).text.toString()

    @Test
    fun savedAndNewCallsShowInTheTabAndAfterARestart() {
        // The pre-saved row has id 0, and pref_call_count 1 gives the scheduled call id 1, so the
        // ids stay distinct and the list shows the rows in the order saved.
        CallHistoryDBOpenHelper(app).use { it.saveData(0, "Saved", "1", "date", 3, "no_photo", "none") }
        TestSupport.prefs().edit().putInt("pref_call_count", 1).commit()
        val first = TestSupport.startMain()
        schedule(first.get(), "Fresh")
        val list = showHistory(first.get())
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("Saved", rowName(list, 0))
        assertEquals("Fresh", rowName(list, 1))
        // With rows present, the empty-history notice is hidden.
        assertEquals(View.GONE, first.get().findViewById<View>(R.id.tvNoHistory).visibility)
        val device = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_history_device)
        // Device index 3 from the saved row is shown as its label, not as a number.
        assertEquals("iOS", device.text.toString())
        // Destroying this activity and starting a new one proves the rows are reloaded from the
        // database.
        first.pause().stop().destroy()

        val second = TestSupport.startMain()
        assertEquals(2, showHistory(second.get()).adapter!!.itemCount)
    }

    @Test
    fun deleteAsksThenRemovesTheRowAndItsAlarm() {
        val main = TestSupport.startMain().get()
        schedule(main, "Keep")
        schedule(main, "Gone")
        // Each scheduled call set its own alarm, so there are two before any delete.
        assertEquals(2, alarms().size)
        val list = showHistory(main)

        // The negative button cancels, so both rows must remain; the dialog alone deletes nothing.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_history_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertEquals(2, rows().size)

        // Position 1 is Gone, the second call saved, and confirming must drop it from the
        // database, the shared list, the adapter and the alarms together.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_history_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        assertEquals(listOf("Keep"), rows().map { it.name })
        assertEquals(listOf("Keep"), AppData.mCallArrayList.map { it.name })
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(1, alarms().size)
        // The surviving alarm carries Keep's id, which shows it was Gone's alarm that was
        // cancelled and not just any alarm.
        assertEquals(rows().single().id, shadowOf(alarms().single().operation).savedIntent.getIntExtra("call_id", -1))
    }

    @Test
    fun deleteAllFromTheMenuEmptiesEverything() {
        val main = TestSupport.startMain().get()
        // The delete item is read from the toolbar binding's menu; it starts hidden while there is
        // no history.
        val menu = main.binding.toolbar.toolbar1.menu
        assertFalse(menu.findItem(R.id.delete).isVisible)
        schedule(main, "One")
        schedule(main, "Two")
        val list = showHistory(main)
        // Menu visibility is only recomputed when the menu is invalidated, so that happens,
        // followed by an idle, after the rows exist.
        main.invalidateOptionsMenu()
        TestSupport.idle()
        assertTrue(menu.findItem(R.id.delete).isVisible)
        shadowOf(main).clickMenuItem(R.id.delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        assertTrue(rows().isEmpty())
        assertEquals(0, list.adapter!!.itemCount)
        assertTrue(alarms().isEmpty())
        // Emptying the history brings the empty-history notice back.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tvNoHistory).visibility)
    }

    @Test
    fun tappedRowOpensEditCallWhichSchedulesAgain() {
        // Frank is written directly with device 5 and no alarm, so the single alarm checked at the
        // end can only come from the edit screen.
        CallHistoryDBOpenHelper(app).use { it.saveData(0, "Frank", "4242", "date", 5, "no_photo", "none") }
        TestSupport.prefs().edit().putInt("pref_call_count", 1).commit()
        val main = TestSupport.startMain().get()
        // A photo URI is planted in EditCallActivity.uri, yet the asserts below expect no_photo,
        // so this URI must not override the tapped row's image.
        EditCallActivity.uri = android.net.Uri.parse("content://media/external/images/media/1")
        val list = showHistory(main)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The row opens EditCallActivity for a result, and that request intent is used to build
        // the edit screen so it receives the row's data.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(EditCallActivity::class.java.name, request.intent.component!!.className)

        val edit = Robolectric.buildActivity(EditCallActivity::class.java, request.intent).setup().get()
        assertEquals("Frank", edit.findViewById<EditText>(R.id.tfName).text.toString())
        assertEquals("4242", edit.findViewById<EditText>(R.id.tfPhoneNumbers).text.toString())
        // Device 5 appears by its label in the edit form.
        assertEquals("Samsung S10", edit.findViewById<TextView>(R.id.tvSelectedDevice).text.toString())
        edit.findViewById<Button>(R.id.btCall).performClick()
        TestSupport.idle()
        // Rescheduling adds a new row rather than updating Frank's: it takes id 1 from
        // pref_call_count and copies the name, number, device and image.
        val again = rows().last()
        assertEquals(listOf(1, "Frank", "4242", 5, "no_photo"), listOf(again.id, again.name, again.number, again.device, again.image))
        assertEquals("no_photo", TestSupport.prefs().getString("pref_photo", null))
        // Only one alarm exists, and it fires for the new id 1.
        assertEquals(1, shadowOf(alarms().single().operation).savedIntent.getIntExtra("call_id", -1))
    }
}
