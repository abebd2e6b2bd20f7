/*
 * Covers what MainActivity does apart from the form. On start it fetches title data over HTTP into
 * shared preferences, and those preferences drive the suspend, forced-update and promo dialogs.
 * The tests also cover the overflow menu and the back-key exit. Fetch tests point the app at a
 * local HttpServer serving a temp file and poll the preferences until the expected keys appear.
 * Dialog tests instead write the preferences directly, start the activity and read whichever
 * dialog was shown last.
 */
package com.ralsanix.fake.call

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val prefs get() = TestSupport.prefs()
    private var server: com.sun.net.httpserver.HttpServer? = null

    @After
    fun stop() {
        // stop(0) closes without waiting for open exchanges; tests that never call serve leave
        // this null.
        server?.stop(0)
    }

    /** The stand-in title-data server on loopback, serving [data], and the app pointed at it. */
    private fun serve(data: String) {
        // The body goes into a temp file deleted on JVM exit, and the server serves that file's
        // path.
        val file = File.createTempFile("title-data", ".json").apply { writeText(data); deleteOnExit() }
        server = TitleDataServer.start(0, file.toPath())
        // The actual port is read back from the server's address and built into the title_data_url
        // preference that the fetch uses.
        prefs.edit().putString("title_data_url",
            "http://127.0.0.1:${server!!.address.port}/Server/GetTitleData").commit()
    }

    /**
     * Returns null when no dialog has been shown; a dialog that is not an AppCompat AlertDialog
     * makes the cast throw.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun title(dialog: AlertDialog) =
        dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    /**
     * Each top-level value is a JSON object encoded as a string, so every section must be parsed a
     * second time after the outer object.
     */
    private val titleData = """{
        "adlimit": "{\"banner_day_limit\":4,\"admob_click_day_limit\":1,\"fb_banner_day_limit\":5,\"banner_click_time\":1000,\"fb_banner_click_time\":2000,\"inter_day_limit\":6,\"inter_click_time\":3000,\"fb_inter_click_time\":4000,\"inter_show_time\":5000,\"fb_inter_show_time\":6000}",
        "appredirectconfig": "{\"targetapp\":\"other.app\",\"suspended\":true,\"forceupdate\":true,\"versioncode\":9}",
        "crosspromo": "{\"showad\":true,\"frequency\":3,\"picurl\":\"\",\"title\":\"Our game\",\"package\":\"other.game\",\"androidappurl\":\"https://promo.example/game\"}"
    }"""

    @Test
    fun startFetchesAndSavesTheTitleData() {
        serve(titleData)
        TestSupport.startMain(fetch = true)
        // Waits for one key from each of the three sections before checking any of them.
        TestSupport.idleUntil { prefs.contains("version") && prefs.contains("promo_package") && prefs.contains("inter_day_limit") }
        // Day limits are stored as Ints and click or show times as Longs, so each list is read
        // with the matching getter.
        assertEquals(listOf(4, 1, 5, 6), listOf("banner_day_limit", "admob_click_day_limit", "fb_banner_day_limit",
            "inter_day_limit").map { prefs.getInt(it, 0) })
        assertEquals(listOf(1000L, 2000L, 3000L, 4000L, 5000L, 6000L), listOf("banner_click_time", "fb_banner_click_time",
            "inter_click_time", "fb_inter_click_time", "inter_show_time", "fb_inter_show_time").map { prefs.getLong(it, 0) })
        // Keys are renamed on the way in: versioncode is saved as version, targetapp as targetApp
        // and, below, package as promo_package.
        assertEquals(listOf(true, true, 9), listOf(prefs.getBoolean("suspended", false), prefs.getBoolean("forceupdate", false),
            prefs.getInt("version", 0)))
        assertEquals("other.app", prefs.getString("targetApp", null))
        assertEquals(listOf("Our game", "", "https://promo.example/game", "other.game"),
            listOf("title", "picurl", "androidappurl", "promo_package").map { prefs.getString(it, null) })
        assertEquals(3, prefs.getInt("frequency", 0))
        assertTrue(prefs.getBoolean("showad", false))
    }

    @Test
    fun titleDataThatIsNotJsonIsDropped() {
        serve("not json")
        TestSupport.startMain(fetch = true)
        // lastfetch_info is written even when the body is not JSON, which gives the test something
        // to wait for; the extra idle lets any late handling run before version is checked.
        TestSupport.idleUntil { prefs.contains("lastfetch_info") }
        TestSupport.idle()
        assertFalse(prefs.contains("version"))
    }

    @Test
    fun titleDataIsFetchedAtMostEvery12Hours() {
        serve(titleData)
        // A last fetch 11 hours ago is inside the 12-hour window, so no request is made, and the
        // short wait ends with version still absent.
        prefs.edit().putLong("lastfetch_info", System.currentTimeMillis() - 11 * 3600 * 1000L).commit()
        TestSupport.startMain(fetch = true)
        TestSupport.idleUntil(1_500) { prefs.contains("version") }
        assertFalse(prefs.contains("version"))

        // At 13 hours the window has passed, and a new start fetches version 9.
        prefs.edit().putLong("lastfetch_info", System.currentTimeMillis() - 13 * 3600 * 1000L).commit()
        TestSupport.startMain(fetch = true)
        TestSupport.idleUntil { prefs.contains("version") }
        assertEquals(9, prefs.getInt("version", 0))
    }

    @Test
    fun suspendedAppShowsTheSuspendDialogWhichLeaves() {
        // forceupdate and a version are set as well, but the last dialog shown is the suspend one.
        prefs.edit().putBoolean("suspended", true).putBoolean("forceupdate", true).putInt("version", 9).commit()
        val main = TestSupport.startMain().get()
        val dialog = dialog()!!
        assertEquals(main.getString(R.string.suspend_title), title(dialog))
        // Back does not close this dialog; only the negative button leaves, and it finishes the
        // activity.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        TestSupport.idle()
        assertTrue(main.isFinishing)
    }

    @Test
    fun forcedUpdateShowsOnlyForANewerVersion() {
        // A stored version of 1 is not treated as newer while 2 is, so only a higher version
        // brings up the update dialog.
        prefs.edit().putBoolean("forceupdate", true).putInt("version", 1).commit()
        TestSupport.startMain()
        assertNull(dialog())

        prefs.edit().putInt("version", 2).commit()
        val main = TestSupport.startMain().get()
        assertEquals(main.getString(R.string.update_title), title(dialog()!!))
        dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        // The update button opens the store details page for the app's own package.
        assertEquals(Uri.parse("market://details?id=com.ralsanix.fake.call"), shadowOf(main).nextStartedActivity.data)
    }

    @Test
    fun promoShowsOnItsLaunchCycle() {
        // With launch at 1 and frequency 2, the first start shows no promo and the next start
        // does, so each start advances the launch count.
        prefs.edit().putBoolean("showad", true).putInt("frequency", 2).putInt("launch", 1)
            .putString("title", "Our game").putString("androidappurl", "https://promo.example/game").commit()
        TestSupport.startMain()
        assertNull(dialog())

        val main = TestSupport.startMain().get()
        assertEquals("Our game", title(dialog()!!))
        dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        // The promo's positive button opens androidappurl.
        assertEquals(Uri.parse("https://promo.example/game"), shadowOf(main).nextStartedActivity.data)
    }

    @Test
    fun menuRatesSharesAndOpensThePolicy() {
        val main = TestSupport.startMain().get()
        shadowOf(main).clickMenuItem(R.id.action_rate)
        assertEquals(Uri.parse("market://details?id=com.ralsanix.fake.call"), shadowOf(main).nextStartedActivity.data)
        shadowOf(main).clickMenuItem(R.id.action_share)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Share wraps a text intent in a chooser, and the text ends with the store query for the
        // app's package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=com.ralsanix.fake.call"))
        shadowOf(main).clickMenuItem(R.id.action_privacy_policy)
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).nextStartedActivity.action)

        // With activity checking on, starting an intent that no activity handles throws, and the
        // rate item must catch that and show a toast whose text starts with a space.
        shadowOf(TestSupport.app).checkActivities(true)
        shadowOf(main).clickMenuItem(R.id.action_rate)
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backAsksBeforeLeaving() {
        val main = TestSupport.startMain().get()
        // Back only opens the exit prompt; the activity keeps running until the positive button is
        // pressed.
        main.onBackPressed()
        val dialog = dialog()!!
        assertEquals(main.getString(R.string.exit), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(main.isFinishing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        assertTrue(main.isFinishing)
    }
}
