/*
 * Turns a named image resource into an fgolImage ready for texture upload. createImage looks up a
 * resource id, reads a four-byte tag from the stream and picks a loader from it. PNG data is
 * decoded to a Bitmap by resource id and padded to power-of-two sizes. RAW, DDS-style and
 * PVR-style data have their headers parsed, and loadCompressedTexture keeps the rest of the stream
 * as a byte buffer. A per-filename pixel format table, filled through setImagePixelFormat,
 * overrides the Bitmap format chosen for PNGs, and any exception during loading is printed and
 * yields null.
 */
package com.elvalia.platform.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.elvalia.platform.system.Host;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Vector;

public class ImageLoader
{
	public final static boolean		pow2TexturesOnly = true;
	public final static boolean		squareTexturesOnly = false;
	/**
	 * Parallel lists: the format at index i belongs to the filename at index i, so both must only
	 * be appended together, as setImagePixelFormat does.
	 */
	private static Vector<String>	vecImagePFFilename = new Vector<String>();
	private static Vector<Bitmap.Config>	vecImagePFFormat = new Vector<Bitmap.Config>();
	
	public static void setImagePixelFormat(final String filename, final Bitmap.Config pixelformat)
	{
		vecImagePFFilename.addElement(filename);
		vecImagePFFormat.addElement(pixelformat);
	}
	
	public static Bitmap.Config getImagePixelFormat(final String filename)
	{
		// Linear search by filename; with duplicate registrations the first one wins, and null
		// means nothing was registered, which leaves the choice to loadPNG.
		for (int i = 0; i < vecImagePFFilename.size(); i++)
		{
			final String s = vecImagePFFilename.elementAt(i);
			if (s.equals(filename))
			{
				return vecImagePFFormat.elementAt(i);
			}
		}
		return null;
	}
	
	/**
	 * Returns the smallest power of two that is at least size, checking 1 through 32768; e.g. 300
	 * gives 512, 256 stays 256, and sizes of 1 or below give 1.
	 */
	private static int nearestPow2(final int size)
	{
		int result = 0x10;
		
		for (int bit = 0; bit < 0x10; bit++)
		{
			if ((1 << bit) >= size)
			{
				result = 1 << bit;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Swaps the four bytes, e.g. 0x11223344 becomes 0x44332211; DataInputStream reads big-endian,
	 * so this recovers header fields stored little-endian.
	 */
	private static int reverseByteOrder(final int val)
	{
		int val2 = (((val >> 0x18) & 0xFF) |
				  (((val >> 0x10) & 0xFF) << 0x08) |
				  (((val >> 0x08) & 0xFF) << 0x10) |
				  (((val >> 0x00) & 0xFF) << 0x18));
		return val2;
	}
	
	/**
	 * Creates an image to be used by fgolEngine.
	 * @param name name of the file to load the image in png, raw, atc or pvr format
	 * @return <code>fgolImage</code>
	*/
	public static fgolImage createImage(final String name)
	{
		// name must contain a dot; with none, indexOf returns -1 and substring throws here,
		// outside the try, so the exception reaches the caller.
		final int dot = name.indexOf(".");
		final String basename = name.substring(0, dot);
		
		// Tries the bare basename, then basename plus Host.GFX_EXTENSION, then basename plus _16b;
		// resID stays 0 if none matches, and the loaders store it unchanged.
		int resID = Host.instance.getResources().getIdentifier(Host.strResourcePackage + ":raw" + basename, null, null);
		if (resID == 0)
		{
			resID = Host.instance.getResources().getIdentifier(Host.strResourcePackage + ":raw" + basename + Host.GFX_EXTENSION, null, null);
			if (resID == 0)
				resID = Host.instance.getResources().getIdentifier(Host.strResourcePackage + ":raw" + basename + "_16b", null, null);
		}
		
		fgolImage img = null;
		InputStream is = null;
		try
		{
			is = Host.openResourceAsStream(name);
			if (is != null)
			{
				final DataInputStream dis = new DataInputStream(is);
				String sFileType = "";
				// These four bytes are consumed here, so every loader reads its header starting
				// after them.
				for (int i = 0; i < 4; i++)
				{
					sFileType += (char)dis.readByte();
				}
				
				// The PNG test checks the last three characters and the DDS test the first three;
				// a tag that matches none of the tests goes to loadPVR.
				if (sFileType.endsWith("PNG"))
				{
					img = loadPNG(name, resID);
				}
				else if (sFileType.endsWith("RAW"))
				{
					img = loadRAW(dis, resID);
				}
				else if (sFileType.startsWith("DDS"))
				{
					img = loadATC(dis, resID);
				}
				else
					img = loadPVR(dis, resID);	// this could fail, but we can't really tell
				is.close();
			}
		}
		catch (Exception e)
		{
			// Any failure, including an exception from a loader, is printed and leaves img null.
			e.printStackTrace();
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		
		if (img != null)
		{
			// Stored so that reload can run createImage again with the same name.
			img.filename = name;
		}
		return img;
	}

	public static fgolImage loadPNG(final String name, final int resID) throws IOException
	{
		// standard png loading
		final Bitmap origImg = BitmapFactory.decodeResource(Host.instance.getResources(), resID);
		final int w = origImg.getWidth();
		final int h = origImg.getHeight();
		// A format registered for this name wins; otherwise ARGB_8888 when Host.isPVR, else
		// ARGB_4444 for images with alpha and RGB_565 for opaque ones.
		Bitmap.Config pixelformat = getImagePixelFormat(name);
		final int pow2_width = nearestPow2(w);
		final int pow2_height = nearestPow2(h);

		if (pixelformat == null)
		{
			if (Host.isPVR)
				pixelformat = Bitmap.Config.ARGB_8888;
			else
			{
				if (origImg.hasAlpha())
				{
					pixelformat = Bitmap.Config.ARGB_4444;
				}
				else
				{
					pixelformat = Bitmap.Config.RGB_565;
				}
			}
		}
		
		Bitmap bitmap;
		// A copy is made whenever either side is not a power of two or the format is not
		// ARGB_8888; e.g. a 300x200 image becomes a 512x256 bitmap with the picture drawn at the
		// top-left.
		if ((pow2_width != w) || (pow2_height != h) || (pixelformat != Bitmap.Config.ARGB_8888))
		{
			// copy into a power of two bitmap of the wanted pixel format
			bitmap = Bitmap.createBitmap(pow2_width, pow2_height, pixelformat);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(origImg, 0, 0, null);
		}
		else
		{
			bitmap = origImg;
		}
		
		final fgolImage img = new fgolImage(bitmap, resID);

		// origWidth and origHeight keep the picture size while ooWidth and ooHeight use the padded
		// bitmap, so for 300 on 512, origWidth * ooWidth is about 0.586, the share of the texture
		// the picture covers.
		img.origWidth = w;
		img.origHeight = h;
		img.ooWidth = 1.0f / img.bitmap.getWidth();
		img.ooHeight = 1.0f / img.bitmap.getHeight();
		return img;
	}
	
	public static fgolImage loadATC(final DataInputStream dis, final int resID) throws IOException
	{
		/**
		 * Compressed texture
		 * "DXT3" = 0x33545844. GL_COMPRESSED_RGBA_S3TC_DXT3_EXT 0x83F2 is one specification of a texture compression format for OpenGL. (S3TC)
		 */
		final int val_array[] = new int[32];
		
	    int w = 512;
	    int h = 512;
	    int compressedFormat = 0;
		char fourcc[] = new char[4];

		// Index 0 stands for the tag read by createImage; reading indices 1 to 31 consumes 124
		// more bytes, a 128-byte header in all. Height sits at index 3 and width at 4, both
		// little-endian, and the FourCC is at 21 with its bytes taken in file order.
		for (int i = 1; i < 32; i++)
		{
			val_array[i] = dis.readInt();
			if (i == 3)
				h = reverseByteOrder(val_array[i]);
			if (i == 4)
				w = reverseByteOrder(val_array[i]);

			if (i == 21)
			{
				fourcc[0] = (char)((val_array[i] >> 24) & 0xFF);
				fourcc[1] = (char)((val_array[i] >> 16) & 0xFF);
				fourcc[2] = (char)((val_array[i] >> 8) & 0xFF);
				fourcc[3] = (char)((val_array[i] >> 0) & 0xFF);

			}
		}
		
		String sFourCC = "" + fourcc[0] + fourcc[1] + fourcc[2] + fourcc[3];
		// A FourCC that matches none of these strings leaves compressedFormat at 0.
		if (sFourCC.equals("ATC "))
			compressedFormat = 0x8C92;
		if (sFourCC.equals("ATCA"))
			compressedFormat = 0x8C93;
		if (sFourCC.equals("ATCI"))
			compressedFormat = 0x87EE;
		
		if (sFourCC.equals("DXT3"))
			compressedFormat = 0x83F2;
	    fgolImage img = loadCompressedTexture(dis, resID, w, h, compressedFormat);
	    img.strTextureFormat = sFourCC;
	    return img;
	}
	
	public static fgolImage loadPVR(final DataInputStream dis, final int resID) throws IOException
	{
		/**
		 * Compressed texture
		 * 
		 * "PVR!" = 0x21525650, also used in pvrtc
		 */
		final int val_array[] = new int[13];
		
	    int w = 512;	// just in case
	    int h = 512;
	    int fmt = -1;
		// As in loadATC, the first int was read by createImage. Height is at index 1, width at 2
		// and the format word at 4, and 52 header bytes are consumed in total.
		for (int i = 1; i < 13; i++)
		{
			val_array[i] = dis.readInt();
			if (i == 1)	h = reverseByteOrder(val_array[i]);
			if (i == 2)	w = reverseByteOrder(val_array[i]);
			if (i == 4)
			{
				fmt = reverseByteOrder(val_array[i]);
				// The mask clears bits 8 to 11, so for example 0x8219 selects the 0x8019 case.
				fmt &= 0xF0FF;	// important
			}
		}
		
		int compressedFormat;
		boolean alpha;
		int pixelFormat;
		String strTextureFormat;
		switch (fmt)
		{
		case 0x0013:	strTextureFormat = "OGL565";	compressedFormat = 0x8058;	pixelFormat = 0x8363;	alpha = false;	break;
		case 0x8010:	strTextureFormat = "OGL4444";	compressedFormat = 0x8058;	pixelFormat = 0x8033;	alpha = true;	break;
		case 0x8011:	strTextureFormat = "OGL5551";	compressedFormat = 0x8058;	pixelFormat = 0x8034;	alpha = true;	break;
		case 0x8012:	strTextureFormat = "OGL8888";	compressedFormat = 0x8058;	pixelFormat = 0x1401;	alpha = true;	break;
		case 0x8018:	strTextureFormat = "PVRTC2";	compressedFormat = 0x8C03;	pixelFormat = -1;		alpha = true;	break;
		case 0x8019:	strTextureFormat = "PVRTC4";	compressedFormat = 0x8C02;	pixelFormat = -1;		alpha = true;	break;
		// Any other value is handled like the 0x8011 case.
		default:		strTextureFormat = "OGL5551";	compressedFormat = 0x8058;	pixelFormat = 0x8034;	alpha = true;	break;
		}
		
		final fgolImage img = loadCompressedTexture(dis, resID, w, h, compressedFormat);
		if (img != null)
		{
			img.alpha = alpha;
			img.pixelFormat = pixelFormat;
			img.strTextureFormat = strTextureFormat;
		}
		return img;
	}

	public static fgolImage loadRAW(final DataInputStream dis, final int resID) throws IOException
	{
		// After the tag come one ignored int, then width and height, read big-endian without byte
		// reversal.
		dis.readInt();		// skipped
		final int w = dis.readInt();
		final int h = dis.readInt();
		fgolImage img = loadCompressedTexture(dis, resID, w, h, 0x8058);
		img.strTextureFormat = "OGL8888";
		return img;
	}
	
	public static fgolImage loadCompressedTexture(final DataInputStream dis, final int resID, final int w, final int h, final int compressedFormat) throws IOException
	{
	    // The payload is whatever available() reports as left after the header, and its length
	    // becomes vramFootprint; ooWidth and ooHeight come from the header sizes, with no padding.
	    final byte[] data = new byte[dis.available()];
		dis.read(data);

	    final ByteBuffer compressedTexture = ByteBuffer.wrap(data);
	    compressedTexture.position(0);
        final fgolImage img = new fgolImage(compressedTexture, resID);
        img.compressedFormat = compressedFormat;
        img.origWidth = w;
        img.origHeight = h;
        img.ooWidth = 1.0f / w;
        img.ooHeight = 1.0f / h;
        img.vramFootprint = data.length;
	    return img;
	}
}
