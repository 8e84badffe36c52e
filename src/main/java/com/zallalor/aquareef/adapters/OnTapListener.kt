/*
 * Callback that receives the adapter position of a tapped list row.
 */
package com.zallalor.aquareef.adapters

interface OnTapListener {
    fun onClicked(position: Int)
}
