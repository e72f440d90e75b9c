/*
 * Runs on a device that has joined a game as a thread reading the Bluetooth socket to the hosting
 * device. It splits the incoming text at '.' into messages and handles each one by its leading
 * keyword. Lobby messages build and update the seat picker in BTLobbyManager.lobby, ARE creates
 * the BTSlaveArena, and most later messages are forwarded to that arena by posting to a
 * main-looper handler. Replies such as JOIN, the screen size and the stats go back through
 * sendMessage on the same socket. When a read fails, the lobby is cleared, the game or the menu is
 * restored, the connect thread is cancelled and the loop ends.
 */
package com.bribenor.boweachother;

import static android.content.ContentValues.TAG;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

/**
 * Must be started with start() after construction; the constructor itself reads the skin choices
 * from app storage on the calling thread.
 */
public class HostReceiver extends Thread{
    private final BluetoothSocket mmSocket;
    private final InputStream mmInStream;
    private final OutputStream mmOutStream;
    /**
     * Allocated in run; one read may hold part of a message, one whole message or several
     * messages.
     */
    private byte[] mmBuffer;
    /**
     * Replaced by a new optimizer for every ARROW message, so it only refers to the most recently
     * created arrow.
     */
    private ArrowMotionOptimizer motionSmoother;
    /**
     * Captured once at construction; it is sent in JOIN and compared with LOBBY names to recognise
     * this player's own seat.
     */
    private String NAMETAG = MainActivity.username;
    /**
     * Stays null until an ARE message arrives, which is why the cancel and disconnect paths check
     * it before ending the game.
     */
    BTSlaveArena slaveArena;
    ConstraintLayout teams;
    /**
     * Shared by every MOVARROW message and filled by position, so each message overwrites the
     * slots it reaches.
     */
    String[] arrowMoveMSGparts = new String[4];
    /**
     * Indexed by arrow id. Each list holds int[5] entries {flag, id, x, y, value}, where flag 1 is
     * a position and flag 0 marks removal. It is filled here and is reachable by the
     * ArrowMotionOptimizer threads, which receive this receiver.
     */
    public ArrayList<ArrayList<int[]>> pathsContainer = new ArrayList<>();
    Date date;
    long TIMEA ,TIMEB;
    /**
     * Cancelled when the read loop ends; may be null.
     */
    ConnectThread conTh;
    /**
     * MySeatChoise is the seat the user last clicked. MySeat keeps its default 0 until the host
     * echoes that seat with this player's name in a LOBBY message, and only then takes the clicked
     * seat.
     */
    int MySeatChoise, MySeat;
    /**
     * Loaded from storage in the constructor and sent with JOIN; the arena gets them on ARE.
     */
    int SKIN = 0, BOWSKIN = 0;
    /**
     * Click listener attached to each free seat's "Join" label. The label's tag holds its seat
     * number, 1 to 4, set when SEATS built it.
     */
    private View.OnClickListener jointeam = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int x = (int) view.getTag();
            MySeatChoise = x;

            // Example: with NAMETAG "p1", SKIN 2 and BOWSKIN 0, clicking seat 3 sends
            // "JOIN3:p1:2:0:."; the final '.' ends the message. The seat is not taken locally
            // here; it is taken only when the host replies with LOBBY.
            sendMessage("JOIN"+x+":"+NAMETAG+":"+SKIN+":"+BOWSKIN+":.");
        }
    };
    /**
     * Bound to the main looper, so posted Runnables run on the UI thread in the order they were
     * posted, which keeps screen updates in message order.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    public HostReceiver(BluetoothSocket s, ConnectThread ct) {
        conTh = ct;
        mmSocket = s;
        OutputStream tmpOut = null;
        InputStream tmpIn = null;

        // Get the input and output streams; using temp objects because
        // member streams are final.
        try {
            // If either stream cannot be obtained, the error is logged and the matching final
            // field is left null.
            tmpIn = mmSocket.getInputStream();
        } catch (IOException e) {
            Log.e(TAG, "Error occurred when creating input stream", e);
        }
        try {
            tmpOut = mmSocket.getOutputStream();
        } catch (IOException e) {
            Log.e(TAG, "Error occurred when creating output stream", e);
        }

        mmInStream = tmpIn;
        mmOutStream = tmpOut;

        // The first call writes the default "0" to storage, so later launches read back either
        // that value or whatever value was stored under the same name.
        SKIN = Integer.parseInt(getValueOf("SKINSELECTED", "0"));
        BOWSKIN = Integer.parseInt(getValueOf("BOWSELECTED", "0"));
    }

    /**
     * Read data from storage
     * @param ID The name of the data
     * @param defaultValue Default value stored and returned if the data does not exist yet
     * @return Data from storage
     */
    private String getValueOf( String ID, String defaultValue) {
        // Checks first whether a private file with exactly this name exists in fileList(). If it
        // does, its first line is returned. If not, the default is written to a new file and
        // returned, so a default is stored only once. Example: the first
        // getValueOf("SKINSELECTED", "0") creates the file containing "0" and returns "0".
        String[] files = MainActivity.context.fileList();
        boolean check = false;
        for (int i=0; i < files.length; i++) {
            if (ID.equals(files[i])){
                check = true;
                break;
            }
        }

        // Starts empty so that appending the default below yields exactly the default.
        String value = "";
        if (check) {
            FileInputStream fis = null;
            try {
                fis = MainActivity.context.openFileInput(ID);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
            try (BufferedReader reader = new BufferedReader(isr)){
                // Only the first line is read; an empty file gives null, because readLine returns
                // null at end of stream.
                value = reader.readLine();
            }catch (IOException e) {
                // Error occurred when opening raw file for reading.
            }
        } else {
            value += defaultValue;
            byte[] buffer = value.getBytes();
            // MODE_PRIVATE creates the file, or replaces it, so that only this app can read it.
            try (FileOutputStream fileout = MainActivity.context.openFileOutput(ID, Context.MODE_PRIVATE)){
                fileout.write(buffer);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    @Override
    public void run() {
        mmBuffer = new byte[1024];
        int numBytes; // bytes returned from read()
        // Collects the complete messages found in one read; it is cleared after they are handled.
        ArrayList<String> Message = new ArrayList<>();
        // Messages are separated by '.'. Text after the last '.' of a read stays in s, and the
        // next read completes it.
        String s = "";
        // Keep listening to the InputStream until an exception occurs.
        while (true) {
            try {
                // Read from the InputStream.
                numBytes = mmInStream.read(mmBuffer);
                // Decodes only the numBytes bytes just read, with the platform default charset.
                String mess = new String(mmBuffer, 0, numBytes);

                // No payload can contain '.', or it would be split into two messages.
                for (int i=0; i<mess.length(); i++) {
                    if (mess.charAt(i) == '.') {
                        Message.add(s);
                        s = "";
                    } else {
                        s+=mess.charAt(i);
                    }
                }
                // Each message is matched by its leading keyword. None of the current keywords is
                // a prefix of another, so the order of the checks does not change which branch
                // runs. A new keyword that begins an existing one would capture those messages if
                // it were checked first.
                for (int i=0; i<Message.size();i++) {
                    // The try covers a single message, so one malformed message is logged and
                    // skipped while the rest still run.
                    try {
                    if (Message.get(i).startsWith("SEATS")) {
                        // The seat count is the single digit after "SEATS". "SEATS4" builds four
                        // seats, and any other digit builds only seats 1 and 2.
                        int numOfseats = Integer.parseInt(Message.get(i).substring(5, 6));
                        // The seat panel is built on the UI thread, because views may only be
                        // created and attached there.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Context co = MainActivity.context;
                                int w = BTLobbyManager.lobby.getWidth();
                                int h = BTLobbyManager.lobby.getHeight();
                                teams = new ConstraintLayout(co);
                                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(w/2, h);
                                // The panel is half the lobby wide and centred. Example: w = 1000
                                // gives a 500 px panel at x = 500 - 250 = 250, so it spans 250 to
                                // 750.
                                teams.setX(w/2 - (w/2)/2);
                                teams.setY(0);
                                BTLobbyManager.lobby.addView(teams, params);

                                TextView team1 = new TextView(co);
                                TextView team2 = new TextView(co);
                                team1.setText("TEAM A");
                                team2.setText("TEAM B");
                                team1.setY(h/10);
                                team2.setY(h/10);
                                team1.setTextColor(Color.WHITE);
                                team2.setTextColor(Color.WHITE);
                                teams.addView(team1);
                                teams.addView(team2);

                                View t1 = new View(co);
                                View t2 = new View(co);
                                // Example: w = 1000 gives span = (500 - 120) / 2 = 190, so t1
                                // starts at x 40 and t2 at 80 + 190 = 270.
                                int span = ((w / 2) - 120) / 2;
                                ViewGroup.LayoutParams lin = new ViewGroup.LayoutParams(span, 5);
                                t1.setX(80 / 2);
                                t1.setBackgroundColor(Color.WHITE);
                                teams.addView(t1, lin);
                                t2.setX(80 + span);
                                t2.setBackgroundColor(Color.WHITE);
                                teams.addView(t2, lin);

                                // Position the lines and center the titles once the views are measured
                                Handler hand = new Handler(Looper.getMainLooper());
                                hand.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int r = team1.getHeight();
                                        int y = (int) team1.getY();
                                        // Both underlines sit directly below the title text, at
                                        // h/10 plus the title's measured height.
                                        int other_back = y + r;
                                        t1.setY(other_back);
                                        t2.setY(other_back);

                                        int te_w = team1.getWidth();
                                        int t_w = t1.getWidth();
                                        int t_x = (int) t1.getX();
                                        // Centres each title over its underline. Example:
                                        // underline width 190 and title width 60 give x_off = 95 -
                                        // 30 = 65, so team1 goes to 40 + 65 = 105 and team2 to 270
                                        // + 65 = 335. The same offset is used for both titles.
                                        int x_off = t_w / 2 - te_w / 2;
                                        team1.setX(t_x + x_off);

                                        int t_x_2 = (int) t2.getX();
                                        team2.setX(t_x_2 + x_off);
                                    }
                                });

                                // A single 10x10 LayoutParams object is shared by every seat
                                // marker.
                                ViewGroup.LayoutParams par = new ViewGroup.LayoutParams(10, 10);
                                View vie = new View(co);
                                View vie2 = new View(co);
                                vie.setBackgroundColor(Color.WHITE);
                                vie2.setBackgroundColor(Color.WHITE);
                                // Seat rows sit at 2h/10 and, for four seats, at 4h/10. Markers go
                                // at 1/8 and 5/8 of the panel width, and labels at 2/8 and 6/8,
                                // giving a left column and a right column.
                                vie.setY((h / 10) * 2);
                                vie2.setY((h / 10) * 2);
                                vie.setX((w / 2) / 8);
                                vie2.setX(((w / 2) / 8) * 5);
                                teams.addView(vie, par);
                                teams.addView(vie2, par);

                                // The labels are stored in BTLobbyManager's nameTag fields so that
                                // LOBBY messages can find them by seat number. The left column
                                // holds seats 1 and 3 and the right column holds seats 2 and 4,
                                // which matches the team split in ADDHERO.
                                BTLobbyManager.nameTag1 = new TextView(co);
                                BTLobbyManager.nameTag1.setTextColor(Color.WHITE);
                                BTLobbyManager.nameTag1.setTag(1);
                                BTLobbyManager.nameTag1.setText("Join");
                                BTLobbyManager.nameTag1.setOnClickListener(jointeam);
                                BTLobbyManager.nameTag1.setX(((w / 2) / 8) * 2);
                                BTLobbyManager.nameTag1.setY((h / 10) * 2);
                                teams.addView(BTLobbyManager.nameTag1);

                                BTLobbyManager.nameTag2 = new TextView(co);
                                BTLobbyManager.nameTag2.setTextColor(Color.WHITE);
                                BTLobbyManager.nameTag2.setTag(2);
                                BTLobbyManager.nameTag2.setText("Join");
                                BTLobbyManager.nameTag2.setOnClickListener(jointeam);
                                BTLobbyManager.nameTag2.setX(((w / 2) / 8) * 6);
                                BTLobbyManager.nameTag2.setY((h / 10) * 2);
                                teams.addView(BTLobbyManager.nameTag2);

                                // Adds a second row with seats 3 and 4 in the same two columns.
                                if (numOfseats == 4) {
                                    View re = new View(co);
                                    View vie3 = new View(co);
                                    re.setBackgroundColor(Color.WHITE);
                                    vie3.setBackgroundColor(Color.WHITE);
                                    re.setY((h / 10) * 4);
                                    vie3.setY((h / 10) * 4);
                                    re.setX((w / 2) / 8);
                                    vie3.setX(((w / 2) / 8) * 5);
                                    teams.addView(re, par);
                                    teams.addView(vie3, par);

                                    BTLobbyManager.nameTag3 = new TextView(co);
                                    BTLobbyManager.nameTag3.setTextColor(Color.WHITE);
                                    BTLobbyManager.nameTag3.setTag(3);
                                    BTLobbyManager.nameTag3.setText("Join");
                                    BTLobbyManager.nameTag3.setOnClickListener(jointeam);
                                    BTLobbyManager.nameTag3.setX(((w / 2) / 8) * 2);
                                    BTLobbyManager.nameTag3.setY((h / 10) * 4);
                                    teams.addView(BTLobbyManager.nameTag3);

                                    BTLobbyManager.nameTag4 = new TextView(co);
                                    BTLobbyManager.nameTag4.setTextColor(Color.WHITE);
                                    BTLobbyManager.nameTag4.setTag(4);
                                    BTLobbyManager.nameTag4.setText("Join");
                                    BTLobbyManager.nameTag4.setOnClickListener(jointeam);
                                    BTLobbyManager.nameTag4.setX(((w / 2) / 8) * 6);
                                    BTLobbyManager.nameTag4.setY((h / 10) * 4);
                                    teams.addView(BTLobbyManager.nameTag4);
                                }
                            }
                        });
                    } else if (Message.get(i).startsWith("LOBBY")) {
                        // Format: "LOBBY", a one-digit seat, then the occupant's name, where an
                        // empty name frees the seat. Example: "LOBBY2p1" gives seat 2 and name
                        // "p1", while "LOBBY2" gives seat 2 with an empty name.
                        int playerSeat = Integer.parseInt(Message.get(i).substring(5, 6));
                        String name = Message.get(i).substring(6);

                        // Decided on the reader thread before the UI post, so MySeat is already
                        // set for the ARE and ADDHERO messages that follow.
                        if(playerSeat == MySeatChoise && name.equals(NAMETAG)) {
                            MySeat = MySeatChoise;
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A taken seat shows the name and loses its listener so it cannot
                                // be joined; a freed seat shows "Join" and becomes clickable
                                // again. A seat number outside 1 to 4 changes nothing.
                                switch (playerSeat) {
                                    case 1:
                                        if (name.equals(""))
                                        {
                                            BTLobbyManager.nameTag1.setText("Join");
                                            BTLobbyManager.nameTag1.setOnClickListener(jointeam);
                                        }
                                        else {
                                            BTLobbyManager.nameTag1.setText(name);
                                            BTLobbyManager.nameTag1.setOnClickListener(null);
                                        }
                                        break;
                                    case 2:
                                        if (name.equals(""))
                                        {
                                            BTLobbyManager.nameTag2.setText("Join");
                                            BTLobbyManager.nameTag2.setOnClickListener(jointeam);
                                        }
                                        else {
                                            BTLobbyManager.nameTag2.setText(name);
                                            BTLobbyManager.nameTag2.setOnClickListener(null);
                                        }
                                        break;
                                    case 3:
                                        if (name.equals(""))
                                        {
                                            BTLobbyManager.nameTag3.setText("Join");
                                            BTLobbyManager.nameTag3.setOnClickListener(jointeam);
                                        }
                                        else {
                                            BTLobbyManager.nameTag3.setText(name);
                                            BTLobbyManager.nameTag3.setOnClickListener(null);
                                        }
                                        break;
                                    case 4:
                                        if (name.equals(""))
                                        {
                                            BTLobbyManager.nameTag4.setText("Join");
                                            BTLobbyManager.nameTag4.setOnClickListener(jointeam);
                                        }
                                        else {
                                            BTLobbyManager.nameTag4.setText(name);
                                            BTLobbyManager.nameTag4.setOnClickListener(null);
                                        }
                                        break;
                                }
                            }
                        });
                    } else if (Message.get(i).equals("SCREEN")) {
                        // Reads the size of the base layout from the reader thread and answers
                        // with two messages in one write. Example: width 1080 and height 2000 send
                        // "SW1080.SH2000.".
                        ConstraintLayout main = ((Activity)MainActivity.context).findViewById(R.id.base);

                        int H = main.getHeight();
                        int W = main.getWidth();

                        sendMessage("SW"+ W +".SH"+H+".");
                    } else if (Message.get(i).startsWith("ARE")) {
                        int[] Argless = new int[2];
                        String name = Message.get(i).substring(3);

                        String X = "";
                        String Y = "";
                        String pass = "";
                        // Tracks which part is being read: 1 before 'X', 2 after 'X', 3 after ':'.
                        // Any other character is appended to the current part.
                        int vis = 1;
                        for (int p=0; p<name.length();p++) {
                            if (name.charAt(p) == 'X') {
                                vis = 2;
                            } else if (name.charAt(p) == ':') {
                                vis = 3;
                            } else {
                                if (vis == 1) {
                                    X += name.charAt(p);
                                } else if (vis == 3){
                                    pass += name.charAt(p);
                                }
                                else {
                                    Y += name.charAt(p);
                                }
                            }
                        }

                        int ar_x = Integer.parseInt(X);
                        int ar_y = Integer.parseInt(Y);
                        int line = Integer.parseInt(pass);

                        Argless[0] = ar_x;
                        Argless[1] = ar_y;

                        // The arena is created on the reader thread and gets the output stream so
                        // it can write to the host itself. It receives MySeat as it stands now, so
                        // the seat must already be confirmed by LOBBY when ARE arrives.
                        slaveArena = new BTSlaveArena(Argless, line, mmOutStream);
                        slaveArena.setMySeat(MySeat);
                        slaveArena.setskins(SKIN, BOWSKIN);
                    } else if (Message.get(i).equals("STATS")) {
                        // Sends one message per stats entry, in the form "STAT<index>|<value>.",
                        // with the index counting from 0.
                        for (int st=0; st < MainActivity.aiStats.length; st++) {
                            sendMessage("STAT" + st + "|"+ MainActivity.aiStats[st] +".");
                        }
                    } else if (Message.get(i).startsWith("ADDHERO")) {
                        // Format: uiid:seat:name:skin:bow:, where each field ends with ':' and any
                        // text after the last ':' is dropped. Example: "ADDHERO0:3:p1:2:1:" gives
                        // uiid 0, seat 3, name "p1", skin 2 and bow 1.
                        String[] heroD = new String[5];
                        String detail = Message.get(i).substring(7);

                        int k = 0;
                        String word = "";
                        for (int p=0; p<detail.length();p++) {
                            if (detail.charAt(p) == ':') {
                                heroD[k] = word;
                                word = "";
                                k++;
                            } else {
                                word += detail.charAt(p);
                            }
                        }

                        int uiid = Integer.parseInt(heroD[0]);
                        int seat = Integer.parseInt(heroD[1]);
                        String name = heroD[2];
                        int SKIN_ID = Integer.parseInt(heroD[3]);
                        int BOW_ID = Integer.parseInt(heroD[4]);
                        int team;
                        int heroUiId;

                        // Seats 1 and 3 (the left lobby column) are team 1, and every other seat
                        // is team 2.
                        if (seat == 1 || seat == 3) {
                            team = 1;
                        } else {
                            team = 2;
                        }

                        // Only the hero in this player's own seat keeps its uiid as heroUiId, and
                        // all others get -1. While MySeat is still 0, no hero matches.
                        if (seat == MySeat) {
                            heroUiId = uiid;
                        } else {
                            heroUiId = -1;
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                slaveArena.addHero(uiid, team, name, heroUiId, SKIN_ID, BOW_ID);
                            }
                        });
                    } else if (Message.get(i).startsWith("JUMP")) {
                        // Every character after "JUMP" is the hero id.
                        int ID = Integer.parseInt(Message.get(i).substring(4));

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                slaveArena.heroJump(ID);
                            }
                        });
                    } else if (Message.get(i).startsWith("WALK")) {
                        // The hero id is exactly one digit, and the rest is the step, which may be
                        // negative. Example: "WALK1-5" gives id 1 and step -5.
                        int ID = Integer.parseInt(Message.get(i).substring(4, 5));
                        int step = Integer.parseInt(Message.get(i).substring(5));

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                slaveArena.heroWalk(ID, step);
                            }
                        });
                    } else if (Message.get(i).startsWith("ARROW")) {
                        // Format: id:x:y:type:
                        String[] arrowmsg = new String[4];
                        // Each of the four fields ends with ':'.
                        String msg = Message.get(i).substring(5);

                        int k = 0;
                        String word = "";
                        for (int p = 0; p < msg.length(); p++) {
                            if (msg.charAt(p) == ':') {
                                arrowmsg[k] = word;
                                word = "";
                                k++;
                            } else {
                                word += msg.charAt(p);
                            }
                        }

                        int arId = Integer.parseInt(arrowmsg[0]);
                        int x = Integer.parseInt(arrowmsg[1]);
                        int y = Integer.parseInt(arrowmsg[2]);
                        int type = Integer.parseInt(arrowmsg[3]);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                slaveArena.createArrow(arId, type, x, y);
                            }
                        });

                        // The list index is the arrow id. A known id gets a fresh list that starts
                        // with the creation point, while a new id is appended, which lands at
                        // index arId only when arId equals the current size. Ids are therefore
                        // expected to come in order from 0.
                        if (arId < pathsContainer.size()) {
                            ArrayList<int[]> a = new ArrayList<>();
                            // A leading 1 marks a position entry, and the last slot is 0 for the
                            // first point.
                            a.add(new int[]{1, arId, x, y, 0});
                            pathsContainer.set(arId, a);
                        } else {
                            ArrayList<int[]> a = new ArrayList<>();
                            a.add(new int[]{1, arId, x, y, 0});
                            pathsContainer.add(a);
                        }
                        // Each arrow gets its own optimizer thread, which receives the arena, this
                        // receiver (and through it pathsContainer) and the arrow id.
                        motionSmoother = new ArrowMotionOptimizer(slaveArena, this, arId);
                        Thread th = new Thread(motionSmoother);
                        th.start();

                    } else if (Message.get(i).startsWith("MOVARROW")) {
                        // Format: id:x:y:value:, each field ending with ':'.
                        String msg = Message.get(i).substring(8);

                        int k = 0;
                        String word = "";
                        for (int p = 0; p < msg.length(); p++) {
                            if (msg.charAt(p) == ':') {
                                arrowMoveMSGparts[k] = word;
                                word = "";
                                k++;
                            } else {
                                word += msg.charAt(p);
                            }
                        }

                        int ID = Integer.parseInt(arrowMoveMSGparts[0]);
                        int[] inputs = new int[5];
                        inputs[0] = 1;
                        inputs[1] = ID;
                        inputs[2] = Integer.parseInt(arrowMoveMSGparts[1]);
                        inputs[3] = Integer.parseInt(arrowMoveMSGparts[2]);
                        inputs[4] = Integer.parseInt(arrowMoveMSGparts[3]);

                        // Appended after the arrow's earlier points, so moves stay in arrival
                        // order. An id never created by ARROW throws IndexOutOfBoundsException,
                        // which is logged below.
                        pathsContainer.get(ID).add(inputs);
                    } else if (Message.get(i).startsWith("REMARROW")) {
                        int ID = Integer.parseInt(Message.get(i).substring(8));

                        // The removal entry has flag 0 and zeros elsewhere, and it goes after any
                        // queued moves for the same arrow.
                        int[] arrowmsg = new int[5];
                        arrowmsg[0] = 0;
                        arrowmsg[1] = ID;
                        arrowmsg[2] = 0;
                        arrowmsg[3] = 0;
                        arrowmsg[4] = 0;

                        pathsContainer.get(ID).add(arrowmsg);
                    } else if (Message.get(i).startsWith("HEALTH")) {
                        // The hero id is one digit and the rest is a whole percentage. Example:
                        // "HEALTH275" gives hero 2 and 0.75.
                        int HeroId = Integer.parseInt(Message.get(i).substring(6,7));
                        float percentage = Integer.parseInt(Message.get(i).substring(7)) / 100.f;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                slaveArena.manageLifeBars(HeroId,percentage);
                            }
                        });

                    } else if (Message.get(i).startsWith("POP")) {
                        // Format: id:x:y:, each field ending with ':'.
                        String[] popmsg = new String[3];
                        String msg = Message.get(i).substring(3);

                        int k = 0;
                        String word = "";
                        for (int p = 0; p < msg.length(); p++) {
                            if (msg.charAt(p) == ':') {
                                popmsg[k] = word;
                                word = "";
                                k++;
                            } else {
                                word += msg.charAt(p);
                            }
                        }

                        int x, y, poId;

                        poId = Integer.parseInt(popmsg[0]);
                        x = Integer.parseInt(popmsg[1]);
                        y = Integer.parseInt(popmsg[2]);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                slaveArena.createPopupSlave(poId, x, y);
                            }
                        });

                    } else if (Message.get(i).startsWith("REMPOP")) {
                        // Every character after "REMPOP" is the popup id.
                        int popid = Integer.parseInt(Message.get(i).substring(6));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                slaveArena.removePopBoost(popid);
                            }
                        });
                    } else if (Message.get(i).startsWith("ADDBOOST")) {
                        // The boost id is one digit and the rest is its value. setBoost is called
                        // directly on the reader thread, not posted.
                        int boostId = Integer.parseInt(Message.get(i).substring(8,9));
                        int boostValue = Integer.parseInt(Message.get(i).substring(9));
                        slaveArena.setBoost(boostId,boostValue);
                    } else if (Message.get(i).startsWith("SYNCBOOST")) {
                        // Same layout as ADDBOOST, and boost ids above 1 also post
                        // initializeBoost. Example: "SYNCBOOST25" sets boost 2 to 5 and
                        // initialises, while "SYNCBOOST13" only sets boost 1 to 3.
                        int boostId = Integer.parseInt(Message.get(i).substring(9,10));
                        int boostValue = Integer.parseInt(Message.get(i).substring(10));
                        slaveArena.setBoost(boostId,boostValue);
                        if (boostId > 1) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    slaveArena.initializeBoost();
                                }
                            });
                        }
                    } else if (Message.get(i).startsWith("STACKARR")) {
                        int arId = Integer.parseInt(Message.get(i).substring(8));
                    } else if (Message.get(i).startsWith("MIST")) {
                        // Two single digits. Example: "MIST10" gives index 1 and side 0.
                        int mistIndex = Integer.parseInt(Message.get(i).substring(4,5));
                        int mistSide = Integer.parseInt(Message.get(i).substring(5,6));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                slaveArena.ManageMist(mistIndex,mistSide);
                            }
                        });
                    } else if (Message.get(i).startsWith("WALLGUN")) {
                        // Every character after "WALLGUN" is the index.
                        int wallGunIndex = Integer.parseInt(Message.get(i).substring(7));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                slaveArena.ManageWallGun(wallGunIndex);
                            }
                        });
                    } else if (Message.get(i).startsWith("EXPLO")) {
                        // Format: area:x:y:, each field ending with ':'.
                        String[] explomsg = new String[3];
                        String msg = Message.get(i).substring(5);

                        int k = 0;
                        String word = "";
                        for (int p = 0; p < msg.length(); p++) {
                            if (msg.charAt(p) == ':') {
                                explomsg[k] = word;
                                word = "";
                                k++;
                            } else {
                                word += msg.charAt(p);
                            }
                        }

                        int x, y, damage_area;

                        damage_area = Integer.parseInt(explomsg[0]);
                        x = Integer.parseInt(explomsg[1]);
                        y = Integer.parseInt(explomsg[2]);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                slaveArena.explotionAnim(damage_area, x, y);
                            }
                        });
                    } else if (Message.get(i).startsWith("ADDFIRE")) {
                        // Format: id:width:x:y:, each field ending with ':'.
                        String[] firemsg = new String[4];
                        String msg = Message.get(i).substring(7);

                        int k = 0;
                        String word = "";
                        for (int p = 0; p < msg.length(); p++) {
                            if (msg.charAt(p) == ':') {
                                firemsg[k] = word;
                                word = "";
                                k++;
                            } else {
                                word += msg.charAt(p);
                            }
                        }

                        int x, y, id, width;

                        id = Integer.parseInt(firemsg[0]);
                        width = Integer.parseInt(firemsg[1]);
                        x = Integer.parseInt(firemsg[2]);
                        y = Integer.parseInt(firemsg[3]);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                slaveArena.addFire(id, width, x, y);
                            }
                        });
                    } else if (Message.get(i).startsWith("REMFIRE")) {
                        // Every character after "REMFIRE" is the fire id.
                        int id = Integer.parseInt(Message.get(i).substring(7));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                slaveArena.removeFire(id);
                            }
                        });
                    } else if (Message.get(i).startsWith("SHIELD")) {
                        // Format: id:x:y:image:, each field ending with ':'.
                        String[] shieldmsg = new String[4];
                        String msg = Message.get(i).substring(6);

                        int k = 0;
                        String word = "";
                        for (int p = 0; p < msg.length(); p++) {
                            if (msg.charAt(p) == ':') {
                                shieldmsg[k] = word;
                                word = "";
                                k++;
                            } else {
                                word += msg.charAt(p);
                            }
                        }

                        int x, y, id, imageID;

                        id = Integer.parseInt(shieldmsg[0]);
                        x = Integer.parseInt(shieldmsg[1]);
                        y = Integer.parseInt(shieldmsg[2]);
                        imageID = Integer.parseInt(shieldmsg[3]);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                slaveArena.addShield(id, x, y, imageID);
                            }
                        });

                    } else if (Message.get(i).startsWith("REMSHIELD")) {
                        // Every character after "REMSHIELD" is the shield id.
                        int id = Integer.parseInt(Message.get(i).substring(9));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                slaveArena.removeShield(id);
                            }
                        });

                    } else if (Message.get(i).equals("VICTORY")) {
                        // VICTORY and LOOSE must match the whole message, not just its start.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                slaveArena.endGame(1);// 1 represents the victory. 0 represents the loose
                            }
                        });
                    } else if (Message.get(i).equals("LOOSE")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                slaveArena.endGame(0);// 1 represents the victory. 0 represents the loose
                            }
                        });
                    } else if (Message.get(i).equals("GCANCELED")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // In the lobby there is no arena yet; the closed socket below
                                // leads back to the menu.
                                if (slaveArena != null)
                                    slaveArena.endGame(-1);// 1 represents the victory. 0 represents the loose, -1 rep the canceled
                            }
                        });
                        // Closing makes the next read throw, so the cleanup in the IOException
                        // handler runs. Messages already split from the current read are still
                        // handled first.
                        try {
                            mmSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (Message.get(i).startsWith("DISCONNECT")) {
                        // Unlike GCANCELED this is matched by prefix, but it ends the game and
                        // closes the socket the same way.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (slaveArena != null)
                                    slaveArena.endGame(-1);// 1 represents the victory. 0 represents the loose, -1 rep the canceled
                            }
                        });
                        try {
                            mmSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                        // The offending message is logged in full, and the loop moves on to the
                        // next one.
                        Log.w(TAG, "Ignoring malformed message: " + Message.get(i), e);
                    }
                }
                // Clears only complete messages; an unfinished tail stays in s for the next read.
                Message.clear();
            } catch (IOException e) {
                // Reached when the connection is lost or the socket has been closed. The lobby
                // views are removed, a started game is ended as canceled (before ARE there is none,
                // and the player goes back to the menu), the connect thread is cancelled, and the
                // loop stops for good.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removes the seat panel built by SEATS along with everything else in the
                        // lobby.
                        BTLobbyManager.lobby.removeAllViews();
                        if (slaveArena != null)
                            slaveArena.endGame(-1);// 1 represents the victory. 0 represents the loose, -1 rep the canceled
                        else
                            MainActivity.layHandle.changeLayTo(1);
                    }
                });
                // Runs on the reader thread right after the post above, so it may happen before
                // the UI cleanup runs.
                if (conTh != null) {
                    conTh.cancel();
                }
                Log.d(TAG, "Input stream was disconnected", e);
                // Ends run for good; a Java thread cannot be restarted, so listening again needs a
                // new HostReceiver.
                break;
            }
        }
    }

    // Tells the remote device that this side shuts down the connection.
    public void disconnect() {
        // Only writes the message; the socket here stays open until a read fails or a GCANCELED or
        // DISCONNECT arrives.
        sendMessage("DISCONNECT.");
    }

    // Sends data to the remote device.
    private boolean sendMessage(String input) {
        // Called both from the UI thread (seat clicks) and from the reader thread (SCREEN and
        // STATS replies) on the same stream. The bytes use the platform default charset, and the
        // result tells whether the write succeeded.
        byte[] bytes = input.getBytes();
        try {
            mmOutStream.write(bytes);
        } catch (IOException e) {
            Log.e(TAG, "Exception during write", e);
            return false;
        }
        return true;
    }

}
