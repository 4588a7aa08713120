/*
 * Holds the display size and the input state shared through static fields, with the most recently
 * constructed canvas registered as instance. Key and pointer callbacks update a live bitmask, in
 * which pointers 0 and 1 appear as bits 0x100 and 0x200, for up to cMaxFingers fingers. Each frame
 * calls beginInputProcessing to snapshot that mask, queries keysDown, keysPressed and
 * keysReleased, then calls endInputProcessing, which keeps the snapshot for the next frame's edge
 * test. Presses released before any snapshot saw them are held in a quick-press mask, so they
 * still count for one frame.
 */
package com.elvalia.platform.graphics;

import com.elvalia.platform.system.Host;

public abstract class fgolCanvas
{
	public static fgolCanvas instance;
	public final static int		cMaxFingers = 2;
	public static int			displayWidth = 480;
	public static int			displayHeight = 320;
	
	public static int[]			pointerStartX = new int[cMaxFingers];
	public static int[]			pointerStartY = new int[cMaxFingers];
	public static int[]			pointerX = new int[cMaxFingers];
	public static int[]			pointerY = new int[cMaxFingers];
	public static int			numFingersDown = 0;		// "0" or "1" or "2"
	public static int[]			numPointerDragUpdates = new int[cMaxFingers];
	
	private static int			liveInputState = 0;
	private static int			liveQuickPressRelease = 0;
	
	private static int			lastInputState = 0;
	private static int			quickPressRelease = 0;
	private static int			userInputState = 0;
	private static boolean		isInProcessLoop = false;
	
	public abstract void paint(final fgolGraphics g);
	
	protected fgolCanvas()
	{
		fgolCanvas.instance = this;
	}
	
	public int getHeight()
	{
		return displayHeight;
	}

	public int getWidth()
	{
		return displayWidth;
	}
	
	public void sizeChanged(final int width, final int height)
	{
		displayWidth = width;
		displayHeight = height;
	}

	public static boolean keysDown(final int keys)
	{
		return (((userInputState | quickPressRelease) & keys) != 0);	// ORed due to quickInput
	}

	public static boolean keysPressed(final int keys)
	{
		// A press is a bit set in this snapshot but not in the last, e.g. last 0 and now 0x100;
		// quick bits count as pressed here, and in keysReleased as released, in the same frame.
		return (((userInputState ^ lastInputState) & userInputState & keys) != 0) || ((quickPressRelease & keys) != 0);
	}

	public static boolean keysReleased(final int keys)
	{
		return (((userInputState ^ lastInputState) & lastInputState & keys) != 0) || ((quickPressRelease & keys) != 0);
	}

	public static void beginInputProcessing()
	{
		userInputState = liveInputState;
		quickPressRelease = liveQuickPressRelease;
		isInProcessLoop = true;
	}

	public static void endInputProcessing()
	{
		isInProcessLoop = false;
		// Clearing the reported quick bits from the live mask limits each quick press to one
		// frame; quick bits added since the snapshot stay for the next frame.
		liveQuickPressRelease &= ~quickPressRelease;
		lastInputState = userInputState;
	}

	public static void resetKeys()
	{
		liveInputState = 0;
		liveQuickPressRelease = 0;
		
		userInputState = 0;
		lastInputState = 0;
		quickPressRelease = 0;
	}

	public final void keyPressed(int keyCode)
	{
		if (Host.loaded)
		{
			Host.applicationPaused = false;
			liveInputState |= keyCode;
		}
	}

	public final void keyReleased(int keyCode)
	{
		if (Host.loaded)
		{
			final int stateBefore = liveInputState;
			liveInputState &= ~keyCode;
			// remember keys released before the input loop saw them pressed
			final int keyCleared = stateBefore ^ liveInputState;
			// keyCleared holds only the bits this call actually cleared; if the current snapshot
			// lacks them the press was never seen, e.g. 0x4 pressed and released between two
			// frames is reported next frame as down, pressed and released.
			if ((keyCleared != 0) && ((userInputState & keyCleared) == 0))
			{
				liveQuickPressRelease |= keyCleared;
			}
		}
	}

	public final void pointerPressed(final int pointerId, final int x, final int y)
	{
		if (pointerId < cMaxFingers)
		{
			pointerStartX[pointerId] = pointerX[pointerId] = x;
			pointerStartY[pointerId] = pointerY[pointerId] = y;
			numPointerDragUpdates[pointerId] = 0;
			numFingersDown++;

			if (pointerId == 0)
				liveInputState |= 0x100;
			else if (pointerId == 1)
				liveInputState |= 0x200;
		}
	}

	public final void pointerDragged(final int pointerId, final int x, final int y)
	{
		if (pointerId < cMaxFingers)
		{
			pointerX[pointerId] = x;
			pointerY[pointerId] = y;
			numPointerDragUpdates[pointerId]++;
		}
	}

	public final void pointerReleased(final int pointerId, final int x, final int y)
	{
		if (pointerId < cMaxFingers)
		{
			numFingersDown--;
			// An extra release clamps the count at zero and skips the position update.
			if (numFingersDown < 0)
			{
				numFingersDown = 0;
			}
			else
			{
				pointerX[pointerId] = x;
				pointerY[pointerId] = y;
				numPointerDragUpdates[pointerId] = 0;
			}
			final int stateBefore = liveInputState;
			// For pointer 0, 0x100 is cleared if it is set; every other case clears 0x200.
			if ((pointerId == 0) && ((liveInputState & 0x100) != 0))
			{
				liveInputState &= ~0x100;
			}
			else
			{
				liveInputState &= ~0x200;
			}
		
			// remember releases before the input loop saw the press
			final int keyCleared = stateBefore ^ liveInputState;
			if ((keyCleared != 0) && ((userInputState & keyCleared) == 0))
			{
				liveQuickPressRelease |= keyCleared;
			}
		}
	}
}
