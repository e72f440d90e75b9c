/*
 * Shows one screen of the activity at a time. The constructor looks up nine layouts through
 * MainActivity.context, which must be an Activity whose views are already inflated, and opens the
 * main menu. changeLayTo hides every layout and then shows those for a preset: 1 menu, 2 levels, 3
 * arena with overlay and controls, 4 upgrades, 5 Bluetooth lobby, 6 settings, 7 policy popup. It
 * also starts the MenuAnimation thread for the menu and stops it for the arena.
 */
package com.bribenor.boweachother;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

public class LayoutManager {
    ConstraintLayout mainMenu;
    ConstraintLayout soloLevels;
    ConstraintLayout upgradeLay;
    ConstraintLayout arena;
    ConstraintLayout arenaOVERLAY;
    ConstraintLayout controlsLay;
    ConstraintLayout bluetoothLobby;
    ConstraintLayout settings;
    ConstraintLayout policyPopUp;
    /**
     * 0 means nothing shown yet, so the constructor's changeLayTo(1) is not skipped.
     */
    int layKey;
    Context context;
    MenuAnimation backAnim;

    public LayoutManager(){
        context = MainActivity.context;
        layKey = 0;
        mainMenu = ((Activity)context).findViewById(R.id.mainMenu);
        soloLevels = ((Activity)context).findViewById(R.id.levels);
        upgradeLay = ((Activity)context).findViewById(R.id.upgradesLay);
        arena = ((Activity)context).findViewById(R.id.arenaLay);
        arenaOVERLAY = ((Activity)context).findViewById(R.id.arenaOVERLAY);
        controlsLay = ((Activity)context).findViewById(R.id.controlsLay);
        bluetoothLobby = ((Activity)context).findViewById(R.id.btLobbyLay);
        settings = ((Activity)context).findViewById(R.id.settingsLay);
        policyPopUp = ((Activity)context).findViewById(R.id.prominentDisclosure);
        changeLayTo(1);
    }

    public void changeLayTo(int preset){
        // Asking for the current preset does nothing, which is why resume() resets layKey first.
        if(preset!= layKey){
            mainMenu.setVisibility(View.INVISIBLE);
            soloLevels.setVisibility(View.INVISIBLE);
            upgradeLay.setVisibility(View.INVISIBLE);
            arena.setVisibility(View.INVISIBLE);
            arenaOVERLAY.setVisibility(View.INVISIBLE);
            controlsLay.setVisibility(View.INVISIBLE);
            bluetoothLobby.setVisibility(View.INVISIBLE);
            settings.setVisibility(View.INVISIBLE);
            policyPopUp.setVisibility(View.INVISIBLE);
            // A preset outside 1 to 7 leaves every layout hidden but is still recorded as current.
            switch (preset){
                case 1:
                    mainMenu.setVisibility(View.VISIBLE);
                    // Leaving for the menu discards whatever the level screen had built.
                    soloLevels.removeAllViews();
                    // At most one animation thread is started; presets 2 and 4 to 7 leave it
                    // running, and only preset 3 stops it.
                    if(backAnim==null) {
                        backAnim = new MenuAnimation();
                        new Thread(backAnim).start();
                    }
                    break;
                case 2:
                    soloLevels.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    arena.setVisibility(View.VISIBLE);
                    arenaOVERLAY.setVisibility(View.VISIBLE);
                    controlsLay.setVisibility(View.VISIBLE);
                    if(backAnim!=null) {
                        backAnim.close();
                    }
                    // Dropping the reference lets the next visit to the menu start a new
                    // animation.
                    backAnim = null;
                    break;
                case 4:
                    upgradeLay.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    bluetoothLobby.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    settings.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    policyPopUp.setVisibility(View.VISIBLE);
                    break;
            }
            layKey = preset;
        }
    }
    public int getCurrentLay(){
        return layKey;
    }
    /**
     * Resetting layKey forces changeLayTo to reapply visibility for the same preset, and for the
     * menu to start an animation if none exists.
     */
    public void resume(){
        int previousLay = layKey;
        layKey = 0;
        changeLayTo(previousLay);
    }
}
