/*
 * Plays short game sounds through a single MediaPlayer field, which starts out loaded with the
 * click clip. Each play() call releases the current player, builds a new one for the requested
 * clip and starts it. If sound is muted or the current clip is still playing, the request is
 * dropped rather than queued.
 */
package com.bribenor.boweachother;

import android.media.MediaPlayer;

import java.util.Random;

public class Sounds {
    /**
     * Checked only when play() starts; setting it does not stop a clip that is already playing.
     */
    boolean MUTED = false;
    /**
     * Created when the object is built, so MainActivity.context must already be set by then.
     */
    MediaPlayer mp = MediaPlayer.create(MainActivity.context, R.raw.btn_click);
    Random random = new Random();

    Sounds(){}

    public void play(int name){
        if(!MUTED && !mp.isPlaying()) {
            // Code 1 is the click. Codes 2, 3 and 4 each pick one of two clips at random. Any
            // other code plays nothing. The finished player is released before its successor.
            switch (name) {
                case 1:
                    mp.release();
                    mp = MediaPlayer.create(MainActivity.context, R.raw.btn_click);
                    mp.start();
                    break;
                case 2:
                    mp.release();
                    // nextInt(2) yields 0 or 1, so each clip of the pair plays about half the
                    // time.
                    if (random.nextInt(2) == 0) {
                        mp = MediaPlayer.create(MainActivity.context, R.raw.bow_a);
                        mp.start();
                    } else {
                        mp = MediaPlayer.create(MainActivity.context, R.raw.bow_b);
                        mp.start();
                    }
                    break;


                case 3:
                    mp.release();
                    if (random.nextInt(2) == 0) {
                        mp = MediaPlayer.create(MainActivity.context, R.raw.arrow_hit_a);
                        mp.start();
                    } else {
                        mp = MediaPlayer.create(MainActivity.context, R.raw.arrow_hit_b);
                        mp.start();
                    }
                    break;

                case 4:
                    mp.release();
                    if (random.nextInt(2) == 0) {
                        mp = MediaPlayer.create(MainActivity.context, R.raw.balloon_a);
                        mp.start();
                    } else {
                        mp = MediaPlayer.create(MainActivity.context, R.raw.balloon_b);
                        mp.start();
                    }
            }
        }
    }
}
