/*
 * Reads and sets RF group settings on the device. initFragment fills the spinner list, binds the
 * views and asks for RF data by sending repeated "F" letters. The reply comes back through
 * onReceived, is parsed into RfInfoModel rows and is shown in the RecyclerView. Choosing a group
 * in the spinner stores selectedChannel and enables the send button. The send button then sends an
 * 'R' packet carrying the master switch state and that channel.
 */
package com.zallalor.aquareef.ui.Fragment

import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zallalor.aquareef.R
import com.zallalor.aquareef.adapters.RfInfoAdapter
import com.zallalor.aquareef.models.RfInfoModel
import com.zallalor.aquareef.utils.OnDataReadListener

class RfFragment : _baseFragment(), AdapterView.OnItemSelectedListener, OnDataReadListener {
    private lateinit var spinner: Spinner
    private lateinit var switch: Switch
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RfInfoAdapter
    private lateinit var rfSendButton: Button
    private lateinit var rfReadButton: Button

    /**
     * Index 0 holds the "choose" placeholder, so indices 1 to 30 line up with group numbers.
     */
    private val groupDataList: MutableList<String> = mutableListOf()
    /**
     * Stays null until a real group is picked, and send clicks do nothing while it is null.
     */
    private var selectedChannel: Byte? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setActionBarText(getString(R.string.rf_settings))
        return inflater.inflate(R.layout.fragment_rf_settings, container, false)
    }

    override fun initFragment() {
        initGroupData()
        initView()
        readRFData()
        activity.invalidateOptionsMenu()
    }

    private fun initGroupData() {
        groupDataList.add(getString(R.string.choose))
        for (i in 1..30) {
            groupDataList.add(getString(R.string.rf_group_name, i))
        }
    }

    private fun initView() {
        rfSendButton = activity.findViewById(R.id.rf_send_button)
        rfReadButton = activity.findViewById(R.id.rf_read_button)
        spinner = activity.findViewById(R.id.rf_group_spinner)
        recyclerView = activity.findViewById(R.id.rfInfoRecyclerView)
        switch = activity.findViewById(R.id.rf_master_switch)

        val spinnerAdapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, groupDataList)
        spinner.adapter = spinnerAdapter
        spinner.onItemSelectedListener = this

        rfSendButton.setOnClickListener {
            // With no channel chosen, the click does nothing.
            selectedChannel?.let { channel ->
                val dataByte = ByteArray(bytesCount).toMutableList()
                dataByte[0] = 'R'.toByte()
                // "1".toByte() parses the string as a number, so this byte holds 1 or 0, not the
                // digit's character code. Byte 0, by contrast, is the character code of 'R'. Bytes
                // after index 2 stay zero.
                dataByte[1] = (if (switch.isChecked) "1" else "0").toByte()
                // The channel is the spinner position. For example, picking the entry at position
                // 3 sends byte 3.
                dataByte[2] = channel

                activity.sendDataDevice(dataByte.toByteArray())
                activity.progress = ProgressDialog.show(activity, getString(R.string.rf_settings), getString(R.string.gonderiliyor), true)
                // The dialog closes after a fixed 1500 ms and does not wait for any answer from
                // the device.
                Handler().postDelayed({ activity.dismissProgressDialog() }, 1500)
            }
        }

        rfReadButton.setOnClickListener { readRFData() }
    }

    private fun readRFData() {
        val dataToSend = activity.createRepeatedLetters("F")
        activity.clientAdapter.receive(this, dataToSend)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Picking the placeholder leaves the earlier channel and button state as they were.
        if (position != 0) {
            selectedChannel = position.toByte()
            rfSendButton.isEnabled = true
        }
    }

    override fun onReceived(data: ByteArray, tag: Int) {
        if (data.isNotEmpty()) {
            processReceivedData(data)
        }
    }

    private fun processReceivedData(data: ByteArray) {
        // The reply is split on "F,". For example, "F,1,1F,2,0" becomes "", "1,1" and "2,0".
        // drop(1) removes the text before the first marker. Each piece is then split on commas,
        // giving the group number in parts[0] and the on state when parts[1] is "1".
        val rfInfoList = String(data)
            .split("F,")
            .drop(1)
            .mapNotNull { line ->
                val parts = line.split(",")
                // Pieces with fewer than two fields give no row.
                if (parts.size >= 2) {
                    RfInfoModel(parts[1] == "1", parts[0].toInt())
                } else null
            }
        setupRecyclerView(rfInfoList)
    }

    private fun setupRecyclerView(rfInfoList: List<RfInfoModel>) {
        activity.findViewById<TextView>(R.id.group_title).visibility = View.VISIBLE
        recyclerView.visibility = View.VISIBLE
        // Each read replaces the layout manager and the adapter with new ones built from the
        // latest list.
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        val dividerItemDecoration = DividerItemDecoration(recyclerView.context, LinearLayoutManager.VERTICAL)
        // The divider is added on the first read only, so repeated reads keep one.
        if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(dividerItemDecoration)

        adapter = RfInfoAdapter(rfInfoList)
        recyclerView.adapter = adapter
    }
}
