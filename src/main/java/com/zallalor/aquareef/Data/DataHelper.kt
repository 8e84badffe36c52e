package com.zallalor.aquareef.Data

/**
 * Splits values into frame bytes, e.g. 300 becomes 1 then 44.
 */
object DataHelper {
    // high byte of a channel value
    fun ByteTranslateFirst(value: Int): Byte = ((value shr 8) and 0xFF).toByte()

    // low byte of a channel value
    fun ByteTranslateSecond(value: Int): Byte = (value and 0xFF).toByte()

    // hour of an HHMM number, e.g. 11 of 1130
    fun ByteTranslateFirstNoCost(value: Int): Byte = (value / 100).toByte()

    // minute of an HHMM number, e.g. 30 of 1130
    fun ByteTranslateSecondNoCost(value: Int): Byte = (value % 100).toByte()
}
