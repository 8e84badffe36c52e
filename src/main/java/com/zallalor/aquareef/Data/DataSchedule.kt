package com.zallalor.aquareef.Data

import android.content.Context

/**
 * One channel of a schedule: times as "HH:mm", level 0..100, index as the channel's position.
 */
class DataSchedule(
    var name: String,
    var code: Char,
    var color: String,
    var start: String,
    var up: String,
    var down: String,
    var stop: String,
    var level: Int,
    var index: Int
) {
    var isMoon: Boolean = false
    var blue: Int = 0

    /**
     * This entry's frame for the device type saved in preferences.
     */
    fun getByte(context: Context): ByteArray {
        // Refreshes MyPreference.data before it is read. The adapter is picked on every call, so a
        // changed device type applies at once.
        MyPreference.getPreference(context)
        val dataAdapter = if (MyPreference.data.getBoolean("isUdp", false)) Pro3DataAdapter() else Pro4DataAdapter()
        return dataAdapter.getByte(this)
    }
}
