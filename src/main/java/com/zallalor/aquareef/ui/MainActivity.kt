/*
 * Shows the active schedule's channels as a list and swaps device fragments in from the menu.
 * _baseActivity's onPostCreate calls initActivity, which sets the adapter and then draws the list;
 * the list is drawn again when the fragment back stack empties and when SetupActivity returns OK.
 * channels and channelNames are parallel lists in row order, which onClicked turns into
 * ColorSetActivity's extras.
 */
package com.zallalor.aquareef.ui

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zallalor.aquareef.Data.DataSchedule
import com.zallalor.aquareef.Data.MyPreference
import com.zallalor.aquareef.Data.Schedule
import com.zallalor.aquareef.Data.colornaming.ColorNameManager
import com.zallalor.aquareef.R
import com.zallalor.aquareef.adapters.OnTapListener
import com.zallalor.aquareef.adapters.SetupAdapter
import com.zallalor.aquareef.ui.Fragment.AboutDeviceFragment
import com.zallalor.aquareef.ui.Fragment.AcclimationFragment
import com.zallalor.aquareef.ui.Fragment.RfFragment

/**
 * Lists the active schedule's channels, each opening ColorSetActivity; the menu opens the device
 * screens and the device type choice.
 */
class MainActivity : _baseActivity(), OnTapListener {

    var progress: ProgressDialog? = null

    // Frame length of both device types.
    val bytesCount = 20

    /**
     * Parallel to channelNames and to the rows: position i in each refers to the same entry.
     */
    private var channels = listOf<DataSchedule>()
    private var channelNames = listOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Fragments hide the list; popping the last one draws it again, making it visible and
        // restoring the title.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) showChannels()
        }
    }

    override fun initActivity() {
        // super sets dataAdapter, which showChannels needs for the default schedule.
        super.initActivity()
        showChannels()
    }

    private fun showChannels() {
        supportActionBar?.setTitle(R.string.app_name)
        // Stored as Gson JSON; with nothing saved, the device type's default schedule is shown.
        val stored = MyPreference.getPreference(this).getData("ActiveSchedule")
        val schedule = if (stored == null) dataAdapter.getDefaultSchedule() else Gson().fromJson(stored, Schedule::class.java)
        val names = ColorNameManager(this, isUdp()).getColors(true)
        // Sorting by index puts rows in channel order, whatever order the stored list has.
        channels = schedule.data.sortedBy { it.index }
        // The moon is named directly because its index lies past the name list: Pro 3 has seven
        // names for indices 0 to 6 and its moon at index 7.
        channelNames = channels.map { if (it.code == 'h') "Moon" else names[it.index].name }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.visibility = View.VISIBLE
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = SetupAdapter(channelNames, this)
    }

    override fun onClicked(position: Int) {
        val intent = Intent(this, ColorSetActivity::class.java)
        intent.putExtra("color", channelNames[position])
        intent.putExtra("colorIndex", channels[position].index)
        intent.putExtra("colorCode", channels[position].code)
        startActivity(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        listOf(R.string.about_device, R.string.acclimation_title, R.string.rf_settings, R.string.device_type).forEach {
            // The string resource id serves as both item id and title, so onOptionsItemSelected
            // matches on R.string values.
            menu.add(Menu.NONE, it, Menu.NONE, it)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.string.about_device -> showFragment(AboutDeviceFragment())
            R.string.acclimation_title -> showFragment(AcclimationFragment())
            R.string.rf_settings -> showFragment(RfFragment())
            R.string.device_type -> startActivityForResult(Intent(this, SetupActivity::class.java).putExtra("isFromStartup", false), SELECT_TYPE)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun showFragment(fragment: Fragment) {
        // Hidden so the fragment container shows; addToBackStack lets back return here through the
        // listener set in onCreate.
        findViewById<View>(R.id.recyclerView).visibility = View.GONE
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).addToBackStack(null).commit()
    }

    // A new device type brings its own adapters and channels.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as a cancel, keeps the current adapter and list.
        if (requestCode == SELECT_TYPE && resultCode == RESULT_OK) initActivity()
    }

    fun dismissProgressDialog() {
        progress?.dismiss()
    }

    // The letter repeated to the frame length: the request that the device answers.
    fun createRepeatedLetters(letter: String): String = letter.repeat(bytesCount)

    companion object {
        // Tags the SetupActivity request so onActivityResult can recognise its result.
        private const val SELECT_TYPE = 1
    }
}
