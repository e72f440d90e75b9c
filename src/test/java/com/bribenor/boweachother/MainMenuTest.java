/*
 * Checks the main menu right after launch: the stored name, the buttons' fade-in, the sound player
 * released on a click, and the privacy policy link starting a view intent.
 */
package com.bribenor.boweachother;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

public class MainMenuTest extends GameTest {

    @Test
    public void startShowsMenuWithStoredNameAndFadesButtonsIn() throws Exception {
        save("USERNAME", "Robin");
        MainActivity activity = GameHost.launch();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainMenu).getVisibility());
        assertEquals("Robin", MainActivity.username);
        assertEquals("Robin", ((TextView) activity.findViewById(R.id.usernameText)).getText().toString());
        int[] buttons = {R.id.singleBtn, R.id.blueButton, R.id.upgradesBTN, R.id.settings, R.id.leave};
        // At launch every button is still fully transparent.
        for (int id : buttons) assertEquals(0f, activity.findViewById(id).getAlpha(), 0f);

        // After the main looper idles for 1.1 seconds, every button is opaque, so the fade
        // finishes within that time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        for (int id : buttons) assertEquals(1f, activity.findViewById(id).getAlpha(), 0f);
    }

    @Test
    public void aButtonsClickReleasesThePlayerBeforeIt() throws Exception {
        MainActivity activity = GameHost.launch();
        MediaPlayer before = MainActivity.sound.mp;
        activity.findViewById(R.id.settings).performClick();
        // The click releases the player that was current before it, leaving that player in the END
        // state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
    }

    @Test
    public void privacyPolicyLinkOpensThePolicy() throws Exception {
        MainActivity activity = GameHost.launch();
        TextView policy = activity.findViewById(R.id.ppolicy);
        URLSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.getText().length(), URLSpan.class);
        // The policy text must carry exactly one URLSpan.
        assertEquals(1, links.length);
        // The started intent is captured by Robolectric rather than opening anything.
        links[0].onClick(policy);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://policy-host.example/apps", opened.getDataString());
    }
}
