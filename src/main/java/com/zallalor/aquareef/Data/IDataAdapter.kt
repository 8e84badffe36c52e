/*
 * Sets out the contract for a light adapter: it encodes schedules, acclimation, time and manual
 * settings into byte frames, parses the device-info reply, and supplies schedule defaults,
 * favorites and key names and colors.
 */
package com.zallalor.aquareef.Data

import android.content.Context
import com.zallalor.aquareef.FireBase.Model.DeviceInfo
import com.zallalor.aquareef.models.AcclimationModel
import com.zallalor.aquareef.models.ScheduleProperty
import com.zallalor.aquareef.models.TimeModel

interface IDataAdapter {
    fun getFavoriteSchedules(): List<Schedule>

    /**
     * Returns a ready-to-send frame and chooses the layout that fits the schedule.
     */
    fun getByte(dataSchedule: DataSchedule): ByteArray
    fun stringToArrayBufferSchedule(dataSchedule: DataSchedule): ByteArray
    fun stringToArrayBufferScheduleMoon(dataSchedule: DataSchedule): ByteArray

    fun getNameForKey(key: Char): String
    fun getColorForKey(key: Char): String

    fun getDefaultSchedule(): Schedule
    fun getScheduleProperty(index: Int): ScheduleProperty

    fun prepareAcclimationData(acclimationModel: AcclimationModel): ByteArray
    /**
     * In DataAdapter this returns null unless the reply has exactly nine fields.
     */
    fun prepareDeviceInfo(context: Context, data: ByteArray): DeviceInfo?

    fun prepareForwardTimeData(timeModel: TimeModel, pushTime: Int): ByteArray
    fun prepareManualData(data: Data): ByteArray
    fun prepareSendTimeData(timeModel: TimeModel): ByteArray

    fun convertManualDataToSchedule(currentSchedule: Schedule, data: Data): Schedule
}
