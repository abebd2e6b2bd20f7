/*
 * Shows callList as rows and looks up each phone style name in AppData.mDeviceArrayList by the
 * call's device index. Both tap handlers go to the FragmentHistory passed in, which handles delete
 * and edit. Each handler passes the row's adapter position as it is at tap time.
 */
package com.ralsanix.fake.call

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ralsanix.fake.call.model.CallDetails

/** The History tab's rows: photo, name, number, date and phone style of each scheduled call. */
class CallHistoryAdapter(
    private val fragment: FragmentHistory,
    private val callList: ArrayList<CallDetails>
) : RecyclerView.Adapter<CallHistoryAdapter.ViewHolder>() {

    /** The row's delete control was tapped. */
    interface ItemClickListener {
        fun itemClicked(position: Int)
    }

    /** The row itself was tapped, to edit the call. */
    interface ItemSelectClickListener {
        fun itemSelectedClicked(position: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivPhoto: ImageView = view.findViewById(R.id.iv_history_photo)
        val tvName: TextView = view.findViewById(R.id.tv_history_name)
        val tvNumber: TextView = view.findViewById(R.id.tv_history_number)
        val tvDate: TextView = view.findViewById(R.id.tv_history_date)
        val tvDevice: TextView = view.findViewById(R.id.tv_history_device)
        val ivDelete: ImageView = view.findViewById(R.id.iv_history_delete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_history, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val call = callList[position]
        holder.tvName.text = call.name
        holder.tvNumber.text = call.number
        holder.tvDate.text = call.date
        // getOrNull leaves the label empty when the device index is out of range, for example
        // while the device list is still empty.
        holder.tvDevice.text = AppData.mDeviceArrayList.getOrNull(call.device)?.name ?: ""
        // "no_photo" marks a call without a picture. Any other value is parsed as a URI, and Glide
        // shows the same icon if loading fails.
        if (call.image == "no_photo") {
            holder.ivPhoto.setImageResource(R.drawable.ic_add_contact)
        } else {
            Glide.with(holder.itemView).load(Uri.parse(call.image))
                .error(R.drawable.ic_add_contact).into(holder.ivPhoto)
        }
        // adapterPosition is used instead of position so the index is still current if rows were
        // removed after this bind.
        holder.ivDelete.setOnClickListener { fragment.itemClicked(holder.adapterPosition) }
        holder.itemView.setOnClickListener { fragment.itemSelectedClicked(holder.adapterPosition) }
    }

    override fun getItemCount() = callList.size
}
