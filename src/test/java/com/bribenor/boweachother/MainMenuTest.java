package com.bribenor.boweachother;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void startShowsMenuWithStoredNameAndFadesButtonsIn() throws Exception {
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("USERNAME", Context.MODE_PRIVATE)) {
            out.write("Robin".getBytes());
        }
        MainActivity activity = GameHost.launch();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainMenu).getVisibility());
        assertEquals("Robin", MainActivity.username);
        assertEquals("Robin", ((TextView) activity.findViewById(R.id.usernameText)).getText().toString());
        int[] buttons = {R.id.singleBtn, R.id.blueButton, R.id.upgradesBTN, R.id.settings, R.id.leave};
        for (int id : buttons) assertEquals(0f, activity.findViewById(id).getAlpha(), 0f);

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        for (int id : buttons) assertEquals(1f, activity.findViewById(id).getAlpha(), 0f);
        GameHost.stop();
    }
}
