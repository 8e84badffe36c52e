package com.zallalor.aquareef.Data

import com.zallalor.aquareef.models.ScheduleProperty

/**
 * The Pro 3 device: seven colour channels (keys 'a' to 'g') and the moon ('h'), sent over UDP. Its
 * frames are as long as Pro 4's, so the shared schedule, moon and time frames fit unchanged.
 */
class Pro3DataAdapter: DataAdapter(20) {
    override fun prepareManualData(data: Data): ByteArray {
        // A code byte, then seven channels at two bytes each in the order red, green, royal blue,
        // blue, white, daylight white, uv; the remaining bytes stay zero.
        val allDataBuffer = ByteArray(byteCount)
        // Byte 0 is the character's code, e.g. 'm' is 109.
        allDataBuffer[0] = data.code.code.toByte()
        listOf(data.red, data.green, data.royalBlue, data.blue, data.white, data.dWhite, data.uv).forEachIndexed { i, value ->
            allDataBuffer[1 + 2 * i] = DataHelper.ByteTranslateFirst(value)
            // Only the low 16 bits are kept, e.g. 300 is written as 1, 44.
            allDataBuffer[2 + 2 * i] = DataHelper.ByteTranslateSecond(value)
        }
        return allDataBuffer
    }

    // Same blocks of 9 as Pro 4: block numbers 0..7 map to the channel keys, the moon last.
    override fun getScheduleProperty(index: Int): ScheduleProperty {
        // Indexes 1..9 form block 0, 10..18 block 1, and so on. For example, 55 gives 6 ('g') and
        // 64 gives 7 (moon). Integer division rounds toward zero, so index 0 also lands in block
        // 0.
        val newIndex = (index-1)/9
        // Blocks 8 and up fall back to position 0 with a sentinel key, which both key lookups map
        // to empty strings.
        return when (newIndex) {
            in 0..6 -> ScheduleProperty(newIndex, 'a' + newIndex)
            7 -> ScheduleProperty(newIndex, 'h')
            else -> { ScheduleProperty(0, 'Ş') }
        }
    }

    /**
     * Unknown keys give an empty string, as in getColorForKey.
     */
    override fun getNameForKey(key: Char): String {
        return when(key){
            'a' -> "Red"
            'b' -> "Green"
            'c' -> "Royal Blue"
            'd' -> "Blue"
            'e' -> "White"
            'f' -> "D.White"
            'g' -> "UV"
            'h' -> "Moon"
            else -> ""
        }
    }

    override fun getColorForKey(key: Char): String {
        return when(key){
            'a' -> "#ef473a"
            'b' -> "#33cd5f"
            'c' -> "#11c1f3"
            'd' -> "#387ef5"
            'e' -> "#b2b2b2"
            'f' -> "#ffc900"
            'g' -> "#886aea"
            'h' -> "#040404"
            else -> ""
        }
    }

    /**
     * Entries are in index order 0..7, matching the manual frame's channel order that
     * convertManualDataToSchedule relies on.
     */
    override fun getDefaultSchedule(): Schedule {
        val defaultSchedule = Schedule()
        defaultSchedule.name = "Default"
        defaultSchedule.data = listOf(
            DataSchedule("Red", 'a', "#ef473a", "11:00", "12:00", "17:00", "18:00", 3, 0),
            DataSchedule("Green", 'b', "#33cd5f", "11:00", "12:00", "17:00", "18:00", 5, 1),
            DataSchedule("Royal Blue", 'c', "#11c1f3", "09:00", "10:00", "20:00", "21:00", 50, 2),
            DataSchedule("Blue", 'd', "#387ef5", "09:30", "10:30", "20:30", "21:30", 50, 3),
            DataSchedule("White", 'e', "#b2b2b2", "10:00", "11:00", "18:30", "20:00", 10, 4),
            DataSchedule("D.White", 'f', "#ffc900", "10:00", "11:00", "18:30", "20:00", 10, 5),
            DataSchedule("UV", 'g', "#886aea", "10:30", "12:00", "17:00", "19:30", 40, 6),
            DataSchedule("Moon", 'h', "#040404", "01:00", "00:00", "00:00", "07:00", 2, 7)
        )
        return defaultSchedule
    }

    /**
     * The presets have Pro 4's names and times; only the levels of the eight entries differ.
     */
    override fun getFavoriteSchedules(): List<Schedule> {
        return listOf(
            favoriteSchedule("SPS", 10, 10, 90, 90, 30, 30, 50),
            favoriteSchedule("SPS+LPS Mix", 5, 5, 80, 80, 25, 25, 40),
            favoriteSchedule("LPS", 4, 4, 60, 60, 20, 20, 30),
            favoriteSchedule("Marine", 3, 3, 50, 50, 20, 20, 30)
        )
    }

    /**
     * levels needs seven values, red to UV in order. Fewer throws IndexOutOfBoundsException and
     * extras are ignored. The moon's level is fixed at 1.
     */
    private fun favoriteSchedule(name: String, vararg levels: Int): Schedule {
        val schedule = Schedule()
        schedule.name = name
        schedule.data = listOf(
            DataSchedule("Red", 'a', "#ef473a", "11:30", "12:30", "18:00", "19:00", levels[0], 0),
            DataSchedule("Green", 'b', "#33cd5f", "11:30", "12:30", "18:00", "19:00", levels[1], 1),
            DataSchedule("Royal Blue", 'c', "#11c1f3", "09:00", "10:00", "21:00", "22:00", levels[2], 2),
            DataSchedule("Blue", 'd', "#387ef5", "09:30", "10:30", "20:30", "21:30", levels[3], 3),
            DataSchedule("White", 'e', "#b2b2b2", "10:00", "11:00", "19:30", "20:30", levels[4], 4),
            DataSchedule("D.White", 'f', "#ffc900", "10:00", "11:00", "19:30", "20:30", levels[5], 5),
            DataSchedule("UV", 'g', "#886aea", "10:00", "11:00", "20:00", "21:00", levels[6], 6),
            DataSchedule("Moon", 'h', "#040404", "01:00", "01:00", "06:00", "06:00", 1, 7)
        )
        return schedule
    }

    override fun convertManualDataToSchedule(
        currentSchedule: Schedule,
        data: Data
    ): Schedule {
        // As for Pro 4: entries sorted by index line up with the manual frame's channels, and a
        // schedule without all eight entries comes back unchanged; the moon keeps its level.
        val scheduleData = currentSchedule.data.sortedBy { scd -> scd.index }
        // sortedBy returns a new list, so on this early return currentSchedule.data keeps its
        // order and levels.
        if (scheduleData.size < 8) {
            return currentSchedule
        }
        listOf(data.red, data.green, data.royalBlue, data.blue, data.white, data.dWhite, data.uv).forEachIndexed { i, level ->
            scheduleData[i].level = level
        }
        // Callers now see entries in index order. The same DataSchedule objects were changed in
        // place.
        currentSchedule.data = scheduleData
        return currentSchedule
    }
}
