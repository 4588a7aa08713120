package com.elvalia.platform.graphics;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Each instance draws to the canvas passed to its own setCanvas, so a call to
 * fgolImage.getGraphics does not redirect other instances.
 */
public class cpuGraphics extends fgolGraphics
{
	static Rect	rect_src = new Rect();
	static Rect	rect_dst = new Rect();
	private static int[] xPoints = new int[3];
	private static int[] yPoints = new int[3];
	private Paint paint_fill = new Paint();
	private Paint paint_outline = new Paint();
	private Paint paint_text = new Paint();
	private RectF oval = new RectF();
	private static float[] points = new float[6];
	
	private int x0 = 0;
	private int y0 = 0;
	private int color = 0xFFFFFF;
	
	private int clip_x = 0;
	private int clip_y = 0;
	private int clip_w = 480;
	private int clip_h = 320;
	// canvas save count that undoes the clip that setClip applied; 0 before the first setClip
	private int clipSaveCount = 0;
	private Canvas g;
	
	public static cpuGraphics instance = null;

	public cpuGraphics()
	{
		paint_fill.setStyle(Paint.Style.FILL);
		paint_text.setStyle(Paint.Style.FILL);
		paint_outline.setStyle(Paint.Style.STROKE);
		
		paint_text.setARGB(255, 255, 255, 255);
	}

	public void setCanvas(final Canvas canvas)
	{
		g = canvas;
	}

	/**
	 * Narrows the real canvas clip but leaves clip_x..clip_h unchanged. setClip replaces the
	 * canvas clip and stores those values.
	 */
	public void clipRect(int x, int y, int width, int height)
	{
		oval.top = y;
		oval.bottom = y + height;
		oval.left = x;
		oval.right = x + width;
		g.clipRect(oval);
	}

	public void drawImage(fgolImage image, int x, int y)
	{
		g.drawBitmap(image.bitmap, x, y, paint_fill);
	}

	public void drawLine(int x, int y, int x2, int y2)
	{
		g.drawLine(x, y, x2, y2, paint_outline);
	}

	public void drawRect(int x, int y, int width, int height)
	{
		g.drawRect(x, y, x + width, y + height, paint_outline);
	}

	public void drawRegion(fgolImage src,
			int x_src, int y_src, int width, int height, int transform,
			int x_dest, int y_dest)
	{
		// Rotation pivots on the centre of the destination rectangle, so the region turns in
		// place. It is undone after drawing so later calls see an unrotated canvas. Other
		// transform values draw unrotated.
		final int cx = x_dest + (width >> 1);
		final int cy = y_dest + (height >> 1);

		switch (transform)
		{
			case 6:
				g.rotate(180.0f, cx, cy);
				break;
			case 7:
				g.rotate(270.0f, cx, cy);
				break;
			case 8:
				g.rotate(90.0f, cx, cy);
				break;
		}

		rect_src.left = x_src;
		rect_src.top = y_src;
		rect_src.right = x_src + width;
		rect_src.bottom = y_src + height;

		rect_dst.left = x_dest;
		rect_dst.top = y_dest;
		rect_dst.right = x_dest + width;
		rect_dst.bottom = y_dest + height;

		g.drawBitmap(src.bitmap, rect_src, rect_dst, paint_fill);

		// undo the rotation
		switch (transform)
		{
			case 6:
				g.rotate(-180.0f, cx, cy);
				break;
			case 7:
				g.rotate(-270.0f, cx, cy);
				break;
			case 8:
				g.rotate(-90.0f, cx, cy);
				break;
		}
	}

	public void fillRect(int x, int y, int width, int height)
	{
		g.drawRect(x, y, x + width, y + height, paint_fill);
	}
	
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
	{
		points[0] = x1; points[1] = y1;
		points[2] = x2; points[3] = y2;
		points[4] = x3; points[5] = y3;
		// Six floats, which makes three vertices.
		g.drawVertices(Canvas.VertexMode.TRIANGLE_FAN, points.length, points, 0,
									null, 0, null,
									0, null, 0, 0, paint_fill);
	}

	public int getClipHeight()
	{
		return clip_h;
	}

	public int getClipWidth()
	{
		return clip_w;
	}
	
	public int getClipX()
	{
		return clip_x;
	}
	
	public int getClipY()
	{
		return clip_y;
	}
	
	public int getColor()
	{
		return color;
	}

	public int getTranslateX()
	{
		return x0;
	}
	
	public int getTranslateY()
	{
		return y0;
	}

	public void setClip(int x, int y, int width, int height)
	{
		clip_x = x;
		clip_y = y;
		clip_w = width;
		clip_h = height;
		// A canvas clip can only narrow, so the clip set before is undone first; the translation
		// made since then is kept.
		if (clipSaveCount != 0)
		{
			Matrix matrix = g.getMatrix();
			g.restoreToCount(clipSaveCount);
			g.setMatrix(matrix);
		}
		clipSaveCount = g.save();
		g.clipRect(x, y, x + width, y + height);
	}

	/**
	 * Alpha is forced to 255, so any alpha byte in RGB is dropped and 0xRRGGBB draws opaque.
	 */
	public void setColor(int RGB)
	{
		color = RGB;
		paint_fill.setColor(color);
		paint_outline.setColor(color);
		paint_fill.setAlpha(255);
		paint_outline.setAlpha(255);
	}

	public void setColor(int red, int green, int blue)
	{
		setColor((0xFF & red) << 0x10 | (0xFF & green) << 8 | (0xFF & blue));
	}

	/**
	 * Canvas.translate accumulates, and x0 and y0 accumulate with it.
	 */
	public void translate(int x, int y)
	{
		x0 += x;
		y0 += y;
		g.translate(x, y);
	}
}
