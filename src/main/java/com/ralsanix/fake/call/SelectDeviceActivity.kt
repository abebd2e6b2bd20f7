/*
 * Lets the user pick one of twelve fake incoming-call screen styles from a two-column grid,
 * preview it, and save the choice. onCreate builds the device list, restores the saved position
 * and ad limits from shared preferences, wires the adapter and buttons, and starts loading an
 * AdMob interstitial. Preview first makes sure the audio or storage read permission is granted,
 * then setDevice opens the matching call screen in preview mode. Done stores the position and
 * name, returns the name to the caller, and may show an interstitial behind a dialog before
 * finishing. Per-day counters keyed by day of year and a last-shown timestamp, kept in the same
 * preferences, decide whether another interstitial is loaded.
 */
package com.ralsanix.fake.call

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.ralsanix.fake.call.databinding.ActivitySelectDeviceBinding
import com.ralsanix.fake.call.model.DeviceDetails
import java.util.ArrayList
import java.util.Calendar

/**
 * Implements the adapter's selection callback so grid taps update selectedDevice, and
 * MaxAdListener so MAX interstitial events come back to this activity.
 */
class SelectDeviceActivity : AppCompatActivity(), View.OnClickListener,
    DeviceInterfaceListAdapter.DeviceSelectClickListener, MaxAdListener {
    var devicePosition: Int = 0

    lateinit var binding: ActivitySelectDeviceBinding
    lateinit var deviceInterfaceListAdapter: DeviceInterfaceListAdapter

    lateinit var readAudioPermission: String
    lateinit var interstitialAd: InterstitialAd
    private var mInterstitialAd: InterstitialAd?=null

    /**
     * Daily cap on AdMob interstitials; the default of 3 is replaced in onCreate by the stored
     * value under the same key.
     */
    var inter_day_limit = 3
    private var inter_click_time: Long = 5 * 60 * 60 * 1000
    /**
     * Minimum gap between interstitials, one hour by default, compared in loadadmobInterstitial
     * against the stored last-shown time.
     */
    private var inter_show_time: Long = 60 * 60 * 1000
    var fb_inter_show_time: Long = 6 * 60 * 60 * 1000
    /**
     * Holds the loaded AdMob interstitial. It is null until a load succeeds and becomes null again
     * after a failed load or a dismissal. btDone tests it to choose between the ad dialog and
     * finishing directly.
     */
    var mAdmobInterstitial: com.google.android.gms.ads.interstitial.InterstitialAd? = null
    var admob_click_day_limit = 2
/**
 * Created only inside initMaxInterstitial, so it stays null until that runs; callers use safe
 * calls on it.
 */
private var maxinterstitialAd: MaxInterstitialAd?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySelectDeviceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        // The toolbar was installed as the action bar on the line above, so the non-null assertion
        // holds here.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Must run before the adapter is built below, because the adapter receives the companion
        // device_interfaces list.
        getDeviceList()

        // pref is a companion field, so it must be assigned here before the ad counters, the
        // adapter setup or the click handlers read it.
        pref = getSharedPreferences(VERSION_NUMBER, MODE_PRIVATE)
        // Restores the position last saved by btDone, defaulting to the first device when nothing
        // has been saved yet.
        selectedDevice = pref.getInt("pref_device_pos", 0)
        inter_day_limit = pref.getInt("inter_day_limit", 3)
        inter_click_time = pref.getLong("inter_click_time", 5 * 60 * 60 * 1000)
        inter_show_time = pref.getLong("inter_show_time", 60 * 60 * 1000)
        admob_click_day_limit = pref.getInt("admob_click_day_limit", 2)

        deviceInterfaceListAdapter =
            DeviceInterfaceListAdapter(this, device_interfaces, selectedDevice)
        // On Android 13 (API 33) and later, audio files need READ_MEDIA_AUDIO; earlier versions
        // use READ_EXTERNAL_STORAGE.
        readAudioPermission =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Manifest.permission.READ_MEDIA_AUDIO
            } else {
                Manifest.permission.READ_EXTERNAL_STORAGE
            }

        binding.rcvDeviceList.layoutManager = GridLayoutManager(this, 2)
        binding.rcvDeviceList.adapter = deviceInterfaceListAdapter
        binding.btPreview.setOnClickListener(this)
        binding.btDone.setOnClickListener(this)

        // Loads early so the ad may already be available by the time the user taps Done.
        loadadmobInterstitial()


    }
    private fun loadadmobInterstitial() {

        Log.d("AdMobInter","load ad")
        // Loads only while today's count is below the daily cap; getAdmobInterShowCount also
        // resets the count when the day changes.
        if (getAdmobInterShowCount() < inter_day_limit) {

            // A zero timestamp means no ad has ever been shown. Otherwise at least inter_show_time
            // must have passed: with a one-hour gap and a last show at 10:00, a call at 10:30
            // skips loading, while one at 11:00 loads.
            if (pref.getLong("inter_ad_shown_time", 0) == 0L ||
                pref.getLong("inter_ad_shown_time", 0) + inter_show_time <= System.currentTimeMillis()
            ) {

                var adRequest = AdRequest.Builder().build()

                // The load is asynchronous; mAdmobInterstitial is set only later, in the callback.
                com.google.android.gms.ads.interstitial.InterstitialAd.load(this,getString(R.string.admob_interstitial_id),adRequest,

                    object :InterstitialAdLoadCallback(){
                        override fun onAdLoaded(interstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd) {
                            mAdmobInterstitial = interstitialAd
                            mAdmobInterstitial?.setFullScreenContentCallback(
                                object : FullScreenContentCallback() {
                                    override fun onAdShowedFullScreenContent() {
                                        // Track when and how often the interstitial was shown today
                                        val editor = pref.edit()
                                        editor.putLong("inter_ad_shown_time", System.currentTimeMillis())
                                        // getAdmobInterShowCount resets the count on a new day
                                        // first, so the first show of a day stores 1.
                                        editor.putInt("inter_admob_count", getAdmobInterShowCount() + 1)
                                        editor.apply()
                                    }

                                    override fun onAdDismissedFullScreenContent() {
                                        // Clearing the reference makes a later Done tap finish
                                        // directly instead of offering a dismissed ad.
                                        mAdmobInterstitial = null
                                    }
                                }
                            )
                        }

                        override fun onAdFailedToLoad(p0: LoadAdError) {

                            // A failed load leaves the field null, so btDone skips the ad dialog.
                            mAdmobInterstitial = null
                        }
                    })


            }

        }

    }
    /**
     * Uses a fixed one-hour gap instead of inter_show_time. It reads the same last-shown key that
     * the AdMob callback writes, so a show from either network delays the other.
     */
    private fun initMaxInterstitial() {

        if (pref.getLong("inter_ad_shown_time", 0) == 0L || pref.getLong("inter_ad_shown_time", 0) + (60 * 60 * 1000) <= System.currentTimeMillis()) {


            maxinterstitialAd = MaxInterstitialAd(
                resources.getString(R.string.max_inter_id),
                this
            )
            maxinterstitialAd!!.setListener(this)
            maxinterstitialAd?.loadAd()

        }
    }
    override fun onAdLoaded(ad: MaxAd) {
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
    }

    /**
     * Writes the shared last-shown timestamp, so a MAX show also holds back the next AdMob load by
     * the hourly gate.
     */
    override fun onAdDisplayed(ad: MaxAd) {
        val currentTime = System.currentTimeMillis()
        val editor = pref.edit()
        editor.putLong("inter_ad_shown_time", currentTime)
        editor.apply()
    }

    override fun onAdHidden(ad: MaxAd) {
    }

    override fun onAdClicked(ad: MaxAd) {
    }

    /**
     * Starts a fresh load after a display failure so the instance can become ready again.
     */
    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        maxinterstitialAd?.loadAd()

    }
    private fun showMaxInterstitial() {


            maxinterstitialAd?.showAd()

    }
    /**
     * Compares the stored day of year with today. For example, with stored day 41 and today 42,
     * the count is reset to 0, day 42 is saved and 0 is returned. On the same day, the stored
     * count is returned unchanged.
     */
    private fun getAdmobInterShowCount(): Int {
        val editor = pref.edit()
        val curDay = pref.getInt("inter_admob_shown_day", 0)
        val dayOfYear = Calendar.getInstance()[Calendar.DAY_OF_YEAR]


        if (dayOfYear != curDay) {
            editor.putInt("inter_admob_shown_day", dayOfYear)
            editor.putInt("inter_admob_count", 0)
            editor.apply()
            return 0
        }



        return pref.getInt("inter_admob_count", 0)
    }

    /**
     * Same daily-reset pattern as getAdmobInterShowCount, applied to its own day and count keys.
     */
    fun getAdmobShowCount(): Int {
        val editor = pref.edit()
        val curDay = pref.getInt("banner2_ad_shown_day", 0)
        val dayOfYear = Calendar.getInstance()[Calendar.DAY_OF_YEAR]


        if (dayOfYear != curDay) {
            editor.putInt("banner2_ad_shown_day", dayOfYear)
            editor.putInt("banner2_ad_count", 0)
            editor.apply()
            return 0
        }



        return pref.getInt("banner2_ad_count", 0)
    }
    /**
     * Same daily-reset pattern, applied to the ad click day and count keys.
     */
    private fun getAdmobClickCount(): Int {
        val editor = pref.edit()
        val curDay = pref.getInt("ad_click_day", 0)
        val dayOfYear = Calendar.getInstance()[Calendar.DAY_OF_YEAR]


        if (dayOfYear != curDay) {
            editor.putInt("ad_click_day", dayOfYear)
            editor.putInt("ad_click_count", 0)
            editor.apply()
            return 0
        }



        return pref.getInt("ad_click_count", 0)
    }

    /**
     * Each entry's first argument equals its list position and the branch number in setDevice. Btn
     * Done indexes this list with selectedDevice, so reordering or removing entries breaks both.
     * Positions 3 and 6 share the same name string.
     */
    private fun getDeviceList() {
        // Builds a new list on every call and replaces the shared companion list that the adapter
        // and btDone index.
        device_interfaces = ArrayList()

        device_interfaces.add(
            DeviceDetails(
                0, R.drawable.screenshot_oppof11, getString(
                    R.string.oppo_f11
                )
            )
        )
        device_interfaces.add(
            DeviceDetails(
                1, R.drawable.screenshot_samsung, getString(
                    R.string.samsung_s7
                )
            )
        )
        device_interfaces.add(
            DeviceDetails(
                2, R.drawable.xioami_9_screenshot, getString(
                    R.string.xiaomi_9
                )
            )
        )

        device_interfaces.add(DeviceDetails(3, R.drawable.screenshot_ios, getString(R.string.ios)))

        device_interfaces.add(
            DeviceDetails(
                4,
                R.drawable.screenshot_oppo,
                getString(
                    R.string.oppo
                )
            )
        )

        device_interfaces.add(DeviceDetails(5, R.drawable.screenshot_s10, getString(R.string.s10)))

        device_interfaces.add(DeviceDetails(6, R.drawable.ios_slide, getString(R.string.ios)))

        device_interfaces.add(
            DeviceDetails(
                7,
                R.drawable.one_plus_screenshot,
                getString(R.string.one_plus)
            )
        )
        device_interfaces.add(
            DeviceDetails(
                8,
                R.drawable.samsung_s20_screenshot,
                getString(R.string.samsungs20)
            )
        )
        device_interfaces.add(DeviceDetails(9, R.drawable.moto_g8, getString(R.string.moto_g8)))
        device_interfaces.add(
            DeviceDetails(
                10,
                R.drawable.screenshot_moto,
                getString(
                    R.string.nougat
                )
            )
        )

        device_interfaces.add(
            DeviceDetails(
                11, R.drawable.screenshot_miui, getString(
                    R.string.miu
                )
            )
        )


    }

    /**
     * These fields live at class level, not per instance. They outlive a single activity and are
     * shared between instances, and pref and selectedDevice are also reachable from other classes.
     */
    companion object {
        internal var hasPermission = false
        internal lateinit var device_interfaces: ArrayList<DeviceDetails>
        lateinit var pref: SharedPreferences
        var selectedDevice: Int = 0

        lateinit var adView: AdView
        /**
         * Used as the shared preferences file name for every key this activity reads and writes.
         */
        private const val VERSION_NUMBER = "fake_data"
        /**
         * Passed to setResult as the result code, so the caller must check for this value.
         */
        private const val REQUEST_DEVICE = 5
        /**
         * Request code sent with the permission request and matched in onRequestPermissionsResult.
         */
        private const val REQUEST_STORAGE = 6

    }


    override fun onClick(view: View) {
        when (view.id) {

            R.id.btPreview -> {
                // If the permission is missing, requestPerm only starts the system request and
                // returns false. The preview then opens from onRequestPermissionsResult once the
                // user grants it.
                if (requestPerm(readAudioPermission, REQUEST_STORAGE)) {
                    setDevice(selectedDevice)
                }
            }

            R.id.btDone -> {
                val editor =
                    pref
                        .edit()
                // Stored under the same key onCreate reads, so the choice is restored the next
                // time this screen opens.
                editor.putInt("pref_device_pos", selectedDevice)
                editor.putString(
                    "pref_device_name",
                    device_interfaces.get(selectedDevice).name
                )
                editor.apply()
                Log.d("Selected1", "device pos  " + selectedDevice)
                val intent = Intent()
                intent.putExtra("device_name", device_interfaces.get(selectedDevice).name)
                setResult(REQUEST_DEVICE, intent)

                // The dialog is offered when either network has an ad ready. Otherwise the result
                // set above is returned at once by finishing.
                if (mAdmobInterstitial != null||maxinterstitialAd?.isReady == true) {
                    showAdDialog()
                } else {
                    finish()
                }
            }
        }
    }

    /**
     * The dialog is not cancelable, so the user must tap OK. That shows the AdMob interstitial if
     * one is loaded, then dismisses the dialog and finishes right after the show is requested.
     */
    private fun showAdDialog() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setMessage(R.string.ad_alert_device)
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setPositiveButton(R.string.ok) { dialog, which ->


                showAdmobInterstitial()

            dialog.dismiss()
            finish()
        }

        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    private fun showAdmobInterstitial() {
        // Does nothing when no AdMob ad is loaded.
        mAdmobInterstitial?.let {
            it.show(this)
        }


    }

    /**
     * Resets hasPermission first, so the shared flag reflects only this check. Returns true only
     * when the permission is already granted. Otherwise it asks the system and returns false,
     * leaving the outcome to onRequestPermissionsResult.
     */
    private fun requestPerm(permission: String, request: Int): Boolean {
        hasPermission = false
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                    arrayOf(permission),
                    request
                )
            }
        } else {
            hasPermission = true
        }
        return hasPermission
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {
            finish()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Updates only the in-memory selection; it is persisted only when Done is tapped.
     */
    override fun deviceSelected(position: Int) {
        Log.d("Selected1", "DEvice is $position")
        selectedDevice = position
    }

    /**
     * Counted per activity instance, so it starts again from zero when the activity is recreated.
     */
    private var denialCountStorage = 0
    private val MAX_DENIALS = 2

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The result arrays are empty when the permission request is interrupted, so that case is
        // ignored.
        if (requestCode == REQUEST_STORAGE && grantResults.isNotEmpty()) {
            if (permissions[0] == readAudioPermission &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                hasPermission = true
                // Continues the preview that requestPerm deferred while the permission was
                // missing.
                setDevice(selectedDevice)
            } else {
                // First denial: count 1, and the rationale dialog appears only if the system says
                // a rationale should be shown. Second denial: count 2, which reaches MAX_DENIALS
                // and sends the user to the settings dialog instead.
                denialCountStorage++

                if (denialCountStorage >= MAX_DENIALS) {

                    showSettingsDialog(resources.getString(R.string.storage_perm))
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        readAudioPermission
                    )
                ) {

                    showdialog()
                }
            }
        }
    }

    /**
     * Explains why the permission is needed. It does not re-request; the user must tap Preview
     * again.
     */
    private fun showdialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Permission Required")
        builder.setMessage(R.string.fake_sound)
        builder.setPositiveButton(R.string.ok) { dialog, _ ->
            dialog.dismiss()

        }
        builder.create().show()
    }

    /**
     * The Settings button opens this app's system details page, where the permission can be
     * granted by hand. Cancel just closes the dialog.
     */
    private fun showSettingsDialog(message: String) {
        AlertDialog.Builder(this)
            .setTitle("Permission Required")
            .setMessage(message)
            .setPositiveButton("Settings") { dialog, _ ->
                openAppSettings()
                dialog.dismiss()
            }
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package scheme URI points the settings screen at this app.
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    /**
     * The parameter shadows the companion field of the same name. Each branch matches the position
     * given in getDeviceList and starts its call screen with the extra "fake_call" set to
     * "preview". Positions outside 0 to 11 start nothing.
     */
    private fun setDevice(selectedDevice: Int) {
        when (selectedDevice) {
            0 -> {
                val intent = Intent(this, OppoCallF11Activity::class.java)
                intent.putExtra("fake_call", "preview")
                startActivity(
                    intent
                )
            }

            1 -> {
                val intent = Intent(this, SamsungCallActivity::class.java)
                intent.putExtra("fake_call", "preview")
                startActivity(
                    intent
                )
            }

            2 -> {
                val intent = Intent(this, AndroidXiaomi9CallActivity::class.java)
                intent.putExtra("fake_call", "preview")
                startActivity(
                    intent
                )
            }

            3 -> {
                val intent = Intent(this, iosCallActivity::class.java)
                intent.putExtra("fake_call", "preview")
                startActivity(
                    intent
                )
            }

            4 -> {
                val intent = Intent(this, OppoCallActivity::class.java)
                intent.putExtra("fake_call", "preview")
                startActivity(
                    intent
                )
            }

            5 -> {
                val intent = Intent(this, Samung9CallActivity::class.java)
                intent.putExtra("fake_call", "preview")
                startActivity(
                    intent
                )
            }

            6 -> {
                val intent = Intent(this, IosCallSlideActivity::class.java)
                intent.putExtra("fake_call", "preview")
                startActivity(
                    intent
                )
            }

            7 -> {
                val intent = Intent(this, OnePlusCallActivity::class.java)
                intent.putExtra("fake_call", "preview")
                startActivity(
                    intent
                )
            }

            8 -> {
                val intent = Intent(this, SamsungMActivity::class.java)
                intent.putExtra("fake_call", "preview")
                startActivity(
                    intent
                )
            }

            9 -> {
                val intent = Intent(this, MotoCallActivity::class.java)
                intent.putExtra("fake_call", "preview")
                startActivity(
                    intent
                )
            }

            10 -> {
                val intent = Intent(this, AndroidNougatCallActivity::class.java)
                intent.putExtra("fake_call", "preview")
                startActivity(
                    intent
                )
            }

            11 -> {
                val intent = Intent(this, MIUICallActivity::class.java)
                intent.putExtra("fake_call", "preview")
                startActivity(
                    intent
                )
            }
        }
    }
}
