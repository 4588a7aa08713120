/*
 * Draws and measures text from a sequence of glyph frames in an ImageSet, mapping each character
 * code to a frame through a table offset by the smallest code in the font. The constructor takes
 * the character list the index parser left in ImageSet.sCharacters, so a font has to be built
 * right after its set is loaded. Measuring and drawing apply fpScale, a 16.16 fixed-point factor
 * where 65536 means unscaled, and upper-case the text first when the font has no lower-case
 * letters. The clip rectangle given to the drawing methods is copied into a static array shared by
 * every font.
 */
package com.elvalia.lib.gui;

import com.elvalia.lib.gfx.ClipRect;
import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gfx.ImageSet;
import com.elvalia.platform.graphics.fgolGraphics;

public class BitmapFont {
	
	private short			iMaxAscii = 0;
	private short			iMinAscii = 255;
	private int 			iFontHeight = 0;
	/**
	 * Indexed by character code minus iMinAscii; -1 marks codes in range that have no glyph.
	 */
	private	short[]			mapAsciiToImage;

	public ImageSequence	imgCharacters;
	private String			sCharacters;
	public String			fontName;
	public boolean			uppercaseOnly; // If true all text will be upper cased before rendering

	public int				fpScale = 65536;
	
	public int				iSpacing = 1;
	public int				iSpaceWidth = 4;
	public int		 		iMaxLetterWidth = 0;

	public int				iOffsetTop = 0;
	public int				iOffsetBottom = 0;
	public int				iOffsetLeft = 0;
	public int				iOffsetRight = 0;

	public BitmapFont (ImageSet imageset, String starting_letter) {
		if (imageset != null) {
			// The static list is taken and set to null, so each font needs its own freshly
			// constructed ImageSet; it holds one character per parsed frame, in frame order.
			sCharacters = ImageSet.sCharacters;
			ImageSet.sCharacters = null;
			
			fontName = starting_letter;
			imgCharacters = imageset.getImageSequence(fontName);
			
			if (imgCharacters != null) {
				for (short i = 0; i < imgCharacters.numFrames; i++) {
					iMaxLetterWidth = (imgCharacters.getRectWidth(i) > iMaxLetterWidth) ? (int)imgCharacters.getRectWidth(i) : iMaxLetterWidth;
				} 
				
				// At least one character is needed: with an empty list the bounds stay 0 and 255
				// and the table size below comes out negative.
				for (short i = 0; i < sCharacters.length(); i++) {
					if (sCharacters.charAt(i) > iMaxAscii) {
						iMaxAscii = (short)sCharacters.charAt(i);
					}
					if (sCharacters.charAt(i) < iMinAscii) {
						iMinAscii = (short)sCharacters.charAt(i);
					}
				}
				
				mapAsciiToImage = new short[iMaxAscii - iMinAscii + 1];
				
				for(short i = 0; i < iMaxAscii - iMinAscii + 1; i++) {
					mapAsciiToImage[i] = -1;
				}
				
				uppercaseOnly = true;
								
				for(short i = 0; i < sCharacters.length(); i++) {
					// The i-th character maps to frame i; a repeated character keeps the later
					// frame.
					mapAsciiToImage[((short)sCharacters.charAt(i)) - iMinAscii] = i;
					iFontHeight = ( imgCharacters.getRectHeight(i) > iFontHeight ) ?  (int)imgCharacters.getRectHeight(i) : iFontHeight;
					
					int ch = sCharacters.charAt(i);					
					// A single a to z letter in the set turns upper-casing off.
					if(uppercaseOnly && (ch >= (int)'a' && ch <= (int)'z')) {
						uppercaseOnly = false;
					}
				}
				fpScale = 65536;
			}
		}
	}
	
	/**
	 * Shares the glyph sequence and lookup table with the source; fpScale, iSpacing and
	 * iSpaceWidth are not copied and keep their defaults of 65536, 1 and 4.
	 */
	public BitmapFont( BitmapFont source ) {
		sCharacters 			= source.sCharacters;
		imgCharacters 			= source.imgCharacters;
		iMaxLetterWidth 		= source.iMaxLetterWidth;
		iMaxAscii 				= source.iMaxAscii;
		iMinAscii 				= source.iMinAscii;
		mapAsciiToImage 		= source.mapAsciiToImage;
		iFontHeight 			= source.iFontHeight;
		fontName 				= source.fontName;
		uppercaseOnly 			= source.uppercaseOnly;
		iOffsetTop 				= source.iOffsetTop;
		iOffsetBottom 			= source.iOffsetBottom;
		iOffsetLeft 			= source.iOffsetLeft;
		iOffsetRight 			= source.iOffsetRight;				
	}

	public static String slgToUpperCase( String str ) {
        if( str == null || str.length() == 0 )
            return str ;

        // Strings with no lower-case character are returned as they are, without a copy.
        boolean isUpper = true ;
        int len = str.length() ;
		for( int i = 0; i < len; i++ )
        {
            if( Character.isLowerCase( str.charAt( i ) ) )
            {
            isUpper = false ;
            break ;
            }
        }

        if( !isUpper )
        {
            // The six spare characters of capacity leave room for sharp s turning into two
            // letters, as "straße" becomes "STRASSE".
            StringBuffer buf = new StringBuffer( str.length() + 6 ) ;
            for( int i = 0; i < len; i++ )
            {
            char c = str.charAt( i ) ;
            int code = (int)c ;
            	if( code == 0xDF ) // "lateinisches kleines scharfes S"
                buf.append( "SS" ) ;
            else
                buf.append( Character.toUpperCase( c ) ) ;
            }
            str = buf.toString() ;
        }

        return str ;
    } // slgToUpperCase


	public final short getFontHeight() {
		if (fpScale == 65536) {
			return((short)(iFontHeight + iOffsetTop + iOffsetBottom));
		}
		else {
			// Only the glyph height is scaled, with truncation; offsets are added unscaled, so
			// height 20 at scale 98304 (1.5) gives 30 plus offsets.
			int scaledHeight = iFontHeight << 16;
			scaledHeight = (int)((long)scaledHeight * fpScale >> 16) >> 16;
			return((short)(iOffsetTop + scaledHeight + iOffsetBottom));
		}
	}

	public final short getCharacterIndexInternal(char character)
	{
		int  idx = (((short)character) - (int)iMinAscii);

		// Codes outside the font's range give -1; with codes 32 to 90, 'A' (65) reads slot 33 and
		// 'a' (97) returns -1. Without a glyph sequence the bounds stay 255 and 0, so every code
		// fails this test and the null table is never read.
		if(idx < 0 || idx > (iMaxAscii - iMinAscii)) {
			return((short)-1);
		}
		else {
			return(mapAsciiToImage[idx]);
		}
	}

	public final short getCharacterIndex(char character)
	{
		return getCharacterIndexInternal(character);
	}


	public short getTextWidth(String sText) {
		if (uppercaseOnly) {
			sText = slgToUpperCase(sText);
		}

		int nLen = 0;
		int	nLenInc;
		int iLength = sText.length();
		char chr;
		int idx;

		for(int i = 0; i < iLength; i++) {
			chr = sText.charAt(i);

			if (chr == ' ') {
				nLenInc = iSpaceWidth;
			}
			else {
				idx = getCharacterIndex(chr);
				nLenInc = 0;

				if (idx != -1) {
					nLenInc = imgCharacters.getRectWidth(idx) + iOffsetLeft + iOffsetRight;
				}
			}

			nLen += nLenInc;

			// Spacing goes between characters, not after the last; unknown characters add no width
			// but still get spacing.
			if (i < (iLength - 1)) {
				nLen += iSpacing;
			}
		}

		// The total is scaled once and truncated; the shift happens in int, so widths must stay
		// below 32768. Glyphs 5 and 6 wide with spacing 1 give 12, or 6 at scale 32768.
		nLen = (int)((long)(nLen << 16) * fpScale >> 16) >> 16;
		
		return (short)nLen;
	}

	public short getFixedWidth(String sText) {
		if (uppercaseOnly) {
			sText = slgToUpperCase(sText);
		}

		int fixedwidth = 0;
		int iLength = sText.length();

		for (int i = 0; i < iLength; i++) {
			short idx = getCharacterIndex(sText.charAt(i));

			if (idx != -1) {
				int charwidth = imgCharacters.getRectWidth(idx);

				fixedwidth = (fixedwidth > charwidth) ? fixedwidth : charwidth;
			}
		}

		fixedwidth = (int)((long)(fixedwidth << 16) * fpScale >> 16) >> 16;
		
		return (short)fixedwidth;
	}
	
	public short getTextWidth(String sText, int fixedwidth)
	{
		if(uppercaseOnly) {
			sText = slgToUpperCase(sText);
		}

		// A fixed width ignores fpScale and glyph offsets; upper-casing comes before the length is
		// taken because sharp s changes it.
		if (fixedwidth == 0) {
			return(getTextWidth(sText));
		}
		else
			return((short)(sText.length() * fixedwidth + iSpacing * (sText.length() - 1)));
	}
	
	public void drawTextWithScale(fgolGraphics g, String sText, int x0, int y0, ClipRect cliprect, int scale) {
		int saveScale = fpScale;
		
		// Swaps this instance's scale in for one call and restores it afterwards.
		fpScale = scale;
		drawText(g, sText, x0, y0, cliprect);
		fpScale = saveScale;
	}

	public void drawText(fgolGraphics g, String sText, int x0, int y0, ClipRect cliprect) {
		if (uppercaseOnly) {
			sText = slgToUpperCase(sText);
		}

		char chr;
		int idx;
		int fw, fh;

		rect[0] = cliprect.x0;
		rect[1] = cliprect.y0;
		rect[2] = cliprect.w;
		rect[3] = cliprect.h;

		int iLength = sText.length();
		int x = x0;

		// scaled values, rounded to the nearest pixel
		int spacing = (int)((long)fpScale * (iSpacing << 16) >> 16) + 32768 >> 16;
		int spacewidth = (int)((long)fpScale * (iSpaceWidth << 16) >> 16) + 32768 >> 16;

		for (int i = 0; i < iLength; i++) {
			chr = sText.charAt(i);

			if (chr == ' ') {
				x += spacewidth;
			}
			else {
				idx = getCharacterIndex(chr);

				if (idx != -1) {
					
					// Glyph sizes are truncated, unlike spacing, which is rounded.
					fh = (int)((long)fpScale * (imgCharacters.getRectHeight(idx) << 16) >> 16) >> 16;
					fw = (int)((long)fpScale * (imgCharacters.getRectWidth(idx) << 16) >> 16) >> 16;

					if (fpScale == 65536) {
						imgCharacters.drawImageClipped(g, (short)idx, x + iOffsetLeft, y0 + iOffsetTop, rect);						
					}
					else {
						// The scaled path draws half the offset plus scaled size past the pen and
						// passes no clip rectangle.
						imgCharacters.drawImageScaledClipped(g, (short)idx, x + ((iOffsetLeft + fw) >> 1), y0 + ((iOffsetTop + fh) >> 1), fpScale, 0);						
					}
					
					x += iOffsetLeft + fw + iOffsetRight;
				}
			}

			// Spacing follows every character, the last included, as well as spaces and unknown
			// characters.
			x += spacing;
		}
	}

	private static boolean characterRemapped = false;
	private static int[] rect = new int[4];		

	/**
	 * Draws each glyph in a cell of fixedwidth pixels and ignores fpScale; a width of 0 falls back
	 * to proportional drawing.
	 */
	public void drawText(fgolGraphics g, String sText, int x0, int y0,ClipRect cliprect,int fixedwidth) {

		if (uppercaseOnly) {
			sText = slgToUpperCase(sText);
		}

		if (fixedwidth == 0) {
			drawText(g, sText, x0, y0, cliprect);
		}

		else
		{
			rect[0] = cliprect.x0;
			rect[1] = cliprect.y0;
			rect[2] = cliprect.w;
			rect[3] = cliprect.h;

			char chr;
			int idx;

			int iLength = sText.length();
			int x = x0;

			for (int i = 0; i < iLength; i++) {
				chr = sText.charAt(i);

				if (chr == ' ') {
					x += fixedwidth;
				}
				else {
					idx = getCharacterIndex(chr);

					if (idx != -1) {
						// Narrower glyphs are centred in the cell, so width 6 in a 10-pixel cell
						// shifts by 2; wider glyphs start at the cell's left edge.
						int centreOffsetX = (fixedwidth > imgCharacters.getRectWidth(idx)) ?  (fixedwidth - imgCharacters.getRectWidth(idx)) >> 1 : 0;
						imgCharacters.drawImageClipped(g, (short)idx, iOffsetLeft + x + centreOffsetX, y0 + iOffsetTop, rect);

						// Advances a full cell plus side offsets; unknown characters advance only
						// by spacing.
						x += iOffsetLeft + fixedwidth + iOffsetRight;
					}
				}

				x += iSpacing;
			}
		}
	}
}
