/*
 * Value pairing a color index with a single-character color code.
 */
package com.zallalor.aquareef.models

data class ScheduleProperty(val colorIndex: Int, val colorCode: Char)
