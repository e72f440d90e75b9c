/*
 * Builds and runs the upgrades screen: a skill list where coins buy level increases, and two
 * carousels where coins buy and select hero and bow skins. All progress lives in small text files
 * in app-private storage, one value per file. The constructor creates any missing file with its
 * starting value and reads the owned-skin lists and selected indexes into memory, and getValueOf
 * rereads single values on demand. refreshLay builds the views the first time the upgrades layout
 * is visible and afterwards calls refresh, which redraws level bars, costs and buttons from the
 * files. Touch listeners write new coin, level, unlock and selection values and then refresh; the
 * ANIMATING flag blocks carousel moves while a slide is running.
 */
package com.bribenor.boweachother;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Must be constructed after MainActivity.context is set, because the context field copies it at
 * construction and every view and file call here goes through it.
 */
public class UpgradeManager {

    /**
     * Copied once when the instance is made; load_interface casts it to Activity to find views, so
     * it must be an Activity.
     */
    Context context = MainActivity.context;
    /**
     * The upgradesLay container found in load_interface; null until the interface is first built.
     */
    ConstraintLayout layout;

    /**
     * Coin balance label at the top right; rewritten from the myCoins file on every build and
     * refresh pass.
     */
    TextView Coins;

    /**
     * Scrollable panel holding the skill rows; shown by tab 1 and hidden by tabs 2 and 3.
     */
    ScrollView scrollContainer;

    /**
     * Holds every skill row; its height is set to the total row extent so the scroll view can
     * scroll through it.
     */
    ConstraintLayout skillsLay;

    /**
     * Posts work to the UI thread; used to place the select buttons and price tags once their
     * panels have been added to the layout.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Index i here lines up with the same index in DESCRIPTION, INITIATE_VALUES and MAX_VALUES.
     * Index 0 is the coin balance; indexes 1 to 10 are skills, and each skill row's button id is
     * its index times 10.
     */
    String[] FILENAMES = {"myCoins", "heroHealth", "powerOfBow", "ArrowDamage", "heroSpeed", "shootRate", "ArrowStack", "ShieldRes", "HelmetRes", "WallGunPower", "SpecialArrow"};
    /**
     * Row labels; index 0 is never shown as a row, since the skill loops start at 1.
     */
    String[] DESCRIPTION = {"My Coins","Health","Bow Power","Arrow Damage","Hero Speed","Reload Time","Arrow Stack","Shield Durability","Helmet Durability","Wall Gun Power","Special Arrow"};
    /**
     * Starting contents for any missing file: zero coins and level 1 for each skill, so each
     * skill's first price is 100 or 1000 coins and its bar starts partly filled.
     */
    String[] INITIATE_VALUES = {"0","1","1","1","1","1","1","1","1","1","1"};
    String[] MAX_VALUES_TEXT = {"/0","/10","/7","/10","/3","/10","/5","/10","/3","/3"};
    /**
     * Highest level per index. It also picks the price scale: a skill whose maximum is 5 or less
     * costs level times 1000, others level times 100. Index 0 is never used as a divisor because
     * the loops start at 1.
     */
    Integer[] MAX_VALUES = {0,10,7,10,3,10,5,10,3,3,5};
    /**
     * Size of the upgrades layout, captured once when the interface is built and reused for all
     * later positioning.
     */
    int LAYHEIGHT,LAYWIDTH;
    /**
     * These three lists are filled in row order with one entry per skill index 1 to 10, including
     * the row that is never attached, so entry i - 1 always belongs to skill i.
     */
    ArrayList<View> upgradeBars = new ArrayList<>();
    ArrayList<TextView> costTexts = new ArrayList<>();
    ArrayList<Button> buttons = new ArrayList<>();
    /**
     * LOADED turns true once load_interface builds the views; ANIMATING is true from the start of
     * a carousel slide until the outgoing view's end action runs.
     */
    boolean LOADED = false,ANIMATING = false;


    /**
     * Seeds missing save files and loads skin state. The skin view and price lists are built
     * first, because CURRENT_PAGE_HEROS and CURRENT_PAGE_BOWS, read further down, are later used
     * as indexes into them.
     */
    public UpgradeManager(){

        // Listed once before any file is written, so names created below do not appear in this
        // array; each check only looks up its own name, so that does not matter.
        String[] existing = context.fileList();
        // For each expected name, scan the directory listing and write the starting value only
        // when the name is absent, so existing progress is never overwritten.
        for(int i = 0;i < FILENAMES.length;i++){
            boolean fileExists = false;
            for(int j = 0;j < existing.length;j++){
                if(FILENAMES[i].equals(existing[j])){
                    fileExists = true;
                    break;
                }
            }
            if(!fileExists){
                String filename = FILENAMES[i];
                // Written as plain digit text, which getValueOf later reads back as a single line.
                byte[] dataInt = INITIATE_VALUES[i].getBytes();
                try(FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                    fos.write(dataInt);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        //load hero skins
        loadHeroSkins();

        // Same create-if-missing pattern for the list of owned hero skins.
        boolean herosSkins = false;
        for(int i = 0;i < existing.length;i++){
            if(existing[i].equals("HEROSKINS")){
                herosSkins = true;
                break;
            }
        }

        if(!herosSkins){
            String filename = "HEROSKINS";
            // Skin 0 starts owned. Each entry is an index followed by a comma, so a non-empty list
            // always ends with a comma.
            byte[] dataInt = "0,".getBytes();
            try(FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                fos.write(dataInt);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // Splits the list on commas: characters gather in q until a comma ends an entry. For
        // "0,3," this adds 0 and then 3. Text after the last comma is ignored, and an empty piece
        // between two commas would make parseInt throw NumberFormatException.
        String v = getValueOf("HEROSKINS");
        String q = "";
        for(int i = 0;i < v.length();i++){
            if(v.charAt(i) == ',') {
                int hroIndex = Integer.parseInt(q);
                unlockedHeroSkins.add(hroIndex);
                q = "";
            }else{
                q += v.charAt(i);
            }
        }

        // Selected hero skin index, starting at skin 0; it also decides which carousel page is
        // shown first.
        boolean skinExists = false;
        for(int i = 0;i < existing.length;i++){
            if(existing[i].equals("SKINSELECTED")){
                skinExists = true;
                break;
            }
        }

        if(!skinExists){
            String filename = "SKINSELECTED";
            byte[] dataInt = "0".getBytes();
            try(FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                fos.write(dataInt);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Must be a valid index into herosSkinList, because CreateHeroSkinLay fetches that view
        // directly.
        CURRENT_PAGE_HEROS = Integer.parseInt(getValueOf("SKINSELECTED"));

        //load bow skins
        loadBowSkins();

        // Bow skins use the same file format and parsing as hero skins, with BOWSKINS and
        // BOWSELECTED.
        boolean bowSkins = false;
        for(int i = 0;i < existing.length;i++){
            if(existing[i].equals("BOWSKINS")){
                bowSkins = true;
                break;
            }
        }

        if(!bowSkins){
            String filename = "BOWSKINS";
            byte[] dataInt = "0,".getBytes();
            try(FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                fos.write(dataInt);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // Same comma-terminated parse as for HEROSKINS.
        String b = getValueOf("BOWSKINS");
        String r = "";
        for(int i = 0;i < b.length();i++){
            if(b.charAt(i) == ',') {
                int hroIndex = Integer.parseInt(r);
                unlockedBowSkins.add(hroIndex);
                r = "";
            }else{
                r += b.charAt(i);
            }
        }

        boolean bowSkinExists = false;
        for(int i = 0;i < existing.length;i++){
            if(existing[i].equals("BOWSELECTED")){
                bowSkinExists = true;
                break;
            }
        }

        if(!bowSkinExists){
            String filename = "BOWSELECTED";
            byte[] dataInt = "0".getBytes();
            try(FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                fos.write(dataInt);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Must be a valid index into bowSkinList for CreateBowSkinLay.
        CURRENT_PAGE_BOWS = Integer.parseInt(getValueOf("BOWSELECTED"));

    }

    /**
     * Frame inside the hero panel that shows the current skin and hosts the slide animation.
     */
    ConstraintLayout heroProjection;
    /**
     * Shows the price of an unowned hero skin just above the select button; hidden when the skin
     * is owned.
     */
    TextView HeroPriceTag;

    /**
     * Builds one view per hero skin in page order, then gives skin i the price i * 3200: 13 skins,
     * from 0 for the first up to 38400 for the last.
     */
    private void loadHeroSkins(){
        View one = new View(context);
        one.setBackgroundResource(R.mipmap.one);
        herosSkinList.add(one);

        View two = new View(context);
        two.setBackgroundResource(R.mipmap.two);
        herosSkinList.add(two);

        View three = new View(context);
        three.setBackgroundResource(R.mipmap.three);
        herosSkinList.add(three);

        View four = new View(context);
        four.setBackgroundResource(R.mipmap.four);
        herosSkinList.add(four);

        View five = new View(context);
        five.setBackgroundResource(R.mipmap.five);
        herosSkinList.add(five);

        View six = new View(context);
        six.setBackgroundResource(R.mipmap.six);
        herosSkinList.add(six);

        View seven = new View(context);
        seven.setBackgroundResource(R.mipmap.seven);
        herosSkinList.add(seven);

        View eight = new View(context);
        eight.setBackgroundResource(R.mipmap.eight);
        herosSkinList.add(eight);

        View nine = new View(context);
        nine.setBackgroundResource(R.mipmap.nine);
        herosSkinList.add(nine);

        View ten = new View(context);
        ten.setBackgroundResource(R.mipmap.ten);
        herosSkinList.add(ten);

        View eleven = new View(context);
        eleven.setBackgroundResource(R.mipmap.eleven);
        herosSkinList.add(eleven);

        View twelve = new View(context);
        twelve.setBackgroundResource(R.mipmap.twelve);
        herosSkinList.add(twelve);

        View tirteen = new View(context);
        tirteen.setBackgroundResource(R.mipmap.thirteen);
        herosSkinList.add(tirteen);

        // Runs after all views are added, so each price index matches its view index.
        for(int i = 0;i < herosSkinList.size();i++){
            HeroPriceList.add(i * 3200);
        }
    }

    /**
     * Same as loadHeroSkins for bows: 12 skins priced at i * 5000, from 0 up to 55000.
     */
    private void loadBowSkins(){
        View oneBow = new View(context);
        oneBow.setBackgroundResource(R.mipmap.onebow);
        bowSkinList.add(oneBow);

        View twoBow = new View(context);
        twoBow.setBackgroundResource(R.mipmap.twobow);
        bowSkinList.add(twoBow);

        View threeBow = new View(context);
        threeBow.setBackgroundResource(R.mipmap.threebow);
        bowSkinList.add(threeBow);

        View fourBow = new View(context);
        fourBow.setBackgroundResource(R.mipmap.fourbow);
        bowSkinList.add(fourBow);

        View fiveBow = new View(context);
        fiveBow.setBackgroundResource(R.mipmap.fivebow);
        bowSkinList.add(fiveBow);

        View sixBow = new View(context);
        sixBow.setBackgroundResource(R.mipmap.sixbow);
        bowSkinList.add(sixBow);

        View sevenBow = new View(context);
        sevenBow.setBackgroundResource(R.mipmap.sevenbow);
        bowSkinList.add(sevenBow);

        View eightBow = new View(context);
        eightBow.setBackgroundResource(R.mipmap.eightbow);
        bowSkinList.add(eightBow);

        View nineBow = new View(context);
        nineBow.setBackgroundResource(R.mipmap.ninebow);
        bowSkinList.add(nineBow);

        View tenBow = new View(context);
        tenBow.setBackgroundResource(R.mipmap.tenbow);
        bowSkinList.add(tenBow);

        View elevenBow = new View(context);
        elevenBow.setBackgroundResource(R.mipmap.elevenbow);
        bowSkinList.add(elevenBow);

        View twelveBow = new View(context);
        twelveBow.setBackgroundResource(R.mipmap.twelvebow);
        bowSkinList.add(twelveBow);

        for(int i = 0;i < bowSkinList.size();i++){
            BowPriceList.add(i * 5000);
        }
    }

    /**
     * The interface is built on the first call that finds the layout visible; every later call
     * goes straight to refresh.
     */
    public void refreshLay(){
        // load_interface sets LOADED only when the layout is visible, so while it is hidden this
        // call does nothing and the next call tries again.
        if(!LOADED) {
            load_interface();
        }else{
            refresh();
        }
    }

    /**
     * Redraws each skill row from the files. It relies on load_interface having filled
     * upgradeBars, costTexts and buttons and having created Coins, so it must only run once LOADED
     * is true.
     */
    private void refresh(){

        // Same row geometry as load_interface, so new bars land on their old rows; with LAYHEIGHT
        // 800, rows are 80 tall, 40 apart and start at y 5, 125, 245 and so on.
        int height = (LAYHEIGHT/10),spaceBetween = (LAYHEIGHT/10)/2,lastY = 5;

        for(int i = 1;i < FILENAMES.length;i++){

            int maxWidth = (layout.getWidth() * 20) / 100;
            int currentWidth = Integer.valueOf(getValueOf(FILENAMES[i]));
            int maxWidthValue = MAX_VALUES[i];

            // A full bar is 20% of the layout width and the bar shows level over maximum of it.
            // Multiplying before dividing keeps integer precision: with width 1000 and level 3 of
            // 10, 200 * 3 / 10 gives 60, whereas 3 / 10 first would give 0.
            int finalWidth = maxWidth * currentWidth / maxWidthValue;

            View v = upgradeBars.get(i - 1);
            // The old bar's x is read before it is removed, and the new bar takes its slot in the
            // list.
            int x = (int) upgradeBars.get(i - 1).getX();
            // Removing and re-adding the bar is how it gets new layout params with the new width.
            skillsLay.removeView(v);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(finalWidth,(height/3));

            v = new View(context);
            v.setBackgroundColor(Color.BLUE);
            v.setY(lastY);
            v.setX(x);
            upgradeBars.set(i - 1, v);
            // Row 8 stays in the lists and keeps its vertical slot, but its views are not attached
            // here or in load_interface.
            if(i != 8) {
                skillsLay.addView(v, params);
            }

            TextView cost = costTexts.get(i - 1);
            // Price of the next level: level times 1000 when the skill's maximum is 5 or less,
            // otherwise level times 100. Hero Speed at level 2 of 3 costs 2000; Health at level 4
            // of 10 costs 400.
            int ScostSKILL = maxWidthValue <= 5 ? currentWidth * 1000 : currentWidth * 100;
            if(currentWidth >= maxWidthValue) {
                cost.setText("");
            }else{
                cost.setText(ScostSKILL + " Coins");
            }
            Button button = buttons.get(i - 1);
            // The balance is reread from the file for each row, so the label and the affordability
            // test reflect any write made just before this refresh.
            int coins = Integer.valueOf(getValueOf(FILENAMES[0]));
            Coins.setText("Coins: " + coins);
            if(currentWidth >= maxWidthValue){
                button.setText("MAXED OUT");
                // A maxed row stops taking clicks; upgradeAction also compares the level with the
                // maximum before it writes anything.
                button.setClickable(false);
            }else{
                button.setText("UPGRADE");
                // The touch listener is attached only when the balance covers the price;
                // upgradeAction checks the balance again itself before spending.
                if(coins >= ScostSKILL){
                    button.setOnTouchListener(upgradeAction);
                    button.setTextColor(Color.WHITE);
                }else{
                    button.setTextColor(Color.GRAY);
                }

            }

            lastY += spaceBetween + height;
        }

    }

    /**
     * Carousel arrows act on finger lift, not on press, and return false so the button still gets
     * the touch for its own handling.
     */
    View.OnTouchListener navigateSkinLeft = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP){
                navigateHEROES(-1);
            }
            return false;
        }
    };

    View.OnTouchListener navigateSkinRight = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP){
                navigateHEROES(1);
            }
            return false;
        }
    };


    /**
     * Handles the hero action button, whose tag says what it does: 1000 selects an owned skin and
     * 2000 buys the shown one. CreateHeroSkinLay sets the tag before this listener can fire, and
     * navigateHEROES updates it on each move.
     */
    View.OnTouchListener selectBuyHero = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent eventQ) {
            int tag = (int)v.getTag();
            if(eventQ.getAction() == MotionEvent.ACTION_UP){
                if(tag == 1000){
                    // Saves the shown page index as the chosen skin.
                    String data = "" + CURRENT_PAGE_HEROS;
                    try(FileOutputStream fos = context.openFileOutput("SKINSELECTED", Context.MODE_PRIVATE)) {
                        fos.write(data.getBytes());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if(tag == 2000){
                    // Buying needs the balance to cover the shown skin's price; otherwise nothing
                    // is written.
                    int coins = Integer.parseInt(getValueOf(FILENAMES[0]));
                    if(coins >= HeroPriceList.get(CURRENT_PAGE_HEROS)){
                        // Steps in order: write the reduced balance, append the index to the owned
                        // list file and to the in-memory list, make it the selected skin, then
                        // switch the button to select mode.
                        String filename = FILENAMES[0];
                        String data = "" + (coins - HeroPriceList.get(CURRENT_PAGE_HEROS));
                        try(FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                            fos.write(data.getBytes());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        filename = "HEROSKINS";
                        // Appending keeps the comma-terminated format: "0," plus page 3 becomes
                        // "0,3,".
                        data = getValueOf("HEROSKINS") + (CURRENT_PAGE_HEROS) + ",";
                        unlockedHeroSkins.add(CURRENT_PAGE_HEROS);
                        try(FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                            fos.write(data.getBytes());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        data = "" + CURRENT_PAGE_HEROS;
                        try(FileOutputStream fos = context.openFileOutput("SKINSELECTED", Context.MODE_PRIVATE)) {
                            fos.write(data.getBytes());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        selectHeroBTN.setBackgroundResource(R.mipmap.selectskin);
                        selectHeroBTN.setTag(1000);
                        HeroPriceTag.setVisibility(View.GONE);

                        // Refreshes the skill rows and coin label so they show the reduced
                        // balance.
                        refresh();
                    }
                }
            }
            return false;
        }
    };


    Button selectHeroBTN;

    /**
     * Builds the hero panel contents for a panel lH pixels tall. It runs before HeroSkinsLay is
     * added to the layout, so it cannot read that panel's size yet.
     */
    private void CreateHeroSkinLay(int lH) {

        heroProjection = new ConstraintLayout(context);
        // A square frame 80% of the panel height, centered on the layout width and the panel
        // height; with lH 500 and LAYWIDTH 1000 it is 400 square at x 300, y 50.
        int sizeWH = (lH * 80) / 100;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(sizeWH,sizeWH);
        int x = (LAYWIDTH/2) - (sizeWH / 2),y = (lH / 2) - (sizeWH / 2);

        // Shows the view for the saved selection first. Each skin view is a single reused object,
        // so it must not already have a parent when it is added.
        View v1 = herosSkinList.get(CURRENT_PAGE_HEROS);

        // The skin view is 100 pixels shorter than the frame and 0.47 times as wide as it is tall;
        // with a 400 frame that is 141 by 300, placed at x 200 - 70 = 130 to center it.
        ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams((int)((sizeWH-100) * 0.47),sizeWH-100);

        v1.setX((sizeWH / 2) - (((int)((sizeWH-100) * 0.47)) / 2));
        heroProjection.addView(v1,params1);
        heroProjection.setX(x);
        heroProjection.setY(y);

        HeroSkinsLay.addView(heroProjection,params);

        Button skinR = new Button(context), skinL = new Button(context);
        // Arrow buttons are 70% of the frame tall and an eighth of it wide, vertically centered on
        // the frame and 30 pixels outside its left and right edges.
        int buttonHeight = (sizeWH * 70) / 100, buttonWidth = sizeWH / 8;
        ViewGroup.LayoutParams buttonParams = new ViewGroup.LayoutParams(buttonWidth,buttonHeight);
        int buttonY = (y + (sizeWH/2)) - (buttonHeight/2);
        skinR.setX(x + sizeWH + 30);
        skinR.setY(buttonY);
        skinL.setX((x - buttonWidth) - 30);
        skinL.setY(buttonY);
        skinR.setOnTouchListener(navigateSkinRight);
        skinL.setOnTouchListener(navigateSkinLeft);

        skinR.setBackgroundResource(R.mipmap.rightgo);
        skinL.setBackgroundResource(R.mipmap.leftgo);

        HeroSkinsLay.addView(skinR,buttonParams);
        HeroSkinsLay.addView(skinL,buttonParams);

        selectHeroBTN = new Button(context);
        // The select button and the price tag share one size: a fifth of the layout width by an
        // eighth of its height.
        ViewGroup.LayoutParams selectParams = new ViewGroup.LayoutParams(LAYWIDTH / 5,LAYHEIGHT / 8);

        selectHeroBTN.setOnTouchListener(selectBuyHero);

        HeroSkinsLay.addView(selectHeroBTN,selectParams);

        HeroPriceTag = new TextView(context);
        HeroPriceTag.setTextColor(Color.WHITE);
        HeroPriceTag.setGravity(Gravity.CENTER);

        HeroSkinsLay.addView(HeroPriceTag,selectParams);

        // The starting mode follows ownership of the shown skin, just as navigateHEROES sets it
        // after each move.
        if(unlockedHeroSkins.contains(CURRENT_PAGE_HEROS)) {
            HeroPriceTag.setVisibility(View.GONE);
            selectHeroBTN.setBackgroundResource(R.mipmap.selectskin);
            selectHeroBTN.setTag(1000);
        }else{
            HeroPriceTag.setVisibility(View.VISIBLE);
            HeroPriceTag.setText(String.valueOf(HeroPriceList.get(CURRENT_PAGE_HEROS)) + " Coins");
            selectHeroBTN.setBackgroundResource(R.mipmap.buyskin);
            selectHeroBTN.setTag(2000);
        }
        // Placement is posted because it reads HeroSkinsLay's width and height, and the panel is
        // only added to the layout after this method returns. Both end up at the bottom right,
        // with the price tag one button height above the button and 5 pixels higher.
        handler.post(new Runnable() {
            @Override
            public void run() {
                selectHeroBTN.setX(HeroSkinsLay.getWidth() - (LAYWIDTH / 5));
                selectHeroBTN.setY(HeroSkinsLay.getHeight() - (LAYHEIGHT / 8));

                HeroPriceTag.setX(HeroSkinsLay.getWidth() - (LAYWIDTH / 5));
                HeroPriceTag.setY(HeroSkinsLay.getHeight() - ((LAYHEIGHT / 8) * 2) - 5);
            }
        });
    }

    /**
     * Slides the hero carousel one page: 1 moves right and any other value moves left.
     */
    private void navigateHEROES(int action){
        // Taps are ignored while a slide runs. Each skin view is a single object and the outgoing
        // one is detached only when its animation ends, so a second slide started early could try
        // to add a view that still has a parent.
        if(!ANIMATING){
            // The sound plays on every accepted tap, even at either end where no move happens.
            MainActivity.sound.play(1);
            // Index of the last page; moving right stops there and moving left stops at 0.
            int totalElements = herosSkinList.size() - 1;
            if(action == 1){
                if(CURRENT_PAGE_HEROS < totalElements){
                    ANIMATING = true;

                    View viewA = herosSkinList.get(CURRENT_PAGE_HEROS), viewB = herosSkinList.get(CURRENT_PAGE_HEROS + 1);
                    int size = heroProjection.getHeight();
                    // The incoming view is sized from the frame's actual height with the same
                    // formula as in CreateHeroSkinLay.
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) ((size - 100) * 0.47), size - 100);
                    heroProjection.addView(viewB, params);
                    int lastAx = (int) viewA.getX();

                    viewB.setAlpha(0);
                    viewB.setVisibility(View.VISIBLE);
                    // The incoming view starts transparent, one view width to the right. Both then
                    // animate for 200 ms: the old view fades out while moving one width left, and
                    // the new one fades in to the old one's x.
                    viewB.setX(viewA.getX() + viewA.getWidth());

                    viewA.animate().alpha(0).x(viewA.getX() - viewA.getWidth()).setDuration(200).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            viewA.setVisibility(View.GONE);
                            heroProjection.removeView(viewA);
                            ANIMATING = false;
                        }
                    });
                    viewB.animate().alpha(1).x(lastAx).setDuration(200);

                    // The page index changes at once, not when the slide ends, so the button state
                    // set below already matches the new page.
                    CURRENT_PAGE_HEROS++;
                }
            }else{
                if(CURRENT_PAGE_HEROS > 0){
                    ANIMATING = true;

                    View viewA = herosSkinList.get(CURRENT_PAGE_HEROS), viewB = herosSkinList.get(CURRENT_PAGE_HEROS - 1);
                    int size = heroProjection.getHeight();
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) ((size - 100) * 0.47), size - 100);
                    heroProjection.addView(viewB, params);
                    int lastAx = (int) viewA.getX();

                    viewB.setAlpha(0);
                    viewB.setVisibility(View.VISIBLE);
                    // Mirror of the right move: the incoming view starts one width to the left,
                    // and the outgoing one leaves to the right.
                    viewB.setX(viewA.getX() - viewA.getWidth());

                    viewA.animate().alpha(0).x(viewA.getX() + viewA.getWidth()).setDuration(200).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            viewA.setVisibility(View.GONE);
                            heroProjection.removeView(viewA);
                            ANIMATING = false;
                        }
                    });
                    viewB.animate().alpha(1).x(lastAx).setDuration(200);


                    CURRENT_PAGE_HEROS--;
                }
            }
            // Sets the action button for the page now shown: select mode with tag 1000 for an
            // owned skin, buy mode with tag 2000 and the price for others. This also runs when no
            // move happened.
            if(unlockedHeroSkins.contains(CURRENT_PAGE_HEROS)) {
                HeroPriceTag.setVisibility(View.GONE);
                selectHeroBTN.setBackgroundResource(R.mipmap.selectskin);
                selectHeroBTN.setTag(1000);
            }else{
                HeroPriceTag.setVisibility(View.VISIBLE);
                HeroPriceTag.setText(String.valueOf(HeroPriceList.get(CURRENT_PAGE_HEROS)) + " Coins");
                selectHeroBTN.setBackgroundResource(R.mipmap.buyskin);
                selectHeroBTN.setTag(2000);
            }
        }
    }

    /*BOW SKINS*/

    View.OnTouchListener navigateSkinLeftBOW = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The bow arrows work like the hero ones but drive navigateBOWS.
            if(event.getAction() == MotionEvent.ACTION_UP){
                navigateBOWS(-1);
            }
            return false;
        }
    };

    View.OnTouchListener navigateSkinRightBOW = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP){
                navigateBOWS(1);
            }
            return false;
        }
    };


    /**
     * Bow version of selectBuyHero, with tag 3000 to select and 4000 to buy, writing BOWSELECTED
     * and BOWSKINS. Here refresh runs before the button switches to select mode.
     */
    View.OnTouchListener selectBuyBow = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent eventQ) {
            int tag = (int)v.getTag();
            if(eventQ.getAction() == MotionEvent.ACTION_UP){
                if(tag == 3000){
                    String data = "" + CURRENT_PAGE_BOWS;
                    try(FileOutputStream fos = context.openFileOutput("BOWSELECTED", Context.MODE_PRIVATE)) {
                        fos.write(data.getBytes());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if(tag == 4000){
                    // Buy order: the reduced balance first, then the appended owned index, then
                    // the selection.
                    int coins = Integer.parseInt(getValueOf(FILENAMES[0]));
                    if(coins >= BowPriceList.get(CURRENT_PAGE_BOWS)){
                        String filename = FILENAMES[0];
                        String data = "" + (coins - BowPriceList.get(CURRENT_PAGE_BOWS));
                        try(FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                            fos.write(data.getBytes());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        filename = "BOWSKINS";
                        data = getValueOf("BOWSKINS") + (CURRENT_PAGE_BOWS) + ",";
                        unlockedBowSkins.add(CURRENT_PAGE_BOWS);
                        try(FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                            fos.write(data.getBytes());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        data = "" + CURRENT_PAGE_BOWS;
                        try(FileOutputStream fos = context.openFileOutput("BOWSELECTED", Context.MODE_PRIVATE)) {
                            fos.write(data.getBytes());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        refresh();
                        BowPriceTag.setVisibility(View.GONE);
                        selectBowBtn.setBackgroundResource(R.mipmap.seleckbow);
                        selectBowBtn.setTag(3000);
                    }
                }
            }
            return false;
        }
    };

    Button selectBowBtn;
    ConstraintLayout bowProjection;
    TextView BowPriceTag;


    /**
     * Builds the bow panel the same way as CreateHeroSkinLay, except that the skin view fills the
     * whole square frame.
     */
    private void CreateBowSkinLay(int lH) {

        bowProjection = new ConstraintLayout(context);
        int sizeWH = (lH * 80) / 100;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(sizeWH,sizeWH);
        int x = (LAYWIDTH/2) - (sizeWH / 2),y = (lH / 2) - (sizeWH / 2);

        View v1 = bowSkinList.get(CURRENT_PAGE_BOWS);

        // A square skin view the size of the frame, so unlike the hero view it needs no x offset.
        ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(sizeWH,sizeWH);

        bowProjection.addView(v1,params1);
        bowProjection.setX(x);
        bowProjection.setY(y);

        BowSkinLay.addView(bowProjection,params);


        Button skinR = new Button(context), skinL = new Button(context);
        int buttonHeight = (sizeWH * 70) / 100, buttonWidth = sizeWH / 8;
        ViewGroup.LayoutParams buttonParams = new ViewGroup.LayoutParams(buttonWidth,buttonHeight);
        int buttonY = (y + (sizeWH/2)) - (buttonHeight/2);
        skinR.setX(x + sizeWH + 30);
        skinR.setY(buttonY);
        skinL.setX((x - buttonWidth) - 30);
        skinL.setY(buttonY);

        skinR.setBackgroundResource(R.mipmap.rightgo);
        skinL.setBackgroundResource(R.mipmap.leftgo);

        skinR.setOnTouchListener(navigateSkinRightBOW);
        skinL.setOnTouchListener(navigateSkinLeftBOW);

        BowSkinLay.addView(skinR,buttonParams);
        BowSkinLay.addView(skinL,buttonParams);

        selectBowBtn = new Button(context);
        ViewGroup.LayoutParams selectParams = new ViewGroup.LayoutParams(LAYWIDTH / 5,LAYHEIGHT / 8);

        selectBowBtn.setOnTouchListener(selectBuyBow);

        BowSkinLay.addView(selectBowBtn,selectParams);

        BowPriceTag = new TextView(context);
        BowPriceTag.setTextColor(Color.WHITE);
        BowPriceTag.setGravity(Gravity.CENTER);

        BowSkinLay.addView(BowPriceTag,selectParams);

        if(unlockedBowSkins.contains(CURRENT_PAGE_BOWS)) {
            BowPriceTag.setVisibility(View.GONE);
            selectBowBtn.setTag(3000);
            selectBowBtn.setBackgroundResource(R.mipmap.seleckbow);
        }else{
            BowPriceTag.setVisibility(View.VISIBLE);
            BowPriceTag.setText(String.valueOf(BowPriceList.get(CURRENT_PAGE_BOWS)) + " Coins");
            selectBowBtn.setTag(4000);
            selectBowBtn.setBackgroundResource(R.mipmap.buybow);
        }

        // Posted for the same reason as in CreateHeroSkinLay: BowSkinLay is added to the layout
        // only after this method returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                selectBowBtn.setX(BowSkinLay.getWidth() - (LAYWIDTH / 5));
                selectBowBtn.setY(BowSkinLay.getHeight() - (LAYHEIGHT / 8));

                BowPriceTag.setX(BowSkinLay.getWidth() - (LAYWIDTH / 5));
                BowPriceTag.setY(BowSkinLay.getHeight() - ((LAYHEIGHT / 8) * 2) - 5);
            }
        });
    }

    /**
     * Same slide logic as navigateHEROES, with square views sized from bowProjection's height.
     */
    private void navigateBOWS(int action){
        if(!ANIMATING){
            MainActivity.sound.play(1);
            int totalElements = bowSkinList.size() - 1;
            if(action == 1){
                if(CURRENT_PAGE_BOWS < totalElements){
                    ANIMATING = true;

                    View viewA = bowSkinList.get(CURRENT_PAGE_BOWS), viewB = bowSkinList.get(CURRENT_PAGE_BOWS + 1);
                    int size = bowProjection.getHeight();
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(size, size);
                    bowProjection.addView(viewB, params);
                    int lastAx = (int) viewA.getX();

                    viewB.setAlpha(0);
                    viewB.setVisibility(View.VISIBLE);
                    viewB.setX(viewA.getX() + viewA.getWidth());

                    viewA.animate().alpha(0).x(viewA.getX() - viewA.getWidth()).setDuration(200).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            viewA.setVisibility(View.GONE);
                            bowProjection.removeView(viewA);
                            ANIMATING = false;
                        }
                    });
                    viewB.animate().alpha(1).x(lastAx).setDuration(200);
                    CURRENT_PAGE_BOWS++;
                }
            }else{
                if(CURRENT_PAGE_BOWS > 0){
                    ANIMATING = true;

                    View viewA = bowSkinList.get(CURRENT_PAGE_BOWS), viewB = bowSkinList.get(CURRENT_PAGE_BOWS - 1);
                    int size = bowProjection.getHeight();
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(size, size);
                    bowProjection.addView(viewB, params);
                    int lastAx = (int) viewA.getX();

                    viewB.setAlpha(0);
                    viewB.setVisibility(View.VISIBLE);
                    viewB.setX(viewA.getX() - viewA.getWidth());

                    viewA.animate().alpha(0).x(viewA.getX() + viewA.getWidth()).setDuration(200).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            viewA.setVisibility(View.GONE);
                            bowProjection.removeView(viewA);
                            ANIMATING = false;
                        }
                    });
                    viewB.animate().alpha(1).x(lastAx).setDuration(200);
                    CURRENT_PAGE_BOWS--;
                }
            }
            // Tags 3000 and 4000 here must match the checks in selectBuyBow.
            if(unlockedBowSkins.contains(CURRENT_PAGE_BOWS)) {
                BowPriceTag.setVisibility(View.GONE);
                selectBowBtn.setTag(3000);
                selectBowBtn.setBackgroundResource(R.mipmap.seleckbow);
            }else{
                BowPriceTag.setVisibility(View.VISIBLE);
                BowPriceTag.setText(String.valueOf(BowPriceList.get(CURRENT_PAGE_BOWS)) + " Coins");
                selectBowBtn.setTag(4000);
                selectBowBtn.setBackgroundResource(R.mipmap.buybow);
            }
        }
    }

    /**
     * Hero carousel state: one view and one price per page, the shown page, and the owned indexes
     * read from HEROSKINS.
     */
    ConstraintLayout HeroSkinsLay;
    ArrayList<View> herosSkinList = new ArrayList<>();
    ArrayList<Integer> HeroPriceList = new ArrayList<>();
    int CURRENT_PAGE_HEROS = 0;
    ArrayList<Integer> unlockedHeroSkins = new ArrayList<>();

    /**
     * Bow carousel state, laid out like the hero fields.
     */
    ConstraintLayout BowSkinLay;
    ArrayList<View> bowSkinList = new ArrayList<>();
    int CURRENT_PAGE_BOWS = 0;
    ArrayList<Integer> unlockedBowSkins = new ArrayList<>();
    ArrayList<Integer> BowPriceList = new ArrayList<>();


    /**
     * Tab handler: the tab buttons' ids 1, 2 and 3 show the skills list, the hero panel or the bow
     * panel and hide the other two. The skills tab also calls refresh, so its rows match the
     * current balance.
     */
    View.OnTouchListener viewLayout = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int id = view.getId();
            if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                MainActivity.sound.play(1);
                switch (id){
                    case 1:
                        scrollContainer.setVisibility(View.VISIBLE);
                        HeroSkinsLay.setVisibility(View.INVISIBLE);
                        BowSkinLay.setVisibility(View.INVISIBLE);
                        refresh();
                        break;
                    case 2:
                        scrollContainer.setVisibility(View.INVISIBLE);
                        HeroSkinsLay.setVisibility(View.VISIBLE);
                        BowSkinLay.setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        scrollContainer.setVisibility(View.INVISIBLE);
                        HeroSkinsLay.setVisibility(View.INVISIBLE);
                        BowSkinLay.setVisibility(View.VISIBLE);
                        break;
                }
            }

            return false;
        }
    };


    /**
     * Builds the whole upgrades screen inside upgradesLay, and only when that layout is visible;
     * otherwise it returns with LOADED still false. The layout's width and height read here size
     * everything built afterwards.
     */
    private void load_interface(){

        layout = (ConstraintLayout)((Activity)context).findViewById(R.id.upgradesLay);

        if(layout.getVisibility() == View.VISIBLE){

            // Set before any view is built, so later refreshLay calls go to refresh.
            LOADED = true;

            LAYWIDTH = layout.getWidth();
            LAYHEIGHT = layout.getHeight();

            // Coin label a fifth of the width wide, flush with the right edge and 5 pixels from
            // the top.
            Coins = new TextView(context);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LAYWIDTH / 5,LAYHEIGHT / 15);
            Coins.setX(LAYWIDTH - (LAYWIDTH / 5));
            Coins.setY(5);
            Coins.setTextColor(Color.WHITE);
            Coins.setTextSize(15);
            layout.addView(Coins,lp);


            // The back button from the activity's layout anchors the tab row: the tabs are as tall
            // as it and start 10 pixels below it.
            Button backBtn = (Button)((Activity)context).findViewById(R.id.upgBackBtn);
            int bHEIGHT = backBtn.getHeight();
            int bWIDTH = backBtn.getWidth();
            int buttonY = (int)backBtn.getY();

            // The tab row spans 70% of the width, centered, with three equal tabs and two 20 pixel
            // gaps. With LAYWIDTH 1000: pWIDTH 700, pX 150, each tab (700 - 40) / 3 = 220 wide, at
            // x 150, 390 and 630.
            int pWIDTH = (LAYWIDTH * 70) / 100, pX = (LAYWIDTH / 2) - (pWIDTH / 2), pY = buttonY + bHEIGHT + 10 ;
            int wWIDTH = (pWIDTH - 40) / 3;

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(wWIDTH,bHEIGHT);

            Button button = new Button(context);
            button.setBackgroundResource(R.mipmap.skilltab);
            // Ids 1 to 3 are the values viewLayout switches on.
            button.setId(1);
            button.setOnTouchListener(viewLayout);
            button.setY(pY);
            button.setX(pX);


            Button button2 = new Button(context);
            button2.setBackgroundResource(R.mipmap.herskins);
            button2.setId(2);
            button2.setOnTouchListener(viewLayout);
            button2.setY(pY);
            button2.setX(pX + wWIDTH + 20);

            Button button3 = new Button(context);
            button3.setBackgroundResource(R.mipmap.bowskin);
            button3.setId(3);
            button3.setOnTouchListener(viewLayout);
            button3.setY(pY);
            button3.setX(pX + wWIDTH + 20 + wWIDTH + 20);

            layout.addView(button,params);
            layout.addView(button2,params);
            layout.addView(button3,params);

            // A 5 pixel line across the full width directly under the tabs; content starts just
            // below it at tempY.
            View blackV = new View(context);
            blackV.setBackgroundColor(Color.WHITE);

            params = new ViewGroup.LayoutParams(layout.getWidth(),5);

            blackV.setX(0);
            blackV.setY(pY + bHEIGHT);

            layout.addView(blackV,params);

            int tempY = pY + bHEIGHT + 5;

            // The scroll view fills from tempY to the bottom; its one child is a vertical
            // LinearLayout that holds skillsLay.
            scrollContainer = new ScrollView(context);
            params = new ViewGroup.LayoutParams(layout.getWidth(),LAYHEIGHT - tempY);

            scrollContainer.setX(0);
            scrollContainer.setY(tempY);

            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);

            scrollContainer.addView(ll);
            layout.addView(scrollContainer,params);

            skillsLay = new ConstraintLayout(context);
            skillsLay.setBackgroundColor(Color.parseColor("#33000000"));

            TextView textSK,costSPRICE;

            // Row geometry: each row is a tenth of the layout height, with half that as a gap; the
            // bar, cost and button columns start at one, three and four fifths of the width.
            int height = (LAYHEIGHT/10),spaceBetween = (LAYHEIGHT/10)/2,lastY = 5, textX = (LAYWIDTH/5), costX = ((LAYWIDTH/5)*3),buttonX = ((LAYWIDTH/5)*4);

            // One row per skill index, 1 to 10; every index adds its entries to the three lists
            // even when its row is not attached.
            for(int i = 1;i < FILENAMES.length;i++){

                textSK = new TextView(context);
                textSK.setTextColor(Color.WHITE);
                textSK.setTextSize(20);
                textSK.setText(DESCRIPTION[i]);
                textSK.setY(lastY);
                textSK.setX(5);
                if(i != 8) {
                    skillsLay.addView(textSK);
                }

                int maxWidth = (layout.getWidth() * 20) / 100;
                lp = new ViewGroup.LayoutParams(maxWidth,(height/3));

                int currentWidth = Integer.valueOf(getValueOf(FILENAMES[i]));
                int maxWidthValue = MAX_VALUES[i];

                int finalWidth = maxWidth * currentWidth / maxWidthValue;

                ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(finalWidth,(height/3));

                // The black view is the full-width track and the blue view on top is the filled
                // part; only the blue one is stored, since refresh replaces just that one.
                View v = new View(context);
                v.setBackgroundColor(Color.BLACK);
                v.setY(lastY);
                v.setX(textX);
                View v1 = new View(context);
                v1.setBackgroundColor(Color.BLUE);
                v1.setY(lastY);
                v1.setX(textX);
                upgradeBars.add(v1);
                if(i != 8){
                    skillsLay.addView(v,lp);
                    skillsLay.addView(v1,lp1);
                }

                costSPRICE = new TextView(context);
                costSPRICE.setTextColor(Color.WHITE);
                costSPRICE.setTextSize(20);
                int scostSKILL = maxWidthValue <= 5 ? currentWidth * 1000 : currentWidth * 100;
                if(currentWidth >= maxWidthValue) {
                    costSPRICE.setText("");
                }else {
                    costSPRICE.setText(scostSKILL + " Coins");
                }
                costSPRICE.setY(lastY);
                costSPRICE.setX(costX);
                costTexts.add(costSPRICE);
                if(i != 8) {
                    skillsLay.addView(costSPRICE);
                }

                Button upgradeButton = new Button(context);
                // The id encodes the skill index: upgradeAction divides it by 10 to get it back,
                // so skill 4 gets id 40.
                upgradeButton.setId((i * 10));
                upgradeButton.setTextColor(Color.WHITE);

                int coins = Integer.valueOf(getValueOf(FILENAMES[0]));
                Coins.setText("Coins: " + coins);

                if(currentWidth >= maxWidthValue){
                    upgradeButton.setText("MAXED OUT");
                    upgradeButton.setClickable(false);
                }else{
                    upgradeButton.setText("UPGRADE");
                    if(coins >= scostSKILL){
                        upgradeButton.setOnTouchListener(upgradeAction);
                        upgradeButton.setTextColor(Color.WHITE);
                    }else{
                        upgradeButton.setTextColor(Color.GRAY);
                    }

                }

                upgradeButton.setY(lastY);
                upgradeButton.setX(buttonX);
                buttons.add(upgradeButton);
                if(i != 8) {
                    skillsLay.addView(upgradeButton);
                }
                lastY += spaceBetween + height;
            }


            // Sets the content height to where the next row would start, so the scroll view knows
            // how far it can scroll.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lastY);
            skillsLay.setLayoutParams(params);

            ll.addView(skillsLay);

            // Both skin panels share one size, from tempY to the bottom, and start hidden so the
            // skills list shows first.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (LAYHEIGHT - tempY));
            HeroSkinsLay = new ConstraintLayout(context);
            HeroSkinsLay.setY(tempY);
            HeroSkinsLay.setBackgroundColor(Color.parseColor("#33000000"));
            HeroSkinsLay.setVisibility(View.INVISIBLE);
            // Called before the panel is attached, which is why the method posts its
            // size-dependent placement.
            CreateHeroSkinLay(LAYHEIGHT - tempY);
            layout.addView(HeroSkinsLay,params);

            BowSkinLay = new ConstraintLayout(context);
            BowSkinLay.setY(tempY);
            BowSkinLay.setBackgroundColor(Color.parseColor("#33000000"));
            BowSkinLay.setVisibility(View.INVISIBLE);
            CreateBowSkinLay(LAYHEIGHT - tempY);
            layout.addView(BowSkinLay,params);
        }
    }

    //Upgrade action
    View.OnTouchListener upgradeAction = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Recovers the skill index from the button id set in load_interface, for example 40 /
            // 10 = 4.
            int skillID = view.getId() / 10;
            // The balance is read on every touch event, though it is only used on finger lift.
            int coins = Integer.valueOf(getValueOf(FILENAMES[0]));
            if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                int currentLevel = Integer.valueOf(getValueOf(FILENAMES[skillID]));
                // The price is recomputed from the stored level rather than the shown text, with
                // the same rule as the rows.
                int scostSKILL = MAX_VALUES[skillID] <= 5 ? currentLevel * 1000 : currentLevel * 100;
                if(coins >= scostSKILL) {
                    // A maxed skill spends nothing even when the balance is enough.
                    if (currentLevel < MAX_VALUES[skillID]) {
                        // The balance is written before the new level, and each write replaces the
                        // whole file with the new digits.
                        String filename = FILENAMES[0];
                        String data = "" + (coins - scostSKILL);
                        try(FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                            fos.write(data.getBytes());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        filename = FILENAMES[skillID];
                        data = "" + (currentLevel + 1);
                        try(FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                            fos.write(data.getBytes());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    System.out.println("Coins needed : " + scostSKILL);
                    System.out.println("BUY COINS PLZZZ, im needy");
                }
                // Runs whether or not anything was bought, so the row is redrawn from the files.
                refresh();
            }
            return false;
        }
    };

    /**
     * Returns the first line of an app-private file as text, or null if the file is empty. Callers
     * parse it as an integer or a comma list and rely on the constructor having created the file.
     */
    private String getValueOf(String fileName){
        FileInputStream fis = null;

        try {
            fis = context.openFileInput(fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);

        BufferedReader reader = new BufferedReader(isr);
        String currentVal = "";
        try{
            // Only the first line is read; every value here is stored on a single line.
            currentVal = reader.readLine();
            reader.close();
            fis.close();
            isr.close();
        }catch (IOException e){

        }finally {
            // The streams are closed again here so they are closed even when readLine throws;
            // errors on close are ignored.
            try{
                reader.close();
                fis.close();
                isr.close();
            }catch (IOException e){

            }
        }
        return currentVal;
    }
}
