package com.bribenor.boweachother;

import android.os.Handler;
import android.os.Looper;

// Basic arrow thread
// moves a projectile step by step on its own thread and reports
// every position to the arena it belongs to

public class Arrow implements Runnable{

    Arena arena;
    BTMasterArena BTarena;

    int ARROW_TYPE = 1;

    // starting coordinates

    int startX;
    int startY;

    //target coordinates

    int aimX;
    int aimY;

    // who shot
    // and to what team arrow belong

    int fromHero;
    int fromTeam;

    int MyArrenaID = -1;

    int MAX_POWER;

    // damage transfer value passed on to the arena
    int GUN_DAM_TRANSFER;

    int DAMAGE = -20;

    boolean HIT = false;

    Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Each constructor sets only one of arena or BTarena, and every call below checks both.
     */
    public Arrow(int ARROW_TYPE, Arena arena, int fromHero, int fromTeam,
                 int startX, int startY, int aimX, int aimY, int MAX_POWER, int PLAYER_DAMAGE,
                 int GUN_DAM_TRANSFER){

        this.ARROW_TYPE = ARROW_TYPE;
        this.arena = arena;
        this.fromHero = fromHero;
        this.fromTeam = fromTeam;
        this.startX = startX;
        this.startY = startY;
        this.aimX = aimX;
        this.aimY = aimY;
        this.MAX_POWER = MAX_POWER;
        this.GUN_DAM_TRANSFER = GUN_DAM_TRANSFER;
    }

    // different constructor that connects to BLUETOOTH Arena
    public Arrow(int ARROW_TYPE, BTMasterArena BTarena, int fromHero, int fromTeam,
                 int startX, int startY, int aimX, int aimY, int MAX_POWER, int PLAYER_DAMAGE,
                 int GUN_DAM_TRANSFER){

        this.ARROW_TYPE = ARROW_TYPE;
        this.BTarena = BTarena;
        this.fromHero = fromHero;
        this.fromTeam = fromTeam;
        this.startX = startX;
        this.startY = startY;
        this.aimX = aimX;
        this.aimY = aimY;
        this.MAX_POWER = MAX_POWER;
        this.GUN_DAM_TRANSFER = GUN_DAM_TRANSFER;
    }


    double newX;
    double newY;
    @Override
    public void run() {

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Creation runs on the main thread, so MyArrenaID stays -1 until this post has
                // run.
                if(arena!=null) MyArrenaID = arena.createArrow(ARROW_TYPE, startX, startY);
                if(BTarena!=null) MyArrenaID = BTarena.createArrow(ARROW_TYPE, startX, startY);
            }
        });
        //Sleep thread to init arrow on Arena

        try {
            // Gives the posted creation about one 60 fps frame to run before positions are sent.
            Thread.sleep(16);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Xrel*P/150 = Xr |||| P=MAX_POWER, Xrel = Xs-Xa, Xr - x step of arrow
                                              //  Xs - x coordinate of start, Xa - X coordinate of aim

        newX = startX;
        newY = startY;


        int Xrel = startX - aimX;
        int Yrel = startY - aimY;


        // Xrel*MAX_POWER/150 is integer division before widening, so the step truncates toward
        // zero; e.g. Xrel 200, MAX_POWER 10 gives 13. Xrel is start minus aim, so the arrow flies
        // away from the aim point.
        double incrementationX = Xrel*MAX_POWER/150;
        double incrementationY = Yrel*MAX_POWER/150;

        // Opponent position used until a seeker query replaces it.
        int[] playerXY = {900, 600};

        // fractional steps are collected here until they add up to a whole pixel
        double losesX = 0;
        double losesY = 0;

        do{
            // Pause is only checked on the local arena, polling every 100 ms.
            if(arena!=null && arena.GAME_PAUSED){
                do{
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }while(arena.GAME_PAUSED);
            }


            // for seeker model
            if(ARROW_TYPE == 3 && incrementationY>0){
                // Seeker steering applies only while the vertical step is positive. It moves at
                // most 8 px toward the opponent's x and snaps exactly within 10 px; e.g. 30 px off
                // gives 8, 6 px off gives 6.
                if(arena!=null) playerXY = arena.getOpponentXY(fromTeam);
                if(BTarena!=null) playerXY = BTarena.getOpponentXY(fromTeam);

                int compensate;
                if(Math.abs(((int) newX - playerXY[0]))>10) {
                    if ((int) newX > playerXY[0]) compensate = -8;
                    else compensate = 8;
                } else{
                    compensate = playerXY[0]-(int) newX;
                }
                newX += compensate;
            } else if(incrementationX<=-1.0||incrementationX>=1.0){
                newX += incrementationX;
            }else{
                losesX += incrementationX;
                if(losesX>=1.0||losesX<=-1){
                    newX += losesX;
                    losesX = 0.0;
                }
            }

            if(incrementationY<=-1.0||incrementationY>=1.0){
                newY += incrementationY;
            }else{
                losesY += incrementationY;
                if(losesY>=1.0||losesY<=-1){
                    newY += losesY;
                    losesY = 0.0;
                }
            }

            // The position of this step is copied, since this thread moves on before the main thread
            // runs the post. Once a hit is reported, no more arrowTravel calls are made.
            final int stepX = (int) newX, stepY = (int) newY;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(!HIT){
                        if(arena!=null) HIT = arena.arrowTravel(ARROW_TYPE, MyArrenaID, stepX, stepY,
                                DAMAGE, fromHero, fromTeam, GUN_DAM_TRANSFER);
                        if(BTarena!=null) HIT = BTarena.arrowTravel(ARROW_TYPE, MyArrenaID, stepX, stepY,
                                DAMAGE, fromHero, fromTeam, GUN_DAM_TRANSFER);
                    }
                }
            });

            // Type 2 keeps its launch velocity, with no gravity, wind or drag.
            if(ARROW_TYPE != 2){
                // WE ARE CYCLING TILL ARROW IS FLYING AND DIDNT HIT ANYTHING

                if(arena!=null) incrementationY = incrementationY + arena.getGravity();
                if(BTarena!=null) incrementationY = incrementationY + BTarena.getGravity();

                // windforce, then a constant drag on the horizontal speed

                if(arena!=null) incrementationX = incrementationX + arena.getWindforce();
                if(BTarena!=null) incrementationX = incrementationX + BTarena.getWindforce();

                // Drag of 0.03 per tick toward zero, clamped so the sign never flips. A zero step
                // goes through the else branch and is clamped back to 0.
                if(incrementationX>0) {
                    incrementationX = incrementationX - 0.03;
                    if(incrementationX<=0) incrementationX = 0;
                }else{
                    incrementationX = incrementationX - (-0.03);
                    if(incrementationX>=0) incrementationX = 0;
                }
            }

            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }while(!HIT);

        // The arrow is removed only after the loop sees a hit.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(arena!=null) arena.removeArrow(MyArrenaID);
                if(BTarena!=null) BTarena.removeArrow(MyArrenaID);
            }
        });
    }
}
