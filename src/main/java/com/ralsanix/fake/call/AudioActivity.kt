/*
 * Lets the user pick an audio clip from the device's media or record a new one, and hands the
 * choice back to the caller through setResult with "audio" and "name" extras while also saving it
 * in shared preferences. onCreate reads ad limits from preferences, loads MediaStore audio into
 * the shared audioList, builds the list adapter from it, and starts loading AdMob and AppLovin MAX
 * interstitials. Tapping a row plays it through the shared MediaPlayer and remembers its path and
 * name; the check button returns that choice, sometimes after an ad dialog. Recordings go to a
 * file path on Android 9 and below and to a pending MediaStore entry above, and stopping adds the
 * result to the list. Preferences, player, recorder, adapter and selection live in the companion
 * object, so pref and mp must be set in onCreate before any handler runs.
 */
package com.ralsanix.fake.call

import android.Manifest
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.MediaStore
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Chronometer
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeBannerAd
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.msydapps.callingsim.SplashActivity
import com.ralsanix.fake.call.databinding.ActivityAudioBinding
import com.ralsanix.fake.call.model.Audio

import java.io.File
import java.io.IOException
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Calendar

/**
 * Implements the adapter's row-click callback, the player's completion callback, the click
 * listener for the check, none and promo views, and the MAX interstitial listener, so the activity
 * itself is passed as the listener in each case.
 */
class AudioActivity : AppCompatActivity(), AudioAdapter.ItemClickLister,
    MediaPlayer.OnCompletionListener, View.OnClickListener, MaxAdListener {

    /**
     * Ad quotas and intervals, each default overwritten from preferences in onCreate. The
     * intervals are compared with System.currentTimeMillis, so they are milliseconds: 3600000 is
     * one hour and 18000000 is five hours.
     */
    var banner_day_limit = 8
    private var admob_click_day_limit = 2
    var inter_day_limit = 3
    var fb_banner_day_limit = 10
    private var banner_click_time: Long = 3600000
    private var inter_click_time: Long = 18000000
    private var inter_show_time: Long = 3600000
    var fb_banner_click_time: Long = 7200000
    /**
     * Display name of the latest MediaStore recording; recordAudio sets it and stopRecordingNew
     * uses it as the new list item's name.
     */
    var name = "audio"
    lateinit var adMobBannerView: AdView
    lateinit var binding: ActivityAudioBinding
    /**
     * Write descriptor for the pending MediaStore entry, assigned only on the Android 10 and above
     * branch of recordAudio and closed by the stop and cancel paths there.
     */
    lateinit var file: ParcelFileDescriptor
    lateinit var newAudioUri: Uri
    private var maxinterstitialAd: MaxInterstitialAd? = null
    var mAdmobInterstitial: InterstitialAd? = null

    // facebook
    private var nativeAdLayout: NativeAdLayout? = null
    private var adView: LinearLayout? = null
    private var nativeBannerAd: NativeBannerAd? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAudioBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        // Must run before anything else reads pref, since pref is a lateinit in the companion and
        // loadAudio, initRecycleview and both ad loaders read it.
        pref = getSharedPreferences(VERSION_NUMBER, MODE_PRIVATE)
        banner_day_limit = pref.getInt("banner_day_limit", 8)
        admob_click_day_limit = pref.getInt("admob_click_day_limit", 2)
        inter_day_limit = pref.getInt("inter_day_limit", 3)
        banner_click_time = pref.getLong("banner_click_time", 3600000)
        inter_click_time = pref.getLong("inter_click_time", 18000000)
        inter_show_time = pref.getLong("inter_show_time", 3600000)
        fb_banner_day_limit = pref.getInt("fb_banner_day_limit", 10)
        fb_banner_click_time = pref.getLong("fb_banner_click_time", 7200000)
        Log.d(
            "admobADs",
            "fb limit is " + fb_banner_day_limit + "inter_click_time is  " + inter_click_time + "fb click time is  " + fb_banner_click_time
        )


        // loadAudio fills audioList before initRecycleview builds the adapter from it; swapping
        // the calls would give a null adapter on a first launch.
        loadAudio()

        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        initRecycleview()

        // When permission is missing, getPermissionToRecordAudio starts the request and returns
        // false, and recording then starts later from onRequestPermissionsResult.
        binding.fab.setOnClickListener { view ->


            if (getPermissionToRecordAudio())
                recordAudio()


        }

        loadadmobInterstitial()
        initMaxInterstitial()

        binding.ivCheck.setOnClickListener(this)
        binding.ivNoAudio.setOnClickListener(this)
        binding.LtAdQuotes.LtAdC.setOnClickListener(this)
    }


    /**
     * Loads a MAX interstitial only when none was shown before (stored time 0) or the last one was
     * at least 3600000 ms ago; this fixed hour does not use inter_show_time. Otherwise
     * maxinterstitialAd stays null and onClick skips the ad.
     */
    private fun initMaxInterstitial() {
        if ((pref.getLong(
                "inter_ad_shown_time",
                0
            ) == 0L) || (pref.getLong(
                "inter_ad_shown_time",
                0
            ) + 3600000
                    <= System.currentTimeMillis())
        ) {
            maxinterstitialAd = MaxInterstitialAd(getResources().getString(R.string.max_inter_id), this)
            maxinterstitialAd!!.setListener(this)
            maxinterstitialAd?.loadAd()
        }
    }

    override fun onAdLoaded(ad: MaxAd) {
    }

    /**
     * Stamps the show time under the same key the AdMob path reads, so showing either network's ad
     * delays loading both on the next launch.
     */
    override fun onAdDisplayed(ad: MaxAd) {
        val currentTime = System.currentTimeMillis()
        val editor = pref.edit()
        editor.putLong("inter_ad_shown_time", currentTime)
        editor.apply()
    }

    /**
     * Retries loading after a display failure; the ad is not shown again from here.
     */
    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        maxinterstitialAd?.loadAd()
    }

    override fun onAdHidden(ad: MaxAd) {
    }

    override fun onAdClicked(ad: MaxAd) {
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
    }

    /**
     * Loads an AdMob interstitial only when today's show count is below inter_day_limit and
     * inter_show_time has passed since the last show. With defaults, two shows today and the last
     * one 90 minutes ago passes both checks; three shows today stops it.
     */
    private fun loadadmobInterstitial() {
        Log.d("AdMobInter", "load ad")
        val admobInterShowCount: Int = getAdmobInterShowCount()
        // Called only so the click counter rolls over on a new day; its return value is not used.
        getAdmobClickCount()
        if (admobInterShowCount < inter_day_limit) {
            if ((pref.getLong(
                    "inter_ad_shown_time",
                    0
                ) == 0L) || (pref.getLong(
                    "inter_ad_shown_time",
                    0
                ) + inter_show_time
                        <= System.currentTimeMillis())
            ) {
                val adRequest = AdRequest.Builder().build()
                InterstitialAd.load(
                    this,
                    getResources().getString(R.string.admob_interstitial_id),
                    adRequest,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            mAdmobInterstitial = interstitialAd
                            if (mAdmobInterstitial != null) {
                                // The callback keeps the daily count and the shared show time in
                                // preferences, which is what the checks in this method read on the
                                // next load.
                                mAdmobInterstitial!!.setFullScreenContentCallback(
                                    object : FullScreenContentCallback() {
                                        override fun onAdShowedFullScreenContent() {
                                            val editor = pref.edit()
                                            editor.putInt("inter_admob_count", getAdmobInterShowCount() + 1)
                                            editor.putLong("inter_ad_shown_time", System.currentTimeMillis())
                                            editor.apply()
                                        }

                                        override fun onAdDismissedFullScreenContent() {
                                            // Clearing the reference after dismissal means a later
                                            // ivCheck tap will not try to show the same ad again.
                                            mAdmobInterstitial = null
                                        }
                                    }
                                )
                            }
                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            mAdmobInterstitial = null
                        }
                    })
            }
        }
    }

    /**
     * Converts the real screen width from pixels to dp for the adaptive banner size; for example
     * 1080 px at density 2.75 gives 392 dp.
     */
    private val adSize: AdSize
        get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getRealMetrics(outMetrics)
            val density = outMetrics.density
            val adWidthPixels = outMetrics.widthPixels.toFloat()
            val adWidth = (adWidthPixels / density).toInt()


            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this@AudioActivity,
                adWidth
            )

        }

    /**
     * Returns today's banner count, resetting it when the stored day of year differs. Example:
     * stored day 45 and today 46 writes day 46 and count 0 and returns 0; on the same day it
     * returns the stored count.
     */
    private fun getAdmobShowCount(): Int {
        val editor = pref.edit()
        var adCount = 0
        val adShownDay = pref.getInt("banner_admob_shown_day", 0)
        val currentDay = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        if (currentDay != adShownDay) {
            editor.putInt("banner_admob_shown_day", currentDay)
            editor.putInt("banner_admob_count", 0)
            editor.apply()
        } else {
            adCount = pref.getInt("banner_admob_count", 0)
        }
        return adCount
    }

    /**
     * Same day-of-year rollover as getAdmobShowCount, applied to the ad click counter under its
     * own keys.
     */
    private fun getAdmobClickCount(): Int {
        val editor = pref.edit()
        var clickcount = 0
        val adClickDay = pref.getInt("ad_click_day", 0)
        val currentDay = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        if (currentDay != adClickDay) {
            editor.putInt("ad_click_day", currentDay)
            editor.putInt("ad_click_count", 0)
            editor.apply()
        } else {
            clickcount = pref.getInt("ad_click_count", 0)
        }
        return clickcount
    }

    /**
     * Same rollover logic for the Facebook banner counter under its own keys.
     */
    private fun getFacebookShowCount(): Int {
        val editor = pref.edit()
        var adCount = 0
        val adShownDay = pref.getInt("banner_ad_shown_day", 0)
        val currentDay = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        if (currentDay != adShownDay) {
            editor.putInt("banner_ad_shown_day", currentDay)
            editor.putInt("banner_ad_count", 0)
            editor.apply()
        } else {
            adCount = pref.getInt("banner_ad_count", 0)
        }
        return adCount
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Clears the selection: stores the None name, none path and position -1 so no row is
            // marked next time, and returns those values to the caller.
            R.id.ivNoAudio -> {
                val editor = pref.edit()
                editor.putString("pref_device_audio_name", "None")
                editor.putString("pref_device_audio_path", "none")
                editor.putInt("pref_audio_position", -1)
                editor.apply()
                val returnIntent = Intent()
                returnIntent.putExtra("audio", "none")
                returnIntent.putExtra("name", "None")
                setResult(REQUEST_AUDIO, returnIntent)
                adapter?.setToNone()
                adapter?.notifyDataSetChanged()
                finish()
            }
            // Saves and returns the last row tapped in itemClicked; if nothing was tapped in this
            // run, filePath and fileName hold their companion defaults or values left by an
            // earlier instance.
            R.id.ivCheck -> {


                val editor = pref.edit()
                editor.putString("pref_device_audio_name", fileName)
                editor.putString("pref_device_audio_path", filePath)
                editor.apply()
                val returnIntent = Intent()
                returnIntent.putExtra("audio", filePath)
                returnIntent.putExtra("name", fileName)
                setResult(REQUEST_AUDIO, returnIntent)
                // Finishes at once when no AdMob ad is loaded and the MAX ad is missing or not
                // ready; otherwise the ad dialog runs and finishes the activity itself. The result
                // is already set, so both paths return the same data.
                if ((mAdmobInterstitial == null)) {
                    if (maxinterstitialAd == null) {
                        finish()
                        return
                    }

                    if (!maxinterstitialAd!!.isReady) {
                        finish()
                        return
                    }

                }
                showAdDialog()


            }
            R.id.LtAdQuotes -> {

                val uri =
                    Uri.parse("https://promo.example?utm_source=fakecall&utm_medium=app&utm_campaign=app_promo")

                val goToMarket =
                    Intent(Intent.ACTION_VIEW, uri)


                // Opening the link fails when no app handles ACTION_VIEW for it; the catch turns
                // that into a toast instead of a crash.
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {

                    Toast.makeText(
                        this,
                        " unable to find market app",
                        Toast.LENGTH_LONG
                    ).show()
                }

            }
        }
    }


    /**
     * The dialog cannot be dismissed without pressing OK; AdMob is preferred when loaded, MAX is
     * used only when ready, and the activity finishes after the button in every case.
     */
    private fun showAdDialog() {
        // alert dialog to show AD
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setMessage(R.string.ad_alert_music)
        alertDialog.setCancelable(false)
        alertDialog.setPositiveButton(R.string.ok,
            DialogInterface.OnClickListener { dialog, which ->

                if ((mAdmobInterstitial != null)) {
                    showAdmobInterstitial()
                } else {

                    if (maxinterstitialAd != null) {
                        if (maxinterstitialAd!!.isReady) {
                            showMaxInterstitial()
                        }
                    }
                }
                dialog.dismiss()
                finish()
            })
        alertDialog.create().show()
    }

    private fun showAdmobInterstitial() {
        mAdmobInterstitial?.show(this)
    }

    /**
     * Day-of-year rollover for the AdMob interstitial counter that loadadmobInterstitial compares
     * with inter_day_limit and the full-screen callback increments.
     */
    private fun getAdmobInterShowCount(): Int {
        val editor = pref.edit()
        var adCount = 0
        val adShownDay = pref.getInt("inter_admob_shown_day", 0)
        val currentDay = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        if (currentDay != adShownDay) {
            editor.putInt("inter_admob_shown_day", currentDay)
            editor.putInt("inter_admob_count", 0)
            editor.apply()
        } else {
            adCount = pref.getInt("inter_admob_count", 0)
        }
        return adCount
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows a recorder dialog and starts recording at once. Stop keeps the recording and adds it
     * to the list; Cancel or dismissing the dialog throws it away. The storage route depends on
     * the Android version.
     */
    private fun recordAudio() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("")
        builder.setCancelable(true)
        // Discard path: on Android 9 and below the file is deleted before stopRecording, which
        // then finds no file and adds nothing; above, the MediaStore row is deleted and the
        // recorder, descriptor and timer are stopped without adding an item.
        builder.setNegativeButton(resources.getText(R.string.progress_dialog_cancel)) { dialog, id ->
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                if (outFile.exists()) {
                    outFile.delete()
                }
                stopRecording()
            } else {
                contentResolver.delete(newAudioUri, null, null)
                try {
                    mRecorder?.stop()
                    mRecorder?.reset()

                } catch (stopException: Exception) {
                    stopException.printStackTrace()
                }
                file.close()
                chronometer?.stop()
                chronometer?.base = SystemClock.elapsedRealtime()
            }
        }
        builder.setPositiveButton(resources.getText(R.string.progress_dialog_stop)) { dialog, id ->
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                stopRecording()
            } else {
                Log.d("Audioact", "stop new audio uri $newAudioUri")
                stopRecordingNew()
            }

            Toast.makeText(this, "Recording saved successfully.", Toast.LENGTH_SHORT).show()
        }
        val inflater = layoutInflater
        val v = inflater.inflate(R.layout.record_audio, null)
        builder.setView(v)
        val alert = builder.show()
        // The chronometer is in the dialog layout, so it can only be found after show; the start
        // methods then reset and start it.
        chronometer = alert.findViewById(R.id.chronometerTimer)
        // Back press or a tap outside the dialog takes this path and discards the recording the
        // same way as the Cancel button.
        alert.setOnCancelListener {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                if (outFile.exists()) {
                    outFile.delete()
                }
                stopRecording()
            } else {
                contentResolver.delete(newAudioUri, null, null)
                try {
                    mRecorder?.stop()
                    mRecorder?.reset()
                } catch (stopException: Exception) {
                    stopException.printStackTrace()
                }
                file.close()
                chronometer?.stop()
                chronometer?.base = SystemClock.elapsedRealtime()
            }
        }
        // On Android 9 and below the recording is written straight to a file in the external
        // storage root, named with the current time in milliseconds.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            fileName =
                Environment.getExternalStorageDirectory()
                    .absolutePath + "/Fake_call_audio_record_" + System.currentTimeMillis() + ".mp3"
            outFile = File(fileName)
            startRecording(fileName)
        } else {
            // Android 10+ records into a pending MediaStore entry
            val AUDIO_CONTENT_URI =
                MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            val relativeLocation = File(Environment.DIRECTORY_MUSIC, "Fake Call")
            val dateAdded = System.currentTimeMillis()
            val values = ContentValues()
            name = "Fake_call_audio_record_" + System.currentTimeMillis() + ".mp3"
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, name)
            values.put(MediaStore.Audio.Media.DATE_ADDED, dateAdded)
            values.put(MediaStore.Audio.Media.DATE_MODIFIED, dateAdded)
            values.put(MediaStore.Audio.Media.RELATIVE_PATH, "" + relativeLocation.toString() + "/")
            // IS_PENDING 1 hides the entry from other apps while it is written; it is set back to
            // 0 right after recording starts.
            values.put(MediaStore.Audio.Media.IS_PENDING, 1)
            newAudioUri = contentResolver.insert(AUDIO_CONTENT_URI, values)!!
            Log.d("Audioact", "new audio uri $newAudioUri")
            if (newAudioUri != null) {
                // The recorder writes through this descriptor, which stays open until
                // stopRecordingNew or the cancel path closes it.
                file = contentResolver.openFileDescriptor(newAudioUri, "w")!!
                startRecordingNew(file)
                values.clear()

                values.put(MediaStore.Audio.Media.IS_PENDING, 0)
                contentResolver.update(newAudioUri, values, null, null)
            }
        }
        // Both start methods set mRecorder to null when prepare throws, so this check catches a
        // failed start on either Android branch.
        if (mRecorder == null) {
            alert.cancel()
            Toast.makeText(this, "Recording failed.", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Stops any playing preview first so the player and the microphone recorder are not both
     * active. The setter order (source, format, output, encoder, prepare, start) is the order
     * MediaRecorder requires.
     */
    private fun startRecording(name: String) {
        if (mp.isPlaying) {
            mp.stop()
            mp.release()
            mp = MediaPlayer()
        }
        mRecorder?.release()
        mRecorder = MediaRecorder()
        mRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        mRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        mRecorder!!.setOutputFile(name)
        mRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        // A failed prepare leaves no recorder, and recordAudio then cancels its dialog.
        try {
            mRecorder!!.prepare()
            mRecorder!!.start()
        } catch (e: IOException) {
            Log.e("tag", "prepare() failed")
            e.printStackTrace()
            mRecorder!!.release()
            mRecorder = null
        }
        chronometer?.base = SystemClock.elapsedRealtime()
        chronometer?.start()
    }

    /**
     * Same setup as startRecording but writes to the MediaStore descriptor; a failure leaves
     * mRecorder null for recordAudio to see.
     */
    private fun startRecordingNew(file: ParcelFileDescriptor) {
        if (mp.isPlaying) {
            mp.stop()
            mp.release()
            mp = MediaPlayer()
        }
        try {
            Log.d("Audioact", "start recording$file")
            mRecorder?.release()
            mRecorder = MediaRecorder()
            mRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
            mRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)

            mRecorder!!.setOutputFile(file.fileDescriptor)
            mRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            mRecorder!!.prepare()
            mRecorder!!.start()
        } catch (e: IOException) {
            Log.e("tag", "prepare() failed")
            e.printStackTrace()
            mRecorder?.release()
            mRecorder = null
        }

        chronometer?.base = SystemClock.elapsedRealtime()
        chronometer?.start()

    }

    /**
     * stop can throw when the recording produced no data, so it is caught and the timer still
     * resets.
     */
    private fun stopRecording() {
        try {
            mRecorder?.stop()
            mRecorder?.reset()

        } catch (stopException: Exception) {
            stopException.printStackTrace()
        }
        chronometer?.stop()
        chronometer?.base = SystemClock.elapsedRealtime()
        // Builds the list entry from the file itself: size from its length, duration from metadata
        // or 00:00 when missing, and the absolute path as the item's path. The item is added at
        // the top through the adapter, so nothing is added when the adapter is null.
        if (outFile.exists()) {
            val contentUri: Uri = Uri.fromFile(outFile)
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri))
            val size = getFileSize(outFile.length().toInt())
            val name = outFile.name
            val mediaMetadataRetriever = MediaMetadataRetriever()
            mediaMetadataRetriever.setDataSource(outFile.absolutePath)
            val duration =
                mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toLong()
            mediaMetadataRetriever.release()
            val audioDuration: String =
                if (duration != null) getCorrectDuration(duration) else "00:00"

            val path = outFile.absolutePath
            val audio = Audio(name, audioDuration, size, path)
            adapter?.addItem(audio)
            binding.rcvAudio.smoothScrollToPosition(0)

        }
    }

    /**
     * The descriptor is closed before the metadata reader and the size query open the entry again
     * through its URI.
     */
    private fun stopRecordingNew() {
        Log.d("Audioact", "stop recording")
        try {
            mRecorder?.stop()
            mRecorder?.reset()

        } catch (stopException: Exception) {
            stopException.printStackTrace()
        }
        file.close()
        chronometer?.stop()
        chronometer?.base = SystemClock.elapsedRealtime()
        if (newAudioUri != null) {
            val contentUri: Uri = newAudioUri
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri))
            val mediaMetadataRetriever = MediaMetadataRetriever()
            mediaMetadataRetriever.setDataSource(this, newAudioUri)
            val cursor = contentResolver.query(newAudioUri, null, null, null, null)

            // Size stays "0" when the query fails or has no SIZE column; otherwise getFileSize
            // formats it.
            var size = "0"
            if (cursor != null) {
                val sizeIndex = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)
                Log.d("Audioact", "size index  $sizeIndex")
                if (cursor.moveToFirst() && sizeIndex >= 0) {
                    size = getFileSize(cursor.getInt(sizeIndex))
                }
                cursor.close()
            }

            val duration =
                mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toLong()
            mediaMetadataRetriever.release()
            val audioDuration: String =
                if (duration != null) getCorrectDuration(duration) else "00:00"

            // The content URI string is stored as the path, matching how loadAudio stores paths on
            // Android 10 and above, so itemClicked can parse it back.
            val path = newAudioUri.toString()
            val audio = Audio(name, audioDuration, size, path)
            adapter?.addItem(audio)
            binding.rcvAudio.smoothScrollToPosition(0)
        }
    }

    /**
     * Creates the shared MediaPlayer that itemClicked and the start methods rely on, and passes
     * the saved selection position so the adapter can mark it; with no audioList the list has no
     * adapter.
     */
    private fun initRecycleview() {
        mp = MediaPlayer()
        val rcvAudio = binding.rcvAudio
        adapter = if (audioList == null) {
            null
        } else {
            AudioAdapter(
                audioList!!,
                this@AudioActivity,
                pref.getInt("pref_audio_position", -1)
            )

        }
        rcvAudio.layoutManager = LinearLayoutManager(this@AudioActivity)
        rcvAudio.adapter = adapter
    }


    /**
     * Plays the tapped row and remembers its path and name for ivCheck. On Android 9 and below the
     * path is a file path; above, it is a content URI string. A playback error is only logged, but
     * the position is still saved.
     */
    override fun itemClicked(position: Int) {
        filePath = audioList!![position].path
        val uri = Uri.parse(filePath)
        fileName = audioList!![position].name
        if (mp.isPlaying) {
            mp.stop()
            mp.release()
            mp = MediaPlayer()
        }
        try {

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                mp.setDataSource(filePath)
            } else {
                mp.setDataSource(this, uri)
            }
            mp.prepare()
            mp.start()

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Set after start; the completion callback releases this player and replaces the shared mp
        // with a new one.
        mp.setOnCompletionListener(this)
        val editor = pref.edit()
        editor.putInt("pref_audio_position", position)
        editor.apply()

    }


    /**
     * The parameter shadows the companion mp, so the finished player is released and the shared
     * field gets a fresh instance for the next tap.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        if (mp != null) {
            mp.stop()
            mp.release()
        }
        AudioActivity.mp = MediaPlayer()
    }


    /**
     * Stops and releases the shared player before the activity goes away, and destroys the MAX ad.
     */
    override fun onDestroy() {
        if (mp.isPlaying) {
            mp.stop()

        }
        mp.release()
        maxinterstitialAd?.destroy()
        super.onDestroy()
    }

    /**
     * Reads all device audio, newest first by DATE_ADDED. When the query returns no rows,
     * audioList keeps whatever it held, which is null on a first launch.
     */
    private fun loadAudio() {
        val contentResolver: ContentResolver = contentResolver
        val uri: Uri =
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC"
        val cursor = contentResolver.query(uri, null, null, null, sortOrder)
        if (cursor != null && cursor.count > 0) {
            audioList = ArrayList()
            while (cursor.moveToNext()) {

                val sizeCol = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)
                val titleCol = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)
                val durationCol = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)
                val idCol = cursor.getColumnIndex(MediaStore.Audio.Media._ID)
                val size: Int = cursor.getInt(sizeCol)
                val title: String = cursor.getString(titleCol)
                val duration = cursor.getLong(durationCol)
                val id = cursor.getString(idCol)
                val sizeText: String = getFileSize(size)
                val audioDuration: String = getCorrectDuration(duration)
                // The DATA column gives a file path on Android 9 and below; above, the item's
                // content URI is built from its _ID instead.
                val audioPath: String = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA))
                } else {
                    val contentUri: Uri = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        id.toLong()
                    )
                    contentUri.toString()
                }
                audioList!!.add(Audio(title, audioDuration, sizeText, audioPath))
            }
        }
        cursor?.close()
    }

    /**
     * Picks the unit by size in bytes: 512 gives 512B, 2048 gives 2 KB through integer division,
     * and 1572864 gives 1.5 MB with at most one decimal.
     */
    fun getFileSize(size: Int): String {
        var hrSize: String?
        val m = size.toDouble() / 1048576.0
        val df = DecimalFormat("#.#")
        hrSize = if (size < 1024) {
            "${size}B"
        } else if (size >= 1024 && size < 1048576) {
            "${size / 1024} KB"
        } else df.format(m) + " MB"
        return hrSize
    }

    /**
     * Turns milliseconds into minutes and seconds with the seconds padded to two digits: 65000
     * gives 1:05 and 600000 gives 10:00. Minutes are not capped, so one hour gives 60:00.
     */
    private fun getCorrectDuration(duration: Long): String {
        var temp: Long = duration / 1000
        val song_time_minute = (temp / 60)
        val song_time_sec: Long = temp % 60
        return if (song_time_sec < 10) "$song_time_minute:0$song_time_sec" else "$song_time_minute:$song_time_sec"


    }

    /**
     * Everything here is shared by all instances of the activity, so the player, recorder, list,
     * adapter and selection outlive a single activity instance within the same process.
     */
    companion object {
        lateinit var pref: SharedPreferences
        private val REQUEST = 12
        private var LOG_TAG = "AudioActivity"

        private var mRecorder: MediaRecorder? = null
        var chronometer: Chronometer? = null
        private const val REQUEST_AUDIO = 4
        var audioList: ArrayList<Audio>? = null
        var adapter: AudioAdapter? = null
        lateinit var mp: MediaPlayer
        private const val VERSION_NUMBER = "fake_data"
        var filePath = "none"
        var fileName = "None"
        /**
         * Set only on the Android 9 and below branch of recordAudio; the stop and cancel paths on
         * that branch read it.
         */
        lateinit var outFile: File
        internal var hasPermission = false


        /**
         * Passes a fixed title and explanation text to SplashActivity.StartPermissionActivity when
         * microphone access is requested.
         */
        @JvmStatic
        fun OpenAUDIOPermissionActivity() {

            SplashActivity.StartPermissionActivity(
                "获取录音权限",
                "获取录音权限是为了添加模拟语音"
            )
        }

        /**
         * Same call, with the text used for the storage request in requestPerm.
         */
        @JvmStatic
        fun OpenPermissionActivity() {

            SplashActivity.StartPermissionActivity(
                "获取文件媒体访问权限",
                "获取文件媒体访问权限是为了保存虚拟通话录音"
            )
        }

    }

    /**
     * Denial counter for onRequestPermissionsResult; it is an instance field, so it starts at 0
     * for each new activity.
     */
    private val MAX_DENIALS = 2
    private var denialRecord = 0

    /**
     * Requests microphone and storage together, only when at least one of them is missing.
     */
    private fun requestPerm() {
        val permissionsStorage = arrayOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        if (!hasPermissions(permissionsStorage)) {
            ActivityCompat.requestPermissions(this, permissionsStorage, REQUEST)
            OpenPermissionActivity()
        }
    }

    /**
     * Returns false on the first permission that is not granted; an empty array returns true.
     */
    private fun hasPermissions(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            val res = ActivityCompat.checkSelfPermission(this, permission)
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }

        // app has all permissions granted
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is read; both request arrays in this activity put RECORD_AUDIO
        // first. A grant starts recording right away.
        if (requestCode == REQUEST) {
            // Check if the only required permission has been granted
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                recordAudio()
                Toast.makeText(this, "Record Audio permission granted", Toast.LENGTH_SHORT).show()
            } else if (grantResults.size > 0) {
                // Example: the third denial makes denialRecord 3, which exceeds MAX_DENIALS of 2,
                // so the settings dialog appears from then on. An empty result changes nothing.
                denialRecord++
                if (denialRecord > MAX_DENIALS) {
                    showSettingsDialog("You must grant Microphone permission to record audio")
                }

            }

        }

    }

    private fun showSettingsDialog(error: String) {

        AlertDialog.Builder(this)
            .setTitle("Permission Required")
            .setMessage(error)
            .setPositiveButton("Settings"
            ) { dialog, which ->
                openAppSettings()
                dialog.dismiss()
            }
            .setNegativeButton("Cancel"
            ) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
            }
            .create()
            .show()

    }

    /**
     * Opens this app's system details page, where the user can grant the permission by hand.
     */
    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }


    /**
     * Returns true only when microphone permission is already granted; otherwise it starts the
     * request and returns false, so the caller waits for onRequestPermissionsResult.
     */
    fun getPermissionToRecordAudio(): Boolean {

        val permissionsStorage = arrayOf(
            Manifest.permission.RECORD_AUDIO
        )
        var permissionToRecordAccepted = hasPermissions(permissionsStorage)

        if (!permissionToRecordAccepted) {
            ActivityCompat.requestPermissions(this, permissionsStorage, REQUEST)
            OpenAUDIOPermissionActivity()
            permissionToRecordAccepted = false
        }
        hasPermission = permissionToRecordAccepted
        return permissionToRecordAccepted
    }



    /**
     * Reads the banner height in dp for the current orientation from preferences, defaulting to
     * 60, and applies it in pixels to the promo view and as the minimum height of its container.
     */
    fun setInhouseBannerHeight() {
        var bannerHeight = 60
            bannerHeight =
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    pref.getInt("banner_height_portrait", 60)
                } else {
                    pref.getInt("banner_height_landscape", 60)
                }

        if (binding.LtAdQuotes.LtAdC != null) {
            val layoutParams = binding.LtAdQuotes.LtAdC.layoutParams

            if (layoutParams != null) {
                layoutParams.height = convertDpToPixel(bannerHeight.toFloat(), this).toInt()
                binding.LtAdQuotes.LtAdC.setLayoutParams(layoutParams)
                binding.LtAdd.setMinimumHeight(layoutParams.height)
            }
        }
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline: 60 dp at 480 dpi gives 180 px.
     */
    fun convertDpToPixel(dp: Float, context: Context): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        return dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }



    /**
     * The caller checks isReady before this, as in showAdDialog.
     */
    private fun showMaxInterstitial() {
        maxinterstitialAd?.showAd()
    }


}
