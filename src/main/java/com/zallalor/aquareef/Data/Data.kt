package com.zallalor.aquareef.Data

/**
 * Manual channel values sent in one manual frame; Pro 3 uses red to white, dWhite and uv.
 */
data class Data(
    val code: Char,
    val red: Int = 0,
    val green: Int = 0,
    val royalBlue: Int = 0,
    val blue: Int = 0,
    val white: Int = 0,
    val uv: Int = 0,
    val mint: Int = 0,
    val cyan: Int = 0,
    val violet: Int = 0,
    val dWhite: Int = 0
)
