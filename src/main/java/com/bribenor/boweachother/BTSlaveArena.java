/*
 * Runs one player's side of a Bluetooth arena match. It builds the arena, ground line, wall, aim
 * pad and four boost slots, and turns the player's touches into short text commands written to
 * hostPipe, such as CSHOOT, SELECT, ADSHIELD, JUMP and DISCONNECT. It also provides methods that
 * draw, move and remove heroes, arrows, shields, fires, balloons and effects, each addressed by a
 * numeric id that indexes an ArrayList of views. The constructor posts the view setup to the main
 * looper, so ground, concreteWall, aim_matrix and the slots exist only after that runnable has
 * run, and the drawing methods read them. UI_HERO_PTR picks the local hero in the parallel hero
 * lists, OPTION_MENU_ON switches the aim pad between shooting and dragging, and SELECTED_BOOST
 * records the highlighted slot.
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

/**
 * Holds all arena state for one match; each new instance replaces the one in
 * MainActivity.BTSlaveArenaController, and clearArena removes the arena and cover contents, the
 * aim pad and the boost slots.
 */
public class BTSlaveArena {

    /**
     * Lets the anonymous walk listener hand this arena to ButtonMotion, since inside that listener
     * this refers to the listener itself.
     */
    BTSlaveArena BTarenaRef = this;

    /**
     * Stream that sendMessage writes every command to; the main menu button in endGame closes it
     * after sending DISCONNECT.
     */
    OutputStream hostPipe;
    Context context;

    ConstraintLayout base;
    ConstraintLayout arena;
    ConstraintLayout coverLay;

    View ground;
    View concreteWall;
    View shieldArea;
    View aim_matrix;

    /**
     * Index of the local player's hero in HeroesList, BowList and HealthBars; stays -1 until
     * addHero is called with instantUiJump other than -1, and the aim pad, mist and walk buttons
     * all read it.
     */
    int UI_HERO_PTR = -1;
    /**
     * Number of heroes added so far across both teams; addHero places the third and later heroes
     * further from the wall and lowers their health bars and names.
     */
    int POINTER = 0;
    /**
     * Team 1 or 2, derived from the seat by setMySeat; showShieldsArea uses it to choose which
     * half of the arena accepts a shield.
     */
    int MY_TEAM;
    int MY_SEAT;
    /**
     * Size of the base layout, captured on the main thread after the arena layout has been
     * switched in.
     */
    int B_HEIGHT;
    int B_WIDTH;

    /**
     * Hero ids per team, appended by addHero in call order.
     */
    ArrayList<Integer> TEAM_A = new ArrayList<>();
    ArrayList<Integer> TEAM_B= new ArrayList<>();
    /**
     * HeroesList, BowList and HealthBars grow by one entry per addHero call, so an id matches
     * across them only when heroes are added in id order from 0; removeHero nulls entries instead
     * of removing them so later indices do not shift.
     */
    ArrayList<View> HeroesList = new ArrayList<>();
    ArrayList<View> HelmetList = new ArrayList<>();
    ArrayList<View> BowList = new ArrayList<>();
    ArrayList<View> HealthBars = new ArrayList<>();
    /**
     * Arrow views indexed by arrow id; createArrow pads with nulls to reach a new id and
     * removeArrow nulls the slot.
     */
    ArrayList<View> ArrowsList = new ArrayList<>();
    ArrayList<View> ShieldsList = new ArrayList<>();
    ArrayList<Integer> ShieldsHealtList = new ArrayList<>();
    ArrayList<Integer> ShieldBelongTeam = new ArrayList<>();
    ArrayList<View> popupBoost = new ArrayList<>();
    ArrayList<BoostAction> popupObj = new ArrayList<>();
    ArrayList<View> fires = new ArrayList<>();

    /**
     * Four boost slots, each holding a boost id: 0 for empty and 3 to 7 for the kinds named in
     * setBoost; slot i is drawn by UIStack(i+1).
     */
    int[] specialBoosts = {0,0,0,0};

    /**
     * Slot index 0 to 3 currently highlighted, or -1 when none is; reset by initializeBoost and
     * after a shield is placed.
     */
    private int SELECTED_BOOST = -1;
    /**
     * True while the leave menu is open; the aim pad then moves under the finger and saves its
     * position instead of aiming and shooting. Set by leaveWarningLay and cleared by the resume
     * button.
     */
    boolean OPTION_MENU_ON = false;

    /**
     * Skin indexes; BOWSKIN picks the drawing that the aim pad swaps onto the local bow while
     * aiming.
     */
    int SKIN=0;
    int BOWSKIN=0;

    /**
     * Walk runner for the button being held, or null; it keeps the walk listener from starting a
     * second thread while one is running.
     */
    ButtonMotion bm;

    /**
     * Arena size in pixels taken from CAMERA_DIMENSION, index 0 width and 1 height; the arena may
     * be wider than the screen and is scrolled by heroWalk.
     */
    int A_HEIGHT;
    int A_WIDTH;

    Handler handler;

    /**
     * Registers itself as the controller, binds the walk listener to the visible walk buttons,
     * then posts the view setup to the main thread; server_time 0 gives the day background, 1 the
     * evening one and any other value night.
     */
    BTSlaveArena(int[] CAMERA_DIMENSION, final int server_time, OutputStream hostPipe){

        MainActivity.BTSlaveArenaController = this;
        this.hostPipe = hostPipe;
        context = MainActivity.context;
        base = ((Activity) context).findViewById(R.id.base);
        arena = ((Activity) context).findViewById(R.id.arenaLay);
        coverLay = ((Activity) context).findViewById(R.id.arenaOVERLAY);
        handler = new Handler(Looper.getMainLooper());

        A_HEIGHT = CAMERA_DIMENSION[1];
        A_WIDTH = CAMERA_DIMENSION[0];

        // Touch handler of the 300 by 300 aim pad. On press the local bow switches to its arm
        // drawing, on move it turns toward the finger, and on release it switches back and sends
        // CSHOOT with the finger's offset from the pad centre. While OPTION_MENU_ON is set, move
        // drags the pad and release stores its position in AIMX and AIMY for the next match.
        aim_proccess = new View.OnTouchListener() {

            int aiming_x;
            int aiming_y;

            // Local bow view captured on press; move and release use it, so a gesture has to start
            // with ACTION_DOWN on the pad.
            View bowTemp;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Half the pad size, 150 for the 300 px pad, used both as the pad centre and as
                // the margin that keeps a dragged pad on screen.
                final int X = v.getWidth() / 2;
                final int Y = v.getHeight() / 2;

                // Touches are ignored once the local hero's bar has been scaled to 0 or below by
                // manageLifeBars; UI_HERO_PTR must already hold a valid index here.
                if(HealthBars.get(UI_HERO_PTR).getScaleX() > 0)
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            bowTemp = BowList.get(UI_HERO_PTR);
                            setBowSkin(bowTemp, BOWSKIN, true);

                            break;

                        case MotionEvent.ACTION_MOVE:
                            if(OPTION_MENU_ON){
                                // The pad's left edge is rawX minus half its width, so rawX is
                                // kept between X and base width minus X, and vertically 100 px
                                // stay clear at the top and 50 px at the bottom. Example: on a
                                // 1920 wide base a raw x of 100 is refused because it is not above
                                // 150.
                                if(event.getRawX() > X && event.getRawX() < base.getWidth()-X)
                                    aim_matrix.setX(event.getRawX() - X);
                                if(event.getRawY() > Y + 100 && event.getRawY() < base.getHeight()-Y-50)
                                    aim_matrix.setY(event.getRawY() - Y);
                            } else {
                                aiming_x = (int) event.getX();
                                aiming_y = (int) event.getY();

                                // line_degree gets the finger as the circle centre and the pad
                                // centre as the target, so it returns the clockwise angle from
                                // straight up at the finger to the pad centre; a finger straight
                                // above the pad centre gives about 180 and a bow rotation of about
                                // 135.
                                bowTemp.setRotation(line_degree(aiming_x, aiming_y, X, Y) - 45f);
                            }

                            break;
                        case MotionEvent.ACTION_UP:
                            if(OPTION_MENU_ON){
                                // Ends a drag started from the reposition button: that button
                                // lightened the overlay and raised the pad, and this darkens the
                                // overlay again and puts it back over the pad.
                                darkLay.setBackgroundColor(Color.parseColor("#DD000000"));
                                darkLay.bringToFront();
                                // Stored as the float's text, which getValueOf reads back and the
                                // constructor parses with Float.parseFloat.
                                String newX = "" + aim_matrix.getX();
                                byte[] byteData = newX.getBytes();
                                try (FileOutputStream fos = context.openFileOutput("AIMX", Context.MODE_PRIVATE)) {
                                    fos.write(byteData);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                String newY = "" + aim_matrix.getY();
                                byteData = newY.getBytes();
                                try (FileOutputStream fos = context.openFileOutput("AIMY", Context.MODE_PRIVATE)) {
                                    fos.write(byteData);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                setBowSkin(bowTemp, BOWSKIN,false);

                                aiming_x = (int)event.getX();
                                // Clamps the release point to the 0..300 pad area before centring
                                // it. Example: a release at (400, 20) clamps to (300, 20), becomes
                                // (150, -130) and is sent as CSHOOT0:1:150:-130:. when UI_HERO_PTR
                                // is 0.
                                if(aiming_x < 0)aiming_x = 0;
                                if(aiming_x > 300)aiming_x = 300;
                                aiming_y = (int)event.getY();
                                if(aiming_y < 0)aiming_y = 0;
                                if(aiming_y > 300)aiming_y = 300;

                                aiming_x -= X;
                                aiming_y -= Y;

                                sendMessage("CSHOOT" + UI_HERO_PTR + ":1:" + aiming_x + ":" + aiming_y + ":.");

                            }

                            break;
                    }

                // Returning false lets the pad's own touch handling run; because
                // setOnClickListener(null) made it clickable, it keeps receiving the move and up
                // events of the gesture.
                return false;
            }
        };

        // Walk buttons: a String tag of LeftRight or RightRight gives direction 1 and any other
        // tag -1, with the hero fixed at the UI_HERO_PTR of press time. Press starts a
        // ButtonMotion on its own thread; release stops it and clears bm so the next press can
        // start another.
        buttonWalkAction = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String left_right =(String) v.getTag();
                int direction = -1;

                if(left_right.equals("LeftRight") || left_right.equals("RightRight"))
                    direction = 1;
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        if(bm == null) {
                            bm = new ButtonMotion(BTarenaRef,direction,UI_HERO_PTR);
                            new Thread(bm).start();
                        }

                        break;
                    case MotionEvent.ACTION_UP:

                        if(bm != null) {
                            bm.stop();
                            bm = null;
                        }

                        break;
                }

                return false;
            }
        };

        // Only buttons that are already visible get the walk listener. setOnClickListener(null)
        // still marks a view clickable, so the button consumes the press and keeps receiving the
        // release that stops the walk.
        Button mLeft1 = ((Activity) context).findViewById(R.id.mLeft1);
        if(mLeft1.getVisibility() == View.VISIBLE) {
            mLeft1.setOnClickListener(null);
            mLeft1.setOnTouchListener(buttonWalkAction);
        }
        Button mLeft2 = ((Activity) context).findViewById(R.id.mLeft2);
        if(mLeft2.getVisibility() == View.VISIBLE) {
            mLeft2.setOnClickListener(null);
            mLeft2.setOnTouchListener(buttonWalkAction);
        }
        Button mRight1 = ((Activity) context).findViewById(R.id.mRight1);
        if(mRight1.getVisibility() == View.VISIBLE) {
            mRight1.setOnClickListener(null);
            mRight1.setOnTouchListener(buttonWalkAction);
        }
        Button mRight2 = ((Activity) context).findViewById(R.id.mRight2);
        if(mRight2.getVisibility() == View.VISIBLE) {
            mRight2.setOnClickListener(null);
            mRight2.setOnTouchListener(buttonWalkAction);
        }

        // The views are set on the main thread: this constructor runs on the Bluetooth reader.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(server_time == 0)
                    arena.setBackgroundResource(R.mipmap.arenaday);
                else if(server_time == 1)
                    arena.setBackgroundResource(R.mipmap.arevaevening);
                else
                    arena.setBackgroundResource(R.mipmap.arenanight);

                ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(A_WIDTH,A_HEIGHT);
                // Centres the arena horizontally on the base and aligns its bottom with the base
                // bottom. Example: a 1920 wide base and a 3000 wide arena give x = 960 - 1500 =
                // -540, putting arena x 540 at the screen's left edge.
                arena.setX(base.getWidth()/2 - A_WIDTH/2);
                arena.setY(base.getHeight() - A_HEIGHT);
                arena.setLayoutParams(lp);
                arena.refreshDrawableState();

                // The wall is 100 by 350, centred on the arena's middle, with its bottom on the
                // ground line. Example: an arena 1050 high puts the ground at 1050 - 150 = 900 and
                // the wall top at 550.
                concreteWall = new View(context);
                concreteWall.setX((A_WIDTH/2)-50);
                concreteWall.setY((A_HEIGHT - (A_HEIGHT/7)) -350);
                concreteWall.setBackground(ContextCompat.getDrawable(context,R.mipmap.concretewall));
                ViewGroup.LayoutParams widgetParams = new ViewGroup.LayoutParams(100,350);
                arena.addView(concreteWall,widgetParams);

                // Ground line one seventh of the arena height above its bottom; addHero and
                // heroJump place heroes relative to its Y.
                ground = new View(context);
                ground.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                widgetParams = new ViewGroup.LayoutParams(A_WIDTH,10);
                ground.setX(0);
                ground.setY(A_HEIGHT - (A_HEIGHT/7));
                arena.addView(ground,widgetParams);

                MainActivity.layHandle.changeLayTo(3);

                leaveWarningAction = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        leaveWarningLay();
                    }
                };

                // Read after changeLayTo so the sizes belong to the layout now shown; the leave
                // button is one eighth of this width by one tenth of this height.
                B_WIDTH = base.getWidth();
                B_HEIGHT = base.getHeight();

                Button leaveArena = new Button(context);

                ViewGroup.LayoutParams bp = new ViewGroup.LayoutParams(B_WIDTH/8,B_HEIGHT/10);
                leaveArena.setBackgroundResource(R.mipmap.leavebt);
                leaveArena.setX(0);
                leaveArena.setY(0);
                leaveArena.setOnClickListener(leaveWarningAction);
                coverLay.addView(leaveArena,bp);

                // Default pad position, 300 px from the right edge and 400 from the bottom, used
                // when no AIMX or AIMY file exists yet; getValueOf then also saves it.
                float dynamicX = base.getWidth()-300;
                float dynamicY = base.getHeight()-400;

                float setX = Float.parseFloat(getValueOf("AIMX",""+dynamicX));
                float setY = Float.parseFloat(getValueOf("AIMY",""+dynamicY));

                aim_matrix = new View(context);
                ViewGroup.LayoutParams mTable = new ViewGroup.LayoutParams(300,300);
                aim_matrix.setX(setX);
                aim_matrix.setY(setY);
                aim_matrix.setAlpha(0.4f);
                aim_matrix.setBackgroundResource(R.mipmap.aimmatrix);
                // The null listener still makes the pad clickable, which keeps the move and up
                // events of a gesture arriving at aim_proccess.
                aim_matrix.setOnClickListener(null);
                aim_matrix.setOnTouchListener(aim_proccess);
                // The pad starts hidden unless layout 3 is the current one.
                if(MainActivity.layHandle.getCurrentLay() != 3)
                    aim_matrix.setVisibility(View.INVISIBLE);
                base.addView(aim_matrix,mTable);

                // Runs here because loadUiBoost sizes the slots from controlsLay, which must
                // already have been laid out.
                loadUiBoost();
            }
        });
    }

    public void setskins(int skn, int bskn)
    {
        SKIN = skn;
        BOWSKIN = bskn;
    }

    /**
     * Seats 1 and 3 make team 1; every other seat makes team 2.
     */
    public void setMySeat(int seat)
    {
        MY_SEAT = seat;
        if(seat == 1 || seat == 3)
            MY_TEAM = 1;
        else
            MY_TEAM = 2;
    }

    /**
     * Returns the live array, so a caller's writes change the slots directly.
     */
    public int[] getBoostTable(){
        return specialBoosts;
    }

    /**
     * Stores boost id in slot pos, which must be 0 to 3, adds the boost's name to
     * MainActivity.alert for ids 3 to 7 and runs alert on a new thread even when no name was
     * added. The slot redraw is posted to the main thread and, through initializeBoost, also drops
     * any selection and shield area.
     */
    public void setBoost(int pos, int id) {
        specialBoosts[pos] = id;

        if(id == 3)
            MainActivity.alert.addMessage("Smart Arrow");
        else if(id == 4)
            MainActivity.alert.addMessage("Explosive Arrow");
        else if(id == 5)
            MainActivity.alert.addMessage("Fire Arrow");
        else if(id == 6)
            MainActivity.alert.addMessage("Penetrative Arrow");
        else if(id == 7)
            MainActivity.alert.addMessage("+Shield");
        thdisplay = new Thread(MainActivity.alert);
        thdisplay.start();

        handler.post(new Runnable() {
            @Override
            public void run() {
                initializeBoost();
            }
        });
    }

    /**
     * Clears the selection, removes the shield area and redraws all four slots unselected; it
     * touches views, so it must run on the main thread.
     */
    public void initializeBoost(){
        SELECTED_BOOST = -1;
        cancelShieldArea();
        for(int i=0;i<specialBoosts.length;i++)
            boosBackgroundChange(i,false,specialBoosts[i]);
    }

    private void loadUiBoost(){
        // Slot click: an empty slot does nothing, clicking the selected slot deselects it and
        // sends SELECT-1., and clicking another slot highlights only that one, sends SELECT with
        // its index and, for a shield boost (7), shows the placement area for this team. Both
        // paths remove an open shield area first.
        selectBoost = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (Integer)v.getTag();
                int boost = specialBoosts[index];
                if(boost != 0) {
                    if (SELECTED_BOOST == index) {
                        boosBackgroundChange(index, false, specialBoosts[index]);
                        SELECTED_BOOST = -1;
                        sendMessage("SELECT-1.");
                        cancelShieldArea();
                    } else {
                        for (int i = 0; i < specialBoosts.length; i++) {
                            if (i == index)
                                boosBackgroundChange(i, true, specialBoosts[i]);
                            else
                                boosBackgroundChange(i, false, specialBoosts[i]);
                        }
                        SELECTED_BOOST = index;
                        sendMessage("SELECT" + SELECTED_BOOST + ".");
                        cancelShieldArea();
                        if(specialBoosts[SELECTED_BOOST] == 7)
                            showShieldsArea(MY_TEAM);
                    }
                }
            }
        };

        int RECT_X;
        int RECT_Y;

        Context context = MainActivity.context;
        controlsLay = ((Activity) context).findViewById(R.id.controlsLay);
        int CONTROLS_LAY_X = controlsLay.getWidth();
        int CONTROLS_LAY_Y = controlsLay.getHeight();

        // Slots are squares 80 percent of the controls height, four of them with 10 px gaps,
        // centred and 4 px above the bottom. Example: controls 1920 by 200 give side 160, total
        // width 30 + 640 = 670, slot x 625, 795, 965 and 1135, all at y 36.
        RECT_Y = CONTROLS_LAY_Y*80/100;
        RECT_X = RECT_Y;

        int FULLWIDTH = 3*10+ RECT_X*4;

        int UI_BOOST_X = CONTROLS_LAY_X/2 - FULLWIDTH/2;

        ViewGroup.LayoutParams pm = new ViewGroup.LayoutParams(RECT_X,RECT_Y);

        UIStack1 = new View(context);
        UIStack1.setBackgroundColor(Color.parseColor("#88000000"));
        UIStack1.setY(CONTROLS_LAY_Y-RECT_Y-4);
        UIStack1.setX(UI_BOOST_X);
        UIStack1.setOnClickListener(selectBoost);
        UIStack1.setTag(0);
        controlsLay.addView(UIStack1,pm);


        UIStack2 = new View(context);
        UI_BOOST_X = UI_BOOST_X + 10 + RECT_X;
        UIStack2.setBackgroundColor(Color.parseColor("#88000000"));
        UIStack2.setY(CONTROLS_LAY_Y-RECT_Y-4);
        UIStack2.setX(UI_BOOST_X);
        UIStack2.setOnClickListener(selectBoost);
        UIStack2.setTag(1);
        controlsLay.addView(UIStack2, pm);

        UIStack3 = new View(context);
        UI_BOOST_X = UI_BOOST_X + 10 + RECT_X;
        UIStack3.setBackgroundColor(Color.parseColor("#88000000"));
        UIStack3.setY(CONTROLS_LAY_Y-RECT_Y-4);
        UIStack3.setX(UI_BOOST_X);
        UIStack3.setOnClickListener(selectBoost);
        UIStack3.setTag(2);
        controlsLay.addView(UIStack3, pm);

        UIStack4 = new View(context);
        UI_BOOST_X = UI_BOOST_X + 10 + RECT_X;
        // The fourth slot starts with the locked drawing and the others translucent black; the
        // first initializeBoost redraws it like the rest.
        UIStack4.setBackgroundResource(R.mipmap.lockedboost);
        UIStack4.setY(CONTROLS_LAY_Y-RECT_Y-4);
        UIStack4.setX(UI_BOOST_X);
        UIStack4.setOnClickListener(selectBoost);
        UIStack4.setTag(3);
        controlsLay.addView(UIStack4, pm);
    }

    /**
     * Maps the slot number to its view, with values outside 0..3 falling back to slot 0. Id 0
     * paints translucent black, ids 3 to 7 pick the selected or unselected drawing, and any other
     * id leaves the background unchanged.
     */
    private void boosBackgroundChange(int nbr,boolean sel,int id){
        View itm;
        switch (nbr){
            case 0:
                itm = UIStack1;
                break;
            case 1:
                itm = UIStack2;
                break;
            case 2:
                itm = UIStack3;
                break;
            case 3:
                itm = UIStack4;
                break;
            default:
                itm = UIStack1;
                break;
        }
        if(id == 0)
            itm.setBackgroundColor(Color.parseColor("#88000000"));
        else{
            if(sel){
                if(id == 3)
                    itm.setBackgroundResource(R.mipmap.smartarrowsel);
                else if(id == 4)
                    itm.setBackgroundResource(R.mipmap.explosivesel);
                else if(id == 5)
                    itm.setBackgroundResource(R.mipmap.firearrowsel);
                else if(id == 6)
                    itm.setBackgroundResource(R.mipmap.penetratesel);
                else if(id == 7)
                    itm.setBackgroundResource(R.mipmap.bricksel);
            } else {
                if(id == 3)
                    itm.setBackgroundResource(R.mipmap.smartarnosel);
                else if(id == 4)
                    itm.setBackgroundResource(R.mipmap.explosivenosel);
                else if(id == 5)
                    itm.setBackgroundResource(R.mipmap.firearrownosel);
                else if(id == 6)
                    itm.setBackgroundResource(R.mipmap.penetratenosel);
                else if(id == 7)
                    itm.setBackgroundResource(R.mipmap.bricknosel);

            }
        }
    }

    /**
     * Does nothing when no area is shown, so callers can run it before every selection change.
     */
    private void cancelShieldArea(){
        if(shieldArea != null) {
            arena.removeView(shieldArea);
            shieldArea = null;
        }
    }

    /**
     * Overlay covering the middle half of the arena's height on this team's side: team 1 the left
     * half, any other team the right half. Example: an arena 3000 by 1000 and team 2 give x 1500,
     * y 250 and size 1500 by 500.
     */
    public void showShieldsArea(int team){

        // On release inside the overlay the point becomes arena coordinates, is sent as ADSHIELD
        // with the selected slot, and the slot is emptied locally at once; a release outside only
        // tints the overlay grey.
        addShieldProcces = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:

                        int x = (int) event.getX();
                        int y = (int) event.getY();

                        boolean insideArea = false;

                        if(x < 0 || x > v.getWidth() )
                            insideArea = false;
                        else
                            insideArea = true;
                        if(y < 0 || y > v.getHeight() )
                            insideArea = false;

                        if(insideArea) {
                            // Overlay origin plus touch offset gives arena coordinates. Example: a
                            // team 2 overlay at (1500, 250) touched at (100, 40) sends ADSHIELD
                            // with 1600 and 290.
                            x = (int)v.getX() + x;
                            y = (int)v.getY() + y;

                            sendMessage("ADSHIELD" + SELECTED_BOOST + ":" + x + ":" + y + ":.");

                            // SELECTED_BOOST is a valid slot here because the area is shown only
                            // after a slot is selected and removed on deselection.
                            specialBoosts[SELECTED_BOOST] = 0;
                            SELECTED_BOOST = -1;

                            initializeBoost();
                            cancelShieldArea();
                        } else {
                            v.setBackgroundColor(Color.parseColor("#55666666"));
                        }
                        break;
                }
                return false;
            }
        };

        shieldArea = new View(context);
        int H = A_HEIGHT/4*3;
        int T = A_HEIGHT/4;
        int L;
        int R;

        if(team == 1){
            L = 0;
            R = A_WIDTH/2;
        } else {
            R = A_WIDTH;
            L = R/2;
        }
        ViewGroup.LayoutParams hu = new ViewGroup.LayoutParams(R-L,H-T);
        shieldArea.setX(L);
        shieldArea.setY(T);
        shieldArea.setBackgroundColor(Color.parseColor("#55000000"));
        shieldArea.setOnClickListener(null);
        shieldArea.setOnTouchListener(addShieldProcces);
        arena.addView(shieldArea,hu);
    }

    /**
     * Creates one hero's body, bow, name tag and health bar. Team 1 stands left of the wall and
     * team 2 right of it; the first two heroes added overall stand near the wall with bars at the
     * top, later ones further out with bars lower. Example: wall x 1450 puts team 1 heroes at 1250
     * near or 950 far and team 2 at 1600 or 1950. A team other than 1 or 2 gets views but no x
     * position and no team list entry.
     */
    public void addHero(int id, int team, String name, int instantUiJump, int use_skin, int use_bow) {

        // The call that names the local hero passes its index here; all other calls pass -1.
        if (instantUiJump != -1)
            UI_HERO_PTR = instantUiJump;

        ViewGroup.LayoutParams mm = new ViewGroup.LayoutParams(300, 15);
        ViewGroup.LayoutParams zz = new ViewGroup.LayoutParams(70, 150);
        View l1 = new View(context);
        // The top of the 150 px body is 170 px above the ground line, leaving its bottom 20 px
        // above it; heroJump lands a hero at ground Y minus its height instead.
        float y_pos_hero = ground.getY() - 150 - 20;
        l1.setY(y_pos_hero);

        ViewGroup.LayoutParams cc = new ViewGroup.LayoutParams(70, 75);
        View bowView = new View(context);
        bowView.setY(y_pos_hero);
        setBowSkin(bowView, use_bow,false);

        TextView nameTag = new TextView(context);
        ConstraintLayout.LayoutParams ll = new ConstraintLayout.LayoutParams(300, 30);
        nameTag.setLayoutParams(ll);
        nameTag.setText(name);
        nameTag.setTextSize(10);
        nameTag.setGravity(Gravity.CENTER);
        nameTag.setTextColor(Color.WHITE);

        int posY;
        int posX;


        View healtOn = new View(context);
        View barLay = new View(context);
        healtOn.setBackgroundColor(Color.RED);
        barLay.setBackgroundColor(Color.BLACK);
        int COVER_HEIGHT = coverLay.getHeight();
        int COVER_WIDTH = coverLay.getWidth();
        // Bars sit at one fifth of the cover height for near heroes and three fifths for far ones,
        // with far names at two fifths. Example: a 1920 by 1080 cover gives bar y 216 or 648, far
        // names at 432, and bar x 320 for team 1 and 1920/6*5 - 300 = 1300 for team 2.
        posY = COVER_HEIGHT/5;
        if (team == 1) {
            posX = COVER_WIDTH / 6;
            TEAM_A.add(id);
            if (POINTER > 1) {
                setHeroSkin(l1, use_skin);
                l1.setX(concreteWall.getX() - 500);
                bowView.setX(concreteWall.getX() - 500);
                healtOn.setX(posX);
                healtOn.setY(posY * 3);
                barLay.setX(posX);
                barLay.setY(posY * 3);
                nameTag.setY(posY * 2);
                nameTag.setX(posX);
            } else {
                setHeroSkin(l1, use_skin);
                l1.setX(concreteWall.getX() - 200);
                bowView.setX(concreteWall.getX() - 200);
                healtOn.setX(posX);
                healtOn.setY(posY);
                barLay.setX(posX);
                barLay.setY(posY);
                nameTag.setY(5);
                nameTag.setX(posX);
            }
        } else if (team == 2) {
            posX = COVER_WIDTH / 6 * 5 - 300;
            TEAM_B.add(id);
            if (POINTER > 1) {
                setHeroSkin(l1, use_skin);
                l1.setX(concreteWall.getX() + 500);
                bowView.setX(concreteWall.getX() + 500);
                healtOn.setX(posX);
                healtOn.setY(posY * 3);
                barLay.setX(posX);
                barLay.setY(posY * 3);
                nameTag.setY(posY * 2);
                nameTag.setX(posX);
            } else {
                setHeroSkin(l1, use_skin);
                l1.setX(concreteWall.getX() + 150);
                bowView.setX(concreteWall.getX() + 150);
                healtOn.setX(posX);
                healtOn.setY(posY);
                barLay.setX(posX);
                barLay.setY(posY);
                nameTag.setY(5);
                nameTag.setX(posX);
            }
        }
        HealthBars.add(healtOn);

        // The black bar is added first so the red bar drawn over it shows the remaining health as
        // manageLifeBars shrinks it.
        coverLay.addView(barLay, mm);
        coverLay.addView(healtOn, mm);
        coverLay.addView(nameTag);
        arena.addView(l1, zz);
        arena.addView(bowView, cc);
        HeroesList.add(l1);
        BowList.add(bowView);
        POINTER++;
        // Once the local hero is known, every later addition sends JUMP with its index.
        if (UI_HERO_PTR != -1)
            sendMessage("JUMP" + UI_HERO_PTR + ".");
    }

    /**
     * Skins 0 to 13 have body drawings; any other value leaves the view without a background.
     */
    private void setHeroSkin(View v,int skin)
    {
        switch(skin)
        {
            case 0:
                v.setBackgroundResource(R.mipmap.one);
                break;
            case 1:
                v.setBackgroundResource(R.mipmap.two);
                break;
            case 2:
                v.setBackgroundResource(R.mipmap.three);
                break;
            case 3:
                v.setBackgroundResource(R.mipmap.four);
                break;
            case 4:
                v.setBackgroundResource(R.mipmap.five);
                break;
            case 5:
                v.setBackgroundResource(R.mipmap.six);
                break;
            case 6:
                v.setBackgroundResource(R.mipmap.seven);
                break;
            case 7:
                v.setBackgroundResource(R.mipmap.eight);
                break;
            case 8:
                v.setBackgroundResource(R.mipmap.nine);
                break;
            case 9:
                v.setBackgroundResource(R.mipmap.ten);
                break;
            case 10:
                v.setBackgroundResource(R.mipmap.eleven);
                break;
            case 11:
                v.setBackgroundResource(R.mipmap.twelve);
                break;
            case 12:
                v.setBackgroundResource(R.mipmap.thirteen);
                break;
            case 13:
                v.setBackgroundResource(R.mipmap.fourteen);
                break;
        }
    }
    /**
     * posit false gives the standing bow and true the arm drawing used while aiming; skins 0 to 11
     * are covered and any other value changes nothing.
     */
    private void setBowSkin(View v, int skin,boolean posit)
    {
        if(!posit) {
            switch (skin) {
                case 0:
                    v.setBackgroundResource(R.mipmap.onebow);
                    break;
                case 1:
                    v.setBackgroundResource(R.mipmap.twobow);
                    break;
                case 2:
                    v.setBackgroundResource(R.mipmap.threebow);
                    break;
                case 3:
                    v.setBackgroundResource(R.mipmap.fourbow);
                    break;
                case 4:
                    v.setBackgroundResource(R.mipmap.fivebow);
                    break;
                case 5:
                    v.setBackgroundResource(R.mipmap.sixbow);
                    break;
                case 6:
                    v.setBackgroundResource(R.mipmap.sevenbow);
                    break;
                case 7:
                    v.setBackgroundResource(R.mipmap.eightbow);
                    break;
                case 8:
                    v.setBackgroundResource(R.mipmap.ninebow);
                    break;
                case 9:
                    v.setBackgroundResource(R.mipmap.tenbow);
                    break;
                case 10:
                    v.setBackgroundResource(R.mipmap.elevenbow);
                    break;
                case 11:
                    v.setBackgroundResource(R.mipmap.twelvebow);
                    break;
            }
        } else {
            switch (skin) {
                case 0:
                    v.setBackgroundResource(R.mipmap.armonebow);
                    break;
                case 1:
                    v.setBackgroundResource(R.mipmap.armtwobow);
                    break;
                case 2:
                    v.setBackgroundResource(R.mipmap.armthreebow);
                    break;
                case 3:
                    v.setBackgroundResource(R.mipmap.armfourbow);
                    break;
                case 4:
                    v.setBackgroundResource(R.mipmap.armfivebow);
                    break;
                case 5:
                    v.setBackgroundResource(R.mipmap.armsixbow);
                    break;
                case 6:
                    v.setBackgroundResource(R.mipmap.armsevenbow);
                    break;
                case 7:
                    v.setBackgroundResource(R.mipmap.armeightbow);
                    break;
                case 8:
                    v.setBackgroundResource(R.mipmap.armninebow);
                    break;
                case 9:
                    v.setBackgroundResource(R.mipmap.armtenbow);
                    break;
                case 10:
                    v.setBackgroundResource(R.mipmap.armelevenbow);
                    break;
                case 11:
                    v.setBackgroundResource(R.mipmap.armtwelvebow);
                    break;
            }
        }
    }

    /**
     * Fades bow and body out over 500 ms, then removes them and nulls their list entries so other
     * heroes keep their indices; the health bar and name tag stay. A hero whose bow entry is
     * already null is skipped.
     */
    public void removeHero (final int id, final int reason) {
        final View tempHero = HeroesList.get(id);
        final View bow = BowList.get(id);

        if (bow != null) {

            bow.animate().alpha(0).setDuration(500);

            tempHero.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
                @Override
                public void run() {
                    arena.removeView(tempHero);
                    arena.removeView(bow);
                    HeroesList.set(id, null);
                    BowList.set(id, null);
                }
            });

        }
    }

    /**
     * newHealt is the bar's horizontal scale, so 0.5 shows half of the 300 px bar; the scale is
     * animated, and at 0 or below the hero is removed and, for the local hero, the aim pad stops
     * responding.
     */
    public void manageLifeBars (int id, float newHealt) {
        HealthBars.get(id).animate().scaleX(newHealt);
        if (newHealt <= 0) {
            removeHero(id,0);
        }
    }

    /**
     * Moves a hero by x pixels while keeping it on its own side of the wall. A hero right of the
     * wall's x needs its new x past the wall's right edge and its right edge inside the arena;
     * otherwise its right edge must stay left of the wall and its new x above 0. A move that
     * breaks these rules is dropped, not clipped.
     */
    public void heroWalk (int id, int x) {

        View walker = HeroesList.get(id);
        View bowAtt = BowList.get(id);

        if (walker == null) return;

        int CUR_X = (int) walker.getX();
        int WR_X = CUR_X + x;

        if (CUR_X > concreteWall.getX()) {

            if (WR_X > concreteWall.getX() + concreteWall.getWidth()) {
                if (walker.getWidth() + WR_X < A_WIDTH) {


                    // For the local hero the arena also scrolls by |x|; abs(arena x) is the arena
                    // coordinate at the screen's left edge. The arena shifts right when the hero
                    // is left of that edge plus half a screen plus 50, and shifts left when the
                    // hero's right edge passes the screen's right edge.
                    if (id == UI_HERO_PTR) {

                        if (Math.abs(WR_X) < Math.abs(arena.getX()) + base.getWidth() / 2 + 50) {
                            int arena_next_pos = (int) arena.getX() + Math.abs(x);
                            arena.setX(arena_next_pos);
                        } else if (WR_X + walker.getWidth() > Math.abs(arena.getX()) + base.getWidth()) {

                            int arena_next_pos = (int) arena.getX() - Math.abs(x);
                            arena.setX(arena_next_pos);
                        }

                        walker.setX(walker.getX() + x);
                        bowAtt.setX(walker.getX());


                    } else {

                        walker.setX(walker.getX() + x);
                        bowAtt.setX(walker.getX());
                    }

                }
            }
        } else {

            if (walker.getWidth() + WR_X < concreteWall.getX()) {

                if (WR_X > 0) {
                    if (id == UI_HERO_PTR) {

                        // On the left side the arena shifts right when the hero is past the
                        // screen's left edge, and shifts left when its x plus 150 passes the
                        // screen's middle. Example: arena x -540 on a 1920 wide screen and a hero
                        // moving by 10 to 1360 give 1510 > 1500, so the arena moves to -550.
                        if (Math.abs(WR_X) < Math.abs(arena.getX())) {
                            int arena_next_pos = (int) arena.getX() + Math.abs(x);
                            arena.setX(arena_next_pos);
                        } else if (WR_X + 150 > Math.abs(arena.getX()) + base.getWidth() / 2) {
                            int arena_next_pos = (int) arena.getX() - Math.abs(x);
                            arena.setX(arena_next_pos);
                        }

                        walker.setX(walker.getX() + x);
                        bowAtt.setX(walker.getX());


                    } else {
                        walker.setX(walker.getX() + x);
                        bowAtt.setX(walker.getX());

                    }
                }
            }
        }
    }

    /**
     * Lifts hero and bow by three quarters of the hero's height over 100 ms, then drops both to
     * ground Y minus the height over 150 ms. Example: a 150 px hero at y 730 rises to 730 - 37*3 =
     * 619, integer division included; originY is fixed when the jump starts.
     */
    public void heroJump (int id) {
        final View tempHero = HeroesList.get(id);
        final View bow = BowList.get(id);

        if (tempHero != null) {
            float JUMP_POWER = tempHero.getY() - ((tempHero.getHeight()/4)*3);
            float originY = ground.getY() - tempHero.getHeight();

            int p = (int) JUMP_POWER;
            bow.animate().y(p).setDuration(100);
            tempHero.animate().y(p).setDuration(100).withEndAction(new Runnable() {
                @Override
                public void run() {

                    tempHero.animate().y(originY).setDuration(150);
                    bow.animate().y(originY).setDuration(150);
                }
            });
        }
    }

    /**
     * Draws a 13 by 50 arrow at arena point (x, y); types 3 to 6 pick special drawings, and 1 or
     * any other value the plain one. The initial rotation of -366 equals -6 degrees.
     */
    public void createArrow (int id, int type, int x, int y) {
        View newArrow = new View(context);

        if (type == 1)
            newArrow.setBackground(ContextCompat.getDrawable(context, R.mipmap.arrow));
        else if (type == 3)
            newArrow.setBackground(ContextCompat.getDrawable(context, R.mipmap.smartarrow));
        else if (type == 4)
            newArrow.setBackground(ContextCompat.getDrawable(context, R.mipmap.explarrow));
        else if (type == 5)
            newArrow.setBackground(ContextCompat.getDrawable(context, R.mipmap.firearrow));
        else if (type == 6)
            newArrow.setBackground(ContextCompat.getDrawable(context, R.mipmap.penetrarrow));
        else
            newArrow.setBackground(ContextCompat.getDrawable(context, R.mipmap.arrow));

        ViewGroup.LayoutParams zz = new ViewGroup.LayoutParams(13,50);
        newArrow.setX(x);
        newArrow.setY(y);
        newArrow.setRotation(-360-6);

        arena.addView(newArrow, zz);

        // An empty list takes the arrow at index 0 whatever id is. Otherwise a missing id is
        // reached by appending nulls from size - 1 up to id. Example: size 3 and id 5 append four
        // nulls, giving size 7, and then index 5 is set.
        if (ArrowsList.isEmpty())
            ArrowsList.add(newArrow);
        else {
            if (id > ArrowsList.size() - 1) {
                for (int i = ArrowsList.size() - 1; i <= id; i++)
                    ArrowsList.add(null);

                ArrowsList.set(id, newArrow);
            } else {
                ArrowsList.set(id, newArrow);
            }
        }
    }

    /**
     * Removes the view and nulls its slot so later ids keep their positions; id must lie within
     * the list.
     */
    public void removeArrow(int id){

        View temp = ArrowsList.get(id);
        arena.removeView(temp);
        ArrowsList.set(id,null);
    }

    /**
     * Moves an existing arrow to (x, y) and sets its angle to n; the id must still hold a view,
     * since removeArrow leaves null in its slot.
     */
    public void arrowTravel(int id, int x, int y, float n){

        arrow = ArrowsList.get(id);
        arrow.setRotation(n);
        arrow.setX(x);
        arrow.setY(y);
    }

    /**
     * Places a 30 by 40 balloon starting 40 px below y and animates it to 40 px above y with the
     * default duration; it is stored by id with the same padding as createArrow.
     */
    public void createPopupSlave (int id, int x, int y) {

        View newBoost = new View(context);
        newBoost.setBackground(ContextCompat.getDrawable(context, R.mipmap.ballon));
        ViewGroup.LayoutParams zz = new ViewGroup.LayoutParams(30,40);

        newBoost.setX(x);
        newBoost.setY(y+40);
        arena.addView(newBoost, zz);
        newBoost.animate().y(y-40);

        if (popupBoost.isEmpty())
            popupBoost.add(newBoost);
        else {
            if (id > popupBoost.size() - 1) {
                for (int i = popupBoost.size() - 1; i <= id; i++)
                    popupBoost.add(null);

                popupBoost.set(id, newBoost);
            } else {
                popupBoost.set(id, newBoost);
            }
        }
    }

    /**
     * Removes the view but leaves its list entry, which a later createPopupSlave with the same id
     * overwrites.
     */
    public void removePopBoost(int id){
        View temp = popupBoost.get(id);
        arena.removeView(temp);
    }

    /**
     * Action 1 brings mist over one half of the arena, the left half for o == 1 and the right half
     * otherwise, sliding and fading in over 200 ms; action 2 fades it out over a second and then
     * removes it. mist stays set until the fade-out ends, so action 1 during a fade-out does
     * nothing. Example: a 3000 wide arena and o = 2 slide the mist from x 4500 to 1500.
     */
    public void ManageMist(int action,int o){
        if(action == 1) {
            if(mist ==null) {
                mist = new View(context);
                ViewGroup.LayoutParams mist_P = new ViewGroup.LayoutParams(A_WIDTH / 2, A_HEIGHT);
                mist.setBackground(ContextCompat.getDrawable(context,R.mipmap.mist));
                mist.setAlpha(0);
                mist.setY(0);
                if(o == 1) {
                    mist.setX(-A_WIDTH / 2);
                    arena.addView(mist, mist_P);
                    mist.animate().x(0).alpha(1).setDuration(200);
                } else {
                    mist.setX((A_WIDTH+A_WIDTH/2));
                    arena.addView(mist, mist_P);
                    mist.animate().x((A_WIDTH/2)).alpha(1).setDuration(200);
                }
                // Keeps the local hero and bow drawn above the mist; needs UI_HERO_PTR set.
                if(HeroesList.get(UI_HERO_PTR) != null) {
                    HeroesList.get(UI_HERO_PTR).bringToFront();
                    BowList.get(UI_HERO_PTR).bringToFront();
                }
            }
        } else if(action == 2){
            if(mist !=null){
                mist.animate().alpha(0).setDuration(1000).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        arena.removeView(mist);
                        mist = null;
                    }
                });
            }
        }
    }

    /**
     * Action 1 raises a gun from behind the wall, 60 percent of the wall's width and a quarter of
     * its height, centred on the arena middle; the wall is brought to the front so the gun appears
     * to rise out of it. Example: a 100 by 350 wall gives a 60 by 87 gun rising 87 px in 200 ms.
     * Action 2 lowers it back and removes it.
     */
    public void ManageWallGun(int action){
        if(action == 1) {
            if(wallGun ==null) {
                wallGun = new View(context);
                int OBJ_WIDTH = concreteWall.getWidth()*60/100;
                int OBJ_HEIGHT = concreteWall.getHeight()/4;
                ViewGroup.LayoutParams wgun_P = new ViewGroup.LayoutParams(OBJ_WIDTH, OBJ_HEIGHT);
                wallGun.setBackgroundResource(R.mipmap.wallgun);
                wallGun.setX((A_WIDTH/2)-(OBJ_WIDTH/2));
                wallGun.setY(concreteWall.getY());
                arena.addView(wallGun, wgun_P);
                arena.bringChildToFront(concreteWall);
                wallGun.animate().y(concreteWall.getY() - OBJ_HEIGHT).setDuration(200);
            }
        } else if(action == 2){
            if(wallGun !=null){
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
     * Shows a square of side areaRadius centred on (x, y), grown from scale 0 to 1 in 300 ms and
     * then removed. Example: areaRadius 200 at (1000, 600) puts the view's corner at (900, 500).
     */
    public void explotionAnim(int areaRadius, int x, int y) {
        View explotion = new View(context);
        explotion.setBackgroundResource(R.mipmap.explotion);
        ViewGroup.LayoutParams exp_P = new ViewGroup.LayoutParams(areaRadius,areaRadius);
        explotion.setX(x-(areaRadius/2));
        explotion.setY(y-(areaRadius/2));
        explotion.setScaleX(0);
        explotion.setScaleY(0);
        arena.addView(explotion, exp_P);
        explotion.animate().scaleX(1).scaleY(1).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                arena.removeView(explotion);
            }
        });
    }

    /**
     * The flame is twice width wide and 90 px high at (x, y), stored by id with the same padding
     * rule as createArrow.
     */
    public void addFire(int id, int width, int x, int y){

        View flame = new View(context);
        ViewGroup.LayoutParams firar_P = new ViewGroup.LayoutParams(width * 2,90);
        flame.setBackgroundResource(R.mipmap.fire);
        flame.setX(x);
        flame.setY(y);
        arena.addView(flame, firar_P);

        if (fires.isEmpty())
            fires.add(flame);
        else {
            if (id > fires.size() - 1) {
                for (int i = fires.size() - 1; i <= id; i++)
                    fires.add(null);

                fires.set(id, flame);

            } else {
                fires.set(id, flame);
            }
        }
    }

    /**
     * Sinks the flame 45 px while flattening it over a second, then removes it. The list slot is
     * cleared at once, so a new fire can take the id while the old one is still animating.
     */
    public void removeFire(int id) {
        final View flame = fires.get(id);

        flame.animate().y(flame.getY() + 45).scaleY(0).setDuration(1000).withEndAction(new Runnable() {
            @Override
            public void run() {
                arena.removeView(flame);
            }
        });

        fires.set(id, null);

    }

    /**
     * health 1 to 4 picks wood, metal-wood, metal or diamond bricks, and any other value leaves
     * the 85 by 15 view without a background; the brick is stored by id like arrows.
     */
    public void addShield (int id, int x, int y, int health) {
        View newShield = new View(context);

        switch (health) {
            case 1:
                newShield.setBackgroundResource(R.mipmap.woodbrick);
                break;
            case 2:
                newShield.setBackgroundResource(R.mipmap.metalwoodbrick);
                break;
            case 3:
                newShield.setBackgroundResource(R.mipmap.metalbrick);
                break;
            case 4:
                newShield.setBackgroundResource(R.mipmap.diamondbrick);
                break;
        }
        ViewGroup.LayoutParams zz = new ViewGroup.LayoutParams(85, 15);
        newShield.setX(x);
        newShield.setY(y);

        arena.addView(newShield, zz);

        if (ShieldsList.isEmpty())
            ShieldsList.add(newShield);
        else {
            if (id > ShieldsList.size() - 1) {
                for (int i = ShieldsList.size() - 1; i <= id; i++)
                    ShieldsList.add(null);

                ShieldsList.set(id, newShield);
            } else {
                ShieldsList.set(id, newShield);
            }
        }
    }

    /**
     * Removes the brick and nulls its slot; id must lie within the list.
     */
    public void removeShield (int id) {
        View disShield = ShieldsList.get(id);
        arena.removeView(disShield);
        ShieldsList.set(id, null);
    }

    /**
     * Writes the bytes in the platform's default charset on the calling thread and returns true
     * only if write returned without an IOException, which is only logged. No separator is added
     * here, so every caller ends its command with a period itself.
     */
    public boolean sendMessage (String message) {

        boolean STATUSMSG = false;
        byte[] SENDTRAFFIC = message.getBytes();
        try {
            hostPipe.write(SENDTRAFFIC);
            STATUSMSG = true;
        } catch (IOException e) {
            Log.e("ContentValues", "Exception during write", e);
        }
        return STATUSMSG;
    }

    // Walks step by step around the circle through the aim point, centred on the node,
    // and maps the step at which the aim point is reached onto 0..359 degrees.
    private float line_degree(double node_X, double node_Y, double aimX, double aimY) {
        // Radius of the walked circle, from the node to the aim point.
        double distanceOrigin = Math.sqrt(Math.pow((aimX - node_X), 2) + Math.pow((aimY - node_Y), 2));
        // The walk starts straight above the node, which counts as angle 0.
        double outLineS_Y = node_Y - distanceOrigin;
        double outLineS_X = node_X;

        // steperCorner counts steps taken, degreeSuccess records the step at which the aim point
        // was reached, and corner is the quarter being walked, 1 to 4.
        int steperCorner = 0;
        int degreeSuccess = 0;
        int corner = 1;

        do {
            switch (corner) {
                // Each quarter tries its main direction first and, if that leaves the circle, the
                // direction turning inward; if both leave, the quarter is over. Quarter 1 goes
                // right then down, 2 down then left, 3 left then up and 4 up then right, which is
                // clockwise on screen.
                case 1:
                    outLineS_X++;
                    if (Math.sqrt(Math.pow((node_X - outLineS_X), 2) + Math.pow((node_Y - outLineS_Y), 2)) > distanceOrigin) {
                        outLineS_X--;
                        outLineS_Y++;
                        if (Math.sqrt(Math.pow((node_X - outLineS_X), 2) + Math.pow((node_Y - outLineS_Y), 2)) > distanceOrigin) {
                            corner++;
                            outLineS_Y--;
                            outLineS_X--;
                            // continue jumps straight to the loop condition, so a change of
                            // quarter is not counted as a step.
                            continue;
                        }
                    }
                    break;
                case 2:
                    outLineS_Y++;
                    if (Math.sqrt(Math.pow((node_X - outLineS_X), 2) + Math.pow((node_Y - outLineS_Y), 2)) > distanceOrigin) {
                        outLineS_Y--;
                        outLineS_X--;
                        if (Math.sqrt(Math.pow((node_X - outLineS_X), 2) + Math.pow((node_Y - outLineS_Y), 2)) > distanceOrigin) {
                            corner++;
                            outLineS_Y--;
                            outLineS_X++;
                            continue;
                        }
                    }
                    break;
                case 3:
                    outLineS_X--;
                    if (Math.sqrt(Math.pow((node_X - outLineS_X), 2) + Math.pow((node_Y - outLineS_Y), 2)) > distanceOrigin) {
                        outLineS_X++;
                        outLineS_Y--;
                        if (Math.sqrt(Math.pow((node_X - outLineS_X), 2) + Math.pow((node_Y - outLineS_Y), 2)) > distanceOrigin) {
                            corner++;
                            outLineS_Y++;
                            outLineS_X++;
                            continue;
                        }
                    }
                    break;
                case 4:
                    outLineS_Y--;
                    if (Math.sqrt(Math.pow((node_X - outLineS_X), 2) + Math.pow((node_Y - outLineS_Y), 2)) > distanceOrigin) {
                        outLineS_Y++;
                        outLineS_X++;
                        if (Math.sqrt(Math.pow((node_X - outLineS_X), 2) + Math.pow((node_Y - outLineS_Y), 2)) > distanceOrigin) {
                            // The last quarter has no continue, so this step is counted and the
                            // loop always ends with steperCorner at least 1.
                            corner++;
                            outLineS_Y++;
                            outLineS_X++;
                        }
                    }
                    break;
            }

            steperCorner++;

            // A walked point within 1 px of the aim point on both axes records the step; a later
            // match overwrites an earlier one, and if none matches the result is 0.
            if (Math.abs(outLineS_X - aimX) < 1 && Math.abs(outLineS_Y - aimY) < 1)
                degreeSuccess = steperCorner;

        } while (corner < 5);

        // Scales the step count to degrees. Example: an aim point straight below the node is
        // reached about halfway round the walk, giving about 180.
        return (float) (degreeSuccess * (359.0 / steperCorner));
    }

    /**
     * Opens the leave menu: a transparent layer and a dark layer fill the base, the dark one
     * fading in with a title image and a line, while three buttons slide up from the bottom edge.
     * Resume closes the menu, leave sends DISCONNECT., clears the arena and calls
     * MainActivity.showOnterStAd, and reposition lightens the overlay and lifts the aim pad above
     * it for dragging.
     */
    private void leaveWarningLay(){

        OPTION_MENU_ON = true;

        int P_WIDTH = base.getWidth();
        int P_HEIGHT = base.getHeight();

        ConstraintLayout blurredLay;
        blurredLay = new ConstraintLayout(context);
        darkLay = new ConstraintLayout(context);
        // Clickable so touches landing on the overlay are consumed there and do not reach the
        // controls beneath.
        darkLay.setClickable(true);
        blurredLay.setBackgroundColor(Color.parseColor("#00000000"));
        darkLay.setBackgroundColor(Color.parseColor("#DD000000"));
        darkLay.setAlpha(0f);
        ConstraintLayout.LayoutParams blurV = new ConstraintLayout.LayoutParams(P_WIDTH, P_HEIGHT);
        base.addView(blurredLay, blurV);
        base.addView(darkLay, blurV);

        int mWidth = P_WIDTH / 5;
        int mHeight = P_HEIGHT / 8;

        ViewGroup.LayoutParams gameTextParam;
        gameTextParam = new ViewGroup.LayoutParams(mWidth, mHeight);

        TextView gameText = new TextView(context);
        gameText.setBackgroundResource(R.mipmap.areyousure);
        gameText.setTextColor(Color.WHITE);
        gameText.setTextSize(24);
        gameText.setY(0);
        darkLay.addView(gameText, gameTextParam);

        View line = new View(context);
        int lineWidth = (P_WIDTH * 70) / 100;
        ViewGroup.LayoutParams lineParam;
        lineParam = new ViewGroup.LayoutParams(lineWidth, 5);
        line.setX(P_WIDTH / 2 - lineWidth / 2);
        line.setScaleX(0f);
        line.setBackgroundColor(Color.WHITE);
        darkLay.addView(line, lineParam);

        gameText.animate().y(P_HEIGHT / 5).setDuration(100);
        darkLay.animate().alpha(1f).setDuration(100);
        line.animate().scaleX(1f).setDuration(200);

        // Centring needs the title's measured width and height, which exist only after layout, so
        // it is posted to run later on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int textWidth = gameText.getWidth();
                int textNextX = P_WIDTH / 2 - textWidth / 2;
                gameText.setX(textNextX);
                int textHeihgt = gameText.getHeight();
                line.setY(P_HEIGHT / 5 + textHeihgt);

            }
        });

        ViewGroup.LayoutParams buttonParam;
        buttonParam = new ViewGroup.LayoutParams(mWidth, mHeight);

        View.OnClickListener resumeGame;

        resumeGame = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OPTION_MENU_ON = false;

                darkLay.animate().alpha(0f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        darkLay.removeAllViews();
                        base.removeView(blurredLay);
                        base.removeView(darkLay);

                    }
                });
            }
        };

        View.OnClickListener halt;

        halt = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkLay.animate().alpha(0f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        sendMessage("DISCONNECT.");

                        darkLay.removeAllViews();
                        base.removeView(blurredLay);
                        base.removeView(darkLay);

                        clearArena();
                        MainActivity.showOnterStAd();
                    }
                });
            }
        };

        View.OnClickListener reposit;

        reposit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkLay.setBackgroundColor(Color.parseColor("#55FFFFFF"));
                aim_matrix.bringToFront();
            }
        };

        Button exitGame = new Button(context);
        exitGame.setBackgroundResource(R.mipmap.resume);
        // Example: a 1920 by 1080 base gives 384 by 135 buttons, with resume at x 476, leave at
        // 1060 and reposition at 768, ending at y 540, 540 and 685.
        exitGame.setX(P_WIDTH / 2 - mWidth - 100);
        exitGame.setY(P_HEIGHT);
        exitGame.setOnClickListener(resumeGame);
        darkLay.addView(exitGame, buttonParam);

        Button haltGame = new Button(context);
        haltGame.setBackgroundResource(R.mipmap.leavegame);
        haltGame.setX(P_WIDTH / 2 + 100);
        haltGame.setY(P_HEIGHT);
        haltGame.setOnClickListener(halt);
        darkLay.addView(haltGame, buttonParam);

        Button repositon = new Button(context);
        repositon.setBackgroundResource(R.mipmap.aimrepotition);
        repositon.setX(P_WIDTH / 2 - mWidth / 2);
        repositon.setY(P_HEIGHT);
        repositon.setOnClickListener(reposit);
        darkLay.addView(repositon, buttonParam);

        exitGame.animate().y(P_HEIGHT / 2).setDuration(100);
        haltGame.animate().y(P_HEIGHT / 2).setDuration(100);
        repositon.animate().y(P_HEIGHT / 2 + 10 + mHeight).setDuration(100);
    }

    /**
     * Removes the aim pad, the four slots and all arena and cover children, then switches to
     * layout 1; the id lists keep their entries.
     */
    public void clearArena() {
        base.removeView(aim_matrix);
        controlsLay.removeView(UIStack1);
        controlsLay.removeView(UIStack2);
        controlsLay.removeView(UIStack3);
        controlsLay.removeView(UIStack4);
        arena.removeAllViews();
        coverLay.removeAllViews();
        MainActivity.layHandle.changeLayTo(1);
    }


    /**
     * Status 1, 0 and -1 choose the victory, lose and cancelled images, and any other value shows
     * no image; the overlay stays until its main menu button is pressed.
     */
    public void endGame(int status){
        TextView gameStatus = new  TextView(context);

        if(status == 1)
            gameStatus.setBackgroundResource(R.mipmap.viktory);
        else if(status == 0)
            gameStatus.setBackgroundResource(R.mipmap.lose);
        else if(status == -1)
            gameStatus.setBackgroundResource(R.mipmap.gamecancelled);

        int P_WIDTH = base.getWidth();
        int P_HEIGHT = base.getHeight();

        final ConstraintLayout blurredLay;
        blurredLay = new ConstraintLayout(context);
        darkLay = new ConstraintLayout(context);
        darkLay.setClickable(true);
        darkLay.setAlpha(0f);
        blurredLay.setBackgroundColor(Color.parseColor("#00000000"));
        darkLay.setBackgroundColor(Color.parseColor("#DD000000"));
        ConstraintLayout.LayoutParams blurV = new ConstraintLayout.LayoutParams(P_WIDTH, P_HEIGHT);
        base.addView(blurredLay,blurV);
        base.addView(darkLay,blurV);

        int mWidth = P_WIDTH/5;
        int mHeight = P_HEIGHT/8;

        ViewGroup.LayoutParams mapLayoutParam;
        mapLayoutParam = new ViewGroup.LayoutParams(mWidth,mHeight);
        gameStatus.setTextColor(Color.WHITE);
        gameStatus.setTextSize(24);
        gameStatus.setY(0);
        darkLay.addView(gameStatus, mapLayoutParam);

        View line = new View(context);
        int line_width = P_WIDTH*70/100;
        ViewGroup.LayoutParams lineParam;
        lineParam = new ViewGroup.LayoutParams(line_width,5);
        line.setX(P_WIDTH/2 - line_width/2);
        line.setScaleX(0f);
        line.setBackgroundColor(Color.WHITE);
        darkLay.addView(line,lineParam);

        darkLay.animate().alpha(1f).setDuration(100);
        gameStatus.animate().y(P_HEIGHT/5).setDuration(100);
        line.animate().scaleX(1f).setDuration(200);

        View.OnClickListener finishSession = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                darkLay.animate().alpha(0f).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // DISCONNECT. is written before hostPipe is closed, since a closed stream
                        // can no longer be written to.
                        sendMessage("DISCONNECT.");
                        try {
                            hostPipe.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        darkLay.removeAllViews();
                        base.removeView(blurredLay);
                        base.removeView(darkLay);

                        clearArena();
                        MainActivity.showOnterStAd();
                    }
                });

            }

        };

        ViewGroup.LayoutParams buttonParam;
        buttonParam = new ViewGroup.LayoutParams(mWidth,mHeight);
        Button exitGame = new Button(context);
        exitGame.setBackgroundResource(R.mipmap.mainmenu);
        exitGame.setOnClickListener(finishSession);
        darkLay.addView(exitGame,buttonParam);

        // Title, line and button are placed once their sizes are measured: the title centred, the
        // line just below it and the button centred on the bottom edge.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int temp_width = gameStatus.getWidth();
                int temp_x = P_WIDTH/2 - temp_width/2;
                gameStatus.setX(temp_x);

                int g = gameStatus.getHeight();

                line.setY(P_HEIGHT/5 + g);

                g = exitGame.getHeight();
                exitGame.setY(P_HEIGHT-g);
                temp_width = exitGame.getWidth();
                temp_x = P_WIDTH/2 - temp_width/2;
                exitGame.setX(temp_x);
            }
        });
    }

    /**
     * Returns the first line of the app-private file named pointer; when no such file exists it
     * writes assign to it and returns assign, so the default becomes the saved value from then on.
     */
    private String getValueOf(String pointer, String assign){

        String dataOfSave="";

        String fileName = pointer;

        boolean foundData = false;

        // fileList is checked first because openFileInput throws on a missing file.
        String[] filefind = ((Activity) context).fileList();

        for(String fl : filefind){

            if(pointer.equals(fl)) {
                foundData = true;
                break;
            }
        }

        if(foundData) {

            FileInputStream myfileFind = null;
            try {
                myfileFind = ((Activity) context).openFileInput(fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            InputStreamReader inputStreamReader =
                    new InputStreamReader(myfileFind, StandardCharsets.UTF_8);

            try (BufferedReader reader = new BufferedReader(inputStreamReader)) {
                dataOfSave = reader.readLine();
            } catch (IOException e) {
                // A read error leaves the value empty.
            }
        } else
        {
            dataOfSave = ""+assign;

            byte[] byteData = dataOfSave.getBytes();

            try (FileOutputStream fos = ((Activity) context).openFileOutput(fileName, Context.MODE_PRIVATE)) {
                fos.write(byteData);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dataOfSave;
    }

    /**
     * Dark overlay of whichever menu opened last; aim_proccess recolours it when a reposition drag
     * ends.
     */
    private ConstraintLayout darkLay;

    /**
     * Boost slot views for slots 0 to 3 in order.
     */
    View UIStack1;
    View UIStack2;
    View UIStack3;
    View UIStack4;

    private View.OnClickListener selectBoost;

    /**
     * Assigned once in the constructor even though it is declared here.
     */
    private final View.OnTouchListener aim_proccess;
    /**
     * Rebuilt by each showShieldsArea call.
     */
    private View.OnTouchListener addShieldProcces;
    private final View.OnTouchListener buttonWalkAction;
    /**
     * wallGun and mist hold the current view while shown and null otherwise; ManageWallGun and
     * ManageMist test for null to decide whether to create one.
     */
    View wallGun;
    View mist;
    /**
     * Last arrow moved by arrowTravel.
     */
    View arrow;

    private View.OnClickListener leaveWarningAction;

    /**
     * Thread of the latest alert display started by setBoost.
     */
    Thread thdisplay;

    /**
     * Controls layout found in loadUiBoost; clearArena removes the slots from it.
     */
    ConstraintLayout controlsLay;
}
