/*
 * Shows short text alerts over the arena, one at a time, from a 100-slot ring buffer. addMessage
 * writes into the next slot and wraps around. run makes one pass over the slots and, for each
 * message, builds a TextView and posts its steps to the main looper: add it, centre it and show
 * it, then fade it out and remove it. run sleeps between messages, so it must run off the main
 * thread, while all view changes go through the handler.
 */
package com.bribenor.boweachother;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

public class AlertUser implements Runnable{

    //text to display above the arena

    int pointer;
    /**
     * A null slot means empty, and the constructor fills all 100 slots with null so set() can
     * index any of them.
     */
    ArrayList<String> messages = new ArrayList<>();
    Context context = MainActivity.context;
    ConstraintLayout base;

    Handler handler = new Handler(Looper.getMainLooper());
    ViewGroup.LayoutParams textParams;

    AlertUser(){
        base = ((Activity)context).findViewById(R.id.base);
        for(int i=0; i<100; i++){
            messages.add(null);
        }
        pointer = 0;

        int lW = base.getWidth() * 30 / 100;
        // The alert height is 10% of the base layout height, for example 80 px when the base is
        // 800 px tall.
        int lH = base.getHeight() * 10 / 100;

        textParams = new ViewGroup.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                lH);

    }
    @Override
    public void run() {

        // Will print out messages in order it was received,
        // each one shown for about a second before fading out

        for(int i=0; i<100; i++){
            if(messages.get(i)!=null){
                TextView display = new TextView(context);
                display.setBackgroundResource(R.mipmap.alertback);
                display.setTextColor(Color.WHITE);
                display.setTextSize(20f);
                display.setY(base.getHeight()/3);
                display.setText(messages.get(i));
                display.setGravity(Gravity.CENTER);
                display.setVisibility(View.INVISIBLE);

                // The slot is cleared once its view is built, so the same message is never shown
                // twice.
                messages.set(i, null);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        base.addView(display, textParams);

                    }
                });

                // The 100 ms delay gives the layout pass time to measure the view, so getWidth
                // returns a real width; for a 1000 px base and a 300 px text, x = 500 - 150 = 350.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int textViewWidth = display.getWidth();
                        System.out.println(textViewWidth);
                        System.out.println(base.getWidth());
                        int leftSide = (base.getWidth()/2) - (textViewWidth/2);
                        display.setX(leftSide);
                        display.setVisibility(View.VISIBLE);

                    }
                }, 100);

                // This keeps each alert fully visible for about a second, and it also spaces out
                // the alerts that follow.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Fades alpha to 0 over 1000 ms, and only then removes the view from the
                        // base layout.
                        display.animate().alpha(0f).setDuration(1000).withEndAction(new Runnable() {
                            @Override
                            public void run() {

                                base.removeView(display);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Pads the text with spaces; once slot 99 is used the pointer wraps to 0, so a 101st message
     * overwrites slot 0 even if it hasn't been shown yet.
     */
    public void addMessage(String str){
        str = " " + str + " ";
        messages.set(pointer, str);
        pointer++;
        if(pointer>99) pointer = 0;
    }
}
