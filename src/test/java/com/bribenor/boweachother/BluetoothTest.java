/*
 * Drives the multiplayer Bluetooth lobby and matches end to end under Robolectric, with OtherPhone
 * playing the far phone over shadow sockets. Hosting tests use reflection to reach into the
 * listening AcceptThread and connect a made-up client. Joining tests feed a discovery broadcast by
 * hand and then answer as the host. Both kinds then exchange the game's text messages and check
 * the activity's views and MainActivity's static arena controllers. GameHost.run and until give
 * the game's own threads and the main looper time to catch up.
 */
package com.bribenor.boweachother;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.hardware.Sensor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.UUID;

public class BluetoothTest extends GameTest {

    /**
     * Built with nameUUIDFromBytes, so it is the same UUID on every run; joinOneVsOne opens its
     * side of the host's RFCOMM socket with it.
     */
    private static final UUID GAME = UUID.nameUUIDFromBytes("800dafd2-b5c9-11ec-b909-0242ac120002".getBytes());

    /**
     * Set by openLobby, which every test in this class calls before using it.
     */
    private MainActivity activity;

    /**
     * Any AcceptThread still alive is found through the JVM's thread list and told to
     * cancelWaiting, so it does not carry into the next test, even when a test failed midway;
     * JUnit runs this before GameTest's stopGame.
     */
    @After
    public void stopListening() {
        Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof AcceptThread).forEach(t -> ((AcceptThread) t).cancelWaiting());
    }
    /**
     * Tests address the lobby's buttons by child index: 0 leave, 1 host, 2 find, 3 rescan once a
     * scan has run, 7 start hosting. Reordering its children breaks these tests.
     */
    private ViewGroup lobby;

    /**
     * The name and motion style are written before launch so MainActivity reads them at start. The
     * Bluetooth button must first show the disclosure popup, and only its go-on button reveals the
     * lobby; both steps are asserted so a setup failure is reported here.
     */
    private void openLobby(String name) throws Exception {
        save("USERNAME", name);
        save("MOTIONSTYLE", "2");
        activity = GameHost.launch();
        activity.findViewById(R.id.blueButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prominentDisclosure).getVisibility());
        activity.findViewById(R.id.disclosureGoOn).performClick();
        lobby = activity.findViewById(R.id.btLobbyLay);
        assertEquals(View.VISIBLE, lobby.getVisibility());
    }

    /** Hosts a 1v1 as team A; a client phone connects and takes seat 2. */
    private OtherPhone hostOneVsOne() throws Exception {
        openLobby("Hosty");
        lobby.getChildAt(1).performClick(); // host
        lobby.getChildAt(7).performClick(); // start hosting
        // Gives the hosting step time to start its AcceptThread before the thread is looked up.
        GameHost.run(100);
        // Accept threads from other arenas may still be alive, so the one bound to the current
        // BTarenaController is picked; get() throws if none started within the wait.
        Thread accepting = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof AcceptThread && ((AcceptThread) t).BTArena == MainActivity.BTarenaController).findFirst().get();
        // mmServerSocket is private, so it is read by reflection; deviceConnected on its shadow
        // simulates a device connecting and returns the socket that the test then drives as the
        // client.
        Field server = AcceptThread.class.getDeclaredField("mmServerSocket");
        server.setAccessible(true);
        BluetoothSocket socket = shadowOf((BluetoothServerSocket) server.get(accepting))
                .deviceConnected(ShadowBluetoothDevice.newInstance("11:22:33:44:55:66"));
        OtherPhone client = new OtherPhone(socket);
        // The host greets a new client first with the screen, stats, seats and lobby messages, in
        // that order, naming itself in seat 1.
        client.hears("LOBBY1Hosty.");
        assertTrue(client.heard.toString().startsWith("SCREEN.STATS.SEATS2.LOBBY1Hosty."));

        // In these exchanges every message ends with a period; the client sends one
        // STAT<i>|<value> entry per index of MainActivity.aiStats.
        StringBuilder stats = new StringBuilder("SW1920.SH1080.");
        for (int i = 0; i < MainActivity.aiStats.length; i++) stats.append("STAT").append(i).append('|').append(MainActivity.aiStats[i]).append('.');
        client.say(stats.toString());
        client.say("JOIN2:Gue"); // a message split across two reads
        // Waiting between the two halves gives the host's reader the chance to take the first half
        // on its own.
        GameHost.run(100);
        client.say("st:0:0:.");
        // The name Guest only appears whole if the host joined Gue and st back together.
        client.hears("ADDHERO1:2:Guest:0:0:.");
        return client;
    }

    @Test
    public void multiplayerButtonLeadsThroughThePopupToTheLobbyAndBack() throws Exception {
        openLobby("Robin");
        assertEquals(3, lobby.getChildCount()); // leave, host, find
        lobby.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainMenu).getVisibility());
        assertEquals(0, lobby.getChildCount());

        activity.findViewById(R.id.blueButton).performClick();
        activity.findViewById(R.id.disclosureBack).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainMenu).getVisibility());
    }

    @Test
    public void hostSeatsTheClientStartsTheMatchAndAppliesItsMoves() throws Exception {
        OtherPhone client = hostOneVsOne();
        String heard = client.heard.toString();
        // The lobby update for the new player must go out before the arena message, so the client
        // knows all seats before the match starts.
        assertTrue(heard.indexOf("LOBBY2Guest.") < heard.indexOf("ARE1920X1080:"));
        assertTrue(heard.contains("ADDHERO0:1:Hosty:0:0:."));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.arenaLay).getVisibility());
        BTMasterArena host = MainActivity.BTarenaController;
        assertTrue(host.STARTED);
        View guest = host.getHero(1);
        GameHost.run(300);

        // The client's WALK is echoed back to it and moves hero 1 on the host: WALK1-5 shifts it 5
        // to the left.
        float x = guest.getX();
        client.say("WALK1-5.");
        client.hears("WALK1-5.");
        assertEquals(x - 5, guest.getX(), 0f);

        // As in PlayTest, the hero is lifted by hand, and the jump must land it on the ground
        // line, which is the ground's Y minus the hero's height.
        float ground = host.getGround().getY() - guest.getHeight();
        guest.setY(ground - 100);
        client.say("JUMP1.");
        client.hears("JUMP1.");
        GameHost.run(100);
        assertEquals(ground, guest.getY(), 0f);

        // The host's reaction is checked loosely: some message ending in :1:. and a STACKARR
        // message must both reach the client.
        client.say("CSHOOT1:1:-100:-100:.");
        client.hears(":1:.");
        client.hears("STACKARR");
    }

    /** Starts a search in the lobby, and the host's phone is found. */
    private BluetoothDevice findHostPhone() throws Exception {
        // Discovery must have started; the found device is then delivered by hand as an
        // ACTION_FOUND broadcast, and run(50) lets the lobby's receiver add its row on the main
        // looper.
        lobby.getChildAt(2).performClick(); // find
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BluetoothDevice hostPhone = ShadowBluetoothDevice.newInstance("66:55:44:33:22:11");
        shadowOf(hostPhone).setName("HostPhone");
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, hostPhone));
        GameHost.run(50);
        return hostPhone;
    }

    /** Finds the host's phone, connects to it and takes seat 2 of a 1v1. */
    private OtherPhone joinOneVsOne() throws Exception {
        openLobby("Guest");
        // Granted so that picking the host can connect;
        // clientWithoutTheConnectPermissionCanLeaveAfterPickingAHost covers the case without it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice hostPhone = findHostPhone();
        // The row holding the found name must contain only that one entry, and clicking the entry
        // connects.
        LinearLayout found = (LinearLayout) withText(lobby, "HostPhone").getParent();
        assertEquals(1, found.getChildCount());

        found.getChildAt(0).performClick();
        OtherPhone host = new OtherPhone(hostPhone.createRfcommSocketToServiceRecord(GAME));
        host.say("SCREEN.STATS.SEATS2.LOBBY1Ho"); // a message split across two reads
        // Waiting for STAT14 means the client has already replied with at least its first fifteen
        // stat entries while the host's name is still incomplete.
        host.hears("STAT14|");
        host.say("sty.");
        assertTrue(host.heard.toString().startsWith("SW1920.SH1080.STAT0|"));
        GameHost.run(100); // the seats are drawn on the main thread
        // Seat 1 shows Hosty only after the second half has arrived.
        assertEquals("Hosty", BTLobbyManager.nameTag1.getText().toString());
        TextView seat2 = withText(lobby, "Join");
        // The join button carries its seat number as its tag.
        assertEquals(2, seat2.getTag());
        seat2.performClick();
        // The click sends JOIN with the seat and the name, but seat 2 shows Guest only after the
        // host confirms it with LOBBY2Guest.
        host.hears("JOIN2:Guest:0:0:.");
        host.say("LOBBY2Guest.");
        GameHost.run(50);
        assertEquals("Guest", BTLobbyManager.nameTag2.getText().toString());
        return host;
    }

    @Test
    public void clientFindsTheHostJoinsAndSendsItsMoves() throws Exception {
        OtherPhone host = joinOneVsOne();
        BTSlaveArena arena = playAsClient(host);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.arenaLay).getVisibility());
        // The client controls hero 1 of the two heroes the host announced.
        assertEquals(1, arena.UI_HERO_PTR);
        assertEquals(2, arena.HeroesList.size());

        View right = activity.findViewById(R.id.mRight1);
        // Holding the right button for about 100 ms is reported to the host as a WALK message.
        touch(right, MotionEvent.ACTION_DOWN, 1, 1);
        GameHost.run(100);
        touch(right, MotionEvent.ACTION_UP, 1, 1);
        host.hears("WALK12.");
        activity.jump(null);
        host.hears("JUMP1.");
        // This is the same drag as PlayTest's shot, but the client does not fire; it sends CSHOOT
        // with the drag's offset: 250 - 150 = 100 in x and 100 - 150 = -50 in y.
        touch(arena.aim_matrix, MotionEvent.ACTION_DOWN, 150, 150);
        touch(arena.aim_matrix, MotionEvent.ACTION_UP, 250, 100);
        host.hears("CSHOOT1:1:100:-50:.");
    }

    private BTSlaveArena playAsClient(OtherPhone host) throws Exception {
        // The arena message and both ADDHERO messages arrive in a single write. until waits up to
        // five seconds but never fails, so a slow start shows up later as a null or incomplete
        // arena.
        host.say("ARE1920X1080:0.ADDHERO0:1:Hosty:0:0:.ADDHERO1:2:Guest:0:0:.");
        until(() -> MainActivity.BTSlaveArenaController != null && MainActivity.BTSlaveArenaController.HeroesList.size() == 2);
        return MainActivity.BTSlaveArenaController;
    }

    @Test
    public void hostEndsTheMatchWhenTheLastOpponentIsOut() throws Exception {
        OtherPhone client = hostOneVsOne();
        BTMasterArena host = MainActivity.BTarenaController;
        // A large negative change empties hero 1's life bar; the host must then tell the client
        // LOOSE and stop the match.
        host.manageLifeBars(1, -100000);
        client.hears("LOOSE.");
        assertFalse(host.STARTED);
        GameHost.run(600); // the fallen hero fades out
        // getOpponentXY must still answer for the fallen hero, with {0, 0}.
        assertArrayEquals(new int[] {0, 0}, host.getOpponentXY(1)); // a smart arrow still in flight
    }

    @Test
    public void mistAfterTheHostsHeroFellCoversTheOtherHalf() throws Exception {
        hostOneVsOne();
        BTMasterArena host = MainActivity.BTarenaController;
        // The host's own hero is knocked out and left to fade; a later mist call must still create
        // the mist view.
        host.manageLifeBars(host.UI_HERO_PTR, -100000);
        GameHost.run(600);
        host.ManageMist(1, 2);
        assertNotNull(host.mist);
    }

    @Test
    public void clientDrawsSpecialArrowsAndMistAfterItsHeroFell() throws Exception {
        OtherPhone host = joinOneVsOne();
        BTSlaveArena arena = playAsClient(host);
        // For this ARROW message the client must draw the smartarrow image, checked through the
        // drawable's resource id.
        host.say("ARROW0:100:100:3:.");
        until(() -> !arena.ArrowsList.isEmpty());
        assertEquals(R.mipmap.smartarrow, shadowOf(arena.ArrowsList.get(0).getBackground()).getCreatedFromResId());

        // A HEALTH message and a wait bring the client's hero down; a later MIST message must
        // still produce a mist view.
        host.say("HEALTH10.");
        GameHost.run(600);
        host.say("MIST12.");
        until(() -> arena.mist != null);
    }

    @Test
    public void aBoostArrivingWhileTheClientsShieldAreaIsOpenClosesIt() throws Exception {
        OtherPhone host = joinOneVsOne();
        BTSlaveArena client = playAsClient(host);
        // ADDBOOST07 fills boost slot 0 with 7; run(100) lets the boost bar redraw before the
        // first stack is clicked and the shield area opens.
        host.say("ADDBOOST07.");
        until(() -> client.getBoostTable()[0] == 7);
        GameHost.run(100);
        client.UIStack1.performClick();
        assertNotNull(client.shieldArea);
        // A second boost, filling slot 1 with 3, must close the open shield area.
        host.say("ADDBOOST13.");
        until(() -> client.getBoostTable()[1] == 3);
        GameHost.run(100);
        assertNull(client.shieldArea);
    }

    @Test
    public void aBoostArrivingWhileTheHostsShieldAreaIsOpenClosesIt() throws Exception {
        hostOneVsOne();
        BTMasterArena master = MainActivity.BTarenaController;
        // On the host, boosts go straight through SpecialBoost on its own hero and take effect at
        // once, with no waiting.
        master.SpecialBoost(master.UI_HERO_PTR, 7);
        master.UIStack1.performClick();
        assertNotNull(master.shieldArea);
        master.SpecialBoost(master.UI_HERO_PTR, 3);
        assertNull(master.shieldArea);
    }

    @Test
    public void clientShowsTheEndAndGoesBackToTheMenu() throws Exception {
        OtherPhone host = joinOneVsOne();
        playAsClient(host);
        ViewGroup base = activity.findViewById(R.id.base);
        int shown = base.getChildCount();
        host.say("VICTORY.");
        // The end overlay is detected by the base layout gaining two children; the last one added
        // holds the menu button at index 2.
        until(() -> base.getChildCount() == shown + 2); // the end overlay
        ViewGroup end = (ViewGroup) base.getChildAt(base.getChildCount() - 1);
        end.getChildAt(2).performClick(); // main menu
        // Leaving sends DISCONNECT to the host before the menu shows.
        host.hears("DISCONNECT.");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainMenu).getVisibility());
    }

    @Test
    public void clientLeavingMidMatchEndsItOnTheHost() throws Exception {
        OtherPhone client = hostOneVsOne();
        client.say("DISCONNECT.");
        // The host answers a client's DISCONNECT with GCANCELED and stops the match.
        client.hears("GCANCELED.");
        assertFalse(MainActivity.BTarenaController.STARTED);
        // Hanging up ends the pipe, and until waits for the host's ClientReceiverThread to finish.
        client.hangUp();
        until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ClientReceiverThread));
        MainActivity.BTarenaController.manageLifeBars(1, -10); // an arrow still in flight hits the leaver
    }

    @Test
    public void hostGoingAwayWhileTheClientIsInTheLobbyLeadsBackToTheMenu() throws Exception {
        OtherPhone host = joinOneVsOne();
        host.hangUp();
        // Layout 1 is the main menu, as the next assertion confirms.
        until(() -> MainActivity.layHandle.getCurrentLay() == 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainMenu).getVisibility());
    }

    @Test
    public void hostCancellingWhileTheClientIsInTheLobbyLeadsBackToTheMenu() throws Exception {
        OtherPhone host = joinOneVsOne();
        // The cancel message is handled first; the hang-up afterwards ends the reader so that the
        // client can return.
        host.say("GCANCELED.");
        GameHost.run(200);
        host.hangUp(); // the shadow socket's close does not end the read; a real one does
        until(() -> MainActivity.layHandle.getCurrentLay() == 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainMenu).getVisibility());
    }

    @Test
    public void clientWithoutTheConnectPermissionCanLeaveAfterPickingAHost() throws Exception {
        // Unlike joinOneVsOne, this test grants no connect permission before the host is picked.
        openLobby("Guest");
        findHostPhone();
        withText(lobby, "HostPhone").performClick();
        GameHost.run(100);
        lobby.getChildAt(0).performClick(); // leave
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainMenu).getVisibility());
    }

    @Test
    public void tiltWhileWaitingForPlayersMovesNothing() throws Exception {
        openLobby("Hosty");
        lobby.getChildAt(1).performClick();
        lobby.getChildAt(7).performClick();
        // A strong tilt sent straight to onSensorChanged, while hosting with nobody seated, must
        // not fail, and the match must stay unstarted.
        activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {9f, 2.5f, 0f}).build());
        assertFalse(MainActivity.BTarenaController.STARTED);
    }

    @Test
    public void clientDeselectingABoostTellsTheHost() throws Exception {
        OtherPhone host = joinOneVsOne();
        BTSlaveArena arena = playAsClient(host);
        host.say("ADDBOOST03.");
        until(() -> arena.getBoostTable()[0] == 3);
        GameHost.run(100); // the boost bar is redrawn on the main thread
        arena.UIStack1.performClick();
        // The first click selects the boost in slot 0, and the second click deselects it, which is
        // sent as SELECT-1.
        host.hears("SELECT0.");
        arena.UIStack1.performClick();
        host.hears("SELECT-1.");
    }

    @Test
    public void rescanListsEachDeviceOnceAndLeavingStopsListening() throws Exception {
        openLobby("Guest");
        lobby.getChildAt(2).performClick(); // find
        Thread.sleep(5100); // a rescan is taken at most every five seconds
        View scan = lobby.getChildAt(3);
        scan.performClick();
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, ShadowBluetoothDevice.newInstance("66:55:44:33:22:11"));
        // A rescan must not register the device-found receiver twice: exactly one receiver answers
        // ACTION_FOUND, and none is left after leaving.
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(found).size());

        lobby.getChildAt(0).performClick(); // leave
        assertEquals(0, shadowOf(activity.getApplication()).getReceiversForIntent(found).size());
    }
}
