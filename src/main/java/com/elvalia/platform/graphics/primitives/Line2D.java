package com.elvalia.platform.graphics.primitives;

/**
 * Line2D
 * 
 * Represents a single line primitive.
 * 
 */
public class Line2D
{
    /**
     * Endpoints run from (x0,y0) to (x1,y1). colour is glGraphics.color at queue time.
     */
    public int x0, y0, x1, y1, colour;
}
