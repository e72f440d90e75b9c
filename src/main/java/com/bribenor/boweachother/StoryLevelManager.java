/*
 * Builds the story level-select screen inside the layout with id levels and starts a level when
 * one is touched. The constructor reads the layout's current size to place a back button, six
 * pages of six level buttons in a three-by-two grid, and left and right arrows; only page 0 starts
 * visible. The arrows slide between pages through navigateLevels, which uses ANIMATING and
 * CURRENT_PAGE so that only one slide runs at a time. Touching an unlocked level hands its number
 * to startlevel, which picks that level's settings and replaces MainActivity.arena with a new
 * Arena.
 */
package com.bribenor.boweachother;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

public class StoryLevelManager {
    /**
     * Each page holds six levels, so 36 levels make six containers in levelContList.
     */
    int LEVELS = 36;
    int CURRENT_PAGE = 0;
    /**
     * True while a page slide runs; navigateLevels ignores taps until the outgoing page's
     * animation ends.
     */
    boolean ANIMATING = false;
    ConstraintLayout Layout;
    Context context = MainActivity.context;
    ViewGroup.LayoutParams navButton_LP;
    ViewGroup.LayoutParams levelBtn_LP;
    ViewGroup.LayoutParams levelCont_LP;
    ArrayList<ConstraintLayout> levelContList;
    Arena arena;
    GameSessionManager SManager;
    AIHero uiHero;
    Button goBack;
    int unlockedLevel;

    public StoryLevelManager(GameSessionManager SManager, Arena arena, AIHero uiHero, int unlockedLevel){
        // Every size below comes from this layout's current width and height, so it must already
        // be measured; a size of 0 gives buttons and pages of 0 pixels.
        Layout = ((Activity)context).findViewById(R.id.levels);

        this.SManager = SManager;
        this.arena = arena;
        this.uiHero = uiHero;
        // ARGB colour: black with alpha 0x33, a dim overlay behind the pages.
        Layout.setBackgroundColor(Color.parseColor("#33000000"));
        levelContList = new ArrayList<>();

        goBack = new Button(context);
        goBack.setX(5);
        goBack.setY(5);
        goBack.setOnTouchListener(leaveAction);
        goBack.setBackgroundResource(R.mipmap.back);
        // The back button is 9% of the height tall and three times as wide. A height of 1000 gives
        // 90 by 270, with the integer division done before the multiply.
        navButton_LP = new ViewGroup.LayoutParams(Layout.getHeight()*9/100*3, Layout.getHeight()*9/100);
        Layout.addView(goBack, navButton_LP);


        //DRAW LEVELS
        this.unlockedLevel = unlockedLevel;
        //CONTAINER
        int contWidth = Layout.getWidth()*85/100;
        int contHeight = Layout.getHeight()*75/100;
        //BUTTON
        int btnHeight = Layout.getHeight()*20/100;
        int btnWidth = Layout.getWidth()*20/100;
        // Horizontal gap: three buttons and four equal gaps fill the container. A width of 2000
        // gives contWidth 1700, btnWidth 400 and border (1700 - 1200) / 4 = 125.
        int border = (contWidth - (btnWidth)*3)/4;
        // Vertical gap: two rows and three gaps. A height of 1000 gives contHeight 750, btnHeight
        // 200 and Yborder 350 / 3 = 116.
        int Yborder = (contHeight - btnHeight*2)/3;
        int pointerX = border;
        int pointerY = Yborder;

        // x counts the column from 1 to 3 and z the slot from 1 to 6 on the current page; z starts
        // at 7 so that the first pass creates the first page.
        int x = 1;
        int y = 1;
        int z = 7;
        ConstraintLayout waitingLevelCont = new ConstraintLayout(context);
        levelBtn_LP = new ViewGroup.LayoutParams(btnWidth, btnHeight);
        for(int i = 1; i<=LEVELS; i++){

            // Every seventh button opens a new page: a hidden container centred in the layout,
            // added both to the layout and to levelContList, with the row pointer reset. pointerX
            // needs no reset here because six buttons always end on a full row.
            if(z>6){
                waitingLevelCont = new ConstraintLayout(context);
                levelCont_LP = new ViewGroup.LayoutParams(contWidth, contHeight);
                waitingLevelCont.setX(Layout.getWidth()/2-contWidth/2);
                waitingLevelCont.setY(Layout.getHeight()/2-contHeight/2);
                waitingLevelCont.setVisibility(View.GONE);
                levelContList.add(waitingLevelCont);
                Layout.addView(waitingLevelCont, levelCont_LP);
                pointerY = Yborder;
                z = 1;
            }
            final Button level = new Button(context);
            level.setText("LEVEL " + i);
            level.setBackgroundColor(Color.BLACK);
            level.setX(pointerX);
            // Moves to the next column; with the numbers above, the x positions are 125, 650 and
            // 1175.
            pointerX  = pointerX + border + btnWidth;
            level.setY(pointerY);

            // The tag carries the level number that startlevelAction reads back.
            level.setTag(i);
            // Locked levels get no listener and keep the plain black background with their text.
            if(i<=unlockedLevel){

                level.setOnTouchListener(startlevelAction);
                // Backgrounds repeat every six levels: in each block of six, the first two get
                // miniday, the next two minievening and the last two mininight, so levels 1 and 2
                // are day, 3 and 4 evening, and 5 and 6 night.
                if( i==1||
                    i==2||
                    i==7||
                    i==8||
                    i==13||
                    i==14||
                    i==19||
                    i==20||
                    i==25||
                    i==26||
                    i==31||
                    i==32) level.setBackgroundResource(R.mipmap.miniday);
                else if(i==3||
                        i==4||
                        i==9||
                        i==10||
                        i==15||
                        i==16||
                        i==21||
                        i==22||
                        i==27||
                        i==28||
                        i==33||
                        i==34) level.setBackgroundResource(R.mipmap.minievening);
                else level.setBackgroundResource(R.mipmap.mininight);
            }
            waitingLevelCont.addView(level, levelBtn_LP);

            x++;
            // After the third column, moves down one row and back to the left gap.
            if(x>3){
                pointerY = pointerY + Yborder + btnHeight;
                x = 1;
                pointerX = border;
            }
            z++;
        }
        // Needs at least one page, which holds whenever LEVELS is 1 or more.
        levelContList.get(0).setVisibility(View.VISIBLE);
        CURRENT_PAGE = 0;



        //NAVIGATION BUTTONS
        Button rightB = new Button(context);
        // Arrows are 7% of the width wide and 65% of the height tall. The right one sits against
        // the right edge of the page container, and both are vertically centred.
        navButton_LP = new ViewGroup.LayoutParams(Layout.getWidth()*7/100, Layout.getHeight()*65/100);
        // Tag 1 means forward; navigateLevels treats any other tag, here 2, as back.
        rightB.setTag(1);
        rightB.setBackgroundResource(R.mipmap.rightgo);
        rightB.setOnTouchListener(navigate);
        rightB.setX(Layout.getWidth()/2-contWidth/2 + contWidth);
        rightB.setY(Layout.getHeight()/2-Layout.getHeight()*65/100/2);
        Layout.addView(rightB, navButton_LP);

        //NAVIGATION BUTTONS
        Button leftB = new Button(context);
        navButton_LP = new ViewGroup.LayoutParams(Layout.getWidth() *7 /100, Layout.getHeight() *65 /100);
        leftB.setTag(2);
        leftB.setBackgroundResource(R.mipmap.leftgo);
        leftB.setOnClickListener(null);
        leftB.setOnTouchListener(navigate);
        // Placed one arrow width to the left of the container's left edge.
        leftB.setX(Layout.getWidth() /2 -contWidth/2 - Layout.getWidth() *7 /100);
        leftB.setY(Layout.getHeight() /2 -Layout.getHeight() *65 /100/2);
        Layout.addView(leftB, navButton_LP);


    }

    /**
     * Acts only when the finger is released. Returning false leaves the event unconsumed, so the
     * button's own touch handling still runs.
     */
    View.OnTouchListener navigate = new View.OnTouchListener(){


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int state = (int) v.getTag();
            if(event.getAction() == MotionEvent.ACTION_UP){
                // The click plays before the move, so it sounds even when the slide is refused.
                MainActivity.sound.play(1);
                navigateLevels(state);
            }
            return false;
        }
    };

    View.OnTouchListener leaveAction = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP){
                MainActivity.sound.play(1);
                returnToMenu();
            }
            return false;
        }
    };

    /**
     * Slides from the current page to a neighbour. The new page starts transparent one page width
     * away, and both pages move one width over 200 ms while fading. Taps are dropped during a
     * slide, past the last page and before the first.
     */
    private void navigateLevels(int state){
        if(!ANIMATING) {
            final int last = levelContList.size() - 1;
            if (state == 1) {
                if (CURRENT_PAGE < last) {
                    ANIMATING = true;
                    final ConstraintLayout previus = levelContList.get(CURRENT_PAGE);
                    ConstraintLayout next = levelContList.get(CURRENT_PAGE + 1);
                    // Read before the slide so that the incoming page lands exactly where the
                    // outgoing one stood. With x 150 and width 1700, the next page starts at 1850
                    // and the previous page ends at -1550.
                    final int XPOS = (int) previus.getX();

                    next.setAlpha(0f);
                    next.setVisibility(View.VISIBLE);
                    next.setX(previus.getX() + previus.getWidth());
                    previus.animate().alpha(0f).x(previus.getX() - previus.getWidth()).setDuration(200)
                            .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            previus.setVisibility(View.GONE);
                            // Cleared only here, when the outgoing page finishes; both animations
                            // share the same 200 ms.
                            ANIMATING = false;
                        }
                    });
                    next.animate().alpha(1f).x(XPOS).setDuration(200);
                    // Updated at once rather than at the end of the slide, so it already names the
                    // page being shown.
                    CURRENT_PAGE++;
                }
            } else {
                if (CURRENT_PAGE > 0) {
                    ANIMATING = true;
                    final ConstraintLayout previus = levelContList.get(CURRENT_PAGE);
                    ConstraintLayout next = levelContList.get(CURRENT_PAGE - 1);
                    final int XPOS = (int) previus.getX();

                    next.setAlpha(0f);
                    next.setVisibility(View.VISIBLE);
                    // Mirror of the forward case: the incoming page starts one width to the left
                    // and the outgoing one leaves to the right.
                    next.setX(previus.getX() - previus.getWidth());
                    previus.animate().alpha(0f).x(previus.getX() + previus.getWidth()).setDuration(200)
                            .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            previus.setVisibility(View.GONE);
                            ANIMATING = false;
                        }
                    });
                    next.animate().alpha(1f).x(XPOS).setDuration(200);
                    CURRENT_PAGE--;
                }
            }
        }
    }

    private void returnToMenu(){
        // Removes every child, pages and buttons included, without requesting a new layout pass;
        // nothing in this class adds them back.
        Layout.removeAllViewsInLayout();
        MainActivity.layHandle.changeLayTo(1);
    }

    View.OnTouchListener startlevelAction = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only unlocked buttons carry this listener, so this number is never above
            // unlockedLevel.
            final int levelID = (int) v.getTag();
            if(event.getAction() == MotionEvent.ACTION_UP){
                startlevel(levelID);
            }
            return false;
        }
    };

    private void startlevel(final int levelID){
        // Fifteen settings per level, passed whole to Arena. This default stays only for a levelID
        // outside 1 to 36, and replace and weather default to 0 and 1.
        int[] arr = {0,  101, 18, -5,
                        18, 200, 500, 800, 10,
                        -20, 1000,  100, 75, 95, 100};
        int replace = 0;
        int weather = 1;
        switch (levelID){
            // From level 1 to 23, the fourth value drops by 3 per level (-5, -8, ..., -71) and the
            // eighth rises by 35 (25, 60, ..., 795). Level 24 keeps the step for the fourth value
            // (-74) but jumps to 840 for the eighth.
            case 1:
                arr = new int[] {0,  100, 18, -5,
                                18, 200, 500, 25, 10,
                                -20, 1000,  100, 1500, 75, 100};
                break;
            case 2:
                arr = new int[] {0,  100, 18, -8,
                                18, 200, 500, 60, 10,
                                -20, 1000,  100, 1500, 75, 100};
                break;
            case 3:
                arr = new int[] {0,  100, 18, -11,
                                16, 100, 500, 95, 30,
                                -20, 700,  100, 1500, 75, 100};
                break;
            case 4:
                // Levels 4, 5, 10, 11, 16, 17, 22, 23 and 25 to 33 set replace to 1 with weather
                // 2. Levels 6, 12, 18, 24 and 34 to 36 set only weather 2, and the rest keep both
                // defaults.
                arr = new int[] {0,  200, 18, -14,
                                16, 100, 5000, 130, 30,
                                -20, 600,  100, 1000, 75, 100};
                replace = 1;
                weather = 2;
            break;
            case 5:
                arr = new int[] {0,  200, 19, -17,
                                16, 100, 5000, 165, 50,
                                -20, 500,  140, 1000, 75, 100};
                replace = 1;
                weather = 2;
            break;
            case 6:
                arr = new int[] {0,  300, 19, -20,
                                16, 70, 5000, 200, 50,
                                -20, 500,  140, 1000, 75, 100};
                weather = 2;
                break;
            case 7:
                arr = new int[] {0,  300, 19, -23,
                                14, 70, 5000, 235, 50,
                                -20, 500,  140, 1000, 75, 100};
                break;
            case 8:
                arr = new int[] {0,  300, 20, -26,
                                14, 70, 5000, 270, 70,
                                -30, 500,  150, 1000, 75, 100};
            break;
            case 9:
                arr = new int[] {0,  400, 20, -29,
                                14, 50, 5000, 305, 70,
                                -30, 500,  150, 1000, 75, 100};
            break;
            case 10:
                arr = new int[] {0,  400, 20, -32,
                                13, 50, 5000, 340, 70,
                                -40, 200,  150, 800, 75, 100};
                replace = 1;
                weather = 2;
                break;
            case 11:
                arr = new int[] {0,  500, 20, -35,
                                10, 50, 5000, 375, 70,
                                -40, 200,  150, 800, 95, 100};
                replace = 1;
                weather = 2;
                break;
            case 12:
                arr = new int[] {0,  500, 21, -38,
                                10, 50, 5000, 410, 80,
                                -50, 200,  200, 800, 95, 100};
                weather = 2;
                break;
            case 13:
                arr = new int[] {0,  500, 21, -41,
                                10, 50, 5000, 445, 80,
                                -50, 200,  200, 800, 95, 100};
                break;
            case 14:
                arr = new int[] {0,  600, 21, -44,
                                10, 50, 5000, 480, 80,
                                -50, 200,  200, 400, 95, 100};
                break;
            case 15:
                arr = new int[] {0,  600, 22, -47,
                                10, 50, 5000, 515, 80,
                                -50, 200,  200, 400, 95, 200};
                break;
            case 16:
                arr = new int[] {0,  700, 22, -50,
                        10, 50, 5000, 550, 80,
                        -50, 200,  200, 400, 95, 200};
                replace = 1;
                weather = 2;
                break;
            case 17:
                arr = new int[] {0,  700, 22, -53,
                        10, 50, 5000, 585, 80,
                        -50, 200,  200, 400, 95, 200};
                replace = 1;
                weather = 2;
                break;
            case 18:
                arr = new int[] {0,  700, 22, -56,
                        10, 50, 5000, 620, 80,
                        -50, 200,  200, 400, 95, 200};
                weather = 2;
                break;
            case 19:
                arr = new int[] {0,  800, 23, -59,
                        10, 50, 5000, 655, 80,
                        -50, 200,  200, 400, 95, 200};
                break;
            case 20:
                arr = new int[] {0,  800, 23, -62,
                        10, 50, 5000, 690, 80,
                        -50, 200,  200, 400, 95, 200};
                break;
            case 21:
                arr = new int[] {0,  900, 23, -65,
                        10, 50, 5000, 725, 80,
                        -50, 200,  200, 400, 95, 250};
                break;
            case 22:
                arr = new int[] {0,  900, 24, -68,
                        10, 50, 5000, 760, 80,
                        -50, 200,  200, 400, 95, 250};
                replace = 1;
                weather = 2;
                break;
            case 23:
                arr = new int[] {0,  1000, 24, -71,
                        10, 50, 5000, 795, 80,
                        -50, 200,  200, 400, 95, 250};
                replace = 1;
                weather = 2;
                break;
            case 24:
                arr = new int[] {0,  1000, 24, -74,
                        10, 50, 5000, 840, 80,
                        -50, 200,  200, 400, 95, 250};
                weather = 2;
                break;
            case 25:
                // From level 25 on, the arrays differ only in the fourth value: -74 for 25 and 26,
                // -90 for 27 to 30, and -100 for 31 to 36.
                arr = new int[] {0,  1200, 24, -74,
                        10, 50, 5000, 840, 80,
                        -50, 200,  200, 400, 95, 250};
                replace = 1;
                weather = 2;
                break;
            case 26:
                arr = new int[] {0,  1200, 24, -74,
                        10, 50, 5000, 840, 80,
                        -50, 200,  200, 400, 95, 250};
                replace = 1;
                weather = 2;
                break;
            case 27:
                arr = new int[] {0,  1200, 24, -90,
                        10, 50, 5000, 840, 80,
                        -50, 200,  200, 400, 95, 250};
                replace = 1;
                weather = 2;
                break;
            case 28:
                arr = new int[] {0,  1200, 24, -90,
                        10, 50, 5000, 840, 80,
                        -50, 200,  200, 400, 95, 250};
                replace = 1;
                weather = 2;
                break;
            case 29:
                arr = new int[] {0,  1200, 24, -90,
                        10, 50, 5000, 840, 80,
                        -50, 200,  200, 400, 95, 250};
                replace = 1;
                weather = 2;
                break;
            case 30:
                arr = new int[] {0,  1200, 24, -90,
                        10, 50, 5000, 840, 80,
                        -50, 200,  200, 400, 95, 250};
                replace = 1;
                weather = 2;
            break;
            case 31:
                arr = new int[] {0,  1200, 24, -100,
                        10, 50, 5000, 840, 80,
                        -50, 200,  200, 400, 95, 250};
                replace = 1;
                weather = 2;
                break;
            case 32:
                arr = new int[] {0,  1200, 24, -100,
                        10, 50, 5000, 840, 80,
                        -50, 200,  200, 400, 95, 250};
                replace = 1;
                weather = 2;
                break;
            case 33:
                arr = new int[] {0,  1200, 24, -100,
                        10, 50, 5000, 840, 80,
                        -50, 200,  200, 400, 95, 250};
                replace = 1;
                weather = 2;
                break;
            case 34:
                arr = new int[] {0,  1200, 24, -100,
                        10, 50, 5000, 840, 80,
                        -50, 200,  200, 400, 95, 250};
                weather = 2;
                break;
            case 35:
                arr = new int[] {0,  1200, 24, -100,
                        10, 50, 5000, 840, 80,
                        -50, 200,  200, 400, 95, 250};
                weather = 2;
                break;
            case 36:
                arr = new int[] {0,  1200, 24, -100,
                        10, 50, 5000, 840, 80,
                        -50, 200,  200, 400, 95, 250};
            weather = 2;
            break;
        }

        // Identical for every level and equal to level 10's array.
        int[] storyRep = new int[] {0,  400, 20, -32,
                13, 50, 5000, 340, 70,
                -40, 200,  150, 800, 75, 100};
        // The new Arena is stored both in MainActivity.arena and in this manager's own field.
        MainActivity.arena = arena = new Arena(arr, storyRep, replace, weather, uiHero, levelID);
    }
}
