/*
 * Runs one match of a two-team archery game on Android views. The constructor lays out the arena,
 * starts the hero objects on their own threads and wires the touch listeners that aim and walk the
 * player's hero. Each hero registers through addhero, which returns an index into the parallel
 * lists heroObjList, namesList, HeroesList, BowList and HealthBars. Arrows, shields, balloons and
 * fires live in lists whose null slots are reused, so an index handed out stays valid until its
 * remove call. arrowTravel advances an arrow and resolves every collision, which drives health
 * bars, popups, explosions and fire; removeHero detects a wiped-out team and endOfGame shows the
 * result and writes progress to private files.
 */
package com.bribenor.boweachother;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Random;

public class Arena {

    /**
     * Pause button handler: it raises GAME_PAUSED before pauseShow builds the overlay, so
     * aim_proccess switches to its pad-dragging branch straight away.
     */
    private final View.OnClickListener pauseAction;
    private final View.OnTouchListener buttonWalkAction;
    /**
     * Same object as this, kept in a field so the anonymous listeners below can hand the arena to
     * ButtonMotion and BoostAction, where a bare this would mean the listener.
     */
    Arena arenaRef = this;
    /**
     * Touch handler of the aiming pad: while paused it drags the pad around the screen, otherwise
     * it turns the player's bow and shoots when the finger is lifted.
     */
    private final View.OnTouchListener aim_proccess;
    /**
     * Rebuilt on each showShieldsArea call and attached to the shieldArea view created there.
     */
    private View.OnTouchListener addShieldProcces;
    /**
     * Read and written only by buyArrows; pauseShow and endOfGame declare local layers of the same
     * name that shadow it.
     */
    private View blurredLay;

    /**
     * Filled with 0..364 so each entry equals its index and indexOf(d) returns d; arrowTravel
     * walks indices 0..359 as a ring to turn arrows the short way round.
     */
    ArrayList <Integer> degreesList = new ArrayList<>();

    /**
     * Hero objects by the index addhero returned; entries stay in place after a hero dies, so
     * health and coins can still be read for team checks and the result screen.
     */
    ArrayList <AIHero> heroObjList = new ArrayList<>();
    ArrayList <String> namesList = new ArrayList<>();

    /**
     * Body, helmet and bow views by hero index; removeHero nulls the body and bow slots once the
     * fade ends, which every loop over these lists checks for.
     */
    ArrayList <View> HeroesList = new ArrayList<>();
    ArrayList <View> HelmetList = new ArrayList<>();
    ArrayList <View> BowList = new ArrayList<>();

    /**
     * Only the red foreground bar of each hero, scaled on X by manageLifeBars; the black bar
     * behind it is never stored.
     */
    ArrayList <View> HealthBars = new ArrayList<>();

    /**
     * Arrow views by the pointer createArrow returns; a null slot is free and the next createArrow
     * takes the lowest one.
     */
    ArrayList <View> ArrowsList = new ArrayList<>();

    /**
     * Three lists kept in step by index: shield view, remaining health and owning team; a
     * destroyed shield sets all three slots to null.
     */
    ArrayList <View> ShieldsList = new ArrayList<>();
    ArrayList <Integer> ShieldsHealtList = new ArrayList<>();
    ArrayList <Integer> ShieldBelongTeam = new ArrayList<>();

    /**
     * Balloon views and their BoostAction objects share an index; removePopBoost nulls both
     * together.
     */
    ArrayList <View> popupBoost = new ArrayList<>();
    ArrayList <BoostAction> popupObj = new ArrayList<>();
    ArrayList <View> fires = new ArrayList<>();

    /**
     * Hero indices per side: team 1 heroes stand left of the wall, team 2 heroes right of it.
     */
    ArrayList <Integer> TEAM_A = new ArrayList<>();
    ArrayList <Integer> TEAM_B = new ArrayList<>();

    /**
     * Size of the base layout at construction, used for arena size, wall, ground, mist, shield
     * area and the out-of-bounds test for arrows.
     */
    int A_HEIGHT;
    int A_WIDTH;

    /**
     * Next index addhero hands out, which equals the number of heroes registered so far.
     */
    int POINTER = 0;

    /**
     * Only stored here; exposed through getGravity and setGravity.
     */
    double GRAVITY = 0.4;
    double WINDFORCE = 0.0;

    /**
     * 300 by 300 touch pad added to base rather than arena, so it stays fixed on screen while the
     * arena scrolls.
     */
    View aim_matrix;
    /**
     * Current full-screen overlay; pauseShow, endOfGame and buyArrows each replace it, and
     * aim_proccess changes its colour after a drag.
     */
    ConstraintLayout darkLay;

    /**
     * While true, aim_proccess moves the pad instead of shooting.
     */
    public boolean GAME_PAUSED = false;
    /**
     * Set once the match is over or left; endOfGame checks it so the result screen is shown at
     * most once.
     */
    public boolean GAME_END = false;

    Context context;
    ConstraintLayout base;
    ConstraintLayout arena;
    ConstraintLayout coverLay;

    /**
     * Each of these stays null while the matching object is off screen; ManageWallGun, ManageMist
     * and eraseShielArea test for null before acting.
     */
    View wallGun;
    View concreteWall;
    View ground;
    View mist;
    View shieldArea;

    /**
     * Player-controlled hero; its BOWSKIN picks the bow drawables during aiming and it receives
     * shots and shield placements.
     */
    AIHero uiHero;

    int LEVEL_ID;
    /**
     * Index of the player's hero in every per-hero list, as returned by uiHero.addUIhero.
     */
    int UI_HERO_PTR;
    int UIBOWSKIN;

    /**
     * Non-null from the press of a walk button until its release.
     */
    ButtonMotion bm;

    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    Handler hand;

    /**
     * Builds the arena from the current size of base, so base must already be laid out when this
     * runs. heroStats are given to the opponents SAM and JULIE and enemyStats to the ally JASON.
     * allys above 0 adds the ally and duel equal to 2 adds the second opponent.
     */
    public Arena(int [] heroStats, int [] enemyStats, int allys, int duel, AIHero uiHeros, int level_id) {

        // The context is the static MainActivity.context, cast to Activity for every findViewById
        // here.
        context = MainActivity.context;
        base = ((Activity) context).findViewById(R.id.base);
        arena = ((Activity) context).findViewById(R.id.arenaLay);
        coverLay = ((Activity) context).findViewById(R.id.arenaOVERLAY);

        uiHero = uiHeros;

        LEVEL_ID = level_id;

        Looper mainLooper = Looper.getMainLooper();
        hand = new Handler(mainLooper);

        // Switched before the aim pad is built, because the visibility check near the end of this
        // constructor compares the current layout with 3.
        MainActivity.layHandle.changeLayTo(3);

        // Base has not been measured yet if these read 0, which would make the arena, wall and
        // ground zero-sized.
        A_HEIGHT = base.getHeight();
        A_WIDTH = base.getWidth();

        arena.setX(0);
        arena.setY(0);
        // Arena is pinned to the origin and sized to base; heroWalk later scrolls it by changing
        // its X.
        ConstraintLayout.LayoutParams clp = new ConstraintLayout.LayoutParams(A_WIDTH,A_HEIGHT);
        arena.setLayoutParams(clp);
        arena.refreshDrawableState();

        // Level ids in the first list get the day background, those in the second list evening,
        // and any other id night. Level 7 is day, 9 is evening and 5 is night. The skins picked
        // here go only to the opponents.
        int heroSkin;
        int bowSkin;

        //DAY
        if(level_id == 1 || level_id == 2 || level_id == 7 || level_id == 8 || level_id == 13 || level_id == 14 || level_id == 19 || level_id == 20 || level_id == 25 || level_id == 26 || level_id == 31 || level_id == 32) {
            arena.setBackgroundResource(R.mipmap.arenaday);
            heroSkin=1;
            bowSkin=1;
        } else

        //EVENING
        if(level_id == 3 || level_id == 4 || level_id == 9 || level_id == 10 || level_id == 15 || level_id == 16 || level_id == 21 || level_id == 22 || level_id == 27 || level_id == 28 || level_id == 33 || level_id == 34) {
            arena.setBackgroundResource(R.mipmap.arevaevening);
            heroSkin=12;
            bowSkin=9;

        } else

        //NIGHT
        {
            arena.setBackgroundResource(R.mipmap.arenanight);
            heroSkin=13;
            bowSkin=9;
        }

        // Plays sound 1, then pauses the match and opens the pause overlay.
        pauseAction = new View.OnClickListener() {
            public void onClick(View v) {

                MainActivity.sound.play(1);
                GAME_PAUSED = true;
                pauseShow();

            }
        };


        // Pause button sits top left, an eighth of the width by a tenth of the height, inside
        // coverLay so it does not scroll with the arena.
        Button pause = new Button(context);
        ViewGroup.LayoutParams pause_clp = new ViewGroup.LayoutParams(A_WIDTH/8,A_HEIGHT/10);
        pause.setBackgroundResource(R.mipmap.pause);
        pause.setX(0);
        pause.setY(0);
        pause.setOnClickListener(pauseAction);
        coverLay.addView(pause, pause_clp);



        // Wall is 100 wide by 350 tall, centred on the width with its bottom on the ground line.
        // For A_HEIGHT 1080, the ground sits at 1080 - 154 = 926 and the wall top at 576.
        concreteWall = new View(context);
        concreteWall.setX(A_WIDTH/2 - 50);
        concreteWall.setY((A_HEIGHT - A_HEIGHT / 7) - 350);
        concreteWall.setBackground(ContextCompat.getDrawable(context, R.mipmap.concretewall));
        ViewGroup.LayoutParams concreteWall_clp = new ViewGroup.LayoutParams(100,350);
        arena.addView(concreteWall, concreteWall_clp);

        // Ground is a 10 px white strip at A_HEIGHT - A_HEIGHT/7 (integer division); arrows below
        // it stop and heroes land on it.
        ground = new View(context);
        ground.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        ViewGroup.LayoutParams ground_clp = new ViewGroup.LayoutParams(A_WIDTH,10);
        ground.setX(0);
        ground.setY(A_HEIGHT - (A_HEIGHT/7));
        arena.addView(ground, ground_clp);

        // 365 entries, 0 through 364.
        for(int n = 0; n < 365; n++) degreesList.add(n);

        int teamAhero;
        int teamBhero;

        // Even levels put the player on team 1, left of the wall, and odd levels on team 2. Level
        // 4 gives player team 1 and opponent team 2.
        if(level_id%2 == 0) {
            teamAhero = 1;
            teamBhero = 2;
            uiHero.changeToTeam(1);
        } else {
            teamAhero = 2;
            teamBhero = 1;
            uiHero.changeToTeam(2);
        }

        // The player is registered before any AI thread is started.
        UI_HERO_PTR = uiHero.addUIhero(this);

        // Each AI hero runs on its own thread from here on.
        AIHero opponent = new AIHero(arenaRef, teamBhero, "SAM", heroStats, heroSkin, bowSkin);

        new Thread(opponent).start();


        // The ally joins the player's team.
        if(allys > 0) {
            AIHero buddy = new AIHero(arenaRef, teamAhero, "JASON", enemyStats, 0, 0);
            new Thread(buddy).start();
        }

        // Duo
        if(duel == 2){
            AIHero secondOpponent = new AIHero(arenaRef, teamBhero, "JULIE", heroStats, heroSkin, 0);
            new Thread(secondOpponent).start();
        }

        // Reads the player's views from HeroesList at UI_HERO_PTR, so they must be registered by
        // this point.
        heroJump(UI_HERO_PTR);

        // bowTemp is captured on ACTION_DOWN and used by MOVE and UP. This relies on each touch
        // sequence starting with DOWN, which Android guarantees.
        aim_proccess = new View.OnTouchListener() {
                    View bowTemp;
                    int aiming_x;
                    int aiming_y;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Half the pad size; the pad centre (wi, he) is the origin for aim
                        // direction and shot vector.
                        int wi = v.getWidth() / 2;
                        int he = v.getHeight() / 2;

                            // Touches are ignored once the player's hero is dead or missing.
                            AIHero temHero = heroObjList.get(UI_HERO_PTR);
                            if(temHero != null && temHero.ALIVE) {

                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_MOVE:

                                        // Dragging keeps the whole pad on screen: X between wi and
                                        // width - wi, Y with a 100 px top and 50 px bottom margin.
                                        // For a 300 px pad on a 1920 px base, raw X from 151 to
                                        // 1769 is accepted, giving pad X 1..1619.
                                        if(GAME_PAUSED) {
                                            // constraints y and x
                                            if (event.getRawX() > wi && event.getRawX() < base.getWidth() - wi) {
                                                aim_matrix.setX(event.getRawX() - wi);
                                            }
                                            if (event.getRawY() > he + 100 && event.getRawY() < base.getHeight() - he - 50) {
                                                aim_matrix.setY(event.getRawY() - he);
                                            }
                                        } else {

                                            // line_degree counts clockwise from straight above the
                                            // pad centre. A touch directly right of the centre
                                            // gives about 90, so the bow is set to about 45.
                                            aiming_x = (int) event.getX();
                                            aiming_y = (int) event.getY();

                                            bowTemp.setRotation(line_degree(aiming_x, aiming_y, wi, he) - 45.0F);

                                        }

                                        break;

                                    case MotionEvent.ACTION_DOWN:
                                        // The armed bow drawable is shown for as long as the
                                        // finger is down.
                                        bowTemp = BowList.get(UI_HERO_PTR);
                                        setBowSkin(bowTemp, uiHero.BOWSKIN, true);

                                        break;

                                    case MotionEvent.ACTION_UP:
                                        // Releasing after a drag restores the overlay colour that
                                        // the aim-position button changed. It then writes the pad
                                        // position to the AIMX and AIMY files, which the
                                        // constructor reads back through getValueOf next match.
                                        if(GAME_PAUSED) {
                                            darkLay.setBackgroundColor(Color.parseColor("#DD000000"));
                                            darkLay.bringToFront();
                                            // SAVE AIM POSITION TO REPOSITTION WHEN USER RETURNS

                                            //Save X in file
                                            String xReposition = aim_matrix.getX() + "";
                                            byte[] outputt = xReposition.getBytes();
                                            try (FileOutputStream fosX = context.openFileOutput("AIMX", Context.MODE_PRIVATE)) {
                                                fosX.write(outputt);
                                            } catch (FileNotFoundException fileNotFound) {
                                                fileNotFound.printStackTrace();
                                            } catch (IOException ioException) {
                                                ioException.printStackTrace();
                                            }

                                            //Save Y in file
                                            String yReposition = aim_matrix.getY() + "";
                                            byte[] outputtt = yReposition.getBytes();
                                            try (FileOutputStream fosY = context.openFileOutput("AIMY", Context.MODE_PRIVATE)) {
                                                fosY.write(outputtt);
                                            } catch (FileNotFoundException fileNotFound) {
                                                fileNotFound.printStackTrace();
                                            } catch (IOException ioException) {
                                                ioException.printStackTrace();
                                            }
                                        } else {

                                            //interrupt arch pull animation

                                            setBowSkin(bowTemp, uiHero.BOWSKIN, false);


                                            // The release point is clamped to the 300 px pad, and
                                            // the shot vector is measured from the pad centre.
                                            // With wi = he = 150, a release at (400, -20) clamps
                                            // to (300, 0) and shoots (150, -150).
                                            int dx = (int) event.getX();
                                            if (dx < 0) dx = 0;
                                            if (dx > 300) dx = 300;
                                            int dy = (int) event.getY();
                                            if (dy < 0) dy = 0;
                                            if (dy > 300) dy = 300;

                                            bowTemp.setRotation(line_degree(dx, dy, wi, he) - 45);
                                            uiHero.uiShoot(dx - wi, dy - he);
                                        }
                                        break;
                                }
                            }

                        // Returns false, so the event is not consumed by this listener.
                        return false;

                        }

        };

        // One handler serves all four walk buttons; the button's tag gives the direction.
        buttonWalkAction = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Tags "LeftRight" and "RightRight" walk with direction 1; any other tag walks
                // with -1.
                String left_right = (String) v.getTag();
                int direction = -1;

                if(left_right.equals("LeftRight") || left_right.equals("RightRight"))
                    direction = 1;

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        // Only one walker exists at a time. A second button pressed while one is
                        // held does nothing until release, and the release stops the walker and
                        // clears the field.
                        if(bm == null) {
                            bm = new ButtonMotion(arenaRef, direction, UI_HERO_PTR);
                            new Thread(bm).start();
                        }
                        break;

                    case MotionEvent.ACTION_UP:

                        // stop thread
                        if(bm != null) {
                            bm.stop();
                            bm = null;
                        }

                        break;
                }

            return false;
            }
        };


        // Only buttons visible now get the walk handler, and their click listeners are cleared.
        Button left1 = ((Activity) context).findViewById(R.id.mLeft1);
        if(left1.getVisibility() == View.VISIBLE) {
            left1.setOnClickListener(null);
            left1.setOnTouchListener(buttonWalkAction);
        }

        Button left2 = ((Activity) context).findViewById(R.id.mLeft2);
        if(left2.getVisibility() == View.VISIBLE) {
            left2.setOnClickListener(null);
            left2.setOnTouchListener(buttonWalkAction);
        }

        Button right1 = ((Activity) context).findViewById(R.id.mRight1);
        if(right1.getVisibility() == View.VISIBLE) {
            right1.setOnClickListener(null);
            right1.setOnTouchListener(buttonWalkAction);
        }

        Button right2 = ((Activity) context).findViewById(R.id.mRight2);
        if(right2.getVisibility() == View.VISIBLE) {
            right2.setOnClickListener(null);
            right2.setOnTouchListener(buttonWalkAction);
        }

        // The default pad position is 300 px from the right and 400 px from the bottom. getValueOf
        // returns the saved value, or stores and returns this default.
        float def_x = base.getWidth() - 300;
        float def_y = base.getHeight() - 400;

        float aim_x = Float.parseFloat(getValueOf("AIMX", "" + def_x));
        float aim_y = Float.parseFloat(getValueOf("AIMY", "" + def_y));

        aim_matrix = new View(context);
        ViewGroup.LayoutParams aim_clp = new ViewGroup.LayoutParams(300,300);
        aim_matrix.setX(aim_x);
        aim_matrix.setY(aim_y);
        aim_matrix.setAlpha(0.4F);
        aim_matrix.setBackgroundResource(R.mipmap.aimmatrix);

        aim_matrix.setOnClickListener(null);

        aim_matrix.setOnTouchListener(aim_proccess);

        // The pad is hidden when another layout is showing.
        if(MainActivity.layHandle.getCurrentLay() != 3)
            aim_matrix.setVisibility(View.INVISIBLE);

        base.addView(aim_matrix, aim_clp);

    }

    public View getConcreteWall() {
        return concreteWall;
    }

    public View getGround() {
        return ground;
    }

    public void setGravity(double force) {
        GRAVITY = force;
    }

    public double getGravity() {
        return GRAVITY;
    }

    public double getWindforce() {
        return WINDFORCE;
    }

    public void setWindForce(double force) {
        WINDFORCE = force;
    }

    public View getHero(int index) {
        return HeroesList.get(index);
    }

    /**
     * Creates the body, bow, name label and health bars of one hero and returns its index, which
     * every other per-hero list and call uses. The first two heroes registered (POINTER 0 and 1)
     * stand close to the wall with their HUD in the top row. Later ones stand 500 px from the
     * wall, with the name at twice and the bar at three times a fifth of the overlay height. A
     * team other than 1 or 2 leaves the views unplaced and the index in neither team list.
     */
    public int addhero(AIHero hero, int team, String name, int usingSkin, int bowSkin) {
        int returnIndex = POINTER;

        heroObjList.add(hero);
        namesList.add(name);

        // Each health bar is 300 px wide and 15 px tall; the body is 70 by 150 and the bow 70 by
        // 75.
        ViewGroup.LayoutParams clp = new ViewGroup.LayoutParams(300, 15);
        ViewGroup.LayoutParams playerClp = new ViewGroup.LayoutParams(70, 150);
        View player = new View(context);

        // Starts 20 px above standing height; the heroJump call from the constructor lands a body
        // at ground - height.
        float catapultY = ground.getY() - 150 - 20;
        player.setY(catapultY);

        //BOW
        ViewGroup.LayoutParams bowClp = new ViewGroup.LayoutParams(70, 75);
        View b = new View(context);
        // Bow skins outside 0..11 leave the bow without a background.
        setBowSkin(b, bowSkin, false);
        b.setY(catapultY);

        //TEXTVIEW NAME
        ConstraintLayout.LayoutParams plName = new ConstraintLayout.LayoutParams(300, 30);
        TextView plyrName = new TextView(context);
        plyrName.setLayoutParams(plName);
        plyrName.setText(name);
        plyrName.setTextSize(10F);
        plyrName.setGravity(Gravity.CENTER);
        plyrName.setTextColor(Color.WHITE);

        //HEALT VIEW
        View hpBarGood  = new View(context);
        View hpBarBad = new View(context);
        hpBarGood.setBackgroundColor(Color.RED);
        hpBarBad.setBackgroundColor(Color.BLACK);


        // HUD positions use the overlay's size, since bars and names live in coverLay, not the
        // scrolling arena.
        int ACTIVITY_HEIGHT = coverLay.getHeight();
        int ACTIVITY_WIDTH = coverLay.getWidth();

        int TEAM_HEIGHT = ACTIVITY_HEIGHT/5;

        //EISAGWGH OMADAS TEAM_A
        if(team == 1) {
            int TEAM_WIDTH = ACTIVITY_WIDTH/6;
            TEAM_A.add(returnIndex);
            int nameY;

            // distance of the hero from the wall
            int wallDistance;
            // With an overlay height of 1080, TEAM_HEIGHT is 216. The first row puts the name at y
            // 5 and the bar at 216. A third or later hero gets the name at 432 and the bar at 648.
            if (POINTER > 1) {
                nameY = TEAM_HEIGHT * 2;
                TEAM_HEIGHT = TEAM_HEIGHT * 3;
                wallDistance = 500;
            }else {
                wallDistance = 200;
                nameY = 5;
            }

            setHeroSkin(player, usingSkin);

            // Team 1 stands left of the wall: 200 px from it for the first heroes, 500 px for
            // later ones.
            player.setX(concreteWall.getX() - wallDistance);
            b.setX(concreteWall.getX() - wallDistance);

            hpBarGood.setX(TEAM_WIDTH);
            hpBarGood.setY(TEAM_HEIGHT);
            hpBarBad.setX(TEAM_WIDTH);
            hpBarBad.setY(TEAM_HEIGHT);

            plyrName.setY(nameY);
            plyrName.setX(TEAM_WIDTH);

        //EISAGWGH OMADAS TEAM_B
        } else
            if(team == 2) {

                // Integer division runs first. With a width of 1920: 1920/6 = 320, times 5 is
                // 1600, minus 300 gives 1300, so the 300 px bar ends at 1600. Team 1's bar starts
                // at 320.
                int TEAM_WIDTH = ACTIVITY_WIDTH/6*5 - 300;
                TEAM_B.add(returnIndex);

                int nameY;
                // distance of the hero from the wall
                int wallDistance;

                if(POINTER > 1) {
                    nameY = TEAM_HEIGHT*2;
                    TEAM_HEIGHT = TEAM_HEIGHT * 3;
                    wallDistance = 500;
                } else {
                    nameY = 5;
                    wallDistance = 150;
                }


                setHeroSkin(player, usingSkin);

                player.setX(concreteWall.getX() + wallDistance);
                b.setX(concreteWall.getX() + wallDistance);

                hpBarGood.setX(TEAM_WIDTH);
                hpBarGood.setY(TEAM_HEIGHT);
                hpBarBad.setX(TEAM_WIDTH);
                hpBarBad.setY(TEAM_HEIGHT);

                plyrName.setY(nameY);
                plyrName.setX(TEAM_WIDTH);
            }

            // The black bar is added before the red one so the red bar draws on top; shrinking the
            // red bar reveals the black.
            HealthBars.add(hpBarGood);

            coverLay.addView(hpBarBad, clp);
            coverLay.addView(hpBarGood, clp);
            coverLay.addView(plyrName);

        arena.addView(player, playerClp);
        arena.addView(b, bowClp);

        HeroesList.add(player);
        BowList.add(b);

        // POINTER advances only after every list has received its entry, keeping all lists aligned
        // with the returned index.
        POINTER++;
        return returnIndex;

    }

    /**
     * Skins 0..13 map to the fourteen body drawables; any other value leaves the background
     * unchanged.
     */
    private void setHeroSkin(View v, int usingSkin) {
        switch (usingSkin) {
            case 0: v.setBackgroundResource(R.mipmap.one); break;
            case 1: v.setBackgroundResource(R.mipmap.two); break;
            case 2: v.setBackgroundResource(R.mipmap.three); break;
            case 3: v.setBackgroundResource(R.mipmap.four); break;
            case 4: v.setBackgroundResource(R.mipmap.five); break;
            case 5: v.setBackgroundResource(R.mipmap.six); break;
            case 6: v.setBackgroundResource(R.mipmap.seven); break;
            case 7: v.setBackgroundResource(R.mipmap.eight); break;
            case 8: v.setBackgroundResource(R.mipmap.nine); break;
            case 9: v.setBackgroundResource(R.mipmap.ten); break;
            case 10: v.setBackgroundResource(R.mipmap.eleven); break;
            case 11: v.setBackgroundResource(R.mipmap.twelve); break;
            case 12: v.setBackgroundResource(R.mipmap.thirteen); break;
            case 13: v.setBackgroundResource(R.mipmap.fourteen); break;
        }
    }

    /**
     * arm picks the drawn-string variant. Only skins 0..11 exist, and any other value returns
     * without touching the view.
     */
    private void setBowSkin(View v, int usingSkin, boolean arm) {
        if(!arm) {
            int setBowSkin;
            switch (usingSkin) {
                case 0: setBowSkin = R.mipmap.onebow; break;
                case 1: setBowSkin = R.mipmap.twobow; break;
                case 2: setBowSkin = R.mipmap.threebow; break;
                case 3: setBowSkin = R.mipmap.fourbow; break;
                case 4: setBowSkin = R.mipmap.fivebow; break;
                case 5: setBowSkin = R.mipmap.sixbow; break;
                case 6: setBowSkin = R.mipmap.sevenbow; break;
                case 7: setBowSkin = R.mipmap.eightbow; break;
                case 8: setBowSkin = R.mipmap.ninebow; break;
                case 9: setBowSkin = R.mipmap.tenbow; break;
                case 10: setBowSkin = R.mipmap.elevenbow; break;
                case 11: setBowSkin = R.mipmap.twelvebow; break;
                default: return;
            }
            v.setBackgroundResource(setBowSkin);
        } else {
            int setArmedBowSkin;
            switch (usingSkin) {
                case 0: setArmedBowSkin = R.mipmap.armonebow; break;
                case 1: setArmedBowSkin = R.mipmap.armtwobow; break;
                case 2: setArmedBowSkin = R.mipmap.armthreebow; break;
                case 3: setArmedBowSkin = R.mipmap.armfourbow; break;
                case 4: setArmedBowSkin = R.mipmap.armfivebow; break;
                case 5: setArmedBowSkin = R.mipmap.armsixbow; break;
                case 6: setArmedBowSkin = R.mipmap.armsevenbow; break;
                case 7: setArmedBowSkin = R.mipmap.armeightbow; break;
                case 8: setArmedBowSkin = R.mipmap.armninebow; break;
                case 9: setArmedBowSkin = R.mipmap.armtenbow; break;
                case 10: setArmedBowSkin = R.mipmap.armelevenbow; break;
                case 11: setArmedBowSkin = R.mipmap.armtwelvebow; break;
                default: return;
            }
            v.setBackgroundResource(setArmedBowSkin);
        }


    }


    
    /**
     * Fades body and bow out over 500 ms, then removes them and nulls their slots; the hero object
     * stays in heroObjList. The team-loss check runs at once, not after the fade. Once the fade
     * has finished, a repeat call finds the bow slot null and does nothing.
     */
    public void removeHero(int index, int team) {

        final View tempHero = HeroesList.get(index);
        final View bow = BowList.get(index);
        if(bow != null) {
            bow.animate().alpha(0).setDuration(500);
            tempHero.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
                @Override
                public void run() {
                    arena.removeView(tempHero);
                    arena.removeView(bow);


                    HeroesList.set(index, null);
                    BowList.set(index, null);
                }

            });

            // check if squad die and the team lose

            if(team == 1) {
                // The team is lost only when every member's health is 0 or less. Any team value
                // other than 1 is checked against TEAM_B.
                boolean endOfGame = true;
                for(int i = 0; i < TEAM_A.size(); i++ ) {
                    if (heroObjList.get(TEAM_A.get(i)).getHealth() > 0) {
                        endOfGame = false;
                        break;
                    }
                }

                if (endOfGame) endOfGame(1);

            } else {
                boolean endOfGame = true;
                for(int i = 0; i < TEAM_B.size(); i++ ){
                    if(heroObjList.get(TEAM_B.get(i)).getHealth() > 0 ) {
                        endOfGame = false;
                        break;
                    }
                }

                if (endOfGame) endOfGame(2);
            }
        }

    }

    /**
     * Turns a bow to point from (x, y) toward (arrowX, arrowY). A target directly right gives
     * about 90, so the rotation becomes -135.
     */
    public void rotatebow(int index, int x, int y, int arrowX, int arrowY) {

        View bow = BowList.get(index);

        float set_rotation = line_degree(x, y, arrowX, arrowY) - 225;

        bow.setRotation(set_rotation);
    }
    
    /**
     * Moves a hero by steps pixels, negative for left, unless the move would cross the wall or
     * leave the arena; a blocked step is simply dropped. For the player's hero the arena view is
     * also shifted by |steps|, chosen from where the hero stands, not the walk direction.
     */
    public void heroWalk(int index, int steps) {

        final View tempHero = HeroesList.get(index);
        final View tempBow = BowList.get(index);

        if(tempHero != null) {

            int oldX = (int) tempHero.getX();
            int newX = oldX + steps;

            // A hero left of the wall's X is on the left side and stays there; the wall is never
            // crossed by walking.
            if(oldX > concreteWall.getX()) { // check if hero is on right side
                if(newX > (concreteWall.getX()+concreteWall.getWidth())
                        && (newX + tempHero.getWidth()) < A_WIDTH) {

                    if (index == UI_HERO_PTR ) {

                        // On the right side the arena shifts right when the hero is left of |arena
                        // X| + half the screen + 50, and left when the hero's right edge passes
                        // |arena X| + screen width. For a 1920 px screen with arena X 0, newX 900
                        // is under 1010, so the arena shifts right.
                        if(Math.abs(newX) < (Math.abs(arena.getX()) + base.getWidth()/2 + 50)) {
                            arena.setX((int) arena.getX() + Math.abs(steps));
                        } else if (newX+tempHero.getWidth() > (Math.abs(arena.getX()) + base.getWidth())) {
                            arena.setX((int) arena.getX() - Math.abs(steps));
                        }

                        tempHero.setX(tempHero.getX() + steps);
                        // The bow always follows the body's X, so the two never separate.
                        tempBow.setX(tempHero.getX());
                    } else {
                        tempHero.setX(tempHero.getX() + steps);
                        tempBow.setX(tempHero.getX());
                    }

                }
            }
            else {

                if((newX + tempHero.getWidth()) < concreteWall.getX()
                        && newX > 0) {
                    if (index == UI_HERO_PTR) {

                        // On the left side the arena shifts right when the hero is left of |arena
                        // X|, and left when newX + 110 passes |arena X| + half the screen.
                        if(Math.abs(newX) < (Math.abs(arena.getX()))) {
                            arena.setX((int) arena.getX() + Math.abs(steps));
                        } else {
                            if (newX + 110 > Math.abs(arena.getX()) + base.getWidth()/2) {
                                arena.setX((int) arena.getX() - Math.abs(steps));
                            }
                        }
                        tempHero.setX(tempHero.getX() + steps);
                        tempBow.setX(tempHero.getX());
                    } else {
                        tempHero.setX(tempHero.getX() + steps);
                        tempBow.setX(tempHero.getX());
                    }
                }
            }
        }
    }
    
    /**
     * Rises by three quarters of the body height in 100 ms, then drops to ground - height in 150
     * ms. The bow uses the same Y values, so its top lines up with the head. Does nothing for a
     * dead hero.
     */
    public void heroJump(int index) {

        final View tempHero = HeroesList.get(index);
        final View bow = BowList.get(index);

        if(tempHero != null) {

            // Integer maths: a 150 px body at y 756 gives 150/4 = 37, times 3 is 111, so the hero
            // jumps to 645.
            int jumpHeight = (int) tempHero.getY() - tempHero.getHeight()/4*3;
            bow.animate().y(jumpHeight).setDuration(100);
            tempHero.animate().y(jumpHeight).setDuration(100).withEndAction(new Runnable() {
                public void run() {

                    tempHero.animate().y(ground.getY() - tempHero.getHeight()).setDuration(150);
                    bow.animate().y(ground.getY() - tempHero.getHeight()).setDuration(150);
                }
            });
        }
    }

    // 3 = smart arrow
    // 4 = explosion arrow
    // 5 = fire arrow
    // 6 = penetration arrow

    public int createArrow(int type, int x, int y) {

        // Type 1 plays sound 2 and uses the plain arrow. Type 2 and any unknown type get the plain
        // arrow without sound.
        View shot = new View(context);

        // Set the background of the item
        if(type == 1) {
            MainActivity.sound.play(2);
            shot.setBackground( ContextCompat.getDrawable(context, R.mipmap.arrow));
        } else

        if(type == 3) {
            shot.setBackground(ContextCompat.getDrawable(context, R.mipmap.smartarrow));
        } else
        if(type == 4) {
            shot.setBackground(ContextCompat.getDrawable(context, R.mipmap.explarrow));
        } else
        if(type == 5) {
            shot.setBackground(ContextCompat.getDrawable(context, R.mipmap.firearrow));
        } else
        if(type == 6) {
            shot.setBackground(ContextCompat.getDrawable(context, R.mipmap.penetrarrow));
        } else {
            shot.setBackground(ContextCompat.getDrawable(context, R.mipmap.arrow));
        }

        ViewGroup.LayoutParams arrowClp = new ViewGroup.LayoutParams(13, 50);

        shot.setX(x);
        shot.setY(y);

        // -366 is a marker: arrowTravel skips its smoothing while an arrow still has this
        // rotation, so the first step points straight along the flight path.
        shot.setRotation(-366);

        arena.addView(shot, arrowClp);

        int arrow_ptr;

        // The arrow goes into the lowest null slot, or is appended when there is none. With slots
        // [a, null, c] the new arrow gets index 1.
        if (ArrowsList.isEmpty()) {
            ArrowsList.add(shot);
            arrow_ptr = ArrowsList.size() - 1;
        } else {
            boolean fitInSlot = false;
            arrow_ptr = -1;

            for (int i = 0; i < ArrowsList.size(); i++) {
                if (ArrowsList.get(i) == null) {
                    arrow_ptr = i;
                    ArrowsList.set(i, shot);
                    fitInSlot = true;
                    break;
                }
            }
            if(!fitInSlot) {
                ArrowsList.add(shot);
                arrow_ptr = ArrowsList.size() - 1;
            }
        }

        return arrow_ptr;

    }

    /**
     * Moves an arrow to (x, y) and resolves hits. It returns true when the arrow must stop, on a
     * wall, balloon, shield, enemy, side edge or the ground. health is added to a struck shield's
     * health and passed to updateHealth for a struck hero. The explosion and fire effects of types
     * 4 and 5 are created here when the arrow stops.
     */
    public boolean arrowTravel(int type, int arrow_ptr, int x, int y, int health, int owner_ptr, int owner_team, int TeamAttack) {

        boolean stopArrow = false;

        // inst_degree is the heading from the arrow's old position to the new one, measured
        // clockwise from straight up.
        View tempArrow = ArrowsList.get(arrow_ptr);
        float arrow_rotation = tempArrow.getRotation();
        float inst_degree = line_degree(tempArrow.getX(), tempArrow.getY(), x, y);

        // Smooth out the animetion
        if(arrow_rotation != -366.0F && Math.abs(arrow_rotation - inst_degree) > 10) {

            // When the heading jumps more than 10 degrees, the arrow turns only 10 ring positions
            // toward it, in the shorter direction. From 350 toward 20 the forward count is 31 and
            // the backward count 331, so it steps forward 10 and wraps to 0.
            int begin = (int)arrow_rotation;
            int end = (int)inst_degree;

            // Counts ring positions going forward from begin until end is reached, wrapping from
            // 359 to 0.
            int start_ptr = degreesList.indexOf(begin);
            int size_start = 0;
            boolean found2 = false;

            while(!found2) {

                if(degreesList.get(start_ptr) == end) {
                    found2 = true;
                }

                start_ptr++;
                if(start_ptr >= 360) start_ptr = 0;

                size_start++;
            }

            // Same count going backward, wrapping from 0 to 359.
            start_ptr = degreesList.indexOf(begin);
            int size_end = 0;
            found2 = false;

            while(!found2) {

                if((int)degreesList.get(start_ptr) == end) {
                    found2 = true;
                }

                start_ptr--;
                if(start_ptr < 0) start_ptr = 359;

                size_end++;
            }

            int percentage = 10;

            // A tie goes forward.
            start_ptr = degreesList.indexOf(begin);
            if (size_end < size_start) {
                while (percentage > 0) {
                    start_ptr--;
                    if (start_ptr < 0) start_ptr = 359;

                    percentage--;
                }
                inst_degree = degreesList.get(start_ptr);
            } else {
                while (percentage > 0) {
                    start_ptr++;
                    if (start_ptr > 359) start_ptr = 0;

                    percentage--;
                }
                inst_degree = degreesList.get(start_ptr);
            }
        }

        // Rotation and position are applied before any hit test, so the checks below use the new
        // coordinates. Types 2 and 6 fly through the wall. Other types stop when X lies inside the
        // wall's span and Y is at or below its top, with Y growing downward.
        tempArrow.setRotation(inst_degree);
        tempArrow.setX(x);
        tempArrow.setY(y);

        // WALL HIT
        if(type != 2 && type != 6 && tempArrow.getX() >= concreteWall.getX() && tempArrow.getX() <= concreteWall.getX() + concreteWall.getWidth()
                && tempArrow.getY() >= concreteWall.getY()) {
            MainActivity.sound.play(3);
            stopArrow = true;
        }

        // Only types below 2 can pop balloons, and only balloons whose hittable team equals the
        // shooter's team. The hit box reaches 7 px above the balloon, and the first balloon hit
        // triggers its action and stops the arrow.
        if(type < 2) {

            for(int i = 0; i < popupBoost.size(); i++) {
                View popObj = popupBoost.get(i);
                BoostAction objBoost = popupObj.get(i);
                if(popObj != null && objBoost != null && objBoost.getHittableTeam() == owner_team) {
                    if (tempArrow.getX() > popObj.getX() && tempArrow.getX() < popObj.getX() + popObj.getWidth() &&
                            tempArrow.getY() > popObj.getY() - 7 && tempArrow.getY() < popObj.getY() + popObj.getHeight()) {
                        MainActivity.sound.play(4);
                        objBoost.action(owner_ptr, TeamAttack);
                        stopArrow = true;
                        break;
                    }
                }
            }
        }


        // Only a shield owned by the other team blocks the arrow; the first match absorbs it.
        if(!ShieldsList.isEmpty()) {
            for (int p = 0; p < ShieldsList.size(); p++) {
                View shield = ShieldsList.get(p);
                if (shield != null) {
                    if (tempArrow.getX() > shield.getX() && tempArrow.getX() < shield.getX() + shield.getWidth() &&
                            tempArrow.getY() > shield.getY() && tempArrow.getY() < shield.getY() + shield.getHeight()) {

                        if (owner_team != ShieldBelongTeam.get(p)) {
                            // Adding health lets a damaging arrow wear the shield down; the shield
                            // breaks when the sum reaches 0 or less, and all three parallel slots
                            // are cleared.
                            int shieldHealth = ShieldsHealtList.get(p) + health;
                            ShieldsHealtList.set(p, shieldHealth);
                            if (shieldHealth <= 0) {
                                arena.removeView(shield);
                                ShieldsList.set(p, null);
                                ShieldsHealtList.set(p, null);
                                ShieldBelongTeam.set(p, null);
                            }
                            MainActivity.sound.play(3);
                            stopArrow = true;
                            break;
                        }
                    }
                }
            }
        }

        // Each hero's side comes from TEAM_A membership, and any index not in TEAM_A counts as
        // team 2. Teammates are skipped, so arrows never hurt friends directly, and the first
        // enemy hit stops the arrow.
        for(int i = 0; i < HeroesList.size(); i++) {

            int selectedweHitTeam;
            if (TEAM_A.contains(i)) {
                selectedweHitTeam = 1;
            } else selectedweHitTeam = 2;

            if (owner_team != selectedweHitTeam) {
                View temp = HeroesList.get(i);
                if (temp != null) {
                    if (tempArrow.getX() > temp.getX() && tempArrow.getX() < temp.getX() + temp.getWidth() &&
                            tempArrow.getY() > temp.getY() && tempArrow.getY() < temp.getY() + temp.getHeight()) {

                        // Type 4 does no direct damage here; its damage comes from the explosion
                        // further down.
                        if(type != 4) {
                            manageLifeBars(i, health);
                        }

                        // Only types below 2 may spawn a balloon when hitting a hero.
                        if(type < 2) {
                            createPopup(i, arrow_ptr);
                        }
                        stopArrow = true;
                        break;
                    }
                }
            }
        }

        // Only X is checked against the arena width; an arrow above the top keeps flying.
        if(x < 0 || x > A_WIDTH) {
            stopArrow = true;
        }

        if(y > ground.getY()) {

            // A fire arrow landing leaves a fire strip as wide as the owner's damage area, centred
            // on the landing X with its bottom at the landing Y. Damage area 200 landing at x 800
            // spans 700 to 900.
            if(type == 5) {
                AIHero heroOwner = heroObjList.get(owner_ptr);
                int area = heroOwner.getDamageArea() / 2;
                int[] coord = new int[] { x - area, y - 90};
                Fire fire = new Fire(this, coord, area);
                new Thread(fire).start();
            }
            stopArrow = true;
        }


        // CREATE EXPLOSION !!!
        if(stopArrow && type == 4) {

            // Runs for any stop of a type 4 arrow, including a wall or shield hit.
            AIHero ai = heroObjList.get(owner_ptr);

            int area = ai.getDamageArea();
            View explotion = new View(context);
            explotion.setBackgroundResource(R.mipmap.explotion);

            // The blast is a square of the owner's damage area centred on (x, y). It grows from
            // scale 0 to 1 in 300 ms and is then removed.
            ViewGroup.LayoutParams expClp = new ViewGroup.LayoutParams(area,area);
            int mid = (area/2);
            float startX = (x - mid);
            float startY = (y - mid);

            explotion.setX(startX);
            explotion.setY(startY);
            explotion.setScaleX(0.0F);
            explotion.setScaleY(0.0F);

            arena.addView(explotion, expClp);

            final View tempExp = explotion;

            explotion.animate().scaleX(1.0F).scaleY(1.0F).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {

                    arena.removeView(tempExp);

                }
            });

            // damage every hero inside the explosion area

            for(int a = 0; a < HeroesList.size(); a++) {
                // Every living hero whose horizontal span overlaps x - mid .. x + mid takes
                // health, whatever its team or height. Area 200 at x 1000 hits any hero
                // overlapping 900..1100.
                View hero = HeroesList.get(a);
                if(hero != null) {
                    if(hero.getX() + hero.getWidth() > (startX)
                            && hero.getX() < (x + mid)) {
                        manageLifeBars(a, health);
                    }
                }
            }
        }
        return stopArrow;
    }

    /**
     * Frees the slot, so the next createArrow may hand out this index again.
     */
    public void removeArrow(int arrowPtr) {

        View tempArrow = ArrowsList.get(arrowPtr);

        arena.removeView(tempArrow);
        ArrowsList.set(arrowPtr, null);

    }

    /**
     * updateHealth applies worth and returns the fraction used as the bar's X scale. With the
     * default centre pivot, the bar shrinks toward its middle.
     */
    public void manageLifeBars(int playerPos, int worth) {

        AIHero heroObj = heroObjList.get(playerPos);
        float percentage = heroObj.updateHealth(worth);
        HealthBars.get(playerPos).animate().scaleX(percentage);

    }

    /**
     * Called on an arrow hit. About half the time it floats a balloon on the struck hero's side of
     * the wall, which only the struck hero's opponents can pop, and starts a BoostAction for it.
     */
    private void createPopup(int target, int owner_ptr) {
        int pop_x_coord = 0;
        int pop_y_coord = 0;

        int teamTarget = -1;

        Random rand = new Random();

        boolean fistInGap = false;

        // Values 46..99 spawn, so 54 of the 100 possible draws create a balloon.
        int randSpawn = rand.nextInt(100);

//        if above 45$ probsability then create popup
        if(randSpawn > 45) {
            int randoPopUp;


            // Balloons appear between half height and the ground line, on the struck hero's half.
            // With A_WIDTH 1920 and a 100 px wall, left-side X is 10..914 and right-side X is
            // 1015..1919. A target in neither team stays at (0, 0) with teamTarget -1.
            int halve = (A_HEIGHT / 2);
            int y_space = ((int) ground.getY()) - halve;
            int default_x_space = (A_WIDTH/2) - (concreteWall.getWidth()/2) - 5;
            int other_X_space = (A_WIDTH/2) + (concreteWall.getWidth()/2) + 5;
            if(TEAM_A.contains(target)) {
                pop_x_coord = rand.nextInt(default_x_space) + 10;
                pop_y_coord = halve + rand.nextInt(y_space);
                teamTarget = 2;
            } else if(TEAM_B.contains(target)) {
                pop_x_coord = other_X_space + rand.nextInt((A_WIDTH - other_X_space));
                pop_y_coord = halve + rand.nextInt(y_space);
                teamTarget = 1;
            }

            final View balloon = new View(context);
            balloon.setBackground(ContextCompat.getDrawable(context, R.mipmap.ballon));
            ViewGroup.LayoutParams balloonClp = new ViewGroup.LayoutParams(30, 40);
            balloon.setX(pop_x_coord);
            balloon.setY(pop_y_coord + 40);
            arena.addView(balloon, balloonClp);

            // The balloon starts 40 px below its spot and floats up to 40 px above it, 80 px in
            // all.
            balloon.animate().y(pop_y_coord - 40);

            // The balloon takes the first null slot or is appended; its action is stored at the
            // same index below so the two lists stay aligned.
            int pop_ptr = -1;
            if (!popupBoost.isEmpty()) {

                for (int i = 0; i < popupBoost.size(); i++) {
                    if (popupBoost.get(i) == null) {
                        fistInGap = true;
                        popupBoost.set(i, balloon);
                        pop_ptr = i;
                        break;
                    }
                }
            }

            if (!fistInGap) {
                popupBoost.add(balloon);
                pop_ptr = popupBoost.size() - 1;
            }


            // popupPerc covers 0..100. Bands of 9 and then 8 values pick the boost code, so 30
            // gives 1, 50 gives 14 and only 100 gives -1.
            int popupPerc = rand.nextInt(101);
            if (popupPerc < 9) randoPopUp = 3;
            else if (popupPerc < 18) randoPopUp = 4;
            else if (popupPerc < 27) randoPopUp = 13;
            else if (popupPerc < 36) randoPopUp = 1;
            else if (popupPerc < 44) randoPopUp = 5;
            else if (popupPerc < 52) randoPopUp = 14;
            else if (popupPerc < 60) randoPopUp = 7;
            else if (popupPerc < 68) randoPopUp = 8;
            else if (popupPerc < 76) randoPopUp = 9;
            else if (popupPerc < 84) randoPopUp = 10;
            else if (popupPerc < 92) randoPopUp = 11;
            else if (popupPerc < 100) randoPopUp = 2;
            else randoPopUp = -1;

            BoostAction add_action = new BoostAction(pop_ptr, teamTarget, owner_ptr, arenaRef, randoPopUp);
            new Thread(add_action).start();


            // An index that already exists is overwritten, and a new index is appended, matching
            // the slot chosen for the balloon.
            if (!popupObj.isEmpty()) {
                if(pop_ptr < popupObj.size() ) {
                    popupObj.set(pop_ptr, add_action);
                } else {
                    popupObj.add(add_action);
                }
               } else {
                popupObj.add(add_action);
            }
        }
    }

    /**
     * Clears balloon and action together so getPopXY and arrowTravel skip the slot, and
     * createPopup can reuse it.
     */
    public void removePopBoost(int ptrPopUp) {
        View balloon = popupBoost.get(ptrPopUp);
        arena.removeView(balloon);
        popupBoost.set(ptrPopUp, null);
        popupObj.set(ptrPopUp, null);
    }





    // returns XY of opponent
    public int[] getOpponentXY(int team) {
        // Returns the centre of the first living hero of the other team, in team-list order, or
        // {0, 0} when none is alive. If the mist covers the target's half, X is pushed 75 px off.
        // An enemy at x 1300 and 70 wide gives 1335, or 1410 under mist.
        int returnXY[] = {0,0};


        // if request come from team A, return enemies to team A *
        // affected offset on X coordinates
        if(team == 1) {
            int start;
            for(start = 0; start < TEAM_B.size(); start++ ) {
                if(TEAM_B.get(start) != null) {
                    int ptr = TEAM_B.get(start);
                    if (HeroesList.get(ptr) != null) {
                        View temp = HeroesList.get(ptr);
                        returnXY[0] = (int) temp.getX() + temp.getWidth()/2;
                        if(mist != null) if(mist.getX() >= A_WIDTH/2) returnXY[0] = returnXY[0] + 75;
                        returnXY[1] = (int) temp.getY() + temp.getHeight()/2;
                        break;
                    }
                }
            }

        } else if(team == 2) {
            int start;
            for(start=0; start < TEAM_A.size(); start++ ) {

                if(TEAM_A.get(start) != null) {
                    int ptr = TEAM_A.get(start);
                    if (HeroesList.get(ptr) != null) {
                        View temp = HeroesList.get(ptr);
                        returnXY[0] = (int) temp.getX() + temp.getWidth()/2;
                        if(mist != null) if(mist.getX() < A_WIDTH/2) returnXY[0] = returnXY[0] + 75;
                        returnXY[1] = (int) temp.getY() + temp.getHeight()/2;
                        break;
                    }
                }
            }

        }
        return returnXY;
    }

    /**
     * Returns the top-left of a balloon the given team can pop, or {-10, 0} when none exists. The
     * loop does not stop at a match, so the balloon with the highest index wins.
     */
    public int[] getPopXY(int team) {
        int returnXY[] = {-10,0};

        int start;
        for(start = 0; start < popupBoost.size(); start++) {
            View pop = popupBoost.get(start);
            BoostAction action = popupObj.get(start);
            if(pop != null) {
                if(action != null && action.getHittableTeam() == team) {
                    returnXY[0] = (int) pop.getX();
                    returnXY[1] = (int) pop.getY();
                }
            }
        }
        return returnXY;
    }

    /**
     * Command 1 slides a half-screen mist in over 200 ms when none is showing: team 1 gets the
     * left half and TEAM_B heroes have modifyAim(0) called, any other team the right half and
     * TEAM_A heroes. Command 2 fades it out over a second and calls modifyAim(0) on every hero.
     * The field stays set during the fade, so a command 1 in that second does nothing.
     */
    public void ManageMist(int command, int teamToContaminate) {
        if(command == 1) {
            final int blowToTeam = teamToContaminate;

            if(mist == null) {
                mist = new View(context);
                ViewGroup.LayoutParams mistClp = new ViewGroup.LayoutParams(A_WIDTH / 2, A_HEIGHT);
                mist.setBackground(ContextCompat.getDrawable(context, R.mipmap.mist));
                mist.setAlpha(0.0F);
                mist.setY(0);

                if (blowToTeam == 1) {
                    mist.setX(0 - A_WIDTH / 2);
                    arena.addView(mist, mistClp);
                    mist.animate().x(0).alpha(1.0F).setDuration(200);

                    for (int i = 0; i < TEAM_B.size(); i++) {
                        heroObjList.get(TEAM_B.get(i)).modifyAim(0);
                    }

                } else {
                    mist.setX(A_WIDTH + A_WIDTH / 2);
                    arena.addView(mist, mistClp);
                    mist.animate().x(A_WIDTH / 2).alpha(1.0F).setDuration(200);
                    for (int i = 0; i < TEAM_A.size(); i++) {
                        if (TEAM_A.get(i) != null) {
                            heroObjList.get(TEAM_A.get(i)).modifyAim(0);
                        }
                    }
                }
                // The player's body and bow are raised above the mist so they stay visible.
                View tempHero = HeroesList.get(UI_HERO_PTR);
                if(tempHero != null) {
                    tempHero.bringToFront();
                    BowList.get(UI_HERO_PTR).bringToFront();
                }
            }
        } else if (command == 2) {
            if(mist != null) {
                mist.animate().alpha(0).setDuration(1000).withEndAction(new Runnable() {
                    @Override
                    public void run() {

                        arena.removeView(mist);
                        mist = null;

                    }
                });

                for (int i = 0; i < heroObjList.size(); i++) {
                    heroObjList.get(i).modifyAim(0);
                }
            }
        }
    }

    /**
     * Command 1 raises a gun out of the wall top and, once it is up, starts a WallGun thread from
     * the gun's top centre. Command 2 lowers it back and removes it. A second command 1 while a
     * gun exists does nothing.
     */
    public void ManageWallGun(int command, int shootToTeam, int damageR) {
        // Captured because inside the Runnable below, this would mean the Runnable.
        final Arena self = this;
        if(command == 1) {
            final int shooterTeam = shootToTeam;

            // CHECK IF GUN IS ALREADY POSTITIONED OR NOT BEFORE POSITIONATE IT
            if(wallGun == null) {
                // The gun is 60 percent of the wall width by a quarter of its height and centred
                // on the screen. A 100 by 350 wall gives a 60 by 87 gun at X 930, firing from X
                // 960.
                wallGun = new View(context);
                final int wallGunY = concreteWall.getHeight() / 4;
                final int wallGunX = concreteWall.getWidth()*60/100;
                ViewGroup.LayoutParams gunParams = new ViewGroup.LayoutParams(wallGunX, wallGunY);
                wallGun.setBackgroundResource(R.mipmap.wallgun);
                wallGun.setX(A_WIDTH / 2 - wallGunX / 2);
                wallGun.setY(concreteWall.getY());

                arena.addView(wallGun,gunParams);

                // The wall is redrawn over the gun so the gun seems to rise out of it.
                arena.bringChildToFront(concreteWall);

                wallGun.animate().y(concreteWall.getY() - wallGunY).setDuration(200).withEndAction(new Runnable() {
                    @Override
                    public void run() {

                        int[] set_wallgun_coordinates = new int[] {(int)wallGun.getX() + wallGunX/2,(int)wallGun.getY()};

                        WallGun gun = new WallGun(self, shooterTeam, set_wallgun_coordinates, damageR);
                        new Thread(gun).start();
                    }
                });
            }
        } else if (command == 2) {
            if(wallGun != null) {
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
     * A pointer of -1 means no hero and is ignored; otherwise 1 to 5 coins are added.
     */
    public void addCoins(int ptr) {
        if(ptr != -1) {
            AIHero hero = heroObjList.get(ptr);
            int rando_coins = new Random().nextInt(5) +1;
            hero.addCoin(rando_coins);
        }
    }

    public void addCArrows(int ptr) {
        if(ptr != -1) {
            AIHero hero = heroObjList.get(ptr);
            // Adds 15 to 19 arrows; the on-screen count is refreshed only for the player.
            int rando_arrows = new Random().nextInt(5) + 15;
            hero.addArrows(rando_arrows);
            if(ptr == UI_HERO_PTR) hero.updateUIArrows();
        }
    }

    public void SpecialBoost(int ptr, int type) {
        if(ptr != -1) {
            AIHero hero = heroObjList.get(ptr);
            hero.addSpecialBoost(type);
        }
    }


    /**
     * The brick drawable follows health: under 250 wood, under 500 metal-wood, under 750 metal,
     * under 1000 diamond, so 600 gives metal. At 1000 or more, no background is set. The shield
     * goes into the first null slot of all three parallel lists, or is appended to each.
     */
    public void addShield(int team, int health, int x, int y) {

        View block = new View(context);

        if(health < 250) {
            block.setBackgroundResource(R.mipmap.woodbrick);
        } else if(health < 500) {
            block.setBackgroundResource(R.mipmap.metalwoodbrick);
        } else if(health < 750) {
            block.setBackgroundResource(R.mipmap.metalbrick);
        } else if(health < 1000) {
            block.setBackgroundResource(R.mipmap.diamondbrick);
        }

        ViewGroup.LayoutParams blockParams = new ViewGroup.LayoutParams(85, 15);

        block.setX(x);
        block.setY(y);

        if(!ShieldsList.isEmpty()) {

            boolean placed = false;
            int ptr = 0;

            while(ptr < ShieldsList.size()){
                if(ShieldsList.get(ptr) == null) {
                    ShieldsList.set(ptr, block);
                    ShieldsHealtList.set(ptr, health);
                    ShieldBelongTeam.set(ptr, team);
                    arena.addView(block, blockParams);
                    placed = true;
                    break;
                }
                ptr++;
            }
            if(!placed) {
                ShieldsList.add(block);
                ShieldsHealtList.add(health);
                ShieldBelongTeam.add(team);
                arena.addView(block, blockParams);
            }

        } else {
            ShieldsList.add(block);
            ShieldsHealtList.add(health);
            ShieldBelongTeam.add(team);
            arena.addView(block, blockParams);
        }
    }

    /**
     * Places a fire strip 2 × area wide and 90 tall and returns its slot, which fireDamage and
     * removeFire take.
     */
    public int addFire(int coord[], int area) {

        View fire_bit = new View(context);
        ViewGroup.LayoutParams fire_clp = new ViewGroup.LayoutParams(area * 2, 90);

        fire_bit.setBackgroundResource(R.mipmap.fire);
        fire_bit.setX(coord[0]);
        fire_bit.setY(coord[1]);

        arena.addView(fire_bit, fire_clp);

        // The lowest null slot is reused; otherwise the fire is appended and the last index
        // returned.
        if(!fires.isEmpty()) {
            boolean solved = false;
            int ptrFire = 0;
            for(int i = 0; i < fires.size(); i++) {
                ptrFire = i;
                View fireTemp = fires.get(i);
                if(fireTemp == null) {
                    fires.set(i, fire_bit);
                    solved = true;
                    break;
                }
            }
            if(!solved){
                fires.add(fire_bit);
                ptrFire = fires.size() - 1;
            }
            return ptrFire;
        } else {
            fires.add(fire_bit);
            return fires.size()-1;
        }
    }

    /**
     * Each call damages at most one hero, the lowest index whose left edge or, failing that, right
     * edge lies strictly inside the strip, whatever its team. Fire at 700..900 hits a hero at x
     * 650 and 70 wide through its right edge at 720.
     */
    public void fireDamage(int ptr) {

        View fire = fires.get(ptr);

        for(int i = 0; i < HeroesList.size(); i++) {
            View hero = HeroesList.get(i);
            if(hero != null) {
                if(hero.getX() > fire.getX() && hero.getX() < fire.getX() + fire.getWidth()) {
                    final int heroPtr = i;
                    // The damage is posted through the main-looper handler, so manageLifeBars
                    // changes the bar on the UI thread.
                    hand.post(new Runnable() {
                        @Override
                        public void run() {
                            manageLifeBars(heroPtr, -10);
                        }
                    });
                    break;
                } else if (hero.getX() + hero.getWidth() > fire.getX()
                        && (hero.getX() + hero.getWidth()) < fire.getX() + fire.getWidth()) {
                    final int heroPtr = i;
                    hand.post(new Runnable() {
                        @Override
                        public void run() {
                            manageLifeBars(heroPtr, -10);
                        }
                    });
                    break;
                }
            }

        }
    }

    /**
     * The fire sinks 45 px and flattens to nothing over one second before removal.
     */
    public void removeFire(int ptr) {
        final View fire = fires.get(ptr);
        fire.animate().y(fire.getY() + 45).scaleY(0F).setDuration(1000).withEndAction(new Runnable() {
            @Override
            public void run() {
                arena.removeView(fire);
            }
        });
        // The slot is freed at once, so addFire may reuse it while the old view is still fading.
        fires.set(ptr, null);
    }

    public void eraseShielArea() {
        if(shieldArea != null) {
            arena.removeView(shieldArea);
            shieldArea = null;
        }
    }

    /**
     * Shows a translucent band where the player taps to place a shield: side 1 is the left half,
     * any other value the right half. Vertically it spans A_HEIGHT/4 to three quarters, so 1080
     * gives 270 to 810.
     */
    public void showShieldsArea(int side) {

        addShieldProcces = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View shield_area, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:
                        // Only ACTION_UP is handled. A release inside the band places a shield at
                        // the band's origin plus the touch offset, in arena coordinates; a release
                        // outside changes the band's colour instead.
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        boolean accepted = true;
                        // get coordinates
                        // checkin area
                        if(x < 0 || x > shield_area.getWidth()) accepted = false;
                        if(y < 0 || y > shield_area.getHeight()) accepted = false;

                        if(accepted) {
                            int shield_x = (int) shield_area.getX();
                            int shield_y = (int) shield_area.getY();

                            shield_x = shield_x + x;
                            shield_y = shield_y + y;

                            uiHero.addShield(shield_x, shield_y);

                        } else {
                            shield_area.setBackgroundColor(Color.parseColor("#55666666"));

                        }

                        break;

                }
                return false;
            }
        };

        shieldArea = new View(context);

        // The band is created anew on every call.
        final int startZ = A_HEIGHT/4;
        final int endZ = A_HEIGHT/4*3;
        final int startW;
        final int endW;
        if(side == 1) {
            startW = 0;
            endW = A_WIDTH/2;
        } else {
            startW = A_WIDTH/2;
            endW = A_WIDTH;
        }


        ViewGroup.LayoutParams clp = new ViewGroup.LayoutParams(endW-startW, endZ - startZ);

        shieldArea.setX(startW);
        shieldArea.setY(startZ);
        shieldArea.setBackgroundColor(Color.parseColor("#55000000"));

        shieldArea.setOnClickListener(null);

        shieldArea.setOnTouchListener(addShieldProcces);
        arena.addView(shieldArea, clp);

    }

    /**
     * Closes every hero object, removes the aim pad from base, empties arena and overlay, then
     * returns to layout 1. The per-hero and per-object lists are left as they are.
     */
    public void clearArena() {

        for(int i = 0; i < heroObjList.size(); i++) {
            AIHero hero = heroObjList.get(i);
            hero.close();
        }

        base.removeView(aim_matrix);

        // ensure all arena objects are removed
        this.arena.removeAllViews();
        this.coverLay.removeAllViews();

        MainActivity.layHandle.changeLayTo(1);

    }


        /**
         * Builds the pause screen on base: a transparent layer, then a clickable dark layer over
         * it so touches don't reach the game. The layer fades in over 100 ms while a title slides
         * down and a white line grows. Resume, leave and aim-position buttons start at the bottom
         * edge and slide up to mid screen.
         */
        public void pauseShow() {
            this.GAME_PAUSED = true;
            int P_WIDTH = base.getWidth();
            int P_HEIGHT = base.getHeight();

            final ConstraintLayout blurredLay;
            blurredLay = new ConstraintLayout(context);

            darkLay = new ConstraintLayout(context);
            darkLay.setClickable(true);

            blurredLay.setBackgroundColor(Color.parseColor("#00000000"));
            darkLay.setBackgroundColor(Color.parseColor("#DD000000"));
            darkLay.setAlpha(0F);

            ConstraintLayout.LayoutParams clp = new ConstraintLayout.LayoutParams(P_WIDTH, P_HEIGHT);

            // The order of addView decides stacking: darkLay is added last and covers the
            // transparent layer.
            base.addView(blurredLay, clp);
            base.addView(darkLay, clp);

            // PAUSED / PAUSE OBJECT START

            int elemWith = P_WIDTH/5;
            int elemHeight = P_HEIGHT/8;

            final ViewGroup.LayoutParams titleParams = new ViewGroup.LayoutParams(elemWith, elemHeight);

            final TextView pausedTitle = new TextView(context);
            pausedTitle.setBackgroundResource(R.mipmap.pausedtitle);
            pausedTitle.setTextColor(Color.WHITE);
            pausedTitle.setTextSize(24F);
            pausedTitle.setY(0);
            darkLay.addView(pausedTitle, titleParams);

            final View line = new View(context);

            int line_width = 70 *  P_WIDTH/100;
            ViewGroup.LayoutParams lineParam = new ViewGroup.LayoutParams(line_width, 5);
            line.setX((P_WIDTH/2) - (line_width/2));
        line.setScaleX(0);
            line.setBackgroundColor(Color.WHITE);
            darkLay.addView(line, lineParam);

        pausedTitle.animate().y(P_HEIGHT/5).setDuration(100);
        darkLay.animate().alpha(1).setDuration(100);
        line.animate().scaleX(1).setDuration(200);

        // Views report a width of 0 until measured, so centring the title and placing the line is
        // deferred to a later pass of the main loop.
        hand.post(new Runnable() {
            @Override
            public void run() {

                int P_X = (P_WIDTH/2) - (pausedTitle.getWidth()/2);
                pausedTitle.setX(P_X);

                line.setY(P_HEIGHT/5 + pausedTitle.getHeight());
            }
        });

            final ViewGroup.LayoutParams buttParams = new ViewGroup.LayoutParams(elemWith, elemHeight);

            // Resume clears GAME_PAUSED and plays sound 1 at once, then removes both layers after
            // a 100 ms fade.
            View.OnClickListener returnAction = new View.OnClickListener() {
                public void onClick(View v) {
                    GAME_PAUSED = false;
                    MainActivity.sound.play(1);
                    darkLay.animate().alpha(0F).setDuration(100).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            darkLay.removeAllViews();
                            base.removeView(blurredLay);
                            base.removeView(darkLay);

                        }
                    });
                }
            };

            // Leave sets GAME_END first, so a later endOfGame call does nothing. After the fade it
            // clears the arena and calls MainActivity.showOnterStAd.
            View.OnClickListener leaveAction = new View.OnClickListener() {
                public void onClick(View v) {
                    GAME_END = true;
                    darkLay.animate().alpha(0F).setDuration(100).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.sound.play(1);
                            darkLay.removeAllViews();
                            base.removeView(blurredLay);
                            base.removeView(darkLay);
                            clearArena();
                            MainActivity.showOnterStAd();
                        }
                    });
                }
            };

            // The overlay is lightened and the aim pad raised above it, so a drag moves the pad
            // through the paused branch of aim_proccess. Lifting the finger re-darkens the overlay
            // and saves the position.
            View.OnClickListener aimPosition = new View.OnClickListener() {
                public void onClick(View v) {

                    MainActivity.sound.play(1);
                    darkLay.setBackgroundColor(Color.parseColor("#55FFFFFF"));
                    aim_matrix.bringToFront();

                }
            };

            // On a 1920 px screen elemWith is 384. Resume lands at X 476 and leave at 1060, and
            // the aim button at 768 one row lower.
            Button button = new Button(context);
            button.setBackgroundResource(R.mipmap.resume);
            button.setX((P_WIDTH/2) - elemWith - 100);
            button.setY(P_HEIGHT);
            button.setOnClickListener(returnAction);
            darkLay.addView(button, buttParams);

            Button button1 = new Button(context);
            button1.setBackgroundResource(R.mipmap.leavegame);
            button1.setX((P_WIDTH/2) + 100);
            button1.setY(P_HEIGHT);
            button1.setOnClickListener(leaveAction);
            darkLay.addView(button1, buttParams);

            Button button2 = new Button(context);
            button2.setBackgroundResource(R.mipmap.aimrepotition);

            button2.setX((P_WIDTH/2) - (elemWith/2));     // FOR MIDDLE
            button2.setY(P_HEIGHT);

            button2.setOnClickListener(aimPosition);
            darkLay.addView(button2, buttParams);

            button.animate().y(P_HEIGHT/2).setDuration(100);
            button1.animate().y(P_HEIGHT/2).setDuration(100);
            button2.animate().y((P_HEIGHT/2)+10 + elemHeight).setDuration(100);

        }

    /**
     * Shows the result screen once per match and, on victory, writes the unlock progress; coins
     * are saved only when the main-menu button is pressed. losingTeam is the side whose members
     * all have no health left.
     */
    private void endOfGame(int losingTeam){
        if(!this.GAME_END) {
            boolean result = true;

            this.GAME_END = true;

            // The player wins unless the losing team is the player's own team.
            if(losingTeam == 1 && TEAM_A.contains(UI_HERO_PTR) ) result = false;
            if(losingTeam == 2 && TEAM_B.contains(UI_HERO_PTR) ) result = false;


            int coinsAcquired = heroObjList.get(UI_HERO_PTR).getCoins();



            // The level bonus starts at LEVEL_ID and is kept only when the newest unlocked level
            // is won. Winning level 6 with unlockedLevel 6 gives 6 × 65 = 390, the victory bonus
            // 50, and unlockedLevel becomes 7. Any other outcome gives a level bonus of 0.
            int pointsAcquired = LEVEL_ID;
            int pointsWin = 0;

            if(result) {
                pointsWin = 50;
            }

            int P_WIDTH = base.getWidth();
            int P_HEIGHT = base.getHeight();

            final ConstraintLayout blurredLay = new ConstraintLayout(context);

            darkLay = new ConstraintLayout(context);
            darkLay.setClickable(true);
            darkLay.setAlpha(0F);

            blurredLay.setBackgroundColor(Color.parseColor("#00000000"));

            darkLay.setBackgroundColor(Color.parseColor("#DD000000"));

            ConstraintLayout.LayoutParams clp = new ConstraintLayout.LayoutParams(P_WIDTH, P_HEIGHT);

            base.addView(blurredLay, clp);
            base.addView(darkLay, clp);

            int elemWith = P_WIDTH/5;
            int elemHeight = P_HEIGHT/8;

            final ViewGroup.LayoutParams titleParams = new ViewGroup.LayoutParams(elemWith, elemHeight);

            final TextView title_status = new TextView(context);
            // The new unlocked level is written to the UNLOCKED_LEVEL file as decimal text.
            if(result) {
                title_status.setBackgroundResource(R.mipmap.viktory);

                // PROFILE LEVEL_UNLOCK
                if(LEVEL_ID == MainActivity.unlockedLevel) {
                    pointsAcquired = pointsAcquired * 65;
                    MainActivity.unlockedLevel++;
                    String unlockLevel = MainActivity.unlockedLevel+"";
                    byte[] outputt = unlockLevel.getBytes();
                    try (FileOutputStream fosY = context.openFileOutput("UNLOCKED_LEVEL", Context.MODE_PRIVATE)) {
                        fosY.write(outputt);
                    } catch (FileNotFoundException fileNotFound) {
                        fileNotFound.printStackTrace();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                } else {
                    pointsAcquired = 0;
                }

            } else {
                title_status.setBackgroundResource(R.mipmap.lose);
                 pointsAcquired = 0;
            }

            title_status.setTextColor(Color.WHITE);
            title_status.setTextSize(24F);
            title_status.setY(0);
            darkLay.addView(title_status, titleParams);

            final View line = new View(context);

            int line_width = 70 *  P_WIDTH/100;
            ViewGroup.LayoutParams lineParam = new ViewGroup.LayoutParams(line_width, 5);
            line.setX(P_WIDTH/2 - line_width/2);
            line.setBackgroundColor(Color.WHITE);
            line.setScaleX(0);
            darkLay.addView(line, lineParam);

            darkLay.animate().alpha(1).setDuration(100);

            title_status.animate().y(P_HEIGHT/5).setDuration(100);

            line.animate().scaleX(1).setDuration(200);

            final TextView levelPassPoints = new TextView(context);
            levelPassPoints.setText("Bonus:                           +" + pointsAcquired);
            levelPassPoints.setTextColor(Color.WHITE);
            levelPassPoints.setTextSize(18F);
            darkLay.addView(levelPassPoints);

            final TextView levelWinPoints = new TextView(context);
            levelWinPoints.setText("Victory bonus:              +" + pointsWin);
            levelWinPoints.setTextColor(Color.WHITE);
            levelWinPoints.setTextSize(18F);
            darkLay.addView(levelWinPoints);

            final TextView coinsAcquiredTxt = new TextView(context);
            coinsAcquiredTxt.setText("Collected Coins:           +" + coinsAcquired);
            coinsAcquiredTxt.setTextColor(Color.WHITE);
            coinsAcquiredTxt.setTextSize(18F);
            darkLay.addView(coinsAcquiredTxt);

            // Copied into finals so the listener below can use them.
            final int levCoins = pointsAcquired;
            final int winGamCoin = pointsWin;
            // The main-menu button adds the match coins, level bonus and victory bonus to the
            // number on the first line of the myCoins file. It writes the sum back, then clears
            // the arena and calls MainActivity.showOnterStAd.
            View.OnClickListener returnAction = new View.OnClickListener() {
                public void onClick(View v) {
                    GAME_PAUSED = false;
                    MainActivity.sound.play(1);



                    darkLay.animate().alpha(0F).setDuration(100).withEndAction(new Runnable() {
                        @Override
                        public void run() {

                            FileInputStream fs = null;
                            try {
                                fs = context.openFileInput("myCoins");
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            InputStreamReader inputStreamReader = new InputStreamReader(fs, StandardCharsets.UTF_8);
                            String temp = "";

                            try (BufferedReader reader = new BufferedReader(inputStreamReader)) {

                                // Read the contents of the file
                                String line = reader.readLine();
                                temp = line;
                            } catch (IOException e) {
                            }

                            // Coins 12, bonus 390 and victory 50 on top of a stored 100 give 552.
                            int userCoins = Integer.valueOf(temp) + coinsAcquired + levCoins + winGamCoin;

                            String res = userCoins+"";
                            byte[] outputt = res.getBytes();
                            try (FileOutputStream fosY = context.openFileOutput("myCoins", Context.MODE_PRIVATE)) {
                                fosY.write(outputt);
                            } catch (FileNotFoundException fileNotFound) {
                                fileNotFound.printStackTrace();
                            } catch (IOException ioException) {
                                ioException.printStackTrace();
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

            Button button = new Button(context);
            button.setBackgroundResource(R.mipmap.mainmenu);
            button.setOnClickListener(returnAction);
            darkLay.addView(button, titleParams);

            hand.post(new Runnable() {
                public void run() {

                    int P_X = (P_WIDTH/2) - (title_status.getWidth()/2);
                    title_status.setX(P_X);

                    line.setY(P_HEIGHT/5 + title_status.getHeight());

                    levelPassPoints.setX(P_X);
                    levelPassPoints.setY(line.getY() + line.getHeight() + 10);

                    levelWinPoints.setX(P_X);
                    levelWinPoints.setY(levelPassPoints.getY() + levelPassPoints.getHeight() + 10);

                    coinsAcquiredTxt.setX(P_X);
                    coinsAcquiredTxt.setY(levelWinPoints.getY() + levelWinPoints.getHeight() + 10);

                    button.setY(P_HEIGHT-button.getHeight());
                    int P_BWIDTH = (P_WIDTH/2) - (button.getWidth()/2);
                    button.setX(P_BWIDTH);
                }
            });

        }

    }

    /**
     * Out-of-arrows screen: it pauses the match and shows a title with two buttons, without a
     * fade-in.
     */
    public void buyArrows() {
        System.out.println("NA SOU GAMISW TIN MANA CALL  ");

        this.GAME_PAUSED = true;

        int P_WIDTH = base.getWidth();
        int P_HEIGHT = base.getHeight();

        // Stored in the field, not a local, and the listeners below read it from there.
        blurredLay = new ConstraintLayout(context);

        darkLay = new ConstraintLayout(context);
        darkLay.setClickable(true);

        blurredLay.setBackgroundColor(Color.parseColor("#00000000"));
        darkLay.setBackgroundColor(Color.parseColor("#DD000000"));

        ConstraintLayout.LayoutParams clp = new ConstraintLayout.LayoutParams(P_WIDTH, P_HEIGHT);

        base.addView(blurredLay, clp);
        base.addView(darkLay, clp);

        int elemWith = P_WIDTH/5;
        int elemHeight = P_HEIGHT/8;

        final ViewGroup.LayoutParams titleParams = new ViewGroup.LayoutParams(elemWith, elemHeight);

        final TextView Title = new TextView(context);
        Title.setBackgroundResource(R.mipmap.noarrows);

        Title.setTextColor(Color.WHITE);
        Title.setTextSize(24F);
        Title.setY(P_HEIGHT/5);
        darkLay.addView(Title, titleParams);

        final View line = new View(context);

        int line_width = 70 *  P_WIDTH/100;
        ViewGroup.LayoutParams lineParam = new ViewGroup.LayoutParams(line_width, 5);
        line.setX((P_WIDTH/2) - (line_width/2));
        line.setBackgroundColor(Color.WHITE);
        darkLay.addView(line, lineParam);

        // Deferred until measured, then the title is centred and the line placed right under it.
        hand.post(new Runnable() {
            @Override
            public void run() {

                int P_X = (P_WIDTH/2) - (Title.getWidth()/2);

                Title.setX(P_X);

                line.setY(Title.getY() + Title.getHeight());
            }
        });

        final ViewGroup.LayoutParams buttParams = new ViewGroup.LayoutParams(elemWith, elemHeight);

        // The overlay closes only when MainActivity.showRewardAd returns true; otherwise it stays
        // up.
        View.OnClickListener returnAction = new View.OnClickListener() {
            public void onClick(View v) {
                if(MainActivity.showRewardAd()) {
                    darkLay.removeAllViews();
                    base.removeView(blurredLay);
                    base.removeView(darkLay);
                }
            }
        };

        // Same exit as the pause menu: GAME_END is set, then after the fade the arena is cleared
        // and MainActivity.showOnterStAd runs.
        View.OnClickListener leaveAction = new View.OnClickListener() {
            public void onClick(View v) {
                GAME_END = true;
                darkLay.animate().alpha(0F).setDuration(100).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.sound.play(1);
                        darkLay.removeAllViews();
                        base.removeView(blurredLay);
                        base.removeView(darkLay);
                        clearArena();
                        MainActivity.showOnterStAd();
                    }
                });
            }
        };

        Button button = new Button(context);
        button.setBackgroundResource(R.mipmap.buyarrows);
        button.setX((P_WIDTH/2) - elemWith - 100);
        button.setY(P_HEIGHT/2);
        button.setOnClickListener(returnAction);
        darkLay.addView(button, buttParams);

        Button button1 = new Button(context);
        button1.setBackgroundResource(R.mipmap.mainmenu);
        button1.setX((P_WIDTH/2) + 100);
        button1.setY(P_HEIGHT/2);
        button1.setOnClickListener(leaveAction);
        darkLay.addView(button1, buttParams);

    }

    // Walks pixel by pixel around the circle centred on (a, b) through (c, d), one quarter per state,
    // and returns the step at which (c, d) was passed, scaled to 0..359.
    private float line_degree(double a, double b, double c, double d) {

        // The radius is the distance from the centre (a, b) to the target (c, d), and the walk
        // starts at the top of the circle (a, b - radius).
        double radius = Math.sqrt(Math.pow((c - a),2) + Math.pow((d - b),2));

        double x = a;
        double y = b - (radius);

        // Each step moves exactly one pixel on one axis, so a quarter takes about 2 × radius steps
        // and a full circle about 8 × radius. A radius of 100 means roughly 800 iterations per
        // call.
        int state = 1;
        int steps = 0;
        int targetStep = 0;

        do{

            switch(state) {

                case 1:
                    x = x + 1;

                    // When the preferred move leaves the circle, the step tries the other axis. If
                    // that also leaves it, the quarter is done: the state advances and continue
                    // skips the step count and target test for that pass.
                    if(Math.sqrt(Math.pow(a - x, 2) + Math.pow(b - y, 2)) > radius) {

                        x = x - 1;
                        y = y + 1;

                        if(Math.sqrt(Math.pow(a - x, 2) + Math.pow(b - y, 2)) > radius) {
                            state++;
                            y = y - 1;
                            x = x - 1;
                            continue;
                        }
                    }
                    break;

                case 2:
                    y = y + 1;

                    if(Math.sqrt(Math.pow(a - x, 2) + Math.pow(b - y, 2)) > radius) {

                        y = y - 1;
                        x = x - 1;

                        if(Math.sqrt(Math.pow(a - x, 2) + Math.pow(b - y, 2)) > radius) {
                            state++;
                            y = y - 1;
                            x = x + 1;
                            continue;
                        }
                    }
                    break;

                case 3:
                    x = x - 1;

                    if(Math.sqrt(Math.pow(a - x, 2) + Math.pow(b - y, 2)) > radius) {

                        x = x + 1;
                        y = y - 1;

                        if(Math.sqrt(Math.pow(a - x, 2) + Math.pow(b - y, 2)) > radius) {
                            state++;
                            y = y + 1;
                            x = x + 1;
                            continue;
                        }
                    }
                    break;

                case 4:
                    y = y - 1;

                    if(Math.sqrt(Math.pow(a - x, 2) + Math.pow(b - y, 2)) > radius) {

                        y = y + 1;
                        x = x + 1;

                        if(Math.sqrt(Math.pow(a - x, 2) + Math.pow(b - y, 2)) > radius) {
                            state++;
                            y = y + 1;
                            x = x + 1;
                        }
                    }
                    break;
            }

            // The last step that came within 1 px of (c, d) is kept. A target that is never
            // reached leaves targetStep at 0, so the result is 0.
            steps++;

            if(Math.abs(x - c) < 1 && Math.abs(y - d) < 1) targetStep = steps;

        } while(state < 5);

        // Scales the step to 0..359 by the total step count. A target directly right of the centre
        // is passed after about a quarter of the steps, giving about 90.
        return (float) (targetStep * (359.0 / steps));
    }

        /**
         * Returns the first line of the private file prefName when fileList lists it. Otherwise it
         * writes def to that file and returns def, so the default is stored on first use.
         */
        private String getValueOf(String prefName, String def) {

        boolean indexFile = false;
        // Scans the whole list; indexFile only records whether the name appeared.
        String array[] =((Activity)context).fileList();
        for(int i=0; i<array.length; i++) {
            if (prefName.equals(array[i])) {
                indexFile = true;

            }
        }

        String res="";

        if(indexFile) {
            FileInputStream fs = null;
            try {
                fs = ((Activity)context).openFileInput(prefName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            InputStreamReader inputStreamReader = new InputStreamReader(fs, StandardCharsets.UTF_8);

            try (BufferedReader reader = new BufferedReader(inputStreamReader)) {

                // Read the contents of the file
                String line = reader.readLine();
                res = line;
            } catch (IOException e) {
            }
        } else {
            def = "" + def;
            // The default is written as text, in the form the read branch above returns on later
            // calls.
            byte[] outputt = def.getBytes();
            try (FileOutputStream fosX = ((Activity)context).openFileOutput(prefName, Context.MODE_PRIVATE)) {
                fosX.write(outputt);
            } catch (FileNotFoundException fileNotFound) {
                fileNotFound.printStackTrace();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
            res = def;
        }
        return res;
    }

}
