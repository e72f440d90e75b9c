/*
 * Runs the host side of a Bluetooth game lobby on its own thread. It opens an RFCOMM server socket
 * under a fixed service name and UUID, then loops accepting clients. Each accepted socket is added
 * to the shared static activeConnections list and handed, with this thread and the BTMasterArena,
 * to a new ClientReceiverThread. disconnect nulls a socket's slot so list indices stay stable, and
 * cancelWaiting closes every live socket and the server socket, which ends the accept loop.
 */
package com.bribenor.boweachother;

import static android.content.ContentValues.TAG;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class AcceptThread extends Thread {

    private final BluetoothServerSocket mmServerSocket;

    BluetoothAdapter bluetoothAdapter;

    //List of  managed connections
    public static ArrayList<BluetoothSocket> activeConnections;

    private int MAX_PLAYERS;
    private int HostSeat;
    private static final String NAME = "BowEachOther";
    /**
     * The string is hashed by nameUUIDFromBytes into a name-based (type 3) UUID, so a client must
     * derive it the same way; parsing the string with UUID.fromString gives a different UUID.
     */
    private static final String UUID_STRING = "800dafd2-b5c9-11ec-b909-0242ac120002";
    //UUID
    private static UUID uuid = UUID.nameUUIDFromBytes(UUID_STRING.getBytes());

    private int currentConnected;

    BTMasterArena BTArena;

    public AcceptThread(BluetoothAdapter bluetoothAdapter, int MAX_PLAYERS, int HostSeat, BTMasterArena BTArena){

        this.bluetoothAdapter = bluetoothAdapter;
        this.BTArena = BTArena;
        this.MAX_PLAYERS = MAX_PLAYERS;
        this.HostSeat = HostSeat;

        // The temporary lets the final field be assigned exactly once, whether or not
        // listenUsingRfcommWithServiceRecord throws.
        BluetoothServerSocket tmp = null;
        try {
            tmp = bluetoothAdapter.listenUsingRfcommWithServiceRecord(NAME, uuid);
        } catch (IOException e) {
            Log.e(TAG, "Socket's listen() method failed", e);
        }
        mmServerSocket = tmp;
    }

    public void run() {


        BluetoothSocket socket = null;

        activeConnections = new ArrayList<BluetoothSocket>();

        // Keep listening until exception occurs; each accepted socket is handed to its own receiver.
        while (true) {
            try {
                // accept blocks until a client connects, and the loop only ends when it throws,
                // which also happens once cancelWaiting closes the server socket.
                socket = mmServerSocket.accept();
                if (socket == null) {
                    continue;
                }
            } catch (IOException e) {
                Log.e(TAG, "Socket's accept() method failed", e);
                break;
            }

            //checking and adding sockets to list
            activeConnections.add(socket);

            //redirecting to client receiver
            new ClientReceiverThread(BTArena, AcceptThread.this, socket, MAX_PLAYERS + 1, HostSeat).start();
            // Only non-null slots are counted, because disconnect leaves null where a socket was;
            // for example, three accepted sockets with one disconnected gives 2.
            currentConnected = 0;
            for(int i=0; i< activeConnections.size(); i++){
                if(activeConnections.get(i)!=null)
                    currentConnected = currentConnected+1;
            }
            if(currentConnected == MAX_PLAYERS){
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //Recount the connections after a short wait
                currentConnected =0;
                for(int i=0; i< activeConnections.size(); i++){
                    if(activeConnections.get(i)!=null)
                        currentConnected = currentConnected+1;
                }
            }

        }
    }

    // Marks a socket as disconnected
    public synchronized void disconnect(BluetoothSocket socket){
        //Substitute null to prevent incrementing connections
        int m = activeConnections.indexOf(socket);
        // indexOf returns -1 for a socket that was already nulled or never added, and then the
        // list is left unchanged.
        if( m != -1) {
            activeConnections.set(m, null);
        }
    }

    // Closes the connect socket and disconnects
    // all the conections
    public void cancelWaiting() {
        // Null slots are skipped because those sockets were already marked disconnected.
        for (int i = 0; i < activeConnections.size(); i++) {
            if (activeConnections.get(i) != null) {
                BluetoothSocket toPause = activeConnections.get(i);
                try {
                    toPause.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // Closing the server socket makes the blocked accept in run throw, which breaks the
            // loop.
            mmServerSocket.close();
        } catch (IOException e) {
            Log.e(TAG, "Could not close the connect socket", e);
        }
    }
}
