/*
 * Reads the phone's Wi-Fi IPv4 address from WifiManager as dotted text and derives its first three
 * octets as a prefix.
 */
package com.zallalor.aquareef.network;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

public class IpHelper {

    private Context context;

    public IpHelper(Context context) {
        this.context = context;
    }

    // First three octets of the Wi-Fi address, ending with a dot
    public String getIPstart() {
        String ipAddress = getIP();
        if (ipAddress == null) return null;
        Log.i("IP", ipAddress);
        String[] arrIP = ipAddress.split("\\.");
        return arrIP[0] + "." + arrIP[1] + "." + arrIP[2] + ".";
    }

    public String getIP() {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
    }
}
