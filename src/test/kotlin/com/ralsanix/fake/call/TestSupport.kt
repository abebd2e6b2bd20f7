package com.ralsanix.fake.call

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import com.msydapps.callingsim.SplashActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowSettings
import java.util.concurrent.TimeUnit

/** Helpers the tests share: the app's prefs, its start from the launcher, the host's grants. */
object TestSupport {
    val app get() = RuntimeEnvironment.getApplication()

    fun prefs(): SharedPreferences = app.getSharedPreferences("fake_data", Context.MODE_PRIVATE)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds, letting background threads (AsyncTask, Volley) work. */
    fun idleUntil(millis: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
        }
    }

    /** Everything the Call tab asks before it schedules, as a user who allowed it all. */
    fun grantAll() {
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO
        )
        ShadowSettings.setCanDrawOverlays(true)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
    }

    /**
     * Starts the app as the launcher does: SplashActivity, then the MainActivity it starts. Unless
     * [fetch], the title data counts as fetched just now, so no start reaches for the network.
     * AsyncTasks run at once, so the history is loaded when this returns.
     */
    fun startMain(fetch: Boolean = false): ActivityController<MainActivity> {
        if (!fetch) prefs().edit().putLong("lastfetch_info", System.currentTimeMillis()).commit()
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        idle()
        return main
    }
}
