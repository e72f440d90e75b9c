/*
 * Runs the game's main screen. onCreate registers the Bluetooth lobby's result launchers, starts
 * the ads library, preloads one interstitial and one rewarded ad, fades in the menu buttons, and
 * reads the motion style, username and unlocked level through getValueOf, which writes any missing
 * file with its default. Button handlers then move the player to story levels, the Bluetooth
 * lobby, settings or upgrades through the shared LayoutManager. Tilt events reach onSensorChanged
 * and jump taps reach jump; both are forwarded to whichever of uiHero, the host controller or the
 * client controller is non-null. The accelerometer listener is registered only when movePreference
 * is 1, and onPause always unregisters it.
 */
package com.bribenor.boweachother;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

//----------------------------------------------------------------------------------------------

public class MainActivity extends AppCompatActivity implements SensorEventListener {

    /**
     * Set to this activity in onCreate. showOnterStAd and showRewardAd cast it to Activity to host
     * the ad, and saveSettings and exportUIstat open files through it, so none of them may run
     * before onCreate.
     */
    static Context context; // instance of context

    //--------------------------Main stuff---------------------------
    static LayoutManager layHandle; // layout change controller
    /**
     * Never assigned in this class; returnToMain only clears it to null. It is handed to AIHero
     * and StoryLevelManager, and onResume and onPause touch it only when it is non-null.
     */
    static Arena arena; // game arena
    /**
     * Created in openStoryLevels. While it is non-null, onSensorChanged walks it, jump makes it
     * jump, and showRewardAd adds earned arrows to it.
     */
    static AIHero uiHero; // user pointer for the game array
    /**
     * Bound to the main looper so the delayed button animation in onCreate runs on the UI thread,
     * where views may be changed.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each menu handler calls play(1) on it before doing anything else.
     */
    static Sounds sound;


    //---------------------------------------------------------------

    private Button single; // single player button in the main menu
    private Button bluet; // multiplayer button in the main menu
    private Button setting; // setting button in the main menu
    private Button upgrades; // upgrades button in the main menu
    private Button leave; // leave button in the main menu

    /**
     * Created on the first call to openStoryLevels or openLobby and reused after that.
     * showRewardAd queues a message on it and runs it on a new Thread, so it must exist before
     * that path runs.
     */
    static AlertUser alert; // new alert thread

    /**
     * Passed unchanged to each new StoryLevelManager.
     */
    GameSessionManager SManager; // level manager

    /**
     * Read from the USERNAME file with "Unknown" as default, rewritten by saveSettings to at most
     * 27 characters, and passed to each AIHero.
     */
    static String username; // player's name
    /**
     * Parsed from the UNLOCKED_LEVEL file, default "1", and handed to StoryLevelManager when story
     * mode opens.
     */
    static int unlockedLevel; // newly unlocked level
    /**
     * goUpgrades calls refreshLay on it after switching layouts, so the upgrade screen shows
     * current values each time it opens.
     */
    UpgradeManager upgradeM; // the responsible object for the upgrades functionality
    /**
     * Fifteen slots filled by exportUIstat. It is rebuilt each time story mode or the lobby opens,
     * so upgrades bought in between are picked up.
     */
    static int[] aiStats; // hero's info

    //----------------------Motions preference pointer----------------------
    int movePreference; // accelerometer movement controls (watch your phone like it's a videogame controller)
    /**
     * The device's default accelerometer. It is registered with SENSOR_DELAY_GAME wherever
     * movePreference is 1.
     */
    Sensor mAccelerometer; // accelerometer handler
    private SensorManager mSensorManager; // accelerometer manager
    //---------------------------------------------------------------

    //-------------------------BT controllers------------------------------
    static BTMasterArena BTarenaController; // host's object
    /**
     * When non-null, jump and tilt input are sent as text messages through sendMessage instead of
     * being applied locally, as they are for the host.
     */
    static BTSlaveArena BTSlaveArenaController; // client's object
    /**
     * Request code used when asking the system to enable Bluetooth; nothing in this class reads
     * the result.
     */
    private static final int REQUEST_ENABLE_BT = 1; // Bluetooth controller
    /**
     * Like the two launchers below, it is registered in onCreate with an empty callback and handed
     * to BTLobbyManager by openLobby. registerForActivityResult must be called before the activity
     * is started, which is why none of the three can be created inside openLobby.
     */
    ActivityResultLauncher<Intent> androidmakedicoverable; // discoverable request of the host
    ActivityResultLauncher<String[]> requestAdvertise; // advertise permission of the host
    ActivityResultLauncher<String[]> requestScanPermAgain; // location permission for the scan
    //---------------------------------------------------------------

    //---------------------Accelerometer geometry------------------------------------
    float xy_angle; // compass
    /**
     * values[1] of each accelerometer event; its size picks the walking speed in onSensorChanged.
     */
    float xz_angle; // knee
    /**
     * Written on every handled event like the other two angles; the sign of xy_angle (values[0])
     * picks the walking direction.
     */
    float zy_angle; // compass
    /**
     * Walk step chosen from the tilt: 2, 5 or 10.
     */
    int gear; // animation gear

    //---------------------------------------------------------------

    //------------------Jump constraint-------------------------------
    long JUMP_STAMP_A = 1000; // jump data stamp
    /**
     * JUMP_STAMP_A and this field are two separate cooldown slots. Both start at 1000 ms after the
     * epoch, so the first taps always pass.
     */
    long JUMP_STAMP_B = 1000; // jump data stamp

    //---------------------------------------------------------------

    //--------------------Advertisement variables--------------------------
    private OrientationEventListener orientationListener;
    private static final String TAG = "ContentValues";
    /**
     * Null until a load succeeds and again as soon as the ad is shown; showOnterStAd checks it
     * before use.
     */
    static public InterstitialAd mInterstitialAd = null;
    /**
     * Null until a load succeeds and again after the ad is dismissed; showRewardAd reports false
     * while it is null.
     */
    static public RewardedAd mRewardedAd = null;

    //---------------------------------------------------------------

    //--------------------Androids main function--------------------------
    @Override
    protected void onCreate(Bundle data) {
        super.onCreate(data);
        // Must come before every findViewById call below, or they would find no views.
        setContentView(R.layout.activity_main);

        //-----------------------Bluetooth requests of the lobby---------------------------------
        androidmakedicoverable = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
            }
        });
        // Permission results are not inspected here; the launcher only has to exist so
        // BTLobbyManager can call launch on it.
        requestAdvertise = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> result) {
            }
        });
        requestScanPermAgain = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> result) {
            }
        });

        //-----------------------Advertisement---------------------------------
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Both loads are asynchronous, so the show methods find null fields until the load
        // callbacks arrive.
        loadAd();
        loadRewAd();
        //---------------------------------------------------------------

        //-------------------Privacy policy-----------------------------
        TextView privacyPolicy = findViewById(R.id.ppolicy);
        // LinkMovementMethod lets the anchor that Html.fromHtml turns into a link span react to
        // taps; without it the text would only display.
        privacyPolicy.setClickable(true);
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        String text = "<a href='https://policy-host.example/apps'> Privacy Policy </a>";
        privacyPolicy.setText(Html.fromHtml(text));
        //---------------------------------------------------------------

        //---------------------Preserve midtitle---------------------------
        single =  findViewById(R.id.singleBtn);
        // The five menu buttons start fully transparent so the delayed runnable can fade them in.
        single.setAlpha(0.0f);

        bluet =  findViewById(R.id.blueButton);
        bluet.setAlpha(0.0f);

        upgrades = findViewById(R.id.upgradesBTN);
        upgrades.setAlpha(0.0f);

        setting =  findViewById(R.id.settings);
        setting.setAlpha(0.0f);

        leave =  findViewById(R.id.leave);
        leave.setAlpha(0.0f);

        //---------------------Visual delay---------------------------

        handler.postDelayed(new Runnable()
        {
            @Override
            public void run(){
                // At 800 ms the layout is done, so getY gives the final position. Each of the
                // first three buttons is pushed down by 30, 40 or 50 px and then slides back over
                // 200 ms while fading in; for example, a button at y 400 is set to 430 and
                // animates back to 400. Settings and leave only fade.
                float pos = single.getY();
                single.setY(pos + 30);
                single.animate().alpha(1.0f).y(pos).setDuration(200);

                pos = bluet.getY();
                bluet.setY(pos + 40);
                bluet.animate().alpha(1.0f).y(pos).setDuration(200);

                pos = upgrades.getY();
                upgrades.setY(pos + 50);
                upgrades.animate().alpha(1.0f).y(pos).setDuration(200);

                setting.animate().alpha(1.0f).setDuration(200);
                leave.animate().alpha(1.0f).setDuration(200);
            }
        },800);

        //---------------------------------------------------------------
        //---------------------------------------------------------------


        //--------------------Look at the settings file----------------------------
        //the default motion prefence is set to rotation
        movePreference = Integer.parseInt(getValueOf("MOTIONSTYLE","1")); // again, the function communicates with the settings file and returns the style, defualt is rotation

        // Value 2 shows the left-button preview with mRight1 and mLeft1, and 3 shows the
        // right-button preview with mRight2 and mLeft2. Any other value, including the default 1,
        // shows the rotation preview and hides all four buttons. movePref repeats the same
        // mapping.
        View v = findViewById(R.id.previewControl);
        if(movePreference == 2){
            v.setBackgroundResource(R.mipmap.movebutleft); // becuase this is the only view that start as visible
            findViewById(R.id.mRight1).setVisibility(View.VISIBLE);
            findViewById(R.id.mRight2).setVisibility(View.INVISIBLE);
            findViewById(R.id.mLeft1).setVisibility(View.VISIBLE);
            findViewById(R.id.mLeft2).setVisibility(View.INVISIBLE);

        }
        else if(movePreference == 3){
            v.setBackgroundResource(R.mipmap.movebutright);
            findViewById(R.id.mRight1).setVisibility(View.INVISIBLE);
            findViewById(R.id.mRight2).setVisibility(View.VISIBLE);
            findViewById(R.id.mLeft1).setVisibility(View.INVISIBLE);
            findViewById(R.id.mLeft2).setVisibility(View.VISIBLE);


        }
        else{
            v.setBackgroundResource(R.mipmap.rotatemove);
            findViewById(R.id.mRight1).setVisibility(View.INVISIBLE);
            findViewById(R.id.mRight2).setVisibility(View.INVISIBLE);
            findViewById(R.id.mLeft1).setVisibility(View.INVISIBLE);
            findViewById(R.id.mLeft2).setVisibility(View.INVISIBLE);
        }

        //---------------------Set the username---------------------------
        username = getValueOf("USERNAME","Unknown");
        ((TextView) findViewById(R.id.usernameText)).setText(username);

        //---------------------------------------------------------------

        unlockedLevel = Integer.parseInt(getValueOf("UNLOCKED_LEVEL","1"));
        // Assigned after the getValueOf calls, which use the activity's own file methods, and
        // before anything that reads context.
        context = this;
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        upgradeM = new UpgradeManager();
        sound = new Sounds();
        layHandle = new LayoutManager();
        // An index of 0 means no layout was chosen yet, so the main menu (1) opens; any other
        // index is reapplied, for example 4 gives changeLayTo(4).
        int index = layHandle.getCurrentLay();
        if(index == 0){ // for direct call
            layHandle.changeLayTo(1);// the direct statement
        }
        else{
            layHandle.changeLayTo(index);
        }
    }


    /**
     * Starts one asynchronous interstitial load. On success the ad is stored and given a content
     * callback; on failure the field is cleared. This method runs only from onCreate and from the
     * shown callback, so after a failed load no new interstitial is requested until onCreate runs
     * again.
     */
    public void loadAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this,"YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        // The callback is attached before the ad can be shown, so that the shown
                        // event can clear the field and start the next load.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                // Reloading as soon as the ad appears lets the next interstitial
                                // load while the current one is still on screen.
                                loadAd();
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                        Log.i(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.i(TAG, loadAdError.getMessage());
                        // No retry is scheduled here.
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Same pattern as loadAd, except that the rewarded ad is cleared and reloaded when it is
     * dismissed, not when it is shown. A failed load is not retried.
     */
    public void loadRewAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(this,
                "YOUR_REWARDED_AD_UNIT_ID",
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        Log.d(TAG, loadAdError.getMessage());
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        Log.d(TAG, "Ad was loaded.");
                        // Attached right after storing the ad so dismissal can trigger the reload
                        // below.
                        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                Log.d(TAG, "Ad was shown.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                Log.d(TAG, "Ad failed to show.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                // Set the ad reference to null so you don't show the ad a second time.
                                Log.d(TAG, "Ad was dismissed.");
                                mRewardedAd = null;
                                // Starts the next load so a later showRewardAd can find an ad.
                                loadRewAd();

                            }
                        });
                    }
                });
    }

    /**
     * Static so other classes can call it without an instance; it uses context as the host
     * Activity. With no ad loaded it only logs, and the game goes on.
     */
    public static void showOnterStAd(){
        if (mInterstitialAd != null) {
            System.out.println("HELLO");
            mInterstitialAd.show((Activity) context );
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Returns true when an ad was available and show was called; the reward arrives later and
     * separately through the listener, so true does not mean a reward was earned. With no ad it
     * tells the player through alert and returns false.
     */
    public static boolean showRewardAd(){
        boolean done;
        if (mRewardedAd != null) {
            done = true;
            mRewardedAd.show((Activity) context, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Handle the reward.
                    int rewardAmount = rewardItem.getAmount();
                    // The reward amount from the ad is added to uiHero's arrows and the arrow
                    // display is refreshed, so uiHero must be non-null whenever a rewarded ad can
                    // be shown.
                    uiHero.addArrows(rewardAmount);
                    uiHero.updateUIArrows();
                }
            });
        } else {
            done = false;
            mRewardedAd = null;
            // Runs the alert on a new Thread; alert is created only in openStoryLevels and
            // openLobby.
            alert.addMessage("Advertisement is not available yet ");
            new Thread(alert).start();
        }
        return done;
    }

    //----------------------------------------------------------------------------------------------
    /*
     * Android want the game to be registered to these functions for initialization and etc.
     */
    //----------------------------------------------------------------------------------------------

    protected void onResume() {
        super.onResume();
        // Passes the resume on to the layout manager before the window flags are applied.
        layHandle.resume();
        View decorView = getWindow().getDecorView();
        // Immersive sticky mode is set again on each resume because the system bars can come back
        // while the app is in the background.
        decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The listener is registered again for whichever game kind is active, local arena, host or
        // client, and only when tilt controls are selected, because onPause removed it.
        if(arena != null) {
            if (movePreference == 1){
                mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
            }
        }
        if(BTarenaController != null) { // case
            if (movePreference == 1)
                mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        if(BTSlaveArenaController != null) { // case
            if (movePreference == 1)
                mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering on every pause stops tilt events from moving the hero while the app is in
        // the background.
        mSensorManager.unregisterListener(this);
        if(arena != null){
            // The pause screen is shown only for a game still in progress.
            if(!arena.GAME_END) {
                arena.pauseShow();
            }
        }
    }
    //----------------------------------------------------------------------------------------------
    /*
     * After pressing button single player this function in loaded
     * and calls Gamemanager to instantiate a single player GamePlay.
     */
    //----------------------------------------------------------------------------------------------

    public void openStoryLevels(View v){
        // The button sound plays first, and alert is created lazily here or in openLobby.
        sound.play(1);
        if(alert == null){
            alert = new AlertUser();
        }
        // Clearing both Bluetooth controllers means onSensorChanged and jump drive only uiHero in
        // story mode.
        BTarenaController = null;
        BTSlaveArenaController = null;
        // Registers the listener for tilt control (1); for button control the listener is removed,
        // so tilt does nothing.
        if (movePreference == 1)
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        else
            mSensorManager.unregisterListener(this);

        layHandle.changeLayTo(2);
        // Rebuilt from the stat files so upgrades bought since the last game apply.
        aiStats = exportUIstat();
        // Skin and bow codes default to "0"; getValueOf writes that default on first use.
        int SKINCODE = Integer.parseInt(getValueOf("SKINSELECTED","0"));
        int BOWCODE = Integer.parseInt(getValueOf("BOWSELECTED","0"));
        uiHero = new AIHero(arena,2,username, aiStats, SKINCODE, BOWCODE);
        // handle the game session
        new StoryLevelManager(SManager,arena,uiHero,unlockedLevel);
    }

    //----------------------------------------------------------------------------------------------
    /*
     * The multiplayer button shows why Bluetooth and location are used; going on from there opens
     * the Bluetooth lobby.
     */
    //----------------------------------------------------------------------------------------------

    public void openMultiplayer(View v){
        // Only switches to layout 7; the lobby itself starts from openLobby.
        sound.play(1);
        layHandle.changeLayTo(7);
    }

    public void openLobby(View v){
        sound.play(1);
        if(alert == null){
            alert = new AlertUser();
        }
        // As in openStoryLevels, the hero stats are read fresh before a match.
        aiStats = exportUIstat();
        // As in openStoryLevels, an earlier session's controllers must not take jump and tilt.
        BTarenaController = null;
        BTSlaveArenaController = null;
        if (movePreference == 1)
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If Bluetooth is off, the system is asked to turn it on, but this method does not wait:
        // the layout switch and BTLobbyManager follow at once.
        if (!bluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
        layHandle.changeLayTo(5);
        // The lobby manager receives the activity and the three launchers registered in onCreate,
        // so it can ask for discoverability and permissions.
        new BTLobbyManager(this, bluetoothAdapter, androidmakedicoverable, requestAdvertise, requestScanPermAgain);
    }

    //----------------------------------------------------------------------------------------------
    /*
     * Pressing "settings" activate this function which loads the settings
     * layout, and inside the layout there are all settings and preferences that the player can change.
     */
    //----------------------------------------------------------------------------------------------

    public void openSettings(View v){
        sound.play(1);
        layHandle.changeLayTo(6);
    }


    public void goUpgrades(View v){
        sound.play(1);
        layHandle.changeLayTo(4); // change layout to upgrades layout
        // Refreshed after the layout switch so the values are drawn into the upgrades layout.
        upgradeM.refreshLay();
    }

    /**
     * Picks the mode from the tapped TextView's exact text; any other text leaves the preference
     * as it was. The choice is kept only in memory until saveSettings writes it.
     */
    public void movePref(View v) {
        View view = findViewById(R.id.previewControl);
        TextView text = (TextView) v;
        if (text.getText().equals("Device Rotation")) {
            view.setBackgroundResource(R.mipmap.rotatemove);
            movePreference = 1;
            findViewById(R.id.mRight1).setVisibility(View.INVISIBLE);
            findViewById(R.id.mRight2).setVisibility(View.INVISIBLE);
            findViewById(R.id.mLeft1).setVisibility(View.INVISIBLE);
            findViewById(R.id.mLeft2).setVisibility(View.INVISIBLE);
        } else if (text.getText().equals("Buttons (left)")) {
            view.setBackgroundResource(R.mipmap.movebutleft);
            movePreference = 2;
            findViewById(R.id.mRight1).setVisibility(View.VISIBLE);
            findViewById(R.id.mRight2).setVisibility(View.INVISIBLE);
            findViewById(R.id.mLeft1).setVisibility(View.VISIBLE);
            findViewById(R.id.mLeft2).setVisibility(View.INVISIBLE);

        } else if (text.getText().equals("Buttons (right)")) {
            view.setBackgroundResource(R.mipmap.movebutright);
            movePreference = 3;
            findViewById(R.id.mRight1).setVisibility(View.INVISIBLE);
            findViewById(R.id.mRight2).setVisibility(View.VISIBLE);
            findViewById(R.id.mLeft1).setVisibility(View.INVISIBLE);
            findViewById(R.id.mLeft2).setVisibility(View.VISIBLE);
        }
    }

    public void saveSettings(View v){ // save the settings for the next time.
        sound.play(1);
        layHandle.changeLayTo(1);
        // The username is taken from the edit field on each save.
        CharSequence arr = ((TextView) findViewById(R.id.usernameText)).getText();
        username = "";
        // The limit is checked after each character is appended, so up to 27 characters are kept:
        // a 40-character name stops after index 26.
        for(int i=0;i<arr.length();i++) {
            username += arr.charAt(i);
            if(i>25){ // hard breaks on string if they try to inject too much
                break;
            }
        }
        // An empty field becomes "Player".
        if(username.equals("")) // default name if its empty
            username = "Player";
        String data = "" + username;
        // Android's default charset is UTF-8, which matches the decoding in getValueOf.
        byte[] dataBytes = data.getBytes();
        // WRITE data to internal memory
        // When writing using openFileOutput, pass the file name and mode MODE_PRIVATE
        try (FileOutputStream fos = context.openFileOutput("USERNAME", MODE_PRIVATE)) {
            fos.write(dataBytes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Written as a decimal string so that Integer.parseInt in onCreate reads it back.
        data = "" + movePreference;
        dataBytes = data.getBytes();
        // WRITE data to internal memory
        // When writing using openFileOutput, pass the file name and mode MODE_PRIVATE
        try (FileOutputStream fos = context.openFileOutput("MOTIONSTYLE", MODE_PRIVATE)) {
            fos.write(dataBytes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }




    //----------------------------------------------------------------------------------------------
    /*
     * Makes the hero jump; two time stamps allow at most two jumps within 800 ms
     */
    //----------------------------------------------------------------------------------------------
    public void jump(View view){

        // Milliseconds since the epoch, compared with the two cooldown stamps below.
        long currentStamp = new Date().getTime(); // fetch exact time
        boolean permission = false;
        // Slot A is tried first, then slot B, each with an 800 ms cooldown. Taps at 0, 300, 500
        // and 850 ms: 0 takes A, 300 takes B, 500 is refused because both were used less than 800
        // ms ago, and 850 takes A again. So at most two jumps happen in any 800 ms.
        if(currentStamp - JUMP_STAMP_A > 800) { // case we can jump
            JUMP_STAMP_A = currentStamp;
            permission = true;
        }
        else if(currentStamp - JUMP_STAMP_B > 800) { // case we can jump with b
            JUMP_STAMP_B = currentStamp;
            permission = true;

        }
        // An allowed jump goes to every non-null target: the local hero, the host, and the client.
        if(permission) {
            if(uiHero != null)
                uiHero.uiJump();
            if(BTarenaController != null) { // case
                // The host applies the jump directly to its own hero index.
                BTarenaController.heroJump(BTarenaController.UI_HERO_PTR);
            }
            if(BTSlaveArenaController != null) { // case
                // The client sends "JUMP" plus its hero index, ended by a period.
                BTSlaveArenaController.sendMessage("JUMP" + BTSlaveArenaController.UI_HERO_PTR +"."); // validated message
            }
        }
    }


    //----------------------------------------------------------------------------------------------
    /*
     * if the player in the game array the return function will end the game manager thread and
     * return the player to the main menu
     */
    //----------------------------------------------------------------------------------------------

    public void returnToMain(){
        // return to main
        layHandle.changeLayTo(1);
        // The arena is cleared and then set to null, so onResume and onPause skip it afterwards.
        if(arena != null) {
            arena.clearArena();
            arena = null;
        }
    }

    /**
     * Unlike returnToMain, it leaves the arena alone, only switches to the menu, and stops tilt
     * events.
     */
    public void returnToMainSimple(View view){ // for the unneeded functionality of the return
        sound.play(1);
        layHandle.changeLayTo(1);
        mSensorManager.unregisterListener(this);

    }



    //----------------------------------------------------------------------------------------------
    /*
     * exit function exits the app directly.
     */
    //----------------------------------------------------------------------------------------------

    public void exit(View view){
        // Ends the process at once without finishing the activity lifecycle.
        System.exit(0);
    }

    //----------------------------------------------------------------------------------------------
    /*
     * gets the read inputstream and presents in apply readble form
     */
    //----------------------------------------------------------------------------------------------

    private String getValueOf(String filename, String defvalue){ // getting specified field value
        // Stays empty only if the file exists and cannot be read.
        String result = "";
        // fileList gives the names of the app's private files; a linear search decides whether the
        // setting was saved before.
        String[] fields = fileList();
        boolean found = false;
        for(int i=0;i<fields.length;i++){
            if(filename.equals(fields[i])){
                found = true;
                break;
            }
        }
        if(found){
            FileInputStream fis = null;
            try {
                fis = openFileInput(filename);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            InputStreamReader inputStreamReader =
                    new InputStreamReader(fis, StandardCharsets.UTF_8);
            // Only the first line is read, since every writer in this class stores a single value
            // with no newline.
            try (BufferedReader reader = new BufferedReader(inputStreamReader)) {
                result = reader.readLine();
            } catch (IOException e) {
                // Error occurred when reading the file.
            }
        }
        else { // initiate it into the system
            defvalue = "" + defvalue;
            // On first use the default is both returned and written, so later calls find the file.
            // For example, the first getValueOf("MOTIONSTYLE","1") writes and returns "1".
            result = defvalue;
            byte[] startDefault = defvalue.getBytes();

            // WRITE data to internal memory
            // When writing using openFileOutput, pass the file name and mode MODE_PRIVATE
            try (FileOutputStream fos = openFileOutput(filename, MODE_PRIVATE)) {
                fos.write(startDefault);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return result;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each non-null target below gets its own copy of the same mapping, and one event can
        // drive all three. values[1] between -1 and 1 is a dead zone with no movement. Otherwise a
        // magnitude under 2 gives gear 2, under 3 gives 5, and 3 or more gives 10. The sign of
        // values[0] then sets the direction: for example, values[1] = 2.5 with values[0] = -0.3
        // gives uiWalk(-5).
        if(uiHero != null) {
            xy_angle = event.values[0]; // compass
            xz_angle = event.values[1]; // knee
            zy_angle = event.values[2]; // compass
            if (xz_angle > 1) {
                if (xz_angle < 2)
                    gear = 2;
                else if (xz_angle >= 2 && xz_angle < 3)
                    gear = 5;
                else
                    gear = 10;
                if (uiHero != null) {
                    if (xy_angle >= 0) {
                        uiHero.uiWalk(gear);
                    } else {
                        uiHero.uiWalk(-gear);
                    }
                }
            } else if (xz_angle < -1) {
                if (xz_angle > -2)
                    gear = 2;
                else if (xz_angle <= -2 && xz_angle > -3)
                    gear = 5;
                else
                    gear = 10;

                if (uiHero != null) {
                    if (xy_angle >= 0) {
                        uiHero.uiWalk(-gear);

                    } else {
                        uiHero.uiWalk(gear);
                    }
                }
            }
        }
        // The host is moved only after its match has STARTED; the client block below has no such
        // check.
        if(BTarenaController != null && BTarenaController.STARTED){
            xy_angle = event.values[0]; // compass
            xz_angle = event.values[1]; // knee
            zy_angle = event.values[2]; // compass
            if (xz_angle > 1) {
                if (xz_angle < 2)
                    gear = 2;
                else if (xz_angle >= 2 && xz_angle < 3)
                    gear = 5;
                else
                    gear = 10;
                    if (xy_angle >= 0) {
                        BTarenaController.heroWalk(BTarenaController.UI_HERO_PTR,gear);
                    }
                    else {
                        BTarenaController.heroWalk(BTarenaController.UI_HERO_PTR,-gear);
                    }
            } else if (xz_angle < -1) {
                if (xz_angle > -2)
                    gear = 2;
                else if (xz_angle <= -2 && xz_angle > -3)
                    gear = 5;
                else
                    gear = 10;



                    if (xy_angle >= 0) {
                        BTarenaController.heroWalk(BTarenaController.UI_HERO_PTR,-gear);
                    }
                    else {
                        BTarenaController.heroWalk(BTarenaController.UI_HERO_PTR,gear);
                    }

            }
        }
        if(BTSlaveArenaController != null){
            xy_angle = event.values[0]; // compass
            xz_angle = event.values[1]; // knee
            zy_angle = event.values[2]; // compass
            if (xz_angle > 1) {
                if (xz_angle < 2)
                    gear = 2;
                else if (xz_angle >= 2 && xz_angle < 3)
                    gear = 5;
                else
                    gear = 10;
                if (xy_angle >= 0) {
                    // The gear is appended with its sign, so a UI_HERO_PTR of 1 with gear -5 would
                    // give "WALK1-5.".
                    BTSlaveArenaController.sendMessage("WALK" + BTSlaveArenaController.UI_HERO_PTR + gear + ".");
                }
                else {
                    BTSlaveArenaController.sendMessage("WALK" + BTSlaveArenaController.UI_HERO_PTR + -gear + ".");
                }
            } else if (xz_angle < -1) {
                if (xz_angle > -2)
                    gear = 2;
                else if (xz_angle <= -2 && xz_angle > -3)
                    gear = 5;
                else
                    gear = 10;



                if (xy_angle >= 0) {
                    BTSlaveArenaController.sendMessage("WALK" + BTSlaveArenaController.UI_HERO_PTR + -gear + ".");
                }
                else {
                    BTSlaveArenaController.sendMessage("WALK" + BTSlaveArenaController.UI_HERO_PTR + gear + ".");
                }

            }
        }

    }

    //----------------------------------------------------------------------------------------------

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    /**
     * Builds 15 stat slots from 11 files. Slots 9, 11, 12 and 13 stay 0 and use up no file name,
     * so iterator reaches WallGunPower at slot 10 and SpecialArrow at slot 14. These files are
     * opened directly, with no default written as in getValueOf, so they must already exist.
     */
    private int[] exportUIstat(){
        int result[] = new int[15];
        String[] files = {"myCoins","heroHealth","powerOfBow","ArrowDamage","heroSpeed","shootRate","ArrowStack","ShieldRes","HelmetRes","WallGunPower","SpecialArrow"};
        int iterator = 0;
        for(int i=0;i<15;i++){
            String outer = "";
            if(i != 9 && i != 11 && i != 12 && i != 13){ // stats that is not in use

                FileInputStream fis = null;
                try {
                    fis = context.openFileInput(files[iterator]);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                InputStreamReader inputStreamReader =
                        new InputStreamReader(fis, StandardCharsets.UTF_8);
                try (BufferedReader reader = new BufferedReader(inputStreamReader)) {
                    outer = reader.readLine();
                } catch (IOException e) {
                    // Error occurred when reading the file.
                }
                if(i == 0){
                    // Coins are copied as stored.
                    result[i] = Integer.parseInt( outer );
                }
                else if(i == 2){ // only change BOW select parameter
                    // Bow codes 1 to 7 map to 18 to 24 (code + 17); any other code leaves the slot
                    // 0.
                    int code = Integer.parseInt( outer );
                    if(code == 1){
                        result[i] = 18;
                    }
                    else if (code == 2) {
                        result[i] = 19;
                    }
                    else if (code == 3) {
                        result[i] = 20;
                    }
                    else if (code == 4) {
                        result[i] = 21;
                    }
                    else if(code == 5) {
                        result[i] = 22;
                    }
                    else if(code == 6) {
                        result[i] = 23;
                    }
                    else if(code == 7) {
                        result[i] = 24;
                    }
                }
                else if(i == 4){
                    // Speed is stored inversely: level 4 gives 100 / 4 = 25.
                    result[i] = 100 / Integer.parseInt( outer );
                }
                else if(i == 5){
                    // Shoot rate is also inverse: level 3 gives 1500 / 3 = 500.
                    result[i] = 1500 / Integer.parseInt( outer );
                }
                else {
                    // Every other stat is scaled by 100, so a stored 5 gives 500.
                    result[i] = 100 * Integer.parseInt( outer );
                }

                iterator++;
            }
            else{
                result[i] = 0;
            }
        }
        return result;
    }

}
