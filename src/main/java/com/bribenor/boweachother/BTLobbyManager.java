/*
 * Builds and runs a Bluetooth multiplayer lobby inside an existing layout by adding views to it in
 * code, with no XML for its parts. The constructor clears the lobby and offers host or find
 * buttons, and each button's listener swaps in a further set of views. Hosting goes from
 * sethostMode (pick format and team) to waitingProccess, which locks the choices, requests
 * advertise permission and discoverability, and starts an AcceptThread for a BTMasterArena.
 * Searching goes from setSearchingMode, which registers a broadcast receiver and starts discovery,
 * to the join listener, which starts a ConnectThread for the tapped device. The HOSTING and
 * SEARCHING flags record which mode is active, so toggling and leaveLobby know what to cancel or
 * unregister.
 */
package com.bribenor.boweachother;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Date;

public class BTLobbyManager extends Activity {

    MainActivity imageMainActivity;

    /**
     * Lobby size in pixels, read once in the constructor; every later position and size is
     * computed from these two values, so views follow the size the lobby had at construction.
     */
    int LAY_WIDTH,LAY_HEIGHT;
    Button leaveLobbyBTN;

    Button hostBTN,clientBTN;

    View OneVsOne,TwoVsTwo,lineS;
    View seatA,seatB,seatC,seatD;
    Button scanBtn;
    View teamA,teamB,startHost;

    /**
     * Static, so the name tags and lobby containers are shared across all instances rather than
     * owned by one; waitingProccess creates the tags and fills in the host's own name.
     */
    static TextView nameTag1,nameTag2,nameTag3,nameTag4;
    static ConstraintLayout lobby,teams;

    /**** how many players take part in a match ****/
    int playersOnGame = 2;

    /**
     * Set only when waitingProccess starts hosting; while true, format and team clicks are ignored
     * and a second press of the host view cancels.
     */
    boolean HOSTING = false;/**** are we hosting flag ****/
    /**
     * 1 is team A and 2 is team B; passed to BTMasterArena and AcceptThread and chooses which name
     * tag shows the host's name.
     */
    int MyTeam = 1; /**** competiting team *****/

    /**
     * Set only after the receiver has been registered, so leaveLobby can rely on it to decide
     * whether unregistering is needed.
     */
    boolean SEARCHING = false; /**** are we in client mode flag ****/

    TextView searchTitle;
    /**
     * Epoch milliseconds cast to int, keeping the low 32 bits; reScan subtracts two such values,
     * and int wraparound still gives the true gap for gaps under about 24 days.
     */
    int scanTimeStamp = 0;

    LinearLayout namesInScroll;
    ConstraintLayout deviceListLay;

    Context context;
    ActivityResultLauncher<Intent> androidmakedicoverable;
    ActivityResultLauncher<String[]> requestAdvertise;
    ActivityResultLauncher<String[]> requestScanPermAgain;

    BluetoothAdapter bluetoothAdapter;

    /*** constructor ***/
    public BTLobbyManager(MainActivity imageMainActivity,BluetoothAdapter bluetoothAdapter, ActivityResultLauncher<Intent> androidmakedicoverable,
                          ActivityResultLauncher<String[]> requestAdvertise, ActivityResultLauncher<String[]> requestScanPermAgain){
        // The context comes from a static on MainActivity, not from the imageMainActivity
        // argument, and is cast to Activity to look up the lobby layout.
        this.context = MainActivity.context;
        lobby = ((Activity)context).findViewById(R.id.btLobbyLay);
        this.androidmakedicoverable = androidmakedicoverable;
        this.requestAdvertise = requestAdvertise;
        this.bluetoothAdapter = bluetoothAdapter;
        this.requestScanPermAgain = requestScanPermAgain;
        this.imageMainActivity = imageMainActivity;

        /******** clear the lobby ********/
        lobby.removeAllViews();

        /****** keep the lobby dimensions ******/
        LAY_WIDTH = lobby.getWidth();
        LAY_HEIGHT = lobby.getHeight();

        /*** leaveLobby ***/
        leaveLobbyAction = new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.sound.play(1);
                leaveLobby();
            }
        };

        /**** start lobby in the server mode *****/
        hostAction = new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.sound.play(1);
                sethostMode();
            }
        };

        /*** start lobby in client mode, scan ***/
        clientAction = new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.sound.play(1);
                setSearchingMode();
            }
        };

        /** select a match Format. 1 vs 1 ( 2 players ), 2 vs 2 ( 4 players ) **/
        numOfPlayersAct = new View.OnClickListener() {
            public void onClick(View v) {
                int tag = (int) v.getTag();
                MainActivity.sound.play(1);

                // Tag 4 comes from OneVsOne and tag 8 from TwoVsTwo; any other tag is ignored. While
                // hosting the format is locked, so the images stay too.
                if(tag == 4 && !HOSTING) {
                    selectNumOfPlayers(2);
                    OneVsOne.setBackgroundResource(R.mipmap.onevsonesel);
                    TwoVsTwo.setBackgroundResource(R.mipmap.twovstwo);
                }else if (tag == 8 && !HOSTING){
                    selectNumOfPlayers(4);
                    OneVsOne.setBackgroundResource(R.mipmap.onevsone);
                    TwoVsTwo.setBackgroundResource(R.mipmap.twovstwosel);
                }
            }
        };

        /***** start hosting, wait for opponents ******/
        waitPlayers = new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.sound.play(1);
                startHost.setBackgroundResource(R.mipmap.cancelhost);
                waitingProccess();
            }
        };

        /***** select side if client is hosting (bottom or top side) *****/
        selectTeamAction = new View.OnClickListener() {
            public void onClick(View v) {
                int tag = (int) v.getTag();
                MainActivity.sound.play(1);

                // Tag 1 is teamA and tag 2 is teamB; any other tag is ignored. While hosting the team
                // is locked, so the images stay too.
                if(tag == 1 && !HOSTING)
                {
                    selectTeam(1);
                    teamA.setBackgroundResource(R.mipmap.teamasel);
                    teamB.setBackgroundResource(R.mipmap.teamb);
                }else if(tag == 2 && !HOSTING){
                    selectTeam(2);
                    teamA.setBackgroundResource(R.mipmap.teama);
                    teamB.setBackgroundResource(R.mipmap.teambsel);
                }
            }
        };

        /**** scanning for more opponents *****/
        reScan = new View.OnClickListener() {
            public void onClick(View v) {

                // Example: setSearchingMode stores time t; a press at t+3000 gives 3000, which is
                // not over 5000, so it is ignored, while a press at t+6000 rescans and becomes the
                // new stamp.
                int curr = (int)  new Date().getTime();

                if(curr - scanTimeStamp > 5000) {
                    MainActivity.sound.play(1);
                    scanTimeStamp = curr;
                    namesInScroll.removeAllViews();
                    // The list and TAG are reset together, so row tags restart at 1 and keep
                    // matching devlist indexes for the join listener.
                    devlist.clear();
                    TAG = 0;
                    SEARCHING = true;
                    // The receiver registered in setSearchingMode is still active, so rescanning
                    // only restarts discovery.
                    startDiscovery();
                }
            }
        };


        /*** adding to the lobby btns, listeners and images, ****/
        leaveLobbyBTN = new Button(context);
        // Leave button is 15% of the lobby width by 10% of its height; setSearchingMode uses the
        // same size for the scan button.
        ViewGroup.LayoutParams btnParam = new ViewGroup.LayoutParams(15*lobby.getWidth()/100, 10*lobby.getHeight()/100);
        leaveLobbyBTN.setBackgroundResource(R.mipmap.leavelobby);
        leaveLobbyBTN.setX(10);
        leaveLobbyBTN.setY(10);
        leaveLobbyBTN.setOnClickListener(leaveLobbyAction);
        lobby.addView(leaveLobbyBTN,btnParam);

        int theIntWidth = lobby.getWidth()/5;
        int theIntHeight = lobby.getHeight()/8;
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(theIntWidth, theIntHeight);

        hostBTN = new Button(context);
        hostBTN.setBackgroundResource(R.mipmap.hostgame);
        // The two buttons sit symmetrically about the centre: host ends 100 px left of it and find
        // starts 100 px right of it, both at half height.
        hostBTN.setX(LAY_WIDTH/2 - theIntWidth - 100);
        hostBTN.setY(LAY_HEIGHT/2);
        hostBTN.setOnClickListener(hostAction);
        lobby.addView(hostBTN,param);

        clientBTN = new Button(context);
        clientBTN.setBackgroundResource(R.mipmap.findgame);
        clientBTN.setX(LAY_WIDTH/2 + 100);
        clientBTN.setY(LAY_HEIGHT/2);
        clientBTN.setOnClickListener(clientAction);
        lobby.addView(clientBTN,param);
    }

    /**** Action to leave the lobby ****/
    private View.OnClickListener leaveLobbyAction;

    /***** start lobby in the server mode *****/
    private View.OnClickListener hostAction;

    /***** start lobby in client mode, scaning *****/
    private View.OnClickListener clientAction;

    /***** select a match Format. 1 vs 1 ( 2 players ), 2 vs 2 ( 4 players ) *****/
    private View.OnClickListener numOfPlayersAct;

    /***** start hosting, wait for opponents *****/
    private View.OnClickListener waitPlayers;

    /***** select side if client is hosting (bottom or top side) *****/
    private View.OnClickListener selectTeamAction;

    /***** scanning for more opponents *****/
    private View.OnClickListener reScan;


    /***** if client is hosting start a new layout for selectind the lobby options ******/
    private void sethostMode(){
        // Host and find buttons are hidden, not removed, so cancelling hosting can show them
        // again.
        clientBTN.setVisibility(View.GONE);
        hostBTN.setVisibility(View.GONE);

        // Each option is a sixth of the width by a tenth of the height; the rows sit at 2/6 to 5/6
        // of the height, so with a 600 px lobby they start at y 200, 300, 400 and 500, each 60 px
        // tall.
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(LAY_WIDTH/6 ,LAY_HEIGHT/10);
        OneVsOne = new View(context);
        // The selected images shown at first (1 vs 1, team A) match the defaults playersOnGame = 2
        // and MyTeam = 1.
        OneVsOne.setBackgroundResource(R.mipmap.onevsonesel);
        OneVsOne.setX(20);
        // These tags (4, 8 and 1, 2 below) are what numOfPlayersAct and selectTeamAction switch
        // on.
        OneVsOne.setTag(4);
        OneVsOne.setY((LAY_HEIGHT/6)*2);
        OneVsOne.setOnClickListener(numOfPlayersAct);
        lobby.addView(OneVsOne,param);

        TwoVsTwo = new View(context);
        TwoVsTwo.setBackgroundResource(R.mipmap.twovstwo);
        TwoVsTwo.setX(20);
        TwoVsTwo.setTag(8);
        TwoVsTwo.setOnClickListener(numOfPlayersAct);
        TwoVsTwo.setY((LAY_HEIGHT/6)*3);
        lobby.addView(TwoVsTwo,param);

        teamA = new View(context);
        teamA.setBackgroundResource(R.mipmap.teamasel);
        teamA.setX(20);
        teamA.setTag(1);
        teamA.setOnClickListener(selectTeamAction);
        teamA.setY((LAY_HEIGHT/6)*4);
        lobby.addView(teamA,param);

        teamB = new View(context);
        teamB.setBackgroundResource(R.mipmap.teamb);
        teamB.setX(20);
        teamB.setTag(2);
        teamB.setOnClickListener(selectTeamAction);
        teamB.setY((LAY_HEIGHT/6)*5);
        lobby.addView(teamB,param);

        startHost = new View(context);
        startHost.setBackgroundResource(R.mipmap.host);
        // Placed beside the team B row, just right of the option column.
        startHost.setX(LAY_WIDTH/6 + 40);
        startHost.setVisibility(View.VISIBLE);
        startHost.setOnClickListener(waitPlayers);
        startHost.setY((LAY_HEIGHT/6)*5);
        lobby.addView(startHost,param);

        showteams();
    }

    /**** show the team view ****/
    private void showteams(){
        // The team panel fills the right half of the lobby; waitingProccess later adds seats and
        // name tags to it, so it must exist before hosting starts.
        teams = new ConstraintLayout(context);

        ConstraintLayout.LayoutParams param = new ConstraintLayout.LayoutParams(LAY_WIDTH/2, LAY_HEIGHT);
        teams.setX(LAY_WIDTH/2);
        teams.setY(0);
        lobby.addView(teams,param);


        TextView tA = new TextView(context);
        TextView tB = new TextView(context);

        tA.setText("TEAM A");
        tB.setText("TEAM B");
        tA.setY(LAY_HEIGHT/10);
        tB.setY(LAY_HEIGHT/10);
        tA.setTextColor(Color.WHITE);
        tB.setTextColor(Color.WHITE);

        teams.addView(tA);
        teams.addView(tB);

        // Two header underlines split the half width less 120 px of margins; with a 1200 px lobby,
        // tmpW = (600 - 120) / 2 = 240, lineA starts at x 40 and lineB at x 320.
        int tmpW = (LAY_WIDTH/2 - 120)/2;

        View lineA = new View(context);
        ViewGroup.LayoutParams lineparam = new ViewGroup.LayoutParams(tmpW,5);
        lineA.setX(40);
        lineA.setBackgroundColor(Color.WHITE);
        teams.addView(lineA,lineparam);

        View lineB = new View(context);
        lineB.setX(80 + tmpW);
        lineB.setBackgroundColor(Color.WHITE);
        teams.addView(lineB,lineparam);

        //Get it's height after it has been drawn
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int h = tA.getHeight();
                lineA.setY((int) tA.getY() + h);
                lineB.setY((int) tA.getY() + h);

                int w = tA.getWidth();
                int viewW = lineA.getWidth();
                int viewX = (int) lineA.getX();

                int offsetWtext = (viewW/2) - (w/2);
                tA.setX(viewX + offsetWtext);

                int viewX2 = (int) lineB.getX();
                tB.setX(viewX2 + offsetWtext);
            }
        });
    }

    /**** client is hosting, connect with opponents ****/
    private void waitingProccess(){

        // The same view toggles: the first press starts hosting and the next press cancels it.
        if(!HOSTING)
        {
            HOSTING = true;
            // mid is the team panel's width, since the panel is half the lobby wide; seats sit at
            // 1/8 and 5/8 of it and tags at 2/8 and 6/8, so with mid 600 they land at x 75, 150,
            // 375 and 450.
            int mid = LAY_WIDTH/2;
            ViewGroup.LayoutParams pOnTeammBtn = new ViewGroup.LayoutParams(10,10);

            seatA = new View(context);
            seatB = new View(context);

            seatA.setBackgroundColor(Color.WHITE);
            seatB.setBackgroundColor(Color.WHITE);
            seatA.setY(LAY_HEIGHT/10*2);
            seatB.setY(LAY_HEIGHT/10*2);
            seatA.setX(mid/8);
            seatB.setX(mid/8*5);

            teams.addView(seatA,pOnTeammBtn);
            teams.addView(seatB,pOnTeammBtn);

            nameTag1 = new TextView(context);
            nameTag1.setTextColor(Color.WHITE);
            nameTag1.setX(mid/8*2);
            nameTag1.setY(LAY_HEIGHT/10*2);
            teams.addView(nameTag1);

            nameTag2 = new TextView(context);
            nameTag2.setTextColor(Color.WHITE);
            nameTag2.setX(mid/8*6);
            nameTag2.setY(LAY_HEIGHT/10*2);
            teams.addView(nameTag2);

            // The host itself takes one seat, so 1 vs 1 accepts one connection and 2 vs 2 accepts
            // three.
            int maxConnections = 1;
            if(playersOnGame == 4)
            {
                maxConnections = 3;
                seatC = new View(context);
                seatD = new View(context);

                seatC.setBackgroundColor(Color.WHITE);
                seatD.setBackgroundColor(Color.WHITE);
                seatC.setY(LAY_HEIGHT/10*4);
                seatD.setY(LAY_HEIGHT/10*4);
                seatC.setX(mid/8);
                seatD.setX(mid/8*5);

                teams.addView(seatC,pOnTeammBtn);
                teams.addView(seatD,pOnTeammBtn);

                nameTag3 = new TextView(context);
                nameTag3.setTextColor(Color.WHITE);
                nameTag3.setX(mid/8*2);
                nameTag3.setY(LAY_HEIGHT/10*4);
                teams.addView(nameTag3);

                nameTag4 = new TextView(context);
                nameTag4.setTextColor(Color.WHITE);
                nameTag4.setX(mid/8*6);
                nameTag4.setY(LAY_HEIGHT/10*4);
                teams.addView(nameTag4);
            }
            if(MyTeam == 1){
                nameTag1.setText("" + MainActivity.username);
            }else{
                nameTag2.setText("" + MainActivity.username);
            }

            /**** request client's permission for advertise device ********/
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            {
                String perms [] = { Manifest.permission.BLUETOOTH_ADVERTISE };
                requestAdvertise.launch(perms);
            }

            /**** make device Discoverable for 60 seconds *****/
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            // The launcher hands the request to the system; the device is discoverable for 60
            // seconds only if the user accepts, and the result arrives through the launcher's
            // callback.
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 60);
            androidmakedicoverable.launch(discoverableIntent);

            // The first argument is the number of opponents, one less than the players in the
            // match.
            BTMasterArena arena =  new BTMasterArena(playersOnGame-1,MyTeam);

            // Any earlier accept thread is cancelled before it is replaced, so only one keeps
            // waiting.
            if(acceptThread != null)
                acceptThread.cancelWaiting();

            acceptThread = new AcceptThread(bluetoothAdapter,maxConnections,MyTeam,arena);
            acceptThread.start();
        }else{
            /**** if we are on hostig mode, cancel hosting ****/
            HOSTING = false;
            acceptThread.cancelWaiting();
            // The cancelled arena must not take jump and tilt any more.
            MainActivity.BTarenaController = null;

            // Restores the defaults, so a later sethostMode starts at 1 vs 1 and team A, matching
            // the selected images it draws.
            playersOnGame = 2;
            MyTeam = 1;
            lobby.removeView(OneVsOne);
            lobby.removeView(TwoVsTwo);
            lobby.removeView(teamA);
            lobby.removeView(teamB);
            lobby.removeView(startHost);
            lobby.removeView(teams);

            lobby.removeView(nameTag1);
            lobby.removeView(seatA);
            lobby.removeView(nameTag2);
            lobby.removeView(seatB);

            lobby.removeView(nameTag3);
            lobby.removeView(seatC);
            lobby.removeView(nameTag4);
            lobby.removeView(seatD);

            // Removed option views are released; sethostMode creates fresh ones on the next host
            // press.
            OneVsOne = null;
            TwoVsTwo = null;
            teamA = null;
            teamB = null;
            startHost = null;
            hostBTN.setVisibility(View.VISIBLE);
            clientBTN.setVisibility(View.VISIBLE);
        }
    }

    /**** looking for opponents proccess ****/
    private void setSearchingMode(){
        hostBTN.setVisibility(View.GONE);
        clientBTN.setVisibility(View.GONE);

        // Scan button has the leave button's size; its x is set again after layout so it can be
        // right-aligned.
        ViewGroup.LayoutParams btnParam = new ViewGroup.LayoutParams(15*lobby.getWidth()/100, 10*lobby.getHeight()/100);
        scanBtn = new Button(context);
        scanBtn.setBackgroundResource(R.mipmap.scan);
        scanBtn.setX(10);
        scanBtn.setOnClickListener(reScan);
        lobby.addView(scanBtn,btnParam);

        int theIntWidth = lobby.getWidth()/4;
        int theIntHeight = lobby.getHeight()/8;

        searchTitle = new TextView(context);
        searchTitle.setText("Devices Found (enable GPS/Location)");
        searchTitle.setY(LAY_HEIGHT/10);
        searchTitle.setTextColor(Color.WHITE);
        searchTitle.setTextSize(25);

        lobby.addView(searchTitle);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // After layout the measured widths are known, so the scan button is pinned 10 px
                // from the right edge and the title is centred.
                int w = scanBtn.getWidth();
                scanBtn.setX(LAY_WIDTH-w - 10);
                int w2 = searchTitle.getWidth();
                searchTitle.setX(LAY_WIDTH/2 - w2/2);
            }
        });

        lineS = new View(context);
        // The list starts at two tenths of the height; with a 600 px lobby startY is 120 and the
        // list container is 480 px tall.
        int startY = LAY_HEIGHT/10;
        startY *= 2;
        ViewGroup.LayoutParams lineparam = new ViewGroup.LayoutParams(LAY_WIDTH/2,5);
        lineS.setX(LAY_WIDTH/2 - LAY_WIDTH/4);
        lineS.setY(startY);
        lineS.setBackgroundColor(Color.WHITE);
        lobby.addView(lineS,lineparam);

        deviceListLay = new ConstraintLayout(context);
        ConstraintLayout.LayoutParams paramd = new ConstraintLayout.LayoutParams(LAY_WIDTH/2, LAY_HEIGHT-startY);
        deviceListLay.setX(LAY_WIDTH/2 - LAY_WIDTH/4);
        deviceListLay.setY(startY);
        lobby.addView(deviceListLay,paramd);


        ScrollView srlvw = new ScrollView(context);
        ViewGroup.LayoutParams scrvparam = new ViewGroup.LayoutParams(LAY_WIDTH/2,LAY_HEIGHT);

        srlvw.setX(0);
        srlvw.setY(0);
        namesInScroll = new LinearLayout(context);
        namesInScroll.setOrientation(LinearLayout.VERTICAL);
        srlvw.addView(namesInScroll);
        deviceListLay.addView(srlvw,scrvparam);

        // Stamping the start time makes reScan wait 5 seconds after this first discovery.
        scanTimeStamp =  (int)  new Date().getTime();

        // Register for broadcasts when a device is discovered.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Discovery-started broadcasts are also delivered, but the receiver acts only on found
        // devices.
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        imageMainActivity.registerReceiver(receiver, filter);
        // Set only after registerReceiver, so leaveLobby never unregisters a receiver that was not
        // registered.
        SEARCHING = true;
        startDiscovery();
    }

    /**** discovery needs the location permission ****/
    private void startDiscovery(){
        // launch returns at once and the permission answer arrives later in the launcher's
        // callback, so discovery is started here without waiting for it.
        requestScanPermAgain.launch(new String[] { Manifest.permission.ACCESS_FINE_LOCATION });
        bluetoothAdapter.startDiscovery();
    }

    /**** select how many players ****/
    private void selectNumOfPlayers(int num){
        // Only reached from numOfPlayersAct, which sets the format images right after this call
        // and so replaces these background colours.
        if(HOSTING == false)
        {
            if(num == 2) {
                playersOnGame = 2;
                OneVsOne.setBackgroundColor(Color.RED);
                TwoVsTwo.setBackgroundColor(Color.BLACK);
            }else if (num == 4){
                playersOnGame = 4;
                OneVsOne.setBackgroundColor(Color.BLACK);
                TwoVsTwo.setBackgroundColor(Color.RED);
            }
        }
    }

    /*** select your team side ****/
    private void selectTeam(int team){
        // As in selectNumOfPlayers, the caller sets the team images afterwards, replacing these
        // colours.
        if(HOSTING == false)
        {
            if(team == 1) {
                MyTeam = 1;
                teamA.setBackgroundColor(Color.RED);
                teamB.setBackgroundColor(Color.BLACK);
            }else if (team == 2){
                MyTeam = 2;
                teamA.setBackgroundColor(Color.BLACK);
                teamB.setBackgroundColor(Color.RED);
            }
        }
    }

    /*** leave lobby ****/
    private void leaveLobby(){
        // Clears every lobby view, then asks the layout handler to switch to layout 1.
        lobby.removeAllViews();
        MainActivity.layHandle.changeLayTo(1);

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the flag guards it.
        if(SEARCHING) {
            ((Activity) context).unregisterReceiver(receiver);
        }

        // cl is set only after a device was tapped in the join listener.
        if(cl != null)
        {
            cl.cancel();
        }
        // acceptThread is set whenever HOSTING is true, because waitingProccess creates it in the
        // same branch.
        if(HOSTING)
        {
            acceptThread.cancelWaiting();
        }

        // Both flags are cleared, so a later lobby starts with no mode active.
        SEARCHING = false;
        HOSTING = false;
    }

    /*** when device clicked, connect to selection ****/
    ConnectThread cl;
    /**
     * Row tags are 1-based counts from the receiver, so the third device found has tag 3 and maps
     * to devlist index 2; the size check skips any tag beyond the list.
     */
    View.OnClickListener join = new View.OnClickListener() {
        public void onClick(View v) {

            MainActivity.sound.play(1);

            int i = (int)v.getTag() - 1;
            if(devlist.size() > i) {

                cl = new ConnectThread(devlist.get(i), bluetoothAdapter);
                cl.start();
                // The search views are removed once a connection attempt starts, so a second
                // device cannot be picked from this list.
                lobby.removeView(deviceListLay);
                lobby.removeView(lineS);
                lobby.removeView(searchTitle);
                lobby.removeView(scanBtn);

                ActivityCompat.checkSelfPermission(MainActivity.context, Manifest.permission.BLUETOOTH_SCAN);
            }

        }
    };

    /*** counts scaning results ****/
    int TAG = 0;
    /*** container for all finding devices ***/
    ArrayList<BluetoothDevice> devlist = new ArrayList<>();
    /*** on founded bluetooth device ***/
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        // Runs for both registered actions; only ACTION_FOUND adds anything. A device reported
        // twice gets two rows and two list entries.
        public void onReceive(Context context, Intent intent) {
            System.out.println("HAS STUPID ANDROI PUT ON SECOND GEAR?????? OEO   " );

            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                TAG++;
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // The device is added before its row, so the row's tag never points past the end
                // of devlist.
                devlist.add(device);

                TextView row = new TextView(imageMainActivity);
                row.setText(device.getName());
                row.setTextColor(Color.WHITE);
                row.setTextSize(20);
                row.setTag(TAG);
                row.setOnClickListener(join);
                namesInScroll.addView(row);

            }
        }
    };

    /**
     * The last accept thread started; waitingProccess replaces and cancels it, and leaveLobby
     * cancels it while hosting.
     */
    AcceptThread acceptThread;
}
