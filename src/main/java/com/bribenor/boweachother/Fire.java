/*
 * Runs a burning area on its own thread against whichever of Arena or BTMasterArena its
 * constructor received. It first posts addFire to the handler's thread to get an id. It then deals
 * fireDamage every 150 ms for 54 ticks (8100 ms counted), and finally posts removeFire. For the
 * solo arena it waits in 500 ms steps while the game is paused, and that time is not counted.
 */
package com.bribenor.boweachother;

import android.os.Handler;

public class Fire implements Runnable {
    Arena arena;
    BTMasterArena BTarena;
    Handler handler;
    // Set on the main thread and read on this one; -1 until addFire has run.
    volatile int myArrenaID = -1;
    int[] xy;
    private int DAMAGE_AREA;

    public Fire(Arena current, int[] xy, int damageArea){
        arena = current;
        // new Handler() binds to the looper of the thread that builds this object, so construction
        // must happen on a looper thread; every post goes there.
        handler = new Handler();
        this.xy = xy;
        DAMAGE_AREA = damageArea;
    }
    public Fire(BTMasterArena current, int[] xy, int damageArea){
        BTarena = current;
        handler = new Handler();
        this.xy = xy;
        DAMAGE_AREA = damageArea;
    }

    public void run() {
        int elapsed = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (arena != null) {
                    myArrenaID = arena.addFire(xy,DAMAGE_AREA);
                }
                if (BTarena != null) {
                    myArrenaID = BTarena.addFire(xy, DAMAGE_AREA);
                }
            }
        });
        do {
            if (arena != null) {
                do {
                    // Pause time is not added to elapsed, so a paused fire lasts longer in real
                    // time.
                    if (!arena.GAME_PAUSED) break;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                while (arena.GAME_PAUSED);
            }
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Ticks that run before the id arrives deal no damage but still count toward the 8000.
            if (arena != null && myArrenaID != -1) {
                arena.fireDamage(myArrenaID);
            }
            if (BTarena != null && myArrenaID != -1) {
                BTarena.fireDamage(myArrenaID);
            }
            elapsed += 150;
        }
        while (elapsed < 8000);
        // Both posts share one queue, so addFire has always run before this removal uses the id.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (arena != null) {
                    arena.removeFire(myArrenaID);
                }
                if (BTarena != null) {
                    BTarena.removeFire(myArrenaID);
                }
            }
        });
    }
}
