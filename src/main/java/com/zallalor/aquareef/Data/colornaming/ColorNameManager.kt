/*
 * Keeps display names for the light's color channels, stored as one JSON array in MyPreference
 * under a single key, with a built-in default list chosen by isUdp. The constructor picks the name
 * and hex lists, then loads stored or default names into colorNames. saveColor replaces one entry
 * in that array and writes the whole array back through save. resetColorNames clears the stored
 * key and reverts to defaults. getColors reads storage again on every call and can shorten names
 * for display.
 */
package com.zallalor.aquareef.Data.colornaming

import android.content.Context
import com.zallalor.aquareef.Data.MyPreference
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class ColorNameManager(context: Context, isUdp: Boolean) {
    private val sharedPreferences: MyPreference = MyPreference.getPreference(context)
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()
    private var colorNames = emptyArray<ColorNamingModel>()
    private val colorNameArray: Array<String>
    val hexColors: Array<String>

    private val COLOR_NAMES = "ColorNamingModel"

    init {
        if (isUdp) {
            colorNameArray = arrayOf(
                "Red(660nm)", "Green(530nm)", "Royal Blue",
                "Blue", "White(8300K)", "D.White(5000K)", "UV"
            )
            // Each hex value pairs by position with the name at the same index; both lists hold 7
            // entries here and 9 in the other branch.
            hexColors = arrayOf(
                "#FF2600", "#00FF00", "#0000FF",
                "#007AFF", "#CCCCCC", "#ECEDB2", "#FF00FF"
            )
        } else {
            colorNameArray = arrayOf(
                "Red(660nm)",
                "PC Amber",
                "Royal Blue",
                "Blue",
                "White(8300K)",
                "UV",
                "Mint",
                "Cyan",
                "Violet (430nm)"
            )
            hexColors = arrayOf(
                "#FF2600", "#D35400", "#0000FF",
                "#007AFF", "#CCCCCC", "#FF00FF", "#2ECC71", "#0ABDE3", "#9B59B6"
            )
        }
        // When saved JSON exists, the array's length follows the stored data rather than
        // colorNameArray.
        colorNames = getColors()
    }

    fun getColors(isFiltered : Boolean = false): Array<ColorNamingModel> {
        val jsonString = sharedPreferences.getData(COLOR_NAMES)
        // A null value means nothing has been saved yet, so defaults are built instead.
        if (jsonString != null) {
            if (isFiltered){
                return filterColorNames(gson.fromJson(jsonString, Array<ColorNamingModel>::class.java))
            }
            return gson.fromJson(jsonString, Array<ColorNamingModel>::class.java)
        }
        if (isFiltered){
            return filterColorNames(getDefaultColors())
        }
        return getDefaultColors()
    }

    fun getDefaultColors(): Array<ColorNamingModel> {
        val colorNames = mutableListOf<ColorNamingModel>()
        val length = colorNameArray.size
        for (i in 0 until length) {
            // Each name's position becomes its colorIndex, so "UV" gets 6 when isUdp is true and 5
            // otherwise.
            colorNames.add(ColorNamingModel(colorNameArray[i], i))
        }
        return colorNames.toTypedArray()
    }

    fun saveColor(colorName: ColorNamingModel): Boolean {
        try {
            // colorIndex is used directly as the array position, so it must lie in 0 until
            // colorNames.size; an index outside that range throws, and the method returns false
            // without saving.
            colorNames[colorName.colorIndex] = colorName
        } catch (e: Exception) {
            return false
        }
        return save()
    }

    fun resetColorNames() {
        sharedPreferences.deleteValue(COLOR_NAMES)
        // Nothing is written here; after the delete, getColors also falls back to the defaults.
        colorNames = getDefaultColors()
    }

    fun save(): Boolean {
        try {
            // The whole array is serialized each time, so saving one name rewrites every stored
            // name.
            val jsonString = gson.toJson(colorNames)
            sharedPreferences.setData(
                COLOR_NAMES,
                jsonString
            )
        } catch (e: Exception) {
            return false
        }
        return true
    }

    // Drops the bracketed part of each name and abbreviates the amber and royal blue names.
    private fun filterColorNames(colorNames:Array<ColorNamingModel>): Array<ColorNamingModel> {
        val filteredColorNames = mutableListOf<ColorNamingModel>()
        var indexOfBracket = -1
        var colorName = ""
        colorNames.forEach {
            indexOfBracket = it.name.indexOf("(")
            colorName = it.name
            if (indexOfBracket != -1) colorName = colorName.substring(0, indexOfBracket)
            if (colorName.startsWith("PC")) colorName = "Amber"
            else if (colorName.startsWith("Royal")) colorName = "R.Blue"

            // trim removes the space left before a bracket, so "Violet (430nm)" becomes "Violet".
            // colorIndex is kept, so a shortened name still maps to the same channel.
            filteredColorNames.add(ColorNamingModel(colorName.trim(), it.colorIndex))
        }
        return filteredColorNames.toTypedArray()
    }
}
