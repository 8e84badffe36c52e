/*
 * Lists plain strings as tappable device_selection_row rows. Every holder gets the same listener,
 * which is told the tapped row's position.
 */
package com.zallalor.aquareef.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zallalor.aquareef.R

class SetupAdapter(private val items:List<String>, private val listener: OnTapListener): RecyclerView.Adapter<SetupViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SetupViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.device_selection_row,parent,false)
        // The listener is handed over when the holder is created, so taps reach it without any
        // work at bind time.
        return SetupViewHolder(view,listener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: SetupViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.selectionTitle).text = items[position]
    }
}
