package com.elvalia.platform.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elvalia.platform.graphics.primitives.Sprite;

/**
 * fgolGraphics
 * 
 * The drawing API every screen paints with. glGraphics queues primitives for the HW3D surface;
 * cpuGraphics draws straight onto a Canvas (screenshots and dynamic images).
 * 
 * Coordinates are whole pixels. Colours given to setColor are 0xAARRGGBB (cpuGraphics makes them
 * opaque). Vertex colours of fillRectVertexColoured are packed 0xAABBGGRR, as GL takes them.
 * 
 * Methods with a body here are the plain versions that a subclass without its own gets; they
 * build a bitmap and draw it through the subclass's drawImage. Their transform is one of
 * Sprite.TRANS_*, a mirror and/or quarter turns about the centre, as the GL renderer draws it.
 */
public abstract class fgolGraphics
{
	/**
	 * Blend colour for subclasses that keep none of their own. It tints sprites on HW3D; the
	 * plain drawing here does not tint.
	 */
	private int blendColor = 0xFFFFFFFF;

	public abstract void clipRect(int x, int y, int width, int height);

	public abstract void drawImage(fgolImage img, int x, int y);

	public abstract void drawLine(int x1, int y1, int x2, int y2);

	public abstract void drawRect(int x, int y, int width, int height);

	public abstract void drawRegion(fgolImage src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest);

	public abstract void fillRect(int x, int y, int width, int height);

	public abstract void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);

	public abstract int getClipHeight();

	public abstract int getClipWidth();

	public abstract int getClipX();

	public abstract int getClipY();

	public abstract int getColor();

	public abstract int getTranslateX();

	public abstract int getTranslateY();

	public abstract void setClip(int x, int y, int width, int height);

	public abstract void setColor(int RGB);

	public abstract void translate(int x, int y);

	/**
	 * Draws the source region scaled to width_dest x height_dest with its top-left corner at
	 * (x_dest, y_dest). The source must hold a Bitmap. Turns pivot on the centre of the
	 * destination rectangle, as in cpuGraphics.drawRegion.
	 */
	public void drawRegionStretched(fgolImage src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int width_dest, int height_dest)
	{
		if (width_dest <= 0 || height_dest <= 0)
			return;

		final Bitmap bmp = Bitmap.createBitmap(width_dest, height_dest, Bitmap.Config.ARGB_8888);
		final Canvas c = new Canvas(bmp);
		addTransform(c, transform, width_dest * 0.5f, height_dest * 0.5f);
		c.drawBitmap(src.bitmap, new Rect(x_src, y_src, x_src + width, y_src + height), new Rect(0, 0, width_dest, height_dest), new Paint(Paint.FILTER_BITMAP_FLAG));
		drawImage(fgolImageOf(bmp), x_dest, y_dest);
	}

	/**
	 * Draws the source region centred on (x_dest, y_dest), scaled by fp_scale (16.16) and turned
	 * by fp_zrot (full turn 1<<24, clockwise on screen). The source must hold a Bitmap.
	 */
	public void drawSpriteRotated(fgolImage src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int fp_zrot, int fp_scale)
	{
		final float scale = fp_scale / 65536.0f;
		final float w = width * scale;
		final float h = height * scale;
		// The turned sprite always fits in a square as wide as its diagonal.
		final int size = (int)Math.ceil(Math.sqrt(w * w + h * h)) + 2;
		if (size <= 2)
			return;

		final Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		final Canvas c = new Canvas(bmp);
		final float half = size * 0.5f;
		c.rotate((fp_zrot & 0xFFFFFF) * (360.0f / (1 << 24)), half, half);
		addTransform(c, transform, half, half);
		c.drawBitmap(src.bitmap, new Rect(x_src, y_src, x_src + width, y_src + height), new RectF(half - w * 0.5f, half - h * 0.5f, half + w * 0.5f, half + h * 0.5f), new Paint(Paint.FILTER_BITMAP_FLAG));
		drawImage(fgolImageOf(bmp), x_dest - (size >> 1), y_dest - (size >> 1));
	}

	/**
	 * Fills a rectangle shaded between its corner colours (0xAABBGGRR): c0 top-left, c1
	 * top-right, c2 bottom-right, c3 bottom-left.
	 */
	public void fillRectVertexColoured(int x, int y, int width, int height, int c0, int c1, int c2, int c3)
	{
		if (width <= 0 || height <= 0)
			return;

		// A 2x2 image of the corner colours, stretched with filtering, blends between them.
		final Bitmap corners = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		corners.setPixel(0, 0, abgrToArgb(c0));
		corners.setPixel(1, 0, abgrToArgb(c1));
		corners.setPixel(1, 1, abgrToArgb(c2));
		corners.setPixel(0, 1, abgrToArgb(c3));
		drawImage(fgolImageOf(Bitmap.createScaledBitmap(corners, width, height, true)), x, y);
	}

	public void setBlendColor(int ARGB)
	{
		blendColor = ARGB;
	}

	public int getBlendColor()
	{
		return blendColor;
	}

	/**
	 * 0 is normal and 1 additive (see primitives.BlendMode). The plain drawing always blends
	 * normally, so this does nothing here.
	 */
	public void setBlendMode(int blend_mode)
	{
	}

	/**
	 * Applies a Sprite.TRANS_* transform to c about (cx, cy): the mirror (left to right) first,
	 * then the quarter turns clockwise.
	 */
	private static void addTransform(final Canvas c, final int transform, final float cx, final float cy)
	{
		switch (transform)
		{
			case Sprite.TRANS_ROT90:
			case Sprite.TRANS_MIRROR_ROT90:
				c.rotate(90.0f, cx, cy);
				break;
			case Sprite.TRANS_ROT180:
			case Sprite.TRANS_MIRROR_ROT180:
				c.rotate(180.0f, cx, cy);
				break;
			case Sprite.TRANS_ROT270:
			case Sprite.TRANS_MIRROR_ROT270:
				c.rotate(270.0f, cx, cy);
				break;
		}
		switch (transform)
		{
			case Sprite.TRANS_MIRROR:
			case Sprite.TRANS_MIRROR_ROT90:
			case Sprite.TRANS_MIRROR_ROT180:
			case Sprite.TRANS_MIRROR_ROT270:
				c.scale(-1.0f, 1.0f, cx, cy);
				break;
		}
	}

	private static fgolImage fgolImageOf(final Bitmap bmp)
	{
		final fgolImage img = new fgolImage(bmp, 0);
		img.origWidth = bmp.getWidth();
		img.origHeight = bmp.getHeight();
		return img;
	}

	private static int abgrToArgb(final int abgr)
	{
		return (abgr & 0xFF00FF00) | ((abgr & 0xFF) << 16) | ((abgr >> 16) & 0xFF);
	}
}
