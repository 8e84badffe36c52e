/*
 * Holds one channel's display name and its channel position, stored as JSON by Gson.
 */
package com.zallalor.aquareef.Data.colornaming

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ColorNamingModel(
    @SerializedName("name") val name: String,
    @SerializedName("colorIndex") val colorIndex: Int
) : Serializable
