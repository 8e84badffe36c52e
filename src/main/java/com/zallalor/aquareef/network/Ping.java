/*
 * Reports whether a host, given by name or address, is reachable; any IOException, including an
 * unknown host, gives false.
 */
package com.zallalor.aquareef.network;

import java.io.IOException;
import java.net.InetAddress;

public class Ping {

    // True when the address answers within timeoutMs.
    public static boolean doPing(String ip, int timeoutMs) {
        try {
            return InetAddress.getByName(ip).isReachable(timeoutMs);
        } catch (IOException e) {
            return false;
        }
    }
}
