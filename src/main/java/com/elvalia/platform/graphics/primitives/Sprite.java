/*
 * Pooled record of one textured quad: source rectangle u,v,w,h in image, destination position x,y
 * and size dw,dh, transform code trans and tint c.
 */
package com.elvalia.platform.graphics.primitives;

import com.elvalia.platform.graphics.fgolImage;

/**
 * Represents a sprite
 */
public class Sprite
{
	public static final int TRANS_NONE = 0;
	public static final int TRANS_MIRROR = 1;
	public static final int TRANS_MIRROR_ROT180 = 2;
	/**
	 * Alias with the same value, 2, as TRANS_MIRROR_ROT180.
	 */
	public static final int TRANS_FLIP = TRANS_MIRROR_ROT180;
	public static final int TRANS_MIRROR_ROT270 = 3;
	public static final int TRANS_MIRROR_ROT90  = 4; 
	public static final int TRANS_ROT180        = 6; 
	public static final int TRANS_ROT270        = 7; 
	public static final int TRANS_ROT90         = 8;   
	
	public int trans = TRANS_NONE;
	public fgolImage image;
    public int x, y, u, v, w, h, dw, dh, c;
}
