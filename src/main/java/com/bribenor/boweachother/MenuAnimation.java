/*
 * Fills the layout with id base with thirty drifting, slowly turning ghost images at negative z
 * for as long as a thread runs this object. The thread pauses, builds the views and posts their
 * insertion to the handler. It then computes new positions every 16 ms and posts each update,
 * since only the handler's thread may touch the views. close() ends the loop, after which the
 * removal of every view is posted. A Handler made with no arguments binds to the constructing
 * thread, so the object must be built on the main thread.
 */
package com.bribenor.boweachother;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.Random;

public class MenuAnimation implements Runnable {
    private Handler handler = new Handler();
    /**
     * Volatile so that the loop, running on another thread, sees the write made by close().
     */
    private volatile boolean RUN = true;
    Random rand = new Random();
    Context context = MainActivity.context;
    ConstraintLayout base;
    ArrayList<View> views;
    ArrayList<Float> stepX;
    ArrayList<Float> stepY;




    @Override
    public void run() {

        try {
            // The size of base is read right after this pause; with a width of 0, nextInt(20) - 20
            // would put every view between -20 and -1.
            Thread.sleep(800);
        } catch (InterruptedException e) {e.printStackTrace();}


        int count = 30;
        base = ((Activity) context).findViewById(R.id.base);
        views = new ArrayList<>();
        stepX = new ArrayList<>();
        stepY = new ArrayList<>();
        for (int i = 0; i<count; i++){
            final View v = new View(context);
            // Ranges from -20 to the width minus 1: a width of 1000 gives nextInt(1020) - 20, that
            // is -20 to 999.
            int xP = rand.nextInt(base.getWidth() + 20) - 20;
            int yP = rand.nextInt(base.getHeight() + 20) -20;
            v.setX(xP);
            v.setY(yP);
            // Z runs from -1.0 to -0.971, so the ghosts stay below children at z 0 and each later
            // one sits just above the earlier ones.
            v.setZ(-1.0f + i*0.001f);
            v.setAlpha(0f);
            v.setScaleY(1.5f);
            v.setScaleX(1.5f);

            ViewGroup.LayoutParams layParamHAND;
            if(i>14) {
                layParamHAND = new ViewGroup.LayoutParams(150, 150);
                v.setBackgroundResource(R.mipmap.arrowghost);
            }
            else {
                layParamHAND = new ViewGroup.LayoutParams(250, 250);
                v.setBackgroundResource(R.mipmap.bowgost);
            }
            // Adding and fading in must happen on the handler's thread; this loop only prepares
            // the view.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    base.addView(v, layParamHAND);
                    v.animate().alpha(0.2f).setDuration(500);
                    // nextInt(8) + 2 gives 2 to 9, so the scale is 0.2 to 0.9, replacing the 1.5
                    // set before the view was added.
                    float scale = (rand.nextInt (8)+2)/10.0f;
                    v.setScaleX(scale);
                    v.setScaleY(scale);
                }
            });

            // nextInt(9) - 9 gives -9 to -1, so every view starts drifting up and left at 0.01 to
            // 0.09 px per tick, and no step is zero.
            int stX = rand.nextInt(9) - 9;
            int stY = rand.nextInt(9) - 9;
            stepX.add(stX/100.0f);
            stepY.add(stY/100.0f);
            v.setRotation(rand.nextInt(360));
            views.add(v);
        }

        do {
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {e.printStackTrace();}
            for (int i = 0; i < count; i++) {

                View v = views.get(i);
                final float xP = (v.getX() + stepX.get(i));
                // A step flips sign once the truncated next position leaves 0 to width, but the
                // view still moves there this tick, so it can overshoot an edge by one step.
                if((int)xP > base.getWidth()) stepX.set(i, stepX.get(i)*-1.0f);
                if((int)xP < 0) stepX.set(i, stepX.get(i)*-1.0f);
                final float yP = (v.getY() + stepY.get(i));
                if((int)yP > base.getHeight()) stepY.set(i, stepY.get(i)*-1.0f);
                if((int)yP < 0) stepY.set(i, stepY.get(i)*-1.0f);

                float rot = v.getRotation() + 0.1f;
                // Rotation grows by 0.1 degree per tick and restarts at 0 once its whole part
                // exceeds 360.
                if((int)rot>360) rot = 0;
                final float wrappedRotation = rot;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        v.setRotation(wrappedRotation);
                        v.setX(xP);
                        v.setY(yP);
                    }
                });
            }
        }while(RUN);
        // Reached only after close(); every view added earlier is taken off on the handler's
        // thread.
        for(int i = 0; i<count; i++){
            final View v = views.get(i);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    base.removeView(v);
                }
            });
        }
    }

    public void close(){
        RUN = false;
    }
}
