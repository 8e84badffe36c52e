/*
 * Contract for discovering devices, returned as NetworkDevice entries.
 */
package com.zallalor.aquareef.network;

import java.util.List;

public interface ISearchDevice {
    public List<NetworkDevice> search();
}
