/*
 * Opens the client side of a Bluetooth link to a host device. The constructor makes an RFCOMM
 * socket for a UUID derived from fixed text; run() connects it only if BLUETOOTH_CONNECT is
 * granted, then starts a HostReceiver thread on that socket. cancel() passes the disconnect on to
 * that receiver.
 */
package com.bribenor.boweachother;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.io.IOException;
import java.util.UUID;

public class ConnectThread extends Thread {
    private static final String UUID_TEXT = "800dafd2-b5c9-11ec-b909-0242ac120002";
    /**
     * nameUUIDFromBytes hashes the text's bytes into a name-based UUID instead of parsing the
     * text, so a listener must derive its UUID the same way to match.
     */
    private static UUID uuid = UUID.nameUUIDFromBytes(UUID_TEXT.getBytes());
    private final BluetoothSocket mmSocket;
    private final BluetoothDevice mmDevice;
    BluetoothAdapter bluetoothAdapter;
    HostReceiver hr;

    public ConnectThread(BluetoothDevice device, BluetoothAdapter btAdapter) {
        BluetoothSocket tmp = null;
        bluetoothAdapter = btAdapter;
        mmDevice = device;
        try {
            // The socket stays null if creation fails.
            tmp = device.createRfcommSocketToServiceRecord(uuid);
        } catch (IOException e) {
            Log.e(TAG, "Socket's create() method failed", e);
        }
        mmSocket = tmp;
    }

    public void run() {
        if (ActivityCompat.checkSelfPermission(MainActivity.context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            try {
                // connect() blocks until it links or fails; after a failure the receiver is still
                // started on the same socket.
                mmSocket.connect();
            } catch (IOException e) {
                Log.e(TAG, "Could not connect the client socket", e);
            }
            hr = new HostReceiver(mmSocket, ConnectThread.this);
            hr.start();
        }
    }

    public void cancel() {
        // Without the connect permission run() starts no receiver, so there is nothing to end.
        if (hr != null)
            hr.disconnect();
    }
}
