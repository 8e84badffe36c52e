package com.zallalor.aquareef.utils

/**
 * Callback for incoming bytes.
 */
interface OnDataReadListener{
    /**
     * Only the first length bytes of data may be valid.
     */
    fun onReceived(data: ByteArray, length: Int)
}
