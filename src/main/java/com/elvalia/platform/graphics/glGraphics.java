/*
 * Records 2D drawing calls as an ordered display list instead of drawing them. Each call takes the
 * next object from a preallocated pool for its type, copies in its arguments and the current
 * colour or blend colour, and appends it to the shared static drawList. setCanvas starts a frame
 * by emptying the list and rewinding every pool cursor, so the same objects are overwritten in the
 * next frame; whoever reads drawList must finish before then. Pools, cursors and graphics state
 * are all static. Clip and translation values are only stored and reported back; no recorded
 * coordinate is clipped or offset.
 */
package com.elvalia.platform.graphics;

import android.graphics.Canvas;

import com.elvalia.platform.graphics.primitives.BlendMode;
import com.elvalia.platform.graphics.primitives.Line2D;
import com.elvalia.platform.graphics.primitives.Sprite;
import com.elvalia.platform.graphics.primitives.SpriteEx;
import com.elvalia.platform.graphics.primitives.Triangle2D;
import com.elvalia.platform.graphics.primitives.Triangle2DVertexColoured;

import java.util.Vector;

/**
 * glGraphics
 * 
 * fgolGraphics subclass. Used to paint primitives to a HW3D surface.
 * 
 * Drawing calls are not rendered directly; each call takes a primitive from a
 * fixed-size pool, fills it in and appends it to drawList. Calls made after a
 * pool is exhausted are ignored until the next setCanvas().
 *
 */
public class glGraphics extends fgolGraphics
{   
    // Pool sizes
	public static final int cMaxSpriteExs = 1024;
	/**
	 * These caps are per frame: once a pool's cursor reaches its cap, later calls of that kind are
	 * silently dropped until setCanvas.
	 */
	public static final int cMaxSprites = 1024;
	public static final int cMaxLines = 512;
	public static final int cMaxTriangles = 128;
	public static final int cMaxTrianglesVertexColoured = 128;
    
    /**
     * Holds the most recently constructed glGraphics; each construction also reallocates every
     * static pool.
     */
    public static glGraphics instance;
    
    // Primitive caches
    private static Sprite[] poolSprites;
    private static SpriteEx[] poolSpriteExs;
    private static Line2D[] poolLines;
    /**
     * Raw Vector holding Sprite, SpriteEx, Line2D, Triangle2D, Triangle2DVertexColoured, BlendMode
     * and PODModel entries in call order; it stores references to pool objects, not copies.
     */
    public static Vector drawList = new Vector();
    private static Triangle2D[] poolTriangles;
    private static Triangle2DVertexColoured[] poolTrianglesVertexColoured;
    
    // Graphics state
    private static int x0 = 0, y0 = 0, color = 0xFFFFFFFF, blend_color = 0xFFFFFFFF,
		    		   clip_x = 0, clip_y = 0, clip_w = 480, clip_h = 320;
    
    /**
     * Index of the next free slot in each pool, which also equals the number used this frame.
     */
    private static int nextSprite = 0;
    private static int nextLine = 0;
    private static int nextTriangle = 0;
    private static int nextTriangleVertexColoured = 0;
    private static int nextSpriteEx = 0;
    
    
    public static final int cMaxBlendModes = 64;
    private static int nextBlendMode = 0;
    private static BlendMode[] poolBlendModes;
    
    /**
     * Must run before any draw call, because the pools stay null until allocateObjectPools fills
     * them.
     */
    public glGraphics(){
    	glGraphics.instance = this;
    	allocateObjectPools();
    }
    
    /**
     * Starts a new frame: clears the draw list and resets all primitive pools.
     * The canvas itself is not used.
     * @param g
     */
    public static final void setCanvas(Canvas g){
    	
    	// Entries are only references to pooled objects, so clearing frees nothing; the objects
    	// are reused once the cursors below are rewound.
    	drawList.removeAllElements();
    	drawList.ensureCapacity(256);
    	nextSprite = 0;
    	nextSpriteEx = 0;
    	nextLine = 0;
    	nextTriangle = 0;
    	nextTriangleVertexColoured = 0;
    	nextBlendMode = 0;
    }

	/**
	 * Leaves clip_x, clip_y, clip_w and clip_h unchanged, so the getClip methods keep reporting
	 * the last setClip values.
	 */
	@Override public final void clipRect(int x, int y, int width, int height)
	{
		// Nothing - will not clip on HW3D surfaces
	}

	@Override public final void drawImage(fgolImage img, int x, int y)
	{
		// Draws the whole image unscaled: source origin 0,0, with both source and destination size
		// taken from the image; trans 0 is Sprite.TRANS_NONE.
		if(nextSprite < cMaxSprites){
			Sprite img_elt = glGraphics.poolSprites[nextSprite++];
			img_elt.image = img;
			img_elt.x = x;
			img_elt.y = y;
			img_elt.u = 0;
			img_elt.v = 0;
			img_elt.w = img_elt.dw = img.getWidth();
			img_elt.h = img_elt.dh = img.getHeight();
			img_elt.trans = 0;
			// Sprites take blend_color as it is now, not color, so a later setBlendColor leaves
			// already queued sprites unchanged.
			img_elt.c = glGraphics.blend_color;
			glGraphics.drawList.add(img_elt);
		}
	}

	@Override public final void drawLine(int x1, int y1, int x2, int y2)
	{
		if(nextLine < cMaxLines){
			Line2D img_elt = glGraphics.poolLines[nextLine++];
			img_elt.x0 = x1;
			img_elt.y0 = y1;
			img_elt.x1 = x2;
			img_elt.y1 = y2;
			img_elt.colour = glGraphics.color;
			glGraphics.drawList.add(img_elt);
		}
	}
	
	/**
	 * Traces the top, right, bottom and left edges as four lines, using four of the 512 line
	 * slots; x=10, y=20, width=30, height=40 gives corners (10,20), (40,20), (40,60), (10,60).
	 */
	@Override public final void drawRect(int x, int y, int width, int height)
	{
		drawLine(x, y, x + width, y);
		drawLine(x + width, y, x + width, y + height);
		drawLine(x + width, y + height, x, y + height);
		drawLine(x, y + height, x, y);
	}
	
	@Override public final void drawRegion(fgolImage src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest)
	{
		if(nextSprite < cMaxSprites){
			Sprite img_elt = glGraphics.poolSprites[nextSprite++];
			img_elt.image = src;
			img_elt.x = x_dest;
			img_elt.y = y_dest;
			img_elt.u = x_src;
			img_elt.v = y_src;
			// Source and destination sizes are equal, so the region is recorded at 1:1 scale.
			img_elt.w = img_elt.dw = width;
			img_elt.h = img_elt.dh = height;
			img_elt.trans = transform;
			img_elt.c = glGraphics.blend_color;
			glGraphics.drawList.add(img_elt);
		}
	}
	
	@Override public final void drawRegionStretched(fgolImage src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int width_dest, int height_dest)
	{
		if(nextSprite < cMaxSprites){
			Sprite img_elt = glGraphics.poolSprites[nextSprite++];
			img_elt.image = src;
			img_elt.x = x_dest;
			img_elt.y = y_dest;
			img_elt.u = x_src;
			img_elt.v = y_src;
			// Source size w,h and destination size dw,dh differ here; a 16x16 region with
			// width_dest=32 is recorded at double width.
			img_elt.w = width;
			img_elt.h = height;
			img_elt.dw = width_dest;
			img_elt.dh = height_dest;
			img_elt.trans = transform;
			img_elt.c = glGraphics.blend_color;
			glGraphics.drawList.add(img_elt);
		}
	}
	
	@Override public final void drawSpriteRotated(fgolImage src, 
										 int x_src, int y_src, 
								    	 int width, int height, 
								    	 int transform, 
								    	 int x_dest, int y_dest, 
								    	 int fp_zrot, 
								    	 int fp_scale)
	{
		// Uses the separate SpriteEx pool and stores fp_zrot and fp_scale unchanged in r and s.
		if(nextSpriteEx < cMaxSpriteExs){
			SpriteEx img_elt = glGraphics.poolSpriteExs[nextSpriteEx++];
			img_elt.image = src;
			img_elt.x = x_dest;
			img_elt.y = y_dest;
			// Insets the source rectangle by one pixel on every side: a 32x32 region at (0,0) is
			// recorded as u=1, v=1, w=30, h=30; a width or height below 2 yields zero or a
			// negative size.
			img_elt.u = x_src + 1;
			img_elt.v = y_src + 1;
			img_elt.w = width - 2;
			img_elt.h = height - 2;
			img_elt.r = fp_zrot;
			img_elt.s = fp_scale;
			img_elt.c = glGraphics.blend_color;
			img_elt.trans = transform;
			glGraphics.drawList.add(img_elt);
		}
	}

	/**
	 * Splits the rectangle along its top-left to bottom-right diagonal into two triangles, each
	 * taking a slot from the 128-slot pool; x=10, y=20, width=30, height=40 gives
	 * (10,20),(40,20),(40,60) and (10,60),(10,20),(40,60). If only one slot is left, only the
	 * upper-right half is queued.
	 */
	@Override public final void fillRect(int x, int y, int width, int height)
	{
		fillTriangle(x, 
				     y, 
				     x + width, 
				     y, 
				     x + width, 
				     y + height);
		
		fillTriangle(x, 
			         y + height, 
			         x, 
			         y, 
			         x + width, 
			         y + height);
	}
	
	/**
	 * Corner colours follow the same split: c0 top-left, c1 top-right, c2 bottom-right, c3
	 * bottom-left. Both triangles carry c0 and c2 at the diagonal's ends.
	 */
	@Override public final void fillRectVertexColoured(int x, int y, int width, int height, int c0, int c1, int c2, int c3)
	{
		fillTriangleVertexColoured(x, 
				     y, 
				     x + width, 
				     y, 
				     x + width, 
				     y + height, 
				     c0, 
				     c1, 
				     c2);
		
		fillTriangleVertexColoured(x, 
			         y + height, 
			         x, 
			         y, 
			         x + width, 
			         y + height, 
			         c3, 
			         c0, 
			         c2);
	}
	
	/**
	 * Solid triangles take color, the value from setColor, rather than blend_color.
	 */
	@Override public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
	{
		if(nextTriangle < cMaxTriangles){
			Triangle2D img_elt = glGraphics.poolTriangles[nextTriangle++];
			img_elt.x0 = x1;
			img_elt.y0 = y1;
			img_elt.x1 = x2;
			img_elt.y1 = y2;
			img_elt.x2 = x3;
			img_elt.y2 = y3;
			img_elt.colour = glGraphics.color;
			glGraphics.drawList.add(img_elt);
		}
	}
	
	public final void fillTriangleVertexColoured(int x1, int y1, int x2, int y2, int x3, int y3, int c0, int c1, int c2)
	{
		// Colours come only from the arguments; neither color nor blend_color is read.
		if(nextTriangleVertexColoured < cMaxTrianglesVertexColoured){
			Triangle2DVertexColoured img_elt = glGraphics.poolTrianglesVertexColoured[nextTriangleVertexColoured++];
			img_elt.x0 = x1;
			img_elt.y0 = y1;
			img_elt.x1 = x2;
			img_elt.y1 = y2;
			img_elt.x2 = x3;
			img_elt.y2 = y3;
			img_elt.c0 = c0;
			img_elt.c1 = c1;
			img_elt.c2 = c2;
			
			glGraphics.drawList.add(img_elt);
		}
	}

	@Override public final int getClipHeight()
	{
		return clip_h;
	}

	@Override public final int getClipWidth()
	{
		return clip_w;
	}

	@Override public final int getClipX()
	{
		return clip_x;
	}

	@Override public final int getClipY()
	{
		return clip_y;
	}

	@Override public final int getColor()
	{
		return color;
	}

	@Override public final int getTranslateX()
	{
		return x0;
	}

	@Override public final int getTranslateY()
	{
		return y0;
	}
	
	/**
	 * Only stores the rectangle for the getClip methods, whose values start at 0,0,480,320 before
	 * any call.
	 */
	@Override public final void setClip(int x, int y, int width, int height)
	{
		clip_x = x;
		clip_y = y;
		clip_w = width;
		clip_h = height;
	}

	@Override public final void setColor(int RGB)
	{
		color = RGB;
	}
	
	@Override public void setBlendColor(int ARGB){
		blend_color = ARGB;
	}
	
	@Override public int getBlendColor(){
		return blend_color;
	}
	
	/**
	 * Queues a marker at the current point in drawList, so its position among the primitives
	 * records where the mode changes; at most 64 changes are kept per frame.
	 */
	@Override public void setBlendMode(int blend_mode){
		if(nextBlendMode < cMaxBlendModes){
			BlendMode blend_mode_primitive = glGraphics.poolBlendModes[nextBlendMode++];
			blend_mode_primitive.blendMode = blend_mode;
			glGraphics.drawList.add(blend_mode_primitive);
		}
	}

	public final void setColor(int red, int green, int blue)
	{
		// Packs the channels as 0x00RRGGBB, keeping the low 8 bits of each: red 255, green 128,
		// blue 0 gives 0xFF8000, and red 256 becomes 0.
		setColor(((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF));
	}

	@Override public final void translate(int x, int y)
	{
		// Replaces the stored offset rather than adding to it.
		x0 = x;
		y0 = y;
	}
	
	/**
	 * Builds every pool object up front, so draw calls allocate nothing; this runs only from the
	 * constructor.
	 */
	private static final void allocateObjectPools()
	{
		poolSprites = new Sprite[cMaxSprites];
		poolSpriteExs = new SpriteEx[cMaxSpriteExs];
		poolLines = new Line2D[cMaxLines];
		poolTriangles = new Triangle2D[cMaxTriangles];
		poolTrianglesVertexColoured = new Triangle2DVertexColoured[cMaxTrianglesVertexColoured];
		poolBlendModes = new BlendMode[cMaxBlendModes];
		
		for(int i = 0; i < cMaxSprites; ++i){
			poolSprites[i] = new Sprite();
		}
		for(int i = 0; i < cMaxSprites; ++i){
			poolSpriteExs[i] = new SpriteEx();
		}
		for(int i = 0; i < cMaxLines; ++i){
			poolLines[i] = new Line2D();
		}
		for(int i = 0; i < cMaxTriangles; ++i){
			poolTriangles[i] = new Triangle2D();
		}
		for(int i = 0; i < cMaxTrianglesVertexColoured; ++i){
			poolTrianglesVertexColoured[i] = new Triangle2DVertexColoured();
		}
		for(int i = 0 ; i < cMaxBlendModes; ++i){
			poolBlendModes[i] = new BlendMode();
		}
	}
	
	/**
	 * Returns the next pooled object and advances the cursor, or null once that pool is used up.
	 */
	private static final Sprite getNextSprite()
	{
		return (nextSprite < cMaxSprites) ? poolSprites[nextSprite++] : null;
	}
				
	private static final SpriteEx getNextSpriteEx()
	{
		return (nextSpriteEx < cMaxSpriteExs) ? poolSpriteExs[nextSpriteEx++] : null;
	}
	
	private static final Line2D getNextLine2D()
	{
		return (nextLine < cMaxLines) ? poolLines[nextLine++] : null;
	}
			
	private static final Triangle2D getNextTriangle2D()
	{
		return (nextTriangle < cMaxTriangles) ? poolTriangles[nextTriangle++] : null;
	}
	
	private static final Triangle2DVertexColoured getNextTriangle2DVertexColoured()
	{
		return (nextTriangleVertexColoured < cMaxTrianglesVertexColoured) ? poolTrianglesVertexColoured[nextTriangleVertexColoured++] : null;
	}

private static final BlendMode getNextBlendMode()
	{
		return (nextBlendMode < cMaxBlendModes) ? poolBlendModes[nextBlendMode++] : null;
	}
}
