/*
 * Contract for talking to network devices: sending text or byte commands to one or several
 * devices, reading a byte reply, and sending manual Data.
 */
package com.zallalor.aquareef.network;

import com.zallalor.aquareef.Data.Data;

import java.util.List;

public interface IDataService {
    public void send(List<NetworkDevice> devices, String action);

    public void send(List<NetworkDevice> devices, byte[] action);

    public void send(NetworkDevice device, byte[] action);

    public byte[] receive(List<NetworkDevice> devices, String action);

    public void sendManualData(List<NetworkDevice> devices, Data manualData);
}
