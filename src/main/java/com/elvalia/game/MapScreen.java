/*
 * Shows the start-area map: five markers, a spinning and pulsing reticule on the selected area,
 * and an engage button. Clicking a marker sets startPointId and moves fp_target, and paint() then
 * eases the reticule toward it in 16.16 fixed point, timed by fp_time from process(). Engaging a
 * locked area opens a yes/no dialog whose buttons report back to controlExecuted. Engaging an
 * unlocked area stores it in FrontEnd.startArea, starts loading and blocks further input. The
 * static arrays are all indexed by the same start area id.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gui.control.ControlHandler;
import com.elvalia.lib.gui.control.GuiControl;
import com.elvalia.lib.gui.image.IconImage;
import com.elvalia.lib.gui.layout.ScreenLayout;
import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.lib.sys.VecMath;
import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.system.Host;

public class MapScreen extends ScreenLayout implements ControlHandler
{
		
	/**
	 * layout() uses each index i here to read ptStartPoint, cStartPointCost and startPointLocked,
	 * so those arrays need at least this many entries.
	 */
	public static GuiControl[] ctrlStartPoint = new GuiControl[FrontEnd.cNumStartAreas];

	public static GuiControl ctrlEngage = new GuiControl(true);
	
	/**
	 * Lock flag per area; only the first two begin unlocked. Being static, an unlock lasts across
	 * MapScreen instances.
	 */
	public static boolean[] startPointLocked = { false, false, true, true, true };
	
	public static int startPointId = 0;
	
	/**
	 * Positions in pixels on a 1024-wide background; they are divided by screenscale when the
	 * background is half size.
	 */
	public final static int[][] ptStartPoint = 
	{		
		  { 229, 582 },    // Country
		  { 268, 363 },    // PowerPlant
		  { 644, 366 },    // Canyon
		  { 467, 405 },    // Area51
		  { 709, 618 }     // Bunker
	};	
	
	public final static String[] strStartPointName = 
	{ 
		"Country", 
		"PowerPlant",
		"Canyon",
		"Area51",
		"Bunker"
	};	
	
	/**
	 * Crystal cost to unlock each area, compared against FrontEnd.totalCrystals.
	 */
	public final static int[] cStartPointCost = 
	{ 
		 	0,         // Country
		 	2500,      // PowerPlant
		 	7500,      // Canyon
		 	50000,     // Area51
		 	250000,    // Bunker
	};	
	
	/**
	 * Reticule tint: red when the selected area is locked, green when it is not.
	 */
	public final static int colLocked            = 0xffFF0000;
	public final static int colUnlocked          = 0xff00FF00;
	
	/**
	 * Marker tint: white if unlocked, yellow if locked but affordable, red if locked and
	 * unaffordable.
	 */
	public final static int colBaseUnlocked      = 0xffffffff;
	public final static int colBaseLockedCannotAfford = 0xffFF0000;
	public final static int colBaseLockedCanAfford    = 0xffFFFF00;
	
	/**
	 * 16.16 fixed point: fp_pos is where the reticule is drawn, fp_target where it is heading, and
	 * fp_vel holds the per-frame difference.
	 */
	private int fp_time = 0;
	private int[] fp_pos = new int[2];
	private int[] fp_target = new int[2];
	private int[] fp_vel = new int[2];
	
	/**
	 * Set once loading begins; controlExecuted ignores every control after that.
	 */
	private boolean gameStarting = false;
	
	/**
	 * Set by layout(), so open() uses the scale from the most recent layout.
	 */
	private int screenscale = 1;
	
	public static ImageSequence
		gfxMapMarker,
		gfxMapReticule,
		gfxEngage;
	
	public static ConfirmScreen dialogUnlockStartPoint;
	public static ConfirmScreen dialogNotEnoughCrystals;
	
	public MapScreen()
	{
		// Controls report to controlExecuted through this handler.
		controlHandler = (ControlHandler)this;
		
		gfxMapMarker = FrontEnd.imageset.getImageSequence("map-marker");
		gfxMapReticule = FrontEnd.imageset.getImageSequence("map-reticule");
		gfxEngage = FrontEnd.imageset.getImageSequence("engage");
		
		// Start point buttons
		for( int i = 0; i < ctrlStartPoint.length; i++ )
		{
			ctrlStartPoint[i] = new GuiControl(true);
			ctrlStartPoint[i].controlImage = new IconImage(gfxMapMarker, 0);
			addControl(ctrlStartPoint[i]);
		}
		
		// Engage button
		ctrlEngage.controlImage = new IconImage(gfxEngage, 0);
		addControl(ctrlEngage);		
		
	}
	
	public void open()
	{
			// Logs first or repeat visit; the first-boot flag is cleared at the end of open().
			if( FrontEnd.firstBootEver )
				Host.flurryLog("UIFlow-MapScreen-FirstTime");
			else
				Host.flurryLog("UIFlow-MapScreen");

		super.open();

		fp_time = 0;
		// Position and target are set equal, so the reticule appears on the selected area with no
		// glide. Example: Country at scale 1 gives x = 229 << 16.
		fp_pos[0] = fp_target[0] = (ptStartPoint[startPointId][0] / screenscale) << 16;
		fp_pos[1] = fp_target[1] = (ptStartPoint[startPointId][1] / screenscale) << 16;
		
		gameStarting = false;
		
		FrontEnd.firstBootEver = false;
	}
	
	public void close()
	{
		super.close();
	}
	
	public void layout()
	{
		super.layout();
		
		// Any width other than 1024 is treated as a half-size background.
		screenscale = FrontEnd.instance.backgroundImage.getWidth() == 1024 ? 1 : 2;
		
		// Offset of the centred background. Example: width 1024 on a 960-wide display gives x0 =
		// -32.
		int x0 = -(FrontEnd.instance.backgroundImage.getWidth()-BaseScreen.displayWidth)/2;  
		int y0 = -(FrontEnd.instance.backgroundImage.getHeight()-BaseScreen.displayHeight)/2;  

		// Example: Canyon is locked and costs 7500, so with 8000 crystals it is tinted yellow.
		for( int i = 0; i < ctrlStartPoint.length; i++ )
		{
		      ((IconImage)ctrlStartPoint[i].controlImage).colour = 
		    		  startPointLocked[i] ? 
		    				  ( FrontEnd.totalCrystals >= cStartPointCost[i] ? 
		    						  colBaseLockedCanAfford : colBaseLockedCannotAfford ) :
		    					  colBaseUnlocked;
		    			  
			// Subtracting half the clip size centres the marker on its point.
			ctrlStartPoint[i].clipRect.x0 = (short) (ptStartPoint[i][0] / screenscale + x0 - ctrlStartPoint[i].clipRect.w/2); 
			ctrlStartPoint[i].clipRect.y0 = (short) (ptStartPoint[i][1] / screenscale + y0 - ctrlStartPoint[i].clipRect.h/2);
		}
		
		((IconImage)ctrlEngage.controlImage).image = ( startPointLocked[ startPointId ] ? 1 : 0 );
		
		// Laid out first so its measured size can centre it horizontally and align it to the
		// bottom edge.
		ctrlEngage.layout();
		ctrlEngage.clipRect.x0 = (short) ((clipRect.w-ctrlEngage.clipRect.w)/2);
		ctrlEngage.clipRect.y0 = (short) (BaseScreen.displayHeight-ctrlEngage.clipRect.h);
		
	}	
	
	public void paint(fgolGraphics g)
	{
		super.paint(g);		
				
		int x0 = -(FrontEnd.instance.backgroundImage.getWidth()-BaseScreen.displayWidth)/2;  
		int y0 = -(FrontEnd.instance.backgroundImage.getHeight()-BaseScreen.displayHeight)/2;
		// Pulse of one fifth of sinLut around a base of 0x1c000 (1.75); rotation grows with
		// fp_time.
		int fp_scale = 0x1c000 + FixedPoint.sinLut(fp_time * 160) / 5;
		int fp_rot = fp_time * 64;
		
		fp_vel[0] = fp_target[0] - fp_pos[0];
		fp_vel[1] = fp_target[1] - fp_pos[1];
		
		// Beyond 8 pixels (0x80000) the reticule steps by fp_vel times 5.0. Closer than that, it
		// snaps onto the target so it settles instead of creeping.
		int fp_len = VecMath.norm2d(fp_vel, fp_vel);
		
		if( fp_len > 0x80000 )
		{
			int fp_speed=0x50000; 
			fp_pos[0] += (int)(((long)fp_vel[0]*fp_speed) >> 16);
			fp_pos[1] += (int)(((long)fp_vel[1]*fp_speed) >> 16);
		}
		else
		{
			fp_pos[0] = fp_target[0];
			fp_pos[1] = fp_target[1];
		}
		
		g.setBlendColor(startPointLocked[startPointId] ? colLocked : colUnlocked);
		gfxMapReticule.drawImageRotated(g, 0,
			x0 + (fp_pos[0] >> 16), 
			y0 + (fp_pos[1] >> 16),
			fp_rot, fp_scale, 0);
		// Restores the untinted blend colour for later drawing.
		g.setBlendColor(0xffffffff);
	}
	
	public void process()
	{
		super.process();		
		// fp_time drives both the reticule spin and its pulse.
		fp_time += GameApp.fp_deltatime;
	}
	
	public void controlExecuted(ScreenLayout container, GuiControl control)
	{
		if( gameStarting == false)
		{
			for(int i = 0; i < ctrlStartPoint.length; i++)
			{
				if( control == ctrlStartPoint[i] )
				{
					// Selecting a marker only moves the reticule and re-runs layout to refresh
					// tints and the engage frame; it does not unlock anything.
					startPointId = i;
					
					fp_target[0] = ((ptStartPoint[startPointId][0] / screenscale) << 16);
					fp_target[1] = ((ptStartPoint[startPointId][1] / screenscale) << 16);
					
					layout();
					
					Host.flurryLog("MapScreen", "StartPointClicked-" + strStartPointName[startPointId], startPointLocked[startPointId] ? "Locked" : "Unlocked");
				}
			}
			
			if( control == ctrlEngage )			
			{
				if( startPointLocked[startPointId] )
				{
					// Affordability decides which dialog opens. Example: Area51 needs 50000
					// crystals.
					if( FrontEnd.totalCrystals >= cStartPointCost[startPointId] )
					{
						dialogUnlockStartPoint = new ConfirmScreen(
							"UNLOCK",
							"Unlock will cost\n"+cStartPointCost[startPointId]+" crystals.\nProceed?",
							FrontEnd.gfxMenuYes, FrontEnd.gfxMenuNo );
						// Routes the dialog's yes/no buttons back into controlExecuted.
						dialogUnlockStartPoint.controlHandler = this;
						FrontEnd.instance.pushDialog( dialogUnlockStartPoint );
						
					}
					else
					{		
						dialogNotEnoughCrystals = new ConfirmScreen(
							"ALERT",
							"Unlock will cost\n"+cStartPointCost[startPointId] +" crystals.\nNot enough crystals!\nGet more crystals?",
							FrontEnd.gfxMenuYes, FrontEnd.gfxMenuNo );
						dialogNotEnoughCrystals.controlHandler = this;
						FrontEnd.instance.pushDialog( dialogNotEnoughCrystals );
						
					}
				}
				else
				{
					Host.flurryLog("MapScreen", "Engage", strStartPointName[startPointId]);

					FrontEnd.startArea = startPointId;
					
					FrontEnd.instance.doLoadingScreen();
					gameStarting = true;
				}
			}
			
			// The dialog fields are never cleared, so the null check only matters before the first
			// dialog; matching by control identity picks the right button.
			if( dialogNotEnoughCrystals != null)
			{
				if( control == dialogNotEnoughCrystals.ctrlYes )
				{
					Host.flurryLog("MapScreen", "NotEnoughCrystals-" + strStartPointName[startPointId], "Yes");
					FrontEnd.instance.popDialog();
					// Yes leaves for the IAP screen; returning stops the later checks from running
					// for this click.
					FrontEnd.instance.pushScreen(FrontEnd.screenIAP, true);
					return;
				}
				else if( control == dialogNotEnoughCrystals.ctrlNo )
				{
					Host.flurryLog("MapScreen", "NotEnoughCrystals-" + strStartPointName[startPointId], "No");
					FrontEnd.instance.popDialog();
					return;
				}
			}

			if( dialogUnlockStartPoint != null )
			{
				if( control == dialogUnlockStartPoint.ctrlYes )
				{
					FrontEnd.instance.popDialog();
					
					Host.flurryLog("BoughtStartPoint", "StartPoint", strStartPointName[startPointId]);

					// Lists unlocked areas before this one, for logging only. Example: buying
					// Canyon with Country and PowerPlant unlocked logs "CountryPowerPlant".
					boolean skipped = false;
					String strSkipped = "";
					for( int i = 0; i < startPointId; i++ )
					{
						if( !startPointLocked[i] )
						{
							strSkipped += strStartPointName[i];
							skipped = true;
						}
					}
					Host.flurryLog("BoughtStartPoint", strStartPointName[startPointId]+"-SkippedList", skipped ? strSkipped : "None");
					
					// Affordability was checked when the dialog opened and is not rechecked here;
					// layout then refreshes tints and the engage frame.
					FrontEnd.totalCrystals -= cStartPointCost[startPointId];
					startPointLocked[startPointId] = false;
					layout();
				}
				else if( control == dialogUnlockStartPoint.ctrlNo )
				{
					Host.flurryLog("MapScreen", "UnlockStartPoint-" + strStartPointName[startPointId], "No");
					FrontEnd.instance.popDialog();
				}
			}
		}
			
	}

}
