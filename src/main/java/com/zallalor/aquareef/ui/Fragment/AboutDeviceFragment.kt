/*
 * Shows information read from the connected device. initFragment binds the views and sends a
 * silent first request, and the receive button sends the same request with a timed progress
 * dialog. Replies come in through onReceived. The activity's data adapter turns each reply into a
 * DeviceInfo, and when that works the list gets a fresh single-row adapter and the guarantee and
 * uptime texts are updated.
 */
package com.zallalor.aquareef.ui.Fragment

import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.zallalor.aquareef.FireBase.Model.DeviceInfo
import com.zallalor.aquareef.R
import com.zallalor.aquareef.utils.OnDataReadListener

class AboutDeviceFragment : _baseFragment(), OnDataReadListener {

    /**
     * Starts as an empty DeviceInfo so the adapter built in initFragment has an object to bind
     * before any reply arrives.
     */
    var deviceInfo = DeviceInfo()

    lateinit var listView: ListView
    lateinit var adapter: DeviceInfoAdapter
    lateinit var receiveButton: Button
    lateinit var guaranteeText: TextView
    lateinit var upTimeText: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setActionBarText(getString(R.string.about_device))
        return inflater.inflate(R.layout.fragment_about_device, container, false)
    }

    override fun initFragment() {
        listView = activity.findViewById(R.id.lv_about_device)
        receiveButton = activity.findViewById(R.id.about_device_receive)
        guaranteeText = activity.findViewById(R.id.guaranteeText)
        upTimeText = activity.findViewById(R.id.upTimeText)


        // A dash is shown until the first successful reply replaces both texts.
        upTimeText.text = "-"
        guaranteeText.text = "-"

        receiveButton.setOnClickListener {
            readData()
        }

        adapter = DeviceInfoAdapter(activity.applicationContext, R.layout.row_device_info, deviceInfo)
        listView.adapter = adapter

        // The first request passes true, so opening the screen shows no progress dialog.
        readData(true)
        activity.invalidateOptionsMenu()
    }


    private fun readData(isFirst: Boolean = false) {
        // Exceptions from building or sending the request are caught and dropped, so a manual read
        // still shows the dialog below.
        try {
            val dataToSend = createRepeatedLetters("C")
            activity.clientAdapter.receive(this, dataToSend)
        } catch (exception: Exception) {
        }

        if(!isFirst) {
            activity.progress = ProgressDialog.show(context, getString(R.string.about_device), getString(R.string.gonderiliyor), true)

            // The dialog closes after a fixed 3500 ms, whether or not a reply has arrived.
            Handler().postDelayed({
                activity.dismissProgressDialog()
            }, 3500)
        }
    }

    fun processReceivedData(data:ByteArray){
        val deviceInfo = activity.dataAdapter.prepareDeviceInfo(activity, data)
        if (deviceInfo != null) {
            this.deviceInfo = deviceInfo
            // A new adapter is needed because DeviceInfoAdapter keeps the DeviceInfo it was built
            // with and never reads this field.
            adapter = DeviceInfoAdapter(activity.applicationContext, R.layout.row_device_info, deviceInfo)
            listView.adapter = adapter

            guaranteeText.text = deviceInfo.guaranteeStartingDate
            upTimeText.text = deviceInfo.runningPeriod
        }
    }

    override fun onReceived(data: ByteArray,tag : Int) {
        // Empty replies are ignored, so the values already on screen stay.
        if(data.isNotEmpty())
            this.processReceivedData(data)
    }
}
