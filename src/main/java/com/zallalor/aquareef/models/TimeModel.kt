/*
 * Time of day with optional date fields that default to zero when omitted.
 */
package com.zallalor.aquareef.models

data class TimeModel(
    val day:Int = 0,
    val month:Int = 0,
    val year:Int = 0,
    val hours:Int,
    val minutes:Int,
    val seconds:Int
)
