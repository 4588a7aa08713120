/*
 * Floating text labels drawn over the game world, taken from a fixed pool and sharing a small ring
 * cache of laid-out text images keyed by string, font and scale. create takes a pooled instance,
 * clears it and fills it, reusing a cached layout or building and caching a new one. process then
 * advances its timer and moves it up, and paint positions, fades and draws it. initPools must run
 * before any create, since allocation reads the pool entries.
 */
package com.elvalia.game;

import com.elvalia.lib.gui.BitmapFont;
import com.elvalia.lib.gui.image.TextLayoutImage;
import com.elvalia.platform.graphics.fgolGraphics;

class WorldText
{
    private boolean available = true;

	public TextLayoutImage textScore;

	public short clipRectX0;
	public short clipRectY0;

	public int col;
	public int x;
	public int y;
	public int time;
	public boolean fixedPos;
	public boolean flashing;
	public int ach = -1;
	/**
	 * Timer thresholds are 16.16 fixed point, so 131072 is 2.0 and the fade lasts one unit after
	 * it.
	 */
	public int cFadeBegin = 131072;
	public int cFadeEnd = cFadeBegin + 65536;
	public int cBlinkBegin = 13107;
	public int cBlinkEnd = cBlinkBegin + 65536;
	public boolean switchBlink=false;

	/**
	 * Must stay a power of two so that masking with cLayoutCacheSizeMask wraps the ring index.
	 */
	private static final int cLayoutCacheSize = 16;
    private static final int cLayoutCacheSizeMask = cLayoutCacheSize - 1;
    // For static cached strings
    private static TextLayoutImage layoutCache[] = new TextLayoutImage[cLayoutCacheSize];
    private static String layoutCacheStrings[] = new String[cLayoutCacheSize];
    private static BitmapFont layoutCacheFonts[] = new BitmapFont[cLayoutCacheSize];
    private static int layoutCacheScales[] = new int[cLayoutCacheSize];
    private static int nextLayoutCacheIndex = 0;
	private WorldText()
	{
	}

	private static final int cPoolSize = 20;
	private static WorldText pool[] = new WorldText[cPoolSize];
	public static void initPools()
    {
		for(int i=0; i<cPoolSize; i++)
		{
			pool[i] = new WorldText();
		}
        for (int i = 0; i < cLayoutCacheSize; i++)
        {
            layoutCache[i] = null;
            layoutCacheStrings[i] = null;
            layoutCacheFonts[i] = null;
        }
        nextLayoutCacheIndex = 0;
    }

	/**
	 * Hands out the first free pooled instance; once all 20 are taken, a new instance outside the
	 * pool is returned instead.
	 */
	private static WorldText allocate()
	{
		WorldText worldText = null;
    	for(int i=0; i<cPoolSize; i++)
    	{
    	    worldText = pool[i];
    	    if (worldText.available == true)
    	    {
    	        worldText.available = false;
    	        return worldText;
    	    }
    	}
    	// Pool exhausted: hand out an unpooled instance
    	worldText = new WorldText();
    	return worldText;
	}

	public void free()
	{
	    textScore = null;
		available = true;
	}

	public static WorldText create(BitmapFont font, String text, int col, int x, int y, boolean fixedPos, boolean flashing, int ach,int scale)
	{
	    WorldText worldText = allocate();
		worldText.reset();
		worldText.init(font, text, col, x, y, fixedPos, flashing, ach,scale);
		return worldText;
	}

	public static WorldText create(BitmapFont font, String text, int col, int x, int y, boolean fixedPos, boolean flashing, int ach)
	{
	    WorldText worldText = allocate();
		worldText.reset();
		worldText.init(font, text, col, x, y, fixedPos, flashing, ach, 65536);
		return worldText;
	}

	private void reset()
    {
	    ach = -1;
        y = -1;
        x = -1;
        time = -1;
        switchBlink = false;
    }

	private void init(BitmapFont font, String _text, int _col, int _x, int _y, boolean _fixedPos, boolean _flashing, int _ach, int scale)
	{
		// The lookup matches on text, font and scale, so a hit reuses a layout built the same
		// way.
		textScore = findTextLayoutImage(_text, font, scale);
		if (textScore == null)
		{
		    textScore = new TextLayoutImage(129, font, _text,scale);
		    layoutCacheFonts[nextLayoutCacheIndex] = font;
		    layoutCacheScales[nextLayoutCacheIndex] = scale;
    		layoutCache[nextLayoutCacheIndex] = textScore;
    		// Example: writing slot 15 moves the index to 16, which the mask below turns back into
    		// 0, so the oldest entry is overwritten next.
    		layoutCacheStrings[nextLayoutCacheIndex++] = _text;
    		// Wrap around the ring cache
    		nextLayoutCacheIndex &= cLayoutCacheSizeMask;
    	}
		textScore.layout();
		col = _col;
		x = _x;
		y = _y;
		fixedPos = _fixedPos;
		flashing = _flashing;
		ach = _ach;
		if(fixedPos)
		{
		    // Fixed labels are centred on (x, y) once here, and paint reuses these corners.
		    this.clipRectX0=(short)(_x-textScore.clipRect.w/2);
		    this.clipRectY0=(short)(_y-textScore.clipRect.h/2);
		}
	}

	private TextLayoutImage findTextLayoutImage(String text, BitmapFont font, int scale)
    {
		if (text != null)
		{
		    for (int i = 0; i < cLayoutCacheSize; i++)
		    {
		        String string = layoutCacheStrings[i];
		        if (string == null)
		        {
		            // Slots fill from 0 upward, so the first empty one ends the used part of the
		            // cache; null text never matches.
		            break;
		        }
		        else if (layoutCacheFonts[i] == font && layoutCacheScales[i] == scale)
		        {
		            // The identity check is a quick path before the full string comparison.
		            if(string == text)
		            {
		                return layoutCache[i];
		            }
		            if(string.equals(text))
		            {
		                return layoutCache[i];
		            }
		        }
		    }
		}
	    return null;
    }

	public void process()
	{
		time += GameApp.fp_deltatime;
		// Each call adds the frame delta to the timer and moves the label up by one.
		y--;
	}

	public void paint(fgolGraphics g)
	{
		if(flashing)
		{
			// Masking leaves 0x00, 0x20, 0x80 or 0xA0, so the label is hidden whenever bit 0x80 of
			// the game time is clear.
			int time = GameScreen.game.gameTime & 0xA0;
			if(time < 0x50)
			{
				return;
			}
		}
		int a = 0xBF;

		if(ach<41)
		{
		}

		if(fixedPos)
		{
			textScore.clipRect.x0 = clipRectX0;
			textScore.clipRect.y0 = clipRectY0;
		}
		else
		{
			// Moving labels are placed in level coordinates, and the level offset is added on each
			// paint so they track it.
			int m_x = TiledLevel.m_x;
			int m_y = TiledLevel.m_y;
			textScore.clipRect.x0 = (short)(m_x + x - textScore.clipRect.w / 2);
			textScore.clipRect.y0 = (short)(m_y + y - textScore.clipRect.h / 2);
		}

		// Fade out once past cFadeBegin
		if(time > cFadeBegin)
		{
			// Example: half a unit past cFadeBegin gives (32768 << 16) / 65536 = 32768, so alpha
			// 0xBF becomes 95.
			int fadeAmount = 65536 - (int)(((long)(time - cFadeBegin) << 16) / (cFadeEnd - cFadeBegin));
			if(fadeAmount < 0)
			{
				fadeAmount = 0;
			}
			else if(fadeAmount > 65536)
			{
				fadeAmount = 65536;
			}
			a = (a * fadeAmount) >> 16;
		}
		g.setBlendColor((a << 24) | 0x00FFFFFF);

		if(ach!=-1 && time >= cBlinkBegin && time <= cBlinkEnd) //for achievement text
        {
			if(time%10 == 0)
			{
				switchBlink=!switchBlink;
			}
			if(switchBlink)
			{
			}
        }

		// ANDing keeps the colour of col but caps its alpha at a; afterwards the blend colour is
		// reset to opaque white for later drawing.
		g.setBlendColor(col&((a << 24) | 0x00FFFFFF));
		textScore.paint(g);
		g.setBlendColor(0xFFFFFFFF);
	}
}
