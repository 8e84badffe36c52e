/*
 * Pins the frames, presets and parsing of both device adapters, plus channel naming. adapterFor
 * saves the device type and takes the adapter SetupActivity picked, so those tests also cover
 * _baseActivity's choice. The other tests build adapters directly.
 */
package com.zallalor.aquareef.Data

import android.content.Intent
import com.google.gson.Gson
import com.zallalor.aquareef.Data.colornaming.ColorNameManager
import com.zallalor.aquareef.Data.colornaming.ColorNamingModel
import com.zallalor.aquareef.FireBase.Model.DeviceInfo
import com.zallalor.aquareef.Loopback
import com.zallalor.aquareef.models.AcclimationModel
import com.zallalor.aquareef.models.ScheduleProperty
import com.zallalor.aquareef.models.TimeModel
import com.zallalor.aquareef.ui.SetupActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DataAdapterTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = Loopback.useLoopbackWifi()

    /**
     * Ints keep expected values readable; toByte wraps 232 to the same signed byte the adapters
     * produce.
     */
    private fun frame(vararg bytes: Int) = ByteArray(20).also { bytes.forEachIndexed { i, b -> it[i] = b.toByte() } }

    // The adapter that the screens get for the saved device type.
    private fun adapterFor(isUdp: Boolean): IDataAdapter {
        MyPreference.getPreference(app)
        MyPreference.data.edit().putBoolean("isUdp", isUdp).commit()
        return Robolectric.buildActivity(SetupActivity::class.java, Intent(app, SetupActivity::class.java)).setup().get().dataAdapter
    }

    @Test
    fun pro4Frames() {
        val adapter = adapterFor(false)
        val blue = adapter.getDefaultSchedule().data[3]
        // Start, up, down and stop as hour,minute pairs, then level 50 as two bytes; getByte reads
        // the saved flag, still Pro 4 here.
        assertArrayEquals(frame('d'.code, 9, 30, 10, 30, 20, 30, 21, 30, 0, 50), blue.getByte(app))
        // Pro 4 sends red to violet in field order and leaves dWhite out; 1000 = 3×256+232 and 300
        // = 1×256+44, high byte first.
        assertArrayEquals(frame('m'.code, 3, 232, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 0, 7, 0, 8, 1, 44),
            adapter.prepareManualData(Data('m', 1000, 2, 3, 4, 5, 6, 7, 8, 300)))
        // Each TimeModel value takes two bytes, in constructor order, after code 0x79.
        assertArrayEquals(frame(0x79, 0, 5, 0, 3, 0, 26, 0, 13, 0, 45, 0, 7),
            adapter.prepareSendTimeData(TimeModel(5, 3, 26, 13, 45, 7)))
        assertArrayEquals(frame(0x73, 0, 2, 0, 13, 0, 45, 0, 7), adapter.prepareForwardTimeData(TimeModel(hours = 13, minutes = 45, seconds = 7), 2))
        assertEquals(listOf("SPS", "SPS+LPS Mix", "LPS", "Marine"), adapter.getFavoriteSchedules().map { it.name })
        assertEquals(listOf(10, 10, 10, 10), adapter.getFavoriteSchedules().map { it.data.size })
        // (82-1)/9 = 9 is the moon's block; (91-1)/9 = 10 falls through to the fallback.
        assertEquals(ScheduleProperty(9, 'h'), adapter.getScheduleProperty(82))
        assertEquals(ScheduleProperty(0, 'Ş'), adapter.getScheduleProperty(91))
        assertEquals("Violet" to "#9B59B6", adapter.getNameForKey('B') to adapter.getColorForKey('B'))
    }

    @Test
    fun pro3Frames() {
        val adapter = adapterFor(true)
        assertEquals(Pro3DataAdapter::class.java, adapter.javaClass)
        val schedule = adapter.getDefaultSchedule()
        assertEquals(listOf('a', 'b', 'c', 'd', 'e', 'f', 'g', 'h'), schedule.data.map { it.code })
        // D.White at 10:00, 11:00, 18:30 and 20:00 with level 10.
        assertArrayEquals(frame('f'.code, 10, 0, 11, 0, 18, 30, 20, 0, 0, 10), schedule.data[5].getByte(app))
        // Pro 3 puts dWhite (300 as 1,44) before uv (7), unlike the field order of Data.
        assertArrayEquals(frame('m'.code, 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 1, 44, 0, 7),
            adapter.prepareManualData(Data('m', 1, 2, 3, 4, 5, uv = 7, dWhite = 300)))
        assertEquals(listOf(8, 8, 8, 8), adapter.getFavoriteSchedules().map { it.data.size })
        // (64-1)/9 = 7 gives the moon, and (55-1)/9 = 6 gives 'a'+6 = 'g'.
        assertEquals(ScheduleProperty(7, 'h'), adapter.getScheduleProperty(64))
        assertEquals(ScheduleProperty(6, 'g'), adapter.getScheduleProperty(55))
        assertEquals("D.White" to "#ffc900", adapter.getNameForKey('f') to adapter.getColorForKey('f'))
    }

    @Test
    fun anUnparsableTimeGivesTheZeroFrameAndTheMoonHasItsOwnLayout() {
        val adapter = Pro4DataAdapter()
        // One unparsable time zeroes the whole frame, code byte included.
        assertArrayEquals(ByteArray(20), adapter.getByte(DataSchedule("Red", 'a', "", "9:xx", "10:00", "17:00", "18:00", 3, 0)))
        val moon = DataSchedule("Moon", 'h', "#040404", "01:15", "00:00", "00:00", "07:45", 2, 9)
        moon.isMoon = true
        moon.blue = 1
        // Start 1:15 and stop 7:45 without up or down, then level 2 as two bytes and two further
        // 0,1 pairs.
        assertArrayEquals(frame('h'.code, 1, 15, 7, 45, 0, 2, 0, 1, 0, 1), adapter.getByte(moon))
        // This path gives the moon only its code byte.
        assertArrayEquals(frame('h'.code), adapter.stringToArrayBufferSchedule(moon))
    }

    @Test
    fun manualValuesAreMergedIntoTheScheduleInIndexOrder() {
        val pro4 = Pro4DataAdapter()
        val schedule = pro4.getDefaultSchedule()
        // Reversed, so the merge has to sort by index.
        schedule.data = schedule.data.reversed()
        val merged = pro4.convertManualDataToSchedule(schedule, Data('m', 1, 2, 3, 4, 5, 6, 7, 8, 9))
        // Manual values fill indices 0 to 8 in Data field order; the moon at index 9 keeps its
        // default level 2.
        assertEquals(listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 2), merged.data.map { it.level })
        assertEquals((0..9).toList(), merged.data.map { it.index })

        val pro3 = Pro3DataAdapter()
        val merged3 = pro3.convertManualDataToSchedule(pro3.getDefaultSchedule(), Data('m', 1, 2, 3, 4, 5, uv = 7, dWhite = 6))
        // Named arguments check that dWhite lands at index 5 and uv at index 6.
        assertEquals(listOf(1, 2, 3, 4, 5, 6, 7, 2), merged3.data.map { it.level })

        val short = pro4.getDefaultSchedule()
        short.data = short.data.take(9)
        // With nine of ten entries the same object comes back untouched, red still at 3.
        assertSame(short, pro4.convertManualDataToSchedule(short, Data('m', 1)))
        assertEquals(3, short.data[0].level)
        val short3 = pro3.getDefaultSchedule()
        short3.data = short3.data.take(7)
        assertEquals(3, pro3.convertManualDataToSchedule(short3, Data('m', 1)).data[0].level)
    }

    @Test
    fun theDeviceInfoReplyIsParsed() {
        val adapter = Pro4DataAdapter()
        fun parse(reply: String) = adapter.prepareDeviceInfo(app, reply.toByteArray())
        val info = parse("C,1,SN1,2.0,Model,100W,400,0,5")
        // Comma fields 2 to 8 fill DeviceInfo in a different order; a start value of 0 gives "-".
        assertEquals(DeviceInfo("-", "2.0", "Model", "100W", "400", "SN1", "5 saat"), info)
        // Parsing also saves the result as Gson JSON under DeviceInfo.
        assertEquals(Gson().toJson(info), MyPreference.getPreference(app).getData("DeviceInfo"))
        // The start field is read as seconds: 1700000000 s matches 1700000000000 ms, formatted in
        // the default time zone.
        assertEquals(SimpleDateFormat("dd.MM.yyyy").format(Date(1700000000000)), parse("C,1,S,V,M,W,P,1700000000,0")!!.guaranteeStartingDate)
        assertEquals("-", parse("C,1,S,V,M,W,P,0,0")!!.runningPeriod)
        assertEquals("2 gün 2 saat", parse("C,1,S,V,M,W,P,0,50")!!.runningPeriod)
        assertEquals("1 ay 2 gün 22 saat", parse("C,1,S,V,M,W,P,0,800")!!.runningPeriod)
        // A trailing CR LF is ignored, while a non-numeric period such as "5 h" gives "-".
        assertEquals("5 saat", parse("C,1,S,V,M,W,P,0,5\r\n")!!.runningPeriod)
        assertEquals("-", parse("C,1,S,V,M,W,P,0,5 h")!!.runningPeriod)
        // Eight fields and ten fields both give null.
        assertNull(parse("C,1,S,V,M,W,P,0"))
        assertNull(parse("C,1,S,V,M,W,P,0,5,6"))
    }

    @Test
    fun theAcclimationFrameCarriesTheSettings() {
        val format = SimpleDateFormat("dd.MM.yyyy")
        val model = AcclimationModel(true, 4, 60, format.parse("05.03.2026")!!, format.parse("02.04.2026")!!, 0x0102, 29)
        // Flag 1, then 4 and 60, each date as day, month and two-digit year (2026 gives 26),
        // 0x0102 low byte first as 2,1, then 29.
        assertArrayEquals(frame('t'.code, 1, 4, 60, 5, 3, 26, 2, 4, 26, 2, 1, 29), Pro4DataAdapter().prepareAcclimationData(model))
    }

    @Test
    fun channelNamesAreSavedShortenedAndReset() {
        val names = ColorNameManager(app, false)
        assertEquals(listOf("Red", "Amber", "R.Blue", "Blue", "White", "UV", "Mint", "Cyan", "Violet"), names.getColors(true).map { it.name })
        assertEquals(true, names.saveColor(ColorNamingModel("Sunset(600nm)", 1)))
        assertEquals("Sunset(600nm)", ColorNameManager(app, false).getColors()[1].name)
        // The stored name keeps its suffix, and getColors(true) drops the bracketed part.
        assertEquals("Sunset", names.getColors(true)[1].name)
        // Index 9, one past the nine names, is refused.
        assertEquals(false, names.saveColor(ColorNamingModel("None", 9)))
        names.resetColorNames()
        // Reset restores the full default name, which the shortened list shows as Amber.
        assertEquals("PC Amber", names.getColors()[1].name)
        assertEquals(listOf("Red", "Green", "R.Blue", "Blue", "White", "D.White", "UV"), ColorNameManager(app, true).getColors(true).map { it.name })
    }
}
