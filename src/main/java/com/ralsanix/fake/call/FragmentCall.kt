package com.ralsanix.fake.call

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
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
import com.msydapps.callingsim.SplashActivity
import com.ralsanix.fake.call.databinding.FragmentCallBinding
import com.ralsanix.fake.call.model.CallDetails

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Registered as the click listener for every interactive view in onCreateView, so each tap arrives
 * in onClick and is told apart by its view id.
 */
class FragmentCall : Fragment(), View.OnClickListener {

   /**
    * Holds the section index taken from the fragment arguments, falling back to 1 when there are
    * no arguments or no such key.
    */
   private var pageViewModel: PageViewModel? = null

      /**
       * mContext is filled in onAttach(Context) and aContext in onAttach(Activity). AndroidX
       * Fragment's onAttach(Context) forwards to the deprecated onAttach(Activity) when the host
       * is an activity, so one attach fills both fields.
       */
      var mContext: Context? = null
      var aContext: Activity? = null
      lateinit var binding: FragmentCallBinding

      /**
       * Picked in onCreateView by API level and then used for the audio, settings and call buttons
       * alike, so onRequestPermissionsResult has to recognise either permission name under
       * REQUEST_STORAGE.
       */
      lateinit var readAudioPermission: String


      override fun onCreate(savedInstanceState: Bundle?) {
         super.onCreate(savedInstanceState)

         // The helper is stored in the companion object, so every new fragment instance replaces
         // the one setNotification writes through.
         db = CallHistoryDBOpenHelper(requireActivity())

         // ViewModelProviders.of(this) scopes the model to this fragment, so it outlives
         // configuration changes but not the fragment itself.
         pageViewModel = ViewModelProviders.of(this).get(PageViewModel::class.java).apply {
            setIndex(arguments?.getInt(ARG_SECTION_NUMBER) ?: 1)
         }

      }

      @SuppressLint("InflateParams", "SetTextI18n")
      override fun onCreateView(
         inflater: LayoutInflater, container: ViewGroup?,
         savedInstanceState: Bundle?,
      ): View? {
         // The binding is inflated with attachToParent false because the fragment manager attaches
         // the returned root itself.
         binding = FragmentCallBinding.inflate(inflater, container, false)

         val btnViewContact = binding.LtEdit.layout2.btnViewContact
         val ivDefaultImage = binding.LtEdit.ivDefaultImage
         val ivRemoveImage = binding.LtEdit.ivRemoveImage
         val layoutVoice = binding.layoutVoice.LtAddVoice
         val layoutSelectDevice = binding.LtTest.LtSelectDevice
         val layoutTime = binding.layoutTime.LtTime
         val layoutSettings = binding.layoutSettings.LtSettings
         val btCall = binding.btCall
         // These TextViews are lateinit and are only assigned here, so onActivityResult and
         // resetCallDetails depend on the view having been created first.
         tvAudioName = binding.layoutVoice.tvAudioName
         tvSelectedDevice = binding.LtTest.tvSelectedDevice
         tvTimeSet = binding.layoutTime.tvTimeSet


         // With no time chosen, a call fires 3000 ms after this moment. scheduleDate is the same
         // instant formatted by setDate, and setNotification stores it in the database.
         scheduleTime = System.currentTimeMillis() + 3000
         scheduleDate = setDate(scheduleTime)

         // The file is private to the app. Every later read and write in this class goes through
         // this companion field, so it has to be assigned before setData and initMaxInterstitial
         // run below.
         pref = requireActivity().getSharedPreferences(VERSION_NUMBER, Context.MODE_PRIVATE)
         tvSelectedDevice.text = pref.getString("pref_device_name", resources.getString(R.string.oppo_f11))
         tvAudioName.text = pref.getString("pref_device_audio_name", resources.getString(R.string.none))
         // Falls back to "none" when the key is absent. setNotification stores this path with each
         // scheduled call.
         audioPath = pref.getString("pref_device_audio_path", "none")!!

         // The preference defaults replace the field initialisers declared at the bottom of the
         // class; for example banner_day_limit starts at 9 but becomes 8 when the key is missing.
         // The times are in milliseconds: 360 * 60 * 1000 is 21,600,000 ms, or six hours.
         banner_day_limit        = pref.getInt("banner_day_limit", 8)
         admob_click_day_limit   = pref.getInt("admob_click_day_limit", 2)
         fb_banner_day_limit     = pref.getInt("fb_banner_day_limit", 10)
         banner_click_time       = pref.getLong("banner_click_time", 60 * 60 * 1000)
         fb_banner_click_time    = pref.getLong("fb_banner_click_time", 120 * 60 * 1000)
         fb_inter_show_time      = pref.getLong("fb_inter_show_time", 360 * 60 * 1000)




         // The displayed schedule is reset to "now" on every view creation so that it matches the
         // fresh 3 s default set above.
         pref.edit().apply {
            putString("pref_schedule_text", "now")
            apply()
         }
         // Runs after pref is assigned because the cool-down check reads it. aContext is already
         // set because attach comes before onCreateView.
         initMaxInterstitial()


         // READ_MEDIA_AUDIO replaces READ_EXTERNAL_STORAGE for audio files from API 33 (TIRAMISU)
         // on.
         readAudioPermission = if (SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_AUDIO
         } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
         }


         // The saved contact is restored before the listeners are attached, so the form opens with
         // the last values.
         setData()
         btnViewContact.setOnClickListener(this)
         layoutVoice.setOnClickListener(this)
         layoutSelectDevice.setOnClickListener(this)
         layoutTime.setOnClickListener(this)
         btCall.setOnClickListener(this)
         layoutSettings.setOnClickListener(this)
         ivDefaultImage.setOnClickListener(this)
         binding.LtEdit.ivContactImage.setOnClickListener(this)
         ivRemoveImage.setOnClickListener(this)
         return binding.root
      }

      lateinit var tvSelectedDevice: TextView
      lateinit var tvAudioName: TextView
      lateinit var nativeContainer: NativeAdLayout
      lateinit var LtAdQuotes: RelativeLayout
      lateinit var ltAdFragment: LinearLayout

      lateinit var tvTimeSet: TextView

      @SuppressLint("SetTextI18n")
      private fun setData() {
         // The defaults come from string resources. "no_photo" is the marker saveData writes when
         // no image was chosen.
         val prefPhoneNo = pref.getString("pref_number", resources.getString(R.string.default_phno))
         val prefName = pref.getString("pref_name", resources.getString(R.string.default_name))
         val prefPhoto = pref.getString("pref_photo", "no_photo")
         binding.LtEdit.layout2.tfPhoneNumbers.setText(prefPhoneNo)
         binding.LtEdit.layout2.tfName.setText(prefName)

         Log.d("prefPhoto123", "$prefPhoto"+"and "+"$prefName")
         // When no photo is stored, the image views keep their layout visibility and the companion
         // uri keeps whatever value it already holds.
         if (prefPhoto != null) {
            if (prefPhoto != "no_photo") {
               uri = Uri.parse(prefPhoto)
               binding.LtEdit.ivDefaultImage.visibility = View.INVISIBLE
               binding.LtEdit.ivContactImage.visibility = View.VISIBLE
               binding.LtEdit.ivRemoveImage.visibility = View.VISIBLE
               // thumbnail(0.6f) shows a preview at 60 % of the target size while the full image
               // loads, and error() falls back to the add-contact drawable if the uri can't be
               // read.
               Glide.with(requireContext()).load(uri).thumbnail(0.6f)
                  .error(R.drawable.ic_add_contact)
                  .diskCacheStrategy(DiskCacheStrategy.ALL).into(binding.LtEdit.ivContactImage)
            }
         }
      }

      /**
       * The MAX interstitial is created only when it was never shown or the one-hour cool-down
       * (3,600,000 ms) has passed. For example, after a show at time T a new fragment loads an ad
       * only once the current time reaches T + 3,600,000. Otherwise maxinterstitialAd stays null
       * and showAdDialog skips it.
       */
      private fun initMaxInterstitial() {
         val ad_shown_time = pref.getLong("inter_ad_shown_time", 0)
         val ad_cool = 60 * 60 * 1000

         if (ad_shown_time == 0L || ad_shown_time + ad_cool <= System.currentTimeMillis()) {
            maxinterstitialAd = MaxInterstitialAd(resources.getString(R.string.max_inter_id), aContext)
            maxinterstitialAd!!.setListener(object : MaxAdListener {
               override fun onAdLoaded(ad: MaxAd) {}
               // Records the display time under the key checked above, so the next
               // initMaxInterstitial call respects the cool-down.
               override fun onAdDisplayed(ad: MaxAd) {
                  var ad_shown_time = System.currentTimeMillis()
                  pref.edit().apply {
                     putLong("inter_ad_shown_time", ad_shown_time)
                     apply()
                  }
               }

               override fun onAdHidden(ad: MaxAd) {}
               override fun onAdClicked(ad: MaxAd) {}
               override fun onAdLoadFailed(adUnitId: String, error: MaxError) {}
               // A failed display triggers a fresh load so that a later OK tap in showAdDialog can
               // find a ready ad.
               override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                  maxinterstitialAd?.loadAd()
               }
            })
            maxinterstitialAd?.loadAd()
         }
      }

      /**
       * Each branch that may wait on a permission sets the flags first; onRequestPermissionsResult
       * reads them to decide what to resume.
       */
      override fun onClick(v: View) {
         when (v.id) {
            // requestPerm returns true only when the contacts permission is already granted.
            // Otherwise the REQUEST_CONTACT result calls selectContact later.
            R.id.btn_view_contact -> {
               if (this.requestPerm(
                     Manifest.permission.READ_CONTACTS,
                     REQUEST_CONTACT
                  )
               ) selectContact()
            }
            // The audio flag is set so that a granted storage or media permission resumes
            // launchAudioActivity.
            R.id.LtAddVoice -> {
            audioSelected = true
            callSelected = false
            settingsSelected = false
            if (requestPerm(
                  readAudioPermission,
                  REQUEST_STORAGE
               )
            ) launchAudioActivity()
         }
            // No permission is needed to pick a device, so the flags are simply cleared.
            R.id.LtSelectDevice -> {
            audioSelected = false
            callSelected = false
            settingsSelected = false
            startActivityForResult(
               Intent(
                  activity,
                  SelectDeviceActivity::class.java
               ), REQUEST_DEVICE
            )
         }
            // This branch leaves the flags untouched, so whatever action was pending before stays
            // pending.
            R.id.LtTime -> {
            startActivityForResult(
               Intent(activity, SetTimeActivity::class.java),
               REQUEST_DATE_SET
            )
         }
            R.id.LtSettings -> {
            audioSelected = false
            callSelected = false
            settingsSelected = true
            if (requestPerm(
                  readAudioPermission,
                  REQUEST_STORAGE
               )
            ) {
               startActivity(
                  Intent(
                     activity,
                     SettingsActivity::class.java
                  )
               )
            }

         }
            // The gallery is opened directly through ACTION_GET_CONTENT, with no permission
            // request. callSelected and settingsSelected keep their earlier values.
            R.id.ivDefaultImage -> {
               imageSelected = true
               audioSelected = false
               pickFromGallery()
            }
            R.id.ivContactImage -> {
               imageSelected = true
               audioSelected = false
               pickFromGallery()
            }
            // Validation runs in order: an empty name is reported before an empty number, and only
            // a form with both filled goes on to the permission check and then saveData.
            R.id.btCall -> {
               callSelected = true
            audioSelected = false
            settingsSelected = false
            imageSelected = false
            when {
               binding.LtEdit.layout2.tfName.text.toString().isEmpty() -> {
                  Toast.makeText(activity, R.string.valid_name, Toast.LENGTH_SHORT).show()
               }
               binding.LtEdit.layout2.tfPhoneNumbers.text.toString().isEmpty() -> {
                  Toast.makeText(activity, R.string.valid_no, Toast.LENGTH_SHORT).show()
               }
               else -> if (requestPerm(
                     readAudioPermission,
                     REQUEST_STORAGE
                  )
               ) saveData()
            }
         }
            // Clearing uri makes saveData store "no_photo" and makes resetCallDetails restore the
            // default image.
            R.id.ivRemoveImage -> {
            uri = null
            binding.LtEdit.ivDefaultImage.visibility = View.VISIBLE
            binding.LtEdit.ivContactImage.visibility = View.INVISIBLE
            binding.LtEdit.ivRemoveImage.visibility = View.GONE

         }
         }

      }

      /**
       * Keeps the host activity, which the MAX interstitial, the rationale checks and showAdDialog
       * all use.
       */
      override fun onAttach(activity: Activity) {
         aContext = activity
         super.onAttach(activity)
      }

      override fun onAttach(context: Context) {
         mContext = context
         super.onAttach(context)
      }

      @SuppressLint("ApplySharedPref")
      private fun saveData() {
      pref.edit().apply {
         putString("pref_number", binding.LtEdit.layout2.tfPhoneNumbers.text.toString())
         putString("pref_name", binding.LtEdit.layout2.tfName.text.toString())
         // "no_photo" is the marker that setData checks when restoring the form.
         putString("pref_photo", uri?.toString() ?: "no_photo")
         apply()
      }

         // Check if the version is Marshmallow (API 23) or higher
         if (SDK_INT >= Build.VERSION_CODES.M) {

            if (!Settings.canDrawOverlays(activity)) {
               showOverlayDialog()
            }else {
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                  var permissionRequest = this.requestPerm(Manifest.permission.POST_NOTIFICATIONS, REQUEST_NOTIFY)

                  if (permissionRequest) {
                     setNotification()
                  }
               }else{
                  setNotification()
               }
            }


         } else {
            Log.d("permission1", " given1")
            setNotification()

         }

   }

      /**
       * The positive button opens the system overlay-permission screen for this package. The
       * result isn't tracked here, so the user has to tap the call button again afterwards.
       */
      private fun showOverlayDialog() {
           AlertDialog.Builder(mContext)
              .setTitle("设置悬浮窗权限")
              .setMessage("我们需要获取在其他应用程序之上显示的权限才能正常工作")
              .setPositiveButton("允许") { di, i ->
                 startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${activity?.packageName}")))
                 di.dismiss()
              }
              .setNegativeButton("取消") { di, i -> di.dismiss() }
              .create().show()
      }


      /**
       * lateinit, so it must be assigned by loadInterstitial before showInterstitial runs;
       * otherwise Kotlin throws UninitializedPropertyAccessException.
       */
      lateinit var interstitialAd: InterstitialAd

      /**
       * Loads a Facebook interstitial with an empty listener, but only when "ad_shown_time" is 0
       * or fb_inter_show_time has passed since then. With the default 21,600,000 ms, that is six
       * hours.
       */
      private fun loadInterstitial() {
         interstitialAd = InterstitialAd(mContext, resources.getString(R.string.facebook_interstitial_id))
         val listener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {}
            override fun onInterstitialDismissed(ad: Ad) {}
            override fun onError(ad: Ad, adError: AdError) {}
            override fun onAdLoaded(ad: Ad) {}
            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}
         }
         val ad_shown_time = pref.getLong("ad_shown_time", 0)

         if (ad_shown_time == 0L || ad_shown_time + fb_inter_show_time <= System.currentTimeMillis()) {
            interstitialAd.loadAd(
               interstitialAd.buildLoadAdConfig()
                  .withAdListener(listener)
                  .withCacheFlags(CacheFlag.ALL)
                  .build()
            )
         }

      }

      private fun showInterstitial() {
         interstitialAd.show()
      }

      /**
       * The chosen image comes back in onActivityResult under RESULT_LOAD_IMG.
       */
      private fun pickFromGallery() {
         val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
         galleryIntent.type = "image/*"
         startActivityForResult(galleryIntent, RESULT_LOAD_IMG)
      }


      /**
       * Explains a denied storage, media or notification permission. The only button just closes
       * the dialog and doesn't ask again.
       */
      private fun showdialog() {

         val builder = AlertDialog.Builder(requireActivity())
         builder.setTitle("Permission Required")
         builder.setMessage(R.string.fake_sound)
         builder.setPositiveButton(
            R.string.ok
         ) { dialog, which ->
            dialog.dismiss()

         }
         val alert = builder.create()
         alert.show()

      }

      /**
       * call_count serves three purposes: it is the database id, the "call_id" extra, and the
       * PendingIntent request code. Distinct request codes stop FLAG_UPDATE_CURRENT from
       * overwriting earlier alarms. For example, a count of 4 schedules request 4 and then stores
       * 5.
       */
      private fun setNotification() {
         var call_count = pref.getInt("pref_call_count", 0)
         val device_pos = pref.getInt("pref_device_pos", 0)

         val intent = Intent(activity, AlarmReceiver::class.java)

         val bundle = Bundle()
         // Only the id and the device position travel in the broadcast intent; the other call
         // fields go to the database and the in-memory list under the same id.
         bundle.putInt("call_id", call_count)
         bundle.putInt("pref_device_pos", pref.getInt("pref_device_pos", 0))
         intent.putExtras(bundle)

         var photoId = uri?.toString() ?: "no_photo"

         Log.d(
            "DB1",
            "photo " + uri + "audio " + audioPath + "device pos " + pref.getInt(
               "pref_device_pos",
               0
            ) + " date is " + scheduleDate + "audio " + audioPath
         )

         // On API 31+ (S), a missing exact-alarm permission shows the reminder dialog and saves
         // nothing. canScheduleAlarms returns true below S, so API 23 to 30 always take the else
         // branch.
         if (SDK_INT >= Build.VERSION_CODES.M) {

            if (!canScheduleAlarms()) {
               Log.d("canScheduleAlarms", "false")
               if (SDK_INT >= Build.VERSION_CODES.S){
                  showReminderDialog()

               }

            } else {
               Log.d("canScheduleAlarms", "true")
               // A result of -1L is treated as a failed save; then nothing is added to the list,
               // no alarm is set and the count doesn't advance.
               if (db.saveData(
                     call_count,
                     binding.LtEdit.layout2.tfName.text.toString(),
                     binding.LtEdit.layout2.tfPhoneNumbers.text.toString(),
                     scheduleDate,
                     device_pos,
                     photoId,
                     audioPath
                  ) != -1L
               ) {
                  AppData.mCallArrayList.add(
                     CallDetails(
                        call_count,
                        binding.LtEdit.layout2.tfName.text.toString(),
                        binding.LtEdit.layout2.tfPhoneNumbers.text.toString(),
                        scheduleDate,
                        device_pos,
                        photoId,
                        audioPath
                     )
                  )

                  // FLAG_IMMUTABLE is added because from API 31 on, PendingIntent creation
                  // requires a mutability flag.
                  var pendingIntent: PendingIntent
                  if (SDK_INT >= Build.VERSION_CODES.M) {
                     pendingIntent = PendingIntent.getBroadcast(
                        activity,
                        call_count,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                     )
                  } else {
                     pendingIntent = PendingIntent.getBroadcast(
                        activity,
                        call_count,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                     )
                  }


                  val alarmManager =
                     activity?.getSystemService(Context.ALARM_SERVICE) as AlarmManager

                  // RTC_WAKEUP uses wall-clock time and wakes the device.
                  // setExactAndAllowWhileIdle fires on time even in Doze, which the exact-alarm
                  // check above permits on S+.
                  alarmManager.setExactAndAllowWhileIdle(
                     AlarmManager.RTC_WAKEUP,
                     scheduleTime,
                     pendingIntent
                  )

                  // The count advances only after a successful schedule, so the next call gets a
                  // new id and request code.
                  call_count++
                  resetCallDetails(call_count)
               }
            }
         } else {
            // This path runs below API 23 and makes the same database and list writes with no
            // permission gates.
            if (db.saveData(
                  call_count,
                  binding.LtEdit.layout2.tfName.text.toString(),
                  binding.LtEdit.layout2.tfPhoneNumbers.text.toString(),
                  scheduleDate,
                  device_pos,
                  photoId,
                  audioPath
               ) != -1L
            ) {
               AppData.mCallArrayList.add(
                  CallDetails(
                     call_count,
                     binding.LtEdit.layout2.tfName.text.toString(),
                     binding.LtEdit.layout2.tfPhoneNumbers.text.toString(),
                     scheduleDate,
                     device_pos,
                     photoId,
                     audioPath
                  )
               )

               val pendingIntent = PendingIntent.getBroadcast(
                  activity,
                  call_count,
                  intent,
                  PendingIntent.FLAG_UPDATE_CURRENT
               )
               val alarmManager = activity?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
               // From API 19 on, plain set may be batched by the system, so the call can start
               // slightly after scheduleTime.
               alarmManager.set(AlarmManager.RTC_WAKEUP, scheduleTime, pendingIntent)
               call_count++
               resetCallDetails(call_count)
            }
         }


      }


      @SuppressLint("ApplySharedPref", "SetTextI18n")
      private fun resetCallDetails(call_count: Int) {

      pref.edit().apply {
         putInt("pref_call_count", call_count)
         apply()
      }
      var timeleft = scheduleTime - System.currentTimeMillis()
      val timeleft_seconds: Long
      val adDialogText: String

      Log.d("AlarmReceiver", " call count is $call_count")

      if (timeleft >= 0) {
         Log.d("Time2", " $timeleft")
         timeleft_seconds = (timeleft / 1000)
         adDialogText = "Call Starts in $timeleft_seconds Seconds"
         Toast.makeText(
            activity,
            adDialogText,
            Toast.LENGTH_SHORT
         ).show()
      }else{
         adDialogText = "Call Starts in 2 Seconds"
         timeleft_seconds = 2
         Toast.makeText(
            activity,
            adDialogText,
            Toast.LENGTH_SHORT
         ).show()
      }

      pref.edit().apply {
         putString("pref_schedule_text", "now")
         apply()
      }
      // The label, the stored text and scheduleTime are all reset together, so the next call
      // defaults to "now".
      tvTimeSet.text = "Now"

      scheduleTime = System.currentTimeMillis() + 3000
      scheduleDate = setDate(scheduleTime)

      // A chosen photo stays in uri and on screen, so the next call reuses it unless it is
      // removed.
      if (uri == null) {
         binding.LtEdit.ivDefaultImage.visibility = View.VISIBLE
         binding.LtEdit.ivContactImage.visibility = View.INVISIBLE
         binding.LtEdit.ivRemoveImage.visibility = View.GONE
      }

      // Receives the same seconds value as the toast; the dialog uses it to decide whether to show
      // the interstitial.
      showAdDialog(timeleft_seconds)

      }

      /**
       * Reached only on API 31+ when exact alarms are not allowed. "Grant Now" opens the system
       * page for this app.
       */
      fun showReminderDialog() {
           AlertDialog.Builder(mContext)
            .setTitle("获取设置闹钟与提醒权限")
            .setMessage("获取该权限是为了定时打电话")
            .setPositiveButton("Grant Now") { di, i ->
               launchReminderPermission()
               di.dismiss()
            }
            .setNegativeButton("Cancel") { di, i -> di.dismiss() }
            .create().show()
      }

    /**
     * The result arrives under ACTIVITY_ALARM_PERMISSION, which onActivityResult doesn't handle,
     * so scheduling resumes only on the next call tap.
     */
    fun launchReminderPermission() {
    // Define the URI for the permission settings
    val uri = Uri.parse("package:${mContext!!.packageName}")
    // Define the intent to launch the permission settings
    startActivityForResult(Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, uri), ACTIVITY_ALARM_PERMISSION)
  }



      /**
       * Kept separate from the other request codes, including REQUEST_NOTIFY (100).
       */
      private val ACTIVITY_ALARM_PERMISSION = 101

      /**
       * Returns true on every version below S, where exact alarms need no special permission.
       */
      private fun canScheduleAlarms(): Boolean {
      var canSchedule = true
      if (SDK_INT >= Build.VERSION_CODES.S) {
         Log.d("canScheduleAlarms", "version greater than S")
         val alarmManager =
            activity?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
         canSchedule = alarmManager.canScheduleExactAlarms()
      } else {
         Log.d("canScheduleAlarms", "version lower than S")
      }
      return canSchedule
   }


      /**
       * The dialog can't be cancelled, so OK is the only way out. The interstitial shows only when
       * more than 60 seconds remain and it has loaded. For example, 45 seconds shows none, while
       * 120 seconds shows the ad if it is ready.
       */
      private fun showAdDialog(timeleft_seconds: Long) {
         val builder = AlertDialog.Builder(aContext)
         builder.setMessage("Call Scheduled. Starts in $timeleft_seconds Seconds")
         builder.setCancelable(false)
         builder.setPositiveButton(
            R.string.ok
         ) { dialog, which ->
            if (timeleft_seconds > 60) {

            if (maxinterstitialAd != null && maxinterstitialAd!!.isReady) {
               maxinterstitialAd?.showAd()
            }

            }
            dialog.dismiss()
         }
         val alert = builder.create()
         alert.show()
      }

      private var maxinterstitialAd: MaxInterstitialAd? = null


      /**
       * AudioActivity answers under REQUEST_AUDIO with "audio" and "name" extras.
       */
      private fun launchAudioActivity() {
         startActivityForResult(
            Intent(
               activity,
               AudioActivity::class.java
            ), REQUEST_AUDIO
         )
      }

      /**
       * Opens the system contact picker; the chosen contact's uri comes back under PICK_CONTACT.
       */
      private fun selectContact() {
         val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
         startActivityForResult(intent, PICK_CONTACT)
      }

      /**
       * The result is dispatched by request code. The contact, date, audio and device branches
       * don't check resultCode; only the contact and gallery branches require RESULT_OK.
       */
      override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
         if (requestCode == PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
               var contactId = ""
               var contactUri: Uri? = null
               var name = ""
               var number = ""

               if (data != null) {
                  val contactData = data.data
                  val cursor: Cursor? =
                     activity?.contentResolver?.query(contactData!!, null, null, null, null)

                  var idx = -1
                  if (cursor != null) {
                     if (cursor.moveToFirst()) {
                        // Reads the _ID and display name from the first row of the picked contact.
                        idx = cursor.getColumnIndex(ContactsContract.Contacts._ID)
                        val idxHasNumber =
                           cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)
                        val idxName =
                           cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)

                        // The name is read only when both the HAS_PHONE_NUMBER and DISPLAY_NAME
                        // columns exist; a null value becomes "Unknown". Only the column's
                        // presence is checked, not its value.
                        name = if (idxHasNumber != -1 && idxName != -1) {
                           cursor.getString(idxName) ?: "Unknown"
                        } else {
                           ""
                        }

                        // contactId stays empty when either column is missing, and that skips both
                        // follow-up queries below.
                        contactId = if (idxHasNumber != -1 && idx != -1) {
                           cursor.getString(idx)
                        } else {
                           ""
                        }
                     }

                     cursor.close()
                  }

                  if (idx != -1 && contactId != "") {
                        // Looks up the phone rows for this contact id and takes the NUMBER of the
                        // first row, or "" when there is none.
                        val c = activity?.contentResolver?.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                           null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", arrayOf(contactId), null
                        )

                     val number_idx = if (c != null && c.moveToFirst()) {
                        c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                     } else
                        -1
                     number = if (c != null && number_idx != -1) {
                        c.getString(number_idx)
                     } else {
                        ""
                     }
                     c?.close()
                  }

                  if (idx != -1 && contactId != "") {
                     // Checks whether the contact has a photo data row; if so, it builds the
                     // contact uri and the photo uri from the id.
                     val cursorPhoto: Cursor? = activity?.contentResolver?.query(ContactsContract.Data.CONTENT_URI, null,
                        ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "='" +
                                ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", arrayOf(contactId), null
                     )

                     if (cursorPhoto != null) {
                        if (cursorPhoto.moveToFirst()) {
                           val uriContact: Uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId.toLong())
                           contactUri = uriContact
                           uri = Uri.withAppendedPath(uriContact, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)
                        }

                     }
                     cursorPhoto?.close()
                  }
               }

               // uri takes getPhotoUri's result, which is null when the contact has no photo row
               // or the query fails.
               uri = getPhotoUri(contactId)

               // Both fields are overwritten even when the lookup failed, so a failed pick leaves
               // them empty or "Unknown".
               binding.LtEdit.layout2.tfName.setText(name)
               binding.LtEdit.layout2.tfPhoneNumbers.setText(number)


               Log.d("URI", "uri $contactUri")
               if (uri != null) {
                  binding.LtEdit.ivDefaultImage.visibility = View.INVISIBLE
                  binding.LtEdit.ivContactImage.visibility = View.VISIBLE
                  binding.LtEdit.ivRemoveImage.visibility = View.VISIBLE
                  Glide.with(requireContext()).load(uri).diskCacheStrategy(
                     DiskCacheStrategy.ALL
                  ).into(binding.LtEdit.ivContactImage)

               } else {
                  binding.LtEdit.ivContactImage.visibility = View.INVISIBLE
                  binding.LtEdit.ivRemoveImage.visibility = View.INVISIBLE
                  binding.LtEdit.ivDefaultImage.visibility = View.VISIBLE
               }

            }
         } else if (requestCode == REQUEST_DATE_SET) {
            if (data != null) {

               // SetTimeActivity returns the formatted date, the time in milliseconds and a label.
               // When data is null the earlier values stay, but the label is still re-applied.
               scheduleDate = data.getStringExtra("date_set")!!
               scheduleTime = data.getLongExtra("date_set_m", 3000)
               scheduleText = data.getStringExtra("date_set_text")!!
            }
            tvTimeSet.text = scheduleText


         } else if (requestCode == REQUEST_AUDIO) {
            if (data != null) {
               // The path and name are kept in the companion object; setNotification stores the
               // path with the next call.
               audioPath = data.getStringExtra("audio")!!
               audioName = data.getStringExtra("name")!!
               tvAudioName.text = audioName
            }
         } else if (requestCode == REQUEST_DEVICE) {
            if (data != null) {
               // Only the label is updated here; setNotification reads the device position from
               // preferences, not from this result.
               tvSelectedDevice.text = data.getStringExtra("device_name")
            }
         } else if (requestCode == RESULT_LOAD_IMG && resultCode == Activity.RESULT_OK && data != null) {

            // The gallery uri is used as returned and saved as a string by saveData.
            uri = data.data

            if (uri != null) {
               binding.LtEdit.ivDefaultImage.visibility = View.INVISIBLE
               binding.LtEdit.ivContactImage.visibility = View.VISIBLE
               binding.LtEdit.ivRemoveImage.visibility = View.VISIBLE
               Glide.with(requireContext()).load(uri).thumbnail(0.6f).error(R.drawable.ic_add_contact)
                  .diskCacheStrategy(DiskCacheStrategy.ALL).into(binding.LtEdit.ivContactImage)
            } else {
               binding.LtEdit.ivContactImage.visibility = View.INVISIBLE
               binding.LtEdit.ivRemoveImage.visibility = View.INVISIBLE
               binding.LtEdit.ivDefaultImage.visibility = View.VISIBLE
            }
         }


      }

      private fun getPhotoUri(contactId: String): Uri? {
      try {
         val cursor = activity!!.contentResolver.query(
            ContactsContract.Data.CONTENT_URI, null,
            ContactsContract.Data.CONTACT_ID
                    + "=? AND "
                    + ContactsContract.Data.MIMETYPE + "='"
                    + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", arrayOf(contactId), null
         ) ?: return null
         // use closes the cursor whether or not it has a row.
         if (!cursor.use { it.moveToFirst() }) return null
      } catch (e: Exception) {
         e.printStackTrace()
         return null
      }
      val uri = ContentUris.withAppendedId(
         ContactsContract.Contacts.CONTENT_URI,
         contactId.toLong()
      )
      return Uri.withAppendedPath(
         uri,
         ContactsContract.Contacts.Photo.CONTENT_DIRECTORY
      )
   }

      /**
       * The pattern uses the default locale and time zone. For example, 14:05:09 in the afternoon
       * prints as "14:05:09" followed by the month, day and year separated by slashes.
       */
      private fun setDate(scheduleTime: Long): String {
      val formatter = SimpleDateFormat("HH:mm:ss MM/dd/yyyy")
      return formatter.format(Date(scheduleTime))
   }

          /**
           * The counters belong to this instance, so they start again from 0 whenever a new
           * fragment is created.
           */
          private var denialCountStorage = 0

          private var denialCountNotification = 0
          private val MAX_DENIALS = 2

      /**
       * hasPermission is reset on each call. The method returns true only when the permission is
       * already held. Otherwise it fires the request and returns false, and the caller's action
       * resumes in onRequestPermissionsResult. With no activity attached it returns false and
       * requests nothing.
       */
      private fun requestPerm(perm: String, reqCode: Int): Boolean {

      hasPermission = false

      if (activity != null && ActivityCompat.checkSelfPermission(
            activity!!,
            perm
         ) == PackageManager.PERMISSION_GRANTED
      ) {
         hasPermission = true

      } else if (activity != null) {

         val perms = arrayOf(perm)
         requestPermissions(perms, reqCode)

         SplashActivity.OpenArrayPermissionActivity(perms)
      }
      return hasPermission
   }

      /**
       * ActivityCompat.requestPermissions sends its result to the activity, not to this fragment's
       * onRequestPermissionsResult. The rationale dialog appears only when the system reports that
       * one should be shown.
       */
      private fun requestPermission(permission: String, requestCode: Int) {
         if (ActivityCompat.shouldShowRequestPermissionRationale(aContext!!, permission)) {
            // Explain why the permission is needed and ask again
            AlertDialog.Builder(mContext)
               .setTitle("Permission Required")
               .setMessage("This permission is required for the app to function properly.")
               .setPositiveButton("OK") { _, _ ->
                  ActivityCompat.requestPermissions(aContext!!, arrayOf(permission), requestCode)
               }
               .setNegativeButton("Cancel") { _, _ ->
                  Toast.makeText(
                     aContext!!,
                     "App functionality may be limited without this permission.",
                     Toast.LENGTH_LONG
                  ).show()
               }
               .show()
         } else {
            // Request the permission
            ActivityCompat.requestPermissions(aContext!!, arrayOf(permission), requestCode)
         }
      }

      /**
       * Opens this app's details page in the system settings, where the user can grant permissions
       * after repeated denials.
       */
      private fun openAppSettings() {
         val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
         val uri = Uri.fromParts("package", mContext?.packageName, null)
         intent.data = uri
         startActivity(intent)
      }

      override fun onRequestPermissionsResult(
         requestCode: Int,
         permissions: Array<out String>,
         grantResults: IntArray,
      ) {
         // An empty grantResults means the request was interrupted, so nothing resumes. Each
         // request carries a single permission, so only index 0 is read.
         if (requestCode == REQUEST_CONTACT) {
            if (grantResults.isEmpty()) return
            if (permissions[0] == Manifest.permission.READ_CONTACTS && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               hasPermission = true
               selectContact()
            }
         } else if (requestCode == REQUEST_STORAGE) {
            if (grantResults.isEmpty()) return
            // The first true flag wins, in the order audio, settings, image, call. The settings
            // dialog appears once denialCountStorage reaches 2, which is the second denial.
            if (permissions[0] == Manifest.permission.READ_EXTERNAL_STORAGE) {
               if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                  hasPermission = true
                  when {
                     audioSelected -> {
                        launchAudioActivity()
                     }
                     settingsSelected -> {
                        startActivity(
                           Intent(
                              activity,
                              SettingsActivity::class.java
                           )
                        )
                     }
                     imageSelected -> {
                        pickFromGallery()
                     }
                     callSelected -> {
                        saveData()

                     }
                  }

               } else {
                  denialCountStorage++

                if (denialCountStorage >= MAX_DENIALS) {
                     val perm_text = resources.getString(R.string.storage_perm)
                     showSettingsDialog(perm_text)

                  } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                        aContext!!,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                     )
                  ) {
                     showdialog()
                  }

               }
            } else if (permissions[0] == Manifest.permission.READ_MEDIA_AUDIO) {
               // This branch handles READ_MEDIA_AUDIO, used from API 33 on. The settings dialog
               // appears once the count exceeds 2, which is the third denial.
               if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                  hasPermission = true
                  when {
                     audioSelected -> {
                        launchAudioActivity()
                     }
                     settingsSelected -> {
                        startActivity(
                           Intent(
                              activity,
                              SettingsActivity::class.java
                           )
                        )
                     }
                     callSelected -> {
                        saveData()

                     }
                  }

               } else {
                  denialCountStorage++

                  if (denialCountStorage > MAX_DENIALS) {
                     val perm_text = resources.getString(R.string.storage_perm)
                     showSettingsDialog(perm_text)

                  } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                        aContext!!,
                        Manifest.permission.READ_MEDIA_AUDIO
                     )
                  ) {
                     showdialog()
                  }

               }
            }
         }
          else if (requestCode == REQUEST_NOTIFY) {
            // Granting resumes saveData only for a pending call; saveData then re-checks the
            // overlay permission and finds this permission held, so setNotification runs.
            if (grantResults.isEmpty()) return
            hasPermission = true

            if (permissions[0] == Manifest.permission.POST_NOTIFICATIONS) {
               if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                  Log.d("TAG", "@@@ PERMISSIONS grant")
                  if (callSelected) {
                     saveData()

                  }

               } else {
                  denialCountNotification++

                  if (callSelected) {
                     // Denials are counted even when no call is pending, but the dialogs appear
                     // only for a pending call; the second denial leads to the settings dialog.
                     if (denialCountNotification >= MAX_DENIALS) {
                        val perm_text = resources.getString(R.string.notify_perm)
                        showSettingsDialog(perm_text)

                     } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                           aContext!!,
                           Manifest.permission.POST_NOTIFICATIONS
                        )
                     ) {
                        showdialog()
                     }
                  }



               }
            }
         }
      }

      /**
       * Shown after repeated denials. "Settings" opens the app details page through
       * openAppSettings.
       */
      private fun showSettingsDialog(perm_text: String) {
         AlertDialog.Builder(mContext)
            .setTitle("Permission Required")
            .setMessage(perm_text)
            .setPositiveButton("Settings") { di, i ->
               openAppSettings()
               di.dismiss()
            }
            .setNegativeButton("Cancel") { di, i -> di.dismiss() }
            .create().show()
      }

      /**
       * The OK button asks for POST_NOTIFICATIONS through requestPerm, so the answer arrives in
       * the REQUEST_NOTIFY branch.
       */
      private fun showdialogNotificationPerm() {

         val builder = AlertDialog.Builder(mContext)
         builder.setMessage(R.string.notification)
         builder.setPositiveButton(
            R.string.ok
         ) { dialog, which ->
            requestPerm(
               Manifest.permission.POST_NOTIFICATIONS,
               REQUEST_NOTIFY
            )

            dialog.dismiss()
         }
         val alert = builder.create()
         alert.show()

      }

      /**
       * Companion state is shared by all instances and survives view recreation, so the flags, uri
       * and schedule persist between visits to this screen.
       */
      companion object {

         /**
          * The fragment argument representing the section number for the fragment.
          */
         private val ARG_SECTION_NUMBER = "section_number"
         /**
          * Accessing this before an onCreateView has run throws
          * UninitializedPropertyAccessException.
          */
         lateinit var pref: SharedPreferences
         lateinit var db: CallHistoryDBOpenHelper
         lateinit var scheduleDate: String
         /**
          * Epoch milliseconds of the next call. It is replaced by SetTimeActivity's result and
          * reset to now plus 3000 after each schedule.
          */
         var scheduleTime: Long = 0
         var scheduleText = "now"

         var audioName = "None"
         var audioSelected = false
         var callSelected = false
         var settingsSelected = false
         var imageSelected = false

         /**
          * Set by requestPerm and by the permission callbacks.
          */
         internal var hasPermission = false
         var uri: Uri? = null

         var audioPath = "none"
         private val VERSION_NUMBER = "fake_data"
         /**
          * These codes serve both startActivityForResult and permission requests, so
          * REQUEST_CONTACT (2) and REQUEST_STORAGE (6) must stay apart from the activity-result
          * codes.
          */
         private val REQUEST_DATE_SET = 3
         private val REQUEST_AUDIO = 4
         private val REQUEST_DEVICE = 5
         private val REQUEST_CONTACT = 2
         private val REQUEST_STORAGE = 6
         private val REQUEST_NOTIFY = 100
         private val RESULT_LOAD_IMG = 8

         private val PICK_CONTACT = 1
      }


      private var adView: LinearLayout? = null
      private var nativeBannerAd: NativeBannerAd? = null
      private var nativeAdLayout: NativeAdLayout? = null


      /**
       * These initial values apply only until onCreateView loads the stored limits and times from
       * preferences.
       */
      var banner_day_limit: Int = 9
      var admob_click_day_limit: Int = 2
      var fb_banner_day_limit: Int = 10

      var banner_click_time: Long = 60 * 60 * 1000
      var fb_banner_click_time: Long = 120 * 60 * 1000
      var fb_inter_show_time: Long = 360 * 60 * 1000




}
