package com.zallalor.aquareef

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Looper
import device.StandInDevice
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import java.net.InetAddress

object Loopback {
    // The app's Wi-Fi address is this machine, so every ping, search and frame stays on loopback.
    fun useLoopbackWifi() {
        val wifi = RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"))
        shadowOf(wifi).setConnectionInfo(info)
    }

    /**
     * The default is the address the tests treat as the device; port 8899 matches the port every
     * test link sets.
     */
    fun startDevice(address: String = "127.0.0.100"): StandInDevice {
        val device = StandInDevice()
        device.start(address, 8899)
        return device
    }

    // Replies arrive on background threads and are handed on through the main looper.
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Runs what replies posted to the main looper, or the condition could never turn true;
            // after five seconds check throws IllegalStateException.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
