package com.elvalia.platform.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.elvalia.platform.display.SimpleGLRenderer;

import java.io.InputStream;
import java.nio.Buffer;

/**
 * Holds either a Bitmap (PNG or dynamic) or a compressed buffer (RAW, ATC, PVR); the other field
 * stays null.
 */
public class fgolImage
{
	public Buffer 	compressedTexture;
	public int		compressedFormat;					// GL format constant
	public int		vramFootprint;
	public Bitmap	bitmap;
	
	public int		origWidth;
	public int		origHeight;
	/**
	 * Reciprocals of the texture size. For padded PNGs they use the padded size, not origWidth.
	 */
	public float	ooWidth, ooHeight;
	
	public int		resourceID = 0;
	public static	int dynamicImageCount = 0;
	public boolean	isDynamic = false;
	public boolean	invalidated = false;
	public boolean	pointSampling = false;
	public String	strTextureFormat;
	public int		pixelFormat = -1;
	public boolean	alpha = false;
	
	public String	filename;
	public fgolImage(final Bitmap bitmap, final int resID)
	{
		this.bitmap = bitmap;
		this.resourceID = resID;
	}
	public fgolImage(final Buffer compressedTexture, final int resID)
	{
		this.compressedTexture = compressedTexture;
		this.resourceID = resID;
	}
	
	/**
	 * Creates an empty, mutable image onto which graphics may be drawn. All pixels in the image are initially transparent.
	 * @param width
	 * @param height
	 */
	public static fgolImage createImage(final int width, final int height)
	{
		final Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		fgolImage img = new fgolImage(bmp, 0);
		img.origWidth = width;
		img.origHeight = height;
		img.resourceID = 0x01ff;	// id used for dynamic textures
		img.isDynamic = true;
		return img;
	}
	
	public static fgolImage createImage(final fgolImage source)
	{
		// The copy shares the same Bitmap object and takes the source's sizes, dynamic flag and
		// metadata.
		final fgolImage img = new fgolImage(source.bitmap, source.resourceID);
		img.origWidth = source.origWidth;
		img.origHeight = source.origHeight;
		img.ooWidth = source.ooWidth;
		img.ooHeight = source.ooHeight;
		img.isDynamic = source.isDynamic;
		img.pointSampling = source.pointSampling;
		img.strTextureFormat = source.strTextureFormat;
		img.pixelFormat = source.pixelFormat;
		img.alpha = source.alpha;
		img.filename = source.filename;
		return img;
	}
	
	/**
	 * Determines whether this image is mutable.
	 * @return <code>true</code> if the specified image is mutable, <code>false</code> otherwise
	 */
	public boolean isMutable()
	{
		return bitmap.isMutable();
	}


	public static fgolImage createImage(final byte[] imageData, final int imageOffset, final int imageLength)
	{
		// create an empty placeholder image
		return fgolImage.createImage(16, 16);
	}
	
	public static fgolImage createImage(final InputStream stream)
	{
		return fgolImage.createImage(16, 16);
	}
	
	/**
	 * Only this overload queues a GPU upload. It returns null when loading fails.
	 */
	public static fgolImage createImage(final String name)
	{
		fgolImage img = ImageLoader.createImage(name);
		if (img != null)
			SimpleGLRenderer.markImageForUpload(img);
		return img;
	}
	
	public static fgolImage createRGBImage(final int[] rgb, final int width, final int height, final boolean processAlpha)
	{
		// create empty image, just to get it running
		return fgolImage.createImage(16, 16);
	}
	
	public static fgolImage createImage(final fgolImage bitmap, final int x, final int y, final int width, final int height, final int transform)
	{
		return fgolImage.createImage(16, 16);
	}
	
	/**
	 * filename must be set, and only ImageLoader.createImage sets it. Only the pixel data is
	 * swapped; sizes and format fields keep their old values.
	 */
	public void reload()
	{
		fgolImage freshImg = ImageLoader.createImage(filename);
		if (freshImg != null)
		{
			this.compressedTexture = freshImg.compressedTexture;
			this.bitmap = freshImg.bitmap;
		}
	}
	
	public void deleteFromGraphicsMemory()
	{
		SimpleGLRenderer.markImageForDeletion(this);
	}
	
	public void invalidate()
	{
		invalidated = true;
	}


	/**
	 * Needs a mutable bitmap.
	 */
	public cpuGraphics getGraphics()
	{
		final Canvas canvas = new Canvas(bitmap);
		final cpuGraphics g = new cpuGraphics();
		g.setCanvas(canvas);
		return g;
	}

	/**
	 * Returns the unpadded size, which may be smaller than the texture.
	 */
	public int getWidth()
	{
		return origWidth;
	}

	public int getHeight()
	{
		return origHeight;
	}


	public void getRGB(final int[] rgbData, final int offset, final int scanlength, final int x, final int y, final int width, final int height)
	{
		bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}
}
