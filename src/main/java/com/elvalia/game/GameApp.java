/*
 * Builds the app's shared singletons at start-up while reporting load progress, then handles
 * pause, resume, frame processing and storage of options, missions and the saved game. Each store
 * is a separate file written through Data streams, and errors are swallowed so a missing or
 * damaged file leaves defaults or no saved game. Frame processing and saveGame hold the same class
 * lock. Pausing writes all three files.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.platform.system.Host;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class GameApp extends Host
{
	public static GameScreen			gameScreen = null;
	public static FrontEnd 				frontEnd = null;
	public static ParallaxObjects		parallaxObjects = null;
	public static Effects				effects = null;
	public static ShipStats 			shipStats = null;
	
	public static boolean continueGameAvailable = false;
	public static boolean finishedLoading = false;
	
	public void init()
	{
		FixedPoint.startup();
		
		setAppLoading(0.1f);
		BaseScreen.setDefaultRes(480, 320);
		frontEnd = new FrontEnd();
	
		setAppLoading(0.2f);
		parallaxObjects = new ParallaxObjects();
	
		setAppLoading(0.3f);
		effects = new Effects();
		
		setAppLoading(0.4f);
		shipStats = GameObj.shipStats = new ShipStats();
		
		frontEnd.setBackgroundColour(0xffffffff);
		
		// defaultOptions runs before each read, so a missing options file leaves the defaults in
		// place; autoLoad below reads the options again.
		loadOptions();
		
		GameSoundManager.load();
				
		setAppLoading(0.5f);
		try
		{
			frontEnd.startup();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		setAppLoading(0.8f);
		
		frontEnd.loadTitleScreen();

		setAppLoading(1.0f);
		
		try
		{
			gameScreen = new GameScreen();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
				
		autoLoad();		
		// Only checks that a compatible save exists; the state itself is loaded later by a call
		// with false.
		if (!FrontEnd.upgradingFromPreviousVersion) continueGameAvailable = loadGame(true);
		finishedLoading = true;
	}
	
	public void process()
	{
		if (loaded)
		{
			// Processing and saveGame hold the same lock, so a save never runs in the middle of a
			// frame.
			synchronized (GameApp.class)
			{
				frontEnd.process();
			}
		}
	}
	
	public void pause()
	{
		// If we pause during loading, we might as well just quit at this point.
		
		if (!finishedLoading)
		{
			// Quits rather than saving, because the objects that autoSave uses may not exist yet.
			System.exit(0);		
		}
		
		if (!applicationPaused)
			GameSoundManager.pause();
		
		autoSave();
	}
	
	public void resume()
	{
		if (applicationPaused)
		{
			GameSoundManager.unpause();
			
			if (FrontEnd.instance.currentContainer == gameScreen)
			{	
				// Returning into gameplay runs the menu control, unless the game is already
				// paused.
				if (!GameScreen.isPaused()) GameScreen.ctrlMenu.execute();
			}
			else
			{
				if (FrontEnd.instance.currentContainer == FrontEnd.screenIAP &&
					FrontEnd.screenIAP != null)
				{
					FrontEnd.screenIAP.layout();
				}
			}
		}
	}
	
	public static final String formatNumber(int num, int length, char blank)
	{
		String s = "";
		int i = 1;
		
		// Adds one blank for each missing leading digit. With num 42, length 5 and blank '0',
		// three blanks are added and the result is "00042". A num of 0 gives length blanks.
		for (int j = 1; j < length; j++)
		{
			if (num / i < 10) s = s + blank;
			i *= 10;
		}

		return (num == 0) ? s + blank : s + num;
	}

	public static void loadOptions()
	{
		frontEnd.defaultOptions();
		
		FileInputStream instream = null;
		try
		{
			instream = instance.openFileInput("options.bin");
			DataInputStream dis = new DataInputStream(instream);
			frontEnd.loadOptions(dis);
			instream.close();
		}
		catch (Exception e)
		{
			closeQuietly(instream);
		}			
	}

	public static void saveOptions()
	{
		FileOutputStream outstream = null;
		try
		{
			// Save preferences
			outstream = instance.openFileOutput("options.bin", 0);
			DataOutputStream dos = new DataOutputStream(outstream);
			frontEnd.saveOptions(dos);
			outstream.close();
		}
		catch (Exception e)
		{
			closeQuietly(outstream);
		}
	}
	
	public static void loadMissions()
	{
		FileInputStream instream = null;
		try
		{
			instream = instance.openFileInput("missions.bin");
			DataInputStream dis = new DataInputStream(instream);
			MissionManager.get().loadAchState(dis);
			instream.close();
		}
		catch (Exception e)
		{
			closeQuietly(instream);
			// Any read failure, including a missing file, resets the mission state instead of
			// leaving part of a load.
			MissionManager.get().initAchState();
		}
	}
	
	public static void saveMissions()
	{
		FileOutputStream outstream = null;
		try
		{
			outstream = instance.openFileOutput("missions.bin", 0);
			DataOutputStream dos = new DataOutputStream(outstream);
			MissionManager.get().saveAchState(dos);
			outstream.close();
		}
		catch (Exception e)
		{
			closeQuietly(outstream);
		}		
	}
	
	public static void autoLoad()
	{		
		loadOptions();
		loadMissions();
	}
	
	public static void autoSave()
	{		
		saveMissions();
		saveOptions();
		saveGame();
	}
	
	public static void outputStreamWriteIntArray(DataOutputStream outputStream, int[] data)
	{
		try
		{
			outputStream.writeInt(data.length);
			for (int i = 0; i < data.length; ++i)
				outputStream.writeInt(data[i]);
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Reads a count and then that many ints into out, starting at index 0. Any exception,
	 * including a count larger than out, stops the read silently and keeps the entries already
	 * read.
	 */
	public static void inputStreamReadIntArray(DataInputStream inputStream, int[] out)
	{
		try
		{			
			int len = inputStream.readInt();
			
			for (int i = 0; i < len; ++i)
				out[i] = inputStream.readInt();
		}
		catch (Exception e)
		{
		}
	}
	
	public static synchronized void saveGame()
	{
		// While the start-up check found a save, nothing is written, so that file stays as it is.
		if (!continueGameAvailable)
		{
			FileOutputStream outstream = null;
			try
			{
				outstream = instance.openFileOutput("savegame.bin", 0);
				DataOutputStream dos = new DataOutputStream(outstream);
				boolean continueGame = gameScreen.game.canSave();	
				// The layout is version 4, then a 0 or 1 flag, then the game state only when the
				// flag is 1; loadGame reads the same order.
				dos.writeInt(4); // save game format version
				dos.writeInt(continueGame ? 1 : 0);
				if (continueGame) gameScreen.game.saveState(dos);
				outstream.close();
			}
			catch (Exception e)		
			{
				closeQuietly(outstream);
			}	
		}
	}	
	
	private static void closeQuietly(Closeable c)
	{
		if (c == null) return;
		try
		{
			c.close();
		}
		catch (Exception e)
		{
		}
	}
	
	public static boolean loadGame(boolean onlyCheckExists)
	{
		boolean continueGame = false;
		FileInputStream instream = null;
		try
		{
			instream = instance.openFileInput("savegame.bin");
			DataInputStream dis = new DataInputStream(instream);
			int version = dis.readInt();
			
			// A file of any other version counts as no save.
			if (version != 4)
			{
				instream.close();			
				return false;
			}
			
			continueGame = dis.readInt() != 0;
			
			// With onlyCheckExists set, only the header is read and the game is untouched.
			if (continueGame && !onlyCheckExists) gameScreen.game.loadState(dis);
			
			instream.close();			
		}
		catch (Exception e)
		{
			continueGame = false;
			closeQuietly(instream);
		}
		
		return continueGame;
	}
	
	public static int tryBuyItem(int iapIndex)
	{	
		return Host.tryBuyItem(IAPScreen.iapKeyNames[iapIndex]);
	}
		
	protected void purchaseComplete(String itemId)
	{
		// The list maps iapIndex => sku
		int itemNum = -1;
		// Index of the matching key name, or -1 if none matches; the result is passed on as is.
		for (int i = 0; i < IAPScreen.iapKeyNames.length; ++i)
		{
			if (IAPScreen.iapKeyNames[i].equals(itemId))
			{
				itemNum = i;
				break;
			}
		}
		
		frontEnd.screenIAP.purchaseComplete(itemNum);
		// Saves the options right after a purchase so it is kept even without a later pause.
		saveOptions();
	}
	
	protected void purchasesUpdated()
	{
		frontEnd.screenIAP.purchasesUpdated();		
	}
}
