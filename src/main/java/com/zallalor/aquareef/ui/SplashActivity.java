/*
 * Shows a splash screen that, while a 3.5 second timer runs, pings part of the local Wi-Fi subnet
 * and then opens either the main screen or the setup screen. onCreate starts one thread that calls
 * fastPing, which starts seven more threads, each handing pingRange a slice of last octets.
 * pingRange builds each host address from the device's own Wi-Fi IP. The timer and the scan are
 * independent, so startApp runs whether or not the pings have finished, and the screen it opens
 * depends on the userHasSelectType preference.
 */
package com.zallalor.aquareef.ui;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;

import com.zallalor.aquareef.Data.MyPreference;
import com.zallalor.aquareef.network.Ping;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initNetwork();
        // The no-argument Handler binds to the calling thread's looper, here the main thread, so
        // startApp runs on the UI thread 3500 ms after creation.
        new Handler().postDelayed(this::startApp, 3500);
    }

    public void startApp() {
        Intent intent;
        // A stored true goes straight to MainActivity; false, including a missing key, opens
        // SetupActivity with the isFromStartup extra set.
        if (userHasSelectType()) {
            intent = new Intent(SplashActivity.this, MainActivity.class);
        } else {
            intent = new Intent(SplashActivity.this, SetupActivity.class);
            intent.putExtra("isFromStartup", true);
        }
        startActivity(intent);
    }

    public boolean userHasSelectType() {
        // The returned value is discarded; the read below depends on the state this call leaves in
        // MyPreference, so it must come first.
        MyPreference.getPreference(getApplicationContext());
        return MyPreference.data.getBoolean("userHasSelectType", false);
    }

    private void initNetwork() {
        // fastPing starts its workers from this thread rather than from onCreate on the main
        // thread.
        new Thread(new Runnable()
        {
            public void run() {
                fastPing();
            }
        }
        ).start();
    }

    public void fastPing() {
        // Each array is a [start, end) pair of last octets. Together they cover 100 to 129 and 135
        // to 139, so 130 to 134 are never pinged.
        final int[] RANGE_100_105 = new int[]{100, 105};
        final int[] RANGE_105_110 = new int[]{105, 110};
        final int[] RANGE_110_115 = new int[]{110, 115};
        final int[] RANGE_115_120 = new int[]{115, 120};
        final int[] RANGE_120_125 = new int[]{120, 125};
        final int[] RANGE_125_130 = new int[]{125, 130};
        final int[] RANGE_135_140 = new int[]{135, 140};

        // pinging 100-105
        new Thread() {
            public void run() {
                try {
                    pingRange(RANGE_100_105);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

        // pinging 105-110
        new Thread() {
            public void run() {
                try {
                    pingRange(RANGE_105_110);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

        // pinging 110-115
        new Thread() {
            public void run() {
                try {
                    pingRange(RANGE_110_115);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

        // pinging 115-120
        new Thread() {
            public void run() {
                try {
                    pingRange(RANGE_115_120);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

        // pinging 120-125
        new Thread() {
            public void run() {
                try {
                    pingRange(RANGE_120_125);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

        // pinging 125-130
        new Thread() {
            public void run() {
                try {
                    pingRange(RANGE_125_130);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

        // The last worker, for the slice above the skipped octets.
        new Thread() {
            public void run() {
                try {
                    pingRange(RANGE_135_140);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // Pings the hosts of the local subnet whose last octet lies in [range[0], range[1])
    public void pingRange(int[] range) throws InterruptedException {

        WifiManager wifiManager = (WifiManager) getSystemService(Service.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int intaddr = wifiInfo.getIpAddress();
        String byteaddr = Formatter.formatIpAddress(intaddr);
        // Cutting at the last dot keeps the first three octets, so an address a.b.c.d becomes
        // a.b.c, and each host pinged is a.b.c plus the loop's octet.
        byteaddr = byteaddr.substring(0, byteaddr.lastIndexOf("."));

        for (int i = range[0]; i < range[1]; i++) {
            // The one-second sleep comes before every ping, so a five-octet slice takes at least
            // five seconds while the seven slices run in parallel; an interrupt ends the slice and
            // is caught in its worker.
            Thread.sleep(1000);
            Ping.doPing(byteaddr + '.' + i, 300);
        }
    }

    @Override
    protected void onDestroy() {
        // clear() calls super.onDestroy(), so the teardown runs once, when this screen is destroyed.
        clear();
    }

    public void clear() {
        super.onDestroy();
        // Both calls only ask the runtime to collect garbage, and it may ignore the request.
        System.gc();
        Runtime.getRuntime().gc();
    }
}
