/*
 * Stand-in for the LED device: not its firmware, only enough of it for the app to talk to. It
 * listens on TCP and UDP at the loopback address and port given, prints every frame it receives,
 * keeps the last acclimation ('t') and RF ('R') settings and answers the app's requests:
 * ">" with the acclimation settings, "F" with "F,group,master" and "C" with its device info.
 * Run: java stubs/device/StandInDevice.java 127.0.0.100 8899
 */
package device;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class StandInDevice {
    // Every frame received, oldest first.
    public final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();

    private final long startMillis = System.currentTimeMillis();
    private final byte[] acclimation = new byte[14];
    private int master = 0;
    private int group = 1;
    private ServerSocket tcp;
    private DatagramSocket udp;

    public static void main(String[] args) throws Exception {
        new StandInDevice().start(args[0], Integer.parseInt(args[1]));
        Thread.currentThread().join();
    }

    public void start(String address, int port) throws IOException {
        InetAddress host = InetAddress.getByName(address);
        tcp = new ServerSocket(port, 50, host);
        udp = new DatagramSocket(port, host);
        acclimation[0] = '>';
        System.out.println("Stand-in device on " + address + ":" + port + " (TCP and UDP)");
        daemon(this::serveTcp);
        daemon(this::serveUdp);
    }

    public void stop() throws IOException {
        tcp.close();
        udp.close();
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    private void serveTcp() {
        while (!tcp.isClosed()) {
            try {
                Socket socket = tcp.accept();
                daemon(() -> {
                    try (Socket client = socket; InputStream in = client.getInputStream()) {
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = in.read(buffer)) > 0) {
                            byte[] reply = answer(Arrays.copyOf(buffer, length));
                            if (reply != null) client.getOutputStream().write(reply);
                        }
                    } catch (IOException ignored) {
                    }
                });
            } catch (IOException ignored) {
            }
        }
    }

    private void serveUdp() {
        byte[] buffer = new byte[1024];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                byte[] reply = answer(Arrays.copyOf(buffer, packet.getLength()));
                if (reply != null) udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized byte[] answer(byte[] frame) {
        System.out.println("received '" + (char) frame[0] + "' " + Arrays.toString(frame));
        received.add(frame);
        switch (frame[0]) {
            case 't':
                // on, weeks, starting brightness, start and end dates, colour mask, days
                System.arraycopy(frame, 1, acclimation, 1, Math.min(12, frame.length - 1));
                // the current brightness: this stand-in holds the starting one
                acclimation[13] = acclimation[3];
                return null;
            case 'R':
                master = frame[1];
                group = frame[2];
                return null;
            case '>':
                return acclimation.clone();
            case 'F':
                return ("F," + group + "," + master).getBytes();
            case 'C':
                // nine fields: code, type, serial, version, model, watt, PAR, start of guarantee
                // in Unix seconds, hours running
                long hours = (System.currentTimeMillis() - startMillis) / 3_600_000;
                return ("C,1,SI-0001,1.0,Stand-in,120W,PAR 400," + startMillis / 1000 + "," + hours).getBytes();
            default:
                return null;
        }
    }
}
