/*
 * Checks the story level picker with levels up to 8 unlocked. The test opens the picker from the
 * main menu and finds the 36 level labels and the pages holding them. It turns pages with the
 * tagged arrows and taps a locked level. Last it taps the first child to go back, which must empty
 * the picker.
 */
package com.bribenor.boweachother;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

public class StoryLevelsTest extends GameTest {

    /** The level picker's child with this tag: 1 is the next-page arrow, 2 the previous-page one. */
    private static View arrow(ViewGroup levels, int tag) {
        // Returns the first child whose tag equals the boxed number; a null or non-Integer tag
        // never matches, and no match gives null.
        for (int i = 0; i < levels.getChildCount(); i++) {
            if (Integer.valueOf(tag).equals(levels.getChildAt(i).getTag())) return levels.getChildAt(i);
        }
        return null;
    }

    @Test
    public void onlyUnlockedLevelsReactPagesTurnAndBackReturns() throws Exception {
        // Level 9 stays locked with this value, while levels 7 and 8 remain open.
        save("UNLOCKED_LEVEL", "8");
        MainActivity activity = GameHost.launch();
        activity.findViewById(R.id.singleBtn).performClick();
        ViewGroup levels = activity.findViewById(R.id.levels);
        assertEquals(View.VISIBLE, levels.getVisibility());
        for (int level = 1; level <= 36; level++) assertNotNull(withText(levels, "LEVEL " + level));
        // LEVEL 1 and LEVEL 7 sit in different parents, so each page holds six levels.
        View firstPage = (View) withText(levels, "LEVEL 1").getParent();
        View secondPage = (View) withText(levels, "LEVEL 7").getParent();
        assertEquals(View.GONE, secondPage.getVisibility());

        tap(arrow(levels, 1));
        // Page visibility is checked only after the host is run for 300.
        GameHost.run(300);
        assertEquals(View.VISIBLE, secondPage.getVisibility());
        assertEquals(View.GONE, firstPage.getVisibility());

        // A locked level must start no arena and leave layout 2 showing.
        tap(withText(levels, "LEVEL 9"));
        assertNull(MainActivity.arena);
        assertEquals(2, MainActivity.layHandle.getCurrentLay());

        tap(arrow(levels, 2));
        GameHost.run(300);
        assertEquals(View.VISIBLE, firstPage.getVisibility());
        assertEquals(View.GONE, secondPage.getVisibility());

        // Child 0 acts as the back control.
        tap(levels.getChildAt(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainMenu).getVisibility());
        assertEquals(0, levels.getChildCount());
    }
}
