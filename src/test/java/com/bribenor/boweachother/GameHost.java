package com.bribenor.boweachother;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The game's start in its host: Robolectric stands in for the Android device. It registers the
 * raw sounds with the media player, creates MainActivity as Android would, lets it run about two
 * seconds and writes what the screen shows to target/screen.png. Run: mvn -B -q test -Dtest=GameHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameHost {

    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        run(2000);
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        stop();
    }

    /** Registers every raw sound, so that MediaPlayer.create finds it, and starts the game. */
    static MainActivity launch() throws Exception {
        for (Field sound : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.bribenor.boweachother/" + sound.getInt(null)),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lets the main looper and the game's own threads run for about ms milliseconds. */
    static void run(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 50; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Ends the game's own threads, which would go on past the test: the menu ghosts and the heroes. */
    static void stop() {
        if (MainActivity.arena != null) MainActivity.arena.clearArena();
        MainActivity.arena = null;
        if (MainActivity.layHandle.backAnim != null) MainActivity.layHandle.backAnim.close();
    }
}
