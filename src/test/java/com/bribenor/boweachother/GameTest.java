package com.bribenor.boweachother;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/** What the game's tests share: the start from GameHost, a finger, and the game's save files. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    @After
    public void stopGame() {
        GameHost.stop();
    }

    /** Opens the story levels, starts this one and waits until the AI heroes have taken their places. */
    static Arena startLevel(MainActivity activity, int level) throws InterruptedException {
        activity.findViewById(R.id.singleBtn).performClick();
        tap(withText(activity.findViewById(R.id.levels), "LEVEL " + level));
        GameHost.run(1500);
        return MainActivity.arena;
    }

    /** Runs the game until the condition holds, for five seconds at most: its threads take their time. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) GameHost.run(50);
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
    }

    static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The first view under root whose text is exactly text. */
    static <T extends View> T withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return (T) found;
            }
        }
        return null;
    }

    static void save(String file, String value) throws IOException {
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(file, Context.MODE_PRIVATE)) {
            out.write(value.getBytes());
        }
    }

    static String saved(String file) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(RuntimeEnvironment.getApplication().openFileInput(file)))) {
            return in.readLine();
        }
    }
}
