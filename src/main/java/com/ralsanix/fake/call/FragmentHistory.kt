/*
 * Shows the stored fake-call schedule as a RecyclerView list and lets the user delete one entry,
 * delete all, or open an entry for editing. The list is AppData.mCallArrayList itself, so the
 * adapter, the database deletes and other screens share one list. Each delete runs in a fixed
 * order: remove the database rows, cancel the matching alarm PendingIntent, then change the list
 * and notify the adapter. The empty label tvNoHistory is switched whenever the list may have
 * changed size.
 */
package com.ralsanix.fake.call

import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.ralsanix.fake.call.databinding.FragmentHistoryBinding
import com.ralsanix.fake.call.model.CallDetails

/**
 * Receives row taps from CallHistoryAdapter. itemClicked asks to delete a row, and
 * itemSelectedClicked opens that row in EditCallActivity.
 */
class FragmentHistory : Fragment(), CallHistoryAdapter.ItemClickListener,
    CallHistoryAdapter.ItemSelectClickListener {


    lateinit var binding: FragmentHistoryBinding
    lateinit var callArrayList: ArrayList<CallDetails>
    lateinit var dbOpenHelper: CallHistoryDBOpenHelper
    /**
     * Set in onAttach(Context), which runs before onCreateView, so the mContext!! uses later do
     * not see null while the fragment is attached.
     */
    var mContext: Context? = null
    var aContext: Activity? = null
    var callHistoryAdapter: CallHistoryAdapter? = null
    lateinit var pref: SharedPreferences
    /**
     * Read from SharedPreferences in onCreateView, falling back to this same default when the key
     * is missing.
     */
    var fb_inter_show_time : Long = 21600000L

    /**
     * Request code that onActivityResult uses to recognise the return from EditCallActivity.
     */
    private val REQUEST_HISTORY = 8

    lateinit var nativeAd: NativeAd
    lateinit var adView: LinearLayout
    lateinit var adContainer: NativeAdLayout



    private val VERSION_NUMBER = "fake_data"


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHistoryBinding.inflate(inflater, container, false)
        setHasOptionsMenu(true)
        val rcvSchedule = binding.rcvSchedule
        val tvNoHistory = binding.tvNoHistory

        // Uses the shared list directly instead of a copy, so removals here change
        // AppData.mCallArrayList too.
        callArrayList = AppData.mCallArrayList

        dbOpenHelper = CallHistoryDBOpenHelper(activity!!)
        // Needs mContext from onAttach. It opens the preferences file named by VERSION_NUMBER.
        pref = mContext!!.getSharedPreferences(VERSION_NUMBER, Context.MODE_PRIVATE)
        fb_inter_show_time = pref.getLong("fb_inter_show_time", 21600000L)

        // Hides the empty label only when there are rows. Otherwise it keeps whatever visibility
        // the layout gives it.
        if (callArrayList.size>0)
        {
            tvNoHistory.visibility = View.GONE
        }

        callHistoryAdapter = CallHistoryAdapter(this, callArrayList)
        rcvSchedule.layoutManager = LinearLayoutManager(activity as Context)
        rcvSchedule.adapter = callHistoryAdapter

        return binding.root
    }


    override fun onAttach(activity: Activity) {
        aContext = activity
        super.onAttach(activity)
    }


    private fun showAdDialog()
    {
        val builder = AlertDialog.Builder(aContext!!)
        builder.setMessage(R.string.ad_alert_delete)
        builder.setCancelable(false)

        builder.setPositiveButton(R.string.ok) { dialog, id ->

            showInterstitial()

            dialog.dismiss()
        }

        val alert = builder.create()
        alert.show()
    }



    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }


    /**
     * Asks for confirmation first. Only the Yes button deletes the row at the tapped adapter
     * position.
     */
    override fun itemClicked(position: Int) {

        val builder = androidx.appcompat.app.AlertDialog.Builder(mContext!!)
        builder.setMessage(R.string.delete)
        builder.setPositiveButton(R.string.yes) { dialog, id ->
            deleteRecord(position)

            dialog.dismiss()
        }
        builder.setNegativeButton(R.string.no) { dialog, id ->

            dialog.dismiss()
        }
        val dialog = builder.create()
        dialog.show()

    }

    /**
     * Makes the delete menu item visible whenever the menu has one.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val item = menu.findItem(R.id.delete)
        if (item != null) {
            item.isVisible = true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.delete) {
            showDeleteAllDialog()
        }
        // Returns the superclass result even after handling delete, so the tap is not reported as
        // consumed.
        return super.onOptionsItemSelected(item)
    }

    private fun showDeleteAllDialog() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(mContext!!)
        builder.setMessage(R.string.delete_all_text)
        builder.setPositiveButton(R.string.yes) { dialog, id ->
            deleteAllRecords()
            dialog.dismiss()
        }
        builder.setNegativeButton(R.string.no) { dialog, id ->
            dialog.dismiss()
        }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Does nothing on an empty list. If deleteAll returns false, no alarm is cancelled and the
     * list is left as it was.
     */
    private fun deleteAllRecords() {
         if (callArrayList.size > 0) {

             val ids: MutableList<Int> = ArrayList()
             // Copies every id before the list is cleared, e.g. three rows with ids 4, 7 and 9
             // give ids [4, 7, 9].
             for (i in callArrayList.indices) {
                 ids.add(callArrayList[i].id)
             }

             if (dbOpenHelper.deleteAll()) {
                 Toast.makeText(mContext, "All Deleted ", Toast.LENGTH_SHORT).show()

                 // Cancel the scheduled alarm of every deleted call
                 for (i in ids.indices) {
                     // AlarmManager.cancel only matches a PendingIntent with the same request code
                     // (the call id) and an equal AlarmReceiver Intent, so the id must be the one
                     // the alarm was registered with.
                     var pendingIntent: PendingIntent?
                     val mAlarmIntent = Intent(mContext, AlarmReceiver::class.java)
                     // FLAG_IMMUTABLE exists only from API 23 (M), so older devices get
                     // FLAG_UPDATE_CURRENT alone.
                     pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                         PendingIntent.getBroadcast(
                             mContext,
                             callArrayList[i].id,
                             mAlarmIntent,
                             PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                         )
                     } else {
                         PendingIntent.getBroadcast(
                             mContext,
                             callArrayList[i].id,
                             mAlarmIntent,
                             PendingIntent.FLAG_UPDATE_CURRENT
                         )
                     }

                     val mAlarmManager =
                         mContext?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                     mAlarmManager.cancel(pendingIntent)
                 }

                 // Clears the shared list in place, then redraws the whole adapter and shows the
                 // empty label.
                 callArrayList.clear()
                 if (callHistoryAdapter != null) {
                     callHistoryAdapter!!.notifyDataSetChanged()
                 }
                 binding.tvNoHistory.visibility = View.VISIBLE
             }
         }

    }

    /**
     * Reads the row before deleting it. The id selects the database row and the alarm, and details
     * is the object to remove from the list.
     */
    private fun deleteRecord(position: Int) {

        val id = callArrayList[position].id
        val details = callArrayList[position]

        // If the database delete fails, neither the alarm nor the list is touched.
        if (dbOpenHelper.delete(id.toString())) {

            val mAlarmIntent = Intent(mContext, AlarmReceiver::class.java)
            var pendingIntent: PendingIntent? = null

            pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.getBroadcast(
                    mContext, id, mAlarmIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            } else {
                PendingIntent.getBroadcast(
                    mContext, id, mAlarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }

            val alarmManager =
                mContext?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pendingIntent)

            // Removes the exact object read above, then notifies only that position so the adapter
            // animates just the single removal.
            callArrayList.remove(details)
            if (callHistoryAdapter != null) {
                callHistoryAdapter!!.notifyItemRemoved(position)
            }
        }
        // Checked whether or not the delete worked, so the label appears once the list is empty.
        if (callArrayList.size == 0) {
            binding.tvNoHistory.visibility = View.VISIBLE
        }
    }

    /**
     * Refreshes when a pager shows this page, because the shared list may have been changed by
     * another screen while it was hidden.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (callArrayList.size>0)
            {
                binding.tvNoHistory.visibility = View.GONE
            }

            if (callHistoryAdapter != null) {
                callHistoryAdapter!!.notifyDataSetChanged()
            }
        }
    }



    private fun showInterstitial() {}


    /**
     * Sends only name, number, device and image to the editor, not the row's id.
     */
    override fun itemSelectedClicked(position: Int) {

        val intent = Intent(mContext, EditCallActivity::class.java)
        val bundle = Bundle()
        bundle.putString("name", callArrayList[position].name)
        bundle.putString("number", callArrayList[position].number)
        bundle.putInt("device", callArrayList[position].device)
        bundle.putString("image", callArrayList[position].image)

        intent.putExtras(bundle)
        startActivityForResult(intent, REQUEST_HISTORY)
    }


    /**
     * On RESULT_OK from the editor it only redraws from callArrayList and does not read data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_HISTORY) {
            if (resultCode == Activity.RESULT_OK) {
                if (callHistoryAdapter != null) {
                    callHistoryAdapter!!.notifyDataSetChanged()
                }
            }
        }
    }



}
