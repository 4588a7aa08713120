package com.elvalia.game;

/**
 * Contact points of one body of a colliding pair: the points of that body found inside the other
 * (fpPointInside), where each is pushed out to (fpPointSurface), their depths, and the normal
 * along which the body is pushed out, all 16.16 fixed point.
 */
public class CollContact
{
	public static final int cMaxPoints = 4;

	public int numPoints;
	public int deepest;
	public int[][] fpPointInside = new int[cMaxPoints][2];
	public int[][] fpPointSurface = new int[cMaxPoints][2];
	public int[] fpDepth = new int[cMaxPoints];
	public int[] fpWeightedDepth = new int[cMaxPoints];
	public int[] fpNormal = new int[2];

	public CollContact()
	{
		reset();
	}

	public void reset()
	{
		numPoints = 0;
		deepest = 0;
		fpNormal[0] = fpNormal[1] = 0;
	}

	public void copyTo(CollContact c)
	{
		c.numPoints = numPoints;
		c.deepest = deepest;
		for (int i = 0; i < numPoints; i++)
		{
			c.fpPointInside[i][0] = fpPointInside[i][0];
			c.fpPointInside[i][1] = fpPointInside[i][1];
			c.fpPointSurface[i][0] = fpPointSurface[i][0];
			c.fpPointSurface[i][1] = fpPointSurface[i][1];
			c.fpDepth[i] = fpDepth[i];
			c.fpWeightedDepth[i] = fpWeightedDepth[i];
		}
		c.fpNormal[0] = fpNormal[0];
		c.fpNormal[1] = fpNormal[1];
	}

	/**
	 * Merges these points into c, which takes this contact's normal. When c is full a new point
	 * replaces c's shallowest point if it is deeper.
	 */
	public void addTo(CollContact c)
	{
		if (numPoints == 0)
			return;

		for (int i = 0; i < numPoints; i++)
		{
			int slot;
			if (c.numPoints < cMaxPoints)
				slot = c.numPoints++;
			else
			{
				slot = 0;
				for (int j = 1; j < cMaxPoints; j++)
				{
					if (c.fpDepth[j] < c.fpDepth[slot])
						slot = j;
				}
				if (c.fpDepth[slot] >= fpDepth[i])
					continue;
			}

			c.fpPointInside[slot][0] = fpPointInside[i][0];
			c.fpPointInside[slot][1] = fpPointInside[i][1];
			c.fpPointSurface[slot][0] = fpPointSurface[i][0];
			c.fpPointSurface[slot][1] = fpPointSurface[i][1];
			c.fpDepth[slot] = fpDepth[i];
			c.fpWeightedDepth[slot] = fpWeightedDepth[i];
		}

		c.deepest = 0;
		for (int j = 1; j < c.numPoints; j++)
		{
			if (c.fpDepth[j] > c.fpDepth[c.deepest])
				c.deepest = j;
		}

		c.fpNormal[0] = fpNormal[0];
		c.fpNormal[1] = fpNormal[1];
	}
}
