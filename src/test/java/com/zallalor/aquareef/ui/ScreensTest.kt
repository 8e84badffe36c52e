package com.zallalor.aquareef.ui

import android.app.Activity
import android.app.Application
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ListView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import belka.us.androidtoggleswitch.widgets.ToggleSwitch
import com.google.gson.Gson
import com.zallalor.aquareef.Data.MyPreference
import com.zallalor.aquareef.Data.Pro3DataAdapter
import com.zallalor.aquareef.Data.Schedule
import com.zallalor.aquareef.Loopback
import com.zallalor.aquareef.R
import com.zallalor.aquareef.network.SearchDevice
import device.StandInDevice
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var device: StandInDevice

    @Before
    fun setUp() {
        Loopback.useLoopbackWifi()
        device = Loopback.startDevice()
        SearchDevice(app).search()
    }

    @After
    fun tearDown() = device.stop()

    private fun save(isUdp: Boolean) {
        MyPreference.getPreference(app)
        // commit writes synchronously, so the screens built next read these values.
        MyPreference.data.edit().putBoolean("userHasSelectType", true).putBoolean("isUdp", isUdp).commit()
    }

    /**
     * Parses the "ActiveSchedule" JSON string kept in preferences back into a Schedule with Gson.
     */
    private fun activeSchedule() = Gson().fromJson(MyPreference.getPreference(app).getData("ActiveSchedule"), Schedule::class.java)

    /**
     * Runs the main looper's tasks due within the given time; with 0, only those due now.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * A RecyclerView binds no rows until it is measured and laid out. The 1000 by 2000 box leaves
     * room for the rows the tests tap, so findViewHolderForAdapterPosition finds them.
     */
    private fun tapRow(activity: Activity, position: Int) {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Waits up to five seconds; if no frame arrives, !! fails the test.
     */
    private fun nextFrame(): ByteArray = device.received.poll(5, TimeUnit.SECONDS)!!

    @Test
    fun theSplashOpensTheTypeChoiceFirstAndThenTheMainScreen() {
        val first = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Moves the clock 3.5 seconds ahead so the splash's delayed start runs.
        idle(3500)
        // No type is saved yet, so the first run goes to SetupActivity marked as coming from
        // startup.
        val setup = shadowOf(first).nextStartedActivity
        assertEquals(SetupActivity::class.java.name, setup.component!!.className)
        assertTrue(setup.getBooleanExtra("isFromStartup", false))

        // Once a type is saved, a second splash goes straight to MainActivity.
        save(false)
        val destroyed = mutableListOf<Activity>()
        // Records each destroyed activity, to check when the splash is destroyed.
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(activity: Activity) { destroyed.add(activity) }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val second = controller.get()
        idle(3500)
        assertEquals(MainActivity::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
        // The next screen pauses the splash, which is destroyed only when it is closed.
        controller.pause().stop()
        assertEquals(emptyList<Activity>(), destroyed)
        controller.destroy()
        assertEquals(listOf(second), destroyed)
    }

    @Test
    fun choosingPro3SavesItAndOpensTheMainScreenOrReturnsTheChoice() {
        // From startup, row 0 is Pro3. It saves the choice with isUdp true and Pro3's default
        // schedule, opens MainActivity and finishes.
        val fromStart = Robolectric.buildActivity(SetupActivity::class.java, Intent(app, SetupActivity::class.java).putExtra("isFromStartup", true)).setup().get()
        tapRow(fromStart, 0)
        assertTrue(MyPreference.data.getBoolean("userHasSelectType", false))
        assertTrue(MyPreference.data.getBoolean("isUdp", false))
        assertEquals(Gson().toJson(Pro3DataAdapter().getDefaultSchedule()), MyPreference.getPreference(app).getData("ActiveSchedule"))
        assertEquals(MainActivity::class.java.name, shadowOf(fromStart).nextStartedActivity.component!!.className)
        assertTrue(fromStart.isFinishing)

        // Opened from inside the app, row 1 only returns RESULT_OK with isUdp false and starts no
        // screen.
        val inside = Robolectric.buildActivity(SetupActivity::class.java, Intent(app, SetupActivity::class.java).putExtra("isFromStartup", false)).setup().get()
        tapRow(inside, 1)
        assertEquals(Activity.RESULT_OK, shadowOf(inside).resultCode)
        assertFalse(shadowOf(inside).resultIntent.getBooleanExtra("isUdp", true))
        assertEquals(null, shadowOf(inside).nextStartedActivity)
    }

    @Test
    fun theMainScreenListsTheChannelsAndFollowsANewDeviceType() {
        save(false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Row 9 is the "Moon" channel, with index 9 and code 'h'. Row 2 is "R.Blue".
        tapRow(main, 9)
        val channel = shadowOf(main).nextStartedActivity
        assertEquals(ColorSetActivity::class.java.name, channel.component!!.className)
        assertEquals("Moon", channel.getStringExtra("color"))
        assertEquals(9, channel.getIntExtra("colorIndex", 0))
        assertEquals('h', channel.getCharExtra("colorCode", ' '))
        tapRow(main, 2)
        assertEquals("R.Blue", shadowOf(main).nextStartedActivity.getStringExtra("color"))
        // Opening About and pressing back must bring the channel list and the app title back.
        shadowOf(main).clickMenuItem(R.string.about_device)
        idle()
        main.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(View.VISIBLE, main.findViewById<RecyclerView>(R.id.recyclerView).visibility)
        assertEquals(app.getString(R.string.app_name), main.supportActionBar!!.title)

        // The device-type item opens SetupActivity for a result, not marked as from startup.
        shadowOf(main).clickMenuItem(R.string.device_type)
        val choice = shadowOf(main).nextStartedActivityForResult
        assertFalse(choice.intent.getBooleanExtra("isFromStartup", true))
        // Preferences are set as SetupActivity would set them, then the result is delivered. The
        // screen must switch to the Pro3 adapter and its 8 channels.
        save(true)
        MyPreference.getPreference(app).setData("ActiveSchedule", Pro3DataAdapter().getDefaultSchedule())
        shadowOf(main).receiveResult(choice.intent, Activity.RESULT_OK, Intent().putExtra("isUdp", true))
        assertTrue(main.dataAdapter is Pro3DataAdapter)
        assertEquals(8, main.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    /**
     * Opens ColorSetActivity for the given channel index, named "Blue" with code 'd'.
     */
    private fun colorSet(colorIndex: Int) = Robolectric.buildActivity(ColorSetActivity::class.java,
        Intent(app, ColorSetActivity::class.java).putExtra("color", "Blue").putExtra("colorIndex", colorIndex).putExtra("colorCode", 'd')).setup().get()

    /**
     * Opens the row's time dialog, sets the time and presses OK, as a user would.
     */
    private fun pickTime(activity: Activity, row: Int, hour: Int, minute: Int) {
        activity.findViewById<View>(row).performClick()
        val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        dialog.updateTime(hour, minute)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun aChannelIsEditedCheckedSavedAndSent() {
        save(false)
        val edit = colorSet(3)
        // The level starts at 50; two taps on redPlus and one on minus give 50+1+1-1 = 51.
        assertEquals("50", edit.findViewById<TextView>(R.id.color_texLevel).text.toString())
        edit.findViewById<View>(R.id.redPlus).performClick()
        edit.findViewById<View>(R.id.redPlus).performClick()
        edit.findViewById<View>(R.id.minus).performClick()
        assertEquals(51, edit.findViewById<SeekBar>(R.id.color_seek).progress)
        // The stop time is set to 22:15 first. Then a raise time of 8:00 is refused with a toast,
        // and the raise time stays 10:30.
        pickTime(edit, R.id.color_stop, 22, 15)
        pickTime(edit, R.id.color_up, 8, 0)
        assertEquals(app.getString(R.string.raise_time_range_check), ShadowToast.getTextOfLatestToast())
        assertEquals("10:30", edit.findViewById<TextView>(R.id.color_txtUp).text.toString())
        // OK stores the new stop time and level in slot 3 of the active schedule and closes the
        // screen.
        edit.findViewById<Button>(R.id.color_btn_ok).performClick()
        val saved = activeSchedule().data[3]
        assertEquals("22:15" to 51, saved.stop to saved.level)
        assertTrue(edit.isFinishing)

        val send = colorSet(3)
        send.findViewById<Button>(R.id.color_btn_send).performClick()
        // Only the first 11 bytes are compared: the code 'd', four hour-minute pairs ending with
        // the saved 22:15, then 0 and the level 51.
        assertArrayEquals(byteArrayOf('d'.code.toByte(), 9, 30, 10, 30, 20, 30, 22, 15, 0, 51), nextFrame().copyOf(11))
    }

    @Test
    fun anUnknownChannelShowsTheToastAndCloses() {
        save(false)
        // Index 42 matches no channel, so the screen shows the error toast and finishes.
        val edit = colorSet(42)
        assertEquals("Bir sorun ile karşılaşıldı.", ShadowToast.getTextOfLatestToast())
        assertTrue(edit.isFinishing)
    }

    /**
     * Opens the main screen with UDP off, picks a menu item, then runs what the click posted to
     * the main looper.
     */
    private fun mainWith(menuItem: Int): MainActivity {
        save(false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(menuItem)
        idle()
        return main
    }

    @Test
    fun aboutDeviceIsFilledFromTheDevice() {
        val main = mainWith(R.string.about_device)
        assertEquals(app.getString(R.string.about_device), main.supportActionBar!!.title)
        // The device info arrives on a background thread, so the test waits until either field has
        // left its "-" placeholder.
        Loopback.waitFor { main.findViewById<TextView>(R.id.upTimeText).text != "-" || main.findViewById<TextView>(R.id.guaranteeText).text != "-" }
        val list = main.findViewById<ListView>(R.id.lv_about_device)
        val row = list.adapter.getView(0, null, list)
        assertEquals("SI-0001", row.findViewById<TextView>(R.id.tv_serial_number).text.toString())
        assertEquals("120W", row.findViewById<TextView>(R.id.tv_watt_info).text.toString())
    }

    @Test
    fun acclimationIsSentAndReadBack() {
        val main = mainWith(R.string.acclimation_title)
        // Drops the frame sent when the screen opened, so the next poll gets the send.
        nextFrame()
        main.findViewById<SwitchCompat>(R.id.status_switch).isChecked = true
        val weeks = main.findViewById<ToggleSwitch>(R.id.acclimation_group)
        assertEquals(listOf("1 Hafta", "2 Hafta", "4 Hafta", "6 Hafta"), weeks.labels)
        // Child 2 is "4 Hafta", and spinner position 59 stands for 60.
        weeks.getChildAt(2).performClick()
        main.findViewById<Spinner>(R.id.spinner).setSelection(59)
        idle()
        val cyan = main.findViewById<CheckBox>(R.id.cyanCheckBox)
        cyan.isChecked = false
        main.findViewById<Button>(R.id.acclimation_send).performClick()
        val sent = nextFrame()
        // Byte 1 is the switch (on), byte 2 the 4 weeks and byte 3 the 60. Bytes 10 and 11 hold
        // the colour mask with cyan cleared.
        assertArrayEquals(byteArrayOf('t'.code.toByte(), 1, 4, 60), sent.copyOf(4))
        assertArrayEquals(byteArrayOf(0x7F, 0x01), sent.copyOfRange(10, 12))
        idle(2000)

        // The controls are changed before the read, so they can only return to the sent values if
        // the device's reply is applied.
        weeks.getChildAt(0).performClick()
        cyan.isChecked = true
        main.findViewById<Button>(R.id.acclimation_read).performClick()
        Loopback.waitFor { weeks.checkedTogglePosition == 2 }
        assertEquals("% 60", main.findViewById<TextView>(R.id.current_brightness_text).text.toString())
        assertFalse(cyan.isChecked)
        assertTrue(main.findViewById<CheckBox>(R.id.violetCheckBox).isChecked)
        // Sent again unchanged, the frame keeps the four weeks' 28 days.
        nextFrame()
        main.findViewById<Button>(R.id.acclimation_send).performClick()
        val resent = nextFrame()
        assertEquals(4, resent[2].toInt())
        assertEquals(28, resent[12].toInt())
    }

    @Test
    fun rfGroupsAreListedAndTheSettingIsSent() {
        val main = mainWith(R.string.rf_settings)
        val groups = main.findViewById<RecyclerView>(R.id.rfInfoRecyclerView)
        Loopback.waitFor { groups.adapter != null }
        assertEquals(1, groups.adapter!!.itemCount)
        main.findViewById<Spinner>(R.id.rf_group_spinner).setSelection(5)
        idle()
        main.findViewById<Switch>(R.id.rf_master_switch).isChecked = true
        // Drops one earlier frame so the next poll sees the send.
        nextFrame()
        main.findViewById<Button>(R.id.rf_send_button).performClick()
        assertArrayEquals(byteArrayOf('R'.code.toByte(), 1, 5), nextFrame().copyOf(3))

        val firstList = groups.adapter
        main.findViewById<Button>(R.id.rf_read_button).performClick()
        // A read replaces the adapter, so the test waits for a new instance rather than for a
        // change in content.
        Loopback.waitFor { groups.adapter !== firstList }
        groups.measure(0, 0)
        groups.layout(0, 0, 1000, 1000)
        val row = groups.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("5", row.findViewById<TextView>(R.id.tv_groupNumber).text.toString())
        assertEquals(app.getString(R.string.aquareef_yes), row.findViewById<TextView>(R.id.tv_masterText).text.toString())
        assertEquals(1, groups.itemDecorationCount)
    }
}
