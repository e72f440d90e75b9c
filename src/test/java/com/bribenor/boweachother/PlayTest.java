/*
 * Plays level 1 of the single-player game through its controls: the buttons, tilt, aim pad, pause
 * overlay and boosts. It checks the hero positions, arrows, shields, balloons and saved settings
 * that result.
 */
package com.bribenor.boweachother;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class PlayTest extends GameTest {

    @Test
    public void levelStartsWithHeroesThatWalkJumpAndShoot() throws Exception {
        save("MOTIONSTYLE", "2");
        MainActivity activity = GameHost.launch();
        Arena arena = startLevel(activity, 1);
        // Layout 3 is the arena.
        assertEquals(3, MainActivity.layHandle.getCurrentLay());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.arenaLay).getVisibility());
        assertEquals(2, arena.POINTER); // the player and SAM
        View hero = arena.getHero(arena.UI_HERO_PTR);
        assertEquals(arena.arena, hero.getParent());
        assertNotNull(arena.getHero(1 - arena.UI_HERO_PTR));

        float x = hero.getX();
        View right = activity.findViewById(R.id.mRight1);
        touch(right, MotionEvent.ACTION_DOWN, 1, 1);
        GameHost.run(300);
        touch(right, MotionEvent.ACTION_UP, 1, 1);
        GameHost.run(100);
        // Only the direction of the walk is checked, not its distance.
        assertTrue(hero.getX() > x);

        // Robolectric ends view animations on their first frame, so the hero is lifted by hand:
        // a jump ends standing on the ground line.
        float ground = arena.getGround().getY() - hero.getHeight();
        hero.setY(ground - 100);
        activity.jump(null);
        GameHost.run(100);
        assertEquals(ground, hero.getY(), 0f);

        touch(arena.aim_matrix, MotionEvent.ACTION_DOWN, 150, 150);
        touch(arena.aim_matrix, MotionEvent.ACTION_UP, 250, 100);
        GameHost.run(100);
        assertFalse(arena.ArrowsList.isEmpty());
        // One shot uses one arrow, and the label shows 99, so with no ArrowStack saved the quiver
        // starts at 100.
        assertEquals("Arrows: 99", MainActivity.uiHero.arrowStackDisplay.getText().toString());
    }

    @Test
    public void tiltWalksTheHeroEitherWay() throws Exception {
        MainActivity activity = GameHost.launch();
        Arena arena = startLevel(activity, 1);
        View hero = arena.getHero(arena.UI_HERO_PTR);
        float x = hero.getX();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {9f, 2.5f, 0f}).build());
        // A tilt reading of 9 on x walks the hero 5 to the right, and a reading of -9 walks it 5
        // back to where it started.
        assertEquals(x + 5, hero.getX(), 0f);
        activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {-9f, 2.5f, 0f}).build());
        assertEquals(x, hero.getX(), 0f);
    }

    @Test
    public void pauseResumeMoveTheAimPadAndLeave() throws Exception {
        MainActivity activity = GameHost.launch();
        Arena arena = startLevel(activity, 1);
        ViewGroup cover = activity.findViewById(R.id.arenaOVERLAY);
        cover.getChildAt(0).performClick(); // pause
        assertTrue(arena.GAME_PAUSED);
        GameHost.run(300);
        arena.darkLay.getChildAt(2).performClick(); // resume
        assertFalse(arena.GAME_PAUSED);
        GameHost.run(300);
        // Resuming detaches the overlay from its parent.
        assertEquals(null, arena.darkLay.getParent());

        cover.getChildAt(0).performClick();
        GameHost.run(300);
        arena.darkLay.getChildAt(4).performClick(); // move the aim pad
        touch(arena.aim_matrix, MotionEvent.ACTION_DOWN, 150, 150);
        touch(arena.aim_matrix, MotionEvent.ACTION_MOVE, 300, 250);
        touch(arena.aim_matrix, MotionEvent.ACTION_UP, 300, 250);
        // After the drag, AIMX holds the pad's new x, which must differ from the base width minus
        // 300.
        assertNotEquals(String.valueOf(activity.findViewById(R.id.base).getWidth() - 300f), saved("AIMX"));
        assertEquals(String.valueOf(arena.aim_matrix.getX()), saved("AIMX"));

        arena.darkLay.getChildAt(3).performClick(); // leave
        GameHost.run(300);
        assertTrue(arena.GAME_END);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainMenu).getVisibility());
        // Leaving clears every view from the arena.
        assertEquals(0, arena.arena.getChildCount());
    }

    @Test
    public void shieldBoostIsSelectedAndPlacedOnTheHerosSide() throws Exception {
        MainActivity activity = GameHost.launch();
        Arena arena = startLevel(activity, 1);
        AIHero player = MainActivity.uiHero;
        // Boost 7 goes into the player's first stack, and clicking that stack opens the area where
        // a shield can be placed.
        player.addSpecialBoost(7);
        GameHost.run(50);
        player.UIStack1.performClick();
        assertNotNull(arena.shieldArea);
        GameHost.run(50);
        touch(arena.shieldArea, MotionEvent.ACTION_DOWN, 20, 20);
        touch(arena.shieldArea, MotionEvent.ACTION_UP, 20, 20);
        assertEquals(1, arena.ShieldsList.size());
        // Placing the shield adds it to ShieldsList under team 2, closes the area and empties
        // boost slot 0.
        assertEquals(Integer.valueOf(2), arena.ShieldBelongTeam.get(0));
        assertEquals(null, arena.shieldArea);
        assertEquals(0, player.getBoostArray()[0]);
    }

    @Test
    public void balloonsFromHitsOnTeamBStayInsideTheArena() throws Exception {
        MainActivity activity = GameHost.launch();
        Arena arena = startLevel(activity, 1);
        View target = arena.getHero(arena.TEAM_B.get(0));
        // Forty arrows are created at the centre of team B's first hero and sent to that same
        // point; each arrowTravel must return true. After each shot, every balloon in popupBoost
        // must lie left of A_WIDTH, with null entries skipped, and at least one balloon must
        // appear overall.
        for (int shot = 0; shot < 40; shot++) {
            int x = (int) (target.getX() + target.getWidth() / 2), y = (int) (target.getY() + target.getHeight() / 2);
            int arrow = arena.createArrow(0, x, y);
            assertTrue(arena.arrowTravel(0, arrow, x, y, 0, arena.UI_HERO_PTR, 1, 0));
            arena.removeArrow(arrow);
            for (View balloon : arena.popupBoost) {
                if (balloon != null) assertTrue(balloon.getX() < arena.A_WIDTH);
            }
        }
        assertFalse(arena.popupBoost.isEmpty());
    }
}
