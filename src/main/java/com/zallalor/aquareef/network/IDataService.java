package com.zallalor.aquareef.network;

import com.zallalor.aquareef.Data.Data;

import java.util.List;

/**
 * Every send and receive takes the target devices explicitly; the service holds no device list of
 * its own.
 */
public interface IDataService {
    public void send(List<NetworkDevice> ndi, String action);

    public void send(List<NetworkDevice> ndi, byte[] action);

    public void send(NetworkDevice nd, byte[] action);

    public byte[] receive(List<NetworkDevice> ndi, String action);

    public void sendManualData(List<NetworkDevice> ndi, Data manualData);
}
