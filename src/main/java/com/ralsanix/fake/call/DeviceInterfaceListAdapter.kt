/*
 * Binds each DeviceDetails to an item_device row and keeps selected as the highlighted index. A
 * tap stores the tapped row's current position and redraws all rows, so only that row is
 * highlighted. It then reports the index to the listener.
 */
package com.ralsanix.fake.call

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralsanix.fake.call.model.DeviceDetails

/** The grid of phone styles: picture and name, the marked style standing out. */
class DeviceInterfaceListAdapter(
    private val listener: DeviceSelectClickListener,
    private val deviceList: ArrayList<DeviceDetails>,
    private var selected: Int
) : RecyclerView.Adapter<DeviceInterfaceListAdapter.ViewHolder>() {

    interface DeviceSelectClickListener {
        fun deviceSelected(position: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivDevice: ImageView = view.findViewById(R.id.iv_device_image)
        val tvName: TextView = view.findViewById(R.id.tv_device_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_device, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val device = deviceList[position]
        // image holds a drawable resource id, which is set directly on the view.
        holder.ivDevice.setImageResource(device.image)
        holder.tvName.text = device.name
        // The colour is set on every bind, so a recycled row loses any old highlight.
        holder.itemView.setBackgroundColor(
            ContextCompat.getColor(
                holder.itemView.context,
                if (position == selected) R.color.colorSelected else R.color.colorWhite
            )
        )
        holder.itemView.setOnClickListener {
            selected = holder.adapterPosition
            // Every row is redrawn because both the old and the new highlighted rows change.
            notifyDataSetChanged()
            listener.deviceSelected(selected)
        }
    }

    override fun getItemCount() = deviceList.size
}
