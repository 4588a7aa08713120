/*
 * Drawing and colour helpers built on 16.16 fixed-point math, where colours are packed 0xAARRGGBB
 * ints blended channel by channel. The clipped fill reads BaseScreen.visibleRect, circles come
 * from FixedPoint.sinLut, and the image helpers pull pixels with getRGB, rework them and return an
 * array or a new image.
 */
package com.elvalia.lib.gfx;

import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.graphics.fgolImage;

public class GfxUtils {

	/**
	 * Last colour passed to setColor, with alpha forced opaque.
	 */
	private static int colour = 0xFFFFFFFF;

	/**
	 * Luma weights divided by three, so a weighted sum shifted down 16 gives a third of the grey
	 * level.
	 */
	public static final int rgbToGreyR = (FixedPoint.stringToFP("0.30"))/3;
	public static final int rgbToGreyG = (FixedPoint.stringToFP("0.59"))/3;
	public static final int rgbToGreyB = (FixedPoint.stringToFP("0.11"))/3;

	public static final void fillRectClipped(fgolGraphics g, int x0, int y0, int w, int h){
				
		// Only the vertical span is clamped to visibleRect, while x and w pass through: with
		// visible rows 0 to 320, y0 -10 and h 50 give height 40.
		int y1 = (y0 < BaseScreen.visibleRect.y0 ? BaseScreen.visibleRect.y0 : (y0 > BaseScreen.visibleRect.y0 + BaseScreen.visibleRect.h? BaseScreen.visibleRect.y0 + BaseScreen.visibleRect.h : y0));
		int y2 = ((y0+h) < BaseScreen.visibleRect.y0 ? BaseScreen.visibleRect.y0 : ((y0+h) > BaseScreen.visibleRect.y0 + BaseScreen.visibleRect.h? BaseScreen.visibleRect.y0 + BaseScreen.visibleRect.h : (y0+h)));
		g.fillRect(x0, y1, w, y2-y1);
	
	}
	
	public static final void drawCircle(fgolGraphics g, int x, int y, int r, int points){
		
		int x0 = 0, y0 = 0;
		int x1, y1;
		int fp_r = r<<16;
		
		// A full turn is 1<<24 angle units and this step is 1<<24 divided by points, so i ==
		// points closes the loop; with 4 points each step is a quarter turn.
		int fp_i_to_angle = (int)(((long)(1<<24)<<16)/((long)(points<<16)));
		
		for(int i = 0; i <= points; i++){
			int fp_i = (i<<16);
			
			// x takes the sine and y the cosine, so point 0 lies at (x, y+r).
			x1 = FixedPoint.sinLut((int)(((long)(fp_i) * ((long)fp_i_to_angle)>>16L)));
			// quarter-turn offset gives the cosine
			y1 = FixedPoint.sinLut((int)(((long)(fp_i) * ((long)fp_i_to_angle)>>16L) + (1<<22)));
			
			x1 = (int)(((long)(x1) * ((long)fp_r))>>16L);
			y1 = (int)(((long)(y1) * ((long)fp_r))>>16L);
			x1 >>= 16;
			y1 >>= 16;
			x1 += x;
			y1 += y;
			
			if(i > 0)
				g.drawLine(x0, y0, x1, y1);
			
			x0 = x1;
			y0 = y1;
		}	
		
	}
	
	public static final void drawPoint(fgolGraphics g, int x, int y){
		
		g.drawLine(x-1, y, x+1, y);
		g.drawLine(x, y-1, x, y+1);
		
	}
	
	public static void setColor(fgolGraphics g, int col){
		
		colour = (0xFF000000 | col);
		
		g.setColor(colour);
	}
	
	public static void drawTriangle(fgolGraphics g, int x0, int y0, int x1, int y1, int x2, int y2){
		
		g.fillTriangle(x0, y0, x1, y1, x2, y2);
	}
	
	public static final void drawCrossHatch(fgolGraphics g, int col, int x0, int y0, int w, int h){
		
		// col goes to the graphics unchanged, unlike setColor, which forces the alpha byte to
		// 0xFF.
		g.setColor(col);
		
		for(int x = 0; x < w; x+=2)
		{
			g.drawLine(x0+x, y0, x0+x+w, y0+w);
		}
		
		for(int y = 0; y < h; y+=2)
		{
			g.drawLine(x0, y0+y, x0+h, y0+y+h);
		}
	}
	
	/**
	 * t is 16.16: 0 yields rgb0 and 0x10000 yields rgb1, while 0x8000 takes a channel from 0
	 * toward 200 to 100; the result is always opaque.
	 */
	public static final int lerpColour(int t, int rgb0, int rgb1){
		
		int r = (((rgb1>>16)&0xFF) - ((rgb0>>16)&0xFF));
		int g = (((rgb1>>8)&0xFF) - ((rgb0>>8)&0xFF));
		int b = ((rgb1&0xFF) - (rgb0&0xFF));
		
		r = (int)((((long)(r<<16)) * ((long)t))>>16L)>>16;
		g = (int)((((long)(g<<16)) * ((long)t))>>16L)>>16;
		b = (int)((((long)(b<<16)) * ((long)t))>>16L)>>16;
		
		r += (rgb0>>16)&0xFF;
		g += (rgb0>>8)&0xFF;
		b += (rgb0)&0xFF;
		
		return 0xFF000000 | ((r&0xFF)<<16) | ((g&0xFF)<<8) | (b&0xFF);
	}
	
	public static final int modulateColour(int rgb0, int rgb1){

		// Channels multiply and then shift by 8, dividing by 256, so white on white gives 254 per
		// channel rather than 255.
		int r = (((rgb1>>16)&0xFF) * ((rgb0>>16)&0xFF));
		int g = (((rgb1>>8)&0xFF) * ((rgb0>>8)&0xFF));
		int b = ((rgb1&0xFF) * (rgb0&0xFF));

		r >>= 8;
		g >>= 8;
		b >>= 8;

		return 0xFF000000 | ((r&0xFF)<<16) | ((g&0xFF)<<8) | (b&0xFF);
	}
	
	/**
	 * Works like lerpColour, but alpha is interpolated as well instead of being forced opaque.
	 */
	public static final int lerpColourWithAlpha(int t, int rgb0, int rgb1){
		
		int r = (((rgb1>>16)&0xFF) - ((rgb0>>16)&0xFF));
		int g = (((rgb1>>8)&0xFF) - ((rgb0>>8)&0xFF));
		int b = ((rgb1&0xFF) - (rgb0&0xFF));
		int a = (((rgb1>>24)&0xFF) - ((rgb0>>24)&0xFF));
		
		r = (int)((((long)(r<<16)) * ((long)t))>>16L)>>16;
		g = (int)((((long)(g<<16)) * ((long)t))>>16L)>>16;
		b = (int)((((long)(b<<16)) * ((long)t))>>16L)>>16;
		a = (int)((((long)(a<<16)) * ((long)t))>>16L)>>16;
		
		r += (rgb0>>16)&0xFF;
		g += (rgb0>>8)&0xFF;
		b += (rgb0)&0xFF;
		a += (rgb0>>24)&0xFF;
		
		return ((a&0xFF)<<24) | ((r&0xFF)<<16) | ((g&0xFF)<<8) | (b&0xFF);
	}
	
	public static final int [] resampleImage(fgolImage image, int result_width, int result_height){
		int [] result = null;
		
		if(image==null)
			return result;
		
		int source_width = image.getWidth();
		int source_height = image.getHeight();
		try{
			int [] src_scans = null;		
			src_scans = new int[source_width*source_height];
			if(src_scans == null)
				return result;
	
			image.getRGB(src_scans, 0, source_width, 0, 0, source_width, source_height);			
	
			result = new int[result_width*result_height];
			// Source pixels per result pixel in 16.16: going from 100 to 50 wide gives 0x20000, so
			// result x 3 averages source columns 6 and 7.
			int fp_scale_x = (int)((((long)(source_width<<16))<<16) / (((long)(result_width<<16))));
			int fp_scale_y = (int)((((long)(source_height<<16))<<16) / (((long)(result_height<<16))));
	
			for(int y = 0; y < result_height; y++){
				for(int x = 0; x < result_width; x++){
	
					int rgb0 = 0;
					int c = 0;
					long cr = 0;
	                long cg = 0;
	                long cb = 0;
	
					for(int iy = y*fp_scale_y>>16; iy < (y+1)*fp_scale_y>>16; iy++){
	
						for (int ix = x*fp_scale_x>>16; ix < (x+1)*fp_scale_x>>16; ix++) {
							rgb0 = src_scans[iy*source_width+ix];
	
							cr += ((rgb0>>16)&0xff);
	                        cg += ((rgb0>>8)&0xff);
	                        cb += (rgb0&0xff);
	
							c++;
	                    }
	                }
	                // upscaling: no source pixel fell in this cell, take the nearest one
	                if (c==0){
	                	rgb0 = src_scans[(y*fp_scale_y>>16)*source_width+(x*fp_scale_x>>16)];
	                	cr = ((rgb0>>16)&0xff);
	                	cg = ((rgb0>>8)&0xff);
	                	cb = (rgb0&0xff);
	                	c = 1;
	                }
	
	                cr = (cr/c);
	                cg = (cg/c);
	                cb = (cb/c);
	
	                // Source alpha is dropped, so every result pixel is opaque.
	                result[y*result_width+x] = 0xFF000000|((((int)cr)&0xff)<<16) | ((((int)cg)&0xff)<<8) | ((int)cb&0xff);
				}
			}
		}catch(Exception e){
			return null;
		}

		return result;		
	}
	
	public void colourizePng(byte [] png_file, int colour){
		
		int PLTE_OFFSET = 0;
		
		for(int i = 0; i < png_file.length - 4; i++)
		{
			if(png_file[i]=='P' && png_file[i+1]=='L' && png_file[i+2]=='T'){
				PLTE_OFFSET = i;
				break;
			}
		}
		
		// Takes the first 'P','L','T' bytes as a PLTE chunk type; a PNG chunk stores a 4-byte
		// big-endian length before its type, and the +8 below skips length and type to reach the
		// RGB triples.
		int data_offset = PLTE_OFFSET - 4;
		
		int palette_length = (((png_file[data_offset]&0xff)<<24) | ((png_file[data_offset+1]&0xff)<<16) | ((png_file[data_offset+2]&0xff)<<8) | (png_file[data_offset+3]&0xff)) & 0xFFFFFFFF;
		
		data_offset += 8;
		
		int r = (colour>>16)&0xff;
		int g = (colour>>8)&0xff;
		int b = (colour&0xff);
		
		for(int i = data_offset; i < data_offset+palette_length; i+=3){
			int r_c = (png_file[i]&0xff);
			int g_c = (png_file[i+1]&0xff);
			int b_c = (png_file[i+2]&0xff);	
			
			// Each palette entry is multiplied by the colour's channel and divided by 256, in
			// place, tinting the image without touching pixel indices.
			png_file[i] = (byte)((r*r_c)>>8);
			png_file[i+1] = (byte)((g*g_c)>>8);
			png_file[i+2] = (byte)((b*b_c)>>8);
		}
		
	}
	
	public static final fgolImage createDarkImage(fgolImage image, int x0, int y0, int w, int h)
	{		
		fgolImage result = null;		
		try{
			// Reads only the w by h region at (x0, y0) and returns a new w by h image, or null on
			// any exception.
			int a = w*h;
			int rgb[] = new int[a];
			
			if(rgb == null)
				return null;
			
			image.getRGB(rgb, 0, w, x0, y0, w, h);
	 	
			for(int i = 0; i < a; i++)
			{
				int old = rgb[i];
				int r = (old>>16)&0xFF;
				int g = (old>>8)&0xFF;
				int b = (old&0xFF);
			
				int grey = (rgbToGreyR*r)+(rgbToGreyG*g)+(rgbToGreyB*b);
				grey >>= 16;
				grey = 0xFF000000 | ((grey&0xFF)<<16) | ((grey&0xFF)<<8) | (grey&0xFF);
				// 1<<14 is a quarter in 16.16, so the pixel keeps a quarter of its colour and
				// three quarters of the dimmed grey.
				old = lerpColour(1<<14, grey, old);
			 				 	
			 	r = (old>>16)&0xFF;
			 	g = (old>>8)&0xFF;
			 	b = (old&0xFF);
			 	
			 	// Then each channel loses a quarter, so 80 becomes 60.
			 	r -= r>>2;
			 	g -= g>>2;
			 	b -= b>>2;
			 	rgb[i] = 0xFF000000 | ((r&0xFF)<<16) | ((g&0xFF)<<8) | (b&0xFF);
			}
	 	
	 		result = fgolImage.createRGBImage(rgb, w, h, false);
		
		}catch(Exception e){
			result = null;
		}
		
		return result;
	}
}
