/*
 * Repeats a hero's walk step while a movement button is held, for a local arena, a Bluetooth
 * master arena or a Bluetooth slave. run() loops on its own thread about every 16 ms until stop()
 * clears the volatile PRESSED flag, and the step grows the longer the button is held. The arena
 * variants post heroWalk to the main thread, while the slave sends a WALK message instead.
 */
package com.bribenor.boweachother;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;

public class ButtonMotion implements Runnable {
    /**
     * The sign of direction sets the walking direction of every step. ID is the hero moved in the
     * two arenas; the slave uses its UI_HERO_PTR instead.
     */
    int direction,ID;
    Arena arena;
    BTMasterArena BTarenaRef;
    BTSlaveArena BTslaveArena;

    private volatile boolean PRESSED = true;
    Handler handler = new Handler(Looper.getMainLooper());
    ButtonMotion(Arena arena1,int dir,int id){
        arena=arena1;
        direction= dir;
        ID=id;
    }
    ButtonMotion(BTMasterArena arena1,int dir,int id){
        BTarenaRef=arena1;
        direction= dir;
        ID=id;
    }
    ButtonMotion(BTSlaveArena arena1,int dir,int id){
        BTslaveArena=arena1;
        direction= dir;
        ID=id;
    }

    public void run(){
        Date d1,d2;
        d1 = new Date();
        int DIST = 2;
        // As a do-while, this loop sends at least one step even if stop() ran before run()
        // started.
        do{
            d2 = new Date();
            // speed up the longer the button is held
            int i= (int) (d2.getTime()-d1.getTime());
            // The step is 2 for the first 300 ms, 5 from then on, and 10 from 2000 ms. Between
            // 1500 and 2000 ms it stays 5, because DIST is never reset. For example, holding 1 s
            // with direction -1 gives a step of -5.
            if(i>300 && i<1500)
                DIST=5;
            if(i>=2000)
                DIST=10;

            final int step=DIST*direction;
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (arena != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        arena.heroWalk(ID, step);
                    }
                });
            }
            if (BTarenaRef != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BTarenaRef.heroWalk(ID,step);
                    }
                });
            }
            if (BTslaveArena != null) {
                // The message joins WALK, the hero pointer, the signed step and a full stop with
                // no separators, so pointer 1 and step -5 give WALK1-5.
                BTslaveArena.sendMessage("WALK" + BTslaveArena.UI_HERO_PTR + step + ".");
            }
        }while(PRESSED);
    }

    public void stop(){
        PRESSED = false;
    }
}
