package com.zallalor.aquareef.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zallalor.aquareef.Data.IDataAdapter;
import com.zallalor.aquareef.Data.MyPreference;
import com.zallalor.aquareef.Data.Pro3DataAdapter;
import com.zallalor.aquareef.Data.Pro4DataAdapter;
import com.zallalor.aquareef.network.DataService;
import com.zallalor.aquareef.network.IsAquaReefDevice;
import com.zallalor.aquareef.network.NetworkDevice;
import com.zallalor.aquareef.network.SearchDevice;

import java.util.List;

/**
 * Holds the saved device type's data adapter and the link to the device that a search found.
 */
public class _baseActivity extends AppCompatActivity {

    public IDataAdapter dataAdapter;
    public IsAquaReefDevice clientAdapter;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate, so its layout exists when initActivity fills it.
        initActivity();
    }

    /**
     * Runs once after onCreate; subclasses call it first. With no device found yet, a search runs
     * in the background and hands its first device to clientAdapter.
     */
    public void initActivity() {
        boolean isUdp = isUdp();
        dataAdapter = isUdp ? new Pro3DataAdapter() : new Pro4DataAdapter();
        // Reuses the first device of an earlier search, made from any screen.
        NetworkDevice device = SearchDevice.found.isEmpty() ? null : SearchDevice.found.get(0);
        final IsAquaReefDevice client = new IsAquaReefDevice(this, new DataService(isUdp, dataAdapter), device);
        clientAdapter = client;
        if (device == null) {
            // The search blocks for over a second, so it runs on its own thread. The client keeps
            // a null device until it ends.
            new Thread(() -> {
                List<NetworkDevice> devices = new SearchDevice(getApplicationContext()).search();
                if (!devices.isEmpty()) {
                    client.networkDevice = devices.get(0);
                    // Updates the client built in this call, even if initActivity has since made a
                    // newer one.
                    client.devices.set(0, client.networkDevice);
                }
            }).start();
        }
    }

    public boolean isUdp() {
        MyPreference.getPreference(this);
        // getPreference must run first, since it sets the static data read here. The default false
        // means Pro 4.
        return MyPreference.data.getBoolean("isUdp", false);
    }

    public void sendDataDevice(byte[] data) {
        clientAdapter.send(data);
    }
}
