/*
 * Runs the host side of a multiplayer arena game on Android. ready() collects joining players,
 * picks the largest screen among them as the arena size, then builds the arena, heroes and
 * controls on the main thread. From then on this instance decides every walk, jump, arrow, shield,
 * boost balloon, fire, mist and wall gun. Each change is applied to the host's own views and
 * broadcast to the clients through messageAll as a short tagged text ending in ".", with many
 * types separating fields by ":". Players live in parallel lists indexed by arena ID, where slot 0
 * is the host with null receiver and stream entries; arrows, boosts, fire and the wall gun are
 * started on their own threads and handed this instance. The constructor reads sizes from already
 * laid-out views, and clearArena tears the match down and returns to layout 1.
 */
package com.bribenor.boweachother;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Random;

/**
 * The constructor publishes the instance to MainActivity.BTarenaController, and the aim handler
 * hands that static reference, not this, to ReloadBowTimer.
 */
public class BTMasterArena
{
    //Socket Setup
    private ArrayList<OutputStream> connectionList;
    /**
     * Together with connectionList above and the lists below, these form one row per player
     * indexed by arena ID. Slot 0 is the host, and ready() fills or reuses slots from 1 upward. A
     * leaving player's slot is set to null rather than removed, so the other players' indices
     * never shift.
     */
    private ArrayList<ClientReceiverThread> clientReceiverList;
    private ArrayList<String> nameList;
    private ArrayList<Integer> seatsList;
    /**
     * Each entry is {width, height} of that player's base layout. The host's entry is added in the
     * constructor, and the largest area wins when the match starts.
     */
    private ArrayList<int[]> resolutionList;
    /**
     * The wall and ground are created in the start-up code that ready() posts, and mist and
     * wallGun by ManageMist and ManageWallGun. All are null before the match starts, and mist and
     * wallGun are null whenever that effect is not shown.
     */
    View concreteWall, ground, mist, wallGun;
    public View getConcreteWall() { return concreteWall; }
    public View getGround() { return ground; }

    //BlueTooth Arena Data Manager
    public BTMasterArena BTarenaRef = this; //Self reference

    static BTMasterArena BTcontroller;
    /**
     * PlayersToStart is the ready() count that starts the match. Seats 1 and 3 map to team 1 and
     * every other seat to team 2, both here for the host and in ready() for the clients.
     */
    int PlayersToStart, HOST_SEAT, HOST_TEAM;
    /**
     * A_ is the arena size, replaced by the best-matching player resolution when the match starts.
     * B_ is the host's base layout size, used to size the leave button.
     */
    int A_HEIGHT, A_WIDTH, B_HEIGHT, B_WIDTH;
    /**
     * Set in ready() when the match starts and cleared by endOfGame, which tests it so the end
     * screen is built only once per match.
     */
    public boolean STARTED = false;
    int READY_PLAYERS = 0;

    /**
     * Current host health and arrow count, seeded from the host's stats. aiStats[1] is also the
     * ceiling that manageLifeBars clamps healing to.
     */
    private int myHealth = MainActivity.aiStats[1], arrowStack = MainActivity.aiStats[7];
    /**
     * The four entries mirror UIStack1 to UIStack4. A 0 means empty, values 3 to 6 are fired as
     * arrow types, and 7 opens the shield area. SpecialBoost fills only entries 0 to 2.
     */
    int[] specialBoosts = { 0, 0, 0, 0 }; //3 Boost-Slot UI and Memory Usage
    /**
     * Index into specialBoosts of the highlighted slot, or -1 when none is chosen.
     */
    int SELECTED_BOOST = -1;

    /**
     * Also picks the health-bar row in addhero: the first two heroes take the upper row and later
     * ones the lower row.
     */
    int POINTER = 0; //Heroe Index, Indicate how many heroes there are in the arena
    /**
     * These hold arena IDs, not list positions, and decide a hero's side everywhere else. shoot
     * and arrowTravel treat any ID not in TEAM_A as team 2.
     */
    ArrayList<Integer> TEAM_A = new ArrayList<>();
    ArrayList<Integer> TEAM_B = new ArrayList<>();
    /**
     * Appended once per hero in addhero. removeHero later sets the hero and bow entries to null
     * instead of removing them, so lookups by index must allow null.
     */
    ArrayList<View> HeroesList = new ArrayList<>();
    ArrayList<View> HelmetList = new ArrayList<>();
    ArrayList<Integer> SKIN_IDS = new ArrayList<>();
    ArrayList<Integer> BOW_IDS = new ArrayList<>();
    ArrayList<View> BowList = new ArrayList<>();
    ArrayList<View> HealthBars = new ArrayList<>();

    /**
     * The constructor fills this with 5001 null slots so createArrow can set() by index.
     * createArrow wraps pointerOnlyBluetooth back to 0 after slot 5000.
     */
    ArrayList<View> ArrowsList = new ArrayList<>();
    ArrayList<View> ShieldsList = new ArrayList<>();
    /**
     * Parallel with ShieldsList, holding each shield's remaining points and owning team. All three
     * entries are nulled together when a shield breaks, and ArenaAddShield reuses the freed slot.
     */
    ArrayList<Integer> ShieldsHealtList = new ArrayList<>();
    ArrayList<Integer> ShieldBelongTeam = new ArrayList<>();
    /**
     * Parallel lists: a balloon view and its BoostAction share an index. That index is also the
     * one sent in POP and REMPOP messages.
     */
    ArrayList<View> popupBoost = new ArrayList<>();
    ArrayList<BoostAction> popupObj = new ArrayList<>();
    ArrayList<View> fires = new ArrayList<>();
    /**
     * These are only stored and exposed through the accessors below; nothing else in this class
     * reads them.
     */
    double GRAVITY = 0.4, WINDFORCE = 0.0F;
    /**
     * RELOADED gates firing in the aim handler. OPTION_MENU_ON makes touches on the aim pad drag
     * it instead of shooting; leaveWarningLay sets it and the menu's resume button clears it.
     */
    boolean RELOADED = true, OPTION_MENU_ON = false;
    /**
     * Holds 0 to 364 after the constructor. arrowTravel looks up a rotation here by value and
     * walks the index around 0 to 359.
     */
    ArrayList<Integer> degreesList = new ArrayList<>();
    int pointerOnlyBluetooth = 0; //Next slot in ArrowsList

    Context context;
    private Handler handler;
    /**
     * base is the full-screen root and arena the playfield that heroWalk scrolls sideways.
     * controlsLay holds the boost slots, and coverLay the fixed overlay with the leave button,
     * health bars and names.
     */
    ConstraintLayout base, arena, controlsLay, coverLay; //coverLay for fixed UI elements
    private ConstraintLayout darkLay;
    /**
     * shieldArea exists only while a shield boost is being placed. aim_matrix is the 300 by 300
     * touch pad added to base.
     */
    View shieldArea, aim_matrix;

    public double getGravity() { return GRAVITY; }
    public double getWindforce() { return WINDFORCE; }
    public void setGravity(double value) { this.GRAVITY = value; }
    public void setWindForce(double value) { this.WINDFORCE = value; }

    /**
     * Takes an arena ID; the result is null once removeHero's fade for that hero has ended.
     */
    public View getHero(int heroIndex) { return HeroesList.get(heroIndex); }
    ButtonMotion bm;
    /**
     * Tells the host's own hero from the clients' heroes. Host health lives in myHealth and host
     * boosts in specialBoosts, while other heroes go through clientReceiverList.
     */
    int UI_HERO_PTR; //Pointer of the Player Hero -> HOST HERO
    /**
     * Synchronized, so concurrent callers' list updates do not interleave. State 1 registers a
     * ready player and returns its arena ID; state 2 updates the seat and name at index and
     * returns index. Any other state clears that slot and returns -1. index is read only for
     * states other than 1.
     */
    public synchronized int ready(int state, int index, ClientReceiverThread cr, int seats_PTR, String name, OutputStream os, int[] arenaSize, int skinID, int bowID)
    {
        //Update Information on Players ( state 1 == player ready, 2 == update seat and name, else == player left )
        if(state == 1)
        {
            int replacePosition = -1;
            boolean restPos = false;
            // Starts at 1 because slot 0 belongs to the host. The first empty slot left by a
            // departed player is refilled before any list grows.
            for(int h = 1; h < clientReceiverList.size(); h++)
            {
                if(clientReceiverList.get(h) == null)
                {
                    replacePosition = h;
                    restPos = true;
                    break;
                }
            }
            if(restPos)
            {
                // Every parallel list is overwritten at the same index so the rejoining player's
                // data lines up. That index is the value returned.
                clientReceiverList.set(replacePosition, cr); //Restore
                seatsList.set(replacePosition, seats_PTR);
                nameList.set(replacePosition, name);
                connectionList.set(replacePosition, os);
                resolutionList.set(replacePosition, arenaSize);
                SKIN_IDS.set(replacePosition, skinID);
                BOW_IDS.set(replacePosition, bowID);
            }
            else
            {
                // Appending to every list keeps the new player's entries together at the new last
                // index.
                clientReceiverList.add(cr);
                seatsList.add(seats_PTR); //Array Index is a playerID
                replacePosition = seatsList.indexOf(seats_PTR); /*Gives a bug, if 2 player had eauls seats_ptr
                                                                  only one index will be recognize */
                nameList.add(name);
                connectionList.add(os);
                resolutionList.add(arenaSize);
                SKIN_IDS.add(skinID);
                BOW_IDS.add(bowID);
            }

            // Counts registrations minus departures. The match starts in the call that brings the
            // count to exactly PlayersToStart.
            READY_PLAYERS++;

            if(READY_PLAYERS == PlayersToStart)
            {
                //RESOLUTION MATCHING
                STARTED = true;
                // Picks the entry with the largest width times height. For {2000, 1000} and {1800,
                // 1200} the products are 2,000,000 and 2,160,000, so the arena becomes 1800 wide
                // and 1200 high. With equal products the earlier entry stays, because the test is
                // strict.
                int CURRENT_MATCH = 0;
                int xy_Product;
                int A_HEIGHT_CpyPSD = A_HEIGHT;
                int A_WIDTH_CpyPSD = A_WIDTH;

                for(int i = 0; i < resolutionList.size(); i++)
                {
                    // Departed players leave null entries, which are skipped.
                    if(resolutionList.get(i) != null)
                    {
                        int[] temp = resolutionList.get(i);
                        xy_Product = temp[0] * temp[1];
                        if(xy_Product > CURRENT_MATCH) //Search Best Match
                        {
                            //Always states the best resolution
                            A_HEIGHT_CpyPSD = temp[1];
                            A_WIDTH_CpyPSD = temp[0];
                            CURRENT_MATCH = xy_Product;
                        }
                    }
                }

                // Each connected receiver is flagged as in a started game before the arena is
                // built.
                for(int c = 0; c < clientReceiverList.size(); c++)
                {
                    if(clientReceiverList.get(c) != null)
                        clientReceiverList.get(c).GAME_STARTED = true;
                }

                //ABSOLUTE HEIGHT AND WIDTH OF THE ARENA SCREEN
                A_HEIGHT = A_HEIGHT_CpyPSD;
                A_WIDTH = A_WIDTH_CpyPSD;

                //ARENA DESIGN INITIALIZATION
                Random random = new Random();
                // 0, 1 or 2 picks the day, evening or night background. The same number goes into
                // the ARE message so clients can show the same room.
                int room_style = random.nextInt(3);

                // The views are built on the main thread through handler, because handler is bound
                // to the main looper. ARE goes out from there too, after the LOBBY lines that the
                // joining client's receiver posted before this call, so the client knows its seat.
                handler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        if(room_style == 0)
                            arena.setBackgroundResource(R.mipmap.arenaday);
                        else if(room_style == 1)
                            arena.setBackgroundResource(R.mipmap.arevaevening);
                        else
                            arena.setBackgroundResource(R.mipmap.arenanight);
                        // Sent as ARE, width, X, height, a colon, the style and a closing period;
                        // an 1800 by 1200 evening arena gives ARE1800X1200:1.
                        messageAll("ARE" + A_WIDTH + "X" + A_HEIGHT + ":" + room_style+".");

                        //Change Screen style
                        MainActivity.layHandle.changeLayTo(3);

                        //Arena Screen setup
                        ConstraintLayout.LayoutParams arena_params = new ConstraintLayout.LayoutParams(A_WIDTH, A_HEIGHT);

                        // Centres the arena horizontally in base and aligns it to the bottom. An
                        // arena wider than base gets a negative x, which heroWalk later scrolls.
                        arena.setX(base.getWidth()/2 - A_WIDTH/2);
                        arena.setY(base.getHeight() - A_HEIGHT);

                        arena.setLayoutParams(arena_params);
                        arena.refreshDrawableState();

                        //Concrete Wall Creation
                        concreteWall = new View(context);
                        // The wall is 100 wide and 350 high, centred on the arena and standing on
                        // the ground line at A_HEIGHT - A_HEIGHT/7. With A_HEIGHT 1200 the ground
                        // is at 1029 (1200/7 is 171) and the wall top at 679.
                        concreteWall.setX(A_WIDTH/2 - 50);
                        concreteWall.setY(A_HEIGHT - A_HEIGHT/7 - 350);

                        concreteWall.setBackground(ContextCompat.getDrawable(context, R.mipmap.concretewall));
                        ViewGroup.LayoutParams LARGE_Wall = new ViewGroup.LayoutParams(100, 350);
                        arena.addView(concreteWall, LARGE_Wall);
                        //Floor Creation
                        ground = new View(context);
                        ground.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                        ViewGroup.LayoutParams LARGE_Floor = new ViewGroup.LayoutParams(A_WIDTH, 10);
                        ground.setX(0);
                        ground.setY(A_HEIGHT - A_HEIGHT/7);
                        arena.addView(ground, LARGE_Floor);
                        // The constructor hid the aim pad when another layout was current; it is
                        // shown here once layout 3 is active.
                        if(MainActivity.layHandle.getCurrentLay() == 3)
                            aim_matrix.setVisibility(View.VISIBLE);
                        //Hero Creation: Players are in teams or duo etc..
                        for(int i = 0; i < seatsList.size(); i++)
                        {
                            // Seats 1 and 3 form team 1 and any other seat team 2. Null seats
                            // belong to departed players and get no hero.
                            int TEAM = 0;
                            if(seatsList.get(i) != null)
                            {
                                if(seatsList.get(i) == 1 || seatsList.get(i) == 3)
                                    TEAM = 1;
                                else
                                    TEAM = 2;

                                addhero(i, TEAM, nameList.get(i), SKIN_IDS.get(i), BOW_IDS.get(i));
                                // Each hero is added locally, then announced with its arena ID,
                                // seat, name, skin and bow so clients can build the same list.
                                messageAll("ADDHERO" + i + ":" + seatsList.get(i) + ":" + nameList.get(i) + ":" + SKIN_IDS.get(i) + ":" + BOW_IDS.get(i) + ":.");
                            }
                        }
                        // The jump's landing leaves the host hero at ground.getY() minus its own
                        // height.
                        heroJump(UI_HERO_PTR);
                    }
                });
            }

            // Returned as the player's arena ID: the slot index when a slot was reused, or
            // seatsList.indexOf(seats_PTR) after an append.
            return replacePosition;
        }
        //Connection Manager
        else
        {
            if(state == 2)
            {
                // Only seat and name change; the other lists keep their values for that index.
                seatsList.set(index, seats_PTR);
                nameList.set(index, name);
                return index;
            }
            else //state == -1
            {
                // Nulls the five per-connection entries so messageAll and the start-up loops skip
                // this player and ready() can reuse the slot. SKIN_IDS and BOW_IDS are left as
                // they are.
                clientReceiverList.set(index, null);
                seatsList.set(index, null);
                nameList.set(index, null);
                connectionList.set(index, null);
                resolutionList.set(index, null);
                READY_PLAYERS--;
            }
        }

        return -1;
    }


    /**
     * Aims and shoots from touches on aim_matrix, or drags the pad while the options menu is open.
     * Returning false leaves each event to the view as well.
     */
    private final View.OnTouchListener aim_proccess = new View.OnTouchListener() {
        // The last finger position in pad coordinates. The host's bow view is taken at ACTION_DOWN
        // and reused by MOVE and UP.
        int aiming_x, aiming_y;
        View bowTemp;
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // Both halves are 150 for the 300 by 300 pad, so the pad's centre is the zero point of
            // an aim.
            int touchedRange_x = view.getWidth()/2; //Half width of the aim matrix
            int touchedRange_y = view.getHeight()/2; //Half height of the aim matrix

            // Once myHealth is 0, touches on the pad have no effect.
            if(myHealth > 0) //Hero dead no longer able to control the arena
            {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        bowTemp = BowList.get(UI_HERO_PTR);
                        // Shows the armed bow picture while the finger is down. A release in
                        // shooting mode switches back to the plain picture.
                        setBowSkin(bowTemp, BOW_IDS.get(UI_HERO_PTR), true);

                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (OPTION_MENU_ON) {
                            // Restores the menu's dark colour and raises the menu again. This
                            // undoes the reset-aim button, which lightened the menu and raised the
                            // pad above it.
                            darkLay.setBackgroundColor(Color.parseColor("#DD000000"));
                            darkLay.bringToFront();
                            //Save new cord's
                            byte[] load_aim_x = ((aim_matrix.getX() + "")).getBytes();
                            byte[] load_aim_y = ((aim_matrix.getY() + "")).getBytes();
                            try (FileOutputStream outputStream = context.openFileOutput("AIMX", Context.MODE_PRIVATE)) {
                                outputStream.write(load_aim_x);

                            } catch (FileNotFoundException fileNotFound) {
                                fileNotFound.printStackTrace();
                            } catch (IOException ioException) {
                                ioException.printStackTrace();
                            }
                            try (FileOutputStream outputStream = context.openFileOutput("AIMY", Context.MODE_PRIVATE)) {
                                outputStream.write(load_aim_y);
                            } catch (FileNotFoundException fileNotFound) {
                                fileNotFound.printStackTrace();
                            } catch (IOException ioException) {
                                ioException.printStackTrace();
                            }
                        } else {
                            int defSkinIDForAll = BOW_IDS.get(UI_HERO_PTR);
                            setBowSkin(bowTemp, defSkinIDForAll, false);

                            // The release point is clamped to the pad's 0 to 300 box, then shifted
                            // by half the pad so an aim is an offset from the centre. A release at
                            // (250, 40) becomes (100, -110), meaning up and to the right.
                            int x_arrow = (int) motionEvent.getX();
                            int y_arrow = (int) motionEvent.getY();
                            if (x_arrow < 0) {
                                x_arrow = 0;
                            }
                            if (x_arrow > 300) {
                                x_arrow = 300;
                            }
                            if (y_arrow < 0) {
                                y_arrow = 0;
                            }
                            if (y_arrow > 300) {
                                y_arrow = 300;
                            }

                            x_arrow -= touchedRange_x;
                            y_arrow -= touchedRange_y;

                            // A release while not reloaded does nothing beyond resetting the bow
                            // picture.
                            if (RELOADED) {
                                int ARROW_TYPE;

                                // Only slots holding 3 to 6 turn into special arrows; the slot is
                                // emptied and the slot pictures redrawn. A selected shield (7), or
                                // no selection, fires a normal type 1 arrow and leaves the slots
                                // as they are.
                                if (SELECTED_BOOST != -1 && (specialBoosts[SELECTED_BOOST] > 2 && specialBoosts[SELECTED_BOOST] < 7))
                                {
                                    ARROW_TYPE = specialBoosts[SELECTED_BOOST];
                                    specialBoosts[SELECTED_BOOST] = 0;
                                    SELECTED_BOOST = -1;
                                    initializeBoost();
                                }
                                else
                                    ARROW_TYPE = 1;

                                // Damage, speed and the last argument come from the host's stats
                                // at indexes 2, 3 and 9.
                                shoot(UI_HERO_PTR, ARROW_TYPE, x_arrow, y_arrow, MainActivity.aiStats[2], MainActivity.aiStats[3], MainActivity.aiStats[9]);
                                //RELOAD AIM BOW
                                RELOADED = false;
                                arrowStack--;
                                // RELOADED is cleared before the timer starts on its own thread.
                                // This handler fires again only after RELOADED is true once more.
                                ReloadBowTimer reload = new ReloadBowTimer(MainActivity.BTarenaController, MainActivity.aiStats[5]);
                                Thread t = new Thread(reload);
                                t.start();
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (OPTION_MENU_ON) {
                            // Dragging keeps the pad's centre inside base with margins. It must
                            // stay more than half a pad from the left and right edges, more than
                            // 100 plus half a pad from the top, and more than 50 plus half a pad
                            // from the bottom.
                            if (motionEvent.getRawX() > touchedRange_x && motionEvent.getRawX() < base.getWidth() - touchedRange_x) //Only while x and y are in the arena frame
                                aim_matrix.setX(motionEvent.getRawX() - touchedRange_x);
                            if (motionEvent.getRawY() > touchedRange_y + 100 && motionEvent.getRawY() < base.getHeight() - touchedRange_y - 50)
                                aim_matrix.setY(motionEvent.getRawY() - touchedRange_y);
                        } else {
                            aiming_x = (int) motionEvent.getX();
                            aiming_y = (int) motionEvent.getY();

                            // line_degree gives about 0 for a finger straight above the pad centre
                            // and grows clockwise. The bow is turned by that angle less 45.
                            float angle = line_degree(aiming_x, aiming_y, (touchedRange_x), (touchedRange_y));
                            bowTemp.setRotation(angle - 45);
                        }
                        break;
                    }
                }
            }
            return false;
        }
    };
    /**
     * A view tagged "LeftRight" or "RightRight" walks with direction 1, and any other tag with -1.
     * One ButtonMotion is kept in bm while a button is held, so a second press does nothing while
     * bm is set. Release calls its stop() and drops it.
     */
    private final View.OnTouchListener buttonWalkAction = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int WALK = -1;
            String left_right = (String) view.getTag();

            if (left_right.equals("LeftRight") || left_right.equals("RightRight"))
                WALK = 1;

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if(bm == null)
                    {
                        // Built with this instance, the direction and the host's arena ID, then
                        // started on its own thread.
                        bm = new ButtonMotion(BTarenaRef, WALK, UI_HERO_PTR);
                        Thread b = new Thread(bm);
                        b.start();
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (bm != null) {
                        bm.stop();
                        bm = null;
                    }
                    break;
                }
            }

            return false;
        }
    };
    /**
     * Must run after base, controlsLay and the arena overlay are laid out. It sizes the leave
     * button, the default aim position and the boost slots from their current widths and heights.
     * It also registers the host in slot 0 of every player list.
     */
    BTMasterArena(int PTS, int HS) //PTS: Player to Start | HS: Host Seat
    {
        MainActivity.BTarenaController = this;
        // Bound to the main looper, so runnables posted from any thread, as in ready() and
        // fireDamage, change views on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        context = MainActivity.context;
        base = ((Activity) context).findViewById(R.id.base);
        arena = ((Activity) context).findViewById(R.id.arenaLay);

        clientReceiverList = new ArrayList<>();
        // Only clientReceiverList and connectionList get a null host entry. seatsList, nameList,
        // SKIN_IDS, BOW_IDS and resolutionList receive the host's real data below.
        clientReceiverList.add(null); //["0"] == null to avoid HOST confuse with CLIENT DATA
        connectionList = new ArrayList<>();
        nameList = new ArrayList<>();
        seatsList = new ArrayList<>();

        resolutionList = new ArrayList<>();

        PlayersToStart = PTS;
        HOST_SEAT = HS;

        if(HOST_SEAT == 1 || HOST_SEAT == 3)
            HOST_TEAM = 1;
        else
            HOST_TEAM = 2;

        UI_HERO_PTR = 0; //Array Index of the player mobile == [0], HOST is at the first array slot

        seatsList.add(HS);
        nameList.add(MainActivity.username);
        connectionList.add(null); //HOST != CLIENT ( avoid index not 0 )
        // The stored skin and bow choices are read from private files. When a file does not exist
        // yet, "0" is written to it and used.
        SKIN_IDS.add(Integer.parseInt(getValueOf("SKINSELECTED", "0")));
        BOW_IDS.add(Integer.parseInt(getValueOf("BOWSELECTED", "0")));

        //Resolution initialisation
        Activity mainAC = (Activity) MainActivity.context;
        ConstraintLayout Base_tmp = mainAC.findViewById(R.id.base);
        int h = Base_tmp.getHeight(), w = Base_tmp.getWidth();
        // The host's own screen size competes in ready()'s resolution choice like any client's.
        int[] res_1 = {w, h};
        resolutionList.add(res_1);

        coverLay = mainAC.findViewById(R.id.arenaOVERLAY);
        //UI_Layer for Leave -> Resume options menu
        leaveWarningAction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveWarningLay();
            }
        };
        //UI_Layer Leave Option Button
        Button leave = new Button(context);

        B_WIDTH = Base_tmp.getWidth();
        B_HEIGHT = Base_tmp.getHeight();

        // The leave button is an eighth of the base width and a tenth of its height, at the
        // overlay's top-left corner.
        ViewGroup.LayoutParams bParams = new ViewGroup.LayoutParams(B_WIDTH/8, B_HEIGHT/10);
        leave.setBackgroundResource(R.mipmap.leavebt);
        leave.setX(0);
        leave.setY(0);
        leave.setOnClickListener(leaveWarningAction);
        coverLay.addView(leave, bParams);
        /**TRAJECTORY INITIALISATION**/
        for(int i = 0; i < 365; i++) //Total 365
            degreesList.add(i);

        /***SLOTS FOR UP TO 5001 ARROWS AT ONE TIME ****/
        for(int i = 0; i < 5001; i++)
            ArrowsList.add(null);

        /*** AIM PROCESS **/
        //READ AIM SETTINGS FROM PAST
        float load_aim_x, load_aim_y;
        // The default aim position is 300 from the right and 400 from the bottom of base. Once the
        // files exist, the saved position is used instead.
        float old_x_def = base.getWidth() - 300;
        float old_y_def = base.getHeight() - 400;
        load_aim_x = Float.parseFloat(getValueOf("AIMX", (old_x_def + "")));
        load_aim_y = Float.parseFloat(getValueOf("AIMY", (old_y_def + "")));

        //CREATE MOVABLE MATRIX
        aim_matrix = new View(context);
        ViewGroup.LayoutParams LARGE_aim_matrix = new ViewGroup.LayoutParams(300, 300);
        aim_matrix.setX(load_aim_x);
        aim_matrix.setY(load_aim_y);
        aim_matrix.setAlpha(0.4f);
        aim_matrix.setBackgroundResource(R.mipmap.aimmatrix);
        // Setting a click listener, even null, makes the pad clickable. A clickable view takes
        // ACTION_DOWN even when the touch listener returns false, so the listener keeps receiving
        // MOVE and UP.
        aim_matrix.setOnClickListener(null);
        aim_matrix.setOnTouchListener(aim_proccess);
        //Hidden until the arena layout is shown
        if (MainActivity.layHandle.getCurrentLay() != 3)
            aim_matrix.setVisibility(View.INVISIBLE);
        base.addView(aim_matrix, LARGE_aim_matrix);
        //Initializing Button Proccess
        Button buttonTemp = mainAC.findViewById(R.id.mLeft1);
        // Only buttons visible at construction get the walk listener. The null click listener
        // replaces any earlier click handler on them.
        if (buttonTemp.getVisibility() == View.VISIBLE)
        {
            buttonTemp.setOnClickListener(null);
            buttonTemp.setOnTouchListener(buttonWalkAction);
        }
        buttonTemp = mainAC.findViewById(R.id.mLeft2);
        if (buttonTemp.getVisibility() == View.VISIBLE)
        {
            buttonTemp.setOnClickListener(null);
            buttonTemp.setOnTouchListener(buttonWalkAction);
        }
        buttonTemp = mainAC.findViewById(R.id.mRight1);
        if (buttonTemp.getVisibility() == View.VISIBLE)
        {
            buttonTemp.setOnClickListener(null);
            buttonTemp.setOnTouchListener(buttonWalkAction);
        }
        buttonTemp = mainAC.findViewById(R.id.mRight2);
        if (buttonTemp.getVisibility() == View.VISIBLE)
        {
            buttonTemp.setOnClickListener(null);
            buttonTemp.setOnTouchListener(buttonWalkAction);
        }
        //FINISH BUTTON INITIALISATION
        loadUiBoost();
    }

    private View.OnClickListener leaveWarningAction;
    /**
     * Opens the pause menu over base: a transparent layer, a dark layer, a title, an animated line
     * and three buttons for resume, leave and moving the aim pad. OPTION_MENU_ON is raised first
     * so touches on the pad drag it while the menu is up.
     */
    private void leaveWarningLay()
    {
        OPTION_MENU_ON = true;
        //Properly Layout
        final int P_WIDTH = base.getWidth(), P_HEIGHT = base.getHeight();

        // testLay is transparent, and both layers are removed together.
        ConstraintLayout testLay = new ConstraintLayout(context);
        testLay.setBackgroundColor(Color.parseColor("#00000000"));
        darkLay = new ConstraintLayout(context);
        darkLay.setClickable(true); //Prevents touches reaching the UI below
        darkLay.setBackgroundColor(Color.parseColor("#DD000000"));
        // The dark layer starts fully transparent and fades in. The buttons start at the bottom
        // edge (y = P_HEIGHT) and slide up to mid-screen.
        darkLay.setAlpha(0f);
        ConstraintLayout.LayoutParams LARGE_Lay = new ConstraintLayout.LayoutParams(P_WIDTH, P_HEIGHT);
        base.addView(testLay, LARGE_Lay);
        base.addView(darkLay, LARGE_Lay);


        //Title
        ViewGroup.LayoutParams LARGE_BT = new ViewGroup.LayoutParams(P_WIDTH/5, P_HEIGHT/8);
        TextView title = new TextView(context);
        title.setBackgroundResource(R.mipmap.areyousure);
        title.setTextColor(Color.WHITE);
        title.setTextSize(24);
        title.setY(0);
        darkLay.addView(title, LARGE_BT);

        //Line Seperator
        View line = new View(context);
        final int P_LINE = (P_WIDTH * 70)/100;
        ViewGroup.LayoutParams LARGE_line = new ViewGroup.LayoutParams(P_LINE, 5);
        line.setX(P_WIDTH/2 - P_LINE/2);
        line.setScaleX(0);
        line.setBackgroundColor(Color.WHITE);
        darkLay.addView(line, LARGE_line);

        title.animate().y(P_HEIGHT/5).setDuration(100);
        darkLay.animate().alpha(1).setDuration(100);
        line.animate().scaleX(1).setDuration(200);

        //End Layout onto darkLay
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted rather than run at once, because title.getWidth() and getHeight() stay 0
                // until the title has been laid out.
                int LY1_title_x = P_WIDTH/2 - title.getWidth()/2;
                title.setX(LY1_title_x);
                line.setY(P_HEIGHT/5 + title.getHeight());
            }
        });

        final int PXR_BUTTON_W = P_WIDTH/5, PXR_BUTTON_H = P_HEIGHT/8;
        ViewGroup.LayoutParams button_SET = new ViewGroup.LayoutParams(PXR_BUTTON_W, PXR_BUTTON_H);
        //Button to resume Game
        Button quit = new Button(context);
        quit.setBackgroundResource(R.mipmap.resume);
        // Resume sits 100 left of centre and leave 100 right of centre. The aim button is centred
        // below them, at half the height plus 10 plus one button height.
        quit.setX((P_WIDTH/2) - PXR_BUTTON_W - 100);
        quit.setY(P_HEIGHT);
        quit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                //Quite Optinos Menu
                darkLay.animate().alpha(0).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Both layers are removed, and the flag cleared, only when the fade ends,
                        // so the pad keeps its drag behaviour until the menu is gone.
                        darkLay.removeAllViews();
                        base.removeView(testLay);
                        base.removeView(darkLay);
                        OPTION_MENU_ON = false;
                    }
                });
            }
        });

        darkLay.addView(quit, button_SET);

        //Button to leave Game
        Button exit_game = new Button(context);
        exit_game.setBackgroundResource(R.mipmap.leavegame);
        exit_game.setX((P_WIDTH/2) + 100);
        exit_game.setY(P_HEIGHT);
        exit_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //NO Other Option, just leave
                darkLay.animate().alpha(0).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        //Stop Client Socket Loop and disconnet hosts / clients
                        for(int c = 0; c < clientReceiverList.size(); c++)
                        {
                            // Each connected receiver is marked as out of a game and told to
                            // disconnect. GCANCELED is then sent to the streams still listed.
                            if(clientReceiverList.get(c) != null)
                            {
                                ClientReceiverThread recDisthread = clientReceiverList.get(c);
                                recDisthread.GAME_STARTED = false;
                                recDisthread.disconnectHost();
                            }
                        }
                        //Message: Game canceled:  -> Clients closes their threads
                        messageAll("GCANCELED.");

                        darkLay.removeAllViews();
                        base.removeView(testLay);
                        base.removeView(darkLay);
                        // clearArena removes the game views and returns to layout 1.
                        clearArena();
                        MainActivity.showOnterStAd();
                    }
                });
            }
        });
        darkLay.addView(exit_game, button_SET);

        Button resetAimPos = new Button(context);
        resetAimPos.setBackgroundResource(R.mipmap.aimrepotition);
        resetAimPos.setX((P_WIDTH / 2) - PXR_BUTTON_W / 2);
        resetAimPos.setY(P_HEIGHT);
        resetAimPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Lightens the menu and raises the pad above it so it can be dragged. Lifting the
                // finger in aim_proccess saves the position and darkens the menu again.
                darkLay.setBackgroundColor(Color.parseColor("#55FFFFFF"));
                aim_matrix.bringToFront();
            }
        });
        darkLay.addView(resetAimPos, button_SET);

        quit.animate().y(P_HEIGHT/2).setDuration(100);
        exit_game.animate().y(P_HEIGHT/2).setDuration(100);
        resetAimPos.animate().y((P_HEIGHT/2) + 10 + PXR_BUTTON_H).setDuration(100);
    }

    /**
     * Builds four boost slots at the bottom of controlsLay and one shared click listener. The
     * listener tells the slots apart by their integer tags 0 to 3.
     */
    private void loadUiBoost()
    {
        selectBoost = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Clicks on an empty slot (0) are ignored. Clicking the selected slot deselects
                // it, and clicking another slot highlights only that one and selects it.
                int[] tmpUI_boost = specialBoosts;
                int selectUI = (Integer) v.getTag();

                if(tmpUI_boost[selectUI] != 0) //There is Boost located
                {
                    //CHECK IF SLOT IS SELECTED
                    if(SELECTED_BOOST == selectUI)
                    {
                        boosBackgroundChange(selectUI, false, tmpUI_boost[selectUI]);
                        SELECTED_BOOST = -1;
                        // Any open shield area closes on every selection change. A new one opens
                        // only when the newly selected slot holds a shield (7).
                        cancelShieldArea();
                    }
                    else
                    {
                        for(int i = 0; i < tmpUI_boost.length; i++)
                        {
                            if(i == selectUI)
                            {
                                boosBackgroundChange(i, true, tmpUI_boost[i]);
                            }
                            else
                                boosBackgroundChange(i, false, tmpUI_boost[i]);
                        }
                        //CHECK iF SPECIAL BOOST
                        SELECTED_BOOST = selectUI;
                        cancelShieldArea();

                        if(tmpUI_boost[SELECTED_BOOST] == 7)
                            showShieldsArea(HOST_TEAM);
                    }
                }
            }
        };

        //Calculate width and height of the UI Boost Stacks, placed 10 apart
        Context cp = MainActivity.context;
        Activity a = (Activity) cp;

        controlsLay = a.findViewById(R.id.controlsLay);
        int wid = controlsLay.getWidth(), hei = controlsLay.getHeight();
        // Slots are squares 80% of controlsLay's height, and the row of four slots with three
        // 10-pixel gaps is centred. For a 1000 by 100 layout each slot is 80 and the row is 350
        // wide starting at 325. That puts the slots at x 325, 415, 505 and 595, all at y 16.
        int boostStackPTR = (hei * 80)/100;
        int displayPX = wid/2 - (30 + (4 * boostStackPTR))/2; //4 Stacks on Display

        ViewGroup.LayoutParams LARGE_stack = new ViewGroup.LayoutParams(boostStackPTR, boostStackPTR);
        int X_LOAD_STACK = displayPX;

        UIStack1 = new View(cp);
        UIStack1.setBackgroundColor(Color.BLACK);
        UIStack1.setY(hei - boostStackPTR - 4); //4 Spare Space
        UIStack1.setX(X_LOAD_STACK);
        UIStack1.setOnClickListener(selectBoost);
        UIStack1.setTag(0);
        controlsLay.addView(UIStack1, LARGE_stack);

        X_LOAD_STACK += boostStackPTR + 10;
        UIStack2 = new View(cp);
        UIStack2.setBackgroundColor(Color.BLACK);
        UIStack2.setY(hei - boostStackPTR - 4); //4 Spare Space
        UIStack2.setX(X_LOAD_STACK);
        UIStack2.setOnClickListener(selectBoost);
        UIStack2.setTag(1);
        controlsLay.addView(UIStack2, LARGE_stack);

        X_LOAD_STACK += boostStackPTR + 10;
        UIStack3 = new View(cp);
        UIStack3.setBackgroundColor(Color.BLACK);
        UIStack3.setY(hei - boostStackPTR - 4); //4 Spare Space
        UIStack3.setX(X_LOAD_STACK);
        UIStack3.setOnClickListener(selectBoost);
        UIStack3.setTag(2);
        controlsLay.addView(UIStack3, LARGE_stack);

        X_LOAD_STACK += boostStackPTR + 10;
        UIStack4 = new View(cp);
        // The fourth slot starts with the locked picture, and SpecialBoost never puts a boost in
        // it.
        UIStack4.setBackgroundResource(R.mipmap.lockedboost);
        UIStack4.setY(hei - boostStackPTR - 4); //4 Spare Space
        UIStack4.setX(X_LOAD_STACK);
        UIStack4.setOnClickListener(selectBoost);
        UIStack4.setTag(3);
        controlsLay.addView(UIStack4, LARGE_stack);
    }
    /*** STACKS GUI BEHAVIOUR**/
    private View.OnClickListener selectBoost;
    View UIStack1, UIStack2, UIStack3, UIStack4;

   /**
    * Maps slot numbers 0 to 3 to their views, treating any other number as slot 0. An empty value
    * gets a translucent dark colour, and values 3 to 7 get their selected or unselected picture
    * according to s. Any other value leaves the background as it was.
    */
   private void boosBackgroundChange(int choice, boolean s, int BUFFER_BOOST)
    {
        View target;
        switch(choice)
        {
            case 0:
                target  = UIStack1;
                break;
            case 1:
                target  = UIStack2;
                break;
            case 2:
                target  = UIStack3;
                break;
             case 3:
                target  = UIStack4;
             break;
            default:
                target = UIStack1;
                break;
        }

        if(BUFFER_BOOST == 0)
            target.setBackgroundColor(Color.parseColor("#88000000"));
        else if(s)
        {
            if(BUFFER_BOOST  == 3)
                target.setBackgroundResource(R.mipmap.smartarrowsel);
            else if(BUFFER_BOOST  == 4)
                target.setBackgroundResource(R.mipmap.explosivesel);
            else if(BUFFER_BOOST  == 5)
                target.setBackgroundResource(R.mipmap.firearrowsel);
            else if(BUFFER_BOOST  == 6)
                target.setBackgroundResource(R.mipmap.penetratesel);
            else if(BUFFER_BOOST == 7)
                target.setBackgroundResource(R.mipmap.bricksel);
        }
        else
        {
            if(BUFFER_BOOST == 3)
                target.setBackgroundResource(R.mipmap.smartarnosel);
            else if(BUFFER_BOOST == 4)
                target.setBackgroundResource(R.mipmap.explosivenosel);
            else if(BUFFER_BOOST  == 5)
                target.setBackgroundResource(R.mipmap.firearrownosel);
            else if(BUFFER_BOOST  == 6)
                target.setBackgroundResource(R.mipmap.penetratenosel);
            else if(BUFFER_BOOST  == 7)
                target.setBackgroundResource(R.mipmap.bricknosel);
        }
    }

    /**
     * Removes the shield placement area if one is showing; does nothing when none is.
     */
    private void cancelShieldArea()
    {
        if(shieldArea != null)
        {
            arena.removeView(shieldArea);
            shieldArea = null;
        }
    }

    /**
     * Shows a translucent touch area over the given team's half of the arena, from a quarter to
     * three quarters of its height. With A_WIDTH 2000 and A_HEIGHT 1000, team 1 gets x 0 to 1000
     * and team 2 gets x 1000 to 2000, both with y 250 to 750.
     */
    public void showShieldsArea(int TEAM)
    {
        //DARK LAY OVER ARENA DISPLAY
        addShieldProcces = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch(motionEvent.getAction())
                {
                    case MotionEvent.ACTION_DOWN: {
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Touch coordinates are relative to the area; a release inside it is
                        // turned into arena coordinates by adding the area's position. The shield
                        // goes there for the host team, with points from aiStats[7]. A release
                        // outside only resets the area's colour, and the boost stays selected.
                        int SCREEN_TOUCH_X = (int) motionEvent.getX();
                        int SCREEN_TOUCH_Y = (int) motionEvent.getY();

                        boolean F_OFF_H = false, F_OFF_V = false;
                        //BOUNDARIES CHECK
                        if(SCREEN_TOUCH_X < 0 || SCREEN_TOUCH_X > view.getWidth())
                            F_OFF_H = true;
                        if(SCREEN_TOUCH_Y < 0 || SCREEN_TOUCH_Y > view.getHeight())
                            F_OFF_V = true;

                        if(!F_OFF_H && !F_OFF_V) //In Case it didn't went out of boundaries
                        {
                            SCREEN_TOUCH_X = (int) view.getX() + SCREEN_TOUCH_X;
                            SCREEN_TOUCH_Y = (int) view.getY() + SCREEN_TOUCH_Y;
                            addShield(HOST_TEAM, MainActivity.aiStats[7], SCREEN_TOUCH_X, SCREEN_TOUCH_Y);
                        }
                        else
                            view.setBackgroundColor(Color.parseColor("#55666666"));//Normal Backview
                        break;
                    }
                }

                return false;
            }
        };
        // Each call makes a new listener and view. Callers close any earlier area with
        // cancelShieldArea first, as the slot listener does.
        shieldArea = new View(context);
        int a_VX, a_HX, a_VY, a_HY;

        //BASED on real resolution of the Arena
        a_VY = A_HEIGHT/4;
        a_HY = a_VY * 3;

        if(TEAM == 1)
        {
            a_VX = 0;
            a_HX = A_WIDTH/2;
        }
        else
        {
            a_HX = A_WIDTH;
            a_VX = a_HX/2;
        }

        ViewGroup.LayoutParams LARGE_setp = new ViewGroup.LayoutParams(a_HX - a_VX, a_HY - a_VY);
        shieldArea.setX(a_VX);
        shieldArea.setY(a_VY);
        shieldArea.setBackgroundColor(Color.parseColor("#55000000"));
        shieldArea.setOnClickListener(null);
        shieldArea.setOnTouchListener(addShieldProcces);
        arena.addView(shieldArea, LARGE_setp);
    }
    private View.OnTouchListener addShieldProcces;
    /**
     * Clears the selection, closes any shield area that it opened, and redraws all four slots
     * from specialBoosts.
     */
    private void initializeBoost()
    {
        SELECTED_BOOST = -1;
        cancelShieldArea();

        for (int i = 0; i < specialBoosts.length; i++)
            boosBackgroundChange(i, false, specialBoosts[i]);
    }
    /*** END STACK BEHAVIOUR**/

    private void addShield(int shieldOwner, int HP, int x, int y)
    {
        // Reached only while a shield slot is selected. The slot is emptied before initializeBoost
        // resets SELECTED_BOOST to -1, because the index is needed here. initializeBoost also
        // closes the area, so the last call finds nothing to remove.
        specialBoosts[SELECTED_BOOST] = 0;
        SELECTED_BOOST = -1;
        initializeBoost();
        ArenaAddShield(shieldOwner, HP, x, y);
        cancelShieldArea();
    }
    /**
     * Manages the shield's addition to the arena and their health status.
     * @param SHIELD_OWNER Team the shield belongs to.
     * @param HP Health points of the shield.
     * @param x Horizontal Position of the shield on viewed Arena.
     * @param y Vertical Position of the shield on viewed Arena.
     */
    public void ArenaAddShield(int SHIELD_OWNER, int HP, int x, int y)
    {
        // The picture and the type number sent to clients follow the points: below 250 wood (1),
        // below 500 metal wood (2), below 750 metal (3), below 1000 diamond (4). Points of 1000 or
        // more get no picture and keep type 1.
        int SHIELD_TYPE = 1;
        View shield = new View(context);

        if(HP <250) //Wooden
        {
            shield.setBackgroundResource(R.mipmap.woodbrick);
            SHIELD_TYPE = 1;
        }
        else if(HP < 500) //Metal wood
        {
            shield.setBackgroundResource(R.mipmap.metalwoodbrick);
            SHIELD_TYPE = 2;
        }
        else if(HP < 750) //Metal
        {
            shield.setBackgroundResource(R.mipmap.metalbrick);
            SHIELD_TYPE = 3;
        }
        else if(HP < 1000) //DIamond
        {
            shield.setBackgroundResource(R.mipmap.diamondbrick);
            SHIELD_TYPE = 4;
        }

        // Every shield is 85 wide and 15 high, with its top-left corner at the given point.
        ViewGroup.LayoutParams LARGE_shield = new ViewGroup.LayoutParams((2 * 25 + 35),15);
        shield.setX(x);
        shield.setY(y);

        int SHIELD_INDEX = -1;
        // The first null slot left by a broken shield is reused before the lists grow, so the
        // index sent in SHIELD may have been used before.
        if(!ShieldsList.isEmpty())
        {
            boolean found_open_slot = false;
            for(int i = 0; i < ShieldsList.size(); i++)
            {
                if(ShieldsList.get(i) == null)
                {
                    found_open_slot = true;
                    SHIELD_INDEX = i;
                    ShieldsList.set(i, shield);
                    ShieldsHealtList.set(i, HP);
                    ShieldBelongTeam.set(i, SHIELD_OWNER);
                    arena.addView(shield, LARGE_shield);
                    break;
                }
            }

            if(!found_open_slot) //No open slot, expand the lists
            {
                ShieldsList.add(shield);
                ShieldsHealtList.add(HP);
                ShieldBelongTeam.add(SHIELD_OWNER);
                arena.addView(shield, LARGE_shield);
                SHIELD_INDEX = ShieldsList.size() - 1;
            }
        }
        else //When FIRST SHIELD IS ADDED
        {
            ShieldsList.add(shield);
            ShieldsHealtList.add(HP);
            ShieldBelongTeam.add(SHIELD_OWNER);
            arena.addView(shield, LARGE_shield);
            SHIELD_INDEX = ShieldsList.size() - 1;
        }

        // The index lets clients match a later REMSHIELD message to this shield.
        messageAll("SHIELD" + SHIELD_INDEX + ":" + x + ":" + y + ":" + SHIELD_TYPE + ":.");
    }

    /**
     * Builds a hero view, its bow, a name label and a red health bar over a black backing. Team 1
     * heroes stand with their left edge 200 left of the wall's (500 for the third and later hero),
     * and team 2 heroes 150 right of it (500 likewise). Bars go on coverLay at a sixth of its
     * width for team 1, and at five sixths minus the bar width for team 2.
     */
    public void addhero(int arena_ID, int TEAM, String name, int skinID, int bowID)
    {
        ViewGroup.LayoutParams LARGE_VG = new ViewGroup.LayoutParams(300, 15); //For hp_SET
        ViewGroup.LayoutParams CUSTOM_VG = new ViewGroup.LayoutParams(70, 150); //For hero_set
        View hero = new View(context);
        // The 150-high hero starts 20 above the ground line. heroJump's landing later puts a hero
        // directly on that line.
        float y_cord = ground.getY() - 150 - 20;
        hero.setY(y_cord);

        ViewGroup.LayoutParams BOW_SETP = new ViewGroup.LayoutParams(70, 75); //For hero_set
        View bow = new View(context);
        bow.setY(y_cord);
        setBowSkin(bow, bowID, false);

        TextView nameText = new TextView(context);
        nameText.setLayoutParams(new ConstraintLayout.LayoutParams(300, 30));
        nameText.setText(name);
        nameText.setTextSize(10);
        nameText.setGravity(Gravity.CENTER);
        nameText.setTextColor(Color.WHITE);

        View health = new View(context);
        View health_dark_background = new View(context);
        health.setBackgroundColor(Color.RED);
        health_dark_background.setBackgroundColor(Color.BLACK);

        // With coverLay 1000 high, the first two heroes get their name at 5 and bar at 200. Later
        // heroes get their name at 400 and bar at 600.
        int heightPos = coverLay.getHeight()/5, widthPos = coverLay.getWidth();

        int NAME_HEIGHT = 5;
        if (TEAM==1)
        {
            widthPos = widthPos/6;
            TEAM_A.add(arena_ID);
            int y_set = 200;

            if(POINTER > 1)
            {
                NAME_HEIGHT = heightPos * 2;
                heightPos *= 3;
                y_set = 500;
            }

            setHeroSkin(hero, skinID);
            float loc_x = concreteWall.getX() - y_set;
            hero.setX(loc_x);
            bow.setX(loc_x);
            health.setX(widthPos);
            health.setY(heightPos);
            health_dark_background.setX(widthPos);
            health_dark_background.setY(heightPos);
            nameText.setY(NAME_HEIGHT);
            nameText.setX(widthPos);
        }
        else if (TEAM==2 )
        {
            widthPos = (widthPos/6)*5 -LARGE_VG.width;
            TEAM_B.add(arena_ID);
            int x_set = 150;
            if(POINTER > 1)
            {
                NAME_HEIGHT = heightPos * 2;
                heightPos *= 3;
                x_set = 500;
            }

            setHeroSkin(hero, skinID);
            float loc_x = concreteWall.getX() + x_set;
            hero.setX(loc_x);
            bow.setX(loc_x);
            health.setX(widthPos);
            health.setY(heightPos);
            health_dark_background.setX(widthPos);
            health_dark_background.setY(heightPos);
            nameText.setY(NAME_HEIGHT);
            nameText.setX(widthPos);
        }

        // HealthBars gets one entry per hero in the same order as HeroesList, and manageLifeBars
        // indexes it by arena ID. The black backing keeps full width while the red bar is scaled.
        HealthBars.add(health);
        coverLay.addView(health_dark_background, LARGE_VG);
        coverLay.addView(health, LARGE_VG);
        coverLay.addView(nameText);
        arena.addView(hero, CUSTOM_VG);
        arena.addView(bow, BOW_SETP);

        // The hero and bow lists grow together, so a hero and its bow share an index.
        HeroesList.add(hero);
        BowList.add(bow);

        POINTER++;
    }
    /**
     * Skin numbers 0 to 13 pick a picture; any other number leaves the hero without a background.
     */
    private void setHeroSkin(View hero, int accessnum)
    {
        switch(accessnum)
        {
            case 0:
                hero.setBackgroundResource(R.mipmap.one);
                break;
            case 1:
                hero.setBackgroundResource(R.mipmap.two);
                break;
            case 2:
                hero.setBackgroundResource(R.mipmap.three);
                break;
            case 3:
                hero.setBackgroundResource(R.mipmap.four);
                break;
            case 4:
                hero.setBackgroundResource(R.mipmap.five);
                break;
            case 5:
                hero.setBackgroundResource(R.mipmap.six);
                break;
            case 6:
                hero.setBackgroundResource(R.mipmap.seven);
                break;
            case 7:
                hero.setBackgroundResource(R.mipmap.eight);
                break;
            case 8:
                hero.setBackgroundResource(R.mipmap.nine);
                break;
            case 9:
                hero.setBackgroundResource(R.mipmap.ten);
                break;
            case 10:
                hero.setBackgroundResource(R.mipmap.eleven);
                break;
            case 11:
                hero.setBackgroundResource(R.mipmap.twelve);
                break;
            case 12:
                hero.setBackgroundResource(R.mipmap.thirteen);
                break;
            case 13:
                hero.setBackgroundResource(R.mipmap.fourteen);
                break;
        }
    }
    /**
     * state false gives the plain bow and true the armed picture shown while aiming. Numbers 0 to
     * 11 are mapped, and any other number leaves the bow unchanged.
     */
    private void setBowSkin(View bow, int accessnum, boolean state)
    {
        if(!state)
        {
            switch (accessnum)
            {
                case 0:
                    bow.setBackgroundResource(R.mipmap.onebow);
                    break;
                case 1:
                    bow.setBackgroundResource(R.mipmap.twobow);
                    break;
                case 2:
                    bow.setBackgroundResource(R.mipmap.threebow);
                    break;
                case 3:
                    bow.setBackgroundResource(R.mipmap.fourbow);
                    break;
                case 4:
                    bow.setBackgroundResource(R.mipmap.fivebow);
                    break;
                case 5:
                    bow.setBackgroundResource(R.mipmap.sixbow);
                    break;
                case 6:
                    bow.setBackgroundResource(R.mipmap.sevenbow);
                    break;
                case 7:
                    bow.setBackgroundResource(R.mipmap.eightbow);
                    break;
                case 8:
                    bow.setBackgroundResource(R.mipmap.ninebow);
                    break;
                case 9:
                    bow.setBackgroundResource(R.mipmap.tenbow);
                    break;
                case 10:
                    bow.setBackgroundResource(R.mipmap.elevenbow);
                    break;
                case 11:
                    bow.setBackgroundResource(R.mipmap.twelvebow);
                    break;
            }
        }
        else//Armed Bow
        {
            switch (accessnum)
            {
                case 0:
                    bow.setBackgroundResource(R.mipmap.armonebow);
                    break;
                case 1:
                    bow.setBackgroundResource(R.mipmap.armtwobow);
                    break;
                case 2:
                    bow.setBackgroundResource(R.mipmap.armthreebow);
                    break;
                case 3:
                    bow.setBackgroundResource(R.mipmap.armfourbow);
                    break;
                case 4:
                    bow.setBackgroundResource(R.mipmap.armfivebow);
                    break;
                case 5:
                    bow.setBackgroundResource(R.mipmap.armsixbow);
                    break;
                case 6:
                    bow.setBackgroundResource(R.mipmap.armsevenbow);
                    break;
                case 7:
                    bow.setBackgroundResource(R.mipmap.armeightbow);
                    break;
                case 8:
                    bow.setBackgroundResource(R.mipmap.armninebow);
                    break;
                case 9:
                    bow.setBackgroundResource(R.mipmap.armtenbow);
                    break;
                case 10:
                    bow.setBackgroundResource(R.mipmap.armelevenbow);
                    break;
                case 11:
                    bow.setBackgroundResource(R.mipmap.armtwelvebow);
                    break;
            }
        }

    }

    /**
     * Fades a dead hero and its bow over 500 ms, then nulls their list entries. It then checks
     * each member of the given team, reading the host's health from myHealth and the others' from
     * their receivers. When none is above 0 and the match is running, endOfGame is called with
     * that team as the beaten one.
     */
    public void removeHero(int ARENA_ID, int TEAM)
    {
        final View tempHero = HeroesList.get(ARENA_ID);
        final View bow = BowList.get(ARENA_ID);

        // Once the fade has ended the bow entry is null, so a later call for the same hero does
        // nothing.
        if(bow != null)
        {
            //Setup Animation
            bow.animate().alpha(0).setDuration(500);
            tempHero.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
                @Override
                public void run() {
                    arena.removeView(tempHero);
                    arena.removeView(bow);

                    HeroesList.set(ARENA_ID, null);
                    BowList.set(ARENA_ID, null);
                }
            });

            //Checks if the whole team is out
            boolean IS_STILL_OUT = true;
            int STILL_ALIVE;
            if(TEAM == 1)
            {
                for(int i = 0; i < TEAM_A.size(); i++)
                {
                    STILL_ALIVE = -1;
                    if(TEAM_A.get(i) == UI_HERO_PTR)
                        STILL_ALIVE = myHealth;
                    else
                        STILL_ALIVE = clientReceiverList.get(TEAM_A.get(i)).getHealth();

                    if(STILL_ALIVE > 0)
                    {
                        IS_STILL_OUT = false;
                        break;
                    }
                }

                if(IS_STILL_OUT && STARTED) //TEAM 1 (A) OUT
                    endOfGame(1);
            }
            else
            {
                for(int i = 0; i < TEAM_B.size(); i++)
                {
                    STILL_ALIVE = -1;
                    if(TEAM_B.get(i) == UI_HERO_PTR)
                        STILL_ALIVE = myHealth;
                    else
                        STILL_ALIVE = clientReceiverList.get(TEAM_B.get(i)).getHealth();

                    if(STILL_ALIVE > 0)
                    {
                        IS_STILL_OUT = false;
                        break;
                    }
                }
                if(IS_STILL_OUT && STARTED) //TEAM 2 (B) OUT
                    endOfGame(2);
            }
        }
    }

    /**
     * Shows the end screen once per match. For out_team 1 or 2 (the beaten team), the host sees
     * defeat or victory by whether its hero is in that team, and each client is sent LOOSE. or
     * VICTORY. by its arenaID. -1 shows a cancelled screen and sends GCANCELED. to all; any other
     * value shows the screen with no title picture and sends nothing.
     */
    public void endOfGame(int out_team)
    {
        if(STARTED)
        {
            STARTED = false;
            final TextView title = new TextView(context);
            if(out_team == 1)
            {
                if(TEAM_A.contains(UI_HERO_PTR)) //LOST
                    title.setBackgroundResource(R.mipmap.lose);
                else
                    title.setBackgroundResource(R.mipmap.viktory);

                //messages individula wining or losing parts
                for(int i = 0; i < clientReceiverList.size(); i++)
                {
                    if(clientReceiverList.get(i) != null)
                    {
                        if(TEAM_A.contains(clientReceiverList.get(i).arenaID))
                            messageOne(i, "LOOSE.");
                        else
                            messageOne(i, "VICTORY.");
                    }
                }
            }
            else if(out_team == 2)
            {
                if(TEAM_B.contains(UI_HERO_PTR)) //LOST
                    title.setBackgroundResource(R.mipmap.lose);
                else
                    title.setBackgroundResource(R.mipmap.viktory);

                //messages individula wining or losing parts
                for(int i = 0; i < clientReceiverList.size(); i++)
                {
                    if(clientReceiverList.get(i) != null)
                    {
                        if(TEAM_B.contains(clientReceiverList.get(i).arenaID))
                            messageOne(i, "LOOSE.");
                        else
                            messageOne(i, "VICTORY.");
                    }
                }
            }
            else if(out_team == -1)
            {
                title.setBackgroundResource(R.mipmap.gamecancelled);
                messageAll("GCANCELED.");
            }

            //Properly Layout
            final int P_HEIGHT = base.getHeight();
            final int P_WIDTH = base.getWidth();
            ConstraintLayout testLay = new ConstraintLayout(context);
            // Same overlay pattern as the pause menu: a clickable dark layer fades in, the title
            // slides to a fifth of the height, and a line grows under it.
            darkLay = new ConstraintLayout(context);
            darkLay.setClickable(true); //Prevents touches reaching the UI below
            testLay.setBackgroundColor(Color.parseColor("#00000000"));
            darkLay.setBackgroundColor(Color.parseColor("#DD000000"));
            darkLay.setAlpha(0f);
            ConstraintLayout.LayoutParams LARGE_Lay = new ConstraintLayout.LayoutParams(P_WIDTH, P_HEIGHT);
            base.addView(testLay, LARGE_Lay);
            base.addView(darkLay, LARGE_Lay);

            //Title
            ViewGroup.LayoutParams LARGE_BT = new ViewGroup.LayoutParams(P_WIDTH/5, P_HEIGHT/8);
            title.setTextColor(Color.WHITE);
            title.setTextSize(24);
            title.setY(0);

            darkLay.addView(title, LARGE_BT);

            //Line Seperator
            final View line = new View(context);
            int LARGE_LINE_P = (P_WIDTH * 70)/100;
            ViewGroup.LayoutParams LARGE_line = new ViewGroup.LayoutParams(LARGE_LINE_P, 5);
            line.setX(P_WIDTH/2 - LARGE_LINE_P/2);
            line.setBackgroundColor(Color.WHITE);
            line.setScaleX(0);
            darkLay.addView(line, LARGE_line);

            darkLay.animate().alpha(1).setDuration(100);
            title.animate().y(P_HEIGHT/5).setDuration(100);
            line.animate().scaleX(1).setDuration(200);

            //Button
            final Button endButton = new Button(context);

            endButton.setBackgroundResource(R.mipmap.mainmenu);
            endButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // After the fade both layers are removed, and clearArena returns to layout 1.
                    darkLay.animate().alpha(0).setDuration(100).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            darkLay.removeAllViews();
                            base.removeView(testLay);
                            base.removeView(darkLay);


                            clearArena();
                            MainActivity.showOnterStAd();
                        }
                    });
                }
            });

            darkLay.addView(endButton, LARGE_BT);

            //End Layout onto darkLay
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so the sizes are read once the views are laid out, as in the pause
                    // menu. The button is centred and placed on the bottom edge.
                    int LY1_title_x = P_WIDTH/2 - title.getWidth()/2;
                    title.setX(LY1_title_x);
                    line.setY(P_HEIGHT/5 + title.getHeight());
                    endButton.setY(P_HEIGHT - endButton.getHeight());
                    int LY1_button_x = P_WIDTH/2 - endButton.getWidth()/2;
                    endButton.setX(LY1_button_x);
                }
            });
        }
    }

    /**
     * Moves a hero by step_my pixels if it stays on its side of the wall. That means right of the
     * wall's right edge and inside A_WIDTH, or between 0 and the wall's left edge. For the host's
     * hero the arena also shifts by the step's size to keep the hero in view. Each allowed move is
     * broadcast before it is applied, and a move that would leave the hero's side is dropped
     * without a message.
     */
    public void heroWalk(int Arena_ID, int step_my)
    {
        View hero = HeroesList.get(Arena_ID);
        View bow = BowList.get(Arena_ID);
        if (hero != null) {
            int pos_x = (int) hero.getX();
            pos_x += step_my;

            if ((int) hero.getX() > concreteWall.getX()) //Side is decided by the position before the step
            {
                if (pos_x > concreteWall.getX() + concreteWall.getWidth() && (hero.getWidth() + pos_x) < A_WIDTH) //preventing from outbound of the screen
                {
                    if (Arena_ID == UI_HERO_PTR) {
                        // |arena.getX()| is how far the arena is scrolled left inside base. The
                        // arena shifts right while the hero is within half the base width plus 50
                        // of the visible left edge. It shifts left once the hero's right edge
                        // passes the visible right edge.
                        if (Math.abs(pos_x) < (Math.abs(arena.getX()) + base.getWidth() / 2 + 50))
                        {
                            arena.setX(((int) arena.getX()) + Math.abs(step_my));
                        }
                        else if ((pos_x + hero.getWidth()) > Math.abs(arena.getX()) + base.getWidth())
                        {
                            arena.setX(((int) arena.getX()) - Math.abs(step_my));
                        }
                        // Sent as WALK with the arena ID and the signed step run together; the
                        // host stepping 5 left gives WALK0-5.
                        messageAll("WALK" + Arena_ID + step_my + ".");
                        hero.setX(hero.getX() + step_my);
                        bow.setX(hero.getX());
                    } else //Other heroes: -1 = Left, 1 = Right
                    {
                        messageAll("WALK" + Arena_ID + step_my + ".");
                        hero.setX(hero.getX() + step_my);
                        bow.setX(hero.getX());
                    }
                }
            }
            else {
                if ((hero.getWidth() + pos_x) < concreteWall.getX() && pos_x > 0) //preventing from out bounds
                {
                    if (Arena_ID == UI_HERO_PTR)
                    {
                        // On the left side, the arena shifts right when the hero is left of the
                        // visible left edge. It shifts left when the hero's x plus 150 passes the
                        // middle of the view.
                        if(Math.abs(pos_x) < Math.abs(arena.getX()))
                        {
                            arena.setX(((int) arena.getX()) + Math.abs(step_my));
                        }
                        else
                        {
                            pos_x += 150;
                            if (pos_x > Math.abs(arena.getX()) + base.getWidth() / 2) {
                                arena.setX(((int) arena.getX()) - Math.abs(step_my));
                            }
                        }
                        messageAll("WALK" + Arena_ID + step_my + ".");
                        hero.setX(hero.getX() + step_my);
                        bow.setX(hero.getX());
                    } else //Other heroes: -1 = Left, 1 = Right
                    {
                        messageAll("WALK" + Arena_ID + step_my + ".");
                        hero.setX(hero.getX() + step_my);
                        bow.setX(hero.getX());
                    }
                }
            }
        }
    }

    /**
     * Raises a hero and its bow by three quarters of the hero's height in 100 ms, then drops both
     * to rest on the ground in 150 ms. With integer maths, a 150-high hero at y 850 rises by 37 *
     * 3 = 111, to 739.
     */
    public void heroJump(int ARENA_ID)
    {
        final View tempHero = HeroesList.get(ARENA_ID);
        final View bow = BowList.get(ARENA_ID);

        if (tempHero != null)
        {
            int Y_JUMP = (int) tempHero.getY() - tempHero.getHeight()/4 * 3;
            messageAll("JUMP"+ARENA_ID + ".");

            bow.animate().y(Y_JUMP).setDuration(100);
            tempHero.animate().y(Y_JUMP).setDuration(100).withEndAction(new Runnable() {
                @Override
                public void run() {
                    tempHero.animate().y(ground.getY() - tempHero.getHeight()).setDuration(150);
                    bow.animate().y(ground.getY() - tempHero.getHeight()).setDuration(150);
                }
            });
        }
    }

    /**
     * Starts an Arrow on its own thread from the top centre of the shooter. The aim offsets are
     * added to that start point to give an absolute target. A hero at x 400, 70 wide, at y 800
     * aiming (100, -110) gets start (435, 800) and target (535, 690).
     */
    public void shoot(int HERO_INDEX, int ARROW_TYPE, int x_SHOOT, int y_SHOOT, int DMG, int SPEED, int ARROW_RDEF)
    {
        View target = HeroesList.get(HERO_INDEX);
        int start_POS_X, start_POS_Y, hero_side;
        start_POS_X = (int) target.getX() + target.getWidth()/2;
        start_POS_Y = (int) target.getY();

        //Target point relative to the start position
        x_SHOOT = start_POS_X + (x_SHOOT);
        y_SHOOT = start_POS_Y + y_SHOOT;

        // Side comes from TEAM_A membership; any hero not in it counts as side 2.
        if(TEAM_A.contains(HERO_INDEX))
            hero_side = 1;
        else
            hero_side = 2;

        Arrow arrow = new Arrow(ARROW_TYPE, this, HERO_INDEX, hero_side, start_POS_X, start_POS_Y, x_SHOOT, y_SHOOT, DMG, SPEED, ARROW_RDEF);
        Thread t = new Thread(arrow);
        t.start();
    }

    /**
     * Returns the centre of the first listed hero of the other side still shown, or {0, 0} if
     * there is none.
     */
    public int[] getOpponentXY(int friend_side)
    {
        int[] values =  {0, 0};
        if(friend_side == 1)
        {
            for(int i = 0; i < TEAM_B.size(); i++)
            {
                // Both the team entry and the hero slot are checked, because removeHero nulls the
                // hero slot after the fade while the ID stays in the team list.
                if(TEAM_B.get(i) != null && HeroesList.get(TEAM_B.get(i)) != null)
                {
                    int current_index = TEAM_B.get(i);
                    View temp = HeroesList.get(current_index);
                    values[0] = (int) temp.getX() + temp.getWidth()/2;
                    values[1] = (int) temp.getY() + temp.getHeight()/2;
                    break;
                }
            }
        }
        else if(friend_side == 2)
        {
            for(int i = 0; i < TEAM_A.size(); i++)
            {
                if(TEAM_A.get(i) != null && HeroesList.get(TEAM_A.get(i)) != null)
                {
                    int current_index = TEAM_A.get(i);
                    View temp = HeroesList.get(current_index);
                    values[0] = (int) temp.getX() + temp.getWidth()/2;
                    values[1] = (int) temp.getY() + temp.getHeight()/2;
                    break;
                }
            }
        }
        return values;
    }

    /**
     * Adds an arrow view of the given type at the start point, stores it in the next ArrowsList
     * slot and announces it. The returned index is what arrowTravel and removeArrow take. Type 2
     * and unknown types use the normal arrow picture.
     */
    public int createArrow(int ARROW_TYPE, int START_X, int START_Y)
    {
        View arrow = new View(context);
        if(ARROW_TYPE == 1)
            arrow.setBackground(ContextCompat.getDrawable(context, R.mipmap.arrow));
        else if(ARROW_TYPE == 3)
            arrow.setBackground(ContextCompat.getDrawable(context, R.mipmap.smartarrow));
        else if(ARROW_TYPE == 4)
            arrow.setBackground(ContextCompat.getDrawable(context, R.mipmap.explarrow));
        else if(ARROW_TYPE == 5)
            arrow.setBackground(ContextCompat.getDrawable(context, R.mipmap.firearrow));
        else if(ARROW_TYPE == 6)
            arrow.setBackground(ContextCompat.getDrawable(context, R.mipmap.penetrarrow));
        else
            arrow.setBackground(ContextCompat.getDrawable(context, R.mipmap.arrow));

        ViewGroup.LayoutParams LARGE_arrow = new ViewGroup.LayoutParams(13,50);
        arrow.setX(START_X);
        arrow.setY(START_Y);
        // arrowTravel recognises -366 and sets the arrow straight to its first angle instead of
        // turning it gradually.
        arrow.setRotation(-366); //Marks a fresh arrow without direction yet
        arena.addView(arrow, LARGE_arrow);

        //Wrap around the arrow slots
        if(pointerOnlyBluetooth > 5000)
            pointerOnlyBluetooth = 0;
        // Indices run from 0 to 5000, matching the 5001 slots made in the constructor. After slot
        // 5000 the next arrow goes into slot 0, replacing the reference stored there.
        ArrowsList.set(pointerOnlyBluetooth, arrow);
        int arrowIndex = pointerOnlyBluetooth;
        pointerOnlyBluetooth++;

        messageAll("ARROW" + arrowIndex + ":" + START_X + ":" + START_Y + ":" + ARROW_TYPE + ":.");
        return arrowIndex;
    }

    /**
     * Removes the arrow view, frees its slot and tells clients with REMARROW.
     */
    public void removeArrow(int ARROW_INDEX)
    {
        View arrow = ArrowsList.get(ARROW_INDEX);
        arena.removeView(arrow);

        ArrowsList.set(ARROW_INDEX, null); //Reset
        messageAll("REMARROW" + ARROW_INDEX + ".");
    }

    /**
     * Moves one arrow to (x, y), turns it toward its direction of travel, and returns whether
     * anything was hit. Damage is added to health and shield points, so it is expected to be
     * negative, as fireDamage's -10 shows. The tests run in order: wall, boost balloons, enemy
     * shields, enemy heroes, side edges and ground. An explosive arrow then explodes wherever it
     * stopped.
     */
    public boolean arrowTravel(int ARROW_TYPE, int ARROW_INDEX, int x, int y, int DMG, int SHOOTER_ID, int SHOOTER_TEAM, int ARROW_RDEF)
    {
        View arrow = ArrowsList.get(ARROW_INDEX);
        float rotation = arrow.getRotation();
        // The angle is measured from the arrow's old position to the new one, so the arrow follows
        // its path.
        float angle = line_degree(arrow.getX(), arrow.getY(), x, y);

        // A change of 10 degrees or less is applied as it is. A larger change is limited to a
        // 10-degree turn in the shorter direction, with the two loops counting steps each way
        // around 0 to 359. From 350 toward 20, up takes 31 steps and down 331, so the arrow turns
        // up through 359 and ends at 0; from 355 toward 5 it ends at 5.
        if(rotation != -366 && Math.abs(rotation - angle) > 10)
        {
            //Turn the arrow by at most 10 degrees, in the shorter direction
            int current = (int) rotation;
            int target_angle = (int) angle;

            int index = degreesList.indexOf(current);
            int stepsUp = 0;
            boolean found = false;
            do {
                stepsUp++;
                if(degreesList.get(index) == target_angle)
                    found = true;
                else if(++index >= 360)
                    index = 0;
            } while(!found);

            index = degreesList.indexOf(current);
            int stepsDown = 0;
            found = false;
            do {
                stepsDown++;
                if(degreesList.get(index) == target_angle)
                    found = true;
                else if(--index < 0)
                    index = 359;
            } while(!found);

            index = degreesList.indexOf(current);
            int turn = 10;
            if(stepsDown < stepsUp)
            {
                do {
                    if(--index < 0)
                        index = 359;
                } while(--turn > 0);
            }
            else
            {
                do {
                    if(++index > 359)
                        index = 0;
                } while(--turn > 0);
            }
            angle = degreesList.get(index);
        }

        arrow.setRotation(angle);
        arrow.setX(x);
        arrow.setY(y);
        // Clients get the arrow's index, position and whole-degree rotation in MOVARROW.
        messageAll("MOVARROW" + ARROW_INDEX + ":" + x + ":" + y + ":" + (int) angle + ":.");

        //Types 2 and 6 pass through the concrete wall
        boolean hit = ARROW_TYPE != 2 && ARROW_TYPE != 6 && x >= concreteWall.getX() && x <= concreteWall.getX() + concreteWall.getWidth()
                && y >= concreteWall.getY();

        //Boost balloons
        if(ARROW_TYPE < 2)
        {
            // Only arrows of type 1 or below can pop balloons, and only balloons whose BoostAction
            // names the shooter's team as hittable. The popped balloon's action runs with the
            // shooter's ID and ARROW_RDEF.
            for(int i = 0; i < popupBoost.size(); i++)
            {
                View balloon = popupBoost.get(i);
                BoostAction act = popupObj.get(i);
                if(balloon != null && act != null && act.getHittableTeam() == SHOOTER_TEAM && x > balloon.getX()
                        && x < balloon.getX() + balloon.getWidth() && y > balloon.getY()
                        && y < balloon.getY() + balloon.getHeight())
                {
                    act.action(SHOOTER_ID, ARROW_RDEF);
                    hit = true;
                    break;
                }
            }
        }

        //Shields of the other team
        if(!ShieldsList.isEmpty())
        {
            // A shield of the shooter's own team lets the arrow pass. An enemy shield gains DMG,
            // is removed and announced with REMSHIELD once at 0 or below, and stops the arrow
            // either way. Only the first shield containing the point is affected.
            for(int i = 0; i < ShieldsList.size(); i++)
            {
                View shield = ShieldsList.get(i);
                if(shield != null && x > shield.getX() && x < shield.getX() + shield.getWidth() && y > shield.getY()
                        && y < shield.getY() + shield.getHeight() && SHOOTER_TEAM != ShieldBelongTeam.get(i))
                {
                    int shieldHP = ShieldsHealtList.get(i) + DMG;
                    ShieldsHealtList.set(i, shieldHP);
                    if(shieldHP <= 0)
                    {
                        messageAll("REMSHIELD" + i + ".");
                        arena.removeView(shield);
                        ShieldsList.set(i, null);
                        ShieldsHealtList.set(i, null);
                        ShieldBelongTeam.set(i, null);
                    }
                    hit = true;
                    break;
                }
            }
        }

        //Heroes of the other team
        for(int i = 0; i < HeroesList.size(); i++)
        {
            // Heroes of the shooter's team are skipped. An explosive arrow deals no direct damage
            // here, because its blast below also covers the hit hero. Arrows of type 1 or below
            // may also spawn a boost balloon.
            int heroTeam = TEAM_A.contains(i) ? 1 : 2;
            if(heroTeam != SHOOTER_TEAM)
            {
                View hero = HeroesList.get(i);
                if(hero != null && x > hero.getX() && x < hero.getX() + hero.getWidth() && y > hero.getY()
                        && y < hero.getY() + hero.getHeight())
                {
                    if(ARROW_TYPE != 4)
                        manageLifeBars(i, DMG);
                    if(ARROW_TYPE < 2)
                        createPopup(i, ARROW_INDEX);
                    hit = true;
                    break;
                }
            }
        }

        // Leaving the arena sideways also counts as a hit.
        if(x < 0 || x > A_WIDTH)
            hit = true;

        if(y > ground.getY())
        {
            if(ARROW_TYPE == 5) //Fire arrow sets the ground on fire
            {
                // The range is half of the shooter's stat 14, taken from the host's stats or from
                // the client's receiver. In addFire's terms, fire_cords centres a patch range * 2
                // wide and 90 high on the landing x, with its bottom at the landing y. With stat
                // 14 at 200 and a landing at (900, 860), the patch would cover x 800 to 1000 and y
                // 770 to 860.
                int range = (SHOOTER_ID == UI_HERO_PTR ? MainActivity.aiStats[14] : clientReceiverList.get(SHOOTER_ID).getStat(14)) / 2;
                int[] fire_cords = { x - range, y - 90 };
                new Thread(new Fire(this, fire_cords, range)).start();
            }
            hit = true;
        }

        if(hit && ARROW_TYPE == 4) //Explosive arrow
        {
            // The blast is a square of stat 14 pixels centred on the stop point; it grows in over
            // 300 ms and is then removed. Every hero whose horizontal span overlaps it, on either
            // team, receives DMG. With size 200 at x 900, heroes overlapping 800 to 1000 are hit.
            int size;
            if(SHOOTER_ID == UI_HERO_PTR)
                size = MainActivity.aiStats[14];
            else
                size = clientReceiverList.get(SHOOTER_ID).getStat(14);

            messageAll("EXPLO" + size + ":" + x + ":" + y + ":.");
            final View explotion = new View(context);
            explotion.setBackgroundResource(R.mipmap.explotion);
            ViewGroup.LayoutParams LARGE_explotion = new ViewGroup.LayoutParams(size, size);
            int half = size / 2;
            float left = x - half;
            explotion.setX(left);
            explotion.setY(y - half);
            explotion.setScaleX(0);
            explotion.setScaleY(0);
            arena.addView(explotion, LARGE_explotion);
            explotion.animate().scaleX(1).scaleY(1).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    arena.removeView(explotion);
                }
            });

            for(int i = 0; i < HeroesList.size(); i++)
            {
                View hero = HeroesList.get(i);
                if(hero != null && hero.getX() + hero.getWidth() > left && hero.getX() < x + half)
                    manageLifeBars(i, DMG);
            }
        }

        return hit;
    }

    /**
     * After a direct hit on a hero, a boost balloon appears with a 99 in 100 chance (nextInt(100)
     * above 0). It is placed on the hit hero's half of the arena, between mid-height and the
     * ground. Only the shooter's team can pop it, and a BoostAction with a random boost type is
     * started for it on its own thread.
     */
    private void createPopup(int HERO_ARENA_ID, int ARROW_INDEX) //Called by ARROW FOR BOOST ACTION
    {
        //RANDOM BOOST PROCCESS
        Random random = new Random();
        int BOOST_CHANCE = random.nextInt(100);
        if (BOOST_CHANCE > 0) {
            int POP_POSITION_Y = A_HEIGHT / 2;
            int y_space_free = (int) ground.getY() - POP_POSITION_Y;
            int POP_POSITION_X;
            int HIT_TEAM = -1;

            //Associate which team high cords in base team of HERO_ARENA_ID
            if (TEAM_A.contains(HERO_ARENA_ID)) {
                // Keeps the balloon on the hit hero's side of the wall with a 5-pixel margin. With
                // A_WIDTH 2000 and the 100-wide wall, team A balloons get x 10 to 954 and team B
                // balloons x 1055 to 1999.
                POP_POSITION_X = (A_WIDTH / 2) - concreteWall.getWidth() / 2 - 5;
                POP_POSITION_X = random.nextInt(POP_POSITION_X) + 10; //Available Space
                // y gets a random offset between mid-height and the ground. With A_HEIGHT 1000 the
                // ground is at 858, so y falls between 500 and 857.
                POP_POSITION_Y += random.nextInt(y_space_free); //Save Space from below
                HIT_TEAM = 2; //Opposite Team
            } else if (TEAM_B.contains(HERO_ARENA_ID)) {
                POP_POSITION_X = (A_WIDTH / 2) + concreteWall.getWidth() / 2 + 5;
                POP_POSITION_X += random.nextInt(A_WIDTH - POP_POSITION_X); //Available Space
                POP_POSITION_Y += random.nextInt(y_space_free); //Save Space from below
                HIT_TEAM = 1; //Opposite Team
            } else {
                POP_POSITION_X = 0;
                POP_POSITION_Y = 0;
            }

            View balloon = new View(context);
            balloon.setBackground(ContextCompat.getDrawable(context, R.mipmap.ballon));
            ViewGroup.LayoutParams LARGE_ball = new ViewGroup.LayoutParams(30, 40);
            balloon.setX(POP_POSITION_X);
            // The balloon starts 40 below its position and floats 80 up to 40 above it. Clients
            // get the unshifted position.
            balloon.setY(POP_POSITION_Y + 40);
            balloon.animate().y(POP_POSITION_Y - 40);
            arena.addView(balloon, LARGE_ball);

            //Insert into Boost List
            int BL_INDEX = -1;

            if (!popupBoost.isEmpty()) { //Insert null, or EXPAND LIST
                boolean filled = false;
                for (int i = 0; i < popupBoost.size(); i++) {
                    if (popupBoost.get(i) == null) {
                        popupBoost.set(i, balloon);
                        BL_INDEX = i;
                        filled = true;
                        break;
                    }
                }
                if (!filled)//add new;
                {
                    popupBoost.add(balloon);
                    BL_INDEX = popupBoost.size() - 1;
                }
            } else //Insert into new one
            {
                popupBoost.add(balloon);
                BL_INDEX = popupBoost.size() - 1;
            }
            messageAll("POP" + BL_INDEX + ":" + POP_POSITION_X + ":" + POP_POSITION_Y + ":.");
            int BOOST_TYPE;
            // A second draw from 0 to 100 picks the type. The first four outcomes take 9 values
            // each (types 3, 4, 13 and 1), the next eight take 8 values each, and 100 alone gives
            // -1. Type 11 gets both 84 to 91 and 92 to 99, 16 values in all.
            BOOST_CHANCE = random.nextInt(101);

            if (BOOST_CHANCE < 9) //Smart-Arrow
                BOOST_TYPE = 3;
            else if (BOOST_CHANCE < 18) //Explosive-Arrow
                BOOST_TYPE = 4;
            else if (BOOST_CHANCE < 27) //Bad Weather
                BOOST_TYPE = 13;
            else if (BOOST_CHANCE < 36) //Wall Gun
                BOOST_TYPE = 1;
            else if (BOOST_CHANCE < 44) //Fire-Arrow
                BOOST_TYPE = 5;
            else if (BOOST_CHANCE < 52) //Increase Gravity
                BOOST_TYPE = 14;
            else if (BOOST_CHANCE < 60) //Invisible
                BOOST_TYPE = 7;
            else if (BOOST_CHANCE < 68) //Mighty
                BOOST_TYPE = 8;
            else if (BOOST_CHANCE < 76) //Dash
                BOOST_TYPE = 9;
            else if (BOOST_CHANCE < 84) //Invincibility
                BOOST_TYPE = 10;
            else if (BOOST_CHANCE < 92) //Evacuate
                BOOST_TYPE = 11;
            else if (BOOST_CHANCE < 100)
                BOOST_TYPE = 11;
            else
                BOOST_TYPE = -1;

            // BoostAction receives the balloon index, the team allowed to pop it, the arrow index
            // and the boost type.
            BoostAction act = new BoostAction(BL_INDEX, HIT_TEAM, ARROW_INDEX, this, BOOST_TYPE);
            Thread t = new Thread(act);
            t.start();
            //Keep the Boost Object at the same index as its balloon

            if (!popupObj.isEmpty()) {
                // BL_INDEX is either a reused index or the balloon list's new last index, so set
                // or add puts the action at the balloon's index. Until this runs, arrowTravel sees
                // a null action and skips the balloon.
                if (BL_INDEX < popupObj.size())
                    popupObj.set(BL_INDEX, act);
                else
                    popupObj.add(act);
            } else
                popupObj.add(act);
        }
    }

    /**
     * Announces REMPOP before removing the view, then frees both the balloon and action slots for
     * reuse by createPopup.
     */
    public void removePopBoost(int BOOST_INDEX)
    {
        View boost = popupBoost.get(BOOST_INDEX);
        messageAll("REMPOP" + BOOST_INDEX + ".");

        arena.removeView(boost);
        popupBoost.set(BOOST_INDEX, null);
        popupObj.set(BOOST_INDEX, null);
    }

    /**
     * Hands a collected boost to its hero. The host's boost goes into the first empty one of its
     * first three slots and the slots are redrawn; when all three are full the boost is dropped. A
     * client's boost is passed to its receiver, and ID -1 is ignored.
     */
    public void SpecialBoost(int HERO_ARENA_ID, int BOOST_TYPE)
    {
        if(HERO_ARENA_ID != -1)
        {
            if (HERO_ARENA_ID == UI_HERO_PTR)
            {
                boolean boost_added = false;
                for (int i = 0; i < 3; i++) {
                    if (specialBoosts[i] == 0) {
                        boost_added = true;
                        specialBoosts[i] = BOOST_TYPE;
                        break;
                    }
                }
                if (boost_added)
                    initializeBoost();
                //Else: no further Boosts permitted
            }
            else
                clientReceiverList.get(HERO_ARENA_ID).addSpecialBoost(BOOST_TYPE);
        }
    }

    /**
     * Adds a signed amount to a hero's health and scales that hero's red bar. A client's health is
     * kept by its receiver, whose updateHealth result is used as the bar value; the host's is
     * clamped to 0 to aiStats[1] here. At 0 or below the hero is removed through removeHero.
     * Clients are sent HEALTH with the ID and the bar value as a whole percent.
     */
    public void manageLifeBars(int HERO_ARENA_ID, int NUMBER_OF_DMG)
    {
        float readHp_bar;

        if(HERO_ARENA_ID != UI_HERO_PTR)
        {
            readHp_bar = clientReceiverList.get(HERO_ARENA_ID).updateHealth(NUMBER_OF_DMG);

            if(readHp_bar <= 0)
            {
                //REMOVE HERO AFTER DEATH--> CHANGE TEAM_A or B
                if(TEAM_A.contains(HERO_ARENA_ID))
                    removeHero(HERO_ARENA_ID, 1);
                if(TEAM_B.contains(HERO_ARENA_ID))
                    removeHero(HERO_ARENA_ID, 2);
            }
        }
        else //--> List here host
        {
            myHealth += NUMBER_OF_DMG;
            if(myHealth > MainActivity.aiStats[1]) //Health Repair Capabilities
                myHealth = MainActivity.aiStats[1];

            if(myHealth <= 0)
            {
                myHealth = 0;
                //REMOVE HERO AFTER DEATH--> CHANGE TEAM_A or B
                if(TEAM_A.contains(HERO_ARENA_ID))
                    removeHero(HERO_ARENA_ID, 1);
                if(TEAM_B.contains(HERO_ARENA_ID))
                    removeHero(HERO_ARENA_ID, 2);
            }

            // Integer division comes first, then a float division. myHealth 37 of 120 gives 3700 /
            // 120 = 30, then 0.30, which is sent as HEALTH030. and scales the bar to 30%.
            readHp_bar = myHealth  * 100 / MainActivity.aiStats[1];
            readHp_bar /= 100;
        }

        messageAll("HEALTH" + HERO_ARENA_ID + ((int) (readHp_bar * 100)) + ".");
        View hp_bar = HealthBars.get(HERO_ARENA_ID);
        hp_bar.animate().scaleX(readHp_bar);
    }
    public void addCoins(int k)
    {

    }
    /**
     * Adds 15 arrows, to the host's count directly or to a client's through its receiver.
     */
    public void addCArrows(int HERO_ARENA_ID)
    {
        if(HERO_ARENA_ID != UI_HERO_PTR)
            clientReceiverList.get(HERO_ARENA_ID).updateArrowStack(15);
        else
            arrowStack += 15;
    }

    /**
     * State 1 slides a mist over half the arena in 200 ms, unless one is already shown: the left
     * half for sideTeam 1 and the right half otherwise. State 2 fades it out over a second. mist
     * becomes null only when the fade ends, so a state 1 call during that second does nothing.
     */
    public void ManageMist(int state, int sideTeam)
    {
        if(state == 1)
        {
            if(mist == null)
            {
                // Sent as MIST followed by the state and side digits; state 1 on side 2 gives
                // MIST12.
                messageAll("MIST" + state + sideTeam + ".");
                mist = new View(context);
                ViewGroup.LayoutParams LARGE_MIST = new ViewGroup.LayoutParams(A_WIDTH / 2, A_HEIGHT);
                mist.setBackground(ContextCompat.getDrawable(context, R.mipmap.mist));
                mist.setAlpha(0);
                mist.setY(0);

                if(sideTeam == 1)
                {
                    mist.setX(-A_WIDTH / 2);
                    arena.addView(mist, LARGE_MIST);
                    mist.animate().x(0).alpha(1).setDuration(200);
                }
                else
                {
                    mist.setX(A_WIDTH + A_WIDTH/2);
                    arena.addView(mist, LARGE_MIST);
                    mist.animate().x(A_WIDTH / 2).alpha(1).setDuration(200);
                }
                // The host's hero and bow, while still shown, are raised above the mist.
                if(HeroesList.get(UI_HERO_PTR) != null)
                {
                    HeroesList.get(UI_HERO_PTR).bringToFront();
                    BowList.get(UI_HERO_PTR).bringToFront();
                }
            }
        }
        else if(state == 2)
        {
            if (mist != null)
            {
                messageAll("MIST" + state + sideTeam + ".");
                mist.animate().alpha(0).setDuration(1000).withEndAction(new Runnable() {
                    @Override
                    public void run()
                    {
                        arena.removeView(mist);
                        mist = null;
                    }
                });
            }
        }
    }
    /**
     * State 1 builds a gun at the top of the wall, raises it in 200 ms, then starts a WallGun on
     * its own thread. The WallGun receives the gun's top-centre point, the side and damageR. State
     * 2 lowers and removes the gun. With the 100 by 350 wall, the gun is 60 wide and 87 high.
     */
    public void ManageWallGun(final int state, final int side, final int damageR)
    {
        if(state == 1) //BUILD UP WALL GUN
        {
            if(wallGun == null)
            {
                messageAll("WALLGUN" + state + ".");
                wallGun = new View(context);
                final int gunHEIGHT = concreteWall.getHeight()/4;
                final int gunWIDTH = (concreteWall.getWidth() * 60)/100;
                ViewGroup.LayoutParams gun_size = new ViewGroup.LayoutParams(gunWIDTH, gunHEIGHT);
                final BTMasterArena master = this;
                wallGun.setBackgroundResource(R.mipmap.wallgun);
                wallGun.setX((A_WIDTH/2) - gunWIDTH/2);
                wallGun.setY(concreteWall.getY());
                arena.addView(wallGun, gun_size);
                // Raising the wall above the new gun hides the gun until it rises out of the wall.
                arena.bringChildToFront(concreteWall);

                wallGun.animate().y(concreteWall.getY() - gunHEIGHT).setDuration(200).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        int[] shoot_cord = { ((int) wallGun.getX()) + gunWIDTH/2, ((int) wallGun.getY()) };
                        WallGun wGun = new WallGun(master, side, shoot_cord, damageR);
                        Thread t = new Thread(wGun);
                        t.start();
                    }
                });
            }
        }
        else if(state == 2) //TAKE DOWN WALL GUN
        {
            if(wallGun != null)
            {
                messageAll("WALLGUN" + state + ".");
                wallGun.animate().y(concreteWall.getY()).setDuration(200).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        arena.removeView(wallGun);
                        wallGun = null;
                    }
                });
            }
        }
    }

    /**
     * Adds a fire patch range * 2 wide and 90 high, with its top-left corner at DECT_CORDS. It
     * goes into the first free fires slot or a new one, is announced with ADDFIRE, and its index
     * is returned for fireDamage and removeFire.
     */
    public int addFire(int[] DECT_CORDS, int range)
    {
        View fireTemp = new View(context);
        ViewGroup.LayoutParams LARGE_fire = new ViewGroup.LayoutParams(range * 2, 90);
        fireTemp.setBackgroundResource(R.mipmap.fire);
        fireTemp.setX(DECT_CORDS[0]);
        fireTemp.setY(DECT_CORDS[1]);
        arena.addView(fireTemp, LARGE_fire);

        //Search for a open slot in the list if none found add instead
        int fireIndex = 0;

        if(!fires.isEmpty())
        {
            boolean addView = true;
            for(int i = 0; i < fires.size(); i++)
            {
                if(fires.get(i) == null)
                {
                    addView = false;
                    fires.set(i, fireTemp);
                    fireIndex = i;
                    break;
                }
            }

            if(addView)
            {
                fires.add(fireTemp);
                fireIndex = fires.size() - 1;
            }
        }
        else
        {
            fires.add(fireTemp);
            fireIndex = fires.size() - 1;
        }

        messageAll("ADDFIRE" + fireIndex + ":" + range + ":" + DECT_CORDS[0] + ":" + DECT_CORDS[1] + ":.");
        return fireIndex;
    }
    /**
     * Damages at most one hero by 10: the first in list order whose left or right edge lies
     * strictly inside the fire's span. The damage is posted to the main-thread handler, so
     * manageLifeBars runs on the UI thread whichever thread calls this.
     */
    public void fireDamage(final int fireIN)
    {
        View f = fires.get(fireIN);

        for(int i = 0; i < HeroesList.size(); i++)
        {
            final View hero = HeroesList.get(i);
            if(hero != null)
            {
                if(hero.getX() > f.getX() && hero.getX() < (f.getX() + f.getWidth()))
                {
                    final int target = i;
                    //Manage Damage
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            manageLifeBars(target, -10);
                        }
                    });
                    break;
                }
                else if((hero.getX() + hero.getWidth()) > f.getX() && (hero.getX() + hero.getWidth()) < (f.getX() + f.getWidth()))
                {
                    final int target = i;
                    //Manage Damage
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            manageLifeBars(target, -10);
                        }
                    });
                    break;
                }
            }
        }
    }
    /**
     * The slot is freed at once while the view sinks and shrinks over a second before removal, so
     * addFire can reuse the index during that second.
     */
    public void removeFire(int fireIN)
    {
        View fire = fires.get(fireIN);
        messageAll("REMFIRE" + fireIN + ".");
        fire.animate().y(fire.getY() + 45).scaleY(0).setDuration(1000).withEndAction(new Runnable() {
            @Override
            public void run()
            {
                arena.removeView(fire);
            }
        });
        fires.set(fireIN, null);
    }
    /**
     * Writes to every listed stream, skipping null entries for the host and departed players.
     * getBytes uses the platform default charset, which is UTF-8 on Android. A failed write is
     * logged and the loop moves on, so one broken connection does not stop the broadcast.
     */
    public void messageAll(String SEND_MSG)
    {
        byte[] sendMessage = SEND_MSG.getBytes();
        for(int i = 0; i < connectionList.size(); i++)
        {
            if(connectionList.get(i) != null)
            {
                OutputStream ostream = connectionList.get(i);

                try {
                    ostream.write(sendMessage);
                } catch (IOException e)
                {
                    Log.e("ContentValues", "Exception during write", e);
                }
            }
        }
    }
    /**
     * index uses the same numbering as clientReceiverList, as endOfGame shows; a failed write is
     * only logged.
     */
    public void messageOne(int index, String SEND_MSG)
    {
        byte[] sendMessage = SEND_MSG.getBytes();
        OutputStream ostream = connectionList.get(index);

        try {
            ostream.write(sendMessage);
        } catch (IOException e)
        {
            Log.e("ContentValues", "Exception during write", e);
        }
    }
    /**
     * Gives the direction from (x1, y1) to (x2, y2) in degrees for View.setRotation, where 0
     * points up and values grow clockwise. A target straight to the right gives about 90. The
     * result is the matching step's share of all counted steps, times 359; steps that switch
     * quarters are not counted.
     */
    private float line_degree(double x1, double y1, double x2, double y2)
    {
        //Walks pixel by pixel around the circle of radius L centred at x1 : y1, starting at the top,
        //and scales the step that reaches x2 : y2 to 0..359 degrees
        double L = Math.sqrt(Math.pow(x2-x1, 2) + Math.pow(y2-y1, 2));
        double walk_x = x1, walk_y = y1 - L;

        int PRT = 0; //Steps taken on the circle
        // If several steps land within a pixel of the target, the last one is kept; if none does,
        // the result is 0.
        int BESTPRT = 0; //Step that lands on x2 : y2
        int MOVE = 1; //Selects which quarter of the circle
        do {
            if(MOVE == 1) //Top -> Right
            {
                walk_x += 1;
                if(Math.sqrt(Math.pow(x1 - walk_x, 2) + Math.pow(y1 - walk_y, 2)) > L)
                {
                    walk_x -= 1;
                    walk_y += 1;
                    if(Math.sqrt(Math.pow(x1 - walk_x, 2) + Math.pow(y1 - walk_y, 2)) > L) //Quarter finished
                    {
                        MOVE++;
                        walk_y -= 1;
                        walk_x -= 1;
                        continue;
                    }
                }
            }
            else if(MOVE == 2) //Right -> Down
            {
                walk_y += 1;
                if(Math.sqrt(Math.pow(x1 - walk_x, 2) + Math.pow(y1 - walk_y, 2)) > L)
                {
                    walk_y -= 1;
                    walk_x -= 1;
                    if(Math.sqrt(Math.pow(x1 - walk_x, 2) + Math.pow(y1 - walk_y, 2)) > L) //Quarter finished
                    {
                        MOVE++;
                        walk_y -= 1;
                        walk_x += 1;
                        continue;
                    }
                }
            }
            else if(MOVE == 3) //Down -> Left
            {
                walk_x -= 1;
                if(Math.sqrt(Math.pow(x1 - walk_x, 2) + Math.pow(y1 - walk_y, 2)) > L)
                {
                    walk_x += 1;
                    walk_y -= 1;
                    if(Math.sqrt(Math.pow(x1 - walk_x, 2) + Math.pow(y1 - walk_y, 2)) > L) //Quarter finished
                    {
                        MOVE++;
                        walk_y += 1;
                        walk_x += 1;
                        continue;
                    }
                }
            }
            else if(MOVE == 4) //Left -> Top
            {
                walk_y -= 1;
                if(Math.sqrt(Math.pow(x1 - walk_x, 2) + Math.pow(y1 - walk_y, 2)) > L)
                {
                    walk_y += 1;
                    walk_x += 1;
                    if(Math.sqrt(Math.pow(x1 - walk_x, 2) + Math.pow(y1 - walk_y, 2)) > L) //Circle finished
                    {
                        MOVE++;
                        walk_y += 1;
                        walk_x += 1;
                    }
                }
            }

            PRT++;
            if (Math.abs(walk_x - x2) < 1 && Math.abs(walk_y - y2) < 1)
                BESTPRT = PRT;

        }while (MOVE < 5);

        // The walk takes a number of steps that grows with the distance, and each step computes
        // square roots.
        return (float) (BESTPRT * (359.0 / PRT));
    }

    /**
     * Reads the first line of the private file FIELDNAME. When that file does not exist,
     * DEFAULTVALUE is written to it and returned, so the default then stays for later calls. An
     * empty file gives null from readLine, and that null is returned.
     */
    private String getValueOf(String FIELDNAME, String DEFAULTVALUE)
    {
        //Reads the stored value, or stores and returns the default value
        Activity view = (Activity) context;
        boolean available = false;
        //Check File is already created
        String[] filelist_available = view.fileList();
        for (String fileName : filelist_available) {
            if (FIELDNAME.equals(fileName)) {
                available = true;
                break;
            }
        }

        String RESPONSE = "";
        if (available)
        {
            FileInputStream inputStream = null;
            try {
                inputStream = view.openFileInput(FIELDNAME);
            } catch (FileNotFoundException fileNotFound) {
                fileNotFound.printStackTrace();
            }

            InputStreamReader isr = new InputStreamReader(inputStream, StandardCharsets.UTF_8);

            try (BufferedReader br = new BufferedReader(isr)) {
                RESPONSE = br.readLine();
            } catch (IOException ignored) {

            }
        }
        else
        {
            RESPONSE = "" + DEFAULTVALUE;
            byte[] load_value = (RESPONSE).getBytes();
            try (FileOutputStream outputStream = view.openFileOutput(FIELDNAME, Context.MODE_PRIVATE)) {
                outputStream.write(load_value);
            } catch (FileNotFoundException fileNotFound) {
                fileNotFound.printStackTrace();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
       return RESPONSE;
    }

    /**
     * Removes the aim pad, the four boost slots and everything in the arena and overlay, including
     * the leave button, bars and names, then switches to layout 1. Receivers and streams are not
     * touched here; the leave button disconnects them before calling this.
     */
    public void clearArena()
    {
        base.removeView(aim_matrix);
        controlsLay.removeView(UIStack1);
        controlsLay.removeView(UIStack2);
        controlsLay.removeView(UIStack3);
        controlsLay.removeView(UIStack4);
        arena.removeAllViews();
        coverLay.removeAllViews();
        MainActivity.layHandle.changeLayTo(1);
        BTarenaRef = null; //Drop self reference
    }
}
