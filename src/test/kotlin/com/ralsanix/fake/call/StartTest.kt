/*
 * Checks that a start from the launcher lands on MainActivity with Call and History tabs, each
 * with an icon, and with a call form already filled in.
 */
package com.ralsanix.fake.call

import android.widget.EditText
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherOpensMainWithTabsAndTheCallForm() {
        val main = TestSupport.startMain().get()
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        assertEquals(2, tabs.tabCount)
        assertEquals("Call", tabs.getTabAt(0)!!.text)
        assertEquals("History", tabs.getTabAt(1)!!.text)
        assertNotNull(tabs.getTabAt(0)!!.icon)
        assertNotNull(tabs.getTabAt(1)!!.icon)
        // Nothing but lastfetch_info is saved before the start, so these are the values the form
        // shows on its own.
        assertEquals("Mom", main.findViewById<EditText>(R.id.tfName).text.toString())
        assertEquals("+1 555 0100", main.findViewById<EditText>(R.id.tfPhoneNumbers).text.toString())
    }
}
