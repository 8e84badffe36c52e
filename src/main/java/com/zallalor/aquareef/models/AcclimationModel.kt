/*
 * Immutable snapshot of acclimation settings: on/off state, week, brightness, a date range and
 * related values.
 */
package com.zallalor.aquareef.models

import java.util.Date

data class AcclimationModel(
    val isOn:Boolean,
    val selectedWeek:Int,
    val startingBrightness:Int,
    val startDate:Date,
    val endDate:Date,
    val colorBytes:Short,
    val dayDiff:Long
)
