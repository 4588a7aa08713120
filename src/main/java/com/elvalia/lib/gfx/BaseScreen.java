/*
 * Shares drawing state across screens: a 16.16 scale from a 480x320 design resolution to the
 * display, a stack of nested clip rectangles and a frame counter. paint unwinds the clip stack and
 * then calls the subclass's paintScreen, while takeScreenShot sends paintScreen to an offscreen
 * image.
 */
package com.elvalia.lib.gfx;

import com.elvalia.platform.graphics.fgolCanvas;
import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.graphics.fgolImage;
import com.elvalia.platform.system.Host;

public abstract class BaseScreen extends fgolCanvas {

	/**
	 * Current clip region, narrowed by pushVisibleRect and restored by popVisibleRect.
	 */
	public static ClipRect visibleRect = new ClipRect(0, 0, 480, 320);

	private static int cMaxRectStack = 5;
	/**
	 * Saved copies of visibleRect, one per pending push, allocated up front so pushing never
	 * allocates; each push needs a matching pop.
	 */
	private static ClipRect[] rectStack = new ClipRect[cMaxRectStack];
	private static int rectStackTop = 0;

	public static int fp_sx = 0x00010000;
	public static int fp_sy = 0x00010000;

	public static int frameNumber = 0;

	public abstract void paintScreen(fgolGraphics rendertarget);

	public static boolean takingScreenshot = false;
	public static boolean userHideFPS = false;

	public BaseScreen(){
		super();

		for(int i = 0; i < rectStack.length; i++){
			rectStack[i] = new ClipRect(0, 0, displayWidth, displayHeight);
		}
	}

	public static void setDefaultRes(int width, int height){
		// FP = ((screenresolution<<16)<<16) / (defaultres<<16)

		fp_sx = (int)((((long)(displayWidth<<16))<<16) / (((long)(width<<16))));
		fp_sy = (int)((((long)(displayHeight<<16))<<16) / (((long)(height<<16))));
	}

	public static int getScaledX(int x){

		// Multiplies the 16.16 factor by x as 16.16 and drops the fraction: with fp_sx at 0x20000,
		// an x of 100 gives 200.
		int fp_nx = (int)((((long)fp_sx) * ((long)(x<<16))) >> 16L);
		return (fp_nx>>16);	
	}

	public static int getScaledY(int y){

		int fp_ny = (int)((((long)fp_sy) * ((long)(y<<16))) >> 16L);
		return (fp_ny>>16);	
	}

	public static void pushVisibleRect(ClipRect newRect){
		rectStack[rectStackTop].x0 = visibleRect.x0;
		rectStack[rectStackTop].y0 = visibleRect.y0;
		rectStack[rectStackTop].w = visibleRect.w;
		rectStack[rectStackTop].h = visibleRect.h;

		int x1 = newRect.x0 + newRect.w;
		int y1 = newRect.y0 + newRect.h;

		int x2 = visibleRect.x0 + visibleRect.w;
		int y2 = visibleRect.y0 + visibleRect.h;

		// Intersects the new rect with the current one: visible (0,0,480,320) and new
		// (100,50,500,100) give (100,50,380,100); rects that do not overlap leave w or h zero or
		// negative.
		visibleRect.x0 = newRect.x0 > visibleRect.x0 ? newRect.x0 : visibleRect.x0;
		visibleRect.y0 = newRect.y0 > visibleRect.y0 ? newRect.y0 : visibleRect.y0;
		visibleRect.w = (short) ((x1 < x2 ? x1 : x2) - visibleRect.x0);
		visibleRect.h = (short) ((y1 < y2 ? y1 : y2) - visibleRect.y0);

		rectStackTop++;
	}

	public static void popVisibleRect(){
		if(rectStackTop>0){
			rectStackTop--;
			visibleRect.x0 = rectStack[rectStackTop].x0;
			visibleRect.y0 = rectStack[rectStackTop].y0;
			visibleRect.w = rectStack[rectStackTop].w;
			visibleRect.h = rectStack[rectStackTop].h;
		}
	}

	public static void clearVisibleRect(){
		while(rectStackTop>0)
			popVisibleRect();
	}

	public void sizeChanged(int w, int h){
		super.sizeChanged(w, h);

		// Only the size changes, so the base rect keeps its origin; the scale is then recomputed
		// against the 480x320 design size.
		visibleRect.w = (short)w;
		visibleRect.h = (short)h;

		setDefaultRes(480, 320);
	}

	public final void paint(fgolGraphics g){

		if(!Host.loaded)
			return;

		// Skipped while takeScreenShot renders, so frameNumber counts only frames painted here.
		if(!takingScreenshot){

			// Each frame starts from the base rect, whatever pushes the last frame left unpopped.
			clearVisibleRect();

			try{
				paintScreen(g);
			} catch(Exception e){
				// Swallow
				e.printStackTrace();
			}

			// Advances even when paintScreen threw.
			frameNumber++;
		}
	}

	public fgolImage takeScreenShot(){
		try{
			// Every return path clears the flag again, including the exception path.
			takingScreenshot = true;
			fgolImage image;
			image = fgolImage.createImage(displayWidth, displayHeight);
			if(image==null){
				takingScreenshot = false;
				return null;
			}
			fgolGraphics rendertarget = image.getGraphics();
			if(rendertarget==null){
				takingScreenshot = false;
				return null;
			}


			paintScreen(rendertarget);

			takingScreenshot = false;
			return image;
		}catch(Exception e){
			takingScreenshot = false;
			return null;
		}
	}

}
