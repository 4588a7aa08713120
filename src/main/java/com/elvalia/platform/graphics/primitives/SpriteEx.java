package com.elvalia.platform.graphics.primitives;

import com.elvalia.platform.graphics.fgolImage;

/**
 * Represents a sprite with an x-y translation, scale and rotation.
 *
 */
public class SpriteEx
{
	public int trans;
	public fgolImage image;
    public int x, y, u, v, w, h, r, s, c;
    
    // Assume sprite anchored at center
    public int anchorX = (1 << 15);
    public int anchorY = (1 << 15);
}
