package com.zallalor.aquareef.utils

/**
 * Callback for incoming bytes.
 */
interface OnDataReadListener{
    /**
     * tag is the one given to the receive call that this reply answers.
     */
    fun onReceived(data: ByteArray, tag: Int)
}
