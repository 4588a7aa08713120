package com.elvalia.platform.graphics.primitives;

/**
 * Triangle2DVertexColoured
 * 
 * Represents a single triangle primitive with a colour per vertex.
 * 
 */
public class Triangle2DVertexColoured
{
    /**
     * c0, c1 and c2 belong to (x0,y0), (x1,y1) and (x2,y2) in that order.
     */
    public int x0, y0, x1, y1, x2, y2, c0, c1, c2;
}
