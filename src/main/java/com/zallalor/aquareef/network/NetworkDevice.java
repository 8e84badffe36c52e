/*
 * Plain holder for a device's IP address, MAC address and port, all kept as strings and left null
 * until set.
 */
package com.zallalor.aquareef.network;

public class NetworkDevice {
    private String IP;
    private String Mac;
    private String Port;

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public String getPort() {
        return Port;
    }

    public void setPort(String port) {
        Port = port;
    }

    public String getMac() {
        return Mac;
    }

    public void setMac(String mac) {
        Mac = mac;
    }
}
