package com.zallalor.aquareef.Data

import android.content.Context
import com.zallalor.aquareef.FireBase.Model.DeviceInfo
import com.zallalor.aquareef.R
import com.zallalor.aquareef.models.AcclimationModel
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Shared encoding and decoding of device payloads; byteCount fixes the length of every frame built
 * here, so it must be at least 13 for the acclimation frame.
 */
abstract class DataAdapter(protected val byteCount: Int) : IDataAdapter {

    override fun prepareAcclimationData(acclimationModel: AcclimationModel): ByteArray {
        val data = ByteArray(byteCount)
        val cal = Calendar.getInstance()
        data[0] = "t".toByteArray()[0]
        data[1] = (if (acclimationModel.isOn) 0x01 else 0x00).toByte()
        data[2] = acclimationModel.selectedWeek.toByte()
        data[3] = acclimationModel.startingBrightness.toByte()
        // Both dates are required; a null start or end date throws here instead of sending a
        // partial frame.
        cal.time = acclimationModel.startDate!!
        data[4] = (cal.get(Calendar.DAY_OF_MONTH)).toByte()
        data[5] = (cal.get(Calendar.MONTH) + 1).toByte()
        // Only the last two digits of the year are sent, e.g. 2024 becomes 24.
        data[6] = (cal.get(Calendar.YEAR).toString().substring(2, 4)).toByte()
        cal.time = acclimationModel.endDate!!
        data[7] = (cal.get(Calendar.DAY_OF_MONTH)).toByte()
        data[8] = (cal.get(Calendar.MONTH) + 1).toByte()
        data[9] = (cal.get(Calendar.YEAR).toString().substring(2, 4)).toByte()
        // The colour mask goes low byte first, e.g. 0x0102 is sent as 0x02 then 0x01; bits above
        // 16 are dropped.
        data[10] = (acclimationModel.colorBytes and 0xFF).toByte()
        data[11] = ((acclimationModel.colorBytes shr 8) and 0xFF).toByte()
        data[12] = acclimationModel.dayDiff.toByte()
        return data
    }

    override fun prepareDeviceInfo(context: Context, data: ByteArray): DeviceInfo? {
        val splitData = data.toString(Charsets.UTF_8).splitToSequence(",").toList()
        // The reply is nine comma-separated fields; any other count yields null and nothing is
        // stored.
        return if (data.isNotEmpty() && splitData.size == 9) {
            val rdDate = "-"
            // field 7 holds a Unix timestamp in seconds, "0" when not set
            val rdTime = if (splitData[7] == "0") {
                rdDate
            } else {
                try {
                    val simpleDateFormat = SimpleDateFormat(context.getString(R.string.date_format))
                    val netDate = Date(splitData[7].toLong() * 1000)
                    simpleDateFormat.timeZone = Calendar.getInstance().timeZone
                    simpleDateFormat.format(netDate)
                } catch (ex: Exception) {
                    rdDate
                }
            }
            // field 8 is the running time in hours; a month is counted as 730 hours
            val runningTime: String = splitData[8].toInt().run {
                when {
                    this in 1..23 -> {
                        context.getString(R.string.running_time_hour_format, this.toString())
                    }
                    this in 24..730 -> {
                        val runningDay = this / 24
                        val runningHour = this - (24 * runningDay )
                        context.getString(R.string.running_time_day_format, runningDay.toString(), runningHour.toString())
                    }
                    this >= 731 -> {
                        // Example: 800 hours is 1 month, 70 hours left, shown as 2 days 22 hours.
                        val runningMonth = this / 730
                        val runningHourTotal = this - ( 730 * runningMonth )
                        val runningDatTotal = runningHourTotal / 24
                        val runningHour = runningHourTotal - (24 * runningDatTotal )
                        context.getString(R.string.running_time_month_format, runningMonth.toString(), runningDatTotal.toString(), runningHour.toString())
                    }
                    else -> {
                        "-"
                    }
                }
            }
            val deviceInfo = DeviceInfo(
                wiFiData = rdTime,
                firmware = splitData[3],
                restore = splitData[4],
                modes = splitData[5],
                colors = splitData[6],
                onOff = splitData[2],
                runningTime = runningTime
                )
            val deviceInfoJson = Gson().toJson(deviceInfo)
            // The last parsed reply is kept as JSON under "DeviceInfo", overwriting the previous
            // one.
            MyPreference.getPreference(context).setData("DeviceInfo", deviceInfoJson)
            return deviceInfo
        } else {
            null
        }
    }
}
