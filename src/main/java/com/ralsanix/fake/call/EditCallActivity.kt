/*
 * Lets the user set up a fake incoming call (caller name, number, photo, audio, device skin and
 * time), saves it to the call-history database and schedules an AlarmManager broadcast to
 * AlarmReceiver that fires it. onCreate restores earlier choices from intent extras or
 * SharedPreferences. onClick sends each control either to another activity started for a result or
 * through requestPerm; a permission answer arrives later in onRequestPermissionsResult, which
 * resumes the same action using the audioSelected, settingsSelected and callSelected flags.
 * Results land in companion fields such as uri, scheduleTime and audioPath, which setNotification
 * reads when the call is scheduled. Alongside this it loads banner and interstitial ads from three
 * networks, throttled by daily counters and timestamps kept in the same preferences.
 */
package com.ralsanix.fake.call

import android.Manifest
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.CacheFlag
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeBannerAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.ralsanix.fake.call.databinding.ActivityEditCallBinding
import com.ralsanix.fake.call.model.CallDetails
import com.ralsanix.fake.call.model.DeviceDetails

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * The activity is its own click listener for every control wired in onCreate. It is also the
 * MaxAdListener for the AppLovin interstitial, so the MaxAd callbacks overridden directly below
 * belong to that interstitial only; the MAX banner uses its own anonymous listener.
 */
class EditCallActivity : AppCompatActivity(), View.OnClickListener , MaxAdListener {
    //Facebook banner
    private var nativeBannerAd: NativeBannerAd? = null
    private var nativeAdLayout: NativeAdLayout? = null
    //Applovin Banner
    private var maxAdView: MaxAdView? = null
    /**
     * Counts refusals of POST_NOTIFICATIONS in this activity instance only, so it restarts at zero
     * whenever the activity is recreated. It is compared with MAX_DENIALS to choose between a
     * rationale dialog and the app-settings dialog.
     */
    private var denialCountNotification: Int = 0
    /**
     * Refusal counter for the storage or audio-read permission, with the same per-instance
     * lifetime and threshold use as denialCountNotification.
     */
    private var denialCountStorage: Int = 0

    //Applovin inters
    private var maxinterstitialAd: MaxInterstitialAd? = null
    /**
     * Refusal threshold shared by the storage, audio and notification branches of
     * onRequestPermissionsResult.
     */
    private val MAX_DENIALS = 2
    /**
     * Request code for the exact-alarm settings screen opened by launchReminderPermission.
     * onActivityResult has no branch for it, so after returning from that screen the user has to
     * tap the call button again to schedule.
     */
    private val ACTIVITY_ALARM_PERMISSION = 101


    //Admob Banner ad
    private var adView: LinearLayout? = null
    lateinit var adMobBannerView: com.google.android.gms.ads.AdView
    lateinit var interstitialAd: InterstitialAd

    /**
     * Request codes must stay distinct from one another and from REQUEST_NOTIFY (10),
     * RESULT_LOAD_IMG (8) and ACTIVITY_ALARM_PERMISSION (101). onActivityResult and
     * onRequestPermissionsResult use them to tell which request is answering.
     */
    companion object {
        private val PICK_CONTACT = 1
        private val REQUEST_CONTACT = 2
        private val REQUEST_DATE_SET = 3
        private val REQUEST_AUDIO = 4
        private val REQUEST_DEVICE = 5
        private val REQUEST_STORAGE = 6
        /**
         * Text form of scheduleTime in the pattern HH:mm:ss MM/dd/yyyy, produced by setDate and
         * stored with each saved call. It is lateinit, so reading it before the first onCreate has
         * assigned it throws.
         */
        lateinit var scheduleDate: String
        /**
         * Wall-clock epoch milliseconds at which the alarm fires. It defaults to three seconds
         * after onCreate, is reset the same way after each scheduled call, and is replaced by the
         * value SetTimeActivity returns.
         */
        var scheduleTime: Long = 0

        /**
         * Label shown in tvTimeSet for the chosen time; it is replaced by SetTimeActivity's
         * date_set_text extra.
         */
        var scheduleText = "now"

        private val RESULT_LOAD_IMG: Int = 8
        /**
         * These flags record which action triggered the storage or audio permission request, so
         * the grant callback can resume that action. onClick sets at most one of audio, settings
         * and call to true, and the device-selection branch clears all three.
         */
        var imageSelected: Boolean = false
        var audioSelected: Boolean = false
        var audioName = "None"
        var settingsSelected: Boolean = false
        var callSelected: Boolean = false

        /**
         * Holds the outcome of the most recent requestPerm call and is also set by the grant
         * callbacks. It is companion state, so it is shared by every instance of this activity.
         */
        internal var hasPermission = false


        /**
         * Name of the SharedPreferences file that holds the form values, the device choice, the
         * call counter and every ad counter and timestamp read in this class.
         */
        private val VERSION_NUMBER = "fake_data"
        /**
         * Photo for the caller, taken from the chosen contact or the gallery. Null means no photo,
         * which saveData and setNotification store as the text no_photo.
         */
        var uri: Uri? = null


        /**
         * Companion-level handles assigned in every onCreate, so the most recently created
         * instance's helper and preferences are the ones in use.
         */
        lateinit var db: CallHistoryDBOpenHelper
        lateinit var pref: SharedPreferences
        /**
         * Path returned by AudioActivity; it keeps the text none until a file is chosen and is
         * saved with each call.
         */
        var audioPath = "none"


        private val ARG_SECTION_NUMBER = "section_number"
    }

    /**
     * Chosen in onCreate: READ_MEDIA_AUDIO on API 33 and later, READ_EXTERNAL_STORAGE before that.
     * onRequestPermissionsResult branches on exactly these two names.
     */
    lateinit var readAudioPermission: String

    lateinit var binding: ActivityEditCallBinding
    /**
     * Non-null only between a successful AdMob interstitial load and its dismissal or a failed
     * load. Back and Up check it before falling back to the MAX interstitial.
     */
    var mAdmobInterstitial: com.google.android.gms.ads.interstitial.InterstitialAd? = null

    /**
     * Request code for the POST_NOTIFICATIONS request made from saveData on API 33 and later.
     */
    private val REQUEST_NOTIFY = 10
    /**
     * Ad throttling defaults that onCreate overwrites with stored values under the same key names.
     * Time values are milliseconds: 3600000 is one hour, 7200000 is two hours and 21600000 is six
     * hours.
     */
    var banner_day_limit: Int = 8
    var fb_banner_day_limit: Int = 10
    var banner_click_time: Long = 3600000
    var fb_banner_click_time: Long = 7200000
    var fb_inter_show_time: Long = 21600000
    var admob_click_day_limit: Int = 2

    var inter_day_limit: Int = 3
    private var inter_show_time: Long = 3600000


    /**
     * Order matters: db and pref must be assigned before loadInterstitial and the preference reads
     * below, because the ad helpers and the form restore read pref.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)


        // View binding inflates the layout; every view access in this class goes through binding.
        binding = ActivityEditCallBinding.inflate(layoutInflater)
        setContentView(binding.root)

        db = CallHistoryDBOpenHelper(this)
        pref = getSharedPreferences(VERSION_NUMBER, Context.MODE_PRIVATE)



        setSupportActionBar(binding.toolbar)

        // At this point fb_inter_show_time still holds its field default, because the stored value
        // is read further down in this method.
        loadInterstitial()

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Default schedule is three seconds from now, so a call saved without choosing a time
        // fires almost immediately.
        scheduleTime = System.currentTimeMillis() + 3000
        scheduleDate = setDate(scheduleTime)

        val b = intent.extras
        var deviceArrayList = ArrayList<DeviceDetails>()
        // Reuses the process-wide device list if it is already filled; otherwise builds it, and
        // getDeviceList also stores the new list in AppData.
        if (AppData.mDeviceArrayList.size > 0) {
            deviceArrayList = AppData.mDeviceArrayList
        } else {
            deviceArrayList = getDeviceList()
        }
        // Loads the ad limits and cooldowns, keeping the field defaults for keys that were never
        // stored.
        banner_day_limit = pref.getInt("banner_day_limit", 8)
        admob_click_day_limit = pref.getInt("admob_click_day_limit", 2)
        fb_banner_day_limit = pref.getInt("fb_banner_day_limit", 10)
        banner_click_time = pref.getLong("banner_click_time", 3600000)
        fb_banner_click_time = pref.getLong("fb_banner_click_time", 7200000)
        fb_inter_show_time = pref.getLong("fb_inter_show_time", 21600000)
        inter_day_limit = pref.getInt("inter_day_limit", 3)
        inter_show_time = pref.getLong("inter_show_time", 3600000)




        // The permission used by the audio, settings and call buttons depends on the platform
        // version, because API 33 split media read access by type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            readAudioPermission = Manifest.permission.READ_MEDIA_AUDIO
        } else {
            readAudioPermission = Manifest.permission.READ_EXTERNAL_STORAGE
        }
        // Extras describe an existing call to edit. number must be present because of the non-null
        // assertion, and device must be a valid index into deviceArrayList, which is 0 to 11 for
        // the built-in list.
        if (b != null) {
            val name = b.getString("name")
            val number = b.getString("number")!!
            val device = b.getInt("device")
            // Stores the device choice so setNotification reads the right pref_device_pos, and
            // resets the schedule text to now.
            val prefEditor = pref.edit()
            prefEditor.putInt("pref_device_pos", device)
            prefEditor.putString("pref_device_name", deviceArrayList[device].name)
            prefEditor.putString("pref_schedule_text", "now")
            prefEditor.apply()
            binding.LtTest.tvSelectedDevice.setText(deviceArrayList[device].name)
            binding.LtEdit.layout2.tfName.setText(name)
            binding.LtEdit.layout2.tfPhoneNumbers.setText(number)
            val image = b.getString("image")
            // The no_photo sentinel means no image. Any other string is parsed as a URI and loaded
            // by Glide, which shows ic_add_contact if the load fails.
            if (image != "no_photo") {
                uri = Uri.parse(image)
                binding.LtEdit.ivDefaultImage.setVisibility(View.INVISIBLE)
                binding.LtEdit.ivContactImage.setVisibility(View.VISIBLE)
                binding.LtEdit.ivRemoveImage.setVisibility(View.VISIBLE)
                Glide.with(this).load(uri).error(R.drawable.ic_add_contact).diskCacheStrategy(DiskCacheStrategy.ALL).into(binding.LtEdit.ivContactImage)
            } else {
                uri = null
                binding.LtEdit.ivContactImage.setVisibility(View.INVISIBLE)
                binding.LtEdit.ivRemoveImage.setVisibility(View.INVISIBLE)
                binding.LtEdit.ivDefaultImage.setVisibility(View.VISIBLE)
            }

        } else {
            // Without extras, restores the last device name and audio name from preferences,
            // falling back to the nougat and none strings.
            binding.LtTest.tvSelectedDevice.setText(pref.getString("pref_device_name", resources.getString(R.string.nougat)))
            binding.layoutVoice.tvAudioName.setText(pref.getString("pref_device_audio_name", resources.getString(R.string.none)))
        }
        // Ads are started after the layout and form are set up, because their callbacks write into
        // binding views.
        initAdmobBanner()
        loadadmobInterstitial()
        initMaxInterstitial()

        // All of these controls are handled by onClick below, which tells them apart by view id.
        binding.LtEdit.layout2.btnViewContact.setOnClickListener(this)
        binding.layoutVoice.LtAddVoice.setOnClickListener(this)
        binding.LtTest.LtSelectDevice.setOnClickListener(this)
        binding.LtTime.setOnClickListener(this)
        binding.btCall.setOnClickListener(this)



        binding.layoutSettings.LtSettings.setOnClickListener(this)
        binding.LtEdit.ivDefaultImage.setOnClickListener(this)
        binding.LtEdit.ivContactImage.setOnClickListener(this)
        binding.LtAdQuotes.LtAdC.setOnClickListener(this)
        binding.LtEdit.ivRemoveImage.setOnClickListener(this)

    }
    /**
     * Shows the AdMob interstitial if one is loaded, otherwise the MAX one if it is ready.
     * super.onBackPressed runs right after in either case, so the activity finishes while the ad
     * is displayed over it.
     */
    override fun onBackPressed() {
        if (mAdmobInterstitial != null) {
            mAdmobInterstitial!!.show(this@EditCallActivity)
        } else if (maxinterstitialAd != null
        ) {
            if (maxinterstitialAd!!.isReady()) {
                showMaxInterstitial()
            }
        }
        super.onBackPressed()
    }


    /**
     * Loads a MAX interstitial only if none has been shown or the last one was shown at least an
     * hour ago. For example, shown at time T: at T+59 min nothing loads, at T+60 min it loads. The
     * timestamp is shared with loadadmobInterstitial.
     */
    private fun initMaxInterstitial() {
        if (pref.getLong("inter_ad_shown_time", 0) == 0L || pref.getLong("inter_ad_shown_time", 0) + 3600000 <= System.currentTimeMillis()) {


            maxinterstitialAd = MaxInterstitialAd(resources.getString(R.string.max_inter_id), this)
            maxinterstitialAd!!.setListener(this)
            if (maxinterstitialAd != null) {
                maxinterstitialAd!!.loadAd()
            }
        }
    }
    override fun onAdLoaded(ad: MaxAd) {
    }

    /**
     * Stamps the display time under inter_ad_shown_time, which both this network's loader and the
     * AdMob interstitial loader check for their cooldown.
     */
    override fun onAdDisplayed(ad: MaxAd) {
        val currentTime = System.currentTimeMillis()
        val prefEditor = pref.edit()
        prefEditor.putLong("inter_ad_shown_time", currentTime)
        prefEditor.apply()
    }

    override fun onAdHidden(ad: MaxAd) {

    }

    override fun onAdClicked(ad: MaxAd) {

    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
    }

    /**
     * Starts a fresh load when showing fails, so a later Back or Up can try again.
     */
    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        if (maxinterstitialAd != null) {
            maxinterstitialAd!!.loadAd()
        }
    }

    /**
     * showAd is only called after isReady has returned true in onBackPressed and
     * onOptionsItemSelected.
     */
    private fun showMaxInterstitial() {
        if (maxinterstitialAd != null) {
            maxinterstitialAd!!.showAd()
        }
    }

    /**
     * Builds an adaptive AdMob banner and chooses the ad source. A recent banner click switches to
     * the MAX banner; otherwise AdMob loads while today's impression count is under
     * banner_day_limit, and MAX is used beyond that. An AdMob load failure also falls back to MAX.
     */
    private fun initAdmobBanner() {
        adMobBannerView = com.google.android.gms.ads.AdView(this)
        val adSize = this.adSize
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Only the first height measured in each orientation is stored, because pref.contains
            // stops later launches from overwriting it.
            if (!pref.contains("banner_height_portrait")) {
                pref.edit().putInt("banner_height_portrait", adSize.height).apply()
            }
        } else {
            if (!pref.contains("banner_height_landscape")) {
                pref.edit().putInt("banner_height_landscape", adSize.height).apply()
            }
        }

        adMobBannerView.setAdSize(adSize)
        adMobBannerView.setAdUnitId(getResources().getString(R.string.admob_banner_id))
        val adRequest = AdRequest.Builder().build()
        adMobBannerView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                binding.LtAdQuotes.LtAdC.setVisibility(View.INVISIBLE)
                binding.LtAddFragment.removeAllViews()
                binding.LtAddFragment.setBackgroundColor(resources.getColor(R.color.colorWhite))
                binding.LtAddFragment.addView(adMobBannerView)

                // Daily impression counter keyed on day of year. If the stored day is 40 with
                // count 3, a load on day 40 stores 4; a load on day 41 stores day 41 with count 1.
                val calendar = Calendar.getInstance()
                val day = calendar[Calendar.DAY_OF_YEAR]
                val savedDay = pref.getInt("banner_admob_shown_day", 0)
                val editor = pref.edit()

                if (day != savedDay) {
                    editor.putInt("banner_admob_shown_day", day)
                    editor.putInt("banner_admob_count", 1)
                } else {
                    val count = pref.getInt("banner_admob_count", 0)
                    editor.putInt("banner_admob_count", count + 1)
                }
                editor.apply()
            }

            // A failed AdMob banner falls back to the MAX banner.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                initMaxBanner()


                super.onAdFailedToLoad(loadAdError)
            }

            // Applies the same click bookkeeping as onAdClicked below: it stamps the click time
            // and bumps today's click count.
            override fun onAdOpened() {
                val editor = pref.edit()
                val currentTime = System.currentTimeMillis()
                Log.d("AdMob", "is clicked")
                editor.putLong("banner_admob_click_time", currentTime)
                val calendar = Calendar.getInstance()
                val day = calendar[Calendar.DAY_OF_YEAR]
                val savedDay = pref.getInt("ad_click_day", 0)
                if (day != savedDay) {
                    editor.putInt("ad_click_day", day)
                    editor.putInt("ad_click_count", 1)
                } else {
                    val count = pref.getInt("ad_click_count", 0)
                    editor.putInt("ad_click_count", count + 1)
                }
                editor.apply()
            }

            override fun onAdClicked() { // Code to be executed when the user clicks on an ad
                // The click time starts the banner_click_time cooldown that is checked later in
                // initAdmobBanner. Clicks are counted per day with the same day-of-year reset as
                // impressions.
                val editor = pref.edit()
                val currentTime = System.currentTimeMillis()
                Log.d("AdMob", "is clicked")
                editor.putLong("banner_admob_click_time", currentTime)
                val calendar = Calendar.getInstance()
                val day = calendar[Calendar.DAY_OF_YEAR]
                val savedDay = pref.getInt("ad_click_day", 0)
                if (day != savedDay) {
                    editor.putInt("ad_click_day", day)
                    editor.putInt("ad_click_count", 1)
                } else {
                    val count = pref.getInt("ad_click_count", 0)
                    editor.putInt("ad_click_count", count + 1)
                }
                editor.apply()
            }

            override fun onAdClosed() {
                // Code to be executed when the user has dismissed any on-screen views.
            }
        })

        // Start loading the ad
        var count: Int = getAdmobShowCount()
        // Called only for its side effect of resetting the click counter on a new day; the
        // returned value is not used.
        getAdmobClickCount()
        // Within banner_click_time of the last click, the promo tile is shown and MAX is used
        // instead. With the one-hour default and a click at T, any launch before T+60 min goes to
        // MAX. After that, with a limit of 8, counts 0 to 7 load AdMob and 8 or more go to MAX.
        if (pref.getLong("banner_admob_click_time", 0) != 0L && pref.getLong("banner_admob_click_time", 0) + banner_click_time > System.currentTimeMillis()) {
            binding.LtAdQuotes.LtAdC.setVisibility(View.VISIBLE)

            initMaxBanner()
        } else if (count < banner_day_limit) {
            adMobBannerView.loadAd(adRequest)
        } else {
            binding.LtAdQuotes.LtAdC.setVisibility(View.VISIBLE)

            initMaxBanner()
        }
    }

    /**
     * Banner width in dp is the real display width in pixels divided by density. For example, 1080
     * px at density 2.625 gives 411 dp. The result is passed to the adaptive anchored size for the
     * current orientation.
     */
    private val adSize: AdSize
        private get() {
            // Determine the screen width to use for the ad width.
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            // getRealMetrics measures the whole display rather than the app window, so the width
            // includes any system-decoration areas.
            display.getRealMetrics(outMetrics)
            val widthPixels = outMetrics.widthPixels.toFloat()
            val density = outMetrics.density
            val adWidth = (widthPixels / density).toInt()

            // Get adaptive ad size and return for setting on the ad view.
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    //AppLovin banner ad
    private fun initMaxBanner() {
        // Creates a new MaxAdView on each call. On a successful load it replaces the ad
        // container's contents. Load failures are ignored, so the promo tile stays as the
        // initAdmobBanner branch left it.
        maxAdView = MaxAdView(resources.getString(R.string.max_banner_id), this)
        maxAdView!!.setListener(object : MaxAdViewAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                binding.LtAdQuotes.LtAdC.setVisibility(View.INVISIBLE)
                binding.LtAddFragment.removeAllViews()
                binding.LtAddFragment.setBackgroundColor(resources.getColor(R.color.colorWhite))
                binding.LtAddFragment.addView(maxAdView)
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {

            }

            override fun onAdClicked(ad: MaxAd) {
            }

            override fun onAdExpanded(ad: MaxAd) {}
            override fun onAdCollapsed(ad: MaxAd) {}
            override fun onAdDisplayed(ad: MaxAd) {}
            override fun onAdHidden(ad: MaxAd) {}
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}
        })

        // Fixed height from the bannerHeight dimension, at full width, is applied before loading.
        val heightPx = resources.getDimensionPixelSize(R.dimen.bannerHeight)
        if (maxAdView != null) {
            maxAdView!!.setLayoutParams(FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx))
        }

        // Load the ad
        if (maxAdView != null) {
            maxAdView!!.loadAd()
        }
    }

    /**
     * Returns today's AdMob click count. If the stored day differs from today it writes today with
     * a count of 0 and returns 0. It shares the ad_click_day and ad_click_count keys with the
     * banner listener.
     */
    private fun getAdmobClickCount(): Int {
        val editor = pref.edit()
        val calendar = Calendar.getInstance()
        val day = calendar[Calendar.DAY_OF_YEAR]
        val savedDay = pref.getInt("ad_click_day", 0)
        var count = 0
        if (day != savedDay) {
            editor.putInt("ad_click_day", day)
            editor.putInt("ad_click_count", count)
            editor.apply()
        } else {
            count = pref.getInt("ad_click_count", 0)
        }
        return count
    }

    /**
     * Same day-reset pattern for banner impressions, using the banner_admob_shown_day and
     * banner_admob_count keys that the banner's onAdLoaded increments.
     */
    private fun getAdmobShowCount(): Int {
        val editor = pref.edit()
        val calendar = Calendar.getInstance()
        val day = calendar[Calendar.DAY_OF_YEAR]
        val savedDay = pref.getInt("banner_admob_shown_day", 0)
        var count = 0
        if (day != savedDay) {
            editor.putInt("banner_admob_shown_day", day)
            editor.putInt("banner_admob_count", count)
            editor.apply()
        } else {
            count = pref.getInt("banner_admob_count", 0)
        }
        return count
    }

    /**
     * Same day-reset pattern, applied to the banner_ad_shown_day and banner_ad_count keys.
     */
    private fun getFacebookShowCount(): Int {
        val editor = pref.edit()
        val calendar = Calendar.getInstance()
        val day = calendar[Calendar.DAY_OF_YEAR]
        val savedDay = pref.getInt("banner_ad_shown_day", 0)
        var count = 0
        if (day != savedDay) {
            editor.putInt("banner_ad_shown_day", day)
            editor.putInt("banner_ad_count", count)
            editor.apply()
        } else {
            count = pref.getInt("banner_ad_count", 0)
        }
        return count
    }


    /**
     * Builds the twelve device skins with ids 0 to 11 that equal their list positions, so a stored
     * pref_device_pos can be used directly as an index. Two entries share the ios label. The list
     * is also cached in AppData.
     */
    private fun getDeviceList(): ArrayList<DeviceDetails> {
        val deviceArrayList = ArrayList<DeviceDetails>()
        deviceArrayList.add(DeviceDetails(0, R.drawable.screenshot_oppof11, getString(R.string.oppo_f11)))
        deviceArrayList.add(DeviceDetails(1, R.drawable.screenshot_samsung, getString(R.string.samsung_s7)))
        deviceArrayList.add(DeviceDetails(2, R.drawable.xioami_9_screenshot, getString(R.string.xiaomi_9)))
        deviceArrayList.add(DeviceDetails(3, R.drawable.screenshot_ios, getString(R.string.ios)))
        deviceArrayList.add(DeviceDetails(4, R.drawable.screenshot_oppo, getString(R.string.oppo)))
        deviceArrayList.add(DeviceDetails(5, R.drawable.screenshot_s10, getString(R.string.s10)))
        deviceArrayList.add(DeviceDetails(6, R.drawable.ios_slide, getString(R.string.ios)))
        deviceArrayList.add(DeviceDetails(7, R.drawable.one_plus_screenshot, getString(R.string.one_plus)))
        deviceArrayList.add(DeviceDetails(8, R.drawable.samsung_s20_screenshot, getString(R.string.samsungs20)))
        deviceArrayList.add(DeviceDetails(9, R.drawable.moto_g8, getString(R.string.moto_g8)))
        deviceArrayList.add(DeviceDetails(10, R.drawable.screenshot_moto, getString(R.string.nougat)))
        deviceArrayList.add(DeviceDetails(11, R.drawable.screenshot_miui, getString(R.string.miu)))
        AppData.mDeviceArrayList = deviceArrayList
        return deviceArrayList
    }


    /**
     * The Up button mirrors Back by trying an interstitial first, then returns RESULT_OK to the
     * caller and finishes.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            if (mAdmobInterstitial != null) {
                mAdmobInterstitial!!.show(this@EditCallActivity)
            } else if (maxinterstitialAd != null) {
                if (maxinterstitialAd!!.isReady()) {
                    showMaxInterstitial()
                }
            }
            setResult(RESULT_OK)
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Branches that need a permission act at once only if it is already granted. Otherwise
     * requestPerm starts an asynchronous request, and the flags set here tell
     * onRequestPermissionsResult which action to resume.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.btn_view_contact) {
            // REQUEST_CONTACT's grant handler calls selectContact, so a first-time grant still
            // opens the picker.
            if (requestPerm(Manifest.permission.READ_CONTACTS, REQUEST_CONTACT)) {
                selectContact()
            }


        } else if (id == R.id.LtAddVoice) {
            audioSelected = true
            callSelected = false
            settingsSelected = false
            if (requestPerm(readAudioPermission, REQUEST_STORAGE)) {
                launchAudioActivity()
            }


        } else if (id == R.id.LtSelectDevice) {
            // Device selection needs no permission; clearing the flags keeps a later grant from
            // resuming some earlier action.
            audioSelected = false
            callSelected = false
            settingsSelected = false
            startActivityForResult(Intent(this, SelectDeviceActivity::class.java), REQUEST_DEVICE)


        } else if (id == R.id.LtTime) {
            // Choosing a time leaves the flags unchanged; the result comes back under
            // REQUEST_DATE_SET.
            startActivityForResult(Intent(this, SetTimeActivity::class.java), REQUEST_DATE_SET)
        } else if (id == R.id.LtSettings) {
            audioSelected = false
            callSelected = false
            settingsSelected = true
            if (requestPerm(readAudioPermission, REQUEST_STORAGE)) {
                startActivity(Intent(this, SettingsActivity::class.java))
            }
        } else if (id == R.id.ivDefaultImage) {
            // Tapping either the placeholder or the current photo opens the gallery picker, and
            // the result arrives as RESULT_LOAD_IMG.
            imageSelected = true
            pickFromGallery()

        } else if (id == R.id.ivContactImage) {
            imageSelected = true
            pickFromGallery()


        } else if (id == R.id.btCall) {
            callSelected = true
            audioSelected = false
            settingsSelected = false
            // Name and number must both be non-empty. After that, the audio or storage permission
            // must be held before saveData runs, even if no audio was chosen.
            if (binding.LtEdit.layout2.tfName.getText().toString().length == 0) {
                Toast.makeText(this, R.string.valid_name, Toast.LENGTH_SHORT).show()
            } else if (binding.LtEdit.layout2.tfPhoneNumbers.getText().toString().length == 0) {
                Toast.makeText(this, R.string.valid_no, Toast.LENGTH_SHORT).show()
            } else if (requestPerm(readAudioPermission, REQUEST_STORAGE)) {
                saveData()
            }
        } else if (id == R.id.ivRemoveImage) {
            // Clearing uri makes the next save store no_photo.
            uri = null
            binding.LtEdit.ivDefaultImage.setVisibility(View.VISIBLE)
            binding.LtEdit.ivContactImage.setVisibility(View.INVISIBLE)
            binding.LtEdit.ivRemoveImage.setVisibility(View.GONE)
        } else if (id == R.id.LtAdQuotes) {
            // Opens an external promotional page. ActivityNotFoundException is caught when no
            // installed app can handle ACTION_VIEW.
            val uri = Uri.parse("https://promo.example?utm_source=fakecall&utm_medium=app&utm_campaign=app_promo")
            val i = Intent(Intent.ACTION_VIEW, uri)
            try {
                startActivity(i)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Stores the current name, number and photo in preferences first, then passes through the
     * permission gates. On API 23 and later, a missing draw-over-apps permission only shows a
     * dialog and nothing is scheduled. On API 33 and later, notification permission is also needed
     * before setNotification runs.
     */
    private fun saveData() {

        val prefEditor = pref.edit()
        prefEditor.putString("pref_number", binding.LtEdit.layout2.tfPhoneNumbers.text.toString())
        prefEditor.putString("pref_name", binding.LtEdit.layout2.tfName.text.toString())
        prefEditor.putString("pref_photo", uri?.toString() ?: "no_photo")

        prefEditor.apply()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this@EditCallActivity)) {
                showOverlayDialog()
            } else {
                //设置通知
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (requestPerm(Manifest.permission.POST_NOTIFICATIONS, REQUEST_NOTIFY)) {
                        setNotification()
                    }
                } else {
                    setNotification()
                }
            }

        } else {
            setNotification()
        }


    }

    /**
     * The positive button opens the system screen for this package's draw-over-other-apps
     * permission. No result is handled, so the user must tap call again after granting it.
     */
    private fun showOverlayDialog() {
        val activity = this@EditCallActivity
        AlertDialog.Builder(activity)
                .setTitle("设置悬浮窗权限").setMessage("我们需要获取在其他应用程序之上显示的权限才能正常工作")
                .setPositiveButton("允许"
                ) { dialogInterface, _ ->
                    startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${this@EditCallActivity.packageName}")))
                    dialogInterface.dismiss()
                }.setNegativeButton("取消") { dialogInterface, _ -> dialogInterface.dismiss() }
                .create().show()
    }

    /**
     * Loads the Facebook Audience Network interstitial only if it was never shown or
     * fb_inter_show_time has passed since ad_shown_time. That key is separate from the one used by
     * the MAX and AdMob interstitials.
     */
    private fun loadInterstitial() {
        interstitialAd = InterstitialAd(this, resources.getString(R.string.facebook_interstitial_id))
        val interstitialAdListener: InterstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                pref.edit().putLong("ad_shown_time", System.currentTimeMillis()).apply()
            }

            override fun onInterstitialDismissed(ad: Ad) {}
            override fun onError(ad: Ad, adError: AdError) {}
            override fun onAdLoaded(ad: Ad) {}
            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}
        }
        if (pref.getLong("ad_shown_time", 0) == 0L || pref.getLong("ad_shown_time", 0) + fb_inter_show_time <= System.currentTimeMillis()) {
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).withCacheFlags(CacheFlag.ALL).build())
        }
    }

    private fun showInterstitial() {
        // Relies on interstitialAd having been assigned by loadInterstitial, which onCreate calls.
        interstitialAd.show()
    }

    /**
     * Non-cancelable confirmation that shows the seconds computed in resetCallDetails; it closes
     * only through OK.
     */
    private fun showAdDialog(time: Long) {
        val builder = AlertDialog.Builder(this@EditCallActivity)
        builder.setMessage("Call Scheduled. Starts in " + time + " Seconds")
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.ok) { dialog, which -> dialog.dismiss() }
        builder.create().show()
    }


    /**
     * The gallery result arrives in onActivityResult under RESULT_LOAD_IMG, with the picked image
     * URI in data.
     */
    private fun pickFromGallery() { //Create an Intent to get the image
        val galleryIntent = Intent(Intent.ACTION_PICK) //Set the intents type to image
        galleryIntent.type = "image/*"
        startActivityForResult(galleryIntent, RESULT_LOAD_IMG)
    }


    /**
     * Defaults target the audio or storage permission. OK asks again for the same permission, so
     * the answer returns to onRequestPermissionsResult under reqCode; POST_NOTIFICATIONS passes
     * its own values.
     */
    private fun showdialog(perm: String = readAudioPermission, reqCode: Int = REQUEST_STORAGE) {
        val alert = AlertDialog.Builder(this@EditCallActivity)
        alert.setMessage(R.string.fake_sound)
        alert.setPositiveButton(R.string.ok) { dialog, which ->
            requestPerm(
                    perm,
                    reqCode
            )
            dialog.dismiss()
        }
        alert.setNegativeButton(R.string.cancel) { dialog, which -> dialog.dismiss() }
        alert.create().show()
    }


    /**
     * call_count from preferences serves as the database row id, the CallDetails id, the call_id
     * extra and the PendingIntent request code. Each call therefore gets its own alarm; reusing a
     * count would replace the existing alarm because of FLAG_UPDATE_CURRENT. The broadcast carries
     * only the id and the device position.
     */
    private fun setNotification() {
        var call_count = pref.getInt("pref_call_count", 0)
        val device_pos = pref.getInt("pref_device_pos", 0)
        val intent = Intent(this@EditCallActivity, AlarmReceiver::class.java)
        val bundle = Bundle()
        val photo: String = (uri?.toString() ?: "no_photo")
        bundle.putInt("call_id", call_count)
        bundle.putInt("pref_device_pos", pref.getInt("pref_device_pos", 0))
        intent.putExtras(bundle)
        Log.d("DB1", "photo " + uri + "audio " + audioPath + "device pos " + pref.getInt("pref_device_pos", 0) + " date is " + scheduleDate + "audio " + audioPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 31 and later without exact-alarm permission, only the reminder dialog appears
            // and nothing is saved. On API 23 to 30, canScheduleAlarms always returns true.
            if (!canScheduleAlarms()) {
                Log.d("canScheduleAlarms", "false")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    showReminderDialog()
                }
            } else {
                Log.d("canScheduleAlarms", "true")
                // A -1 result from saveData skips scheduling and leaves call_count unchanged, so
                // the next attempt reuses the same id.
                if (db.saveData(call_count, binding.LtEdit.layout2.tfName.text.toString(), binding.LtEdit.layout2.tfPhoneNumbers.text.toString(), scheduleDate, device_pos, photo, audioPath) != -1L) {
                    val callDetails = CallDetails(call_count, binding.LtEdit.layout2.tfName.text.toString(), binding.LtEdit.layout2.tfPhoneNumbers.text.toString(), scheduleDate, device_pos, photo, audioPath)
                    AppData.mCallArrayList.add(callDetails)
                    val pendingIntent: PendingIntent
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // FLAG_IMMUTABLE is accepted from API 23 and is required for
                        // PendingIntents when targeting API 31 and later.
                        pendingIntent = PendingIntent.getBroadcast(this@EditCallActivity, call_count, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                    } else {
                        pendingIntent = PendingIntent.getBroadcast(this@EditCallActivity, call_count, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                    }
                    val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    // Exact RTC_WAKEUP alarm that fires at wall-clock scheduleTime even in Doze
                    // idle; a time already in the past fires right away.
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, scheduleTime, pendingIntent)
                    // Advances the id and passes it to resetCallDetails, which stores it as the
                    // next pref_call_count.
                    call_count++
                    resetCallDetails(call_count)
                }
            }
        } else {
            // Pre-API 23 path: the same save and bookkeeping without the exact-alarm check.
            if (db.saveData(call_count, binding.LtEdit.layout2.tfName.text.toString(), binding.LtEdit.layout2.tfPhoneNumbers.text.toString(), scheduleDate, device_pos, photo, audioPath) != -1L) {
                val callDetails = CallDetails(call_count, binding.LtEdit.layout2.tfName.text.toString(), binding.LtEdit.layout2.tfPhoneNumbers.text.toString(), scheduleDate, device_pos, photo, audioPath)
                AppData.mCallArrayList.add(callDetails)
                val pendingIntent = PendingIntent.getBroadcast(this@EditCallActivity, call_count, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // Kotlin index-set syntax calls AlarmManager.set with RTC_WAKEUP, scheduleTime and
                // the PendingIntent.
                alarmManager[AlarmManager.RTC_WAKEUP, scheduleTime] = pendingIntent
                call_count++
                resetCallDetails(call_count)
            }
        }
    }


    /**
     * Stores the next call id, reports the time remaining and resets the schedule to three seconds
     * from now for the next call. Name, number and uri stay in place, so the same caller can be
     * scheduled again.
     */
    private fun resetCallDetails(call_count: Int) {
        val prefEditor = pref.edit()
        prefEditor.putInt("pref_call_count", call_count)
        prefEditor.apply()
        val timeleft = (scheduleTime - System.currentTimeMillis())
        var timeleft_seconds =0L;
        Log.d("AlarmReceiver", " call count is " + call_count)
        // Integer division truncates. With the default schedule set 10 ms earlier, 2990 ms left
        // gives 2 seconds. A time already passed is reported as 2 seconds.
        if (timeleft >= 0) {
            Log.d("Time2", " " + timeleft)
            timeleft_seconds = (timeleft) / 1000
            Toast.makeText(this, "Call Starts in " + timeleft_seconds + " Seconds", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, "Call Starts in 2 Seconds", Toast.LENGTH_SHORT).show()

            timeleft_seconds = 2

        }


        prefEditor.putString("pref_schedule_text", "now")
        prefEditor.apply()

        binding.layoutTime.tvTimeSet.setText("Now")
        scheduleTime = System.currentTimeMillis() + 3000
        scheduleDate = setDate(scheduleTime)

        // The image views are reset only when there is no photo; a set photo stays visible.
        if (uri == null) {

            binding.LtEdit.ivDefaultImage.setVisibility(View.VISIBLE)
            binding.LtEdit.ivContactImage.setVisibility(View.INVISIBLE)
            binding.LtEdit.ivRemoveImage.setVisibility(View.GONE)
        }
        showAdDialog(timeleft_seconds)
    }
    /**
     * The positive button leads to launchReminderPermission. Only setNotification calls this
     * dialog, and only on API 31 and later.
     */
    fun showReminderDialog() {
        AlertDialog.Builder(this)
                .setTitle("获取设置闹钟与提醒权限").setMessage("获取该权限是为了定时打电话")
                .setPositiveButton("允许"
                ) { dialogInterface, _ ->
                    launchReminderPermission()
                    dialogInterface.dismiss()
                }.setNegativeButton("取消") { dialogInterface, _ -> dialogInterface.dismiss() }
                .create().show()
    }

    /**
     * ACTION_REQUEST_SCHEDULE_EXACT_ALARM exists from API 31; the package URI scopes the settings
     * screen to this app.
     */
    fun launchReminderPermission() {
        val intent = Intent(
                Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                Uri.parse("package:$packageName")
        )
        startActivityForResult(intent, ACTIVITY_ALARM_PERMISSION)
    }
    private fun canScheduleAlarms(): Boolean {
        // the exact alarm permission exists from Android 12 (api level 31)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Log.d("canScheduleAlarms", "version greater than S")
            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager?
            return alarmManager!!.canScheduleExactAlarms()
        }
        Log.d("canScheduleAlarms", "version lower than S")
        return true
    }

    /**
     * AudioActivity returns its result under REQUEST_AUDIO, with the audio and name extras.
     */
    private fun launchAudioActivity() {
        val intent = Intent(this@EditCallActivity, AudioActivity::class.java)
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivityForResult(intent, REQUEST_AUDIO)
    }



    private fun selectContact() {
        // The picker returns a single contact URI under PICK_CONTACT.
        val contactPickerIntent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        startActivityForResult(contactPickerIntent, PICK_CONTACT)
    }

    /**
     * Dispatches on request code. For a picked contact it reads the display name and id, then the
     * first phone number, then the photo. The date, audio and device branches check only that data
     * is non-null, not resultCode.
     */
    override fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
        var id: String = ""
        var name: String
        var number: String? = null

        if (reqCode == PICK_CONTACT) {
            if (resultCode == RESULT_OK) {
                var idIdx = -1
                // This local uri shadows the companion field, which is why the photo is assigned
                // through Companion.uri.
                var uri: Uri? = null
                if (data != null) {
                    val contactData = data.data
                    val c = if (contentResolver != null) contentResolver.query(contactData!!, null, null, null, null) else null
                    if (c != null) {
                        /* get the contact's information */
                        if (c.moveToFirst()) {
                            idIdx = c.getColumnIndex(ContactsContract.Contacts._ID)
                            val hasPhoneIdx = c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)
                            val primaryDisplayNameIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY)

                            // A missing column gives an empty name.
                            name = if (primaryDisplayNameIdx != -1) c.getString(primaryDisplayNameIdx) else ""
                            // id is kept only when both the id and has-phone columns exist. An
                            // empty id skips the phone and photo lookups below, and the number
                            // becomes empty.
                            id = if (hasPhoneIdx != -1 && idIdx != -1) c.getString(idIdx) else ""
                        } else {
                            name = ""
                            id = ""
                        }

                        /* close cursor */c.close()
                    } else {
                        name = ""
                        id = ""
                    }

                    if (id != "" && idIdx != -1) {

                        // get contact's phone numbers cursor
                        val c_phone = if (contentResolver != null) contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", arrayOf(id), null) else null

                        var phone_index = -1
                        /* get phone numbers */if (c_phone != null && c_phone.moveToFirst()) {
                            // data1 is the column that holds Phone.NUMBER; only the first matching
                            // phone row is used.
                            phone_index = c_phone.getColumnIndex("data1")
                        }
                        number = if (phone_index != -1) c_phone!!.getString(phone_index) else ""

                        /* close cursor */c_phone?.close()
                    } else number = ""
                    if (id != "" && idIdx != -1) {
                        val cursor = if (contentResolver != null) contentResolver.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", arrayOf(id, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE), null) else null
                        if (cursor != null && cursor.moveToFirst()) {
                            val person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id.toLong())
                            uri = person
                            Companion.uri = Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)
                        }
                        cursor?.close()
                    }
                } else {
                    number = ""
                    name = ""
                }

                // The final photo comes from getPhotoUri. A contact without a photo row, or an
                // empty id, gives null, which clears any earlier photo.
                Companion.uri = getPhotoUri(id)

                binding.LtEdit.layout2.tfName.setText(name)
                binding.LtEdit.layout2.tfPhoneNumbers.setText(number)
                Log.d("URI", "uri $uri")
                if (Companion.uri != null) {
                    binding.LtEdit.ivDefaultImage.setVisibility(View.INVISIBLE)
                    binding.LtEdit.ivContactImage.setVisibility(View.VISIBLE)
                    binding.LtEdit.ivRemoveImage.setVisibility(View.VISIBLE)

                    Glide.with(this).load(Companion.uri)

                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(binding.LtEdit.ivContactImage)
                } else {
                    binding.LtEdit.ivContactImage.setVisibility(View.INVISIBLE)
                    binding.LtEdit.ivRemoveImage.setVisibility(View.INVISIBLE)
                    binding.LtEdit.ivDefaultImage.setVisibility(View.VISIBLE)
                }
            }
        } else if (reqCode == REQUEST_DATE_SET) {
            if (data != null) {

                // Both string extras are asserted non-null, so SetTimeActivity must return all
                // three extras whenever it returns data. A missing date_set_m falls back to 3000
                // ms after the epoch.
                scheduleDate = data.getStringExtra("date_set")!!
                scheduleTime = data.getLongExtra("date_set_m", 3000)
                scheduleText = data.getStringExtra("date_set_text")!!
            }
            // Runs even without data, so it shows the previous scheduleText, which starts as now.
            binding.layoutTime.tvTimeSet.setText(scheduleText)
        } else if (reqCode == REQUEST_AUDIO) {
            if (data != null) {
                // Both extras are asserted non-null whenever data is returned.
                audioPath = data.getStringExtra("audio")!!
                audioName = data.getStringExtra("name")!!
                binding.layoutVoice.tvAudioName.setText(audioName)
            }
        } else if (reqCode == REQUEST_DEVICE) {
            if (data != null) {
                // Only the label changes here. pref_device_pos is not written in this branch, so
                // setNotification reads whatever value was last stored.
                binding.LtTest.tvSelectedDevice.setText(data.getStringExtra("device_name"))
            }
        } else if (reqCode == RESULT_LOAD_IMG && resultCode == RESULT_OK && null != data) {
            // The picked image replaces any contact photo, and Glide decodes it at 200 by 200
            // pixels for the preview.
            uri = data.getData()
            if (uri != null) {

                binding.LtEdit.ivDefaultImage.setVisibility(View.INVISIBLE)
                binding.LtEdit.ivContactImage.setVisibility(View.VISIBLE)
                binding.LtEdit.ivRemoveImage.setVisibility(View.VISIBLE)
                Glide.with(this)
                        .load(uri)
                        .override(200, 200)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(binding.LtEdit.ivContactImage)
            } else {
                binding.LtEdit.ivContactImage.setVisibility(View.INVISIBLE)
                binding.LtEdit.ivRemoveImage.setVisibility(View.INVISIBLE)
                binding.LtEdit.ivDefaultImage.setVisibility(View.VISIBLE)
            }
        }


        super.onActivityResult(reqCode, resultCode, data)
    }

    /**
     * Returns null when the query yields no cursor, finds no photo row or throws; use closes the
     * cursor. Otherwise it builds the contact's photo path, for example contacts/42/photo under
     * the contacts content URI for id 42.
     */
    private fun getPhotoUri(id: String): Uri? {
        try {
            val cur = this.contentResolver.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", arrayOf(id, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE), null) ?: return null
            if (!cur.use { it.moveToFirst() }) {
                return null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        val person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id.toLong())
        return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)
    }

    private fun setDate(time: Long): String {
        // Uses the device's default locale and time zone, with a 24-hour clock from HH.
        val sdf = SimpleDateFormat("HH:mm:ss MM/dd/yyyy")
        return sdf.format(Date(time))
    }

    /**
     * Returns true only if the permission is already granted. Otherwise it starts an asynchronous
     * request and returns false, so callers do nothing now and continue in
     * onRequestPermissionsResult. Below API 23 permissions are granted at install.
     */
    private fun requestPerm(perm: String, req_code: Int): Boolean {
        hasPermission = false

            if (ActivityCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(arrayOf(perm), req_code)
                }
            } else {
                hasPermission = true
            }

        return hasPermission
    }

    private fun openAppSettings() {
        // Opens this app's details page in system settings, where denied permissions can be
        // granted by hand.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", this.packageName, null)
        intent.setData(uri)
        startActivity(intent)
    }

    /**
     * An empty grantResults means the request was interrupted, and it is ignored. Each request
     * here asks for a single permission, so only index 0 is examined.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CONTACT) {
            if (grantResults.isEmpty()) {
                return
            } else if (permissions[0] == Manifest.permission.READ_CONTACTS && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true
                selectContact()
            }
        } else if (requestCode == REQUEST_STORAGE) {
            if (grantResults.isEmpty()) {
                return
            } else if (permissions[0] == Manifest.permission.READ_EXTERNAL_STORAGE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    hasPermission = true
                    if (audioSelected) {
                        launchAudioActivity()
                    } else if (settingsSelected) {
                        startActivity(Intent(this@EditCallActivity, SettingsActivity::class.java))
                    } else if (callSelected) {
                        saveData()
                    }
                } else {

                    // With MAX_DENIALS at 2, the second refusal and every one after it opens the
                    // app-settings dialog.
                    denialCountStorage++
                    if (denialCountStorage >= MAX_DENIALS) {
                        // show custom dialog directing users to settings
                        val permission = resources.getString(R.string.storage_perm)
                        showSettingsDialog(permission)
                    } else {
                        // The rationale dialog appears only when the system reports that a
                        // rationale should be shown; after the user picks don't ask again, nothing
                        // appears until the threshold is reached.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            showdialog()
                        }
                    }
                }
            } else if (permissions[0] == Manifest.permission.READ_MEDIA_AUDIO) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    hasPermission = true
                    if (audioSelected) {
                        launchAudioActivity()
                    } else if (settingsSelected) {
                        startActivity(Intent(this@EditCallActivity, SettingsActivity::class.java))
                    } else if (callSelected) {
                        saveData()
                    }
                } else {

                    // Here the settings dialog appears only from the third refusal on, since the
                    // count must exceed 2.
                    denialCountStorage++
                    if (denialCountStorage > MAX_DENIALS) {
                        // show custom dialog directing users to settings
                        val permission = resources.getString(R.string.storage_perm)
                        showSettingsDialog(permission)
                    } else {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_AUDIO)) {
                            showdialog()
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_NOTIFY) {
            if (grantResults.isNotEmpty()) {
                hasPermission = true
                if (permissions[0] == Manifest.permission.POST_NOTIFICATIONS) {
                    // A grant resumes saveData only for the call button, which passes through to
                    // setNotification now that the permission is held.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.d("TAG", "@@@ PERMISSIONS grant")
                        if (callSelected) {
                            saveData()
                        }
                    }else{
                        // permission denied
                        denialCountNotification++
                    }
                    if (callSelected) {
                        // For the call button, the first refusal brings count 1 and a rationale
                        // dialog if the system allows one; the second brings count 2 and the
                        // settings dialog.
                        if (denialCountNotification >= MAX_DENIALS) {
                            // show custom dialog directing users to settings
                            val permission = resources.getString(R.string.notify_perm)
                            showSettingsDialog(permission)
                        } else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                                showdialog(Manifest.permission.POST_NOTIFICATIONS, REQUEST_NOTIFY)
                            }
                        }

                    }


                }
            }
        }
    }

    /**
     * Generic dialog with the given permission text; Settings opens this app's details page
     * through openAppSettings.
     */
    private fun showSettingsDialog(permission: String) {
        val activity = this@EditCallActivity
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Permission Required")
        builder.setMessage(
                permission
        )
        builder.setPositiveButton("Settings") { dialog, which ->
            activity.openAppSettings()
            dialog.dismiss()
        }
        builder.setNegativeButton("Cancel") { dialog, which -> dialog.dismiss() }
        builder.create().show()
    }

    //Admob inters
    private fun loadadmobInterstitial() {
        // Loads only while today's AdMob interstitial count is under inter_day_limit and
        // inter_show_time has passed since inter_ad_shown_time. The empty branch is the cooldown
        // case.
        val admobInterShowCount: Int = getAdmobInterShowCount()
        Log.d("AdMobInter", "Edit Call load ad" + inter_day_limit + "inter shown " + admobInterShowCount)
        getAdmobClickCount()
        if (admobInterShowCount < inter_day_limit) {
            if (pref.getLong("inter_ad_shown_time", 0) != 0L && pref.getLong("inter_ad_shown_time", 0) + inter_show_time > System.currentTimeMillis()) {
            } else {
                val adRequest = AdRequest.Builder().build()
                com.google.android.gms.ads.interstitial.InterstitialAd.load(this, resources.getString(R.string.admob_interstitial_id), adRequest, object : InterstitialAdLoadCallback() {
                    // Keeps the loaded ad for Back and Up. Dismissal clears the reference, so the
                    // same ad is not shown twice.
                    override fun onAdLoaded(interstitialAd : com.google.android.gms.ads.interstitial.InterstitialAd) {
                        // The mAdmobInterstitial reference will be null until
                        // an ad is loaded.
                        mAdmobInterstitial = interstitialAd

                        mAdmobInterstitial?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                mAdmobInterstitial = null
                            }
                        })
                    }

                    // A failed load leaves the reference null, so Back and Up fall through to the
                    // MAX interstitial.
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        Log.d("ADMOBinter", "Edit Call error  " + loadAdError.message)
                        // Handle the error
                        mAdmobInterstitial = null
                    }
                })
            }
        }
    }


    /**
     * Same day-reset pattern for the AdMob interstitial count, using the inter_admob_shown_day and
     * inter_admob_count keys.
     */
    private fun getAdmobInterShowCount(): Int {
        val editor = pref.edit()
        val calendar = Calendar.getInstance()
        val day = calendar[Calendar.DAY_OF_YEAR]
        val savedDay = pref.getInt("inter_admob_shown_day", 0)
        var count = 0
        if (day != savedDay) {
            editor.putInt("inter_admob_shown_day", day)
            editor.putInt("inter_admob_count", count)
            editor.apply()
        } else {
            count = pref.getInt("inter_admob_count", 0)
        }
        return count
    }
}
