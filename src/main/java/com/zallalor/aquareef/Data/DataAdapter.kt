/*
 * Converts app models into fixed-length command frames of byteCount bytes, and turns a device's
 * comma-separated reply into a DeviceInfo. Each frame builder starts from a zeroed array, so any
 * position it skips is sent as 0. It puts a command byte at index 0 and fills fixed positions
 * after it. getByte chooses between the two schedule layouts by the schedule's code.
 * prepareDeviceInfo also saves what it parsed as JSON in MyPreference. The remaining IDataAdapter
 * methods stay abstract.
 */
package com.zallalor.aquareef.Data

import android.content.Context
import com.zallalor.aquareef.FireBase.Model.DeviceInfo
import com.zallalor.aquareef.R
import com.zallalor.aquareef.models.AcclimationModel
import com.zallalor.aquareef.models.TimeModel
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * byteCount is the length of every frame built here; the schedule layout writes up to index 19 and
 * the acclimation layout up to 12, so a smaller size throws or falls into the zeroed-frame
 * fallback.
 */
abstract class DataAdapter(protected val byteCount: Int) : IDataAdapter {

    /**
     * Each date is packed as day, month and two-digit year; Calendar months start at 0, hence the
     * +1, and a year such as 2024 becomes "24" and then 24.
     */
    override fun prepareAcclimationData(acclimationModel: AcclimationModel): ByteArray {
        val data = ByteArray(byteCount)
        val cal = Calendar.getInstance()
        data[0] = "t".toByteArray()[0]
        data[1] = (if (acclimationModel.isOn) 0x01 else 0x00).toByte()
        data[2] = acclimationModel.selectedWeek.toByte()
        data[3] = acclimationModel.startingBrightness.toByte()
        cal.time = acclimationModel.startDate
        data[4] = (cal.get(Calendar.DAY_OF_MONTH)).toByte()
        data[5] = (cal.get(Calendar.MONTH) + 1).toByte()
        data[6] = (cal.get(Calendar.YEAR).toString().substring(2, 4)).toByte()
        cal.time = acclimationModel.endDate
        data[7] = (cal.get(Calendar.DAY_OF_MONTH)).toByte()
        data[8] = (cal.get(Calendar.MONTH) + 1).toByte()
        data[9] = (cal.get(Calendar.YEAR).toString().substring(2, 4)).toByte()
        // colorBytes goes low byte first, so 0x1234 puts 0x34 at index 10 and 0x12 at index 11.
        data[10] = (acclimationModel.colorBytes.toInt() and 0xFF).toByte()
        data[11] = ((acclimationModel.colorBytes.toInt() shr 8) and 0xFF).toByte()
        data[12] = acclimationModel.dayDiff.toByte()
        return data
    }

    override fun prepareDeviceInfo(context: Context, data: ByteArray): DeviceInfo? {
        // The reply is read as UTF-8 text; fields 0 and 1 are split off but never used.
        val splitData = data.toString(Charsets.UTF_8).splitToSequence(",").toList()
        // Only a reply with exactly nine fields is accepted; anything else returns null and
        // nothing is stored.
        return if (data.isNotEmpty() && splitData.size == 9) {
            val noDate = "-"
            // field 7 holds a Unix timestamp in seconds, "0" when not set
            val guaranteeDate = if (splitData[7] == "0") {
                noDate
            } else {
                try {
                    val simpleDateFormat = SimpleDateFormat(context.getString(R.string.date_format))
                    // The seconds are multiplied by 1000 because Date takes milliseconds; the
                    // result uses the date_format resource in the device's default time zone, and
                    // any parse or format error shows as "-".
                    val netDate = Date(splitData[7].toLong() * 1000)
                    simpleDateFormat.timeZone = Calendar.getInstance().timeZone
                    simpleDateFormat.format(netDate)
                } catch (ex: Exception) {
                    noDate
                }
            }
            // field 8 is the running time in hours; a month is counted as 730 hours. A trailing line
            // end or padding is trimmed, and text that is no number shows as "-".
            val runningTime: String = (splitData[8].trim { it <= ' ' }.toIntOrNull() ?: 0).run {
                // Zero or a negative count falls to the else branch and shows as "-".
                when {
                    this in 1..23 -> {
                        context.getString(R.string.running_time_hour_format, this.toString())
                    }
                    // 730 itself still lands here: 730 / 24 gives 30 days, with 10 hours left.
                    this in 24..730 -> {
                        val runningDay = this / 24
                        val runningHour = this - (24 * runningDay )
                        context.getString(R.string.running_time_day_format, runningDay.toString(), runningHour.toString())
                    }
                    // Example: 1500 hours gives 1500 / 730 = 2 months, 40 hours left, which is 1
                    // day and 16 hours.
                    this >= 731 -> {
                        val runningMonth = this / 730
                        val runningHourTotal = this - ( 730 * runningMonth )
                        val runningDayTotal = runningHourTotal / 24
                        val runningHour = runningHourTotal - (24 * runningDayTotal )
                        context.getString(R.string.running_time_month_format, runningMonth.toString(), runningDayTotal.toString(), runningHour.toString())
                    }
                    else -> {
                        "-"
                    }
                }
            }
            val deviceInfo = DeviceInfo(
                guaranteeStartingDate = guaranteeDate,
                versionNumber = splitData[3],
                modelName = splitData[4],
                wattInfo = splitData[5],
                parInfo = splitData[6],
                serialNumber = splitData[2],
                runningPeriod = runningTime
                )
            val deviceInfoJson = Gson().toJson(deviceInfo)
            // As a side effect, each valid reply overwrites the cached JSON under the key
            // "DeviceInfo" before it is returned.
            MyPreference.getPreference(context).setData("DeviceInfo", deviceInfoJson)
            return deviceInfo
        } else {
            null
        }
    }

    /**
     * Each time field has its colons removed and is read as one number, so "06:30" becomes 630.
     * The two DataHelper translations then fill that field's byte pair.
     */
    override fun stringToArrayBufferSchedule(dataSchedule: DataSchedule): ByteArray {
        val allDataBuffer = ByteArray(byteCount)

        allDataBuffer[0] = dataSchedule.code.code.toByte()

        // An 'h' schedule gets only its code byte here; getByte sends it to the moon layout
        // instead.
        if (dataSchedule.code == 'h') {
            return allDataBuffer
        }

        try {
            //start
            allDataBuffer[1] = DataHelper.ByteTranslateFirstNoCost(dataSchedule.start.replace(":", "").toInt())
            allDataBuffer[2] = DataHelper.ByteTranslateSecondNoCost(dataSchedule.start.replace(":", "").toInt())

            // up
            allDataBuffer[3] = DataHelper.ByteTranslateFirstNoCost(dataSchedule.up.replace(":", "").toInt())
            allDataBuffer[4] = DataHelper.ByteTranslateSecondNoCost(dataSchedule.up.replace(":", "").toInt())

            // down
            allDataBuffer[5] = DataHelper.ByteTranslateFirstNoCost(dataSchedule.down.replace(":", "").toInt())
            allDataBuffer[6] = DataHelper.ByteTranslateSecondNoCost(dataSchedule.down.replace(":", "").toInt())

            // stop
            allDataBuffer[7] = DataHelper.ByteTranslateFirstNoCost(dataSchedule.stop.replace(":", "").toInt())
            allDataBuffer[8] = DataHelper.ByteTranslateSecondNoCost(dataSchedule.stop.replace(":", "").toInt())

            allDataBuffer[9] = 0

            // level
            allDataBuffer[10] = dataSchedule.level.toByte()

            allDataBuffer[11] = 0
            allDataBuffer[12] = 0

            allDataBuffer[13] = 0
            allDataBuffer[14] = 0

            allDataBuffer[15] = 0
            allDataBuffer[16] = 0
            allDataBuffer[17] = 0
            allDataBuffer[18] = 0

            allDataBuffer[19] = 0

            return allDataBuffer
        } catch (exception: Exception) {
            // A bad time string or a too-short buffer gives an all-zero frame, which drops even
            // the code byte written above.
            return ByteArray(byteCount)
        }
    }

    /**
     * Lays out a moon frame: start at 1–2, stop at 3–4, level at 6, blue at 8 and the moon flag at
     * 10. Positions 5, 7 and 9 stay zero, and the code is not checked.
     */
    override fun stringToArrayBufferScheduleMoon(dataSchedule: DataSchedule): ByteArray {
        val allDataBuffer = ByteArray(byteCount)

        allDataBuffer[0] = dataSchedule.code.code.toByte()

        try {
            //start
            allDataBuffer[1] = DataHelper.ByteTranslateFirstNoCost(dataSchedule.start.replace(":", "").toInt())
            allDataBuffer[2] = DataHelper.ByteTranslateSecondNoCost(dataSchedule.start.replace(":", "").toInt())

            // stop
            allDataBuffer[3] = DataHelper.ByteTranslateFirstNoCost(dataSchedule.stop.replace(":", "").toInt())
            allDataBuffer[4] = DataHelper.ByteTranslateSecondNoCost(dataSchedule.stop.replace(":", "").toInt())

            // moon flag
            if (dataSchedule.isMoon) {
                allDataBuffer[10] = 1
            } else {
                allDataBuffer[10] = 0
            }

            // level
            allDataBuffer[6] = dataSchedule.level.toByte()

            allDataBuffer[8] = dataSchedule.blue.toByte()

            return allDataBuffer
        } catch (exception: Exception) {
            return ByteArray(byteCount)
        }
    }

    /**
     * The moon layout is used only for code 'h'; every other code takes the regular schedule
     * layout.
     */
    override fun getByte(dataSchedule: DataSchedule): ByteArray {
        if (dataSchedule.code == 'h') {
            return stringToArrayBufferScheduleMoon(dataSchedule)
        }

        return stringToArrayBufferSchedule(dataSchedule)
    }


    /**
     * Values sit at the even indexes 2 to 12, and the odd indexes stay zero. toByte keeps only the
     * lowest 8 bits of each value.
     */
    override fun prepareSendTimeData(timeModel: TimeModel): ByteArray {
        val allDataBuffer = ByteArray(byteCount)
        allDataBuffer[0] = 0x79

        // day
        allDataBuffer[2] = timeModel.day.toByte()

        // month
        allDataBuffer[4] = timeModel.month.toByte()

        // Year
        allDataBuffer[6] = timeModel.year.toByte()

        // hours
        allDataBuffer[8] = timeModel.hours.toByte()

        // minutes
        allDataBuffer[10] = timeModel.minutes.toByte()

        // seconds
        allDataBuffer[12] = timeModel.seconds.toByte()

        return allDataBuffer
    }

    /**
     * Uses the same spacing as prepareSendTimeData: pushTime at 2, then hours, minutes and seconds
     * at 4, 6 and 8.
     */
    override fun prepareForwardTimeData(
        timeModel: TimeModel,
        pushTime: Int
    ): ByteArray {
        val allDataBuffer = ByteArray(byteCount)
        allDataBuffer[0] = 0x73
        allDataBuffer[2] = pushTime.toByte()
        allDataBuffer[4] = timeModel.hours.toByte()
        allDataBuffer[6] = timeModel.minutes.toByte()
        allDataBuffer[8] = timeModel.seconds.toByte()

        return allDataBuffer
    }
}
