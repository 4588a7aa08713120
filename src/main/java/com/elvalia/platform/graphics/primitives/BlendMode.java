/*
 * Draw-list marker carrying the blend mode that glGraphics.setBlendMode queues between primitives.
 */
package com.elvalia.platform.graphics.primitives;

/**
 * BlendMode
 * 
 * Represents the blending mode.
 * 
 */
public class BlendMode
{
	public static final int BLEND_NORMAL = 0;
	public static final int BLEND_ADDITIVE = BLEND_NORMAL + 1;

	public int blendMode = BLEND_NORMAL;

}
