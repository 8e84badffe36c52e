/*
 * Packs a nine-channel manual lighting state into a fixed 20-byte payload and supplies the channel
 * keys, labels, colours and preset schedules that go with it. getScheduleProperty turns a position
 * into a channel key, and getNameForKey and getColorForKey turn that key into a label and a hex
 * colour. The default and favourite schedules repeat the same key, name, colour and index for each
 * channel, so all of these tables must be kept in step when a channel changes.
 * convertManualDataToSchedule goes the other way, copying a manual Data state back onto a
 * schedule's entries by index.
 */
package com.zallalor.aquareef.Data

import com.zallalor.aquareef.models.ScheduleProperty

/**
 * prepareManualData writes fixed indices 0 through 19 into a buffer of byteCount bytes, so the
 * value passed here must stay at least 20 or the writes go out of bounds.
 */
class Pro4DataAdapter: DataAdapter(20) {
    override fun prepareManualData(data: Data): ByteArray {
        // Layout is byte 0 for the code, then two bytes per channel (ByteTranslateFirst, then
        // ByteTranslateSecond) in the order red, green, royal blue, blue, white, uv, mint, cyan,
        // violet, then a trailing byte.
        val allDataBuffer = ByteArray(byteCount)
        // current code
        allDataBuffer[0] = data.code.code.toByte()

        // red
        allDataBuffer[1] = DataHelper.ByteTranslateFirst(data.red)
        // The green level occupies the second channel slot, which the key tables label 'b' "PC
        // Amber"; convertManualDataToSchedule likewise writes green into index 1.
        allDataBuffer[2] = DataHelper.ByteTranslateSecond(data.red)

        // green
        allDataBuffer[3] = DataHelper.ByteTranslateFirst(data.green)
        allDataBuffer[4] = DataHelper.ByteTranslateSecond(data.green)

        // royal blue
        allDataBuffer[5] = DataHelper.ByteTranslateFirst(data.royalBlue)
        allDataBuffer[6] = DataHelper.ByteTranslateSecond(data.royalBlue)

        // blue
        allDataBuffer[7] = DataHelper.ByteTranslateFirst(data.blue)
        allDataBuffer[8] = DataHelper.ByteTranslateSecond(data.blue)

        // white
        allDataBuffer[9] = DataHelper.ByteTranslateFirst(data.white)
        allDataBuffer[10] = DataHelper.ByteTranslateSecond(data.white)

        //uv
        allDataBuffer[11] = DataHelper.ByteTranslateFirst(data.uv)
        allDataBuffer[12] = DataHelper.ByteTranslateSecond(data.uv)

        //mint
        allDataBuffer[13] = DataHelper.ByteTranslateFirst(data.mint)
        allDataBuffer[14] = DataHelper.ByteTranslateSecond(data.mint)

        //cyan
        allDataBuffer[15] = DataHelper.ByteTranslateFirst(data.cyan)
        allDataBuffer[16] = DataHelper.ByteTranslateSecond(data.cyan)

        //violet
        allDataBuffer[17] = DataHelper.ByteTranslateFirst(data.violet)
        allDataBuffer[18] = DataHelper.ByteTranslateSecond(data.violet)

        // The last byte carries no channel and is always sent as zero.
        allDataBuffer[19] = 0

        return allDataBuffer
    }

    /**
     * Groups positions in blocks of nine. For example, 1..9 give 0 ('a'), 10..18 give 1 ('b'), and
     * 82..90 give 9 ('h'). Integer division truncates toward zero, so index 0 also yields 0. Index
     * 91 or above yields 10 or more, and index -8 or below yields a negative value; both fall to
     * the else branch.
     */
    override fun getScheduleProperty(index: Int): ScheduleProperty {
        val newIndex = (index-1)/9

        return when (newIndex) {
            0 -> ScheduleProperty(newIndex, 'a')
            1 -> ScheduleProperty(newIndex, 'b')
            2 -> ScheduleProperty(newIndex, 'c')
            3 -> ScheduleProperty(newIndex, 'd')
            4 -> ScheduleProperty(newIndex, 'e')
            5 -> ScheduleProperty(newIndex, 'f')
            6 -> ScheduleProperty(newIndex, 'g')
            7 -> ScheduleProperty(newIndex, 'A')
            8 -> ScheduleProperty(newIndex, 'B')
            9 -> ScheduleProperty(newIndex, 'h')
            else -> { ScheduleProperty(0, 'Ş') }
        }
    }

    /**
     * Keys are case-sensitive: 'a' and 'A' are different channels. Any unlisted key returns an
     * empty string rather than failing.
     */
    override fun getNameForKey(key: Char): String {
        return when(key){
            'a' -> "Red"
            'b' -> "PC Amber"
            'c' -> "Royal Blue"
            'd' -> "Blue"
            'e' -> "White"
            'f' -> "UV"
            'g' -> "Mint"
            'A' -> "Cyan"
            'B' -> "Violet"
            'h' -> "Moon"
            else -> ""
        }
    }

    /**
     * These hex colours must match the ones hard-coded in the DataSchedule entries below. An
     * unknown key returns an empty string.
     */
    override fun getColorForKey(key: Char): String {
        return when(key){
            'a' -> "#ef473a"
            'b' -> "#D35400"
            'c' -> "#11c1f3"
            'd' -> "#387ef5"
            'e' -> "#b2b2b2"
            'f' -> "#886aea"
            'g' -> "#2ECC71"
            'A' -> "#0ABDE3"
            'B' -> "#9B59B6"
            'h' -> "#040404"
            else -> ""
        }
    }
    /**
     * Each entry holds a name, key, colour, four time strings, a level and an index. The index
     * (0..9) is what convertManualDataToSchedule sorts on, so it must be unique per channel.
     */
    override fun getDefaultSchedule(): Schedule {
        val dataRed = DataSchedule("Red", 'a', "#ef473a", "11:00", "12:00", "17:00", "18:00", 3, 0)
        val dataAmber = DataSchedule("PC Amber", 'b', "#D35400", "11:00", "12:00", "17:00", "18:00", 5, 1)
        val dataRB = DataSchedule("Royal Blue", 'c', "#11c1f3", "09:00", "10:00", "20:00", "21:00", 50, 2)
        val dataBlue = DataSchedule("Blue", 'd', "#387ef5", "09:30", "10:30", "20:30", "21:30", 50, 3)
        val dataWhite = DataSchedule("White", 'e', "#b2b2b2", "10:00", "11:00", "18:30", "20:00", 10, 4)
        val dataUV = DataSchedule("UV", 'f', "#886aea", "10:30", "12:00", "17:00", "19:30", 40, 5)
        val dataMint = DataSchedule("Mint", 'g', "#2ECC71", "11:00", "12:00", "18:00", "19:00", 5, 6)
        val dataCyan = DataSchedule("Cyan", 'A', "#0ABDE3", "10:30", "11:30", "19:30", "21:00", 30, 7)
        val dataViolet = DataSchedule("Violet", 'B', "#9B59B6", "10:30", "11:30", "19:30", "21:00", 40, 8)
        val dataMoon = DataSchedule("Moon", 'h', "#040404", "01:00", "00:00", "00:00", "07:00", 2, 9)

        // The list order equals index order, with Moon last at index 9, beyond the nine channels
        // that manual data covers.
        val defaultData = listOf(dataRed, dataAmber, dataRB, dataBlue, dataWhite, dataUV, dataMint, dataCyan, dataViolet, dataMoon)
        val defaultSchedule = Schedule()
        defaultSchedule.name = "Default"
        defaultSchedule.data  = defaultData

        return defaultSchedule

    }

    /**
     * Returns four presets in fixed order: SPS, SPS+LPS Mix, LPS and Marine. All four use the same
     * keys, colours and indices as the default schedule and differ mainly in levels. Each call
     * builds new Schedule and DataSchedule objects, so callers may modify the results without
     * affecting later calls.
     */
    override fun getFavoriteSchedules(): List<Schedule> {
        val scheduleList = mutableListOf<Schedule>()

        val spsSchedule = listOf(
            DataSchedule("Red", 'a',"#ef473a", "11:30", "12:30", "18:00", "19:00", 10, 0),
            DataSchedule("PC Amber", 'b',"#D35400", "11:30", "12:30", "18:00", "19:00", 10, 1),
            DataSchedule("Royal Blue", 'c',"#11c1f3", "09:00", "10:00", "21:00", "22:00", 90, 2),
            DataSchedule("Blue", 'd',"#387ef5", "09:30", "10:30", "20:30", "21:30", 90, 3),
            DataSchedule("White", 'e',"#b2b2b2", "10:00", "11:00", "19:30", "20:30", 30, 4),
            DataSchedule("UV", 'f',"#886aea", "10:00", "11:00", "20:00", "21:00", 50, 5),
            DataSchedule("Mint", 'g',"#2ECC71", "11:30", "12:30", "18:00", "19:00", 10, 6),
            DataSchedule("Cyan", 'A',"#0ABDE3", "10:00", "11:00", "20:00", "21:00", 80, 7),
            DataSchedule("Violet", 'B',"#9B59B6", "10:00", "11:00", "20:30", "21:30", 60, 8),
            DataSchedule("Moon", 'h', "#040404","01:00", "01:00", "06:00", "06:00", 1, 9)
        )

        // sps
        val spsConfig = Schedule()
        spsConfig.data = spsSchedule
        spsConfig.name = "SPS"
        scheduleList.add(spsConfig)

        // sps/lps mix
        val spsLpsSchedule = listOf(
            DataSchedule("Red", 'a',"#ef473a", "11:30", "12:30", "18:00", "19:00", 5, 0),
            DataSchedule("PC Amber", 'b',"#D35400", "11:30", "12:30", "18:00", "19:00", 5, 1),
            DataSchedule("Royal Blue", 'c',"#11c1f3", "09:00", "10:00", "21:00", "22:00", 80, 2),
            DataSchedule("Blue", 'd',"#387ef5", "09:30", "10:30", "20:30", "21:30", 80, 3),
            DataSchedule("White", 'e',"#b2b2b2", "10:00", "11:00", "19:30", "20:30", 25, 4),
            DataSchedule("UV", 'f',"#886aea", "10:00", "11:00", "20:00", "21:00", 40, 5),
            DataSchedule("Mint", 'g',"#2ECC71", "11:30", "12:30", "18:00", "19:00", 5, 6),
            DataSchedule("Cyan", 'A',"#0ABDE3", "10:00", "11:00", "20:00", "21:00", 60, 7),
            DataSchedule("Violet", 'B',"#9B59B6", "10:00", "11:00", "20:30", "21:30", 40, 8),
            DataSchedule("Moon", 'h', "#040404","01:00", "01:00", "06:00", "06:00", 1, 9)
        )

        val spsLpsConfig = Schedule()
        spsLpsConfig.data = spsLpsSchedule
        spsLpsConfig.name = "SPS+LPS Mix"
        scheduleList.add(spsLpsConfig)

        // lps
        val lpsSchedule = listOf(
            DataSchedule("Red", 'a',"#ef473a", "11:30", "12:30", "18:00", "19:00", 4, 0),
            DataSchedule("PC Amber", 'b',"#D35400", "11:30", "12:30", "18:00", "19:00", 4, 1),
            DataSchedule("Royal Blue", 'c',"#11c1f3", "09:00", "10:00", "21:00", "22:00", 60, 2),
            DataSchedule("Blue", 'd',"#387ef5", "09:30", "10:30", "20:30", "21:30", 60, 3),
            DataSchedule("White", 'e',"#b2b2b2", "10:00", "11:00", "19:30", "20:30", 20, 4),
            DataSchedule("UV", 'f',"#886aea", "10:00", "11:00", "20:00", "21:00", 30, 5),
            DataSchedule("Mint", 'g',"#2ECC71", "11:30", "12:30", "18:00", "19:00", 4, 6),
            DataSchedule("Cyan", 'A',"#0ABDE3", "10:00", "11:00", "20:00", "21:00", 50, 7),
            DataSchedule("Violet", 'B',"#9B59B6", "10:00", "11:00", "20:30", "21:30", 30, 8),
            DataSchedule("Moon", 'h', "#040404","01:00", "01:00", "06:00", "06:00", 1, 9)
        )

        val lpsConfig = Schedule()
        lpsConfig.data = lpsSchedule
        lpsConfig.name = "LPS"
        scheduleList.add(lpsConfig)

        // marine
        val marineSchedule = listOf(
            DataSchedule("Red",'a', "#ef473a","11:30", "12:30", "18:00", "19:00", 3, 0),
            DataSchedule("PC Amber",'b', "#D35400","11:30", "12:30", "18:00", "19:00", 3, 1),
            DataSchedule("Royal Blue",'c', "#11c1f3","09:00", "10:00", "21:00", "22:00", 50, 2),
            DataSchedule("Blue",'d', "#387ef5","09:30", "10:30", "20:30", "21:30", 50, 3),
            DataSchedule("White",'e', "#b2b2b2","10:00", "11:00", "19:30", "20:30", 20, 4),
            DataSchedule("UV", 'f',"#886aea","10:00", "11:00", "20:00", "21:00", 30, 5),
            DataSchedule("Mint",'g', "#2ECC71","11:30", "12:30", "18:00", "19:00", 3, 6),
            DataSchedule("Cyan", 'A',"#0ABDE3","10:00", "11:00", "20:00", "21:00", 50, 7),
            DataSchedule("Violet", 'B',"#9B59B6","10:00", "11:00", "20:30", "21:30", 25, 8),
            DataSchedule("Moon", 'h', "#040404","01:00", "01:00", "06:00", "06:00", 1, 9)
        )

        val marineConfig = Schedule()
        marineConfig.data = marineSchedule
        marineConfig.name = "Marine"
        scheduleList.add(marineConfig)

        return scheduleList
    }

    override fun convertManualDataToSchedule(
        currentSchedule: Schedule,
        data: Data
    ): Schedule {
        // sortedBy returns a new list holding the same entry objects, so the level assignments
        // below also change the entries in the original list. Sorting makes position n mean index
        // n regardless of stored order.
        var scheduleData = currentSchedule.data.sortedBy { scd -> scd.index }

        // A schedule with fewer than ten entries is returned unchanged, which prevents
        // out-of-range writes at positions 0..8. The tenth entry is required even though it is
        // never written.
        if (scheduleData.size < 10) {
            return currentSchedule
        }

        // The mapping mirrors the byte order in prepareManualData. Position 9 (Moon) is left
        // untouched, since Data supplies only nine levels.
        scheduleData[0].level = data.red
        scheduleData[1].level = data.green
        scheduleData[2].level = data.royalBlue
        scheduleData[3].level = data.blue
        scheduleData[4].level = data.white
        scheduleData[5].level = data.uv
        scheduleData[6].level = data.mint
        scheduleData[7].level = data.cyan
        scheduleData[8].level = data.violet

        // Stores the sorted list back, so after this call the schedule's entries are in index
        // order.
        currentSchedule.data = scheduleData
        return currentSchedule
    }

}
