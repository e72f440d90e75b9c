/*
 * Checks the upgrades shop, where skills, hero skins and bows are bought with coins. The helper
 * open launches the app, writes the coin balance, then opens the shop and hands back the
 * activity's UpgradeManager. The tests tap its buttons and compare the saved values with the coin
 * label. Each purchase must take the exact price or be refused with nothing changed.
 */
package com.bribenor.boweachother;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;

public class UpgradesTest extends GameTest {

    private MainActivity activity;

    /**
     * Coins are written after launch but before the shop opens, and the tests expect the shop to
     * show that amount, e.g. "Coins: 150".
     */
    private UpgradeManager open(String coins) throws Exception {
        activity = GameHost.launch();
        save("myCoins", coins);
        activity.findViewById(R.id.upgradesBTN).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upgradesLay).getVisibility());
        return activity.upgradeM;
    }

    @Test
    public void skillUpgradeIsPaidWithCoinsAndRefusedWithoutThem() throws Exception {
        UpgradeManager upgrades = open("150");
        // Index 1 is the bow-power skill, priced at 100 while at its starting level.
        Button bowPower = upgrades.buttons.get(1);
        assertEquals("Coins: 150", upgrades.Coins.getText().toString());
        assertEquals("100 Coins", upgrades.costTexts.get(1).getText().toString());

        // 150 − 100 leaves 50, and bow power goes up to 2.
        tap(bowPower);
        assertEquals("2", saved("powerOfBow"));
        assertEquals("50", saved("myCoins"));
        assertEquals("Coins: 50", upgrades.Coins.getText().toString());

        tap(bowPower); // level 2 costs 200
        // With 50 coins against a price of 200, the level and the balance stay the same.
        assertEquals("2", saved("powerOfBow"));
        assertEquals("50", saved("myCoins"));
    }

    @Test
    public void skillLevelStopsAtItsMaximum() throws Exception {
        // Starting at level 2 means one purchase reaches the cap of 3.
        save("heroSpeed", "2");
        UpgradeManager upgrades = open("10000");
        Button speed = upgrades.buttons.get(3);

        tap(speed); // skills with a maximum of 5 or less cost 1000 a level
        assertEquals("3", saved("heroSpeed"));
        // 10000 − 8000 is 2000, i.e. 1000 times the level being left.
        assertEquals("8000", saved("myCoins"));
        assertEquals("MAXED OUT", speed.getText().toString());

        // At the maximum a tap must cost nothing and change nothing.
        tap(speed);
        assertEquals("3", saved("heroSpeed"));
        assertEquals("8000", saved("myCoins"));
    }

    @Test
    public void heroSkinAndBowAreBoughtThenSelected() throws Exception {
        UpgradeManager upgrades = open("10000");
        ViewGroup upgradesLay = activity.findViewById(R.id.upgradesLay);

        // The view with id 2 opens the hero skins and id 3 the bows.
        tap(upgradesLay.findViewById(2));
        assertEquals(View.VISIBLE, upgrades.HeroSkinsLay.getVisibility());
        tap(upgrades.HeroSkinsLay.getChildAt(1)); // next skin
        assertEquals("3200 Coins", upgrades.HeroPriceTag.getText().toString());
        tap(upgrades.selectHeroBTN);
        // 10000 − 3200 leaves 6800.
        assertEquals("6800", saved("myCoins"));
        // Owned skins are kept as indexes each followed by a comma.
        assertEquals("0,1,", saved("HEROSKINS"));
        assertEquals("1", saved("SKINSELECTED"));
        assertEquals(1000, upgrades.selectHeroBTN.getTag());

        // The host runs for 300 between the two purchase flows before the next tap.
        GameHost.run(300);
        tap(upgrades.HeroSkinsLay.getChildAt(2)); // back to the free skin, already owned
        tap(upgrades.selectHeroBTN);
        assertEquals("0", saved("SKINSELECTED"));
        // Selecting an owned skin leaves the balance as it was.
        assertEquals("6800", saved("myCoins"));

        GameHost.run(300);
        tap(upgradesLay.findViewById(3));
        assertEquals(View.VISIBLE, upgrades.BowSkinLay.getVisibility());
        tap(upgrades.BowSkinLay.getChildAt(1));
        assertEquals("5000 Coins", upgrades.BowPriceTag.getText().toString());
        tap(upgrades.selectBowBtn);
        // 6800 − 5000 leaves 1800, and the coin label is refreshed to match.
        assertEquals("1800", saved("myCoins"));
        assertEquals("0,1,", saved("BOWSKINS"));
        assertEquals("1", saved("BOWSELECTED"));
        assertEquals("Coins: 1800", upgrades.Coins.getText().toString());

        // The back button must return to the main menu.
        activity.findViewById(R.id.upgBackBtn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainMenu).getVisibility());
    }
}
