/*
 * Represents one pickup boost in either a local Arena or a Bluetooth master arena. The run()
 * method is a background timer that removes the boost after its lifetime, and action() applies its
 * effect when a hero picks it up. Each constructor sets only one of arena and BTarena, so every
 * effect checks both for null. The volatile ACTICVATED flag links the two paths: run() skips its
 * removal once action() has set it. Removal, the wall gun and mist calls, and the timed resets of
 * temporary effects are posted to a Handler on the main looper.
 */
package com.bribenor.boweachother;

import android.os.Handler;
import android.os.Looper;

import java.util.Random;

public class BoostAction implements Runnable {

    Arena arena;
    BTMasterArena BTarena;
    /**
     * Boost type code that picks a branch in action(): 1 life, 2 arrows, 3 gravity, 4 wind, 5
     * mist, 7 wall gun, 13 coins, and 8 to 11 and 14 for the special arrows and shield.
     */
    int ACTION; // BOOST acion number
    /**
     * Lifetime in milliseconds, set to 20000 by both constructors; it is also the length of the
     * mist, wind and gravity effects.
     */
    private int DURATION;
    private int fromHero;
    /**
     * Identifies this boost to removePopBoost().
     */
    private int MyArenaId;
    /**
     * Team passed to ManageWallGun() and ManageMist(), and returned by getHittableTeam().
     */
    private int hitableByTeam;
    /**
     * Volatile because action() sets it from whatever thread calls it, while run() reads it on its
     * own timer thread.
     */
    private volatile boolean ACTICVATED=false;

    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread rather than on the
     * caller's thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Local game constructor; BTarena stays null, so only the arena branches run.
     */
    BoostAction(int n,int hitterTeam,int from,Arena ar,int action){
        arena=ar;
        MyArenaId=n;
        fromHero=from;
        hitableByTeam=hitterTeam;
        DURATION=20*1000;

        ACTION=action;
    }
    /**
     * Bluetooth arena
     */
    BoostAction(int n,int hitterTeam,int from,BTMasterArena ar,int action){
        // BTarena constructor. Here arena stays null, so only the BTarena branches run, and run()
        // does not wait for pauses.
        BTarena=ar;
        MyArenaId=n;
        fromHero=from;
        hitableByTeam=hitterTeam;
        DURATION=20*1000;

        ACTION=action;

    }





    /**
     * Counts the lifetime in one-second sleeps. The counter i grows by 1000 on each pass, so with
     * DURATION at 20000 the loop makes 20 passes. An interrupt is only printed, and the count
     * still advances.
     */
    public void run(){
        int i=0;
        do{
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            i=i+1000;

            // wait while the game is paused
            if(arena!=null){
                // Paused time is not counted: the next tick waits until the pause ends, checked
                // every 500 ms, so a 5 s pause stretches the lifetime to about 25 s.
                do{
                    if(!arena.GAME_PAUSED)
                        break;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }while(arena.GAME_PAUSED);
            }
        }while(i<DURATION);
        // remove if not already hit
        if(!ACTICVATED){
            // Removal is posted to the main thread. If action() ran first, it has already posted
            // its own removal and this step is skipped.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(arena!=null)
                        arena.removePopBoost(MyArenaId);
                    if(BTarena!=null)
                        BTarena.removePopBoost(MyArenaId);
                }
            });
        }
    }

    public int getHittableTeam(){
        return hitableByTeam;
    }


    /**
     * Applies the boost for the hero at heroPtr: it marks the boost used, posts its removal, then
     * applies the effect for ACTION. Only the wall gun uses DAMAGE. Hero alerts show only when
     * heroPtr is the arena's UI_HERO_PTR, each started on a new thread running MainActivity.alert.
     * An ACTION code not in the switch only removes the boost.
     */
    public void action(final int heroPtr, final int DAMAGE){
        // Set first, so that run() does not post a second removal when its countdown ends.
        ACTICVATED=true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(arena!=null)
                    arena.removePopBoost(MyArenaId);
                if(BTarena!=null)
                    BTarena.removePopBoost(MyArenaId);
            }
        });

        switch (ACTION){
            // SMART_ARROW
            case 8:
                if (arena != null) {
                    arena.SpecialBoost(heroPtr,3);
                    if(heroPtr==arena.UI_HERO_PTR){
                        MainActivity.alert.addMessage("Smart Arrow");
                        new Thread(MainActivity.alert).start();
                    }
                }
                if (BTarena != null) {
                    BTarena.SpecialBoost(heroPtr, 3);
                    if(heroPtr==BTarena.UI_HERO_PTR){
                        MainActivity.alert.addMessage("Smart Arrow");
                        new Thread(MainActivity.alert).start();
                    }
                }
                break;
            case 1: // Life
                if (arena != null) {
                    arena.manageLifeBars(heroPtr, 20);
                    if(heroPtr==arena.UI_HERO_PTR){
                        MainActivity.alert.addMessage("+Health");
                        new Thread(MainActivity.alert).start();
                    }
                }

                if (BTarena != null) {
                    BTarena.manageLifeBars(heroPtr, 20);
                    if(heroPtr==BTarena.UI_HERO_PTR){
                        MainActivity.alert.addMessage("+Health");
                        new Thread(MainActivity.alert).start();
                    }
                }
                break;
            case 2: // Arrows
                if (arena != null){
                    arena.addCArrows(heroPtr);
                    if(heroPtr==arena.UI_HERO_PTR){
                        MainActivity.alert.addMessage("+Arrows");
                        new Thread(MainActivity.alert).start();
                    }
                }

                // In the Bluetooth arena, arrows are added without an alert.
                if (BTarena != null)
                    BTarena.addCArrows(heroPtr);

                break;
            case 13: // Coins
                if (arena != null) {
                    arena.addCoins(heroPtr);

                    if(heroPtr==arena.UI_HERO_PTR){
                        MainActivity.alert.addMessage("+Coins");
                        new Thread(MainActivity.alert).start();
                    }
                }

                if (BTarena != null) {
                    BTarena.addCoins(heroPtr);
                    if(heroPtr==BTarena.UI_HERO_PTR){
                        MainActivity.alert.addMessage("+Coins");
                        new Thread(MainActivity.alert).start();
                    }
                }
                break;
            case 9: // ExplosiveArrow
                if (arena != null) {
                    arena.SpecialBoost(heroPtr,4);
                    if(heroPtr==arena.UI_HERO_PTR){
                        MainActivity.alert.addMessage("Explosive Arrow");
                        new Thread(MainActivity.alert).start();
                    }
                }
                if (BTarena != null) {
                    BTarena.SpecialBoost(heroPtr, 4);
                    if(heroPtr==BTarena.UI_HERO_PTR){
                        MainActivity.alert.addMessage("Explosive Arrow");
                        new Thread(MainActivity.alert).start();
                    }
                }
                break;
            case 14: // Shield
                if (arena != null) {
                    arena.SpecialBoost(heroPtr,7);
                    if(heroPtr==arena.UI_HERO_PTR){
                        MainActivity.alert.addMessage("+Shield");
                        new Thread(MainActivity.alert).start();
                    }
                }
                if (BTarena != null) {
                    BTarena.SpecialBoost(heroPtr, 7);
                    if(heroPtr==BTarena.UI_HERO_PTR){
                        MainActivity.alert.addMessage("+Shield");
                        new Thread(MainActivity.alert).start();
                    }
                }
                break;
            case 11: // PENETRATIVE
                if (arena != null) {
                    arena.SpecialBoost(heroPtr,6);
                    if(heroPtr==arena.UI_HERO_PTR){
                        MainActivity.alert.addMessage("Penetrative Arrow");
                        new Thread(MainActivity.alert).start();
                    }
                }

                if (BTarena != null) {
                    BTarena.SpecialBoost(heroPtr, 6);
                    if(heroPtr==BTarena.UI_HERO_PTR){
                        MainActivity.alert.addMessage("Penetrative Arrow");
                        new Thread(MainActivity.alert).start();
                    }
                }
                break;
            case 10 : // Fire
                if (arena != null){
                    arena.SpecialBoost(heroPtr,5);

                    if(heroPtr==arena.UI_HERO_PTR){
                        MainActivity.alert.addMessage("Fire Arrow");
                        new Thread(MainActivity.alert).start();
                    }
                }

                if (BTarena != null) {
                    BTarena.SpecialBoost(heroPtr, 5);

                    if(heroPtr==BTarena.UI_HERO_PTR){
                        MainActivity.alert.addMessage("Fire Arrow");
                        new Thread(MainActivity.alert).start();
                    }
                }
                break;
            case 7: // WALLGUN
                // Unlike the hero branches, the wall gun and mist act on the team in hitableByTeam
                // and are posted to the main thread instead of being called directly.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(arena!=null)
                            arena.ManageWallGun(1,hitableByTeam,DAMAGE);
                        if(BTarena!=null)
                            BTarena.ManageWallGun(1,hitableByTeam,DAMAGE);
                    }
                });
                break;
            case 5: // MIST
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(arena!=null)
                            arena.ManageMist(1,hitableByTeam);
                        if(BTarena!=null)
                            BTarena.ManageMist(1,hitableByTeam);
                    }
                });
                // The mode 2 call follows DURATION (20 s) later on the main looper. Unlike run()'s
                // countdown, this delay keeps running while the game is paused.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(arena!=null)
                            arena.ManageMist(2,hitableByTeam);
                        if(BTarena!=null)
                            BTarena.ManageMist(2,hitableByTeam);
                    }
                },DURATION);
                break;
            case 4: // WIND
                double WF=0;
                // nextInt(4)+1 gives 1 to 4, so WF is one of -0.2, -0.1, 0.1 or 0.2 and never 0,
                // the value the checks below read as no wind.
                int rWF = new Random().nextInt(4)+1;
                switch(rWF){
                    case 1:WF=-0.2;break;
                    case 2:WF=-0.1;break;
                    case 3:WF=0.1;break;
                    case 4:WF=0.2;break;
                }

                // Wind changes only when the current force is exactly 0. Its alert, like the
                // gravity one, does not check heroPtr, so it shows whichever hero picks the boost
                // up.
                if(arena!=null && arena.getWindforce()==0) {
                    MainActivity.alert.addMessage("Wind");
                    new Thread(MainActivity.alert).start();
                    arena.setWindForce(WF);
                }
                else if(BTarena!=null && BTarena.getWindforce()==0) {
                    MainActivity.alert.addMessage("Wind");
                    new Thread(MainActivity.alert).start();
                    BTarena.setWindForce(WF);
                }
                else break; // the wind that is blowing keeps its own reset
                // Setting the force back to 0 after DURATION is what lets the next wind boost take
                // effect.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(arena!=null)
                            arena.setWindForce(0);
                        if(BTarena!=null)
                            BTarena.setWindForce(0);
                    }
                },DURATION);
                break;
            case 3: // GRAVITY
                // Gravity is raised to 0.55 and set back to 0.4 after DURATION, whatever it was
                // before. With two overlapping pickups at 0 s and 5 s, gravity returns to 0.4 at
                // 20 s, not 25 s.
                if(arena!=null) {
                    MainActivity.alert.addMessage("Max Gravity");
                    new Thread(MainActivity.alert).start();
                    arena.setGravity(0.55);
                }
                if(BTarena!=null) {
                    MainActivity.alert.addMessage("Max Gravity");
                    new Thread(MainActivity.alert).start();
                    BTarena.setGravity(0.55);
                }


                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(arena!=null)
                            arena.setGravity(0.4);
                        if(BTarena!=null)
                            BTarena.setGravity(0.4);
                    }
                },DURATION);
                break;
        }
    }
}
