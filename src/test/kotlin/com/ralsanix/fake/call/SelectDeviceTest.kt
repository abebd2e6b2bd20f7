/*
 * Exercises the device-style picker reached from MainActivity's Call tab, under Robolectric. Each
 * test starts the app with position 5 already saved and opens the picker from the same result
 * request MainActivity issues. It then lays out the grid so that view holders exist for the
 * positions being checked. The tests read the selection colours, save a tapped style back through
 * the prefs and the activity result, and follow it into a scheduled call's alarm intent or into
 * the preview screen.
 */
package com.ralsanix.fake.call

import android.app.AlarmManager
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelectDeviceTest {
    private lateinit var main: MainActivity

    @Before
    fun start() {
        TestSupport.grantAll()
        // FragmentCall.uri is shared across tests, so it is cleared before each one.
        FragmentCall.uri = null
        // Written before startMain, so MainActivity and the picker find position 5 already saved;
        // the first test expects item 5 marked.
        TestSupport.prefs().edit().putInt("pref_device_pos", 5).commit()
        main = TestSupport.startMain().get()
    }

    private fun openStyles(): SelectDeviceActivity {
        main.findViewById<View>(R.id.LtSelectDevice).performClick()
        // Peeking leaves the request queued, so a test can still pop it later with
        // nextStartedActivityForResult.
        val request = shadowOf(main).peekNextStartedActivityForResult()
        // Built from the request's intent, so the picker gets whatever extras MainActivity put on
        // it.
        val styles = Robolectric.buildActivity(SelectDeviceActivity::class.java, request.intent).setup().get()
        val grid = styles.findViewById<RecyclerView>(R.id.rcvDeviceList)
        // Measuring and laying out into a 1000 by 6000 pixel area binds the holders that item()
        // reads; an unbound position makes its !! throw.
        grid.measure(0, 0)
        grid.layout(0, 0, 1000, 6000)
        return styles
    }

    private fun item(styles: SelectDeviceActivity, position: Int) =
        styles.findViewById<RecyclerView>(R.id.rcvDeviceList).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Assumes each grid item's background is a ColorDrawable; the marked state is read as that
     * colour.
     */
    private fun color(view: View) = (view.background as ColorDrawable).color

    @Test
    fun gridShowsTwelveStylesWithTheSavedOneMarked() {
        val styles = openStyles()
        assertEquals(12, styles.findViewById<RecyclerView>(R.id.rcvDeviceList).adapter!!.itemCount)
        assertEquals("Samsung S10", item(styles, 5).findViewById<TextView>(R.id.tv_device_name).text.toString())
        // Only the saved position gets colorSelected, while item 0 keeps colorWhite.
        assertEquals(styles.getColor(R.color.colorSelected), color(item(styles, 5)))
        assertEquals(styles.getColor(R.color.colorWhite), color(item(styles, 0)))
    }

    @Test
    fun doneSavesTheTappedStyleForTheNextCall() {
        val styles = openStyles()
        // Tapping only marks item 9; Done then writes both its position and its name.
        item(styles, 9).performClick()
        styles.findViewById<Button>(R.id.btDone).performClick()
        assertEquals(9, TestSupport.prefs().getInt("pref_device_pos", -1))
        assertEquals("Moto G8", TestSupport.prefs().getString("pref_device_name", null))
        // Robolectric does not deliver results by itself, so the picker's result code and intent
        // are handed back to MainActivity, which updates its label.
        val request = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(request.intent, shadowOf(styles).resultCode, shadowOf(styles).resultIntent)
        assertEquals("Moto G8", main.findViewById<TextView>(R.id.tvSelectedDevice).text.toString())

        main.findViewById<Button>(R.id.btCall).performClick()
        TestSupport.idle()
        val alarm = shadowOf(main.getSystemService(Context.ALARM_SERVICE) as AlarmManager).peekNextScheduledAlarm()!!
        // The scheduled alarm's PendingIntent carries the chosen position, 9, for the call screen.
        assertEquals(9, shadowOf(alarm.operation).savedIntent.getIntExtra("pref_device_pos", -1))
    }

    @Test
    fun previewOpensTheMarkedStylesScreen() {
        val styles = openStyles()
        // Position 10 maps to AndroidNougatCallActivity, which Preview starts with fake_call set
        // to "preview".
        item(styles, 10).performClick()
        styles.findViewById<Button>(R.id.btPreview).performClick()
        val started = shadowOf(styles).nextStartedActivity
        assertEquals(AndroidNougatCallActivity::class.java.name, started.component!!.className)
        assertEquals("preview", started.getStringExtra("fake_call"))
    }
}
