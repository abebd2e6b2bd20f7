/*
 * Binds each Audio to an item_audio row and keeps selectedPosition as the single highlighted
 * index, with -1 meaning no row. A tap stores the row's position at that moment, redraws every row
 * so the old highlight clears, and then reports the index through ItemClickLister. addItem and
 * setToNone change the same index from outside the adapter.
 */
package com.ralsanix.fake.call

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralsanix.fake.call.model.Audio

/** The audio list of AudioActivity: name, duration and size a row, the selected row marked. */
class AudioAdapter(
    private val audioList: ArrayList<Audio>,
    private val listener: ItemClickLister,
    private var selectedPosition: Int
) : RecyclerView.Adapter<AudioAdapter.ViewHolder>() {

    interface ItemClickLister {
        fun itemClicked(position: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_audio_name)
        val tvDuration: TextView = view.findViewById(R.id.tv_audio_duration)
        val tvSize: TextView = view.findViewById(R.id.tv_audio_size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_audio, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val audio = audioList[position]
        holder.tvName.text = audio.name
        holder.tvDuration.text = audio.duration
        holder.tvSize.text = audio.size
        // The colour is chosen on every bind, so a recycled row that was highlighted before turns
        // white again when its position no longer matches.
        holder.itemView.setBackgroundColor(
            ContextCompat.getColor(
                holder.itemView.context,
                if (position == selectedPosition) R.color.colorSelected else R.color.colorWhite
            )
        )
        holder.itemView.setOnClickListener {
            // adapterPosition is read at tap time, not the bound position, because rows shift
            // after addItem without being bound again.
            selectedPosition = holder.adapterPosition
            notifyDataSetChanged()
            listener.itemClicked(selectedPosition)
        }
    }

    override fun getItemCount() = audioList.size

    /** No row is marked. */
    fun setToNone() {
        // Only the index changes here; the highlight updates at the next rebind, such as after a
        // tap or addItem.
        selectedPosition = -1
    }

    /** Adds a new recording on top; the marked row stays the same audio. */
    fun addItem(audio: Audio) {
        audioList.add(0, audio)
        // Example: with row 2 marked, inserting at 0 moves that audio to row 3, so the index
        // follows it; -1 stays -1.
        if (selectedPosition >= 0) selectedPosition++
        notifyDataSetChanged()
    }
}
