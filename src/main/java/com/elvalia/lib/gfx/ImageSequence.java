/*
 * Stores a sequence of sprite frames as rectangles into one or more page images, and draws them
 * clipped, culled, stretched, scaled or rotated. setup sizes a flat short array holding 4 values
 * per frame, or 8 when flag bit 2 is set (x, y, w, h, then offsetX, offsetY, full width, full
 * height). Every getter and setRect index that array as stride*frame+slot. getImage maps a frame
 * to its page through imageIndex, and position i in vecImageFilenames matches imageFrame[i], which
 * is what unload and reload rely on. The draw methods read BaseScreen.visibleRect, and the
 * clipping ones share two static scratch arrays.
 */
package com.elvalia.lib.gfx;

import com.elvalia.platform.graphics.cpuGraphics;
import com.elvalia.platform.graphics.fgolGraphics;
import com.elvalia.platform.graphics.fgolImage;

import java.util.Vector;

public class ImageSequence {
	public short[] clipRects; 	// rect x,y,w,h for each frame of the image
	public int numFrames;
	public int currentFrame;
	/**
	 * Page number for each frame, stored as a byte, so only pages 0 to 127 index correctly. It is
	 * null when setup was given a single page.
	 */
	public byte[] imageIndex;
	public fgolImage[] imageFrame;  // each entry has its own fgolImage
    public byte clipRectsStride;
    /**
     * Only bit 2 is tested here; it selects the 8-slot layout that carries offsets and the full
     * frame size.
     */
    byte flags;
    
    /**
     * Position i is the filename of page i; reload loads it into imageFrame[i] with a leading
     * slash added.
     */
    public Vector vecImageFilenames = new Vector();
    
    /**
     * Must run before any rect or image access, because it allocates all three arrays; running it
     * again discards existing rects and pages. For example, flags 2, 10 frames and 3 pages gives
     * 80 shorts, a 10-byte imageIndex and 3 image slots.
     */
    public void setup(byte lFlags, int lFrames, int liTotalNumPages) {
    	flags = lFlags;
    	numFrames = lFrames;
    	
    	// the clipRects stride is now dependent on the flags, since
    	// we may also store second-rect info
    	clipRectsStride = (flags & 2) != 0 ? (byte)8: (byte)4;
    	clipRects = new short[numFrames * clipRectsStride];
    	// With one page imageIndex stays null, and getImage then returns page 0 for every frame.
    	if (liTotalNumPages > 1) {
    		this.imageIndex = new byte[numFrames];
    	}
    	this.imageFrame  = new fgolImage[liTotalNumPages];
    }
    
    /**
     * Full frame width before trimming: slot 6 with flag bit 2, otherwise the same slot 2 that
     * getClipRectWidth reads.
     */
    public short getRectWidth(int frame) {
		return ((flags & 2) != 0) ? clipRects[(clipRectsStride*frame)+6] : clipRects[(clipRectsStride*frame)+2] ;
    }

    public short getRectHeight(int frame) {
    	return ((flags & 2) != 0) ? clipRects[(clipRectsStride*frame)+7] : clipRects[(clipRectsStride*frame)+3] ;
    }
    
    public short getClipRectX(int frame) {
		return clipRects[(clipRectsStride*frame)+0] ;
    }

    public short getClipRectY(int frame) {
		return clipRects[(clipRectsStride*frame)+1] ;

    }
    
    /**
     * Width of the stored source region, which is the trimmed width when flag bit 2 is set.
     */
    public short getClipRectWidth(int frame) {
		return clipRects[(clipRectsStride*frame)+2] ;
    }

    public short getClipRectHeight(int frame) {
		return clipRects[(clipRectsStride*frame)+3] ;
    }
    
    /**
     * Position of the trimmed region inside the full frame; it reads 0 without flag bit 2.
     */
    private short getOffsetX(int frame) {
		return ((flags & 2) != 0) ? clipRects[(clipRectsStride*frame)+4] : 0;
    }
    
    private short getOffsetY(int frame) {
		return ((flags & 2) != 0) ? clipRects[(clipRectsStride*frame)+5] : 0;
    }
    
    /**
     * With flag 2, w,h go to slots 2,3, the offsets to 4,5 and originalWidth/originalHeight to
     * 6,7. getClipRectWidth/Height read slots 2,3 and getRectWidth/Height read 6,7. Without flag
     * 2, both pairs read slots 2,3 and the offsets are 0. Casts to short wrap values outside the
     * short range.
     */
    public void setRect(int frame, int x0, int y0, int w, int h, int offsetX, int offsetY, int originalWidth, int originalHeight) {
    	if ((flags & 2) != 0) {
    		clipRects[(clipRectsStride*frame)+0] = (short)x0;
    		clipRects[(clipRectsStride*frame)+1] = (short)y0;
    		clipRects[(clipRectsStride*frame)+4] = (short)offsetX;
    		clipRects[(clipRectsStride*frame)+5] = (short)offsetY;
    		clipRects[(clipRectsStride*frame)+2] = (short)w;
    		clipRects[(clipRectsStride*frame)+3] = (short)h;
    		clipRects[(clipRectsStride*frame)+6] = (short)originalWidth;
    		clipRects[(clipRectsStride*frame)+7] = (short)originalHeight;
    		
    	}
    	else {
    		clipRects[(clipRectsStride*frame)+0] = (short)x0;
    		clipRects[(clipRectsStride*frame)+1] = (short)y0;
    		clipRects[(clipRectsStride*frame)+2] = (short)w;
    		clipRects[(clipRectsStride*frame)+3] = (short)h;
    	}
    }
    
    /**
     * Slots 0-3 are always copied. Slots 4-7 are copied only when both sequences use the 8-slot
     * layout; if only this one does, its old values in slots 4-7 are kept.
     */
    public void copyRect(int dst_frame, ImageSequence other, int src_frame) {
    	clipRects[(clipRectsStride*dst_frame)+0] = other.clipRects[(other.clipRectsStride*src_frame)+0];
		clipRects[(clipRectsStride*dst_frame)+1] = other.clipRects[(other.clipRectsStride*src_frame)+1];
		clipRects[(clipRectsStride*dst_frame)+2] = other.clipRects[(other.clipRectsStride*src_frame)+2];
		clipRects[(clipRectsStride*dst_frame)+3] = other.clipRects[(other.clipRectsStride*src_frame)+3];
		if ((flags & 2) != 0 && (other.flags & 2) != 0 ) {
			clipRects[(clipRectsStride*dst_frame)+4] = other.clipRects[(other.clipRectsStride*src_frame)+4];
			clipRects[(clipRectsStride*dst_frame)+5] = other.clipRects[(other.clipRectsStride*src_frame)+5];
			clipRects[(clipRectsStride*dst_frame)+6] = other.clipRects[(other.clipRectsStride*src_frame)+6];
			clipRects[(clipRectsStride*dst_frame)+7] = other.clipRects[(other.clipRectsStride*src_frame)+7];
		}
    }

    /**
     * Returns the position of an equal filename if there is one, otherwise appends the name, so
     * the result is the page index for that file; adding "a", "b", "a" returns 0, 1, 0.
     */
    public int addImageIfNew(String filename) {
    	int i = getImageIndex(filename);
    	if (i == -1) {
    		i = vecImageFilenames.size();
    		vecImageFilenames.addElement(filename);
    	}
    	return i;
    }
    
    /**
     * Linear search using String.equals; returns -1 when the name is absent.
     */
    public int getImageIndex(String filename) {
    	int i;
    	for (i=0; i<vecImageFilenames.size(); i++) {
        	String str;
        	str = (String) vecImageFilenames.elementAt(i);
    		if (str.equals(filename)) {
    			return i;
    		}
    	}
    	return -1;
    }
    
    public fgolImage getImage(int frame) {
    	return imageIndex == null ? imageFrame[0] : imageFrame[imageIndex[frame]];
    }
    
    /**
     * Builds a one-frame, one-page sequence whose rect covers the whole loaded image. If loading
     * returns null the rect is zero, and the sequence is still returned.
     */
    public static ImageSequence createFromImage(String filename) {
    	ImageSequence seq = new ImageSequence();

    	// remove the leading slash.. we will add it ourselves each
    	// time we load it.
    	if (filename.startsWith("/")){
    		// The name is stored without the slash because loading and reload both prepend it.
    		filename = filename.substring(1,filename.length());
    	}
    	// Now try to load the image
    	seq.vecImageFilenames = new Vector();
    	seq.addImageIfNew(filename);
		// Flags 0 gives the 4-slot layout, and one page leaves imageIndex null.
		seq.setup((byte) 0,1,1);
		seq.imageFrame[0] = ImageSet.loadImage("/"+filename);

        if (seq.imageFrame[0]!=null){
	    	seq.setRect(0, 0, 0, seq.imageFrame[0].getWidth(), seq.imageFrame[0].getHeight(),0,0,0,0);
        }
        else {
        	seq.setRect(0, 0, 0, 0, 0, 0,0,0,0);
        }
    	
		
    	return seq;
    }
    
    /**
     * Unlike the filename variant, this returns null for a null image. It records no filename, so
     * reload will not restore this page after unload.
     */
    public static ImageSequence createFromImage(fgolImage image) {
    	ImageSequence seq = new ImageSequence();
    	seq.setup((byte) 0,1,1);
    	seq.imageFrame[0] = image;

        if (seq.imageFrame[0]!=null){
	    	seq.setRect(0, 0, 0, image.getWidth(), image.getHeight(),0,0,0,0);
	    	seq.numFrames = 1;
        }
        else {
        	seq.setRect(0, 0, 0, 0, 0, 0,0,0,0);
        	seq = null;
        }
    	
		
    	return seq;
    }
    
    /**
     * Lays frames side by side across one width by height image: frame i starts at i*width/frames
     * and is width/frames wide. Width 100 with 3 frames gives x 0, 33 and 66, each 33 wide. Any
     * exception is printed and null is returned.
     */
    public static ImageSequence createBlank(int width, int height, int frames, byte flags) {
        ImageSequence sequence=null;

    	try{
                sequence = new ImageSequence();
	    		sequence.setup(flags, frames, 1);

		    	// With flag bit 2, slots 4-7 stay 0, so getRectWidth and getRectHeight return 0
		    	// for these frames.
		    	for (int i=0; i<frames; i++) {
		    		sequence.clipRects[(sequence.clipRectsStride*i)+0] = (short) ((i*width)/frames);
		    	    sequence.clipRects[(sequence.clipRectsStride*i)+1] = 0;
		    	    sequence.clipRects[(sequence.clipRectsStride*i)+2] = (short) (width/frames);
		    	    sequence.clipRects[(sequence.clipRectsStride*i)+3] = (short) height;
		    	}
	
		        sequence.imageFrame[0] = fgolImage.createImage(width, height);
    	} catch(Exception e) {
    		e.printStackTrace();
    		sequence = null;
    	}
    	
    	return sequence;
    }
    
    /**
     * Gives dst_frame the source frame's size, offsets and full size, placed at x = dst_frame *
     * width on row 0. It then draws the source frame onto this sequence's page at that spot.
     * Drawing goes through seq.drawImage, so it is clipped by BaseScreen.visibleRect and any
     * source offset is added to the position. Exceptions are printed and swallowed.
     */
    public void copyFrame(ImageSequence seq, int src_frame, int dst_frame) {
    	try {
			setRect(dst_frame,
								dst_frame * seq.getClipRectWidth(src_frame),
								0,
								seq.getClipRectWidth(src_frame),
								seq.getClipRectHeight(src_frame),
					    		seq.getOffsetX(src_frame),
					    		seq.getOffsetY(src_frame),
					    		seq.getRectWidth(src_frame),
					    		seq.getRectHeight(src_frame)
		    );
			if (seq.getImage(src_frame)!=null){
				cpuGraphics g = getImage(dst_frame).getGraphics();
				seq.drawImage(g,src_frame,getClipRectX(dst_frame),getClipRectY(dst_frame));
			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    /**
     * Draws the whole image at the destination frame's x on row 0 without touching the rect, so
     * the rect must already be set.
     */
    public void copyFrame(fgolImage imgSrc, int dst_frame) {
    	try {
			cpuGraphics g = getImage(dst_frame).getGraphics();
			g.drawImage(imgSrc, getClipRectX(dst_frame),0);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }


    /**
     * Sets the rect to the image size at x = dst_frame * image width, which assumes equal-width
     * frames; a 16-wide image drawn into frame 3 goes to x 48. Offsets and full size are set to 0.
     */
    public void drawIntoFrame(fgolImage src_img, int dst_frame) {
    	try {
			setRect(dst_frame,
							 dst_frame * src_img.getWidth(),
							 0,
							 src_img.getWidth(),
							 src_img.getHeight(),
				    		 0,
				    		 0,
				    		 0,
				    		 0
		    );
			cpuGraphics g = getImage(dst_frame).getGraphics();
			g.drawImage(src_img, src_img.getWidth()*dst_frame,0);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    /**
     * Frees each page's graphics memory and empties its slot; reload refills only slots that have
     * a recorded filename.
     */
    public void unload() {
    	for (int i=0; i<imageFrame.length; i++) {
    		if (imageFrame[i]!=null)
    			imageFrame[i].deleteFromGraphicsMemory();
    		imageFrame[i] = null;
    	}
    }

    /**
     * Loads only empty slots, so a second call in a row loads nothing.
     */
    public void reload() {
    	for (int i=0; i<vecImageFilenames.size(); i++) {
    		String filename = (String) vecImageFilenames.elementAt(i);
    		if (imageFrame[i] == null) {
    			imageFrame[i] = ImageSet.loadImage("/"+filename);
    		}
    	}
    }
    
    

    /**
     * Copies the visible screen rect into the shared tempClip and delegates to drawImageClipped.
     */
    public void drawImage(fgolGraphics g, int frame, int x, int y) {
		tempClip[0] = BaseScreen.visibleRect.x0;
		tempClip[1] = BaseScreen.visibleRect.y0;
		tempClip[2] = BaseScreen.visibleRect.w;
		tempClip[3] = BaseScreen.visibleRect.h;
		drawImageClipped(g, frame,x,y,tempClip);
    }

    /**
     * Uses the same clipping as drawImageClipped, but reads the source inset by one pixel on each
     * side and draws clip width minus 2 by clip height minus 2 at the clipped corner.
     */
    public void drawImageCropEdges(fgolGraphics g, int frame, int x, int y) {
		if (getImage(frame)!=null){
		        
			if ((flags & 2) != 0) {
		    	x += getOffsetX(frame);
		    	y += getOffsetY(frame);
			}

		    tempClip[0] = BaseScreen.visibleRect.x0;
		    tempClip[1] = BaseScreen.visibleRect.y0;
		    tempClip[2] = BaseScreen.visibleRect.w;
		    tempClip[3] = BaseScreen.visibleRect.h;
			
		    // here's where we chop it up to analyse the bit that
		    // will be drawn in the source rectangle
		    clip[0] = (x>tempClip[0] ? x : tempClip[0]);
		    clip[1] = (y>tempClip[1] ? y : tempClip[1]);
			// Region size is clamped to the page edge; x 90 with width 20 in a 100-wide image
			// gives 10.
			int w = ((getClipRectX(frame)+getClipRectWidth(frame)<getImage(frame).getWidth()) ? getClipRectX(frame)+getClipRectWidth(frame) : getImage(frame).getWidth()) - getClipRectX(frame);
			int h = ((getClipRectY(frame)+getClipRectHeight(frame)<getImage(frame).getHeight()) ? getClipRectY(frame)+getClipRectHeight(frame) : getImage(frame).getHeight()) - getClipRectY(frame);
			// The visible right edge is the smaller of the region's and the clip's right edges,
			// minus the left edge; zero or less means nothing is visible.
			clip[2] = ((x+w<tempClip[0]+tempClip[2]) ? (x+w) : (tempClip[0]+tempClip[2]) ) - clip[0];
			clip[3] = ((y+h<tempClip[1]+tempClip[3]) ? (y+h) : (tempClip[1]+tempClip[3]) ) - clip[1];
			
		    if (clip[2]>0 && clip[3]>0){
		    	g.drawRegion(getImage(frame), getClipRectX(frame)+(clip[0]-x)+1, getClipRectY(frame)+(clip[1]-y)+1, clip[2]-2, clip[3]-2, 0, clip[0], clip[1]);
		    }
		}
    }
    
    /**
     * Culls rather than clips. The whole region is drawn with transform _trans when it overlaps
     * the span from the visible origin to displayWidth and displayHeight past it.
     */
    public void drawImageTrans(fgolGraphics g, int frame, int x, int y, int _trans) {
		if (getImage(frame)!=null){
			if ((flags & 2) != 0) {
		    	x += getOffsetX(frame);
		    	y += getOffsetY(frame);
			}
		    if ((getClipRectWidth(frame)+x>BaseScreen.visibleRect.x0 && x-BaseScreen.visibleRect.x0<BaseScreen.displayWidth) &&
		        (getClipRectHeight(frame)+y>BaseScreen.visibleRect.y0 && y-BaseScreen.visibleRect.y0<BaseScreen.displayHeight)){
		    	g.drawRegion(getImage(frame), getClipRectX(frame), getClipRectY(frame), getClipRectWidth(frame), getClipRectHeight(frame), _trans, x, y);
		    }
		}
    }

    /**
     * Stretches the whole region to w by h at x,y; the cull test uses w and h rather than the
     * region size.
     */
    public void drawImageStretched(fgolGraphics g, int frame, int x, int y, int _trans, int w, int h) {
		if (getImage(frame)!=null){
			if ((flags & 2) != 0) {
		    	x += getOffsetX(frame);
		    	y += getOffsetY(frame);
			}
		    if ((x+w>BaseScreen.visibleRect.x0 && x-BaseScreen.visibleRect.x0<BaseScreen.displayWidth) &&
		        (y+h>BaseScreen.visibleRect.y0 && y-BaseScreen.visibleRect.y0<BaseScreen.displayHeight)){
		    	g.drawRegionStretched(getImage(frame), getClipRectX(frame), getClipRectY(frame), getClipRectWidth(frame), getClipRectHeight(frame), _trans, x, y, w, h);
		    }
		}
    }
    

    /**
     * Samples the region inset one pixel on each side, so a 32x32 region reads 30x30 starting at
     * x+1, y+1.
     */
    public void drawImageStretchedUVNudge(fgolGraphics g, int frame, int x, int y, int _trans, int w, int h) {
		if (getImage(frame)!=null){
			if ((flags & 2) != 0) {
		    	x += getOffsetX(frame);
		    	y += getOffsetY(frame);
			}
		    if ((x+w>BaseScreen.visibleRect.x0 && x-BaseScreen.visibleRect.x0<BaseScreen.displayWidth) &&
		        (y+h>BaseScreen.visibleRect.y0 && y-BaseScreen.visibleRect.y0<BaseScreen.displayHeight)){
		    	g.drawRegionStretched(getImage(frame), getClipRectX(frame)+1, getClipRectY(frame)+1, getClipRectWidth(frame)-2, getClipRectHeight(frame)-2, _trans, x, y, w, h);
		    }
		}
    }
    
    /**
     * offsetY rows are always removed from the region height. The source start moves down by
     * offsetY only when bOffsetY is true, so true trims the top and false trims the bottom.
     */
    public void drawImageStretched2(fgolGraphics g, int frame, int x, int y, int _trans, int w, int h, boolean bOffsetY, int offsetY) {
		if (getImage(frame)!=null){
			if ((flags & 2) != 0) {
		    	x += getOffsetX(frame);
		    	y += getOffsetY(frame);
			}
		    if ((x+w>BaseScreen.visibleRect.x0 && x-BaseScreen.visibleRect.x0<BaseScreen.displayWidth) &&
		        (y+h>BaseScreen.visibleRect.y0 && y-BaseScreen.visibleRect.y0<BaseScreen.displayHeight)){
		    	g.drawRegionStretched(getImage(frame), getClipRectX(frame), getClipRectY(frame)+(bOffsetY ? offsetY : 0), getClipRectWidth(frame), getClipRectHeight(frame)-offsetY, _trans, x, y, w, h);
		    }
		}
    }

    /**
     * Uses 16.16 fixed point, where fp_scale 0x10000 means 1x. Centres the full frame size on
     * cx,cy, clips the scaled region against visibleRect, and maps the rows cut off vertically
     * back to source rows.
     */
    public void drawImageScaledClipped(fgolGraphics g, int frame, int cx, int cy, int fp_scale, int _trans) {
		if (getImage(frame)!=null) {
			// With cx 100, full width 40 and fp_scale 0x20000 (2x), fp_x is (100<<16) minus
			// (40<<16), so x is 60.
			int fp_x = (cx<<16) - ((getRectWidth(frame)*fp_scale)>>1);
			int fp_y = (cy<<16) - ((getRectHeight(frame)*fp_scale)>>1);
			if ((flags & 2) != 0) {
				// Offsets are scaled too, so a 3-pixel offset at 2x moves the frame 6 pixels.
				fp_x += getOffsetX(frame)*fp_scale;
				fp_y += getOffsetY(frame)*fp_scale;
			}
		    int x = fp_x>>16;
		    int y = fp_y>>16;
		    int w = getClipRectWidth(frame);
		    int h = getClipRectHeight(frame);
		    int sw = fp_scale*w; 
		    int sh = fp_scale*h;
		    sw >>= 16;
		    sh >>= 16;

			clip[0] = x > BaseScreen.visibleRect.x0 ? x : (int)BaseScreen.visibleRect.x0;
			clip[1] = y > BaseScreen.visibleRect.y0 ? y : (int)BaseScreen.visibleRect.y0;
			int _w = ((getClipRectX(frame)+getClipRectWidth(frame)<getImage(frame).getWidth()) ? getClipRectX(frame)+getClipRectWidth(frame) : getImage(frame).getWidth()) - getClipRectX(frame);
			int _h = ((getClipRectY(frame)+getClipRectHeight(frame)<getImage(frame).getHeight()) ? getClipRectY(frame)+getClipRectHeight(frame) : getImage(frame).getHeight()) - getClipRectY(frame);
			clip[2] = ((x+sw<BaseScreen.visibleRect.x0+BaseScreen.visibleRect.w) ? (x+sw) : (BaseScreen.visibleRect.x0+BaseScreen.visibleRect.w) ) - clip[0];
			clip[3] = ((y+sh<BaseScreen.visibleRect.y0+BaseScreen.visibleRect.h) ? (y+sh) : (BaseScreen.visibleRect.y0+BaseScreen.visibleRect.h) ) - clip[1];
		    
			// dy0 is the number of screen rows cut off at the top; dy1 is the scaled height minus
			// the visible height, that is, all hidden rows.
			int dy0 = (clip[1]-y)<<16;
			int dy1 = (sh-clip[3])<<16;
			
			// Divides by the scale through a long so the extra <<16 cannot overflow an int; 10
			// hidden rows at 2x become 5 source rows.
			dy0 = ((int)(((long)dy0<<16)/(long)fp_scale));
			dy1 = ((int)(((long)dy1<<16)/(long)fp_scale));
			dy0 >>= 16;
			dy1 >>= 16;
			
			if (clip[2]>0 && clip[3]>0){
				g.drawRegionStretched(getImage(frame), getClipRectX(frame), getClipRectY(frame)+dy0, _w, _h-dy1, _trans, clip[0], clip[1], clip[2], clip[3]);
			}
		}
	}

    /**
     * Uses the same centring as drawImageScaledClipped, but culls instead of clipping and samples
     * the region inset one pixel per side.
     */
    public void drawImageScaled(fgolGraphics g, int frame, int cx, int cy, int fp_scale, int _trans) {
		if (getImage(frame)!=null) {
			int fp_x = (cx<<16) - ((getRectWidth(frame)*fp_scale)>>1);
			int fp_y = (cy<<16) - ((getRectHeight(frame)*fp_scale)>>1);
			if ((flags & 2) != 0) {
				fp_x += getOffsetX(frame)*fp_scale;
				fp_y += getOffsetY(frame)*fp_scale;
			}
		    int x = fp_x>>16;
		    int y = fp_y>>16;
		    int w = getClipRectWidth(frame);
		    int h = getClipRectHeight(frame);
		    // Scaled size in pixels; width 32 at 0x18000 (1.5x) gives 48.
		    int sw = fp_scale*w;
		    int sh = fp_scale*h;
		    sw >>= 16;
		    sh >>= 16;
			    if ((x+sw>BaseScreen.visibleRect.x0 && x-BaseScreen.visibleRect.x0<BaseScreen.displayWidth) &&
		        (y+sh>BaseScreen.visibleRect.y0 && y-BaseScreen.visibleRect.y0<BaseScreen.displayHeight)){
			    	g.drawRegionStretched(getImage(frame), getClipRectX(frame)+1, getClipRectY(frame)+1, w-2, h-2, _trans, x, y, sw, sh);
			    }
			}
	}
    
    /**
     * Rotates and scales the trimmed region about cx,cy. With flag bit 2 the centre first moves by
     * half the difference between the left and right trims, scaled.
     */
    public void drawImageRotated(fgolGraphics g, int frame, int cx, int cy, int fp_zrot, int fp_scale, int _trans) {
		if (getImage(frame)!=null) {
			if ((flags & 2) != 0) {
				// shift the centre to account for the trimmed edges of the frame
				int fp_halfscale = (int)((fp_scale * 0x8000L)>>16);
				// Left trim minus right trim. Full width 40, region 30 and offsetX 2 give 2 - 8 =
				// -6; times 0.5 at 1x this moves cx by -3.
				int fp_ox = fp_halfscale * ((getOffsetX(frame)) - (getRectWidth(frame)-getClipRectWidth(frame)-getOffsetX(frame)));
				int fp_oy = fp_halfscale * ((getOffsetY(frame)) - (getRectHeight(frame)-getClipRectHeight(frame)-getOffsetY(frame)));
				cx += fp_ox>>16;
				cy += fp_oy>>16;
			}
		    g.drawSpriteRotated(getImage(frame), getClipRectX(frame), getClipRectY(frame), getClipRectWidth(frame), getClipRectHeight(frame), _trans, cx, cy, fp_zrot, fp_scale);
		}
    }

    /**
     * Clips the frame against tempClip (x, y, w, h) and draws only the visible part, shifting the
     * source by the amount cut off at the left and top. With clip x 0 and a frame at -5 that is 20
     * wide, it draws 15 pixels starting 5 into the source. The parameter hides the static tempClip
     * field.
     */
    public void drawImageClipped(fgolGraphics g, int frame, int x, int y, int[] tempClip) {
		if (getImage(frame)!=null){
			if ((flags & 2) != 0) {
				x += getOffsetX(frame);
				y += getOffsetY(frame);
			}
		
		    // here's where we chop it up to analyse the bit that
		    // will be drawn in the source rectangle
		    clip[0] = (x>tempClip[0] ? x : tempClip[0]);
		    clip[1] = (y>tempClip[1] ? y : tempClip[1]);
			int w = ((getClipRectX(frame)+getClipRectWidth(frame)<getImage(frame).getWidth()) ? getClipRectX(frame)+getClipRectWidth(frame) : getImage(frame).getWidth()) - getClipRectX(frame);
			int h = ((getClipRectY(frame)+getClipRectHeight(frame)<getImage(frame).getHeight()) ? getClipRectY(frame)+getClipRectHeight(frame) : getImage(frame).getHeight()) - getClipRectY(frame);
			clip[2] = ((x+w<tempClip[0]+tempClip[2]) ? (x+w) : (tempClip[0]+tempClip[2]) ) - clip[0];
			clip[3] = ((y+h<tempClip[1]+tempClip[3]) ? (y+h) : (tempClip[1]+tempClip[3]) ) - clip[1];
		    if (clip[2]>0 && clip[3]>0){
		    	g.drawRegion(getImage(frame), getClipRectX(frame)+(clip[0]-x), getClipRectY(frame)+(clip[1]-y), clip[2], clip[3], 0, clip[0], clip[1]);
		    }
		}
    }
    
    // to avoid memory allocation, use these to temporarily store the clip rectangle
    private static int[] tempClip = new int[4];
    // and also for the computed clip result
    private static int[] clip = new int[4];
    
    /**
     * Equals the 8-slot stride; IS_SHIFT 3 is its log2, so frame<<IS_SHIFT equals frame*8.
     */
    public static final int IS_MAX = (7+1);
    
    /**
     * Slot indexes within one frame's record, in the order setRect writes them with flag bit 2.
     */
    public static final int IS_X = 0;
    public static final int IS_Y = 1;
    public static final int IS_WIDTH = 2;
    public static final int IS_HEIGHT = 3;
    public static final int IS_OFFSETX = 4;
    public static final int IS_OFFSETY = 5;
    public static final int IS_ORIGWIDTH = 6;
    public static final int IS_ORIGHEIGHT = 7;

    public static final int IS_SHIFT = 3;
        
}
