/*
 * Has no assertions: it primes the prefs, starts the two activities in turn and only reports what
 * it sees. Whether the fetch ran is read from the lastfetch_info key, which is written beforehand
 * only when no URL is given. The screen is rendered from the decor view at its laid-out size under
 * the configured qualifiers.
 */
package com.ralsanix.fake.call

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.msydapps.callingsim.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app under Robolectric, its host here: the manifest's launcher activity, then the
 * MainActivity it starts. Prints the screen's visible texts and writes target/start/main.png.
 * The title data is fetched from -Dtitle.data.url (the stand-in server), else not at all.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        // The same prefs file that TestSupport.prefs() opens.
        val pref = RuntimeEnvironment.getApplication().getSharedPreferences("fake_data", Context.MODE_PRIVATE)
        val url = System.getProperty("title.data.url")
        // With a URL, lastfetch_info stays unset, so the key appearing later shows a fetch
        // completed; without one, it marks the data as fetched now so no network is tried.
        if (url != null) pref.edit().putString("title_data_url", url).commit()
        else pref.edit().putLong("lastfetch_info", System.currentTimeMillis()).commit()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        // Runs the work posted during startup before the views are read.
        shadowOf(Looper.getMainLooper()).idle()
        if (url != null) {
            // Polls for up to 5000 ms: each round sleeps 20 ms and advances the main looper 10 ms,
            // so results from background threads get delivered.
            TestSupport.idleUntil(5000) { pref.contains("lastfetch_info") }
            println("title data from $url: " + if (pref.contains("lastfetch_info")) "fetched" else "not fetched")
        }
        val root = main.window.decorView
        printTexts(root)
        // 360 by 640 dp at xhdpi's 2x gives a 720 by 1280 pixel bitmap; createBitmap throws if the
        // decor view was never laid out and its size is zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative, so it resolves against the working directory; mkdirs creates
        // target/start when it is missing.
        val out = File("target/start/main.png").apply { parentFile!!.mkdirs() }
        // PNG is lossless, so the quality argument of 100 has no effect.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen written to ${out.absolutePath}")
    }

    private fun printTexts(view: View) {
        // isShown is false when the view or any ancestor is hidden, so a whole hidden subtree is
        // skipped.
        if (!view.isShown) return
        // Buttons and EditTexts are TextViews too, so their text is printed as well.
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
