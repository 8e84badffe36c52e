/*
 * Shows a fixed list of RfInfoModel entries, each in an inflated row_rf_info row, with a master
 * flag and a group number per row.
 */
package com.zallalor.aquareef.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zallalor.aquareef.R
import com.zallalor.aquareef.models.RfInfoModel

class RfInfoAdapter(private val items: List<RfInfoModel>): RecyclerView.Adapter<RFViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RFViewHolder {
        // Passing false for attachToRoot lets RecyclerView attach the row itself, while parent
        // still supplies the layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_rf_info, parent, false)
        return RFViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RFViewHolder, position: Int) {
        // Master rows get dark green text and all others dark red. Both color and text are set on
        // every bind because holders are reused and would otherwise keep a previous row's state.
        holder.itemView.findViewById<TextView>(R.id.tv_masterText).setTextColor(
            if (items[position].isMaster)
                ContextCompat.getColor(holder.itemView.context, android.R.color.holo_green_dark)
            else
                ContextCompat.getColor(holder.itemView.context, android.R.color.holo_red_dark)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_masterText).text =
            if (items[position].isMaster)
                holder.itemView.context.getString(R.string.aquareef_yes)
            else
                holder.itemView.context.getString(R.string.aquareef_no)

        // The group number is shown as its plain decimal value, so group 3 reads "3".
        holder.itemView.findViewById<TextView>(R.id.tv_groupNumber).text =
            items[position].groupNo.toString()

    }
}
