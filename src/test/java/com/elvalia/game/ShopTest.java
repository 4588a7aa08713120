/*
 * Drives the game under Robolectric through Device, from a first start to the main menu, then runs
 * one chain of steps over the upgrades screen and the crystal store. Each step starts on the
 * screen and with the crystal total that the step before left, so their order in the test method
 * cannot change. StorePaid decides how the store answers a tap and is set to paid only around the
 * taps meant to succeed. The game's state sits in static fields of FrontEnd, ScreenUpgrades and
 * IAPScreen, and GameApp.loadOptions rereads it to show what was saved.
 */
package com.elvalia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.vending.billing.StorePaid;
import com.elvalia.grabatron1.Device;
import com.elvalia.lib.gui.image.TextImage;
import com.elvalia.lib.gui.layout.TextLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The upgrades shop and the crystal store on a first start, one after another in one launch: too few crystals
 * offer the store, a pack answered unpaid and then paid, the Like reward, the ad video, upgrades, a ship with its
 * congratulation, the scrolled list, the power-ups, the weapon row through the store, Next and Main Menu, and all of it
 * kept in options.bin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class ShopTest
{
    private Device device;

    /**
     * JUnit runs this after the test even when an assertion fails, so a paid answer never carries
     * into another test.
     */
    @After
    public void storeUnpaid()
    {
        StorePaid.set(false);
    }

    @Test
    public void crystalsAreBoughtEarnedAndSpent() throws Exception
    {
        // With a null folder nothing is copied in before the start, and the copies that keepFiles
        // makes after each frame are skipped.
        device = new Device(null);
        device.firstStartToMainMenu();
        assertEquals("menuMain", Device.screenName());

        // The total runs 0, 20000, 22500, 21750, 16750, then 14250, each figure resting on the
        // step before.
        tooFewCrystalsOfferTheStore();
        aPackAnsweredUnpaidAddsNothing();
        aPackAnsweredPaidAddsItsCrystalsAndKeepsThem();
        likeOpensItsPageAndRewardsOnce();
        anAdVideoNotEarnedIsSaid();
        upgradesRiseInPriceUpToTheirMaximum();
        aShipIsBoughtThenCongratulated();
        theListScrollsAndPowerupsAreBought();
        theWeaponRowIsBoughtThroughTheStore();
        nextLeadsToTheMapThenMainMenuShows();
        allIsKeptInOptionsBin();
        // Device collects what the game printed to the error stream during every frame, touch and
        // key, so an empty string means nothing was caught.
        assertEquals("", device.errors.toString());
    }

    private void tooFewCrystalsOfferTheStore()
    {
        device.tap(400, 333);
        // Thirty frames let the screen change finish before its name is read.
        device.frames(30);
        assertEquals("screenUpgrades", Device.screenName());
        assertEquals(0, FrontEnd.totalCrystals);
        device.tap(733, 381);                       // speed, 250 crystals
        // With 0 crystals a 250 price opens this dialog instead of buying.
        assertSame(FrontEnd.screenUpgrades.dialogNotEnoughCrystals, FrontEnd.currentDialog);
        device.tap(239, 325);                       // Yes
        device.frames(30);
        assertEquals("screenIAP", Device.screenName());
    }

    private void aPackAnsweredUnpaidAddsNothing()
    {
        device.tap(100, 166);
        // The unpaid answer only closes the top dialog and refreshes: no crystals, no message.
        assertEquals(0, FrontEnd.totalCrystals);
        assertNull(FrontEnd.currentDialog);
        assertEquals("screenIAP", Device.screenName());
    }

    private void aPackAnsweredPaidAddsItsCrystalsAndKeepsThem()
    {
        // Paid is set only for this one tap and cleared at once, so later taps get the unpaid
        // answer again.
        StorePaid.set(true);
        device.tap(300, 166);                       // the 20000 pack
        StorePaid.set(false);
        assertEquals(20000, FrontEnd.totalCrystals);
        // One purchase is counted, the paid one; the unpaid answer before it was not.
        assertEquals(1, IAPScreen.purchaseCount);
        assertTrue(text(FrontEnd.screenIAP.textCrystalCount).startsWith("20000"));
        // Rereading the saved options and still finding 20000 shows that the purchase was written
        // out, not only kept in memory.
        GameApp.loadOptions();
        assertEquals(20000, FrontEnd.totalCrystals);
    }

    private void likeOpensItsPageAndRewardsOnce()
    {
        device.tap(700, 166);
        Intent page = shadowOf(device.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith("facebooklike.html"));
        // 22500 is 20000 plus the 2500 Like reward; the control is then hidden, so the second tap
        // adds nothing.
        assertEquals(22500, FrontEnd.totalCrystals);
        assertTrue(IAPScreen.ctrlFacebookLike.hidden);
        device.tap(700, 166);
        assertEquals(22500, FrontEnd.totalCrystals);
    }

    private void anAdVideoNotEarnedIsSaid()
    {
        device.tap(700, 351);                       // Earn
        assertSame(IAPScreen.earnDialog, FrontEnd.currentDialog);
        device.tap(329, 282);                       // Play: the ad stand-in answers not earned
        assertSame(IAPScreen.errorDialog, FrontEnd.currentDialog);
        assertTrue(text(IAPScreen.errorDialog).contains("You need to watch a video to the end in order to earn crystals."));
        device.tap(399, 282);                       // OK
        assertNull(FrontEnd.currentDialog);
        // The unearned video leaves the total where it was.
        assertEquals(22500, FrontEnd.totalCrystals);
        device.tap(36, 462);                        // back to the upgrades
        device.frames(30);
        assertEquals("screenUpgrades", Device.screenName());
    }

    private void upgradesRiseInPriceUpToTheirMaximum()
    {
        device.tap(733, 381);
        device.tap(733, 381);
        // Two buys, 250 and then 500, leave 21750, and at a count of 3 the price cell reads MAX.
        assertEquals(22500 - 250 - 500, FrontEnd.totalCrystals);
        assertEquals(3, ScreenUpgrades.getUpgradeCount(ScreenUpgrades.eUpgradeSpeed));
        assertEquals("MAX", text(FrontEnd.screenUpgrades.textNumCrystals[ScreenUpgrades.eSectionUpgrades][0]));
        device.tap(733, 381);
        assertSame(FrontEnd.screenUpgrades.dialogMaxedOut, FrontEnd.currentDialog);
        device.tap(399, 325);
        assertNull(FrontEnd.currentDialog);
    }

    private void aShipIsBoughtThenCongratulated()
    {
        device.tap(240, 111);                       // Mustax, previewed while locked
        // Tapping the ship selects it for preview without unlocking it.
        assertEquals(1, ScreenUpgrades.ship);
        assertFalse(ScreenUpgrades.shipUnlocked[1]);
        device.tap(720, 270);                       // buy ship, 5000
        assertTrue(ScreenUpgrades.shipUnlocked[1]);
        assertEquals(21750 - 5000, FrontEnd.totalCrystals);
        // Steps frame by frame until any dialog is up, giving up after 1000 frames.
        for (int i = 0; i < 1000 && FrontEnd.currentDialog == null; i++)
            device.frames(1);
        assertSame(FrontEnd.screenUpgrades.dialogCongrats, FrontEnd.currentDialog);
        device.tap(399, 325);
        assertNull(FrontEnd.currentDialog);
    }

    private void theListScrollsAndPowerupsAreBought()
    {
        // Each press, drag and release runs one frame, so the list scrolls as it would under a
        // finger.
        device.step("press 400 420");
        device.step("drag 400 300");
        device.step("drag 400 200");
        device.step("release 400 200");
        // Dragged up by 220 pixels, stopped at the end of the list.
        ScreenUpgrades u = FrontEnd.screenUpgrades;
        // The scroll stops at the list's full height less its visible height, the furthest it can
        // go.
        assertEquals(u.cellClipRect[2][0].h - u.cellItems.clipRect.h, u.scrollY);
        device.tap(733, 421);                       // extra lives, now scrolled into view
        assertEquals(1, ScreenUpgrades.getPowerupCount(ScreenUpgrades.ePowerupExtraLives));
        // 21750 less the ship's 5000 is 16750, and less the 2500 for extra lives is 14250.
        assertEquals(16750 - 2500, FrontEnd.totalCrystals);
    }

    private void theWeaponRowIsBoughtThroughTheStore()
    {
        // The first tap is answered unpaid and unlocks nothing.
        device.tap(733, 176);                       // unpaid: nothing changes
        assertFalse(ScreenUpgrades.weaponUnlocked[1]);
        StorePaid.set(true);
        device.tap(733, 176);
        StorePaid.set(false);
        assertTrue(ScreenUpgrades.weaponUnlocked[1]);
        assertEquals(5, ScreenUpgrades.getAmmoCount());   // the grant stops at this ship's cap
        // The total stays at 14250, so the weapon row was bought through the store and not with
        // crystals.
        assertEquals(14250, FrontEnd.totalCrystals);
        assertEquals("5 / 5 Ammo Pack - Consumable", text(FrontEnd.screenUpgrades.textItemDesc[ScreenUpgrades.eSectionWeapons][0]).trim());
    }

    private void nextLeadsToTheMapThenMainMenuShows()
    {
        // Main Menu stays hidden until the map has been visited and left with the back key.
        assertTrue(FrontEnd.screenUpgrades.ctrlMainMenu.hidden);
        device.tap(760, 462);
        device.frames(60);
        assertEquals("screenMap", Device.screenName());
        device.key("back");
        device.frames(60);
        assertEquals("screenUpgrades", Device.screenName());
        assertFalse(FrontEnd.screenUpgrades.ctrlMainMenu.hidden);
        device.tap(38, 465);
        device.frames(60);
        assertEquals("menuMain", Device.screenName());
    }

    private void allIsKeptInOptionsBin()
    {
        // Pause stops the activity, after which the saved options are read back.
        device.step("pause");
        GameApp.loadOptions();
        assertEquals(14250, FrontEnd.totalCrystals);
        assertEquals(1, ScreenUpgrades.ship);
        assertTrue(ScreenUpgrades.shipUnlocked[1]);
        assertEquals(1, ScreenUpgrades.getPowerupCount(ScreenUpgrades.ePowerupExtraLives));
        assertTrue(ScreenUpgrades.weaponUnlocked[1]);
        assertEquals(5, ScreenUpgrades.getAmmoCount());
        assertTrue(IAPScreen.haveLikedGrabatron);
        // Speed was bought while ship 0 was selected, so the ship goes back to 0 before its count
        // is read.
        ScreenUpgrades.ship = 0;
        assertEquals(3, ScreenUpgrades.getUpgradeCount(ScreenUpgrades.eUpgradeSpeed));
    }

    private static String text(TextLayout t)
    {
        // Joins only the words of the layout's TextImage items, with line breaks turned into
        // spaces and any other item skipped, so a check such as startsWith("20000") sees plain
        // text.
        StringBuilder s = new StringBuilder();
        for (Object o : t.controlList)
            if (o instanceof TextImage)
                s.append(((TextImage) o).text.replace('\n', ' '));
        return s.toString();
    }
}
