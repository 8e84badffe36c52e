package com.zallalor.aquareef.network;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Finds the devices that accept a connection on the device port among the addresses that the
 * splash pings: last octet 100 to 129 and 135 to 139 of the Wi-Fi subnet. Blocks, so it runs off
 * the UI thread.
 */
public class SearchDevice implements ISearchDevice {
    public static final int PORT = 8899;
    private static final int TIMEOUT_MS = 300;

    // The devices of the last search, kept for every screen's clientAdapter.
    public static List<NetworkDevice> found = new ArrayList<>();

    private final IpHelper ipHelper;

    public SearchDevice(Context context) {
        ipHelper = new IpHelper(context);
    }

    @Override
    public List<NetworkDevice> search() {
        String ipStart = ipHelper.getIPstart();
        // Eight threads for 35 addresses at 300 ms each, so a search where nothing answers takes
        // about five rounds, roughly 1.5 s.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<NetworkDevice>> answers = new ArrayList<>();
        for (int i = 100; i < 140; i++) {
            // Skips 130..134, leaving 35 addresses.
            if (i >= 130 && i < 135) continue;
            final String ip = ipStart + i;
            answers.add(pool.submit(() -> {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(ip, PORT), TIMEOUT_MS);
                    NetworkDevice device = new NetworkDevice();
                    device.setIP(ip);
                    device.setPort(String.valueOf(PORT));
                    return device;
                } catch (IOException e) {
                    // Refused or timed-out addresses give null and are dropped below.
                    return null;
                }
            }));
        }
        List<NetworkDevice> devices = new ArrayList<>();
        for (Future<NetworkDevice> answer : answers) {
            try {
                NetworkDevice device = answer.get();
                if (device != null) devices.add(device);
            } catch (Exception ignored) {
            }
        }
        pool.shutdown();
        // Replaced only after every address has finished. Results keep address order, so
        // found.get(0) is the lowest address that answered.
        found = devices;
        return devices;
    }
}
