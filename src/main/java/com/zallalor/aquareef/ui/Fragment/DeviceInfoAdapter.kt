/*
 * Shows one DeviceInfo as a single list row. getCount is fixed at 1, and getView fills the row
 * layout's five text views from the object passed in. It ignores position and the ArrayAdapter's
 * own item list, which is never filled.
 */
package com.zallalor.aquareef.ui.Fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.zallalor.aquareef.FireBase.Model.DeviceInfo
import com.zallalor.aquareef.R

class DeviceInfoAdapter(private val activityContext: Context, private val resource: Int, private val itemInfo: DeviceInfo) : ArrayAdapter<DeviceInfo>(activityContext, resource) {

    /**
     * A new row is inflated on every call because convertView is not reused. Every field comes
     * from itemInfo, so position makes no difference.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater = LayoutInflater.from(activityContext)
        val view = layoutInflater.inflate(resource, null, true)

        val serialNumberView = view.findViewById<TextView>(R.id.tv_serial_number)
        val versionNumberView = view.findViewById<TextView>(R.id.tv_version_number)
        val modelNameView = view.findViewById<TextView>(R.id.tv_model_name)
        val wattInfoView = view.findViewById<TextView>(R.id.tv_watt_info)
        val parInfoView = view.findViewById<TextView>(R.id.tv_par_info)

        serialNumberView.text = itemInfo.serialNumber
        versionNumberView.text = itemInfo.versionNumber
        modelNameView.text = itemInfo.modelName
        wattInfoView.text = itemInfo.wattInfo
        parInfoView.text = itemInfo.parInfo

        return view
    }

    /**
     * The adapter always reports exactly one row, so the list shows only the DeviceInfo given to
     * the constructor.
     */
    override fun getCount(): Int {
        return 1
    }
}
