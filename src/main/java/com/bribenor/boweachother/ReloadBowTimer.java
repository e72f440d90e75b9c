/*
 * Sleeps for reloadTime milliseconds on the thread that runs it, then sets RELOADED on whichever
 * owner the constructor received. Each constructor fills in only one owner, so exactly one flag is
 * set and the other references stay null.
 */
package com.bribenor.boweachother;

public class ReloadBowTimer implements Runnable{
    int reloadTime;
    AIHero hero;
    BTMasterArena host;
    ClientReceiverThread cl;
    int ViewID;

    public ReloadBowTimer(AIHero hero, int reloadTime){
        this.hero = hero;
        this.reloadTime  = reloadTime;
    }
    public ReloadBowTimer(BTMasterArena host, int reloadTime){
        this.host = host;
        this.reloadTime = reloadTime;
    }

    public ReloadBowTimer(ClientReceiverThread cl, int reloadTime){
        this.cl = cl;
        this.reloadTime = reloadTime;
    }


    @Override
    public void run() {
        try {
            // An interrupt ends the wait early, and the owner is still marked as reloaded.
            Thread.sleep(reloadTime);
        } catch (InterruptedException e) {e.printStackTrace();}
        if(hero!=null){
            hero.RELOADED = true;
        }
        if(host!=null){
            host.RELOADED = true;
        }
        if(cl!=null){
            cl.RELOADED = true;
        }
    }
}
