/*
 * Checks what a single-player level pays and unlocks when it ends, by emptying a life bar with a
 * large negative change and then reading the save files.
 */
package com.bribenor.boweachother;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class EndOfLevelTest extends GameTest {

    @Test
    public void winAtTheHighestLevelUnlocksTheNextAndSavesTheCoins() throws Exception {
        save("myCoins", "1000");
        MainActivity activity = GameHost.launch();
        Arena arena = startLevel(activity, 1);
        // With the two heroes at indices 0 and 1, the opponent is 1 - UI_HERO_PTR.
        int opponent = 1 - arena.UI_HERO_PTR;
        arena.manageLifeBars(opponent, -100000);
        GameHost.run(100);
        assertTrue(arena.GAME_END);
        // With no UNLOCKED_LEVEL saved, level 1 is the highest unlocked level, so a win unlocks
        // level 2 both in memory and in the save file.
        assertEquals(2, MainActivity.unlockedLevel);
        assertEquals("2", saved("UNLOCKED_LEVEL"));

        int collected = MainActivity.uiHero.getCoins();
        arena.darkLay.getChildAt(5).performClick(); // main menu
        GameHost.run(300);
        // Coins are saved only when leaving through the menu: the 1000 already saved, plus the
        // collected coins, plus 65 and 50 for a win at the highest level. For example, 12
        // collected gives 1127.
        assertEquals(String.valueOf(1000 + collected + 65 + 50), saved("myCoins"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainMenu).getVisibility());
        assertEquals(0, arena.arena.getChildCount());
    }

    @Test
    public void defeatSavesOnlyTheCollectedCoins() throws Exception {
        save("myCoins", "1000");
        MainActivity activity = GameHost.launch();
        Arena arena = startLevel(activity, 1);
        arena.manageLifeBars(arena.UI_HERO_PTR, -100000);
        GameHost.run(100);
        assertTrue(arena.GAME_END);
        assertEquals(1, MainActivity.unlockedLevel);

        int collected = MainActivity.uiHero.getCoins();
        arena.darkLay.getChildAt(5).performClick();
        GameHost.run(300);
        // A defeat adds nothing beyond the collected coins.
        assertEquals(String.valueOf(1000 + collected), saved("myCoins"));
    }

    @Test
    public void winBelowTheHighestLevelPaysNoLevelBonus() throws Exception {
        save("UNLOCKED_LEVEL", "3");
        MainActivity activity = GameHost.launch();
        Arena arena = startLevel(activity, 1);
        arena.manageLifeBars(1 - arena.UI_HERO_PTR, -100000);
        GameHost.run(100);
        assertEquals(3, MainActivity.unlockedLevel);
        int collected = MainActivity.uiHero.getCoins();
        arena.darkLay.getChildAt(5).performClick();
        GameHost.run(300);
        // No coins were saved beforehand, so the total is the collected coins plus 50, without the
        // 65.
        assertEquals(String.valueOf(collected + 50), saved("myCoins"));
    }
}
