/*
 * Runs on the host as the reader for one connected Bluetooth client. The constructor takes the
 * socket's streams and at once sends the client its requests and lobby data; run() then splits
 * incoming bytes into '.'-terminated messages and dispatches each one by its prefix. Seat, screen
 * and stat messages update this object's state and the lobby, and movement, shot and shield
 * messages go to BTMasterArena through runnables posted to the main thread. Fields such as stats,
 * specialBoosts and SELECTED_BOOST are written here and read inside those runnables. Both a read
 * error and a DISCONNECT message end the loop through disconnect().
 */
package com.bribenor.boweachother;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ClientReceiverThread extends Thread{
    private static final String TAG = "ContentValues";
    private final BluetoothSocket mmSocket;
    /**
     * Every arena and lobby-view call from this class goes through the handler, which is bound to
     * the main looper.
     */
    BTMasterArena BTarena;
    Handler handler;
    private byte[] mmBuffer;
    AcceptThread clientAccepter;
    /**
     * Public, and only ever cleared inside this class; disconnect() picks its path from it.
     */
    public boolean GAME_STARTED = false;
    private final InputStream mmInStream;
    private final OutputStream mmOutStream;
    /**
     * SEAT is -1 until a JOIN is accepted; MY_TEAM becomes 1 for seats 1 and 3 and 2 for seats 2
     * and 4.
     */
    int SEAT = -1, MY_TEAM;
    /**
     * Stays -1 until the first accepted JOIN stores the id that ready(1, ...) returns.
     */
    int arenaID = -1;
    /**
     * Holds width and height from the SW and SH messages, and is passed as the same array object
     * to ready().
     */
    int[] screenResolution = new int[2];
    /**
     * Fifteen slots filled by STAT messages, with -1000 meaning not yet received. The code uses
     * index 1 as maximum health, 5 for the reload timer, 7 for the arrow stack and shield, and 2,
     * 3 and 9 for shots.
     */
    int[] stats = {-1000,-1000,-1000,-1000,-1000,-1000,-1000,-1000,-1000,-1000,-1000,-1000,-1000,-1000,-1000};
    int ALL_SEATS;
    /**
     * Starts true and is cleared after each accepted shot; no code in this class sets it back to
     * true.
     */
    boolean RELOADED = true;
    String NAME;
    private int myHealth = -1000;
    private int arrowStack = 500;
    /**
     * 0 marks an empty slot; addSpecialBoost and syncBoostTable only touch slots 0 to 2.
     */
    int[] specialBoosts = {0,0,0,0};
    /**
     * -1 means no boost is selected; otherwise it is an index into specialBoosts.
     */
    int SELECTED_BOOST = -1;
    int SKIN_ID = 0;
    int BOW_ID = 0;

    public ClientReceiverThread(BTMasterArena arena, AcceptThread aT, BluetoothSocket socket, int seats, int lobby_code){
        handler = new Handler(Looper.getMainLooper());
        mmSocket = socket;
        this.BTarena = arena;
        this.clientAccepter = aT;
        // Each stream stays null if its getter throws, so the final fields are each assigned
        // exactly once after both attempts.
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        try {
            tmpIn = socket.getInputStream();
        } catch (IOException e) {
            Log.e(TAG, "Error occurred when creating input stream", e);
        }
        try {
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            Log.e(TAG, "Error occurred when creating output stream", e);
        }
        mmInStream = tmpIn;
        mmOutStream = tmpOut;
        // These requests go out before run() starts, so the replies wait in the input stream until
        // the first read.
        sendMessage("SCREEN.");
        sendMessage("STATS.");
        String text = MainActivity.username;
        // With 4 seats this sends "SEATS4.".
        sendMessage("SEATS"+seats+".");
        // The code and the name are joined with no separator: code 7 and name "abc" give
        // "LOBBY7abc.".
        sendMessage("LOBBY"+lobby_code+text+".");
        ALL_SEATS = seats;
    }

    public void run(){
        // A single read returns at most 1024 bytes, and one message may be split across two reads.
        mmBuffer = new byte[1024];
        // Collects every complete message from one read; it is cleared only after the whole batch
        // has been handled.
        ArrayList<String> objectList = new ArrayList<>();
        int numBytes; // bytes returned from read()
        // Text after the last '.' of a read is kept here until the next read completes it.
        String tmpObj = "";

        // Keep listening to the InputStream until an exception occurs.
        while (true) {
            try {
                // Read from the InputStream.
                numBytes = mmInStream.read(mmBuffer);
                String tmpString = new String(mmBuffer, 0, numBytes);
                // Example: tmpObj holds "SW10" and a read brings "80.SH7"; "SW1080" is queued and
                // tmpObj becomes "SH7".
                for(int j = 0;j<tmpString.length();j++){
                    if(tmpString.charAt(j)=='.'){
                        objectList.add(tmpObj);
                        tmpObj = "";
                    }
                    else{
                        tmpObj+=tmpString.charAt(j);
                    }
                }
                for(int j = 0;j<objectList.size();j++){
                    // GAMESET messages are skipped without any action.
                    if(!objectList.get(j).equals("GAMESET")) {
                        // Expected form is "JOIN<seat>:<name>:<skin>:<bow>:". A field is stored
                        // only when a ':' follows it, so text after the last colon is dropped, and
                        // fields beyond the fourth are counted but not kept. "JOIN2:abc:0:1:"
                        // yields {"2","abc","0","1"}. A missing field stays null, its parseInt
                        // throws NumberFormatException, and the rest of this read's messages are
                        // lost.
                        if(objectList.get(j).startsWith("JOIN")){
                            String [] commands = new String[4];
                            String tmpCom = objectList.get(j).substring(4);
                            String tmpString2 = "";
                            int com_inx = 0;
                            for(int k = 0;k<tmpCom.length();k++){
                                if(tmpCom.charAt(k)==':'){
                                    if(com_inx<commands.length){
                                        commands[com_inx]=tmpString2;
                                    }
                                    com_inx++;
                                    tmpString2 = "";
                                }
                                else{
                                    tmpString2+=tmpCom.charAt(k);
                                }
                            }
                            String current = "";
                            int seatOfPlayer = Integer.parseInt(commands[0]);
                            String name = commands[1];
                            // Skin and bow are stored even when the seat request is refused below.
                            SKIN_ID = Integer.parseInt(commands[2]);
                            BOW_ID = Integer.parseInt(commands[3]);
                            switch (seatOfPlayer){
                                case 1:
                                    current = (String)BTLobbyManager.nameTag1.getText();
                                    break;
                                case 2:
                                    current = (String)BTLobbyManager.nameTag2.getText();
                                    break;
                                case 3:
                                    current = (String)BTLobbyManager.nameTag3.getText();
                                    break;
                                case 4:
                                    current = (String)BTLobbyManager.nameTag4.getText();
                                    break;
                            }
                            // A seat is granted only if its name tag is empty, so asking again for
                            // one's own occupied seat changes nothing.
                            if(seatOfPlayer>=1 && seatOfPlayer<=4 && current.equals("")){
                                if(SEAT != -1){
                                    // The seat being left is copied now: NAME and SEAT change below,
                                    // before the main thread runs this.
                                    final String oldName = NAME;
                                    final int oldSeat = SEAT;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateRoom(oldName, oldSeat, -1);
                                        }
                                    });
                                    // Pauses this reader for 100 ms after posting the clear; both
                                    // posts run on the main looper in the order they were made.
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                NAME = name;
                                SEAT = seatOfPlayer;
                                if(SEAT == 1 || SEAT == 3){
                                    MY_TEAM = 1;
                                }
                                else{
                                    MY_TEAM = 2;
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateRoom(name,seatOfPlayer,1);
                                    }
                                });
                                // The first accepted join registers with mode 1 and keeps the
                                // returned id; later seat changes send mode 2 with that id, and
                                // disconnect() sends mode 3.
                                if(arenaID == -1){
                                    arenaID = BTarena.ready(1, arenaID, ClientReceiverThread.this, SEAT, NAME, mmOutStream, screenResolution, SKIN_ID, BOW_ID);
                                }
                                else{
                                    BTarena.ready(2, arenaID, ClientReceiverThread.this, SEAT, NAME, mmOutStream, screenResolution, SKIN_ID, BOW_ID);
                                }
                            }
                        }
                        else if(objectList.get(j).startsWith("SW")){
                            // "SW1080" sets the width to 1080; SH works the same way for the
                            // height.
                            screenResolution[0] = Integer.parseInt(objectList.get(j).substring(2));
                        }
                        else if(objectList.get(j).startsWith("SH")){
                            screenResolution[1] = Integer.parseInt(objectList.get(j).substring(2));
                        }
                        else if(objectList.get(j).startsWith("STAT")){
                            int inx;
                            int val;
                            // Expected form is "STAT<index>|<value>" with a one- or two-digit
                            // index: "STAT1|250" gives index 1 and value 250, and "STAT12|5" gives
                            // index 12 and value 5.
                            if(objectList.get(j).charAt(5)=='|'){
                                inx = Integer.parseInt(objectList.get(j).substring(4,5));
                                val = Integer.parseInt(objectList.get(j).substring(6));
                            }
                            else{
                                inx = Integer.parseInt(objectList.get(j).substring(4,6));
                                val = Integer.parseInt(objectList.get(j).substring(7));
                            }
                            if(inx<0 || inx>=stats.length){
                                // Skips only this message; the loop moves on to the next one in
                                // the batch.
                                continue;
                            }
                            stats[inx] = val;
                            // A new maximum health (index 1) also resets current health, and index
                            // 7 resets the arrow stack.
                            if(inx==1){
                                myHealth = val;
                            }
                            if(inx==7){
                                arrowStack = val;
                            }
                        }
                        else if(objectList.get(j).startsWith("JUMP")){
                            final int ID = Integer.parseInt(objectList.get(j).substring(4));
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    BTarena.heroJump(ID);
                                }
                            });
                        }
                        else if(objectList.get(j).startsWith("WALK")){
                            // The id is exactly one digit and the rest is the step: "WALK2-5"
                            // gives ID 2 and step -5.
                            final int ID = Integer.parseInt(objectList.get(j).substring(4,5));
                            final int step = Integer.parseInt(objectList.get(j).substring(5));
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    BTarena.heroWalk(ID,step);
                                }
                            });
                        }
                        else if(objectList.get(j).startsWith("CSHOOT")){
                            // Shots that arrive before a reload finishes are dropped without any
                            // reply.
                            if(RELOADED) {
                                // Fields are "<user>:<type>:<dx>:<dy>:", parsed the same way as
                                // JOIN, with each field ending in ':'.
                                String[] commands = new String[4];
                                String tmpCom = objectList.get(j).substring(6);
                                String tmpString2 = "";
                                int com_inx = 0;
                                for(int k = 0;k<tmpCom.length();k++){
                                    if(tmpCom.charAt(k)==':'){
                                        if(com_inx<commands.length){
                                            commands[com_inx]=tmpString2;
                                        }
                                        com_inx++;
                                        tmpString2 = "";
                                    }
                                    else{
                                        tmpString2+=tmpCom.charAt(k);
                                    }
                                }
                                final int userId = Integer.parseInt(commands[0]);
                                final int arrowType = Integer.parseInt(commands[1]);
                                final int difx = Integer.parseInt(commands[2]);
                                final int dify = Integer.parseInt(commands[3]);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int arr = arrowType;
                                        // Read once: this reader thread may change it meanwhile.
                                        int selected = SELECTED_BOOST;
                                        if(selected!=-1){
                                            int arrowVal = specialBoosts[selected];
                                            if(arrowVal>2&&arrowVal<7) {
                                                arr = arrowVal;
                                                specialBoosts[selected] = 0;
                                                SELECTED_BOOST = -1;
                                                syncBoostTable();
                                            }
                                        }
                                        // stats 2, 3 and 9 are read at the moment the main thread
                                        // runs this, not when the message arrived.
                                        BTarena.shoot(userId,arr,difx,dify, stats[2], stats[3], stats[9]);
                                        // Lowers the stack by one and reports the new count to the
                                        // client.
                                        updateArrowStack(-1);
                                    }
                                });
                                // Cleared on this thread right away, so a second CSHOOT in the
                                // same batch is already refused.
                                RELOADED = false;
                                // The reload timer runs on its own thread and is given stats[5].
                                ReloadBowTimer reloadBow = new ReloadBowTimer(ClientReceiverThread.this, stats[5]);
                                new Thread(reloadBow).start();
                            }
                        }
                        else if(objectList.get(j).startsWith("ADSHIELD")){
                            // Expected form is "ADSHIELD<boost>:<x>:<y>:", split on colons like
                            // JOIN.
                            String [] commands = new String[3];
                            String tmpCom = objectList.get(j).substring(8);
                            String tmpString2 = "";
                            int com_inx = 0;
                            for(int k = 0;k<tmpCom.length();k++){
                                if(tmpCom.charAt(k)==':'){
                                    if(com_inx<commands.length){
                                        commands[com_inx]=tmpString2;
                                    }
                                    com_inx++;
                                    tmpString2 = "";
                                }
                                else{
                                    tmpString2+=tmpCom.charAt(k);
                                }
                            }
                            final int boostIndex = Integer.parseInt(commands[0]);
                            // An out-of-range boost index skips the message, so no shield is
                            // added.
                            if(boostIndex<0 || boostIndex>=specialBoosts.length){
                                continue;
                            }
                            final int x = Integer.parseInt(commands[1]);
                            final int y = Integer.parseInt(commands[2]);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // MY_TEAM and stats[7] are read when the main thread runs
                                    // this.
                                    BTarena.ArenaAddShield(MY_TEAM, stats[7], x, y);
                                }
                            });
                            // The slot is emptied on this thread whatever it held, and all three
                            // slots are resent.
                            specialBoosts[boostIndex] = 0;
                            syncBoostTable();
                        }
                        else if(objectList.get(j).startsWith("SELECT")){
                            int selected = Integer.parseInt(objectList.get(j).substring(6));
                            // "SELECT-1" clears the selection; indices outside -1 to 3 are
                            // ignored.
                            if(selected>=-1 && selected<specialBoosts.length){
                                SELECTED_BOOST = selected;
                            }
                        }
                        else if(objectList.get(j).equals("DISCONNECT")){
                            // The socket is closed now; reading on would disconnect a second time.
                            disconnect();
                            return;
                        }
                    }
                }
                objectList.clear();
            } catch (IOException e) {
                // A failed read, including one on a socket that is already closed, cleans up once
                // and ends the thread.
                disconnect();
                Log.d(TAG, "Input stream was disconnected", e);
                break;
            } catch (NumberFormatException e) {
                Log.e(TAG, "Could not parse message", e);
                objectList.clear();
            }
        }
    }

    /**
     * Adds a signed change, keeps health between 0 and stats[1], and returns the fraction of
     * maximum with integer division first. With a maximum of 250 and health 187, 187*100/250 = 74,
     * which returns 0.74.
     */
    public float updateHealth(int damage){
        myHealth += damage;
        if(myHealth>stats[1]){
            myHealth = stats[1];
        }
        if(myHealth<=0){
            myHealth = 0;
        }
        return ((float)(myHealth*100/stats[1])/100);
    }
    public int getHealth(){
        return myHealth;
    }
    /**
     * Puts the boost in the first empty slot among 0 to 2 and tells the client, for example
     * "ADDBOOST14." for slot 1 and boost 4. When all three slots are full, the boost is discarded.
     */
    public void addSpecialBoost(int boostID){
        for(int i = 0;i<3;i++){
            if(specialBoosts[i]==0){
                specialBoosts[i] = boostID;
                sendMessage("ADDBOOST"+i+boostID+".");
                break;
            }
        }
    }
    /**
     * Sends one message per slot, for example "SYNCBOOST05." for slot 0 holding 5.
     */
    private void syncBoostTable(){
        for(int i = 0;i<3;i++){
            sendMessage("SYNCBOOST"+i+specialBoosts[i]+".");
        }
    }
    /**
     * Takes a signed change and always sends the resulting total as "STACKARR<n>.".
     */
    public void updateArrowStack(int i){
        arrowStack += i;
        sendMessage("STACKARR"+arrowStack+".");
    }
    /**
     * i must be between 0 and 14.
     */
    public int getStat(int i){
        return stats[i];
    }

    /**
     * Runs on the main thread. A positive code writes the name into the seat's tag and anything
     * else clears it; then every seat name is sent to every active connection as
     * "LOBBY<seat><name>.".
     */
    private void updateRoom(String name, int seat, int code){
        if(code>0){
            switch (seat){
                case 1:
                    BTLobbyManager.nameTag1.setText(name);
                    break;
                case 2:
                    BTLobbyManager.nameTag2.setText(name);
                    break;
                case 3:
                    BTLobbyManager.nameTag3.setText(name);
                    break;
                case 4:
                    BTLobbyManager.nameTag4.setText(name);
                    break;
            }
        }
        else{
            switch (seat){
                case 1:
                    BTLobbyManager.nameTag1.setText("");
                    break;
                case 2:
                    BTLobbyManager.nameTag2.setText("");
                    break;
                case 3:
                    BTLobbyManager.nameTag3.setText("");
                    break;
                case 4:
                    BTLobbyManager.nameTag4.setText("");
                    break;
            }
        }
        ArrayList<String> nameList = new ArrayList<>();
        nameList.add((String)BTLobbyManager.nameTag1.getText());
        nameList.add((String)BTLobbyManager.nameTag2.getText());
        // A null third tag means a two-seat lobby, so only seats 1 and 2 are broadcast.
        if(BTLobbyManager.nameTag3!=null) {
            nameList.add((String)BTLobbyManager.nameTag3.getText());
            nameList.add((String)BTLobbyManager.nameTag4.getText());
        }
        for(int i = 0;i<nameList.size();i++){
            byte[] message = ("LOBBY"+(i+1)+nameList.get(i)+".").getBytes();
            for(int k = 0;k<AcceptThread.activeConnections.size(); k++){
                if(AcceptThread.activeConnections.get(k)!=null) {
                    OutputStream tmpOut = null;
                    try {
                        tmpOut = AcceptThread.activeConnections.get(k).getOutputStream();
                    } catch (IOException e) {
                        Log.e(TAG, "Error occurred when creating output stream", e);
                    }
                    // A failed write is logged and the broadcast goes on with the next connection.
                    try {
                        tmpOut.write(message);
                    } catch (IOException e) {
                        Log.e(TAG, "Exception during write", e);
                    }
                }
            }
        }
    }

    /**
     * Once a game has started, this ends the game and stops the accepter from waiting. Before
     * that, it reports mode 3 to the arena if this client had registered, and clears its lobby
     * seat. After either path the socket is handed back to the accepter if still connected, and
     * then closed.
     */
    private void disconnect(){
        if(GAME_STARTED){
            GAME_STARTED = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BTarena.endOfGame(-1);
                }
            });
            clientAccepter.cancelWaiting();
        }
        else {
            if (arenaID != -1) {
                BTarena.ready(3, arenaID, ClientReceiverThread.this, SEAT, NAME, mmOutStream, screenResolution, SKIN_ID, BOW_ID);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // NAME and SEAT are read when this runs; with SEAT still -1 no tag is cleared,
                    // but the lobby is still rebroadcast.
                    updateRoom(NAME, SEAT, -1);
                }
            });
        }
        if(mmSocket.isConnected()){
            clientAccepter.disconnect(mmSocket);
        }
        try {
            mmSocket.close();
        } catch (IOException e) {
            Log.e(TAG, "Could not close the connect socket", e);
        }
    }
    /**
     * Only tells the accepter to stop waiting; this client's socket is left open.
     */
    public void disconnectHost(){
        clientAccepter.cancelWaiting();
    }

    /**
     * Returns false when the write fails; no caller in this class checks the result.
     */
    private boolean sendMessage(String text){
        byte[] message = text.getBytes();
        try {
            mmOutStream.write(message);
        } catch (IOException e) {
            Log.e(TAG, "Exception during write", e);
            return false;
        }
        return true;
    }

}
