/*
 * Each exchange opens a fresh socket to one device, sends one frame and, if a reply is wanted,
 * reads it under a two-second timeout. The send overloads fan out over the device list and queue
 * one task per device onto an executor shared by all instances, so failures reach only the log.
 * receive runs the exchange on the caller's thread and asks just the first device; the adapter
 * matters only for turning manual values into a frame.
 */
package com.zallalor.aquareef.network;

import android.util.Log;

import com.zallalor.aquareef.Data.Data;
import com.zallalor.aquareef.Data.IDataAdapter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to each device at its IP and port: over UDP for Pro 3, over TCP for Pro 4. Sends run in
 * order on one background thread; receive blocks and returns an empty array when nothing answers.
 */
public class DataService implements IDataService {
    private static final int TIMEOUT_MS = 2000;
    /**
     * Static, so every instance, including one built for the other device type, queues onto this
     * same thread and frames leave in call order.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    private final boolean isUdp;
    private final IDataAdapter dataAdapter;

    public DataService(boolean isUdp, IDataAdapter dataAdapter) {
        this.isUdp = isUdp;
        this.dataAdapter = dataAdapter;
    }

    @Override
    public void send(List<NetworkDevice> devices, String action) {
        // String actions are encoded with the platform default charset.
        send(devices, action.getBytes());
    }

    @Override
    public void send(List<NetworkDevice> devices, byte[] action) {
        for (NetworkDevice device : devices) {
            send(device, action);
        }
    }

    @Override
    public void send(NetworkDevice device, byte[] action) {
        sender.execute(() -> {
            try {
                exchange(device, action, false);
            } catch (IOException e) {
                Log.e("DataService", "send failed", e);
            }
        });
    }

    @Override
    public byte[] receive(List<NetworkDevice> devices, String action) {
        try {
            return exchange(devices.get(0), action.getBytes(), true);
        } catch (IOException e) {
            // A timeout surfaces as SocketTimeoutException, an IOException subtype, so it lands
            // here too.
            return new byte[0];
        }
    }

    @Override
    public void sendManualData(List<NetworkDevice> devices, Data manualData) {
        send(devices, dataAdapter.prepareManualData(manualData));
    }

    // Sends the frame and, when asked, returns the reply read within the timeout.
    private byte[] exchange(NetworkDevice device, byte[] frame, boolean reply) throws IOException {
        if (device == null) return new byte[0];
        InetAddress address = InetAddress.getByName(device.getIP());
        // A non-numeric port throws NumberFormatException, which the IOException handlers in send
        // and receive do not catch.
        int port = Integer.parseInt(device.getPort());
        // Replies longer than 1024 bytes are cut off.
        byte[] buffer = new byte[1024];
        if (isUdp) {
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.setSoTimeout(TIMEOUT_MS);
                socket.send(new DatagramPacket(frame, frame.length, address, port));
                if (!reply) return new byte[0];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                // Trimmed to the received length, e.g. a 20-byte datagram gives a 20-byte array.
                return Arrays.copyOf(buffer, packet.getLength());
            }
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, port), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            socket.getOutputStream().write(frame);
            if (!reply) return new byte[0];
            // A single read returns what has arrived so far; end of stream gives -1, which max
            // turns into an empty array.
            int length = socket.getInputStream().read(buffer);
            return Arrays.copyOf(buffer, Math.max(length, 0));
        }
    }
}
