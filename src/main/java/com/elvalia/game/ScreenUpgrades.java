/*
 * Runs the ship upgrade shop and keeps the player's persistent ship progress in static fields:
 * which ships are unlocked, per-ship enhancement levels, powerups, weapon unlocks and ammo. The
 * screen is a three-row cell layout with a header row, a row of five ship tabs and a scrolling
 * item list held in a nested CellLayout. Each purchase or ship selection in controlExecuted
 * changes the static state, spends FrontEnd.totalCrystals and then calls layout() to rebuild every
 * text and cell from that state. process() drives drag and fling scrolling and the timed
 * ship-unlock animation, which blocks input until it finishes. saveData/loadData and
 * saveWeaponData/loadWeaponData write and read the same statics in a fixed field order.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.GfxUtils;
import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gfx.ImageSet;
import com.elvalia.lib.gui.control.ControlHandler;
import com.elvalia.lib.gui.control.GuiControl;
import com.elvalia.lib.gui.control.ScrollBar;
import com.elvalia.lib.gui.image.IconImage;
import com.elvalia.lib.gui.image.TextImage;
import com.elvalia.lib.gui.layout.CellLayout;
import com.elvalia.lib.gui.layout.ScreenLayout;
import com.elvalia.lib.gui.layout.TextLayout;
import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.system.Host;
import com.elvalia.platform.system.SoundBank;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ScreenUpgrades extends CellLayout implements ControlHandler
{
	// bigship and effects
	public boolean isShipUnlockJazzHappening = false;
	/**
	 * Length of the unlock animation, in the same fixed-point units as GameApp.fp_deltatime (16
	 * fractional bits, so 10 << 14 is 2.5 units).
	 */
	private final static int cfpJazzDuration = 10 << 14;
	private int fpJazzTimer = 0;
	/**
	 * Centre of the large ship as an x, y pair in 16.16 fixed point; the unlock sparks spawn here.
	 */
	private int[] bigShipMid = new int[2];
	/**
	 * The energy bar draws one cell per 25 points of max energy, rounded up.
	 */
	public final static int cGUIBlocksPerEneryUnit = 25;
	/**
	 * Default gap between dust puffs during the unlock animation, 0.25 in 16.16.
	 */
	public final static int cfpDefaultDustDuration = 1 << 14;
	private int fpDustTimer = 0;
	private int[] bigShipLow1 = new int[2];
	private int[] bigShipLow2 = new int[2];
	private int[] bigShipLow3 = new int[2];
	/**
	 * Set when the unlock animation ends; process() then counts fpCongratsTimer up to
	 * cfpCongratsTimeLimit before showing the congratulations dialog.
	 */
	private boolean queueCongratsDialog = false;
	private int fpCongratsTimer = 0;
	/**
	 * 3.0 units in 16.16 fixed point.
	 */
	public final static int cfpCongratsTimeLimit = 3 << 16;

	/**
	 * Vertical offset of the item list. scroll() keeps it between the negative overflow height and
	 * 0, so 0 means the top is showing.
	 */
	int scrollY = 0;
	int lastPressedY = 0;
	/**
	 * Fling speed in 16.16 pixels per frame, updated while dragging and decayed after release.
	 */
	int fpLastSpeed = 0;
	boolean screenPressed = false;
	/**
	 * True when the current press began inside the item area; controlExecuted then ignores the
	 * header and ship-tab controls.
	 */
	boolean wentDownOnScrollingArea = false;

	ScrollBar scrollBar;
	int totalItems = 0;
	GuiControl[] ctrlShips;
	GuiControl[][] ctrlUpgrade;
	GuiControl ctrlBuy, ctrlReplay, ctrlMainMenu;
	ConfirmScreen dialogNotEnoughCrystals;
	OkScreen dialogMaxedOut, dialogCongrats;
	IconImage iconCrystalCount;
	TextLayout textTitle, textCrystalCount;
	CellLayout cellItems;
	TextLayout textNumCrystals[][], textItemDesc[][];
	MovingIconImage iconShip;

	public static ImageSet isUpgrades;
	public static ImageSequence gfxCrystals, gfxBuyCrystals, gfxItemUpgrade, gfxItemBuy, gfxShipBuy, gfxUpgradeCell, gfxEnergyCell;
	public static ImageSequence gfxMainMenu, gfxReplay;

	public static DoubleMenuImage dmi_buy;
	public static SparklyMenuImage sparkly_buy;
	SparklyMenuImage buyShipIcon;
	public static Effects effects = null;

	/**
	 * Column indices into shipUpgrades, cMinUpgrades, cMaxUpgrades and the enhancement row order.
	 */
	public static int eUpgradeSpeed = 0, eUpgradeShield = 1, eUpgradeMagnet = 2;
	public static int ePowerupCrystalRate = 0, ePowerupExtraLives = 1;

	public static int ship = 0;
	/**
	 * Indexed by ship 0..4. Only the first ship starts unlocked, and resetData restores that
	 * state.
	 */
	public static boolean[] shipUnlocked = { true, false, false, false, false };
	public static boolean [] weaponUnlocked = { false, false, false, false, false };
	public final static String strAmmoName = "Ammo Pack - Consumable";

	/**
	 * True while the current ship's weapon is still locked, so the weapon row offers the weapon
	 * itself. Once it is unlocked the row sells ammo instead.
	 */
	private static boolean showWeaponNotAmmo()
	{
		return !weaponUnlocked[ship];
	}
	
	/**
	 * Raw enhancement levels per [ship][stat]. Readers go through getUpgradeCount, which clamps
	 * them to 0..cMaxUpgrades.
	 */
	private static int[][] shipUpgrades = new int[5][3];
	/**
	 * One ammo count shared by all ships. Its cap, cMaxShipAmmo, depends on the ship that is
	 * selected when ammo is added.
	 */
	private static int shipAmmo = 0;
	private final static int[] cMaxShipAmmo = { 3, 5, 10, 20, 999 };
	/**
	 * Powerup counts shared by all ships. Only the first two slots have costs and caps.
	 */
	private static int[] shipPowerups = new int[3];

	/**
	 * Max energy for each ship, taken from column 2 of ShipStats.cShipData.
	 */
	public final static int[] cMaxEnergy = {
		ShipStats.cShipData[0][2], ShipStats.cShipData[1][2],
		ShipStats.cShipData[2][2], ShipStats.cShipData[3][2],
		ShipStats.cShipData[4][2] };
	//							{ speed, shields, magnet }
	public final static int[][] cMinUpgrades = { { 1, 1, 1 }, { 1, 2, 2 }, { 2, 3, 3 }, { 3, 3, 4 }, { 5, 5, 4 } };
	/**
	 * A ship's level for each stat starts at cMinUpgrades (see resetData) and can be bought up to
	 * cMaxUpgrades. The bar draws max cells with the first count of them filled.
	 */
	public final static int[][] cMaxUpgrades = { { 3, 3, 2 }, { 4, 3, 4 }, { 4, 6, 5 }, { 6, 4, 6 }, { 8, 8, 8 } };
	public final static int[] cMaxPowerups = { 8, 2 };

	/**
	 * Compares the cost-list length with max minus min for the speed and shield stats of each
	 * ship. For ship 1 speed, 4 - 1 = 3 matches the three entries {500, 1000, 1500}.
	 */
	public static void validateUpgradeCosts()
	{
		// each cost list must cover every level between min and max
		boolean dataerror = false;
		for (int k = 0; k < 5; k++)
			for (int j = 0; j < 2; j++)
				if (cUpgradeCosts[k][j].length != cMaxUpgrades[k][j]-cMinUpgrades[k][j])
					dataerror = true;
	}

	/**
	 * Costs are indexed from the ship's minimum level. For ship 0 speed at level 1, the index is 1
	 * - 1 = 0, giving 250. Callers must check the level is below max first, because at max the
	 * index runs past the list.
	 */
	public static int getUpgradeCost(int j)
	{
		int idx = getUpgradeCount(j) - cMinUpgrades[ship][j];
		return cUpgradeCosts[ship][j][idx];
	}

	/**
	 * Powerup costs are indexed directly by the owned count. With 2 crystal-rate powerups the next
	 * one costs 2000. The count must be below cMaxPowerups, whose values equal each list's length.
	 */
	public static int getPowerupCost(int j)
	{
		return cPowerupCosts[j][getPowerupCount(j)];
	}

	public static int getWeaponCost(int j)
	{
		return 0;
	}

	/**
	 * open() overwrites entries 1..4 each time with normal or sale prices, so these initial values
	 * only matter before the first open.
	 */
	public static int[] cShipCosts = new int[]{ 0, 5000, 50000, 200000, 1000000 };

	public static int[] cWeaponCosts = new int[]{4000, 4000, 4000, 4000, 4000 };

	public static int cAmmoCost = 750;
	
	/**
	 * Indexed [ship][stat][level - cMinUpgrades[ship][stat]].
	 */
	public static int[][][] cUpgradeCosts = { { {250, 500}, {250, 500}, {250}},
					 { {500, 1000, 1500}, {1000}, {1000, 1500}},
					 { {2000, 2750}, {4000, 4750, 5500}, {4000, 4750}},
					 { {5000, 6000, 7000}, {5000}, {6000, 7000}},
					 { {8250, 9500, 10750}, {8250, 9500, 10750}, {7000, 8250, 9500, 10750}} };
	public static int[][] cPowerupCosts = { { 500, 1000, 2000, 5000, 10000, 25000, 50000, 100000 },
	{ 2500, 5000 } };

	/**
	 * Has no cap of its own; controlExecuted checks cMaxUpgrades before calling it.
	 */
	public static void incUpgrade(int stat)
	{
		shipUpgrades[ship][stat] ++;
	}

	/**
	 * Clamps the stored level to 0..cMaxUpgrades[ship][stat], so a loaded value outside that range
	 * still draws and prices within bounds.
	 */
	public static int getUpgradeCount(int stat)
	{
		return shipUpgrades[ship][stat] < 0 ? 0 :
		((shipUpgrades[ship][stat] > cMaxUpgrades[ship][stat]) ? cMaxUpgrades[ship][stat] : shipUpgrades[ship][stat]);
	}

	/**
	 * Can drive the stored count below zero; getPowerupCount reports such values as 0.
	 */
	public static void usedPowerup(int powerup)
	{
		shipPowerups[powerup] --;
	}
	public static void incPowerup(int powerup)
	{
		shipPowerups[powerup] ++;
	}

	public static int getPowerupCount(int powerup)
	{
		return shipPowerups[powerup] < 0 ? 0 :
		((shipPowerups[powerup] > cMaxPowerups[powerup]) ? cMaxPowerups[powerup] : shipPowerups[powerup]);
	}

	public static int getAmmoCount()
	{
		return shipAmmo;
	}

	/**
	 * Adds one ammo only while below the current ship's cap and returns whether it did. With ship
	 * 0 and 3 ammo already held, it returns false.
	 */
	public static boolean incAmmo()
	{
		boolean added;

		if (shipAmmo < cMaxShipAmmo[ship])
		{
			shipAmmo++;
			added = true;
		}
		else
		{
			added = false;
		}

		return added;
	}

	/**
	 * Removes one ammo if any is held and returns false when empty, so the count never goes below
	 * zero here.
	 */
	public static boolean useAmmo()
	{
		boolean used;

		if (shipAmmo > 0)
		{
			shipAmmo--;
			used = true;
		}
		else
		{
			used = false;
		}

		return used;
	}

	/**
	 * Re-rolled after each dust burst during the unlock animation to vary the rhythm.
	 */
	private static int fpDustDuration = cfpDefaultDustDuration;
	public static final String[] strShipIcons = { "ship-standard", "ship-yellow-upgrade", "ship-red-upgrade", "ship-pink-upgrade", "ship-black-upgrade" };
	/**
	 * The outer index is the list section and the inner index is the item row within it. These
	 * lengths set how many rows and controls the constructor builds. Section 0 draws the big ship
	 * image in place of its first icon name.
	 */
	public static final String[][] strItemIcons =
	{ { "dummy", "symbol-energy" }, { "symbol-missiles" },
	{ "symbol-speed", "symbol-sheild", "symbol-magnet" }, { "symbol-crystals", "symbol-extralifes" } };

	public static final String strEnhancementNames[] = { "Speed", "Sheild", "Magnet" };
	public static final String strPowerupNames[] = { "MoreCrystals", "Lives" };
	public static final String strWeaponNames[] = { "Missile Launcher", "Missile Launcher", "Missile Launcher", "Missile Launcher", "Missile Launcher" };

	/**
	 * Section indices in the same order as strItemIcons, strTitles and strItemDescs.
	 */
	public static int eSectionDesc = 0, eSectionWeapons = 1, eSectionUpgrades = 2, eSectionPowerups = 3;
	public static final String[] strTitles = { "SHIP DESCRIPTION", "WEAPONS", "SHIP ENHANCEMENTS", "POWERUPS" };

	public static final String[][] strItemDescs =
	{ { "Name", "Energy" }, { "Weapon" },
	{ "Increase the speed of your ship", "Longer shield duration", "Enhance crystal attraction radius" },
	{ "More crystals awarded for kills", "Extra Lives - Consumable" } };
	public static final String[] strShipNames =
	{ "Scout", "Mustax", "Hornet", "Talonator", "Xenoclaw" };

	public static final String[] strShipDescritions =
	{ "Entry Level. Good for harassing native livestock and light combat situations.",
		"Faster and Tougher. Designed to repel light enemy fire.",
		"An agile all-round battle vessel with enhanced defensive capabilities.",
		"The attack workhorse. An invasion class ship designed for prolonged and intense battles.",
		"Prototype technology. Built with the single purpose of mankind's total annihilation." };
	/**
	 * Ship selected when the screen last opened. close() and saveData fall back to it when a
	 * locked ship is only being previewed. It is -1 until the first open.
	 */
	private static int last_ship = -1;

	/**
	 * Builds every control and text cell once. layout() later refills them from the static state,
	 * so new rows must be created here and refreshed there.
	 */
	public ScreenUpgrades()
	{
		super(3);
		controlHandler = this;

		// The result of this check does not affect construction.
		validateUpgradeCosts();

		dialogNotEnoughCrystals = new ConfirmScreen("ALERT", "Not enough crystals!\nGet more crystals?",
					FrontEnd.gfxMenuYes, FrontEnd.gfxMenuNo);
		dialogNotEnoughCrystals.controlHandler = this;
		dialogMaxedOut = new OkScreen("Maxed out!", "You need a new ship!", FrontEnd.gfxMenuOk);
		dialogMaxedOut.controlHandler = this;
		dialogCongrats = new OkScreen("Congratulations!", "You have a new ship!", FrontEnd.gfxMenuOk);
		dialogCongrats.controlHandler = this;

		// rows: title, ships, items
		setRow(0, 4, 2);
		setRow(1, 5, 2);
		setRow(2, 1, 8);

		// Loads the shop's images. close() unloads them and open() reloads them on each visit.
		isUpgrades = new ImageSet("/upgrades.is", false);
		gfxBuyCrystals = isUpgrades.getImageSequence("buycrystals");
		gfxCrystals = isUpgrades.getImageSequence("crystal-icon");
		gfxItemUpgrade = isUpgrades.getImageSequence("upgradebutton");
		gfxItemBuy = isUpgrades.getImageSequence("buybutton");
		gfxShipBuy = isUpgrades.getImageSequence("buyshipbutton");
		gfxUpgradeCell = isUpgrades.getImageSequence("upgradecell");
		gfxEnergyCell = isUpgrades.getImageSequence("energycell");
		gfxMainMenu = isUpgrades.getImageSequence("menubutton");

		effects = Effects.instance;

		dmi_buy = new DoubleMenuImage(gfxBuyCrystals, 0, FrontEnd.gfxMenuIndependenceDayPackPointer, 0);
		sparkly_buy = new SparklyMenuImage(effects, gfxBuyCrystals, 0);

		// The buy-crystals button uses the double image with the pack pointer while the holiday
		// pack is visible, otherwise a sparkly image; either way it is the same ctrlBuy control.
		if (IAPScreen.isIndependenceDayPackVisible)
		{
			dmi_buy.positionAnchor(96);
			dmi_buy.DoBounce(true);
			ctrlBuy = new GuiControl(true);
			ctrlBuy.controlImage = dmi_buy;
		}
		else
		{
			sparkly_buy.DoBounce(true);
			ctrlBuy = new GuiControl(true);
			ctrlBuy.controlImage = sparkly_buy;
		}

		ctrlReplay = new GuiControl(true);
		ctrlReplay.controlImage = new IconImage(FrontEnd.gfxMenuNext, 0);
		ctrlMainMenu = new GuiControl(true);
		ctrlMainMenu.controlImage = new IconImage(gfxMainMenu, 0);
		addControl(ctrlReplay);
		addControl(ctrlMainMenu);

		scrollBar = new ScrollBar(2);

		iconCrystalCount = new IconImage(gfxCrystals, 0);

		textTitle = new TextLayout();
		textTitle.iLayoutFlags = 3;
		textTitle.formatText(FrontEnd.font, "MOTHERSHIP\n");
		textTitle.formatText(FrontEnd.font, "UPGRADES", 57344);
		textCrystalCount = new TextLayout();
		textCrystalCount.iLayoutFlags = 2;
		// Initial crystal count; layout() rebuilds this text on every refresh.
		textCrystalCount.formatText(FrontEnd.font, "" + FrontEnd.totalCrystals + "\n");
		textCrystalCount.formatText(FrontEnd.font, "CRYSTALS", 49152);

		setCell(0, 0, ctrlBuy, 8, 3);
		setCell(0, 1, textTitle, 11, 0);
		setCell(0, 2, iconCrystalCount, 3, 3);
		setCell(0, 3, textCrystalCount, 7, 0);

		// One tab per ship. Locked ships show their price as an overlay, and layout() recolours
		// that price red when it is unaffordable.
		ctrlShips = new GuiControl[5];
		ctrlShipsImg = new MenuImage[5];
		for (int i = 0; i < ctrlShips.length; i++)
		{
			ctrlShips[i] = new GuiControl(true);
			ctrlShipsImg[i] = new MenuImage(isUpgrades.getImageSequence(strShipIcons[i]), 0);
			ctrlShips[i].controlImage = ctrlShipsImg[i];
			if (!shipUnlocked[i])
			{
				ctrlShips[i].controlImage.overlay = new TextImage(FrontEnd.font, "" + cShipCosts[i], 32768);
			}
			else ctrlShips[i].controlImage.overlay = null;
			setCell(1, i, ctrlShips[i], 1, 3);
		}
		
		// Counts item rows across all sections: 2 + 1 + 3 + 2 = 8.
		for (int i = 0; i < strItemIcons.length; i++)
			totalItems += strItemIcons[i].length;

		// One extra row per section for its title, 8 + 4 = 12 rows, which is why isTitleRow uses
		// rows 0, 3, 5 and 9.
		cellItems = new CellLayout(totalItems + strItemIcons.length);
		cellItems.controlHandler = this;

		ctrlUpgrade = new GuiControl[strItemIcons.length][];
		textNumCrystals = new TextLayout[strItemIcons.length][];
		textItemDesc = new TextLayout[strItemIcons.length][];
		// Frame 1 of the current ship's sequence is the large image. Its size also places the dust
		// emitters below.
		ImageSequence bigShipIS = isUpgrades.getImageSequence(strShipIcons[ship]);
		iconShip = new MovingIconImage(bigShipIS, 1);

		// A locked ship is shown faded with the up-down strip effect, an unlocked one bobbing at
		// full colour.
		if (!shipUnlocked[ship])
		{
			setShipDormant();
		}
		else
		{
			setShipActive();
		}

		// init jazz (not playing)
		isShipUnlockJazzHappening = false;
		fpJazzTimer = 0;
		// Fixed-point centre at 3/16 of the width and half the height. On a 480-wide screen x is
		// 90 << 16.
		bigShipMid[0] = BaseScreen.displayWidth * 3 / (16) << 16;
		bigShipMid[1] = BaseScreen.displayHeight / 2 << 16;

		bigShipLow1[0] = bigShipMid[0];
		// dust emitters below the ship
		bigShipLow1[1] = (BaseScreen.displayHeight / 2 + (bigShipIS.getClipRectHeight(1) * 3 / 4)) << 16;

		// Two more dust emitters sit a quarter of the ship's frame width to each side of the one
		// below the centre.
		bigShipLow2[0] = (BaseScreen.displayWidth * 3 / (16) + (bigShipIS.getClipRectWidth(1) / 4)) << 16;
		bigShipLow2[1] = bigShipLow1[1];

		bigShipLow3[0] = (BaseScreen.displayWidth * 3 / (16) - (bigShipIS.getClipRectWidth(1) / 4)) << 16;
		bigShipLow3[1] = bigShipLow1[1];

		// Rows are filled in order: section 0 takes rows 0..2, section 1 rows 3..4, section 2 rows
		// 5..8 and section 3 rows 9..11.
		int row = 0;
		for (int i = 0; i < strItemIcons.length; i++)
		{
			cellItems.setRow(row, 1, -1);
			cellItems.setCell(row, 0, new TextImage(FrontEnd.font, strTitles[i], 49152,
			0xFF5394E6), 1, 0);
			row++;

			ctrlUpgrade[i] = new GuiControl[strItemIcons[i].length];
			textNumCrystals[i] = new TextLayout[strItemIcons[i].length];
			textItemDesc[i] = new TextLayout[strItemIcons[i].length];

			// The description section has two rows, ship image with name and text, then the energy
			// bar with the ship's buy button.
			if (i == eSectionDesc)
			{
				int j = 0;

				//ship icon and desc
				ctrlUpgrade[i][j] = new GuiControl(true);
				textItemDesc[i][j] = new TextLayout();
				textItemDesc[i][j].iLayoutFlags = 2;
				textItemDesc[i][j].formatText(FrontEnd.font, strShipNames[ship] + "\n");
				textItemDesc[i][j].formatText(FrontEnd.fontSmall, strShipDescritions[ship]);

				cellItems.setRow(row, 2, 2);
				cellItems.setCell(row, 0, iconShip, 2, 3);
				cellItems.setCell(row, 1, textItemDesc[i][j], 3, 0);
				row++;

				j = 1;
				textItemDesc[i][j] = new TextLayout();
				textItemDesc[i][j].iLayoutFlags = 2;

				// Counts up in steps of 25 while below max energy, so max 100 gives 4 cells and
				// 110 gives 5.
				for (int c = 0; c < cMaxEnergy[ship]; c += cGUIBlocksPerEneryUnit)
					textItemDesc[i][j].addImage(gfxEnergyCell, 0);

				textItemDesc[i][j].formatText(FrontEnd.fontSmall, "\n" + strItemDescs[i][j], 65536);
				textNumCrystals[i][j] = new TextLayout();
				textNumCrystals[i][j].iLayoutFlags = 3;

				// The cost text is only written for a locked ship; an unlocked ship leaves this
				// cell empty.
				if (!shipUnlocked[ship])
				{
					int cost = cShipCosts[ship];
					int colour = FrontEnd.totalCrystals >= cost? 0xFFFFFFFF : 0xFFFF0000;
					textNumCrystals[i][j].formatText(FrontEnd.font, "COST:\n" + cost, 65536, colour);
				}

				ctrlUpgrade[i][j] = new GuiControl(true);

				buyShipIcon = new SparklyMenuImage(effects, gfxShipBuy, 0);
				buyShipIcon.DoBounce(true);
				ctrlUpgrade[i][j].controlImage = buyShipIcon;
				// The ship buy button is hidden once the selected ship is owned.
				ctrlUpgrade[i][j].hidden = shipUnlocked[ship];

				//ships energy, cost, button
				cellItems.setRow(row, 4, 1);
				cellItems.setCell(row, 0, new IconImage(isUpgrades.getImageSequence(strItemIcons[i][j]), 0), 1, 3);
				cellItems.setCell(row, 1, textItemDesc[i][j], 4, 0);
				cellItems.setCell(row, 2, textNumCrystals[i][j], 3, 0);
				cellItems.setCell(row, 3, ctrlUpgrade[i][j], 2, 3);

				row++;
			}
			else
			{
				// Every other section gets one row per item: icon, description, price and button.
				for (int j = 0; j < strItemIcons[i].length; j++)
				{
					ctrlUpgrade[i][j] = new GuiControl(true);
					textItemDesc[i][j] = new TextLayout();
					textItemDesc[i][j].iLayoutFlags = 2;
					if (i == eSectionUpgrades)
					{
						// Draws cMaxUpgrades cells and fills the first getUpgradeCount of them
						// (frame 1), so ship 0 speed at level 1 shows one filled cell of three.
						for (int c = 0; c < cMaxUpgrades[ship][j]; c++)
						{
							textItemDesc[i][j].addImage(gfxUpgradeCell, c < getUpgradeCount(j) ? 1 : 0);
						}
						ctrlUpgrade[i][j].controlImage = new IconImage(gfxItemUpgrade, 0);
					}
					else if (i == eSectionPowerups)
					{
						if (j == 0)
						{
							for (int c = 0; c < cMaxPowerups[j]; c++)
							{
								textItemDesc[i][j].addImage(gfxUpgradeCell, c < getPowerupCount(j) ? 1 : 0);
							}
						}
						else
							textItemDesc[i][j].formatText(FrontEnd.font, "" + getPowerupCount(j) + " / " + cMaxPowerups[j],
									      65536);
						ctrlUpgrade[i][j].controlImage = new IconImage(gfxItemBuy, 0);
					}
					else if (i == eSectionWeapons)
					{
						ctrlUpgrade[i][j].controlImage = new IconImage(gfxItemBuy, 0);
						// Greyed when the ship is locked, or in weapon mode when the weapon is
						// owned, or in ammo mode when ammo is at the ship's cap.
						ctrlUpgrade[i][j].greyed = !shipUnlocked[ship] || (showWeaponNotAmmo() ? weaponUnlocked[ship] : shipAmmo >= cMaxShipAmmo[ship]);
					}

					if (i == eSectionWeapons)
					{
						if (showWeaponNotAmmo())
						{
							textItemDesc[i][j].formatText(FrontEnd.font, strWeaponNames[ship],
									      65536);
						}
						else
						{
							// Ammo is shared between ships with different caps, so the shown count
							// is limited to the current cap, for example 5 held on ship 0 shows 3
							// / 3.
							textItemDesc[i][j].formatText(FrontEnd.font, "" +
									      (getAmmoCount() < cMaxShipAmmo[ship] ? getAmmoCount() : cMaxShipAmmo[ship]) + " / " + cMaxShipAmmo[ship],
									      65536);
							textItemDesc[i][j].formatText(FrontEnd.fontSmall, "\n" + strAmmoName,
								      65536);
						}
					}
					else
						textItemDesc[i][j].formatText(FrontEnd.fontSmall, "\n" + strItemDescs[i][j],
							      65536);

					textNumCrystals[i][j] = new TextLayout();
					textNumCrystals[i][j].iLayoutFlags = 3;
					// Placeholder price; layout() writes the real cost or MAX.
					textNumCrystals[i][j].formatText(FrontEnd.font, "0\n", 40960);
					textNumCrystals[i][j].formatText(FrontEnd.font, "CRYSTALS", 32768);

					//icon, info, numberCrystals, button
					cellItems.setRow(row, 4, 1);
					cellItems.setCell(row, 0, new IconImage(isUpgrades.getImageSequence(strItemIcons[i][j]), 0), 1,
							  3);
					cellItems.setCell(row, 1, textItemDesc[i][j], 3,
							  0);
					cellItems.setCell(row, 2, textNumCrystals[i][j], 1,
							  0);
					cellItems.setCell(row, 3, ctrlUpgrade[i][j], 1,
							  3);
					row++;
				}
			}
		}
		// The list's content height is estimated rather than measured. It is (items + 2) rows at
		// 5/4 of the missile icon height plus 3/4 of a font line per section; with a 40-pixel icon
		// and 20-pixel font that is 10 × 50 + 60 = 560. This height sets the scroll range.
		cellItems.clipRect.w = (short) BaseScreen.displayWidth;
		int itemRowHeight = isUpgrades.getImageSequence(strItemIcons[1][0]).getRectHeight(0) * 5 / 4;
		cellItems.clipRect.h =
			(short) ((totalItems + 2) * itemRowHeight + (FrontEnd.font.getFontHeight() * strItemIcons.length * 3/4));
		cellItems.layout();
	}

	/**
	 * Rebuilds every state-dependent text, colour, greyed flag and hidden flag from the statics.
	 * It is called after each purchase, ship switch and dialog and must run before the scroll bar
	 * reads the new sizes.
	 */
	public void layout()
	{
		textCrystalCount.clearText();
		textCrystalCount.formatText(FrontEnd.font, "" + FrontEnd.totalCrystals + "\n");
		textCrystalCount.formatText(FrontEnd.font, "CRYSTALS", 49152);

		ctrlReplay.clipRect.x0 = (short) (clipRect.w - ctrlReplay.clipRect.w);
		ctrlReplay.clipRect.y0 = (short) (BaseScreen.displayHeight - ctrlReplay.clipRect.h);
		ctrlMainMenu.clipRect.x0 = 0;
		ctrlMainMenu.clipRect.y0 = (short) (BaseScreen.displayHeight - ctrlMainMenu.clipRect.h);
		ctrlMainMenu.hidden = !FrontEnd.gameStarted;

		for (int i = 0; i < ctrlShips.length; i++)
		{
			// Locked ships the player cannot afford are drawn at half alpha.
			ctrlShipsImg[i].colour = (!shipUnlocked[i] && FrontEnd.totalCrystals < cShipCosts[i])?
				0x7FFFFFFF:0xFFFFFFFF;
			if (!shipUnlocked[i])
			{
				ctrlShips[i].controlImage.overlay = new TextImage(FrontEnd.font, "" + cShipCosts[i],
						32768,
						FrontEnd.totalCrystals >= cShipCosts[i] ? 0xFFFFFFFF: 0xFFFF0000);
			}
			else ctrlShips[i].controlImage.overlay = null;
		}

		for (int i = 0; i < strItemIcons.length; i++)
		{
			if (i == eSectionDesc)
			{
				// Switching ships only swaps the image sequence of the existing big-ship icon, so
				// its effects keep running.
				iconShip.imgSeq = isUpgrades.getImageSequence(strShipIcons[ship]);

				int j = 0;
				//ship icon and desc
				textItemDesc[i][j].clearText();
				textItemDesc[i][j].formatText(FrontEnd.font, strShipNames[ship] + "\n");
				textItemDesc[i][j].formatText(FrontEnd.fontSmall, strShipDescritions[ship]);
				textItemDesc[i][j].layout();
				j = 1;
				textItemDesc[i][j].clearText();

				for (int c = 0; c < cMaxEnergy[ship]; c += cGUIBlocksPerEneryUnit)
					textItemDesc[i][j].addImage(gfxEnergyCell, 0);

				textItemDesc[i][j].formatText(FrontEnd.fontSmall, "\n" + strItemDescs[i][j],
							      65536);
				textItemDesc[i][j].layout();

				textNumCrystals[i][j].clearText();

				if (!shipUnlocked[ship])
				{
					int cost = cShipCosts[ship];
					int colour = FrontEnd.totalCrystals >= cost? 0xFFFFFFFF : 0xFFFF0000;
					textNumCrystals[i][j].formatText(FrontEnd.font, "COST:\n" + cost, 65536, colour);
				}

				textNumCrystals[i][j].layout();
				// After an unlock the button stays visible while buyShipIcon.queueSparks is still
				// true, then hides on a later layout().
				ctrlUpgrade[i][j].hidden = shipUnlocked[ship] && !buyShipIcon.queueSparks;
			}
			else
			{
				for (int j = 0; j < strItemIcons[i].length; j++)
				{
					// items
					textItemDesc[i][j].clearText();
					if (i == eSectionUpgrades)
					{
						for (int c = 0; c < cMaxUpgrades[ship][j]; c++)
							textItemDesc[i][j].addImage(gfxUpgradeCell, c < getUpgradeCount(j) ? 1 : 0);
					}
					else if (i == eSectionPowerups)
					{
						if (j == 0)
						{
							for (int c = 0; c < cMaxPowerups[j]; c++)
								textItemDesc[i][j].addImage(gfxUpgradeCell, c < getPowerupCount(j) ? 1 : 0);
						}
						else if (i == eSectionPowerups && cMaxPowerups[j] == 0)
						{
							// Shown instead of a count when a powerup's cap is zero.
							textItemDesc[i][j].formatText(FrontEnd.font, "N/A");
						}
						else textItemDesc[i][j].formatText(FrontEnd.font, "" + getPowerupCount(j) + " / " + cMaxPowerups[j],
									      65536);
					}

					// The weapon row switches between offering the weapon and selling ammo
					// depending on showWeaponNotAmmo().
					if (i == eSectionWeapons)
					{
						if (showWeaponNotAmmo())
						{
							textItemDesc[i][j].formatText(FrontEnd.font, strWeaponNames[ship],
									      65536);
						}
						else
						{
							textItemDesc[i][j].formatText(FrontEnd.font, "" +
									      (getAmmoCount() < cMaxShipAmmo[ship] ? getAmmoCount() : cMaxShipAmmo[ship]) + " / " + cMaxShipAmmo[ship],
									      65536);
							textItemDesc[i][j].formatText(FrontEnd.fontSmall, "\n" + strAmmoName,
									      65536);
						}

						textItemDesc[i][j].layout();		
						textNumCrystals[i][j].clearText();

						// The weapon is priced as a store purchase in green, not in crystals; ammo
						// uses cAmmoCost in white or red by affordability.
						if (showWeaponNotAmmo())
						{
							textNumCrystals[i][j].formatText(FrontEnd.font, "$0.99\n", 49152, 0xFF00FF00);
							textNumCrystals[i][j].formatText(FrontEnd.font, "Purchase", 32768, 0xFF00FF00);
						}
						else
						{
							int cost = cAmmoCost;
							int colour = FrontEnd.totalCrystals >= cost ? 0xFFFFFFFF : 0xFFFF0000;
							textNumCrystals[i][j].formatText(FrontEnd.font, cost + "\n", 49152, colour);
							textNumCrystals[i][j].formatText(FrontEnd.font, "CRYSTALS", 32768, colour);
						}
						
						// Uses the same greyed rule as the constructor so the weapon button
						// matches the current mode.
						ctrlUpgrade[i][j].greyed = !shipUnlocked[ship] || (showWeaponNotAmmo() ? weaponUnlocked[ship] : shipAmmo >= cMaxShipAmmo[ship]);
						textNumCrystals[i][j].layout();
					}
					else
					{
						textItemDesc[i][j].formatText(FrontEnd.fontSmall, "\n" + strItemDescs[i][j],
										      65536);
						textItemDesc[i][j].layout();
						textNumCrystals[i][j].clearText();

						// MAX is tested before any cost lookup because at the cap the cost index
						// would run past the list; for ship 0 speed at level 3 the index would be
						// 3 - 1 = 2 in a two-entry list.
						if (i == eSectionUpgrades && getUpgradeCount(j) >= cMaxUpgrades[ship][j] ||
						i == eSectionPowerups && getPowerupCount(j) >= cMaxPowerups[j])
						{
							textNumCrystals[i][j].formatText(FrontEnd.font, "MAX");
						}
						else if (i == eSectionUpgrades || i == eSectionPowerups)
						{
							int cost = i == eSectionUpgrades ? getUpgradeCost(j) : getPowerupCost(j);
							int colour = FrontEnd.totalCrystals >= cost ? 0xFFFFFFFF : 0xFFFF0000;
							textNumCrystals[i][j].formatText(FrontEnd.font, cost + "\n", 49152, colour);
							textNumCrystals[i][j].formatText(FrontEnd.font, "CRYSTALS",
									      32768, colour);
						}

						textNumCrystals[i][j].layout();
						// greyed
						ctrlUpgrade[i][j].greyed = !shipUnlocked[ship] || (i == eSectionPowerups && cMaxPowerups[j] == 0);
					}
				}
			}
		}

		// The nested list is laid out first. super.layout() then computes cellClipRect, which the
		// scroll bar geometry below depends on.
		cellItems.layout();

		super.layout();

		short border = 3;
		scrollBar.clipRect.w = 6;
		// The bar is inset 3 pixels at top and bottom inside the items cell and sits 6 pixels wide
		// at the right edge.
		scrollBar.clipRect.h = (short)(cellClipRect[2]/*items row*/[0].h - 6);
		scrollBar.clipRect.y0 = (short) (cellClipRect[2][0].y0 + border);
		scrollBar.clipRect.x0 = (short) (clipRect.w - 6);
		// Visible height against total content height sets the thumb size; process() feeds
		// -scrollY as the position.
		scrollBar.iSize = cellClipRect[2][0].h;
		scrollBar.iTotal = cellItems.clipRect.h;
		scrollBar.colBackground = 0x7FAFAFAF;
		scrollBar.colBar = 0xAFFFFFFF;
	}

	/**
	 * Resets effects and reloads images released by close(). A locked ship selection from the
	 * previous visit is replaced by ship 0, then ship prices are set for this visit and the list
	 * is scrolled to the top.
	 */
	public void open()
	{
		effects.reset();

	    if (FrontEnd.firstBootEver)
	    {
		Host.flurryLog("UIFlow-ScreenUpgrades-FirstTime");
	    }
	    else
	    {
		Host.flurryLog("UIFlow-ScreenUpgrades");
	    }

		super.open();
		isUpgrades.reloadImages();
		effects.reload();

		// reset to first if locked
		if (!shipUnlocked[ship])
			ship = 0;
		// Restores the bobbing effect in case the icon was left dormant by a previewed locked
		// ship.
		setShipActive();

		// Sale weekends use half of each normal ship price.
		if (FrontEnd.instance.checkDateShipSaleWeekend())
		{
			cShipCosts[1] = 2500;
			cShipCosts[2] = 25000;
			cShipCosts[3] = 100000;
			cShipCosts[4] = 500000;
		}
		else
		{
			cShipCosts[1] = 5000;
			cShipCosts[2] = 50000;
			cShipCosts[3] = 200000;
			cShipCosts[4] = 1000000;
		}

		// Remembered so a locked ship previewed during this visit is not kept as the selection by
		// close() or saveData.
		last_ship = ship;
		// Also resets the list origin so the next frame starts scrolled to the top.
		scrollY = 0;
		cellItems.clipRect.x0 = 0;
		cellItems.clipRect.y0 = 0;
	}

	/**
	 * Releases images and effects that open() reloads on the next visit.
	 */
	public void close()
	{
		super.close();
		isUpgrades.unloadImages();

		// Leaving while a locked ship is selected restores the ship that was selected on entry.
		if (!shipUnlocked[ship])
		{
			ship = last_ship;
		}

		effects.unload();
	}

	/**
	 * Each frame updates effects and the scroll bar, shows the queued congratulations dialog when
	 * its delay ends, advances the unlock animation, bounces the selected ship tab, runs the
	 * list's controls and then handles dragging or fling scrolling.
	 */
	public void process()
	{
		super.process();
		effects.process();
		scrollBar.setPosition(-scrollY);

		// Unlike the unlock animation, this delay does not block input.
		if (queueCongratsDialog)
		{
			fpCongratsTimer += GameApp.fp_deltatime;

			if (fpCongratsTimer > cfpCongratsTimeLimit)
			{
				fpCongratsTimer = 0;
				queueCongratsDialog = false;
				FrontEnd.instance.pushDialog(dialogCongrats);
				layout();
				SoundBank.sfxPlay(GameSoundManager.getRandomShipVox(), false, 100, 0);
			}
		}

		processShipUnlockJazz();

		// Only the selected ship's tab bounces.
		for (int i = 0; i < ctrlShips.length; i++)
			if (i == ScreenUpgrades.ship)
				ctrlShipsImg[i].DoBounce(true);
			else
				ctrlShipsImg[i].DoBounce(false);

		// The list's rectangle is kept in local coordinates. It is moved into the items cell and
		// offset by scrollY only for this call, then restored, and paint() does the same.
		cellItems.clipRect.translate(cellClipRect[2][0]);
		cellItems.clipRect.y0 += scrollY;
		cellItems.process();
		cellItems.clipRect.y0 -= scrollY;
		cellItems.clipRect.untranslate(cellClipRect[2][0]);

		int fp_sy = BaseScreen.fp_sy;

		// While the pointer is held inside the items cell the first frame records the start point
		// and later frames scroll by the movement; a press starting outside clears
		// wentDownOnScrollingArea.
		if (keysDown(256))
		{
			if (cellClipRect[2][0].isOver(BaseScreen.pointerX[0], BaseScreen.pointerY[0]))
			{
				if (!screenPressed) {
					screenPressed = true;
					wentDownOnScrollingArea = true;
					lastPressedY = BaseScreen.pointerY[0];
				}
				else {
					scroll(lastPressedY - BaseScreen.pointerY[0]);
					// Averages the last speed with this frame's movement in 16.16; from rest, a
					// 10-pixel drag gives 5 << 16.
					fpLastSpeed = (fpLastSpeed + (lastPressedY - BaseScreen.pointerY[0] << 16)) / 2;
					lastPressedY = BaseScreen.pointerY[0];
				}
			}
			else if (keysPressed(256))
			{
				wentDownOnScrollingArea = false;
			}
		}
		else {
			screenPressed = false;
			// slow the fling down by roughly 0.9 per frame
			fpLastSpeed = (int)(fpLastSpeed * 58977L >> 16);
			// The fling stops once it drops below one pixel per frame; otherwise it scrolls by the
			// whole-pixel part of the speed.
			if ((fpLastSpeed < 0? -fpLastSpeed: fpLastSpeed) < (1 << 16))
				fpLastSpeed = 0;
			else
				scroll(fpLastSpeed >> 16);
		}
	}

	/**
	 * Positive dy moves the content up. maxScroll is negative when the content is taller than the
	 * cell, for example 300 - 560 = -260, and scrollY is clamped to [maxScroll, 0]; shorter
	 * content always ends at 0.
	 */
	public void scroll(int dy)
	{
		int maxScroll = cellClipRect[2][0].h - cellItems.clipRect.h;
		scrollY -= dy;
		scrollY = scrollY >= maxScroll ? scrollY : maxScroll;
		scrollY = scrollY <= 0 ? scrollY : 0;
	}

	/**
	 * These are the section title rows given by the row order built in the constructor.
	 */
	public boolean isTitleRow(int row)
	{
		return row == 0 || row == 3 || row == 5 || row == 9;
	}

	/**
	 * Draws the items backdrop and ship tab highlights, then the list clipped to its cell with
	 * title bands and separators, then the header and footer bands and borders, front effects and
	 * finally the top-level controls.
	 */
	public void paint(fgolGraphics g)
	{
		// Separator thickness grows with the screen height: 480 pixels gives 2, 960 gives 4.
		int lineHeight = (BaseScreen.displayHeight / 320) + 1;

		g.setColor(0x3F000000);

		g.fillRect(0, cellClipRect[2][0].y0,
			   BaseScreen.displayWidth,
			   cellClipRect[2][0].h);

		// The selected tab is cyan when owned, yellow when locked but affordable and red when
		// locked and unaffordable; the other tabs use the panel colour.
		for (int i = 0; i < 5; i++)
		{
			int col = 0xCF1C272B;
			if (i == ship)
			{
				if (shipUnlocked[ship])
					col = 0x7F00FFFF;
				else if (FrontEnd.totalCrystals >= cShipCosts[ship])
					col = 0x7FFFFF00;
				else col = 0x7FFF0000;
			}
			g.setColor(col);

			GfxUtils.fillRectClipped(g,
			    cellClipRect[1][i].x0, cellClipRect[1][i].y0,
						 cellClipRect[1][i].w,
						 cellClipRect[1][i].h);
		}

		// Limits drawing to the items cell so scrolled rows do not paint over the header or
		// footer.
		BaseScreen.pushVisibleRect(cellClipRect[2][0]);

		// Screen y of list row 0 after scrolling, added to each row's local y.
		int y0 = cellClipRect[2][0].y0 + scrollY;

		for (int i = 0; i < cellItems.cellRows; i++)
		{
			if (isTitleRow(i))
			{
				g.setColor(0xFF1C272B);
				GfxUtils.fillRectClipped(g,
				    0, cellItems.cellClipRect[i][0].y0 + y0,
					clipRect.w,
					cellItems.cellClipRect[i][0].h);
			}

			// No separator above row 2, so the energy row joins the ship description above it.
			if (i != 2)
			{
				g.setColor(0xFF000000);
				GfxUtils.fillRectClipped(g,
				0,
				cellItems.cellClipRect[i][0].y0 + y0 - lineHeight/2,
				clipRect.w,
				lineHeight);
			}
		}

		cellItems.clipRect.translate(cellClipRect[2][0]);
		cellItems.clipRect.y0 += scrollY;
		cellItems.paint(g);
		cellItems.clipRect.y0 -= scrollY;
		cellItems.clipRect.untranslate(cellClipRect[2][0]);
		scrollBar.paint(g);

		BaseScreen.popVisibleRect();

		/* sides */
		//x,y,w,h
		g.setColor(0xCF1C272B);

		// The bands above the ship tabs and below the items cell are drawn after the list,
		// covering anything drawn outside the cell.
		g.fillRect(0, 0,
			   BaseScreen.displayWidth,
			   cellClipRect[1][0].y0);

		// border
		g.setColor(0xFF000000);
		g.fillRect(0, cellClipRect[1][0].y0 - lineHeight/2,
			   clipRect.w, lineHeight);
		g.setColor(0xCF1C272B);
		g.fillRect(0, cellClipRect[2][0].y0 + cellClipRect[2][0].h,
			   clipRect.w, BaseScreen.displayHeight -
			   (cellClipRect[2][0].y0 + cellClipRect[2][0].h));
		// border
		g.setColor(0xFF000000);
		g.fillRect(0, cellClipRect[2][0].y0 + cellClipRect[2][0].h - lineHeight/2,
			   clipRect.w, lineHeight);

		effects.paint(g, Effects.eDrawLayerFront);
		// Called last so the top-level controls draw over the bands.
		super.paint(g);
	}

	/**
	 * Images of the ship tabs, kept so layout() and process() can change their colour and bounce.
	 */
	MenuImage[] ctrlShipsImg;

	/**
	 * Ignores all input during the unlock animation. Header and ship-tab controls are skipped when
	 * the press began in the list, dialog buttons are handled regardless, and item buttons only
	 * act when the pointer is inside the items cell. Each purchase checks the cap first, then
	 * crystals, then deducts and logs, and ends with layout().
	 */
	public void controlExecuted(ScreenLayout container, GuiControl control)
	{
		// stop multiple actions by disabling all buttons
		// while playing the jazz
		if (isShipUnlockJazzHappening)
		{
			return;
		}

		SoundBank.sfxPlay(0, false, 100, 0);

		// An empty branch, so the header and tab handling below runs only when the press did not
		// begin in the list.
		if (wentDownOnScrollingArea)
		{
			// skip if we dragged
		}
		else
		{
			if (control == ctrlBuy)
			{
				FrontEnd.instance.pushScreen(FrontEnd.screenIAP, true);
				return;
			}
			else if (control == ctrlReplay)
			{
				FrontEnd.instance.pushScreen(FrontEnd.screenMap, true);
				FrontEnd.gameStarted = true;
				return;
			}
			else if (control == ctrlMainMenu)
			{
				// Unlike the buy and next buttons this branch does not return, so the ship-tab
				// loop and the later checks still run for this control.
				GameScreen.isGameOverSeq = false;
				FrontEnd.instance.open();
			}

			for (int i = 0; i < ctrlShips.length; i++)
			{
				if (control == ctrlShips[i])
				{
					// Selecting a locked ship previews it; open(), close() and saveData decide
					// whether that selection is kept.
					ship = i;
					if (!shipUnlocked[ship])
					{
						scrollY = 0;
						Host.flurryLog("UpgradeScreen", "ShipClicked-" + strShipNames[ship], "Locked");
						setShipDormant();
					}
					else
					{
						Host.flurryLog("UpgradeScreen", "ShipClicked-" + strShipNames[ship], "Unlocked");
						setShipActive();
					}
					layout();
				}
			}
		}

		// The same handler serves the dialogs, which share this screen as controlHandler.
		if (control == dialogNotEnoughCrystals.ctrlYes)
		{
			Host.flurryLog("UpgradeScreen", "NotEnoughCrystals", "Yes");
			FrontEnd.instance.popDialog();
			FrontEnd.instance.pushScreen(FrontEnd.screenIAP, true);
		}
		else if (control == dialogNotEnoughCrystals.ctrlNo)
		{
			Host.flurryLog("UpgradeScreen", "NotEnoughCrystals", "No");
			FrontEnd.instance.popDialog();
		}
		else if (control == dialogMaxedOut.ctrlOK)
		{
			Host.flurryLog("UpgradeScreen", "MaxedOut", "Ok");
			FrontEnd.instance.popDialog();
		}
		else if (control == dialogCongrats.ctrlOK)
		{
			Host.flurryLog("UpgradeScreen", "NewShip", "Ok");
			FrontEnd.instance.popDialog();
		}
		// clicked inside the items area
		else if (cellClipRect[2][0].isOver(BaseScreen.pointerX[0], BaseScreen.pointerY[0]))
		{
			// The ship buy button only acts for a locked ship. The unlock animation it starts
			// blocks further input until it ends.
			if (control == ctrlUpgrade[0][1])
			{
				// only if locked
				if (!shipUnlocked[ship])
				{
					if (FrontEnd.totalCrystals >= cShipCosts[ship])
					{
						((SparklyMenuImage)ctrlUpgrade[0][1].controlImage).onControlExecuted();
						shipUnlocked[ship] = true;
						// The price is deducted after the ship is marked unlocked.
						FrontEnd.totalCrystals -= cShipCosts[ship];
						onShipUnlockJazzStart();

						// log
						Host.flurryLog("BoughtShip", "Ship", strShipNames[ship]);
						String strSkipped = "";
						boolean skipped = false;

						// Builds the names of lower-index ships still locked, for example buying
						// Hornet with Mustax locked gives "Mustax", and "None" if there are none.
						for (int i = 0 ; i < ship; i++)
						{
							if (!shipUnlocked[i])
							{
								strSkipped += strShipNames[i];
								skipped = true;
							}
						}

						String s = strShipNames[ship]+"-SkippedList";

						if (!skipped)
						{
							strSkipped = "None";
						}

						Host.flurryLog("BoughtShip", s, strSkipped);

						layout();
					}
					else
					{
						FrontEnd.instance.pushDialog(dialogNotEnoughCrystals);
					}
				}//ship locked
			}
			else
			{
				for (int i = 0; i < ctrlUpgrade.length; i++)
				{
					for (int j = 0; j < ctrlUpgrade[i].length; j++)
					{
						//upgrade btns
						if (control == ctrlUpgrade[i][j])
						{
							//upgrades
							if (i == eSectionUpgrades)
							{
								//max level?
								if (getUpgradeCount(j) < cMaxUpgrades[ship][j])
								{
									//have enough xtals?
									if (FrontEnd.totalCrystals >= getUpgradeCost(j))
									{
										// The cost must be deducted before incUpgrade, since
										// getUpgradeCost reads the current level and would
										// otherwise charge the next level's price.
										FrontEnd.totalCrystals -= getUpgradeCost(j);
										incUpgrade(j);
										Host.flurryLog("BoughtEnhancement", strShipNames[ship], strEnhancementNames[j]);
									}
									else
									{
										FrontEnd.instance.pushDialog(dialogNotEnoughCrystals);
									}
								}
								else
								{
									// On the last ship (index 4) there is no better ship to
									// suggest, so no dialog is shown.
									if (cMaxUpgrades[ship][j] > 0 && ship < 4)
										FrontEnd.instance.pushDialog(dialogMaxedOut);
								}
							}
							else if (i == eSectionPowerups)
							{
								//max level?
								if (getPowerupCount(j) < cMaxPowerups[j])
								{
									//have enough xtals?
									if (FrontEnd.totalCrystals >= getPowerupCost(j))
									{
										FrontEnd.totalCrystals -= getPowerupCost(j);
										incPowerup(j);
										Host.flurryLog("BoughtPowerup", strShipNames[ship], strPowerupNames[j]);
									}
									else
									{
										FrontEnd.instance.pushDialog(dialogNotEnoughCrystals);
									}
								}
								else
								{
									if (cMaxPowerups[j] > 0 && ship < 4)
										FrontEnd.instance.pushDialog(dialogMaxedOut);
								}
							}
							else if (i == eSectionWeapons)
							{
								if (showWeaponNotAmmo())
								{
									// missile launcher - buy weapon
									if (!weaponUnlocked[ship])
									{
										// The weapon is bought through the store screen, not with
										// crystals.
										FrontEnd.screenIAP.tryPurchaseItem(7);
									}
									else if (ship < 4)
									{
										FrontEnd.instance.pushDialog(dialogMaxedOut);
									}
								}
								else
								{
									// max ammo?
									if (getAmmoCount() < cMaxShipAmmo[ship])
									{
										// have enough xtals?
										if (FrontEnd.totalCrystals >= cAmmoCost)
										{
											// Crystals are deducted only after the cap check
											// above, so incAmmo here always adds one.
											FrontEnd.totalCrystals -= cAmmoCost;
											incAmmo();
											Host.flurryLog("BoughtAmmo", strShipNames[ship], "AMMO");
										}
										else
										{
											FrontEnd.instance.pushDialog(dialogNotEnoughCrystals);
										}
									}
									else
									{
										if (cMaxShipAmmo[ship] > 0 && ship < 4)
											FrontEnd.instance.pushDialog(dialogMaxedOut);
									}
								}
							}
							// Runs after any item button, including the cases that only push a
							// dialog.
							layout();
						}
					}
				}
			}
		}
	}

	/**
	 *
	 * @param weapon index of the weapon name to log
	 */
	public void grantSpecialWeapon(int weapon)
	{
		// unlock all
		for (int k = 0; k < ctrlShips.length; k++)
		{
			ScreenUpgrades.weaponUnlocked[k] = true;
		}

		// grant custom ammo
		for (int i = 0; i < 10; i++)
		{
			// Each call stops at the current ship's cap, so ten calls on ship 0 with no ammo leave
			// 3, while ship 4 gains the full 10.
			ScreenUpgrades.incAmmo();
		}

		Host.flurryLog("BoughtWeapon", strShipNames[ship], strWeaponNames[weapon]);
		layout();
	}

	/**
	 * Called each frame from process(). It speeds the ship's strip effect over the animation and
	 * puts out dust bursts at random intervals until cfpJazzDuration is reached.
	 */
	private void processShipUnlockJazz()
	{
		// advance effects & screen shake
		if (isShipUnlockJazzHappening)
		{
			fpJazzTimer += GameApp.fp_deltatime;

			if (fpJazzTimer >= cfpJazzDuration)
			{
				onShipUnlockJazzEnd();
			}
			else
			{
				// progress through jazz and increase speed with time
				int fpNewSpeed = (30 << 16) + (int) ((int) (((long) fpJazzTimer << 16) / cfpJazzDuration) * (70L << 16) >> 16);
				iconShip.setStripVelocity(fpNewSpeed);

				// process dust effect
				fpDustTimer += GameApp.fp_deltatime;

				// When the interval passes, all three emitters puff together.
				if (fpDustTimer > fpDustDuration)
				{
					fpDustTimer = 0;
					effects.create(Effects.ePresetShipGroundDust, 1,
							       bigShipLow1, 1 << 16, Effects.eDrawLayerFront, true);
					effects.create(Effects.ePresetShipGroundDust, 1,
							       bigShipLow2, 1 << 16, Effects.eDrawLayerFront, true);
					effects.create(Effects.ePresetShipGroundDust, 1,
							       bigShipLow3, 1 << 16, Effects.eDrawLayerFront, true);

					int minDuration = 2 << 12;
					// The next interval is 0.125 plus a random amount up to 0.125, so between
					// 0.125 and 0.25 in 16.16.
					fpDustDuration = minDuration + (int)(Math.random() * (cfpDefaultDustDuration >> 1));
				}
			}
		}//jazzing
	}

	/**
	 * Starts the unlock animation. The flag it sets blocks controlExecuted, and process() advances
	 * the timer until onShipUnlockJazzEnd.
	 */
	private void onShipUnlockJazzStart()
	{
		isShipUnlockJazzHappening = true;
		fpJazzTimer = 0;
		// init jazz
		iconShip.resetStripTimer();
		iconShip.setStripVelocity(30 << 16);
		iconShip.setEffect(MovingIconImage.eEffectShake);
		SoundBank.sfxPlay(126, false, 100, 0);
		effects.create(Effects.ePresetShipGroundDust, 1,
		       bigShipLow1, 1 << 16, Effects.eDrawLayerFront, true);
		effects.create(Effects.ePresetShipGroundDust, 1,
		       bigShipLow2, 1 << 16, Effects.eDrawLayerFront, true);
		effects.create(Effects.ePresetShipGroundDust, 1,
		       bigShipLow3, 1 << 16, Effects.eDrawLayerFront, true);
	}

	/**
	 * Ends the animation with sparks and a warp ring at the ship's centre, puts the icon back into
	 * its normal bobbing state, and queues the delayed congratulations dialog.
	 */
	private void onShipUnlockJazzEnd()
	{
		isShipUnlockJazzHappening = false;
		fpJazzTimer = 0;

		effects.create(Effects.ePresetShipSparkSmall, 1,
		       bigShipMid, 1 << 16, Effects.eDrawLayerFront, true);
		effects.create(Effects.ePresetShipSparkBig, 1,
		       bigShipMid, 1 << 16, Effects.eDrawLayerFront, true);
		effects.create(Effects.ePresetShipWarpInRing, 1,
		       bigShipMid, 1 << 16, Effects.eDrawLayerFront, true);

		SoundBank.sfxPlay(66, false, 100, 0);

		iconShip.clearEffect(MovingIconImage.eEffectShake);
		iconShip.clearEffect(MovingIconImage.eEffectUpDownStrip);
		iconShip.resetShip();
		iconShip.setEffect(MovingIconImage.eEffectBobbing);
		iconShip.setStripVelocity(30 << 16);
		// Makes the icon's colour and effects those of an owned ship.
		setShipActive();

		// show the congratulations dialog after a short delay
		queueCongratsDialog = true;
	}

	/**
	 * Preview look for a locked ship: faded to about 38% alpha with the up-down strip effect and
	 * no bobbing.
	 */
	private void setShipDormant()
	{
		iconShip.setEffect(MovingIconImage.eEffectUpDownStrip);
		iconShip.resetStripTimer();
		iconShip.clearEffect(MovingIconImage.eEffectBobbing);
		iconShip.colour = 0x60FFFFFF;
	}

	/**
	 * Owned look: full colour and bobbing, with the strip effect removed and its timer reset.
	 */
	private void setShipActive()
	{
		iconShip.setEffect(MovingIconImage.eEffectBobbing);
		iconShip.clearEffect(MovingIconImage.eEffectUpDownStrip);
		iconShip.resetStripTimer();
		iconShip.colour = 0xFFFFFFFF;
	}

	/**
	 * Writes in order: selected ship, unlock flags, per-ship upgrade rows, powerups, map
	 * start-point locks and start-point id, each array preceded by its length. loadData reads the
	 * same order. Weapon data goes through the separate saveWeaponData.
	 */
	public static void saveData(DataOutputStream dataStream) throws IOException
	{
		if (!shipUnlocked[ship])
		{
			// a locked ship is only being previewed, save the last selected one
			dataStream.writeInt(last_ship == -1? 0 : last_ship);
		}
		else
		{
			dataStream.writeInt(ship);
		}

		// Lengths are stored so loadData can read exactly as many values as were written.
		dataStream.writeInt(shipUnlocked.length);

		for (int i = 0; i < shipUnlocked.length; i++)
		{
			dataStream.writeBoolean(shipUnlocked[i]);
		}

		dataStream.writeInt(shipUpgrades.length);

		for (int i = 0; i < shipUpgrades.length; i++)
		{
			dataStream.writeInt(shipUpgrades[i].length);

			for (int j = 0; j < shipUpgrades[i].length; j++)
			{
				dataStream.writeInt(shipUpgrades[i][j]);
			}
		}

		dataStream.writeInt(shipPowerups.length);

		for (int i = 0; i < shipPowerups.length; i++)
		{
			dataStream.writeInt(shipPowerups[i]);
		}

		// The map's start-point state is stored in the same stream.
		dataStream.writeInt(MapScreen.startPointLocked.length);

		for (int i = 0; i < MapScreen.startPointLocked.length; i++)
		{
			dataStream.writeBoolean(MapScreen.startPointLocked[i]);
		}

		dataStream.writeInt(MapScreen.startPointId);
	}

	/**
	 * Separate record: weapon unlock count and flags, then the shared ammo count, read back by
	 * loadWeaponData.
	 */
	public static void saveWeaponData(DataOutputStream dataStream) throws IOException
	{
		dataStream.writeInt(ScreenUpgrades.weaponUnlocked.length);
		
		for (int i = 0; i < ScreenUpgrades.weaponUnlocked.length; i++)
		{
			dataStream.writeBoolean(ScreenUpgrades.weaponUnlocked[i]);
		}
			
		dataStream.writeInt(ScreenUpgrades.shipAmmo);
	}
	
	/**
	 * Reads the saveData layout into the static arrays. Each stored count must not exceed the
	 * matching array length, and the ship index must be 0..4, or an ArrayIndexOutOfBoundsException
	 * is thrown partway through loading.
	 */
	public static void loadData(DataInputStream inputStream) throws IOException
	{
		ship = inputStream.readInt();

		int ships = inputStream.readInt();

		for (int i = 0; i < ships; i++)
		{
			shipUnlocked[i] = inputStream.readBoolean();
		}

		// A saved selection that is locked falls back to the first ship.
		if (!shipUnlocked[ship])
			ship = 0;

		int ships_upgrades = inputStream.readInt();

		for (int i = 0; i < ships_upgrades; i++)
		{
			int upgrades = inputStream.readInt();

			for (int j = 0; j < upgrades; j++)
			{
				shipUpgrades[i][j] = inputStream.readInt();
			}
		}

		int powerups = inputStream.readInt();

		for (int i = 0; i < powerups; i++)
		{
			shipPowerups[i] = inputStream.readInt();
		}

		int startpoints = inputStream.readInt();

		for (int i = 0; i < startpoints; i++)
		{
			MapScreen.startPointLocked[i] = inputStream.readBoolean();
		}

		MapScreen.startPointId = inputStream.readInt();
	}

	/**
	 * Reads the saveWeaponData layout; the stored count must not exceed the five weapon slots.
	 */
	public static void loadWeaponData(DataInputStream inputStream) throws IOException
	{
		int numWeapons = inputStream.readInt();
		
		for (int i = 0; i < numWeapons; i++)
		{
			ScreenUpgrades.weaponUnlocked[i] = inputStream.readBoolean();
		}
		
		ScreenUpgrades.shipAmmo = inputStream.readInt();		
	}
	
	/**
	 * Restores a new-game state: only ship 0 and start point 0 unlocked, every upgrade at its
	 * ship's minimum, no powerups, weapons or ammo.
	 */
	public static void resetData()
	{
		ship = 0;

		for (int i = 0; i < shipUnlocked.length; i++)
		{
			shipUnlocked[i] = i < 1;
		}

		for (int i = 0; i < shipUpgrades.length; i++)
		{
			for (int j = 0; j < shipUpgrades[i].length; j++)
			{
				// Levels start at cMinUpgrades, the base that getUpgradeCost subtracts, so the
				// first purchase uses cost index 0.
				shipUpgrades[i][j] = cMinUpgrades[i][j];
			}
		}

		for (int i = 0; i < shipPowerups.length; i++)
		{
			shipPowerups[i] = 0;
		}

		for (int i = 0; i < MapScreen.startPointLocked.length; i++)
		{
			// Start point 0 stays open and all others are locked.
			MapScreen.startPointLocked[i] = i < 1? false : true;
		}

		MapScreen.startPointId = 0;

		for (int i = 0; i < ScreenUpgrades.weaponUnlocked.length; i++)
		{
			ScreenUpgrades.weaponUnlocked[i] = false;
		}

		ScreenUpgrades.shipAmmo = 0;
	}
}
