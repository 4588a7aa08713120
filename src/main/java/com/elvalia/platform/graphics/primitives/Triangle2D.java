package com.elvalia.platform.graphics.primitives;

/**
 * Triangle2D
 * 
 * Represents a single triangle primitive.
 * 
 */
public class Triangle2D
{
    /**
     * colour is glGraphics.color at queue time and applies to all three vertices.
     */
    public int x0, y0, x1, y1, x2, y2, colour;
}
