/*
 * Drives one archer in the arena. As a Runnable it plays a computer-controlled hero, and through
 * its ui methods it serves the player's hero and that hero's boost bar. The worker thread sleeps
 * between actions and hands the arena calls made from run and attack to the main looper through
 * handler. The path searches themselves run on the worker thread. Aiming simulates arrow flight in
 * calculatePath and calculatePathNoWall and shoots the first offset that lands near the target;
 * failing that, the hero walks to a better spot and shoots from there. specialBoosts and
 * SELECTED_BOOST are shared by the AI, the boost bar's click listener, uiShoot and addShield: a
 * chosen arrow boost is spent by the next shot, and a shield boost places a shield.
 */
package com.bribenor.boweachother;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Random;

public class AIHero implements Runnable{
    Arena arena;
    /**
     * startX and startY are the current shot origin; triesAimX and triesAimY are the pull-back
     * offsets that attack is testing.
     */
    int startX, startY, triesAimX, triesAimY;
    View me;
    private int MyARENA_ID;
    private int TEAM;
    String NAME;
    int[] target;
    private int NEW_COINS=0;
    /**
     * The defaults below are replaced in the constructor by values from the stat array.
     */
    private int MAX_HEALTH = 100;
    private int BOW_POWER = 18;
    private int DAMAGE = -10;
    private int RUNSPEED = 16;
    private int RELOAD_TIME = 100;
    private int ARROWS = 0;
    private int SHIELD_DURAB = 10;

    private int HEAD_SHIELD = 10;
    private int WALLGUN_DAMAGE = -20;

    private int ACTION_TIME = 1000;
    private int DAMAGE_AREA = 100;
    /**
     * Percent threshold: a roll of 0 to 99 above it spoils the shot by adding 30 to aim x, so 100
     * means always precise and 0 means 99 of 100 shots are spoiled.
     */
    private int GOOD_AIM_BORDER = 100;

    private int SKIN = 0;
     public int BOWSKIN = 0;
    private int myHealth;

    public boolean ALIVE = true;
    /**
     * 1 is the basic arrow; a boost value of 3 to 6 replaces it for one attack or shot and is then
     * reset.
     */
    private int ARROW_TYPE = 1;
    int[] myStat;

    /**
     * Four boost slots: 0 means empty, 3 to 6 are arrow kinds and 7 is a shield; addSpecialBoost
     * fills only slots 0 to 2.
     */
    int[] specialBoosts = {0, 0, 0, 0};
    /**
     * Index of the chosen slot, or -1 when none is chosen.
     */
    int SELECTED_BOOST = -1;
    /**
     * Cleared by uiShoot so further player shots are refused; the ReloadBowTimer started there
     * gets this hero and RELOAD_TIME.
     */
    public boolean RELOADED = true;

    /**
     * Same object as this, for use inside the anonymous Runnables, where this means the inner
     * class.
     */
    AIHero meC;
    /**
     * Bound to the main looper, so every posted task runs on the UI thread whatever thread posts
     * it.
     */
    Handler handler;

    /**
     * Reads stats by fixed index from mystat (1 to 9, 12, 13, 14), so the array needs at least 15
     * entries. It is kept so that modifyAim can restore index 13. Health starts full.
     */
    public AIHero(Arena arena, int team, String name, int[] mystat, int skin, int bowskin){
        this.arena = arena;
        handler = new Handler(Looper.getMainLooper());
        this.TEAM = team;
        this.NAME = name;
        meC = this;
        myStat = mystat;
        SKIN = skin;
        this.BOWSKIN = bowskin;

        MAX_HEALTH = mystat[1];
        BOW_POWER = mystat[2];
        DAMAGE = mystat[3];
        RUNSPEED = mystat[4];
        RELOAD_TIME = mystat[5];
        ARROWS = mystat[6];
        SHIELD_DURAB = mystat[7];
        HEAD_SHIELD = mystat[8];
        WALLGUN_DAMAGE = mystat[9];
        ACTION_TIME = mystat[12];
        DAMAGE_AREA = mystat[14];
        GOOD_AIM_BORDER = mystat[13];
        myHealth = MAX_HEALTH;
    }

    @Override
    public void run() {
        // MyARENA_ID is assigned only by the posted addhero task on the main thread. The later
        // jump and getHero calls depend on that task having run during these sleeps.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                MyARENA_ID = arena.addhero(meC, TEAM, NAME, SKIN, BOWSKIN);
            }
        });

        int jumpWait = 800;
        try {
            Thread.sleep(jumpWait);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                arena.heroJump(MyARENA_ID);
            }
        });

        me = arena.getHero(MyARENA_ID); // feasible pointer to my hero
        Random rand = new Random();

        // Each pass does one of six random actions and then sleeps ACTION_TIME; the loop ends only
        // when a pass finishes with ALIVE false.
        while(true){

            if(arena.GAME_PAUSED){ // stop thread execution until game is resumed
                 try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

            int type = rand.nextInt(6); //0= jump, 1= aim by popularity, 2= run right, 3= run left, 4= prefer enemy hero, 5= use shield boost
            int walkduration;
            if(type==0){ // jump
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        arena.heroJump(MyARENA_ID);
                    }
                });
            }else if(type==1){ //aim
                target = arena.getPopXY(TEAM); // get most popular enemy units coordinates (-10 if not found)
                if(target[0]==-10)
                    target = arena.getOpponentXY(TEAM); // get hero opponent coords
                attack(); // make shot

            }else if(type==2){ // run
                // walkduration counts down from 0, so the do-while runs 30 times. Each run posts a
                // 4-unit step and sleeps RUNSPEED ms, stopping early if the hero dies.
                walkduration=0;
                do{
                    if(!ALIVE)
                        break;
                    walkduration--;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            arena.heroWalk(MyARENA_ID, 2*2 );
                        }
                    });
                   try {
                               Thread.sleep(RUNSPEED);
                          } catch (InterruptedException e) {
                                      e.printStackTrace();
                          }




                }while(walkduration>-30);
            }else if(type==3){ // run left
                // The same 30-step loop as running right, but with -4 per step.
                walkduration=0;
                do{
                    if(!ALIVE)
                        break;
                    walkduration--;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            arena.heroWalk(MyARENA_ID,  -4 );
                        }
                    });
                   try {
                               Thread.sleep(RUNSPEED);
                          } catch (InterruptedException e) {
                                      e.printStackTrace();
                          }





                }while(walkduration>-30);
            }else if(type!=4 ){ // 5 use shield boost
                 // Only type 5 reaches here. The first non-empty slot is selected; if it holds an
                 // arrow boost rather than a shield, it stays selected and the next attack fires
                 // it.
                 for(int i=0; i<4; i++){ // if any boost available, take it
                     if(specialBoosts[i]!=0){
                          SELECTED_BOOST =  i;
                          break;
                      }
                 }
                 if(SELECTED_BOOST !=-1){
                     if(specialBoosts[SELECTED_BOOST ]==7){ // if selected shield
                         specialBoosts[SELECTED_BOOST ] = 0;
                         SELECTED_BOOST = -1;
                         // Y comes from the middle half of the arena: with A_HEIGHT 800 it is 200
                         // plus 0 to 399, so 200 to 599. X comes from the team's own half, the
                         // left half for team 1.
                         int shieldY = arena.A_HEIGHT/4+rand.nextInt((arena.A_HEIGHT/4)*2);
                         int shieldX;
                         if(TEAM==1)
                             shieldX = rand.nextInt(arena.A_WIDTH/2);
                         else
                             shieldX = arena.A_WIDTH/2+rand.nextInt(arena.A_WIDTH/2);
                          handler.post(new Runnable() {
                            @Override
                            public void run() {
                                arena.addShield(TEAM, SHIELD_DURAB, shieldX, shieldY);
                            }
                          });


                     }
                 }

            }else{ // prefer enemy hero
              target = arena.getOpponentXY(TEAM); // get hero opponent coords
              attack(); // make shot

            }
            try {
                    Thread.sleep(ACTION_TIME);
            } catch (InterruptedException e) {
                    e.printStackTrace();
            }

            // close only clears ALIVE, so in that case the arena removal happens here, after the
            // current action and the ACTION_TIME sleep.
            if(!ALIVE){ // dead
                if(!ALIVE)
                    eraseMe(); // log to arena to remove me
                return;
            }
        }
    }

    /**
     * Only the field changes; later arena calls, shields and arrows use the new team.
     */
    public void changeToTeam(int newTeam){
        TEAM = newTeam;
    }

     /**
      * Marks the hero dead for run's loop, then removes the arrow label and the four slot views
      * added by loadUiBoost, on the main thread.
      */
     public void close(){
        ALIVE = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                    controlsLay = ((Activity) MainActivity.context).findViewById(R.id.controlsLay);
                    controlsLay.removeView(UIStack1);
                    controlsLay.removeView(UIStack2);
                    controlsLay.removeView(UIStack3);
                    controlsLay.removeView(UIStack4);
                    controlsLay.removeView(arrowStackDisplay);
            }
         });
     }

    /**
     * Adds a signed change, clamps the result to 0..MAX_HEALTH and, on the first drop to 0, marks
     * the hero dead and asks the arena to remove it. The return value is rounded down to a whole
     * percent: 37 of 120 gives 3700/120 = 30, so 0.30.
     */
    public float updateHealth(int health){
        myHealth+= health;
        if( myHealth > MAX_HEALTH )  myHealth = MAX_HEALTH;
        if( myHealth <= 0)   myHealth = 0;
        if( myHealth <= 0 && ALIVE){ // dead
            ALIVE = false;
            eraseMe();
        }

        float pc = (((myHealth*100/MAX_HEALTH))/100.0f);
        return pc;

    }

    public int getHealth(){
        return myHealth;
    }

    /**
     * Posted so that the arena removal runs on the main thread even when called from the worker
     * thread.
     */
    private void eraseMe(){
         // log to arena to remove me
       handler.post(new Runnable() {
            @Override
            public void run() {
                arena.removeHero(MyARENA_ID, TEAM);
            }
        });

    }

    /**
     * Fires one arrow at target. It scans pull-back offsets on the side away from the target and
     * shoots the first offset whose flight, wall included, lands within 10 of target x + 10.
     * Otherwise it keeps the offset with the smallest wall-free miss, walks by that miss and
     * shoots that offset from the new spot.
     */
    private void attack(){

        Random rand = new Random();

        if(SELECTED_BOOST!=-1){ // boost action selected
            // Values 3 to 6 are arrow boosts; a shield (7) left selected is not used here.
            if(specialBoosts[SELECTED_BOOST]>2 && specialBoosts[SELECTED_BOOST]<7 ){ // if selected any arrow
                ARROW_TYPE = specialBoosts[SELECTED_BOOST];
                specialBoosts[SELECTED_BOOST] = 0;
                SELECTED_BOOST = -1;
            }
        }

          // Shots start at the hero's horizontal center, a quarter of its height from the top.
          startX = (int)me.getX()+me.getWidth()/2;
          startY = (int)me.getY()+me.getHeight()/4;
          if (target[0] < me.getX()){  //<<<<<<<<<<<<< aim  to left



              // The fallback walk must stay right of the concrete wall's right edge and more than
              // 10 short of the arena width.
              int border = (int)arena.concreteWall.getX()+arena.concreteWall.getWidth();
              int right = arena.A_WIDTH;

            int closestX=0, closestY=0, moveAmountWin=0, moveAmount, closestDiff= 100000;
            boolean accurate=false;
            // The aim point lies right of and below the start, so the arrow flies left and up.
            // triesAimX steps from 0 to 145 by 5 (30 values) for each triesAimY from 150 down to
            // 85 (14 rows): 420 tries, below the 900 cap.
            triesAimX=0;
            triesAimY=150;
            int iter=0;
            boolean stop = false;
            int aimx = 0, aimy = 0;

            while(!stop){

                aimx = startX+triesAimX;
                aimy = startY+triesAimY;
                // res counts wall hits, which are offset by 100000 so they never pass. diff
                // ignores the wall and ranks the fallback offsets.
                int res = calculatePath(target, startX, startY, aimx, aimy);   //     |------> target
                int diff = calculatePathNoWall(target, startX, startY, aimx, aimy);   //     |------> target

                  if(Math.abs(res)<10) { //  |-------> target


                      // nextInt(100) gives 0 to 99, so with GOOD_AIM_BORDER 70 the 29 rolls from
                      // 71 to 99 add 30 to aim x.
                      if(rand.nextInt(100)>GOOD_AIM_BORDER){
                          aimx = aimx+30; // dont do so good precise shot
                      }

                      // Copies for the posted task; startX and startY are read from the fields
                      // when that task runs.
                      int finalAimx = aimx;
                      int finalAimy = aimy;
                      handler.post(new Runnable() {
                          @Override
                          public void run() {
                              arena.rotatebow(MyARENA_ID, startX, startY, finalAimx, finalAimy);
                          }
                      });

                     // The arrow flies on its own thread; this thread returns to run and its
                     // ACTION_TIME sleep.
                     new Thread(new Arrow(ARROW_TYPE,arena, MyARENA_ID, TEAM, startX, startY, aimx, aimy, BOW_POWER,  DAMAGE, WALLGUN_DAMAGE)).start();
                      accurate = true;
                      stop = true;

                  }else {
                      // A candidate counts only if moving |diff| either way from the hero's x
                      // stays between the wall and the right limit.
                      if(Math.abs(diff)<closestDiff && me.getX()-Math.abs(diff)>border && me.getX()+Math.abs(diff)<right-10) { //  |-------> target):
                          closestDiff = Math.abs(diff);
                          closestX = triesAimX;
                          closestY = triesAimY;
                          moveAmountWin = diff;
                      }
                      triesAimX+=5;
                      if(triesAimX>=150){ // go back, new angle
                          triesAimX=0;
                          triesAimY-=5;
                          if(triesAimY<=80) stop = true;
                      }
                      iter++;
                      if(iter>=900) stop = true;

                  }

              }


                // If no candidate qualified, moveAmountWin and the kept offsets stay 0, so the
                // hero still takes one step (the do-while runs once) and shoots with a zero
                // offset.
                if(!accurate){ // cannot find path for shot, move to left/right to dodge vertical wall and then shoot
                    moveAmount = moveAmountWin;
                    int symbol;
                    // diff is target x + 10 minus the landing x, so a negative miss means the
                    // arrow landed right of that point and the hero walks left.
                    if(moveAmount<0){ // to left
                        symbol = -1;
                    }else{
                        symbol = 1;
                    }
                    int waits=0;
                    // One 1-unit heroWalk every 5 ms, repeated |moveAmount| times; a miss of -40
                    // gives 40 steps to the left.
                    do{
                        if(!ALIVE)
                            break;
                        int loc_symbol = symbol;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                arena.heroWalk(MyARENA_ID, loc_symbol );
                            }
                        });

                        try {
                                Thread.sleep(5);
                         } catch (InterruptedException e) {
                                             e.printStackTrace();
                         }


                        waits++;


                      }while(waits<Math.abs(moveAmount));

                    // The start is recomputed from the moved hero so that the kept offset is
                    // applied from the new spot.
                    startX = (int)me.getX()+me.getWidth()/2;
                    startY = (int)me.getY()+me.getHeight()/4;

                    if(rand.nextInt(100)>GOOD_AIM_BORDER){
                        closestX+=30; // dont do so good precise shot
                    }

                    // The bow turns toward the point that the fallback arrow flies to.
                    int finalAimx = startX+closestX;
                    int finalAimy = startY+closestY;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            arena.rotatebow(MyARENA_ID, startX, startY, finalAimx, finalAimy);
                        }
                    });
                    new Thread(new Arrow(ARROW_TYPE,arena, MyARENA_ID, TEAM, startX, startY, startX+closestX, startY+closestY, BOW_POWER,  DAMAGE, WALLGUN_DAMAGE)).start();

                }


          }else{ // aim to right

                // Mirror of the left branch: aim offsets run left of the start (0 to -145), and
                // the walk checks use the wall's left edge and 0.
                int border = (int)arena.concreteWall.getX();
                int right = 0;

              int closestX=0, closestY=0, moveAmountWin=0, moveAmount, closestDiff= 100000;
              boolean accurate=false;
              triesAimX=0;
              triesAimY=150;
              int iter=0;
              boolean stop = false;
              int aimx = 0, aimy = 0;

              while(!stop){

                aimx = startX + triesAimX;
                aimy = startY + triesAimY;
                int res = calculatePath(target, startX, startY, aimx, aimy);
                int diff = calculatePathNoWall(target, startX, startY, aimx, aimy);
                if(Math.abs(res)<10) { // no walls in the way

                    if(rand.nextInt(100)>GOOD_AIM_BORDER){
                        aimx = aimx+30; // dont do so good precise shot
                    }

                      int finalAimx = aimx;
                      int finalAimy = aimy;
                      handler.post(new Runnable() {
                        @Override
                        public void run() {
                            arena.rotatebow(MyARENA_ID, startX, startY, finalAimx, finalAimy);
                        }
                      });
                     new Thread(new Arrow(ARROW_TYPE, arena, MyARENA_ID, TEAM, startX, startY, aimx, aimy, BOW_POWER, DAMAGE, WALLGUN_DAMAGE)).start();
                      accurate = true;
                      stop = true;


                }else {
                      if(Math.abs(diff)<closestDiff && me.getX()-Math.abs(diff)<border && me.getX()+Math.abs(diff)>right ) { //  |-------> target):
                              closestDiff = Math.abs(diff);
                              closestX = triesAimX;
                              closestY = triesAimY;
                              moveAmountWin = diff;
                      }
                    triesAimX-=5;
                    if(triesAimX<=-150){ // go back, new angle
                        triesAimX=0;
                        triesAimY-=5;
                        if(triesAimY<=80) stop = true;
                    }
                    iter++;
                    if(iter>=900) stop = true;

                }



              }

              if(!accurate){ // cannot find path for shot, move to left/right to dodge vertical wall and then shoot (only if closest to target by closest position)
                  moveAmount = moveAmountWin;
                  int symbol;
                  if(moveAmount<0){ // to left
                        symbol = -1;
                  }else{
                      symbol = 1;

                  }

                  int waits=0; // move
                  do{
                        if(!ALIVE)
                            break;
                      int loc_symbol = symbol;
                        handler.post(new Runnable() {
                      @Override
                      public void run() {
                          arena.heroWalk(MyARENA_ID, loc_symbol );
                      }
                        });
                        try {
                                Thread.sleep(5);
                         } catch (InterruptedException e) {
                                             e.printStackTrace();
                         }
                      waits++;


                    }while(waits<Math.abs(moveAmount));

                  startX = (int)me.getX()+me.getWidth()/2;
                  startY = (int)me.getY()+me.getHeight()/4;

                  if(rand.nextInt(100)>GOOD_AIM_BORDER){
                        closestX+=30; // dont do so good precise shot
                  }

                  int finalAimx = startX+closestX;
                  int finalAimy = startY+closestY;
                  handler.post(new Runnable() {
                      @Override
                      public void run() {
                        arena.rotatebow(MyARENA_ID, startX, startY, finalAimx, finalAimy);
                      }
                  });
                    new Thread(new Arrow(ARROW_TYPE,arena, MyARENA_ID, TEAM, startX , startY , startX+closestX, startY+closestY, BOW_POWER,  DAMAGE, WALLGUN_DAMAGE)).start();

              }


        }

        // The boost arrow lasts one attack whichever branch fired it.
        ARROW_TYPE = 1; // restore BASIC AROW
    }

    /**
     * Steps a simulated flight until y passes the ground's top. Power is divided as an int before
     * conversion: a pull of -145 with BOW_POWER 18 gives -2610/150 = -17. Returns the smallest
     * signed miss of target x + 10 over the steps whose whole y equals target y, or 100000 if none
     * does. A step inside the wall's x span at or below its top returns the miss plus 100000.
     */
    private int calculatePath(int[] target,  int startX, int startY, int aimx, int aimy){ // return diff  from target x (negative means inaccurate shoot that need move point to left etc.)

        double x = startX;
        double y = startY;

        double xPower =  (startX - aimx) * BOW_POWER / 150;
        double yPower =  (startY - aimy) * BOW_POWER / 150;

        View wall = arena.getConcreteWall();
        View ground = arena.getGround();

        int diff = 100000;
        int best = 100000;
        double movx = 0, movy = 0;


        do {
            // Powers of magnitude 1 or more move at once; smaller ones build up in movx and movy
            // and apply once the sum reaches a whole unit, so slow arrows still advance.
            if (xPower <= -1.0d || xPower >= 1.0d) {
                x += xPower;
            }else {
                movx += xPower;
                if (movx >= 1 || movx <= -1) {
                    x += movx;
                    movx = 0;
                }

            }
            if (yPower <= -1.0d || yPower >= 1.0d) {
             y += yPower;
            } else {
                movy += yPower;

                if (movy >= 1 || movy <= -1) {
                    y += movy;
                    movy = 0;
                }
            }

            if ((int)x >= wall.getX() && (int)x <= wall.getX() +wall.getWidth()) {
                if((int)y >=wall.getY()){
                    return (target[0]-((int)x) + 100000);

                }
            }

            if (Math.abs((int)y - target[1])<1) {
                int diffb = (target[0] + 10) - ((int)x);
                if(Math.abs(diffb)< diff) {
                    diff = Math.abs(diffb);
                    best = diffb;

                }

            }

            // Gravity and wind are added each step, then 0.03 of drag pulls x power toward 0,
            // clamped so that drag alone never flips its sign.
            yPower += arena.getGravity();
            double v = xPower + arena.getWindforce();
            if (v > 0.0d) {
                xPower = v - 0.03d;
                if (xPower <= 0.0d) {
                    xPower = 0.0d;
                }
            } else {
                xPower = v - -0.03d;
                if (xPower >= 0.0d) {
                 xPower = 0.0d;

                }
            }

        }while (y <= ground.getY()) ;
        return(best);

    }

    /**
     * Same flight model without the wall stop. A target crossing counts only after the arrow has
     * once been more than 10 above the wall's top, and it needs y within 3 of target y instead of
     * an exact match.
     */
    private int calculatePathNoWall(int[] target, int startX, int startY, int aimx, int aimy){ // return diff  from target x (negative means inaccurate shoot that need move point to left etc.)

        double x = startX;
        double y = startY;

        double xPower =  (startX - aimx) * BOW_POWER / 150;
        double yPower =  (startY - aimy) * BOW_POWER / 150;

        View wall = arena.getConcreteWall();
        View ground = arena.getGround();

        int diff = 100000;
        boolean above_wall=false;
        int best=100000;
        double movx = 0, movy = 0;


        do {
            if (xPower <= -1.0d || xPower >= 1.0d) {
                x += xPower;
            }else {
                movx += xPower;
                if (movx >= 1 || movx <= -1) {
                    x += movx;
                    movx = 0;
                }

            }
            if (yPower <= -1.0d || yPower >= 1.0d) {
                y += yPower;
            } else {
                movy += yPower;

                if (movy >= 1 || movy <= -1) {
                    y += movy;
                    movy = 0;
                }
            }

            // Stays true once set, so crossings on the way down still count.
            if ((int)y < wall.getY()-10){
                above_wall = true;

            }

            if (above_wall==true && Math.abs((int)y - target[1])<3) {

                int diffb = (target[0] + 10)- ((int)x);
                if(Math.abs(diffb)< diff) {
                    diff = Math.abs(diffb);
                    best = diffb;

                }

            }

            yPower += arena.getGravity();
            double v = xPower + arena.getWindforce();
            if (v > 0.0d) {
                xPower = v - 0.03d;
                if (xPower <= 0.0d) {
                    xPower = 0.0d;
                }
            } else {
                xPower = v - -0.03d;
                if (xPower >= 0.0d) {
                    xPower = 0.0d;

                }
            }

        }while(y <= ground.getY());

        return(best);

    }

    /**
     * Coins gained during play add up here; a negative amount lowers the total.
     */
    public void addCoin(int amount){
        NEW_COINS+=amount;
    }
    public int getCoins(){
        return NEW_COINS;
    }

    /**
     * Changes only the count; updateUIArrows refreshes the label.
     */
    public void addArrows(int amount){
        ARROWS+=amount;
    }

    /**
     * Uses the label built by loadUiBoost.
     */
    public void updateUIArrows(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                arrowStackDisplay.setText("Arrows: "+ARROWS);
            }
        });
    }
    /**
     * Type 1 sets the border to 0, so nearly every shot is spoiled; any other type restores the
     * stat from myStat[13].
     */
    public void modifyAim(int type){
         if(type==1){
             GOOD_AIM_BORDER=0;
         }else{
             GOOD_AIM_BORDER=myStat[13];
         }
    }

    /**
     * Puts the boost into the first empty slot among 0 to 2, and drops it if all three are full.
     * The slot image changes only when this hero is the arena's UI hero.
     */
    public void addSpecialBoost(int id){
        for(int i =0; i<3; i++){
                if(specialBoosts[i]==0){
                    specialBoosts[i] = id;
                    if(MyARENA_ID==arena.UI_HERO_PTR){
                        int loc_id = i;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                   boosBackgroundChange(loc_id, false, id);
                                   }
                        });

                    }
                    break;
                }
        }

    }

    public int getDamageArea(){
        return (DAMAGE_AREA);
    }



    /**
     * Registers this hero directly, without the worker thread's delays, builds the boost bar and
     * returns the arena id.
     */
    public int addUIhero(Arena ar){
        this.arena = ar;


        MyARENA_ID = arena.addhero(meC, TEAM, NAME, SKIN, BOWSKIN);
        loadUiBoost();

        return MyARENA_ID;

    }
    public void uiJump(){
        if(arena.GAME_PAUSED==false)
            arena.heroJump(MyARENA_ID);
    }

    /**
     * Unlike uiJump, this also tolerates a null arena.
     */
    public void uiWalk(int dir){
        if(arena!=null && arena.GAME_PAUSED==false)
            arena.heroWalk(MyARENA_ID, dir);
    }

    /**
     * The drag offsets are added to the hero's top center, not to the quarter-height origin that
     * attack uses. A shot needs the bow reloaded and at least one arrow; it spends a chosen arrow
     * boost, uses one arrow and starts a ReloadBowTimer thread. With no arrows it calls buyArrows
     * instead.
     */
    public void uiShoot(int arrowTargetx, int arrowTargety){
        // player shoot at point
        if(arena.GAME_PAUSED==true)
            return;
        if(RELOADED==false)
            return;
        if(ARROWS>0){

            // Cleared before the shot, so taps during the reload return at the check above.
            RELOADED = false;
            me = arena.getHero(MyARENA_ID); // feasible pointer to my hero
            int startx = (int)me.getX() + me.getWidth()/2;
            int starty = (int)me.getY();

             int aimx = startx+arrowTargetx;
             int aimy = starty+arrowTargety;

            if(SELECTED_BOOST!=-1){ // boost action selected
                if(specialBoosts[SELECTED_BOOST]>2 && specialBoosts[SELECTED_BOOST]<7 ){ // if selected any arrow
                    ARROW_TYPE = specialBoosts[SELECTED_BOOST];
                    specialBoosts[SELECTED_BOOST] = 0;
                    SELECTED_BOOST = -1;
                    initializeBoost(); // reset boost display
                }
            }
            new Thread(new Arrow(ARROW_TYPE,arena, MyARENA_ID, TEAM, startx, starty, aimx, aimy, BOW_POWER,  DAMAGE, WALLGUN_DAMAGE)).start();
            ARROWS--;
            updateUIArrows();
            ReloadBowTimer reb = new ReloadBowTimer(meC, RELOAD_TIME);
            new Thread(reb).start();

            ARROW_TYPE = 1; // restore BASIC AROW
        }else{
            // buy arrows
             arena.buyArrows();
        }

    }

    public int[] getBoostArray(){
        return (specialBoosts);
    }

    View.OnClickListener selectBoost;
    TextView arrowStackDisplay;
    View UIStack1, UIStack2, UIStack3, UIStack4;
    ConstraintLayout controlsLay;
    /**
     * Builds the arrow label and four boost slots in controlsLay. Sizes come from the layout's
     * current width and height, so the layout must already be laid out.
     */
    private void loadUiBoost(){

         selectBoost = new View.OnClickListener() { // select or deselect a boost slot
            public void onClick(View v) {
                int[] boosts = getBoostArray();
                // Each slot view carries its slot index as its tag, so the listener is shared by
                // all four slots.
                int id = (int)v.getTag();
                if(boosts[id]==0) return; // no boost in the boost location

                // Tapping the chosen slot again deselects it and hides any shield placement area.
                if( SELECTED_BOOST ==id){ // toggle off
                    boosBackgroundChange(id, false, boosts[id]);
                     SELECTED_BOOST = -1;
                     cancelShield();
                }else{ // swap boost
                    for(int i=0; i<boosts.length; i++){
                        if(i==id){
                             boosBackgroundChange(i, true, boosts[i]);
                        }else{
                             boosBackgroundChange(i, false, boosts[i]);
                        }

                    }

                    SELECTED_BOOST = id;
                    cancelShield();
                    // A shield is placed later through addShield; here the team's placement area
                    // is only shown.
                    if(boosts[SELECTED_BOOST ]==7){ // if selected shield
                          arena.showShieldsArea(TEAM);
                    }

                }

            }
        };

        /////////////////////////////////
         Context ctx = MainActivity.context;


        controlsLay = ((Activity) ctx).findViewById(R.id.controlsLay);
        int ww = controlsLay.getWidth();
        int hh = controlsLay.getHeight();
        // Slots are squares of 80% of the bar height. With ww 1000 and hh 100: size 80, total 350,
        // start 325, slots at x 325, 415, 505 and 595, y 16.
        int lyaout_size = (80*hh)/100;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(lyaout_size, lyaout_size);
        int arrowIcons = (lyaout_size*4+30)/* total width: four icons and three 10px gaps */;
        int stackStart = ww/2 - arrowIcons/2; // stack starting point
        int totalStack = stackStart;
        arrowStackDisplay = new TextView(ctx);
        arrowStackDisplay.setText("Arrows: "+ARROWS);
        arrowStackDisplay.setY(hh-lyaout_size-4);

        arrowStackDisplay.setTextColor(Color.WHITE);
        arrowStackDisplay.setTextSize(15.0f);
        controlsLay.addView(arrowStackDisplay);
        // The label's width is known only after layout, so its x is set in a posted task, placing
        // its right end 10 left of the first slot.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int width = arrowStackDisplay.getWidth();
                arrowStackDisplay.setX((stackStart-width-10));
            }
        });


        UIStack1 = new View(ctx);
        UIStack1.setBackgroundColor(Color.parseColor("#88000000"));
        UIStack1.setY(hh-lyaout_size-4);
        UIStack1.setX(totalStack);
        UIStack1.setOnClickListener(selectBoost);
        UIStack1.setTag(0);

        controlsLay.addView(UIStack1, lp);

        totalStack+=lyaout_size+10;

        UIStack2 = new View(ctx);
        UIStack2.setBackgroundColor(Color.parseColor("#88000000"));
        UIStack2.setY(hh-lyaout_size-4);
        UIStack2.setX(totalStack);
        UIStack2.setOnClickListener(selectBoost);
        UIStack2.setTag(1);


        controlsLay.addView(UIStack2, lp);

        totalStack+=lyaout_size+10;

        UIStack3 = new View(ctx);
        UIStack3.setBackgroundColor(Color.parseColor("#88000000"));
        UIStack3.setY(hh-lyaout_size-4);
        UIStack3.setX(totalStack);
        UIStack3.setOnClickListener(selectBoost);
        UIStack3.setTag(2);

        controlsLay.addView(UIStack3, lp);

        totalStack+=lyaout_size+10;

        UIStack4 = new View(ctx);
        // Slot 4 starts with the locked image, which boosBackgroundChange also shows whenever that
        // slot is empty.
        UIStack4.setBackgroundResource(R.mipmap.lockedboost);
        UIStack4.setY(hh-lyaout_size-4);
        UIStack4.setX(totalStack);
        UIStack4.setOnClickListener(selectBoost);
        UIStack4.setTag(3);

        controlsLay.addView(UIStack4, lp);


    }

    /**
     * Maps a slot index to its view (UIStack1 for an unknown index) and sets its image: the empty
     * look for type 0, or the selected or plain image for types 3 to 7. Any other type leaves the
     * image as it is.
     */
    private void boosBackgroundChange(int id, boolean sel, int type){

         View stack = UIStack1;

         if (id == 0) {
            stack = UIStack1;
         } else if (id == 1) {
            stack = UIStack2;
         } else if (id == 2) {
            stack = UIStack3;
         } else if (id == 3) {
            stack = UIStack4;
         }


        if(type==0){ // no action available
             if(id==3) {
                 stack.setBackgroundResource(R.mipmap.lockedboost);
             }else {
                 stack.setBackgroundColor(Color.parseColor("#88000000"));
             }
             return;
        }

        if(sel){
            if(type==3){
                stack.setBackgroundResource(R.mipmap.smartarrowsel);
            }else if(type==4){
                stack.setBackgroundResource(R.mipmap.explosivesel);
            }else if(type==5){
                stack.setBackgroundResource(R.mipmap.firearrowsel);
            }else if(type==6){
                stack.setBackgroundResource(R.mipmap.penetratesel);
            }else if(type==7){
                stack.setBackgroundResource(R.mipmap.bricksel);
            }

        }else{
            if(type==3){
                stack.setBackgroundResource(R.mipmap.smartarnosel);
            }else if(type==4){
                stack.setBackgroundResource(R.mipmap.explosivenosel);
            }else if(type==5){
                stack.setBackgroundResource(R.mipmap.firearrownosel);
            }else if(type==6){
                stack.setBackgroundResource(R.mipmap.penetratenosel);
            }else if(type==7){
                stack.setBackgroundResource(R.mipmap.bricknosel);
            }
        }
    }

    /**
     * Clears the selection and redraws all four slots unselected from their current contents.
     */
    private void initializeBoost(){
        SELECTED_BOOST = -1;
        for(int i =0; i<specialBoosts.length; i++){
             boosBackgroundChange(i, false, specialBoosts[i]);
        }

    }

    /**
     * Expects SELECTED_BOOST to hold the shield's slot. It empties that slot, redraws the bar,
     * places a shield of SHIELD_DURAB at the given point and hides the placement area.
     */
    public void addShield(int x, int y){ // selected shield for team
        specialBoosts[SELECTED_BOOST] = 0;
        SELECTED_BOOST = -1;
        initializeBoost();
        arena.addShield(TEAM, SHIELD_DURAB, x, y);
        cancelShield();
    }
    /**
     * Hides the placement area that the slot listener shows for a shield.
     */
    private void cancelShield(){
        arena.eraseShielArea();

    }

}
