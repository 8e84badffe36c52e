/*
 * Groups a device's descriptive fields as strings. Each field defaults to an empty string, so the
 * class can be built without arguments.
 */
package com.zallalor.aquareef.FireBase.Model

data class DeviceInfo(
    var guaranteeStartingDate : String = "",
    val versionNumber : String = "",
    val modelName : String = "",
    val wattInfo : String = "",
    val parInfo : String = "",
    val serialNumber : String = "",
    val runningPeriod : String = "",
)
