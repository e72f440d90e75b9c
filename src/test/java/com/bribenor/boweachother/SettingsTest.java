/*
 * Drives the settings screen through MainActivity's views: it opens the panel, types a name, picks
 * a movement style and saves, then reads the result back from the activity, its fields and the
 * saved values. The first test stops and relaunches the host between saving and checking. The
 * other two stay within one launch, one for how names are trimmed or replaced and one for how each
 * style shows its walk buttons.
 */
package com.bribenor.boweachother;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class SettingsTest extends GameTest {

    @Test
    public void nameAndMovementStyleComeBackAfterARestart() throws Exception {
        MainActivity activity = GameHost.launch();
        // The settings panel must be showing before the name field and style labels are used.
        activity.findViewById(R.id.settings).performClick();
        View settings = activity.findViewById(R.id.settingsLay);
        assertEquals(View.VISIBLE, settings.getVisibility());

        ((TextView) activity.findViewById(R.id.usernameText)).setText("Archer");
        // This label is the second of the three styles, so movePreference must read 2 after the
        // restart.
        withText(settings, "Buttons (left)").performClick();
        withText(settings, "Save").performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainMenu).getVisibility());

        // Stopping and launching again makes the checks below run against a freshly created
        // activity, not the one that saved.
        GameHost.stop();
        MainActivity restarted = GameHost.launch();
        assertEquals("Archer", MainActivity.username);
        assertEquals("Archer", ((TextView) restarted.findViewById(R.id.usernameText)).getText().toString());
        assertEquals(2, restarted.movePreference);
        // Style 2 shows mLeft1 and mRight1, as the table in eachStyleShowsItsWalkButtons also
        // requires.
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.mRight1).getVisibility());
    }

    @Test
    public void longNameKeepsItsFirst27CharactersAndEmptyNameSavesPlayer() throws Exception {
        MainActivity activity = GameHost.launch();
        TextView name = activity.findViewById(R.id.usernameText);
        View settings = activity.findViewById(R.id.settingsLay);

        // Forty characters: only the 26 capitals plus "0" are expected to be stored.
        name.setText("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcd");
        withText(settings, "Save").performClick();
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZ0", saved("USERNAME"));

        // An empty name is not stored as empty but replaced by "Player".
        name.setText("");
        withText(settings, "Save").performClick();
        assertEquals("Player", saved("USERNAME"));
    }

    @Test
    public void eachStyleShowsItsWalkButtons() throws Exception {
        MainActivity activity = GameHost.launch();
        View settings = activity.findViewById(R.id.settingsLay);
        // Label order matches movePreference values 1 to 3, so index style expects style + 1.
        String[] labels = {"Device Rotation", "Buttons (left)", "Buttons (right)"};
        // visibility of mLeft1, mRight1, mLeft2, mRight2 for each style
        boolean[][] shown = {{false, false, false, false}, {true, true, false, false}, {false, false, true, true}};
        int[] buttons = {R.id.mLeft1, R.id.mRight1, R.id.mLeft2, R.id.mRight2};
        // For example, pass 2 clicks "Buttons (right)" and expects only mLeft2 and mRight2
        // visible; hidden buttons must be INVISIBLE, not GONE.
        for (int style = 0; style < 3; style++) {
            withText(settings, labels[style]).performClick();
            assertEquals(style + 1, activity.movePreference);
            for (int b = 0; b < 4; b++) {
                assertEquals(labels[style] + " " + b, shown[style][b] ? View.VISIBLE : View.INVISIBLE,
                        activity.findViewById(buttons[b]).getVisibility());
            }
        }
    }
}
