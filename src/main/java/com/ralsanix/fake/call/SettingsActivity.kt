/*
 * A settings screen for a simulated incoming call. It keeps the ring-out time, talk time,
 * ringtone, sound and vibrate switches and ring volume in a private SharedPreferences file.
 * onCreate reads every stored value into the views and into the companion's shared indexes. After
 * that, each click, dialog choice, picker result or seekbar move writes its value back at once
 * with apply(), so no save step is needed. An ad slot is filled too: an AdMob native template is
 * tried first, unless one was clicked in the last three hours, and any failure falls back to an
 * AppLovin MAX banner placed in LtAdd.
 */
package com.ralsanix.fake.call

import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Toast

import android.content.Intent

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.ralsanix.fake.call.databinding.ActivitySettingsBinding

/**
 * Serves as its own click listener for the five settings rows and its own seekbar listener for the
 * ring volume.
 */
class SettingsActivity : AppCompatActivity(), View.OnClickListener,
    SeekBar.OnSeekBarChangeListener {
    lateinit var adView: LinearLayout
    lateinit var nativeAd: NativeAd
    lateinit var nativeAdLayout: NativeAdLayout
    /**
     * Opened in onCreate before anything reads it, so every method here expects onCreate to have
     * run.
     */
    lateinit var pref: SharedPreferences
    lateinit var binding: ActivitySettingsBinding

    /**
     * Holds the MAX native ad now on screen, so it can be destroyed when a newer ad replaces it.
     */
    private var loadedNativeAd: MaxAd? = null

    private var maxAdView: MaxAdView? = null
    private var nativeAdContainerView: ViewGroup? = null
    private var nativeAdLoader: MaxNativeAdLoader? = null

    /**
     * Used only as the SharedPreferences file name opened in onCreate.
     */
    private val VERSION_NUMBER = "fake_data"

    /** function of creating max native2 add    */
    fun createNativeAd() {
        // Each call makes a new loader. The listener swaps the loaded ad's view into LtAdd and
        // ignores a failed load.
        this.nativeAdLoader =
            MaxNativeAdLoader(resources.getString(R.string.max_native_id), this)
        nativeAdLoader!!.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
                Log.d("MaxNative2 ", "ad loaded ")
                if (loadedNativeAd != null) {
                    // Releases the ad being replaced before the reference to it is overwritten.
                    nativeAdLoader!!.destroy(loadedNativeAd)
                }
                loadedNativeAd = ad
                binding.LtAdd.removeAllViews()
                binding.LtAdd.addView(nativeAdView)
            }

            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
            }

            override fun onNativeAdClicked(ad: MaxAd) {
                // Optional click callback
            }
        })
        nativeAdLoader!!.loadAd()
    }

    /** function of creating max native ad loader    */
    private fun createNativeAdLoader() {
        // Makes a loader with no listener attached; the listener is set separately in
        // loadMaxNativeAd.
        nativeAdLoader = MaxNativeAdLoader(resources.getString(R.string.max_native_id), this)
    }

    /** function of creating max native ad views    */
    private fun createNativeAdView(): MaxNativeAdView {
        // Maps the view ids in max_native_layout to the title, body, advertiser, icon, media,
        // options and call-to-action parts, so the SDK can fill them.
        val binder = MaxNativeAdViewBinder.Builder(R.layout.max_native_layout)
            .setTitleTextViewId(R.id.title_text_view)
            .setBodyTextViewId(R.id.body_text_view)
            .setAdvertiserTextViewId(R.id.advertiser_textView)
            .setIconImageViewId(R.id.icon_image_view)
            .setMediaContentViewGroupId(R.id.media_view_container)
            .setOptionsContentViewGroupId(R.id.ad_options_view)
            .setCallToActionButtonId(R.id.cta_button)
            .build()
        return MaxNativeAdView(binder, this)
    }


    /** function of initialize admob native ad */
    private fun initAdmobNative() {
        // A stored click time of 0 means no click has been recorded. Otherwise AdMob is skipped
        // for 1000*60*60*3 = 10,800,000 ms: a click at time T sends every visit before
        // T+10,800,000 straight to the MAX banner.
        if (pref.getLong("native_admob_click_time", 0) != 0L
            && pref.getLong("native_admob_click_time", 0) + (1000 * 60 * 60 * 3) > System.currentTimeMillis()
        ) {
            binding.adTemplate.visibility = View.INVISIBLE
            initMaxBanner()
        } else {

            val adLoader = AdLoader.Builder(this, resources.getString(R.string.admob_native_id))
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // Hides the empty template so the banner shown in LtAdd is the only ad on
                        // screen.
                        binding.adTemplate.visibility = View.INVISIBLE
                        initMaxBanner()
                    }

                    override fun onAdClicked() {
                        // A click, and also an opened ad, both stamp the current time, which
                        // starts the three-hour skip checked above.
                        val editor = pref.edit()
                        editor.putLong("native_admob_click_time", System.currentTimeMillis())
                        editor.apply()
                    }

                    override fun onAdOpened() {
                        val editor = pref.edit()
                        editor.putLong("native_admob_click_time", System.currentTimeMillis())
                        editor.apply()
                    }
                })
                .forNativeAd { nativeAd ->
                    // Show the ad.

                    val colorDrawable = ColorDrawable(resources.getColor(R.color.colorRed))
                    val styles =
                        NativeTemplateStyle.Builder().withMainBackgroundColor(colorDrawable)
                            .build()
                    // This is the same view as binding.adTemplate. It only becomes visible once an
                    // ad has arrived.
                    val template: TemplateView = findViewById(R.id.ad_template)
                    template.visibility = View.VISIBLE
                    template.setStyles(styles)
                    template.setNativeAd(nativeAd)
                }
                .build()

            val adRequest = AdRequest.Builder()
                .build()
            adLoader.loadAd(adRequest)
        }
    }

    /** function of initialize max native ad view for applovin */

    private fun loadMaxNativeAd() {
        // The view is created and the load started before the listener below is attached.
        if (nativeAdLoader != null) {
            // Create a native ad view
            val nativeAdView = createNativeAdView()

            // Load the ad
            nativeAdLoader!!.loadAd(nativeAdView)
        }
        nativeAdLoader!!.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
                // Native ad is loaded, display it
                Log.d("MaxNative1 ", "ad loaded ")
                // Unlike createNativeAd, this path also makes LtAdd visible before inserting the
                // ad view.
                binding.LtAdd.visibility = View.VISIBLE

                // Clean up any pre-existing native ad to prevent memory leaks.
                if (loadedNativeAd != null) {
                    nativeAdLoader!!.destroy(loadedNativeAd)
                }

                // Save ad for cleanup.
                loadedNativeAd = ad

                // Add ad view to view.
                binding.LtAdd.removeAllViews()
                binding.LtAdd.addView(nativeAdView)
            }

            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
                Log.d("MaxNative1 ", "ad failed  " + adUnitId)
                super.onNativeAdLoadFailed(adUnitId, error)
                // Native ad load failed
            }


        })
    }

    /** function of initialize max banner    */
    private fun initMaxBanner() {
        // The banner is only added to LtAdd in onAdLoaded, so a failed load leaves the container
        // unchanged. Every other callback is left empty.
        maxAdView = MaxAdView(resources.getString(R.string.max_banner_id), this)
        maxAdView!!.setListener(object : MaxAdViewAdListener {
            override fun onAdCollapsed(ad: MaxAd) {}
            override fun onAdHidden(ad: MaxAd) {}
            override fun onAdClicked(ad: MaxAd) {}
            override fun onAdExpanded(ad: MaxAd) {}
            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {}
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}
            override fun onAdDisplayed(ad: MaxAd) {}
            override fun onAdLoaded(ad: MaxAd) {
                // Clears whatever was in the container before, such as an earlier ad view, then
                // shows the banner on a white background.
                binding.LtAdd.visibility = View.VISIBLE
                binding.LtAdd.removeAllViews()
                binding.LtAdd.setBackgroundColor(resources.getColor(R.color.colorWhite))

                binding.LtAdd.addView(maxAdView)
            }
        })
        // Stretch to the width of the screen
        val heightPx = resources.getDimensionPixelSize(R.dimen.bannerHeight)
        if (maxAdView != null) {
            // Full width, with the height taken from the bannerHeight dimension in pixels.
            maxAdView!!.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx)
        }
        if (maxAdView != null) {
            maxAdView!!.loadAd()
        }
    }



    /**
     * Sets the label from the checkbox's current state, so it must run after the checkbox is set
     * or toggled.
     */
    private fun setOptionSoundText() {
        if (binding.layoutCustomSettings.cbOptionSound.isChecked) {
            binding.layoutCustomSettings.tvSoundStatus.text = "ON"
        } else {
            binding.layoutCustomSettings.tvSoundStatus.text = "OFF"
        }
    }

    private fun setOptionVibrateText() {
        if (binding.layoutCustomSettings.cbOptionVibrate.isChecked) {
            binding.layoutCustomSettings.tvVibrateStatus.text = "ON"
        } else {
            binding.layoutCustomSettings.tvVibrateStatus.text = "OFF"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view binding must be inflated and set before any binding field is used.
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        binding.layoutCustomSettings.layoutPhoneRingTime.setOnClickListener(this)
        binding.layoutCustomSettings.layoutChangeSound.setOnClickListener(this)
        binding.layoutCustomSettings.layoutOptionSound.setOnClickListener(this)
        binding.layoutCustomSettings.layoutOptionVibrate.setOnClickListener(this)
        binding.layoutCustomSettings.layoutTalkTime.setOnClickListener(this)

        // Must be opened before any pref read below and before initAdmobNative, which reads the
        // click time.
        pref = getSharedPreferences(
            VERSION_NUMBER,
            Context.MODE_PRIVATE
        )

        // Can be null when the device has no default ringtone set.
        val defaultRingtone =
            RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE)

        var title = "none"
        var uriString = ""
        if (defaultRingtone != null) {
            // A saved URI wins. With none saved, the system default is used. If there is neither,
            // the result is "", which skips the lookup and leaves the title "none".
            uriString = pref.getString("pref_call_ring_uri", defaultRingtone.toString())!!
        } else {
            uriString = pref.getString("pref_call_ring_uri", "")!!
        }
        if (uriString != "") {
            // Stored in the companion so the ringtone picker can preselect it later.
            ringtone_uri = Uri.parse(uriString)
            val ringtone = RingtoneManager.getRingtone(this, ringtone_uri)
            // A tone that is gone or can't be opened gives no ringtone, and the title stays "none".
            title = ringtone?.getTitle(this) ?: title
        }
        // A title saved by the picker overrides the one just looked up; the looked-up title only
        // shows when none was saved.
        binding.layoutCustomSettings.tvSoundDesc
            .setText(pref.getString("pref_call_ring_title", title))


        // Default talk index 4 shows "180s" and default ring index 0 shows "End Call after 15s".
        // Stored indexes must be 0 to 4 to index the five-entry arrays.
        checkedItem = pref.getInt("pref_call_talk_order", 4)
        ring_checkedItem = pref.getInt("pref_call_ring_order", 0)

        binding.layoutCustomSettings.tvTalkTimeDesc.text = talk_values[checkedItem]
        binding.layoutCustomSettings.tvRingDesc
            .text = "End Call after " + values[ring_checkedItem]

        // Sound defaults to on and vibrate to off when nothing has been saved.
        binding.layoutCustomSettings.cbOptionSound.isChecked = pref.getBoolean("pref_call_option_sound", true)

        binding.layoutCustomSettings.cbOptionVibrate.isChecked = pref.getBoolean("pref_call_vibrate_sound", false)

        setOptionSoundText()
        setOptionVibrateText()

        binding.layoutCustomSettings.seekbar.incrementProgressBy(20)
        // Volume defaults to 2 when nothing has been saved. The same number is shown as text and
        // used as the seekbar position.
        val i = pref.getInt("pref_ring_volume", 2)

        binding.layoutCustomSettings.tvVolumeValue.text = "" + i
        binding.layoutCustomSettings.seekbar.progress = i

        // Attached after incrementProgressBy and the saved volume above, so neither change
        // triggers onProgressChanged or overwrites pref_ring_volume.
        binding.layoutCustomSettings.seekbar.setOnSeekBarChangeListener(this)

        // Called last, once pref and binding are both ready.
        initAdmobNative()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes the screen.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        // The banner exists only if the MAX fallback ran, hence the safe call.
        maxAdView?.destroy()
        super.onDestroy()
    }

    /**
     * Every change, whether from the user or not, updates the label and saves the value at once.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

        binding.layoutCustomSettings.tvVolumeValue.text = "" + progress

        val editor = pref.edit()
        editor.putInt("pref_ring_volume", progress)
        editor.apply()


    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onClick(view: View) {

        // Each settings row's id selects its action; any other id does nothing.
        when (view.id) {

            R.id.layout_phone_ring_time -> CreateAlertDialogWithRadioButtonGroup()

            R.id.layout_change_sound -> {


                // Request code 5 is matched in onActivityResult. The current URI, which may be
                // null, preselects an entry in the picker.
                val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE)
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone")
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtone_uri)
                startActivityForResult(intent, 5)


            }
            R.id.layout_option_sound -> {

                // Flips the checkbox first, then saves the new state and refreshes the label, so
                // view, stored value and text agree.
                binding.layoutCustomSettings.cbOptionSound
                    .setChecked(!binding.layoutCustomSettings.cbOptionSound.isChecked())

                val editor = pref.edit()
                editor.putBoolean(
                    "pref_call_option_sound",
                    binding.layoutCustomSettings.cbOptionSound.isChecked()
                )
                editor.apply()

                setOptionSoundText()
            }
            R.id.layout_option_vibrate -> {

                binding.layoutCustomSettings.cbOptionVibrate
                    .setChecked(!binding.layoutCustomSettings.cbOptionVibrate.isChecked())

                val editor = pref.edit()
                editor.putBoolean(
                    "pref_call_vibrate_sound",
                    binding.layoutCustomSettings.cbOptionVibrate.isChecked()
                )
                editor.apply()

                setOptionVibrateText()
            }
            R.id.layout_talk_time -> CreateTalkTimeDialog()
        }
    }

    /**
     * Each tap on an option saves at once, so "Done" only closes the dialog and cancelling keeps
     * the last choice.
     */
    private fun CreateTalkTimeDialog() {
        var alert: AlertDialog
        var talk_timer: Int
        val editor = pref.edit()

        // Only written once an option is tapped, because the save sits inside the choice callback.
        talk_timer = 180
        val alertBuilder = AlertDialog.Builder(this)
        alertBuilder.setTitle(R.string.talk_time)
        // Index to seconds: 0→10, 1→30, 2→60, 3→120, 4→180. For example, tapping index 3 stores
        // talk time 120 and order 3.
        alertBuilder.setSingleChoiceItems(talk_values, checkedItem) { di, i ->
            when (i) {
                0 -> {
                    binding.layoutCustomSettings.tvTalkTimeDesc.setText(R.string.time_10s)
                    checkedItem = 0
                    talk_timer = 10
                }
                1 -> {
                    binding.layoutCustomSettings.tvTalkTimeDesc.setText(R.string.time_30s)
                    checkedItem = 1
                    talk_timer = 30
                }
                2 -> {
                    binding.layoutCustomSettings.tvTalkTimeDesc.setText(R.string.time_60s)
                    checkedItem = 2
                    talk_timer = 60
                }
                3 -> {
                    binding.layoutCustomSettings.tvTalkTimeDesc.setText(R.string.time_120s)
                    checkedItem = 3
                    talk_timer = 120
                }
                4 -> {
                    binding.layoutCustomSettings.tvTalkTimeDesc.setText(R.string.time_180s)
                    checkedItem = 4
                    talk_timer = 180
                }
            }
            // Both the seconds and the index are stored. The index restores the preselected choice
            // and label in onCreate.
            editor.putInt("pref_call_talk_time", talk_timer)
            editor.putInt("pref_call_talk_order", checkedItem)
            editor.apply()
        }
        alertBuilder.setPositiveButton(
            "Done"
        ) { dialogInterface, i -> dialogInterface.dismiss() }
        alert = alertBuilder.create()
        alert.show()
    }

    /**
     * Mirrors CreateTalkTimeDialog, but for ring-out time, and stores milliseconds as a Long.
     */
    fun CreateAlertDialogWithRadioButtonGroup() {
        var alert: AlertDialog
        var ring_time: Long
        val editor = pref.edit()

        ring_time = 15000
        val alertBuilder = AlertDialog.Builder(this)
        alertBuilder.setTitle("Phone call ring time")
        // Index to milliseconds: 0→15000, 1→20000, 2→30000, 3→40000, 4→60000. For example, index 2
        // saves 30000 and order 2.
        alertBuilder.setSingleChoiceItems(values, ring_checkedItem) { di, i ->
            when (i) {
                0 -> {
                    binding.layoutCustomSettings.tvRingDesc.setText(R.string.end_call_15s)
                    ring_checkedItem = 0
                    ring_time = 15000
                }
                1 -> {
                    binding.layoutCustomSettings.tvRingDesc.setText(R.string.end_call_20s)
                    ring_checkedItem = 1
                    ring_time = 20000
                }
                2 -> {
                    binding.layoutCustomSettings.tvRingDesc.setText(R.string.end_call_30s)
                    ring_checkedItem = 2
                    ring_time = 30000
                }
                3 -> {
                    binding.layoutCustomSettings.tvRingDesc.setText(R.string.end_call_40s)
                    ring_checkedItem = 3
                    ring_time = 40000
                }
                4 -> {
                    binding.layoutCustomSettings.tvRingDesc.setText(R.string.end_call_60s)
                    ring_checkedItem = 4
                    ring_time = 60000
                }
            }
            editor.putLong("pref_call_ring_time", ring_time)
            editor.putInt("pref_call_ring_order", ring_checkedItem)
            editor.apply()
        }
        alertBuilder.setPositiveButton(
            "Done"
        ) { dialogInterface, i -> dialogInterface.dismiss() }
        alert = alertBuilder.create()
        alert.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var ringtone: Uri? = null
        // Only a confirmed result from the picker started in onClick is handled; anything else
        // goes straight to super.
        if (resultCode == RESULT_OK && requestCode == 5) {
            if (data != null) {
                try {
                    // If this extra is null, the null check below leaves every setting unchanged.
                    ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
                } catch (e: IllegalStateException) {
                    // On this exception the app's bundled raw tone is used instead, by building an
                    // android.resource URI from the package name and resource id.
                    ringtone = Uri.parse(
                        "android.resource://" + this.packageName
                            .toString() + "/" + R.raw.phobos
                    )
                } catch (e: NullPointerException) {
                    // The user is told with a toast, and ringtone stays null, so nothing is saved.
                    Toast.makeText(this, R.string.picker_ex, Toast.LENGTH_SHORT).show()
                }
                if (ringtone != null) {
                    val ring = RingtoneManager.getRingtone(this, ringtone)
                    val title = ring.getTitle(this)
                    binding.layoutCustomSettings.tvSoundDesc.text = title
                    val editor = pref.edit()
                    // The title is saved next to the URI so onCreate can show it without resolving
                    // the tone again.
                    editor.putString("pref_call_ring_title", title)
                    editor.putString("pref_call_ring_uri", ringtone.toString())
                    editor.apply()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Static state shared by every instance of this screen for the life of the process.
     */
    companion object {
        var ringtone_uri: Uri? = null
        /**
         * Ring-out labels, in the same index order as the millisecond values in
         * CreateAlertDialogWithRadioButtonGroup.
         */
        var values = arrayOf<CharSequence>("15s", "20s", "30s", "40s", "60s")
        /**
         * Talk-time labels, in the same index order as the second values in CreateTalkTimeDialog.
         */
        var talk_values = arrayOf<CharSequence>("10s", "30s", "60s", "120s", "180s")
        /**
         * Preselected talk-time index. It is replaced in onCreate by the stored order, or 4 by
         * default, before any dialog uses it.
         */
        var checkedItem = 5
        var ring_checkedItem = 0
    }
}
