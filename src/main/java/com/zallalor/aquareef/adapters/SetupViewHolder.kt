/*
 * Row holder that turns a click on its whole view into an onClicked call with the row's current
 * adapter position.
 */
package com.zallalor.aquareef.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SetupViewHolder(v:View, listener: OnTapListener): RecyclerView.ViewHolder(v), View.OnClickListener{
    private val listener: OnTapListener

    init{
        v.setOnClickListener(this)
        this.listener = listener
    }

    override fun onClick(v: View?) {
        listener.onClicked(this.adapterPosition)
    }
}
