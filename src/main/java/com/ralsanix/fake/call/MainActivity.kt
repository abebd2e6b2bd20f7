/*
 * MainActivity is the app's main screen: a two-tab pager for placing calls and viewing history,
 * plus the startup work around it. onCreate sets up, in order, the preferences file, ad consent, a
 * background config fetch, call-history loading, tabs, ad SDKs, review and promo prompts, and
 * update checks. RedirectInfoFetch writes ad limits, redirect settings and promo data into the
 * same SharedPreferences. onCreate, the banner logic and reqPlayFabUpdate read those values back,
 * so a fetch mostly takes effect on a later launch. Banner choice between AdMob and AppLovin MAX
 * depends on per-day counters stored as a day-of-year plus a count, and on the time of the last
 * click.
 */
package com.ralsanix.fake.call

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.viewpager.widget.ViewPager
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeBannerAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.msydapps.callingsim.SplashActivity
import com.ralsanix.fake.call.databinding.ActivityMainBinding
import com.ralsanix.fake.call.model.CallDetails
import com.ralsanix.fake.call.model.DeviceDetails
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements View.OnClickListener for the in-house placeholder banner and MaxAdViewAdListener so
 * MAX banner callbacks arrive here directly.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener, MaxAdViewAdListener {
    /**
     * Assigned in onCreate before any other step that reads it. The fetch task, the counters and
     * the dialogs all share this one file.
     */
    lateinit var pref: SharedPreferences
    private var nativeBannerAd: NativeBannerAd? = null
    lateinit var adHolder: LinearLayout
    private var adView: LinearLayout? = null
    private var nativeAdLayout: NativeAdLayout? = null
    private var maxAdView: MaxAdView? = null
    lateinit var ltAdFragment: LinearLayout
    lateinit var adMobBannerView: AdView
    private var appUpdateManager: AppUpdateManager? = null
    var mForceRedirect = false
    lateinit var binding: ActivityMainBinding
    /**
     * Request code that requestPerm passes with the notification permission request.
     */
    private var REQUEST_PERM = 100
    /**
     * The request code that onRequestPermissionsResult reacts to.
     */
    private val REQUEST = 2
    /**
     * Set to true inside the Play update success listener once a flexible update flow starts.
     * onCreate reads it to decide whether to run reqPlayFabUpdate.
     */
    var reqGoogleUpdate = false
    var listener: InstallStateUpdatedListener? = null
    /**
     * Per-day limits. onCreate replaces them with stored values, and the defaults there match
     * these initialisers.
     */
    var banner_day_limit = 10
    var admob_click_day_limit = 2
    var fb_banner_day_limit = 10
    /**
     * 1800*2*1000 = 3,600,000 ms, one hour: the AdMob banner cool-down after a click, used in
     * initAdmobBanner.
     */
    var banner_click_time = (1800 * 2 * 1000).toLong()
    /**
     * 3600*2*1000 = 7,200,000 ms, two hours.
     */
    var fb_banner_click_time = (3600 * 2 * 1000).toLong()
    /**
     * 3600*6*1000 = 21,600,000 ms, six hours.
     */
    var fb_inter_show_time = (3600 * 6 * 1000).toLong()
    private val APP_UPDATE_CODE = 21
    private val TAG = "PlayFabUpdate"
    private lateinit var consentInformation: ConsentInformation
    /**
     * Indexed by tab position in setTabIcons: 0 is Call, 1 is History.
     */
    val tabIcons =
        arrayOf(
            R.drawable.ic_phone_call,
            R.drawable.ic_notebook
        )
    /**
     * binding and pref must exist before loadConsent, because its synchronous path can reach
     * initAdmobBanner, which uses both. setInhouseBannerHeight reads the banner height that
     * initAdmobBanner may have just cached.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar.toolbar1)
        pref = getSharedPreferences(VERSION_NUMBER, Context.MODE_PRIVATE)
        loadConsent()
        // The fetch finishes asynchronously, so the stored values read further down come from an
        // earlier run's fetch.
        RedirectInfoFetch().execute()
        val helper = CallHistoryDBOpenHelper(this)
        // Fills AppData.mCallArrayList off the main thread for the fragments to read.
        Async(helper).execute()
        initHistoryTabs()

        initAdSDK()
        setInhouseBannerHeight()
        getDeviceList()
        initMaxSDK()
        val editor = pref.edit()
        // On the very first run only the flag is cleared. On every later run the review flow is
        // requested one second after startup.
        if (pref.getBoolean("firstLaunch", true)) {
            editor.putBoolean("firstLaunch", false)
        } else {
            Handler().postDelayed({ initReview() }, 1000)
        }
        editor.apply()
        // getLaunch advances the stored counter on every onCreate. The promo shows only when the
        // fetch enabled it and the counter comes back as 1. With frequency 2, launches alternate
        // 2, 1, 2, 1, so it shows every second launch.
        val launch = getLaunch()
        if (pref.getBoolean("showad", false) &&
            launch == 1
        ) {
            showpromo()
        }
        requestGoogleUpdate()
        if (!reqGoogleUpdate) {
            reqPlayFabUpdate()
        }
        // Tapping the in-house placeholder, shown while no network banner has loaded, goes to
        // onClick.
        binding.LtAdQ.LtAdC.setOnClickListener(this)
        admob_click_day_limit =
            pref.getInt("admob_click_day_limit", 2)
        fb_banner_day_limit =
            pref.getInt("fb_banner_day_limit", 10)
        banner_day_limit = pref.getInt("banner_day_limit", 10)
        banner_click_time =
            pref.getLong("banner_click_time", (1800 * 2 * 1000).toLong())
        fb_banner_click_time =
            pref.getLong("fb_banner_click_time", (3600 * 2 * 1000).toLong())
        fb_inter_show_time =
            pref.getLong("fb_inter_show_time", (3600 * 6 * 1000).toLong())
    }

    /**
     * tabCount is 2 here and sizes the adapter. setupWithViewPager then rebuilds the tabs from the
     * adapter, which is why setTabIcons runs after it instead of before.
     */
    private fun initHistoryTabs() {
        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        tabLayout.addTab(tabLayout.newTab().setText("Call"))
        tabLayout.addTab(tabLayout.newTab().setText("History"))
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL)
        val tabCount = tabLayout.tabCount
        val adapter = SectionsPagerAdapter(this, supportFragmentManager, tabCount)
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = adapter

        tabLayout.setupWithViewPager(viewPager)
        // The page-change listener and the tab-selected listener keep swipes and tab taps in step
        // in both directions.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        setTabIcons()
    }

    /**
     * Starts Audience Network. It is independent of the consent flow that gates the Google Mobile
     * Ads SDK.
     */
    private fun initAdSDK() {
        AudienceNetworkAds.initialize(this)
    }

    /**
     * requestConsentInfoUpdate is asynchronous. On success it shows the consent form if one is
     * required, then starts ads when consent allows. The check after the call uses consent already
     * stored from an earlier session, so ads can start before the update returns. Both paths may
     * reach initializeMobileAdsSdk.
     */
    private fun loadConsent() {
        val params = ConsentRequestParameters.Builder().build()
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        consentInformation.requestConsentInfoUpdate(this, params,
            ConsentInformation.OnConsentInfoUpdateSuccessListener {
                // The consent information state was updated.
                // You are now ready to check if a form is available.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(this@MainActivity) { formError ->
                    if (formError != null) {
                        // Consent gathering failed.
                        Log.w(TAG, String.format("%s: %s", formError.errorCode, formError.message))
                    }

                    // Consent has been gathered.
                    if (consentInformation.canRequestAds()) {
                        initializeMobileAdsSdk()
                    }
                }
            },
            ConsentInformation.OnConsentInfoUpdateFailureListener { requestConsentError ->
                // Handle the error.
                Log.w(TAG, String.format("%s: %s", requestConsentError.errorCode, requestConsentError.message))
            })

        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk()
        }
    }

    /**
     * Guards initializeMobileAdsSdk so the SDK start and the banner setup happen once, even though
     * both consent paths can call it.
     */
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)
    private fun initializeMobileAdsSdk() {
        // getAndSet returns the old value: the first caller sees false and proceeds, and every
        // later caller sees true and returns.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return
        }

        // Initialize the Google Mobile Ads SDK on a background thread.
        CoroutineScope(Dispatchers.IO).launch {
            MobileAds.initialize(this@MainActivity) {}
        }
        // Runs at once on the calling thread. It does not wait for the IO-dispatched
        // initialization to complete.
        initAdmobBanner()
    }

    /**
     * Asks Play for update info and starts only a FLEXIBLE update. When the download completes,
     * the listener shows an indefinite snackbar whose RESTART action installs it through
     * completeUpdate. The listener is kept in a field so onActivityResult and onDestroy can
     * unregister it.
     */
    private fun requestGoogleUpdate() {
        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(this@MainActivity)

        // Task that checks for an update.
        val appUpdateInfoTask: Task<AppUpdateInfo>? = appUpdateManager?.appUpdateInfo

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo ->
            Log.d(TAG, "appUpdateInfo")
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
            ) {
                try {
                    reqGoogleUpdate = true
                    listener = InstallStateUpdatedListener { state: InstallState ->
                        if (state.installStatus() == InstallStatus.DOWNLOADED) {
                            val snackbar = Snackbar.make(
                                findViewById<View>(R.id.activity_main_layout),
                                "An update has just been downloaded.",
                                Snackbar.LENGTH_INDEFINITE
                            )
                            snackbar.setAction(
                                "RESTART"
                            ) { appUpdateManager?.completeUpdate() }
                            snackbar.setActionTextColor(resources.getColor(R.color.colorWhite))
                            snackbar.show()
                        }
                    }
                    // The listener is registered before the flow starts, so a DOWNLOADED state
                    // cannot arrive unobserved.
                    appUpdateManager?.registerListener(listener!!)
                    appUpdateManager?.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.FLEXIBLE, this@MainActivity, APP_UPDATE_CODE
                    )
                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun unregisterInstallStateUpdListener() {
        if (appUpdateManager != null && listener != null) appUpdateManager?.unregisterListener(listener!!)
    }

    /**
     * Selects "max" as the mediation provider before initializing. initMaxBanner creates its view
     * only after this call.
     */
    private fun initMaxSDK() {
        AppLovinSdk.getInstance(this).setMediationProvider("max")
        AppLovinSdk.initializeSdk(
            this
        ) {}
    }

    /**
     * Builds a MAX banner that is full width and bannerHeight tall. It goes into the ad container
     * only from onAdLoaded; a failure hands over to AdMob through onAdLoadFailed.
     */
    private fun initMaxBanner() {
        var adHeight = 60
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
            adHeight = pref.getInt("banner_height_portrait", 60)
        else
            adHeight = pref.getInt("banner_height_landscape", 60)

        maxAdView = MaxAdView(resources.getString(R.string.max_banner_id), this)
        maxAdView?.setListener(this)
        // Stretch to the width of the screen for banners to be fully functional
        val height = resources.getDimensionPixelSize(R.dimen.bannerHeight)

        maxAdView?.layoutParams =
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
            )

        // Load the ad
        maxAdView?.loadAd()
    }


    /**
     * INVISIBLE rather than GONE keeps the placeholder's space. The container is cleared first so
     * only one banner view is ever attached.
     */
    override fun onAdLoaded(ad: MaxAd) {
        binding.LtAdQ.LtAdC.setVisibility(View.INVISIBLE)
        binding.LtAddFragment.removeAllViews()
        binding.LtAddFragment.setBackgroundColor(resources.getColor(R.color.colorWhite))
        binding.LtAddFragment.addView(maxAdView)
    }

    override fun onAdDisplayed(ad: MaxAd) {
        Log.d("MaxBanner", "ad loaded ")
    }

    override fun onAdHidden(ad: MaxAd) {
    }

    override fun onAdClicked(ad: MaxAd) {
    }

    /**
     * When a MAX banner fails, the AdMob banner that initAdmobBanner built loads in its place.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        Log.d("MaxBanner", "ad failed " + error.message)
        // adMobBannerView is always assigned at this point, because initMaxBanner is called only
        // from initAdmobBanner after the view is created. Its AdListener attaches it to the
        // container once it loads.
        maxAdView?.destroy()
        adMobBannerView.loadAd(AdRequest.Builder().build())
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
    }

    override fun onAdExpanded(ad: MaxAd) {
    }

    override fun onAdCollapsed(ad: MaxAd) {
    }

    /**
     * Creates the AdMob banner and then chooses which network loads. If the stored click time is
     * non-zero and still within banner_click_time, MAX loads. Otherwise AdMob loads while today's
     * show count is below banner_day_limit, and MAX loads once that limit is reached. Example: a
     * click at time T with a one-hour cool-down gives MAX at T+30 min; at T+2 h the show count
     * decides.
     */
    private fun initAdmobBanner() {
        adMobBannerView = AdView(
            this
        )
        val adSize = this.adSize
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Only the first adaptive height measured per orientation is cached. It is in dp, and
            // setInhouseBannerHeight later sizes the placeholder from it.
            if (!pref.contains("banner_height_portrait")) {
                pref.edit().putInt("banner_height_portrait", adSize.height).apply()
            }
        } else {
            if (!pref.contains("banner_height_landscape")) {
                pref.edit().putInt("banner_height_landscape", adSize.height).apply()
            }
        }
        adMobBannerView.setAdSize(adSize)
        adMobBannerView.setAdUnitId(resources.getString(R.string.admob_banner_id))
        val adRequest = AdRequest.Builder().build()
        adMobBannerView.setAdListener(object : AdListener() {
            // After attaching the banner, this counts the show for today. A stored day that
            // differs from today's day-of-year restarts the count at 1; the same day adds one, for
            // example 4 becomes 5.
            override fun onAdLoaded() {
                binding.LtAdQ.LtAdC.visibility = View.INVISIBLE
                binding.LtAddFragment.removeAllViews()
                binding.LtAddFragment.setBackgroundColor(resources.getColor(R.color.colorWhite))
                binding.LtAddFragment.addView(adMobBannerView)
                val calendar = Calendar.getInstance()
                val showday = pref.getInt("banner_admob_shown_day", 0)
                val today = calendar[Calendar.DAY_OF_YEAR]
                val editor = pref.edit()
                if (showday != today) {
                    editor.putInt("banner_admob_shown_day", today)
                    editor.putInt("banner_admob_count", 1)
                } else {
                    val count = pref.getInt("banner_admob_count", 0)
                    editor.putInt("banner_admob_count", count + 1)
                }
                editor.apply()
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
            }

            // Stores the click time that starts the cool-down checked in initAdmobBanner. It also
            // keeps today's click count in the same day/count form as the show counter.
            override fun onAdOpened() {
                // click event counter
                val editor = pref.edit()
                val time = System.currentTimeMillis()
                Log.d("AdMob", "is clicked")
                editor.putLong("banner_admob_click_time", time)
                val calendar = Calendar.getInstance()
                val clickday = pref.getInt("ad_click_day", 0)
                val today = calendar[Calendar.DAY_OF_YEAR]
                if (clickday != today) {
                    editor.putInt("ad_click_day", today)
                    editor.putInt("ad_click_count", 1)
                } else {
                    val count = pref.getInt("ad_click_count", 0)
                    editor.putInt("ad_click_count", count + 1)
                }
                editor.apply()
            }

            // Does the same bookkeeping as onAdOpened: it writes the click timestamp and updates
            // the per-day click count.
            override fun onAdClicked() {
                //click event counter
                val editor = pref.edit()
                val time = System.currentTimeMillis()
                Log.d("AdMob", "is clicked")
                editor.putLong("banner_admob_click_time", time)
                val calendar = Calendar.getInstance()
                val clickday = pref.getInt("ad_click_day", 0)
                val today = calendar[Calendar.DAY_OF_YEAR]
                if (clickday != today) {
                    editor.putInt("ad_click_day", today)
                    editor.putInt("ad_click_count", 1)
                } else {
                    val count = pref.getInt("ad_click_count", 0)
                    editor.putInt("ad_click_count", count + 1)
                }
                editor.apply()
            }

            override fun onAdClosed() {
            }
        })
        val show_count: Int = admobShowCount
        if (pref.getLong("banner_admob_click_time", 0) != 0L && (pref.getLong("banner_admob_click_time", 0)
                    + banner_click_time) > System.currentTimeMillis()
        ) {
            initMaxBanner()
        } else {
            if (show_count < banner_day_limit) {
                adMobBannerView.loadAd(adRequest)
            } else {
                initMaxBanner()
            }
        }
    }

    /**
     * Computes the screen width in dp from the real display size, system bars included. For
     * example, 1080 px at density 2.625 gives 411 dp. The anchored adaptive banner for the current
     * orientation is sized to that width.
     */
    private val adSize: AdSize
        private get() {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getRealMetrics(outMetrics)
            val density = outMetrics.density
            val adWidth = (outMetrics.widthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }
    /**
     * Returns today's click count. This getter writes: when the stored day is not today, it resets
     * the pair to today and 0 and returns 0.
     */
    private val admobClickCount: Int
        get() {
            val editor = pref.edit()
            val clickday = pref.getInt("ad_click_day", 0)
            val calendar = Calendar.getInstance()
            val today = calendar[Calendar.DAY_OF_YEAR]
            var count = 0
            if (today != clickday) {
                editor.putInt("ad_click_day", today)
                editor.putInt("ad_click_count", count)
                editor.apply()
            } else {
                count = pref.getInt("ad_click_count", 0)
            }
            return count
        }
    /**
     * Returns today's AdMob show count, which initAdmobBanner compares against banner_day_limit.
     * Like the click getter, it resets the stored pair to today and 0 on a new day.
     */
    private val admobShowCount: Int
        private get() {
            val editor = pref.edit()
            val showday = pref.getInt("banner_admob_shown_day", 0)
            val calendar = Calendar.getInstance()
            val today = calendar[Calendar.DAY_OF_YEAR]
            var count = 0
            if (today != showday) {
                editor.putInt("banner_admob_shown_day", today)
                editor.putInt("banner_admob_count", count)
                editor.apply()
            } else {
                count = pref.getInt("banner_admob_count", 0)
            }
            return count
        }
    /**
     * Follows the same reset-on-new-day pattern over the banner_ad_shown_day and banner_ad_count
     * keys.
     */
    private val facebookShowCount: Int
        private get() {
            val editor = pref.edit()
            val showday = pref.getInt("banner_ad_shown_day", 0)
            val calendar = Calendar.getInstance()
            val today = calendar[Calendar.DAY_OF_YEAR]
            var count = 0
            if (today != showday) {
                editor.putInt("banner_ad_shown_day", today)
                editor.putInt("banner_ad_count", count)
                editor.apply()
            } else {
                count = pref.getInt("banner_ad_count", 0)
            }
            return count
        }

    /**
     * Uses values saved by the appredirectconfig section of the fetch. Suspension takes precedence
     * over forced update. With the stored version at its default 0, the installed code is never
     * lower, so no dialog appears.
     */
    private fun reqPlayFabUpdate() {
        val suspended = pref.getBoolean("suspended", false)
        val force = pref.getBoolean("forceupdate", false)
        val version = pref.getInt("version", 0)
        if (suspended) {
            suspendDialog()
        } else if (force) {
            var installed_version = 0L
            try {
                // If the package lookup fails, installed_version stays 0, and any positive stored
                // version then shows the update dialog.
                installed_version = packageManager.getPackageInfo(packageName, 0).versionCode.toLong()
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            if (installed_version < version) {
                updateDialog()
            }
        }
    }

    /**
     * This dialog can be dismissed with Cancel or back. OK opens the store listing, and the
     * activity keeps running.
     */
    private fun updateDialog() {
        var alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(R.string.update_title)
        alertDialogBuilder.setMessage(R.string.update_message)
        alertDialogBuilder.setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                launchMarket()
                dialog.dismiss()
            }
        })
        alertDialogBuilder.setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        })
        var alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * setCancelable(false) blocks back and outside taps. Both buttons finish the activity, and OK
     * also opens the store first.
     */
    private fun suspendDialog() {
        var alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(R.string.suspend_title)
        alertDialogBuilder.setMessage(R.string.suspend_message)
        alertDialogBuilder.setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                launchMarket()
                finish()
                dialog.dismiss()
            }
        })
        alertDialogBuilder.setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                finish()
                dialog.dismiss()
            }
        })
        alertDialogBuilder.setCancelable(false)
        var alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * Requests a review flow and launches it only when the request succeeds. A failed request is
     * ignored silently.
     */
    private fun initReview() {
        val manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { request ->
            if (request.isSuccessful) {
                // We can get the ReviewInfo object
                val reviewInfo = request.result
                val flow = manager.launchReviewFlow(this@MainActivity, reviewInfo)
                flow.addOnCompleteListener {
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                }
            }
        }
    }

    // The cross-promo that RedirectInfoFetch saved: its title and picture, OK opens its link.
    private fun showpromo() {
        val picture = ImageView(this)
        Glide.with(this).load(pref.getString("picurl", "")).into(picture)
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(pref.getString("title", ""))
        alertDialogBuilder.setView(picture)
        alertDialogBuilder.setPositiveButton(R.string.ok) { dialog, id ->
            try {
                // ActivityNotFoundException is caught so a link that no installed app can handle
                // shows a toast instead of crashing.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(pref.getString("androidappurl", ""))))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show()
            }
            dialog.dismiss()
        }
        alertDialogBuilder.setNegativeButton(R.string.cancel) { dialog, id -> dialog.dismiss() }
        alertDialogBuilder.create().show()
    }

    // Generate launch ID
    fun getLaunch(): Int {
        // Cycles the stored counter through 1..frequency. With frequency 3 it goes 1→2→3→1. A
        // frequency of 1 or less makes prev_launch >= frequency true every time, so 1 is returned
        // on every launch.
        val prev_launch = pref.getInt("launch", 1)
        val frequency =
            pref.getInt("frequency", 2)
        val editor = pref.edit()
        val next_launch: Int
        if (prev_launch >= frequency) {
            next_launch = 1
        } else {
            next_launch = prev_launch + 1
        }
        editor.putInt("launch", next_launch)
        editor.apply()
        return next_launch
    }

    /**
     * getTabAt returns null for a missing position, and the safe call then skips that icon.
     */
    private fun setTabIcons() {
        binding.tabs.getTabAt(0)?.setIcon(tabIcons[0])
        binding.tabs.getTabAt(1)?.setIcon(tabIcons[1])
    }

    /**
     * Each entry's first argument equals its list index, 0 to 11. Two entries share the ios label
     * but use different screenshots. The list is published through AppData.mDeviceArrayList for
     * other screens.
     */
    private fun getDeviceList() {
        val deviceDetailsList = ArrayList<DeviceDetails>()
        deviceDetailsList.add(0, DeviceDetails(0, R.drawable.screenshot_oppof11, getString(R.string.oppo_f11)))
        deviceDetailsList.add(1, DeviceDetails(1, R.drawable.screenshot_samsung, getString(R.string.samsung_s7)))
        deviceDetailsList.add(2, DeviceDetails(2, R.drawable.xioami_9_screenshot, getString(R.string.xiaomi_9)))
        deviceDetailsList.add(3, DeviceDetails(3, R.drawable.screenshot_ios, getString(R.string.ios)))
        deviceDetailsList.add(4, DeviceDetails(4, R.drawable.screenshot_oppo, getString(R.string.oppo)))
        deviceDetailsList.add(5, DeviceDetails(5, R.drawable.screenshot_s10, getString(R.string.s10)))
        deviceDetailsList.add(6, DeviceDetails(6, R.drawable.ios_slide, getString(R.string.ios)))
        deviceDetailsList.add(7, DeviceDetails(7, R.drawable.one_plus_screenshot, getString(R.string.one_plus)))
        deviceDetailsList.add(8, DeviceDetails(8, R.drawable.samsung_s20_screenshot, getString(R.string.samsungs20)))
        deviceDetailsList.add(9, DeviceDetails(9, R.drawable.moto_g8, getString(R.string.moto_g8)))
        deviceDetailsList.add(10, DeviceDetails(10, R.drawable.screenshot_moto, getString(R.string.nougat)))
        deviceDetailsList.add(11, DeviceDetails(11, R.drawable.screenshot_miui, getString(R.string.miu)))
        AppData.mDeviceArrayList = deviceDetailsList
    }

    // Loads the call history from the database in the background
    class Async(val db: CallHistoryDBOpenHelper) : AsyncTask<Void?, Void?, ArrayList<CallDetails>?>() {
        override fun doInBackground(vararg params: Void?): ArrayList<CallDetails>? {
            // The history is stored in AppData before the task returns. onPostExecute adds
            // nothing, so readers rely on AppData, not on the result.
            val callHistory = db.callHistory
            AppData.mCallArrayList = callHistory
            return callHistory
        }

        override fun onPostExecute(arr: ArrayList<CallDetails>?) {
            super.onPostExecute(arr)
        }
    }

    /**
     * super is not called, so back never closes the screen directly. Only the dialog's Yes button
     * finishes it.
     */
    override fun onBackPressed() {
        showdialog()
    }

    private fun showdialog() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setMessage(R.string.exit)
        alertDialogBuilder.setPositiveButton(R.string.yes) { dialog, id ->
            finish()
            dialog.dismiss()
        }
        alertDialogBuilder.setNegativeButton(R.string.no) { dialog, id -> dialog.dismiss() }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId
        // Every id, handled or not, still falls through to the superclass result below.
        if (id == R.id.action_rate) {
            launchMarket()
        } else if (id == R.id.action_share) {
            shareApp()
        } else if (id == R.id.action_privacy_policy) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri
                        .parse("https://policy.example/p/privacy-policy.html")
                )
            )
        }
        return super.onOptionsItemSelected(item)
    }

    private fun shareApp() {
        val appName = getString(R.string.app_name)
        val packageName = packageName
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, appName)
        // The text carries the store web link built from this app's package name, so it works for
        // recipients without the store app.
        sharingIntent.putExtra(
            Intent.EXTRA_TEXT, "Check out the App at: https://play.google.com/store/apps/details?id="
                    + packageName
        )
        startActivity(Intent.createChooser(sharingIntent, "Share via"))
    }

    /**
     * The market scheme opens the installed store app. Without one, startActivity throws and a
     * toast is shown instead.
     */
    private fun launchMarket() {
        val uri = Uri.parse(
            "market://details?id="
                    + packageName
        )
        val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(myAppLinkToMarket)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                this,
                " unable to find market app",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Runs only on API 33 and higher, where POST_NOTIFICATIONS is a runtime permission.
     * OpenPermissionActivity is called right after the request is issued, without waiting for the
     * result.
     */
    private fun requestPerm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val perm = arrayOf(
                Manifest.permission.POST_NOTIFICATIONS
            )
            if (!hasPermissions(perm)) {
                ActivityCompat.requestPermissions(this,
                    perm, REQUEST_PERM)
                MainActivity.OpenPermissionActivity()
            }
        }
    }

    /**
     * Returns false at the first permission that is not granted. An empty array returns true.
     */
    private fun hasPermissions(permissions: Array<String>): Boolean {
        for (perms in permissions) {
            if (perms == null || ActivityCompat.checkSelfPermission(this,
                    perms) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // An empty result array, as happens when the request is interrupted, finishes the
            // activity. A grant is only logged.
            REQUEST -> if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("MainActivity", "@@@ PERMISSIONS grant")
                }
            } else {
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            // Any result other than RESULT_OK, such as a declined or cancelled update, unregisters
            // the install listener so no snackbar appears later.
            APP_UPDATE_CODE -> if (resultCode != RESULT_OK) {
                unregisterInstallStateUpdListener()
            }
        }
    }

    override fun onDestroy() {
        unregisterInstallStateUpdListener()
        // The lateinit check is needed because the AdMob view exists only once consent allowed
        // initializeMobileAdsSdk to run.
        if (::adMobBannerView.isInitialized) adMobBannerView.destroy()
        maxAdView?.destroy()
        super.onDestroy()
    }

    // Fetches ad limits, redirect config and cross promo data at most every 12 hours
    inner class RedirectInfoFetch : AsyncTask<Int?, Int?, Int?>() {
        protected override fun doInBackground(vararg params: Int?): Int? {
            // 12 * 3600 * 1000 = 43,200,000 ms. On first run lastfetch_info is 0, so a fetch
            // always happens. doInBackground only queues the Volley request and returns 0 at once,
            // and the response arrives on a later callback.
            val lastfetch = pref.getLong("lastfetch_info", 0)
            if (System.currentTimeMillis() - lastfetch > 12 * 3600 * 1000) {
                val queue =
                    Volley.newRequestQueue(this@MainActivity)
                val listener =
                    Response.Listener<String> { response ->
                        queue.stop()
                        // The fetch time is recorded for any delivered response before its content
                        // is checked. A request that reaches errorListener leaves the time
                        // unchanged, so the next launch tries again.
                        pref.edit().putLong("lastfetch_info", System.currentTimeMillis()).commit()
                        // A body that is not valid JSON is dropped, like a failed request.
                        val obj = try { JSONObject(response) } catch (e: JSONException) { return@Listener }
                        // Only a body with code 200 is used. Each of the three sections below has
                        // its own try, so a missing or malformed key in one section does not stop
                        // the others.
                        if (obj.has("code")) {
                            if (obj.getInt("code") == 200) {
                                try {
                                    Log.d("plafabfetch", "RedirectInfoFetch adlimit")
                                    val dataObj =
                                        obj.getJSONObject("data").getJSONObject("Data")
                                    if (dataObj.has("adlimit")) {
                                        // adlimit is itself a JSON string inside data.Data, so it
                                        // is parsed a second time.
                                        val data = dataObj.getString("adlimit")
                                        val adLimitObj = JSONObject(data)
                                        val banner_day_limit: Int
                                        val admob_click_day_limit: Int
                                        val fb_banner_day_limit: Int
                                        val banner_click_time: Long
                                        val fb_banner_click_time: Long
                                        val inter_day_limit: Int
                                        val inter_click_time: Long
                                        val fb_inter_click_time: Long
                                        val inter_show_time: Long
                                        val fb_inter_show_time: Long
                                        // All ten keys are required. Any missing key throws before
                                        // the editor is created, so nothing from this section is
                                        // saved.
                                        banner_day_limit = adLimitObj.getInt("banner_day_limit")
                                        admob_click_day_limit =
                                            adLimitObj.getInt("admob_click_day_limit")
                                        fb_banner_day_limit =
                                            adLimitObj.getInt("fb_banner_day_limit")
                                        banner_click_time = adLimitObj.getLong("banner_click_time")
                                        fb_banner_click_time =
                                            adLimitObj.getLong("fb_banner_click_time")
                                        inter_day_limit = adLimitObj.getInt("inter_day_limit")
                                        inter_click_time = adLimitObj.getLong("inter_click_time")
                                        fb_inter_click_time =
                                            adLimitObj.getLong("fb_inter_click_time")
                                        inter_show_time = adLimitObj.getLong("inter_show_time")
                                        fb_inter_show_time =
                                            adLimitObj.getLong("fb_inter_show_time")
                                        // commit writes synchronously. The banner limits take
                                        // effect in onCreate on the next launch.
                                        val edit = pref.edit()
                                        edit.putInt("banner_day_limit", banner_day_limit)
                                        edit.putInt(
                                            "admob_click_day_limit",
                                            admob_click_day_limit
                                        )
                                        edit.putInt(
                                            "fb_banner_day_limit",
                                            fb_banner_day_limit
                                        )
                                        edit.putLong("banner_click_time", banner_click_time)
                                        edit.putLong(
                                            "fb_banner_click_time",
                                            fb_banner_click_time
                                        )
                                        edit.putInt("inter_day_limit", inter_day_limit)
                                        edit.putLong("inter_click_time", inter_click_time)
                                        edit.putLong("fb_inter_click_time", fb_inter_click_time)
                                        edit.putLong("inter_show_time", inter_show_time)
                                        edit.putLong("fb_inter_show_time", fb_inter_show_time)
                                        edit.commit()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                try {
                                    val dataObj =
                                        obj.getJSONObject("data").getJSONObject("Data")
                                    if (dataObj.has("appredirectconfig")) {
                                        Log.d("plafabfetch", "appredirectconfig")
                                        val appredirectconfig =
                                            dataObj.getString("appredirectconfig")
                                        // reqPlayFabUpdate reads the stored suspended, forceupdate
                                        // and version values on a later launch.
                                        val appredirObj = JSONObject(appredirectconfig)
                                        val targetapp: String
                                        var suspended: Boolean
                                        var forceupdate: Boolean
                                        var version: Int
                                        targetapp = appredirObj.getString("targetapp")
                                        suspended = appredirObj.getBoolean("suspended")
                                        forceupdate = appredirObj.getBoolean("forceupdate")
                                        version = appredirObj.getInt("versioncode")
                                        val appData = pref.edit()
                                        appData.putBoolean("forceupdate", forceupdate)
                                        appData.putBoolean("suspended", suspended)
                                        appData.putString("targetApp", targetapp)
                                        appData.putInt("version", version)
                                        appData.apply()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                try {
                                    val dataObj =
                                        obj.getJSONObject("data").getJSONObject("Data")
                                    if (dataObj.has("crosspromo")) {
                                        val crosspromo = dataObj.getString("crosspromo")
                                        val promoObj = JSONObject(crosspromo)
                                        val showad: Boolean
                                        var frequency = 3
                                        var picURL = ""
                                        var target = ""
                                        var promoPackage = ""
                                        var androidappurl = ""
                                        // All six fields are required. Their local defaults are
                                        // always overwritten before anything is stored.
                                        showad = promoObj.getBoolean("showad")
                                        frequency = promoObj.getInt("frequency")
                                        picURL = promoObj.getString("picurl")
                                        target = promoObj.getString("title")
                                        promoPackage = promoObj.getString("package")
                                        androidappurl = promoObj.getString("androidappurl")
                                        val editor = pref.edit()
                                        editor.putInt("frequency", frequency)
                                        editor.putBoolean("showad", showad)
                                        editor.putString("androidappurl", androidappurl)
                                        editor.putString("picurl", picURL)
                                        editor.putString("title", target)
                                        editor.putString("promo_package", promoPackage)
                                        editor.apply()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                val errorListener =
                    Response.ErrorListener { error ->
                        queue.stop()
                    }
                // Posts to the URL stored under title_data_url, falling back to the built-in
                // endpoint. The anonymous subclass overrides nothing.
                val stringRequest =
                    object : StringRequest(
                        Request.Method.POST,
                        pref.getString("title_data_url", "https://YOUR_TITLE_ID.playfabapi.com/Server/GetTitleData"),
                        listener, errorListener
                    ) {}
                queue.add(stringRequest)
            }
            return 0
        }
    }

    override fun onClick(v: View?) {
        val nid = v?.id
        when (nid) {
            R.id.LtAdQ -> {
                // Opens the promo link with tracking parameters. A toast covers devices with no
                // app to handle it.
                val marketLaunch = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://promo.example?utm_source=fakecall" +
                            "&utm_medium=app&utm_campaign=app_promo")
                )
                try {
                    startActivity(marketLaunch)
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
     * Reads the cached AdMob height for the current orientation, or 60 dp if none is stored, and
     * sizes the placeholder to it. The container's minimum height matches, so switching between
     * placeholder and banner does not shift the layout.
     */
    fun setInhouseBannerHeight() {
        val adHeight = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) pref.getInt(
            "banner_height_portrait",
            60
        ) else pref.getInt("banner_height_landscape", 60)
        val layoutParams = binding.LtAdQ.LtAdC.getLayoutParams()
        // Example: 60 dp at 420 dpi gives 60 × 420 / 160 = 157.5, which truncates to 157 px.
        layoutParams.height = convertDpToPixel(adHeight.toFloat(), this).toInt()
        binding.LtAdQ.LtAdC.setLayoutParams(layoutParams)
        binding.LtAddFragment.setMinimumHeight(layoutParams.height)
    }

    private fun convertDpToPixel(dp: Float, context: Context): Float {
        // densityDpi divided by DENSITY_DEFAULT (160) gives the pixels per dp.
        return dp * (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    companion object {
        /**
         * The name of the SharedPreferences file that pref opens in onCreate.
         */
        val VERSION_NUMBER = "fake_data"

        @JvmStatic
        fun OpenPermissionActivity() {
            SplashActivity.StartPermissionActivity("获取通知权限",
                "获取通知权限是为了向你发送虚拟来电通知")
        }
    }

}
