/*
 * Wraps one NetworkDevice so callers can send commands to it and read its replies through an
 * IDataService. The send methods pass the data straight to the service on the caller's thread.
 * receive stores the listener, tag and request string, then starts a BackgroundTask. That task
 * calls dataService.receive off the main thread and hands the returned bytes and the tag to the
 * listener on the main thread. The device list is rebuilt with only that device in the constructor
 * and on each receive.
 */
package com.zallalor.aquareef.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zallalor.aquareef.Data.Data;
import com.zallalor.aquareef.Data.GrupDevice;
import com.zallalor.aquareef.ui.MainActivity;
import com.zallalor.aquareef.utils.OnDataReadListener;

import java.util.ArrayList;
import java.util.List;

public class IsAquaReefDevice {
    private Context context;
    private IDataService dataService;
    public NetworkDevice networkDevice;
    private String port = "8899";
    public List<NetworkDevice> devices;
    private OnDataReadListener listener;
    private String dataString;
    private RECEIVE_TYPE receiveType;
    private List<GrupDevice> activeGroup;
    private int tag;

    public IsAquaReefDevice(Context con, IDataService dataService, NetworkDevice device) {
        context = con;
        this.dataService = dataService;
        this.networkDevice = device;
        loadActiveDevices();
        // When the context is MainActivity, the request string starts as one built by
        // createRepeatedLetters("z"). With any other context it stays null until receive sets it.
        if (con instanceof MainActivity) {
            dataString = ((MainActivity) con).createRepeatedLetters("z");
        }
    }

    private void loadActiveDevices() {
        devices = new ArrayList<>();
        devices.add(networkDevice);
    }

    public void send(final String sendData) {
        Log.i("SendDataToClient", " Message:" + sendData);
        dataService.send(devices, sendData);
    }

    public void send(byte[] sendData) {
        Log.i("SendDataToClient", " Message:" + sendData);
        dataService.send(devices, sendData);
    }

    public void receive(OnDataReadListener listener, String reqString) {
        // Uses 0 as the tag.
        receive(listener, reqString, 0);
    }

    public void receive(OnDataReadListener listener, String reqString, int tag) {
        loadActiveDevices();
        System.gc();
        // Each task copies tag, listener and dataString when it is created, so a second receive
        // before the first finishes leaves what the first task sends and reports unchanged.
        this.tag = tag;
        this.listener = listener;
        dataString = reqString;
        new BackgroundTask().execute((Void) null);
    }

    public void sendManualData(Data manualData) {
        dataService.sendManualData(devices, manualData);
    }

    public enum RECEIVE_TYPE {
        TAKE_DEVICE,
        ACCLIMATION,
        TIME_INFO,
        DEVICE_INFO
    }

    public class BackgroundTask extends AsyncTask<Void, Void, Void> {
        byte[] data;
        private final OnDataReadListener listener = IsAquaReefDevice.this.listener;
        private final int tag = IsAquaReefDevice.this.tag;
        private final String request = dataString;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a worker thread. data is read later in onPostExecute, which runs on the main
            // thread.
            data = dataService.receive(devices, request);
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            // If the service returned null, the listener gets null. The tag lets one listener tell
            // apart the replies to several receive calls.
            listener.onReceived(data, tag);
            receiveType = null;
            // Clearing data releases the reply buffer once the listener has it.
            data = null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

    }

}
