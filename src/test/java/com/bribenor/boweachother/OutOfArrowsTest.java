/*
 * Covers the pause shown when the player shoots with an empty quiver, and both ways out of it: a
 * rewarded ad that refills the arrows, and the menu button that leaves through an interstitial ad.
 */
package com.bribenor.boweachother;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class OutOfArrowsTest extends GameTest {

    private MainActivity activity;

    /** Starts a level with no arrows and shoots: the game offers arrows for an ad. */
    private Arena emptyQuiver() throws Exception {
        // Zero arrows are saved before launch, so the level starts with an empty quiver.
        save("ArrowStack", "0");
        activity = GameHost.launch();
        Arena arena = startLevel(activity, 1);
        assertEquals("Arrows: 0", MainActivity.uiHero.arrowStackDisplay.getText().toString());
        touch(arena.aim_matrix, MotionEvent.ACTION_DOWN, 150, 150);
        touch(arena.aim_matrix, MotionEvent.ACTION_UP, 250, 100);
        // A shot with no arrows pauses the game.
        assertTrue(arena.GAME_PAUSED);
        return arena;
    }

    @Test
    public void rewardedAdBuysArrowsAndTheLabelShowsThem() throws Exception {
        Arena arena = emptyQuiver();
        arena.darkLay.getChildAt(2).performClick(); // buy arrows
        GameHost.run(50);
        // The overlay is detached, and the label goes from 0 to RewardedAd.REWARD_AMOUNT.
        assertEquals(null, arena.darkLay.getParent());
        assertEquals("Arrows: " + RewardedAd.REWARD_AMOUNT, MainActivity.uiHero.arrowStackDisplay.getText().toString());
    }

    @Test
    public void menuButtonLeavesTheLevelThroughAnInterstitialAd() throws Exception {
        Arena arena = emptyQuiver();
        arena.darkLay.getChildAt(3).performClick(); // main menu
        GameHost.run(300);
        assertTrue(arena.GAME_END);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainMenu).getVisibility());
        // The interstitial ad is confirmed only through its log line under the tag TAG.
        assertTrue(ShadowLog.getLogsForTag("TAG").stream().anyMatch(log -> log.msg.equals("The ad was shown.")));
    }
}
