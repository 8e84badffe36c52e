/*
 * Plain holder for one RF info row; binding reaches its views through itemView.
 */
package com.zallalor.aquareef.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class RFViewHolder(v:View): RecyclerView.ViewHolder(v){}
