package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.lib.sys.VecMath;

/**
 * Circles, boxes (axis aligned or rotated) and triangles in 16.16 fixed point, where 65536 is 1.0,
 * with pair, point, line and ray tests. All scratch arrays are static and shared, so calls must
 * not overlap across threads. Arguments must not be tempPos or tempPos2, because the helpers write
 * those before they read their inputs. Squared values are 16.16 ints as well, so a distance above
 * about 181 (181² is about 32761, against a maximum near 32767) overflows.
 */
public class CollPrimitive
{
	public static final int ePrimNone = -1;
	public static final int ePrimAABB = 0;
	public static final int ePrimOBB = 1;
	public static final int ePrimCircle = 2;
	public static final int ePrimTriangle = 3;
	
	public static int[] tempPos = new int[2];
	public static int[] tempPos2 = new int[2];
	public static int[] tempPos3 = new int[2];
	public static int[] tempPos4 = new int[2];
	public static int[] tempPos5 = new int[2];
	public static int[] tempPos6 = new int[2];
	public static int[] tempPos7 = new int[2];
	public static int[] tempRect = new int[4];
	public static int[] tempRect2 = new int[4];
	
	private static int[] box0tl = new int[2];
	private static int[] box0tr = new int[2];
	private static int[] box0bl = new int[2];
	private static int[] box0br = new int[2];
	private static int[] box1tl = new int[2];
	private static int[] box1tr = new int[2];
	private static int[] box1bl = new int[2];
	private static int[] box1br = new int[2];
	
	/**
	 * These hold references to the box* arrays or a triangle's p0..p2, not copies. Four slots cap
	 * a polygon at four vertices.
	 */
	private static int[][] poly0verts = new int[4][];
	private static int[][] poly1verts = new int[4][];
	private static int[][] polyVerts = new int[4][];
	private static int[] polyVertsIndex = new int[4];
	private static int[][] projectedVerts = new int[][]{{0, 0}, {0, 0}, {0, 0}, {0, 0}};
	private static int[] vertDepths = new int[4];
	
	public int primType;
	public int[] p0 = new int[2]; //center of box or circle, first vertex of triangle
	public int[] p1 = new int[2]; //second vertex of triangle
	public int[] p2 = new int[2]; //third vertex of triangle
	public int r0; //half-width of box, radius of circle
	public int r1; //half-height of box, squared radius of circle
	/**
	 * transform stores this masked to 0..0xFFFFFF. initOBB stores rot as given.
	 */
	public int ang; //angle of OBBs
	public int fpSinAng; //angle of OBBs cached sin value
	public int fpCosAng; //angle of OBBs cached cos value
	
	/**
	 * Only transform sets these. reset() zeroes them, and every test begins by checking against
	 * them.
	 */
	public int[] pmin = new int[2]; //precalculated AABB bounds
	public int[] pmax = new int[2]; //precalculated AABB bounds
	
	public CollPrimitive()
	{
		reset();
	}
	
	//Resets a primitive to its original state for pooling
	public void reset()
	{
		// Type ePrimNone makes transform skip this primitive and makes test() match no case. The
		// zeroed bounds form a single point at the origin.
		primType = ePrimNone;
		pmin[0] = pmin[1] = 0;
		pmax[0] = pmax[1] = 0;
	}
	
	//Initializes this primitive as a circle
	public void initCircle(int[] c, int radius)
	{
		// Like the other init methods this leaves pmin/pmax as they were, so any test that reads
		// bounds needs a transform first.
		primType = ePrimCircle;
		p0[0] = c[0];
		p0[1] = c[1];
		r0 = radius;
		// r1 is the squared radius in 16.16. Radius 2.0 (131072) gives r1 = 262144, which is 4.0.
		r1 = (int)(((long)radius * radius) >> 16);
	}
	
	//Initializes this primitive as an AABB
	public void initAABB(int[] c, int halfWidth, int halfHeight)
	{
		primType = ePrimAABB;
		p0[0] = c[0];
		p0[1] = c[1];
		r0 = halfWidth;
		r1 = halfHeight;
	}
	
	//Initializes this primitive as an OBB
	public void initOBB(int[] c, int halfWidth, int halfHeight, int rot)
	{
		primType = ePrimOBB;
		p0[0] = c[0];
		p0[1] = c[1];
		r0 = halfWidth;
		r1 = halfHeight;
		ang = rot;
		fpSinAng = FixedPoint.sinLut(rot);
		fpCosAng = FixedPoint.sinLut(rot + 0x400000);
	}
	
	//Initializes this primitive as a triangle
	public void initTriangle(int[] t0, int[] t1, int[] t2, boolean forceClockwise)
	{
		// With forceClockwise set, the stored vertices satisfy cross(p1-p0, p2-p0) >= 0. That is
		// the winding testPointVsTriangle and the penetration code treat as inside. Without it,
		// the given order is stored as is.
		boolean flip = false;
		if (forceClockwise)
		{
			//Calculate cross to check winding order.  If it is negative we swap the last two vertices to keep a consistent winding
			tempPos[0] = t1[0] - t0[0];
			tempPos[1] = t1[1] - t0[1];
			tempPos2[0] = t2[0] - t0[0];
			tempPos2[1] = t2[1] - t0[1];
			if ((int)(((long)tempPos[0] * tempPos2[1]) >> 16) - (int)(((long)tempPos[1] * tempPos2[0]) >> 16) < 0) flip = true; else flip = false;
		}
		
		primType = ePrimTriangle;
		p0[0] = t0[0];
		p0[1] = t0[1];
		if (flip)
		{
			p1[0] = t2[0];
			p1[1] = t2[1];
			p2[0] = t1[0];
			p2[1] = t1[1];
		}
		else
		{
			p1[0] = t1[0];
			p1[1] = t1[1];
			p2[0] = t2[0];
			p2[1] = t2[1];
		}
	}
	
	//Create a primitive from the template passed in.
	//The origin passed in assumes a centered model and we move our origin based on that and the transform provided
	public void transform(CollPrimitive source, int[] transPos, int transRot, int transScale, boolean transFlip)
	{
		// The switch is on this primitive's own primType, not on source's. The target must already
		// be initialised as the same kind as source; after reset() (ePrimNone) nothing is written.
		// Each point is mirrored in x, rotated, scaled, then offset by transPos. pmin/pmax are
		// computed only here.
		int fpSin = 0;
		int fpCos = 0;
		if (transRot == 0)
		{
			fpSin = 0;
			fpCos = 65536;
		}
		else
		{
			fpSin = FixedPoint.sinLut(transRot);
			// 0x400000 is a quarter of the 0x1000000 range that the angle is masked to below, so
			// this lookup gives the cosine.
			fpCos = FixedPoint.sinLut(transRot + 0x400000);
		}
		
		switch (primType)
		{
		case ePrimCircle:
			{
				int cx = source.p0[0];
				int cy = source.p0[1];
				
				//Note: If the primitive is centered at zero we can skip the rotation and save some cycles and rounding error
				if (cx == 0 && cy == 0)
				{
					// A zero center stays zero under mirroring, rotation and scale, so only the
					// translation applies.
					p0[0] = transPos[0];
					p0[1] = transPos[1];
					if (transScale == 65536)
					{
						r0 = source.r0;
						r1 = source.r1;
					}
					else
					{
						r0 = (int)(((long)source.r0 * transScale) >> 16);
						// r1 is rebuilt from the scaled r0 instead of being scaled itself, since
						// it is r0 squared. Scale 0.5 on r0=2.0 gives r0=1.0 and r1=1.0.
						r1 = (int)(((long)r0 * r0) >> 16);
					}
				}
				else if (transFlip)
				{
					//Note: Only the x axis is flipped
					if (transRot == 0)
					{
						if (transScale == 65536)
						{
							p0[0] = transPos[0] - source.p0[0];
							p0[1] = transPos[1] + source.p0[1];
							r0 = source.r0;
							r1 = source.r1;
						}
						else
						{
							p0[0] = transPos[0] - (int)(((long)source.p0[0] * transScale) >> 16);
							p0[1] = transPos[1] + (int)(((long)source.p0[1] * transScale) >> 16);
							r0 = (int)(((long)source.r0 * transScale) >> 16);
							r1 = (int)(((long)r0 * r0) >> 16);
						}
					}
					else
					{
						// The mirrored x (-cx) is rotated first. The result is then scaled about
						// the origin and moved by transPos.
						p0[0] = (int)(((long)-cx * fpCos) >> 16) - (int)(((long)cy * fpSin) >> 16);
						p0[1] = (int)(((long)-cx * fpSin) >> 16) + (int)(((long)cy * fpCos) >> 16);
						if (transScale == 65536)
						{
							p0[0] += transPos[0];
							p0[1] += transPos[1];
							r0 = source.r0;
							r1 = source.r1;
						}
						else
						{
							p0[0] = transPos[0] + (int)(((long)p0[0] * transScale) >> 16);
							p0[1] = transPos[1] + (int)(((long)p0[1] * transScale) >> 16);
							r0 = (int)(((long)source.r0 * transScale) >> 16);
							r1 = (int)(((long)r0 * r0) >> 16);
						}
					}
				}
				else
				{
					if (transRot == 0)
					{
						if (transScale == 65536)
						{
							p0[0] = source.p0[0] + transPos[0];
							p0[1] = source.p0[1] + transPos[1];
							r0 = source.r0;
							r1 = source.r1;
						}
						else
						{
							p0[0] = transPos[0] + (int)(((long)source.p0[0] * transScale) >> 16);
							p0[1] = transPos[1] + (int)(((long)source.p0[1] * transScale) >> 16);
							r0 = (int)(((long)source.r0 * transScale) >> 16);
							r1 = (int)(((long)r0 * r0) >> 16);
						}
					}
					else
					{
						p0[0] = (int)(((long)cx * fpCos) >> 16) - (int)(((long)cy * fpSin) >> 16);
						p0[1] = (int)(((long)cx * fpSin) >> 16) + (int)(((long)cy * fpCos) >> 16);
						if (transScale == 65536)
						{
							p0[0] += transPos[0];
							p0[1] += transPos[1];
							r0 = source.r0;
							r1 = source.r1;
						}
						else
						{
							p0[0] = transPos[0] + (int)(((long)p0[0] * transScale) >> 16);
							p0[1] = transPos[1] + (int)(((long)p0[1] * transScale) >> 16);
							r0 = (int)(((long)source.r0 * transScale) >> 16);
							r1 = (int)(((long)r0 * r0) >> 16);
						}
					}
				}
				
				pmin[0] = p0[0] - r0;
				pmin[1] = p0[1] - r0;
				pmax[0] = p0[0] + r0;
				pmax[1] = p0[1] + r0;
			}
			break;
			
		case ePrimAABB:
			{
				int cx = source.p0[0];
				int cy = source.p0[1];
				
				if (cx == 0 && cy == 0)
				{
					p0[0] = transPos[0];
					p0[1] = transPos[1];
					if (transScale == 65536)
					{
						r0 = source.r0;
						r1 = source.r1;
					}
					else
					{
						r0 = (int)(((long)source.r0 * transScale) >> 16);
						r1 = (int)(((long)source.r1 * transScale) >> 16);
					}
				}
				else if (transFlip)
				{
					//Note: Only the x axis is flipped
					if (transRot == 0)
					{
						if (transScale == 65536)
						{
							p0[0] = transPos[0] - source.p0[0];
							p0[1] = transPos[1] + source.p0[1];
							r0 = source.r0;
							r1 = source.r1;
						}
						else
						{
							p0[0] = transPos[0] - (int)(((long)source.p0[0] * transScale) >> 16);
							p0[1] = transPos[1] + (int)(((long)source.p0[1] * transScale) >> 16);
							r0 = (int)(((long)source.r0 * transScale) >> 16);
							r1 = (int)(((long)source.r1 * transScale) >> 16);
						}
					}
					else
					{
						p0[0] = (int)(((long)-cx * fpCos) >> 16) - (int)(((long)cy * fpSin) >> 16);
						p0[1] = (int)(((long)-cx * fpSin) >> 16) + (int)(((long)cy * fpCos) >> 16);
						if (transScale == 65536)
						{
							p0[0] += transPos[0];
							p0[1] += transPos[1];
							r0 = source.r0;
							r1 = source.r1;
						}
						else
						{
							p0[0] = transPos[0] + (int)(((long)p0[0] * transScale) >> 16);
							p0[1] = transPos[1] + (int)(((long)p0[1] * transScale) >> 16);
							r0 = (int)(((long)source.r0 * transScale) >> 16);
							r1 = (int)(((long)source.r1 * transScale) >> 16);
						}
					}
				}
				else
				{
					if (transRot == 0)
					{
						if (transScale == 65536)
						{
							p0[0] = source.p0[0] + transPos[0];
							p0[1] = source.p0[1] + transPos[1];
							r0 = source.r0;
							r1 = source.r1;
						}
						else
						{
							p0[0] = transPos[0] + (int)(((long)source.p0[0] * transScale) >> 16);
							p0[1] = transPos[1] + (int)(((long)source.p0[1] * transScale) >> 16);
							r0 = (int)(((long)source.r0 * transScale) >> 16);
							r1 = (int)(((long)source.r1 * transScale) >> 16);
						}
					}
					else
					{
						p0[0] = (int)(((long)cx * fpCos) >> 16) - (int)(((long)cy * fpSin) >> 16);
						p0[1] = (int)(((long)cx * fpSin) >> 16) + (int)(((long)cy * fpCos) >> 16);
						if (transScale == 65536)
						{
							p0[0] += transPos[0];
							p0[1] += transPos[1];
							r0 = source.r0;
							r1 = source.r1;
						}
						else
						{
							p0[0] = transPos[0] + (int)(((long)p0[0] * transScale) >> 16);
							p0[1] = transPos[1] + (int)(((long)p0[1] * transScale) >> 16);
							r0 = (int)(((long)source.r0 * transScale) >> 16);
							r1 = (int)(((long)source.r1 * transScale) >> 16);
						}
					}
				}
				
				//The box stays axis aligned, so the bounds are just the half extents around the center
				pmin[0] = p0[0] - r0;
				pmin[1] = p0[1] - r1;
				pmax[0] = p0[0] + r0;
				pmax[1] = p0[1] + r1;
			}
			break;
		
		case ePrimOBB:
			{
				int cx = source.p0[0];
				int cy = source.p0[1];
				
				if (cx == 0 && cy == 0)
				{
					p0[0] = transPos[0];
					p0[1] = transPos[1];
					if (transScale == 65536)
					{
						r0 = source.r0;
						r1 = source.r1;
					}
					else
					{
						r0 = (int)(((long)source.r0 * transScale) >> 16);
						r1 = (int)(((long)source.r1 * transScale) >> 16);
					}
				}
				else if (transFlip)
				{
					//Note: Only the x axis is flipped
					if (transRot == 0)
					{
						if (transScale == 65536)
						{
							p0[0] = transPos[0] - source.p0[0];
							p0[1] = transPos[1] + source.p0[1];
							r0 = source.r0;
							r1 = source.r1;
						}
						else
						{
							p0[0] = transPos[0] - (int)(((long)source.p0[0] * transScale) >> 16);
							p0[1] = transPos[1] + (int)(((long)source.p0[1] * transScale) >> 16);
							r0 = (int)(((long)source.r0 * transScale) >> 16);
							r1 = (int)(((long)source.r1 * transScale) >> 16);
						}
					}
					else
					{
						p0[0] = (int)(((long)-cx * fpCos) >> 16) - (int)(((long)cy * fpSin) >> 16);
						p0[1] = (int)(((long)-cx * fpSin) >> 16) + (int)(((long)cy * fpCos) >> 16);
						if (transScale == 65536)
						{
							p0[0] += transPos[0];
							p0[1] += transPos[1];
							r0 = source.r0;
							r1 = source.r1;
						}
						else
						{
							p0[0] = transPos[0] + (int)(((long)p0[0] * transScale) >> 16);
							p0[1] = transPos[1] + (int)(((long)p0[1] * transScale) >> 16);
							r0 = (int)(((long)source.r0 * transScale) >> 16);
							r1 = (int)(((long)source.r1 * transScale) >> 16);
						}
					}
				}
				else
				{
					if (transRot == 0)
					{
						if (transScale == 65536)
						{
							p0[0] = source.p0[0] + transPos[0];
							p0[1] = source.p0[1] + transPos[1];
							r0 = source.r0;
							r1 = source.r1;
						}
						else
						{
							p0[0] = transPos[0] + (int)(((long)source.p0[0] * transScale) >> 16);
							p0[1] = transPos[1] + (int)(((long)source.p0[1] * transScale) >> 16);
							r0 = (int)(((long)source.r0 * transScale) >> 16);
							r1 = (int)(((long)source.r1 * transScale) >> 16);
						}
					}
					else
					{
						p0[0] = (int)(((long)cx * fpCos) >> 16) - (int)(((long)cy * fpSin) >> 16);
						p0[1] = (int)(((long)cx * fpSin) >> 16) + (int)(((long)cy * fpCos) >> 16);
						if (transScale == 65536)
						{
							p0[0] += transPos[0];
							p0[1] += transPos[1];
							r0 = source.r0;
							r1 = source.r1;
						}
						else
						{
							p0[0] = transPos[0] + (int)(((long)p0[0] * transScale) >> 16);
							p0[1] = transPos[1] + (int)(((long)p0[1] * transScale) >> 16);
							r0 = (int)(((long)source.r0 * transScale) >> 16);
							r1 = (int)(((long)source.r1 * transScale) >> 16);
						}
					}
				}
				
				//Increase the bounds to enclose the rotated box
				ang = ((transFlip ? -source.ang : source.ang) + transRot) & 0xFFFFFF;
				int w = 0;
				int h = 0;
				// ang wraps into 0..0xFFFFFF. At 0 the bounds are just the half extents, and sin
				// and cos are set to exact values.
				if (ang == 0)
				{
					w = r0;
					h = r1;
					fpSinAng = 0;
					fpCosAng = 65536;
				}
				else
				{
					// ang equals transRot only when source.ang is 0, and then the sin and cos
					// computed above are reused.
					if (ang != transRot)
					{
						fpSin = FixedPoint.sinLut(ang);
						fpCos = FixedPoint.sinLut(ang + 0x400000);
					}
					// fpSinAng and fpCosAng keep the signed values. Only the local copies are made
					// absolute for the extents.
					fpSinAng = fpSin;
					fpCosAng = fpCos;
					
					//r0 is along the local x axis.  Take the absolute values for the extents
					if (fpSin < 0) fpSin = -fpSin;
					if (fpCos < 0) fpCos = -fpCos;
					// w = r0·|cos| + r1·|sin| and h = r1·|cos| + r0·|sin|. For example r0=2, r1=1
					// at a quarter turn gives w=1, h=2.
					w = (int)(((long)r0 * fpCos) >> 16) + (int)(((long)r1 * fpSin) >> 16);
					h = (int)(((long)r1 * fpCos) >> 16) + (int)(((long)r0 * fpSin) >> 16);
				}
				pmin[0] = p0[0] - w;
				pmin[1] = p0[1] - h;
				pmax[0] = p0[0] + w;
				pmax[1] = p0[1] + h;
			}
			break;
		
		case ePrimTriangle:
			{
				//Note: Flipping swaps the first two vertices so the winding order is kept
				
				if (transFlip)
				{
					if (transRot == 0)
					{
						if (transScale == 65536)
						{
							p1[0] = transPos[0] - source.p0[0];
							p1[1] = transPos[1] + source.p0[1];
							p0[0] = transPos[0] - source.p1[0];
							p0[1] = transPos[1] + source.p1[1];
							p2[0] = transPos[0] - source.p2[0];
							p2[1] = transPos[1] + source.p2[1];
						}
						else
						{
							p1[0] = transPos[0] - (int)(((long)source.p0[0] * transScale) >> 16);
							p1[1] = transPos[1] + (int)(((long)source.p0[1] * transScale) >> 16);
							p0[0] = transPos[0] - (int)(((long)source.p1[0] * transScale) >> 16);
							p0[1] = transPos[1] + (int)(((long)source.p1[1] * transScale) >> 16);
							p2[0] = transPos[0] - (int)(((long)source.p2[0] * transScale) >> 16);
							p2[1] = transPos[1] + (int)(((long)source.p2[1] * transScale) >> 16);
						}
					}
					else
					{
						// source must be a different object from this: p1 is written here before
						// source.p1 is read.
						int cx = -source.p0[0];
						int cy = source.p0[1];
						p1[0] = (int)(((long)cx * fpCos) >> 16) - (int)(((long)cy * fpSin) >> 16);
						p1[1] = (int)(((long)cx * fpSin) >> 16) + (int)(((long)cy * fpCos) >> 16);
						cx = -source.p1[0];
						cy = source.p1[1];
						p0[0] = (int)(((long)cx * fpCos) >> 16) - (int)(((long)cy * fpSin) >> 16);
						p0[1] = (int)(((long)cx * fpSin) >> 16) + (int)(((long)cy * fpCos) >> 16);
						cx = -source.p2[0];
						cy = source.p2[1];
						p2[0] = (int)(((long)cx * fpCos) >> 16) - (int)(((long)cy * fpSin) >> 16);
						p2[1] = (int)(((long)cx * fpSin) >> 16) + (int)(((long)cy * fpCos) >> 16);
						if (transScale == 65536)
						{
							p0[0] += transPos[0];
							p0[1] += transPos[1];
							p1[0] += transPos[0];
							p1[1] += transPos[1];
							p2[0] += transPos[0];
							p2[1] += transPos[1];
						}
						else
						{
							p0[0] = transPos[0] + (int)(((long)p0[0] * transScale) >> 16);
							p0[1] = transPos[1] + (int)(((long)p0[1] * transScale) >> 16);
							p1[0] = transPos[0] + (int)(((long)p1[0] * transScale) >> 16);
							p1[1] = transPos[1] + (int)(((long)p1[1] * transScale) >> 16);
							p2[0] = transPos[0] + (int)(((long)p2[0] * transScale) >> 16);
							p2[1] = transPos[1] + (int)(((long)p2[1] * transScale) >> 16);
						}
					}
				}
				else
				{
					if (transRot == 0)
					{
						if (transScale == 65536)
						{
							p0[0] = source.p0[0] + transPos[0];
							p0[1] = source.p0[1] + transPos[1];
							p1[0] = source.p1[0] + transPos[0];
							p1[1] = source.p1[1] + transPos[1];
							p2[0] = source.p2[0] + transPos[0];
							p2[1] = source.p2[1] + transPos[1];
						}
						else
						{
							p0[0] = transPos[0] + (int)(((long)source.p0[0] * transScale) >> 16);
							p0[1] = transPos[1] + (int)(((long)source.p0[1] * transScale) >> 16);
							p1[0] = transPos[0] + (int)(((long)source.p1[0] * transScale) >> 16);
							p1[1] = transPos[1] + (int)(((long)source.p1[1] * transScale) >> 16);
							p2[0] = transPos[0] + (int)(((long)source.p2[0] * transScale) >> 16);
							p2[1] = transPos[1] + (int)(((long)source.p2[1] * transScale) >> 16);
						}
					}
					else
					{
						int cx = source.p0[0];
						int cy = source.p0[1];
						p0[0] = (int)(((long)cx * fpCos) >> 16) - (int)(((long)cy * fpSin) >> 16);
						p0[1] = (int)(((long)cx * fpSin) >> 16) + (int)(((long)cy * fpCos) >> 16);
						cx = source.p1[0];
						cy = source.p1[1];
						p1[0] = (int)(((long)cx * fpCos) >> 16) - (int)(((long)cy * fpSin) >> 16);
						p1[1] = (int)(((long)cx * fpSin) >> 16) + (int)(((long)cy * fpCos) >> 16);
						cx = source.p2[0];
						cy = source.p2[1];
						p2[0] = (int)(((long)cx * fpCos) >> 16) - (int)(((long)cy * fpSin) >> 16);
						p2[1] = (int)(((long)cx * fpSin) >> 16) + (int)(((long)cy * fpCos) >> 16);
						if (transScale == 65536)
						{
							p0[0] += transPos[0];
							p0[1] += transPos[1];
							p1[0] += transPos[0];
							p1[1] += transPos[1];
							p2[0] += transPos[0];
							p2[1] += transPos[1];
						}
						else
						{
							p0[0] = transPos[0] + (int)(((long)p0[0] * transScale) >> 16);
							p0[1] = transPos[1] + (int)(((long)p0[1] * transScale) >> 16);
							p1[0] = transPos[0] + (int)(((long)p1[0] * transScale) >> 16);
							p1[1] = transPos[1] + (int)(((long)p1[1] * transScale) >> 16);
							p2[0] = transPos[0] + (int)(((long)p2[0] * transScale) >> 16);
							p2[1] = transPos[1] + (int)(((long)p2[1] * transScale) >> 16);
						}
					}
				}
				
				// The triangle's bounds are the per-axis min and max of its three vertices.
				pmin[0] = (p0[0] < p1[0]) ? p0[0] : p1[0];
				pmin[0] = (pmin[0] < p2[0]) ? pmin[0] : p2[0];
				pmin[1] = (p0[1] < p1[1]) ? p0[1] : p1[1];
				pmin[1] = (pmin[1] < p2[1]) ? pmin[1] : p2[1];
				pmax[0] = (p0[0] > p1[0]) ? p0[0] : p1[0];
				pmax[0] = (pmax[0] > p2[0]) ? pmax[0] : p2[0];
				pmax[1] = (p0[1] > p1[1]) ? p0[1] : p1[1];
				pmax[1] = (pmax[1] > p2[1]) ? pmax[1] : p2[1];
			}
			break;
			
		case ePrimNone:
		default:
			break;
		}
	}
	
	//From the values in this primitive compute the orientated box corners
	public void getOBBVerts(int[] tl, int[] tr, int[] bl, int[] br)
	{
		int xsin = (int)(((long)r0 * fpSinAng) >> 16);
		int xcos = (int)(((long)r0 * fpCosAng) >> 16);
		int ysin = (int)(((long)r1 * fpSinAng) >> 16);
		int ycos = (int)(((long)r1 * fpCosAng) >> 16);
		int cx = p0[0];
		int cy = p0[1];
		// tl is local (-r0,-r1) rotated by ang and moved to the center. The loop tl, tr, br, bl
		// keeps the winding the inside tests expect.
		tl[0] = cx - xcos + ysin;
		tl[1] = cy - xsin - ycos;
		tr[0] = cx + xcos + ysin;
		tr[1] = cy + xsin - ycos;
		bl[0] = cx - xcos - ysin;
		bl[1] = cy - xsin + ycos;
		br[0] = cx + xcos - ysin;
		br[1] = cy + xsin + ycos;
	}
	
	//From the values in this primitive compute the AABB box corners
	public void getAABBVerts(int[] tl, int[] tr, int[] bl, int[] br)
	{
		// The corners come from pmin/pmax, so they are valid only after transform.
		tl[0] = pmin[0];
		tl[1] = pmin[1];
		tr[0] = pmax[0];
		tr[1] = pmin[1];
		bl[0] = pmin[0];
		bl[1] = pmax[1];
		br[0] = pmax[0];
		br[1] = pmax[1];
	}
	
	//Debug drawing hook; draws nothing
	public void debugDraw(int col, boolean persist)
	{
	}
	
	//Tests a pair of primitives for collision
	public static boolean test(CollRequest req, CollPrimitive a, CollPrimitive b)
	{
		//We will do an AABB test first and if it hits the necessary primitive then we will do the heavier test
		boolean res = false;
		// Touching bounds count as overlap. For a mixed pair the helper takes its fixed argument
		// order, and flipBodyOrder is true when a and b were swapped. That keeps contacts[0]
		// describing a and contacts[1] describing b.
		if (a.pmin[0] > b.pmax[0] || a.pmax[0] < b.pmin[0] || a.pmin[1] > b.pmax[1] || a.pmax[1] < b.pmin[1]) return false;
		// An ePrimNone primitive makes the key negative (from -16 to -13, or -1), which matches no
		// case, so the pair returns false.
		switch ((b.primType << 4) | a.primType)
		{
		case (CollPrimitive.ePrimAABB << 4) | CollPrimitive.ePrimAABB: res = testAABBVsAABB(req, a, b, false); break;
		case (CollPrimitive.ePrimAABB << 4) | CollPrimitive.ePrimOBB: res = testAABBVsOBB(req, b, a, true); break;
		case (CollPrimitive.ePrimAABB << 4) | CollPrimitive.ePrimCircle: res = testAABBVsCircle(req, b, a, true); break;
		case (CollPrimitive.ePrimAABB << 4) | CollPrimitive.ePrimTriangle: res = testAABBVsTriangle(req, b, a, true); break;
		
		case (CollPrimitive.ePrimOBB << 4) | CollPrimitive.ePrimAABB: res = testAABBVsOBB(req, a, b, false); break;
		case (CollPrimitive.ePrimOBB << 4) | CollPrimitive.ePrimOBB: res = testOBBVsOBB(req, a, b, false); break;
		case (CollPrimitive.ePrimOBB << 4) | CollPrimitive.ePrimCircle: res = testOBBVsCircle(req, b, a, true); break;
		case (CollPrimitive.ePrimOBB << 4) | CollPrimitive.ePrimTriangle: res = testOBBVsTriangle(req, b, a, true); break;
		
		case (CollPrimitive.ePrimCircle << 4) | CollPrimitive.ePrimAABB: res = testAABBVsCircle(req, a, b, false); break;
		case (CollPrimitive.ePrimCircle << 4) | CollPrimitive.ePrimOBB: res = testOBBVsCircle(req, a, b, false); break;
		case (CollPrimitive.ePrimCircle << 4) | CollPrimitive.ePrimCircle: res = testCircleVsCircle(req, a, b, false); break;
		case (CollPrimitive.ePrimCircle << 4) | CollPrimitive.ePrimTriangle: res = testCircleVsTriangle(req, b, a, true); break;
		
		case (CollPrimitive.ePrimTriangle << 4) | CollPrimitive.ePrimAABB: res = testAABBVsTriangle(req, a, b, false); break;
		case (CollPrimitive.ePrimTriangle << 4) | CollPrimitive.ePrimOBB: res = testOBBVsTriangle(req, a, b, false); break;
		case (CollPrimitive.ePrimTriangle << 4) | CollPrimitive.ePrimCircle: res = testCircleVsTriangle(req, a, b, false); break;
		case (CollPrimitive.ePrimTriangle << 4) | CollPrimitive.ePrimTriangle: res = testTriangleVsTriangle(req, a, b, false); break;
		}
		return res;
	}
	
	//Tests a point for collision
	public boolean testPoint(int[] p)
	{
		//We will do an AABB test first and if it hits the necessary primitive then we will do the heavier test
		boolean res = false;
		if (p[0] < pmin[0] || p[0] > pmax[0] || p[1] < pmin[1] || p[1] > pmax[1]) return false;
		switch (primType)
		{
		// For an AABB the bounds are the box itself, so passing the test above is the whole test.
		case CollPrimitive.ePrimAABB: res = true; break;
		case CollPrimitive.ePrimOBB: res = testPointVsOBB(this, p); break;
		case CollPrimitive.ePrimCircle: res = testPointVsCircle(this, p); break;
		case CollPrimitive.ePrimTriangle: res = testPointVsTriangle(this, p); break;
		}
		return res;
	}
	
	//Tests a line for collision (returns boolean only, no resolution support)
	public boolean testLineBoolean(int[] s, int[] e)
	{
		//We will do an AABB test first and if it hits the necessary primitive then we will do the heavier test
		boolean res = false;
		if ((s[0] > e[0] ? s[0] : e[0]) < pmin[0] || (s[0] < e[0] ? s[0] : e[0]) > pmax[0] ||
			(s[1] > e[1] ? s[1] : e[1]) < pmin[1] || (s[1] < e[1] ? s[1] : e[1]) > pmax[1]) return false;
		switch (primType)
		{
		case CollPrimitive.ePrimAABB: res = testLineVsAABB(this, s, e); break;
		case CollPrimitive.ePrimOBB: res = testLineVsOBB(this, s, e); break;
		case CollPrimitive.ePrimCircle: res = testLineVsCircle(this, s, e); break;
		case CollPrimitive.ePrimTriangle: res = testLineVsTriangle(this, s, e); break;
		}
		return res;
	}
	
	//Tests a line for collision (Single call will handle primitive type)
	public boolean testRay(CollRequest req, int[] s, int[] e)
	{
		//We will do an AABB test first and if it hits the necessary primitive then we will do the heavier test
		boolean res = false;
		
		//Note: the bounds of both s and e are tested against our bounds
		if ((s[0] > e[0] ? s[0] : e[0]) < pmin[0] || (s[0] < e[0] ? s[0] : e[0]) > pmax[0] ||
			(s[1] > e[1] ? s[1] : e[1]) < pmin[1] || (s[1] < e[1] ? s[1] : e[1]) > pmax[1]) return false;
		switch (primType)
		{
		case CollPrimitive.ePrimAABB: res = testRayVsAABB(req, this, s, e); break;
		case CollPrimitive.ePrimOBB: res = testRayVsOBB(req, this, s, e); break;
		case CollPrimitive.ePrimCircle: res = testRayVsCircle(req, this, s, e); break;
		case CollPrimitive.ePrimTriangle: res = testRayVsTriangle(req, this, s, e); break;
		}
		return res;
	}
	
	//Given two line segments we tell if they intersect and return the point of intersection
	public static boolean getLineSegmentIntersect(int[] out, int[] a, int[] b, int[] c, int[] d)
	{
		//Do an initial AABB test as this is cheaper to make sure we should even be intersecting.
		if (((a[0] < b[0] ? a[0] : b[0]) <= (c[0] > d[0] ? c[0] : d[0])) && ((a[0] > b[0] ? a[0] : b[0]) >= (c[0] < d[0] ? c[0] : d[0])) &&
			((a[1] < b[1] ? a[1] : b[1]) <= (c[1] > d[1] ? c[1] : d[1])) && ((a[1] > b[1] ? a[1] : b[1]) >= (c[1] < d[1] ? c[1] : d[1])))
		{
			int abdx = b[0] - a[0];
			int abdy = b[1] - a[1];
			int cddx = d[0] - c[0];
			int cddy = d[1] - c[1];
			int cadx = a[0] - c[0];
			int acdy = c[1] - a[1];
			
			// num/den is the fraction of a-b at which the two lines cross. With a=(0,0), b=(4,0),
			// c=(1,-1), d=(1,1): num=-2, den=-8, t=0.25, and the crossing is (1,0).
			int num = (int)(((long)cddy * cadx) >> 16) + (int)(((long)cddx * acdy) >> 16);
			// den is the cross product of the two directions and is zero for parallel segments.
			// The check below treats |den| < 16, about 0.00024, as parallel, so collinear
			// overlapping segments never report a crossing.
			int den = (int)(((long)cddx * abdy) >> 16) - (int)(((long)cddy * abdx) >> 16);
			
			//Make sure we are not near this den.  We are either parallel or it is so near that we may as well be.  In this case we will not consider us colliding
			if (den > -16 && den < 16) return false;
			
			//Make sure that num / den is within the 0-1 range
			if (((num < 0 ? -num : num) > (den < 0 ? -den : den)) || (((num ^ den) & 0x80000000) != 0)) return false;
			
			//Now test the second segment the same way
			int num2 = (int)(((long)abdy * cadx) >> 16) + (int)(((long)abdx * acdy) >> 16);
			// num2/den is the same fraction measured along c-d. Each ratio is held in 0..1 without
			// a divide: |num| <= |den| bounds its size, and a clear top bit in num ^ den keeps it
			// non-negative. Touching at an end counts.
			if (((num2 < 0 ? -num2 : num2) > (den < 0 ? -den : den)) || (((num2 ^ den) & 0x80000000) != 0)) return false;
			
			//If we do not need intersection info then just return success
			if (out == null) return true;
			
			//Calculate intersection point of line
			int len = (int)(((long)num << 16) / den);
			// The clamp only trims rounding from the fixed-point divide, because the checks above
			// already hold the ratio in 0..1.
			if (len < 0) len = 0; else if (len > 65536) len = 65536;
			out[0] = b[0] - a[0];
			out[1] = b[1] - a[1];
			out[0] = a[0] + (int)(((long)out[0] * len) >> 16);
			out[1] = a[1] + (int)(((long)out[1] * len) >> 16);
			
			return true;
		}
		return false;
	}
	
	//Given two line segments we tell if they intersect and return the point of intersection via req information (to make it possible to find the closest one)
	public static boolean getRayLineSegmentIntersect(CollRequest req, int[] a, int[] b, int[] c, int[] d)
	{
		//Do an initial AABB test as this is cheaper to make sure we should even be intersecting.
		if (((a[0] < b[0] ? a[0] : b[0]) <= (c[0] > d[0] ? c[0] : d[0])) && ((a[0] > b[0] ? a[0] : b[0]) >= (c[0] < d[0] ? c[0] : d[0])) &&
			((a[1] < b[1] ? a[1] : b[1]) <= (c[1] > d[1] ? c[1] : d[1])) && ((a[1] > b[1] ? a[1] : b[1]) >= (c[1] < d[1] ? c[1] : d[1])))
		{
			int abdx = b[0] - a[0];
			int abdy = b[1] - a[1];
			int cddx = d[0] - c[0];
			int cddy = d[1] - c[1];
			int cadx = a[0] - c[0];
			int acdy = c[1] - a[1];
			
			int num = (int)(((long)cddy * cadx) >> 16) + (int)(((long)cddx * acdy) >> 16);
			int den = (int)(((long)cddx * abdy) >> 16) - (int)(((long)cddy * abdx) >> 16);
			
			//Make sure we are not near this den.  We are either parallel or it is so near that we may as well be.  In this case we will not consider us colliding
			if (den > -16 && den < 16) return false;
			
			//Make sure that num / den is within the 0-1 range
			if (((num < 0 ? -num : num) > (den < 0 ? -den : den)) || (((num ^ den) & 0x80000000) != 0)) return false;
			
			//Now test the second segment the same way
			int num2 = (int)(((long)abdy * cadx) >> 16) + (int)(((long)abdx * acdy) >> 16);
			if (((num2 < 0 ? -num2 : num2) > (den < 0 ? -den : den)) || (((num2 ^ den) & 0x80000000) != 0)) return false;
			
			//Calculate intersection point of line
			int len = (int)(((long)num << 16) / den);
			// len never exceeds 65536 here. req.fpHitRayT must therefore start at 65536 or above
			// for a first hit to be taken. An equal t replaces the stored hit.
			if (len < 0) len = 0; else if (len > 65536) len = 65536;
			//A closer hit was already found
			if (len > req.fpHitRayT) return false;
			
			req.fpHitPos[0] = b[0] - a[0];
			req.fpHitPos[1] = b[1] - a[1];
			req.fpHitPos[0] = a[0] + (int)(((long)req.fpHitPos[0] * len) >> 16);
			req.fpHitPos[1] = a[1] + (int)(((long)req.fpHitPos[1] * len) >> 16);
			req.fpHitRayT = len;
			req.hit = true;
			
			//The hit normal is the perpendicular of the edge c-d
			if ((req.reqFlags & 2) != 0)
			{
				// (d.y-c.y, c.x-d.x) is the edge turned a quarter. For edges of a loop wound like
				// tl,tr,br,bl, or of a triangle stored with cross(p1-p0, p2-p0) >= 0, it points
				// away from the interior.
				req.fpHitNormal[0] = d[1] - c[1];
				req.fpHitNormal[1] = c[0] - d[0];
				VecMath.norm2d(req.fpHitNormal, req.fpHitNormal);
			}
			
			return true;
		}
		return false;
	}
	
	//Given a line segment we tell the number of AABB intersections and return the points of intersection in out1/2 (Unordered)
	public static int getLineSegmentAABBIntersect(int[] out1, int[] out2, int[] a, int[] b, int[] boxMin, int[] boxMax)
	{
		//Test by axis and skip an axis if the segment is too close to parallel with it
		
		int numIntersect = 0;
		
		// An axis whose delta is below 16 (1/4096) is skipped, so a segment nearly parallel to two
		// sides can only hit the other two.
		int dx = b[0] - a[0];
		int dy = b[1] - a[1];
		
		//Test if valid for x axis
		if (dx <= -16 || dx >= 16)
		{
			//Test if position *1 is within range
			int tdx = boxMin[0] - a[0];
			// tdx/dx is the fraction of a-b at which x reaches boxMin[0]. |tdx| <= |dx| with
			// matching signs keeps it in 0..1 without a divide.
			if (((tdx < 0 ? -tdx : tdx) <= (dx < 0 ? -dx : dx)) && (((tdx ^ dx) & 0x80000000) == 0))
			{
				int iy = (int)(((long)tdx * dy) >> 16);
				// Computed as a.y + tdx·dy/dx. For a=(0,0), b=(4,2), boxMin[0]=2 this gives iy=1.
				iy = (int)(((long)iy << 16) / dx) + a[1];
				if (iy >= boxMin[1] && iy <= boxMax[1])
				{
					out1[0] = boxMin[0];
					out1[1] = iy;
					numIntersect++;
				}
			}
			
			//Test if position *2 is within range
			tdx = boxMax[0] - a[0];
			if (((tdx < 0 ? -tdx : tdx) <= (dx < 0 ? -dx : dx)) && (((tdx ^ dx) & 0x80000000) == 0))
			{
				int iy = (int)(((long)tdx * dy) >> 16);
				iy = (int)(((long)iy << 16) / dx) + a[1];
				if (iy >= boxMin[1] && iy <= boxMax[1])
				{
					int[] out = ((numIntersect == 0) ? out1 : out2);
					out[0] = boxMax[0];
					out[1] = iy;
					numIntersect++;
					// A segment meets the box at most twice, so filling both outputs ends the
					// search. A crossing exactly at a corner passes both an x-side test and a
					// y-side test and can be counted twice.
					if (numIntersect == 2) return numIntersect;
				}
			}
		}
		
		//Test if valid for y axis
		if (dy <= -16 || dy >= 16)
		{
			//Test if position *1 is within range
			int tdy = boxMin[1] - a[1];
			if (((tdy < 0 ? -tdy : tdy) <= (dy < 0 ? -dy : dy)) && (((tdy ^ dy) & 0x80000000) == 0))
			{
				int ix = (int)(((long)tdy * dx) >> 16);
				ix = (int)(((long)ix << 16) / dy) + a[0];
				if (ix >= boxMin[0] && ix <= boxMax[0])
				{
					int[] out = ((numIntersect == 0) ? out1 : out2);
					out[0] = ix;
					out[1] = boxMin[1];
					numIntersect++;
					if (numIntersect == 2) return numIntersect;
				}
			}
			
			//Test if position *2 is within range
			tdy = boxMax[1] - a[1];
			if (((tdy < 0 ? -tdy : tdy) <= (dy < 0 ? -dy : dy)) && (((tdy ^ dy) & 0x80000000) == 0))
			{
				int ix = (int)(((long)tdy * dx) >> 16);
				ix = (int)(((long)ix << 16) / dy) + a[0];
				if (ix >= boxMin[0] && ix <= boxMax[0])
				{
					int[] out = ((numIntersect == 0) ? out1 : out2);
					out[0] = ix;
					out[1] = boxMax[1];
					numIntersect++;
				}
			}
		}
		
		return numIntersect;
	}
	
	//Given a ray and an AABB we find the closest intersection and store it in req
	public static boolean getRayAABBIntersect(CollRequest req, int[] a, int[] b, int[] boxMin, int[] boxMax)
	{
		//For a ground height test the hit is placed on the top side of the box, otherwise each axis is tested and the closest hit kept
		int dx = b[0] - a[0];
		int dy = b[1] - a[1];
		
		boolean res = false;
		boolean isGroundHeightTest = ((req.reqFlags & 0x20000) != 0);
		
		if (isGroundHeightTest)
		{
			//Keep an earlier ground hit that lies above this box
			if (req.hit && req.fpHitPos[1] < boxMin[1]) return false;
			
			// The ground hit is placed at the ray's own x on boxMin[1]. Its t is tdy/dy without a
			// clamp, so dy must be non-zero; a long division by zero throws ArithmeticException.
			req.fpHitPos[0] = a[0];
			req.fpHitPos[1] = boxMin[1];
			req.fpHitNormal[0] = 0;
			req.fpHitNormal[1] = -65536;
			int tdy = boxMin[1] - a[1];
			req.fpHitRayT = (int)(((long)tdy << 16) / dy);
			req.hit = true;
			return true;
		}
		else
		{
			//Test if valid for x axis
			if (dx <= -16 || dx >= 16)
			{
				//Test if position *1 is within range
				int tdx = boxMin[0] - a[0];
				if (((tdx < 0 ? -tdx : tdx) <= (dx < 0 ? -dx : dx)) && (((tdx ^ dx) & 0x80000000) == 0))
				{
					int iy = (int)(((long)tdx * dy) >> 16);
					iy = (int)(((long)iy << 16) / dx) + a[1];
					if (iy >= boxMin[1] && iy <= boxMax[1])
					{
						//Take this point if it is closer than the current ray hit
						int t = (int)(((long)tdx << 16) / dx);
						if (t < 0) t = 0; else if (t > 65536) t = 65536;
						// A later side replaces the stored hit only when it is strictly nearer, so
						// on a tie the earlier side stays.
						if (t < req.fpHitRayT)
						{
							req.fpHitPos[0] = boxMin[0];
							req.fpHitPos[1] = iy;
							// Each side reports the unit axis pointing out of the box on that
							// side: -x here, then +x, -y and +y for the others.
							req.fpHitNormal[0] = -65536;
							req.fpHitNormal[1] = 0;
							req.fpHitRayT = t;
							req.hit = true;
							res = true;
						}
					}
				}
				
				//Test if position *2 is within range
				tdx = boxMax[0] - a[0];
				if (((tdx < 0 ? -tdx : tdx) <= (dx < 0 ? -dx : dx)) && (((tdx ^ dx) & 0x80000000) == 0))
				{
					int iy = (int)(((long)tdx * dy) >> 16);
					iy = (int)(((long)iy << 16) / dx) + a[1];
					if (iy >= boxMin[1] && iy <= boxMax[1])
					{
						//Take this point if it is closer than the current ray hit
						int t = (int)(((long)tdx << 16) / dx);
						if (t < 0) t = 0; else if (t > 65536) t = 65536;
						if (t < req.fpHitRayT)
						{
							req.fpHitPos[0] = boxMax[0];
							req.fpHitPos[1] = iy;
							req.fpHitNormal[0] = 65536;
							req.fpHitNormal[1] = 0;
							req.fpHitRayT = t;
							req.hit = true;
							res = true;
						}
					}
				}
			}
			
			//Test if valid for y axis
			if (dy <= -16 || dy >= 16)
			{
				//Test if position *1 is within range
				int tdy = boxMin[1] - a[1];
				if (((tdy < 0 ? -tdy : tdy) <= (dy < 0 ? -dy : dy)) && (((tdy ^ dy) & 0x80000000) == 0))
				{
					int ix = (int)(((long)tdy * dx) >> 16);
					ix = (int)(((long)ix << 16) / dy) + a[0];
					if (ix >= boxMin[0] && ix <= boxMax[0])
					{
						//Take this point if it is closer than the current ray hit
						int t = (int)(((long)tdy << 16) / dy);
						if (t < 0) t = 0; else if (t > 65536) t = 65536;
						if (t < req.fpHitRayT)
						{
							req.fpHitPos[0] = ix;
							req.fpHitPos[1] = boxMin[1];
							req.fpHitNormal[0] = 0;
							req.fpHitNormal[1] = -65536;
							req.fpHitRayT = t;
							req.hit = true;
							res = true;
						}
					}
				}
				
				//Test if position *2 is within range
				tdy = boxMax[1] - a[1];
				if (((tdy < 0 ? -tdy : tdy) <= (dy < 0 ? -dy : dy)) && (((tdy ^ dy) & 0x80000000) == 0))
				{
					int ix = (int)(((long)tdy * dx) >> 16);
					ix = (int)(((long)ix << 16) / dy) + a[0];
					if (ix >= boxMin[0] && ix <= boxMax[0])
					{
						//Take this point if it is closer than the current ray hit
						int t = (int)(((long)tdy << 16) / dy);
						if (t < 0) t = 0; else if (t > 65536) t = 65536;
						if (t < req.fpHitRayT)
						{
							req.fpHitPos[0] = ix;
							req.fpHitPos[1] = boxMax[1];
							req.fpHitNormal[0] = 0;
							req.fpHitNormal[1] = 65536;
							req.fpHitRayT = t;
							req.hit = true;
							res = true;
						}
					}
				}
			}
			// res is false when sides were crossed but none was nearer than the stored hit.
			return res;
		}
	}
	
	//Given a line segment and an AABB we tell if the segment crosses any side of the box
	public static boolean testLineSegmentAABBBoolean(int[] a, int[] b, int[] boxMin, int[] boxMax)
	{
		//Test by axis and skip an axis if the segment is too close to parallel with it
		
		int dx = b[0] - a[0];
		int dy = b[1] - a[1];
		
		//Test if valid for x axis
		if (dx <= -16 || dx >= 16)
		{
			//Test if position *1 is within range
			int tdx = boxMin[0] - a[0];
			if (((tdx < 0 ? -tdx : tdx) <= (dx < 0 ? -dx : dx)) && (((tdx ^ dx) & 0x80000000) == 0))
			{
				int iy = (int)(((long)tdx * dy) >> 16);
				iy = (int)(((long)iy << 16) / dx) + a[1];
				if (iy >= boxMin[1] && iy <= boxMax[1])
				{
					//The segment crosses this side of the box
					return true;
				}
			}
			
			//Test if position *2 is within range
			tdx = boxMax[0] - a[0];
			if (((tdx < 0 ? -tdx : tdx) <= (dx < 0 ? -dx : dx)) && (((tdx ^ dx) & 0x80000000) == 0))
			{
				int iy = (int)(((long)tdx * dy) >> 16);
				iy = (int)(((long)iy << 16) / dx) + a[1];
				if (iy >= boxMin[1] && iy <= boxMax[1])
				{
					//The segment crosses this side of the box
					return true;
				}
			}
		}
		
		//Test if valid for y axis
		if (dy <= -16 || dy >= 16)
		{
			//Test if position *1 is within range
			int tdy = boxMin[1] - a[1];
			if (((tdy < 0 ? -tdy : tdy) <= (dy < 0 ? -dy : dy)) && (((tdy ^ dy) & 0x80000000) == 0))
			{
				int ix = (int)(((long)tdy * dx) >> 16);
				ix = (int)(((long)ix << 16) / dy) + a[0];
				if (ix >= boxMin[0] && ix <= boxMax[0])
				{
					//The segment crosses this side of the box
					return true;
				}
			}
			
			//Test if position *2 is within range
			tdy = boxMax[1] - a[1];
			if (((tdy < 0 ? -tdy : tdy) <= (dy < 0 ? -dy : dy)) && (((tdy ^ dy) & 0x80000000) == 0))
			{
				int ix = (int)(((long)tdy * dx) >> 16);
				ix = (int)(((long)ix << 16) / dy) + a[0];
				if (ix >= boxMin[0] && ix <= boxMax[0])
				{
					//The segment crosses this side of the box
					return true;
				}
			}
		}
		
		// A segment lying wholly inside the box crosses no side and gives false, which is why
		// callers check containment separately.
		return false;
	}
	
	//Returns the squared distance from point p to the line segment a-b
	public static int getSqDistToLineSegment(int[] a, int[] b, int[] p)
	{
		//Key point math:
		//e = dot(p-a, b-a).  It represents how far along the line from a toward b the projection of p is
			//Compared against f (dot(b - a, b - a)) this tells if the projection lies before a, after b or in between
			//distance^2 = dot(p-a, p-a) - e^2 / dot(b-a, b-a)
		
		//Calculate dist in parts
		tempPos[0] = b[0] - a[0];
		tempPos[1] = b[1] - a[1];
		tempPos2[0] = p[0] - a[0];
		tempPos2[1] = p[1] - a[1];
		int e = (int)(((long)tempPos[0] * tempPos2[0]) >> 16) +
				(int)(((long)tempPos[1] * tempPos2[1]) >> 16);
		
		// e <= 0 also covers a == b (e is then 0), so a zero-length segment never reaches the
		// divide by f.
		if (e <= 0) return (int)(((long)tempPos2[0] * tempPos2[0]) >> 16) +
							(int)(((long)tempPos2[1] * tempPos2[1]) >> 16);
		
		int f = (int)(((long)tempPos[0] * tempPos[0]) >> 16) +
				(int)(((long)tempPos[1] * tempPos[1]) >> 16);
		
		if (e >= f)
		{
			tempPos[0] = p[0] - b[0];
			tempPos[1] = p[1] - b[1];
			return (int)(((long)tempPos[0] * tempPos[0]) >> 16) +
				  (int)(((long)tempPos[1] * tempPos[1]) >> 16);
		}
		
		// For a=(0,0), b=(4,0), p=(1,3): e=4, f=16, |p-a|²=10, so the result is 10 - 16/16 = 9.
		// e·e is kept in a long, and dividing by f leaves a 16.16 value.
		return (int)(((long)tempPos2[0] * tempPos2[0]) >> 16) +
			   (int)(((long)tempPos2[1] * tempPos2[1]) >> 16) -
			   (int)(((long)e * e) / f);
	}
	
	//Project the point onto the line
	public static int projectPointToLine(int[] out, int[] a, int[] b, int[] p)
	{
		tempPos[0] = b[0] - a[0];
		tempPos[1] = b[1] - a[1];
		tempPos2[0] = p[0] - a[0];
		tempPos2[1] = p[1] - a[1];
		
		//Project the line and get the t value
		int t = (int)(((long)tempPos[0] * tempPos2[0]) >> 16) +
				(int)(((long)tempPos[1] * tempPos2[1]) >> 16);
		
		//Take ratio of difference along line and set the val
		int den = (int)(((long)tempPos[0] * tempPos[0]) >> 16) +
				  (int)(((long)tempPos[1] * tempPos[1]) >> 16);
		// den is |b-a|², so a == b makes it 0 and the division throws ArithmeticException. t is
		// not clamped, so out may lie beyond a or b, and the result is the distance to the
		// infinite line.
		t = (int)(((long)t << 16) / den);
		
		//Now project that onto the line directly from a and write it to out
		out[0] = a[0] + (int)(((long)tempPos[0] * t) >> 16);
		out[1] = a[1] + (int)(((long)tempPos[1] * t) >> 16);
		
		//Return the dist from our point (in sq dist)
		tempPos[0] = p[0] - out[0];
		tempPos[1] = p[1] - out[1];
		return (int)(((long)tempPos[0] * tempPos[0]) >> 16) +
			   (int)(((long)tempPos[1] * tempPos[1]) >> 16);
	}
	
	//Project the point onto the line seg
	public static int projectPointToLineSegment(int[] out, int[] a, int[] b, int[] p)
	{
		tempPos[0] = b[0] - a[0];
		tempPos[1] = b[1] - a[1];
		tempPos2[0] = p[0] - a[0];
		tempPos2[1] = p[1] - a[1];
		
		//Project the line and get the t value
		int t = (int)(((long)tempPos[0] * tempPos2[0]) >> 16) +
				(int)(((long)tempPos[1] * tempPos2[1]) >> 16);
		
		//Check to see if we are before a of line seg
		if (t <= 0)
		{
			out[0] = a[0];
			out[1] = a[1];
			return (int)(((long)tempPos2[0] * tempPos2[0]) >> 16) +
			   (int)(((long)tempPos2[1] * tempPos2[1]) >> 16);
		}
		
		// den is |b-a|². The divide below runs only when 0 < t < den, so it never divides by zero,
		// even for a very short segment.
		int den = (int)(((long)tempPos[0] * tempPos[0]) >> 16) +
				  (int)(((long)tempPos[1] * tempPos[1]) >> 16);
		
		//Check to see if we are after b of line seg
		if (t >= den)
		{
			out[0] = b[0];
			out[1] = b[1];
			tempPos[0] = p[0] - b[0];
			tempPos[1] = p[1] - b[1];
			return (int)(((long)tempPos[0] * tempPos[0]) >> 16) +
				   (int)(((long)tempPos[1] * tempPos[1]) >> 16);
		}
		
		//Take ratio of difference along line in 0-1 range and set the val
		t = (int)(((long)t << 16) / den);
		
		//Now project that onto the line directly from a and write it to out
		out[0] = a[0] + (int)(((long)tempPos[0] * t) >> 16);
		out[1] = a[1] + (int)(((long)tempPos[1] * t) >> 16);
		
		//Return the dist from our point (in sq dist)
		tempPos[0] = p[0] - out[0];
		tempPos[1] = p[1] - out[1];
		return (int)(((long)tempPos[0] * tempPos[0]) >> 16) +
			   (int)(((long)tempPos[1] * tempPos[1]) >> 16);
	}
	
	//Returns the squared distance from point p to the AABB (zero if inside)
	public static int getSqDistToAABB(int[] boxMin, int[] boxMax, int[] p)
	{
		//Add up the squared distance outside the box on each axis
		
		int d2 = 0;
		int v = p[0];
		if (v < boxMin[0])
		{
			int dx = boxMin[0] - v;
			d2 += (int)(((long)dx * dx) >> 16);
		}
		else if (v > boxMax[0])
		{
			int dx = v - boxMax[0];
			d2 += (int)(((long)dx * dx) >> 16);
		}
		v = p[1];
		if (v < boxMin[1])
		{
			int dy = boxMin[1] - v;
			d2 +=  (int)(((long)dy * dy) >> 16);
		}
		else if (v > boxMax[1])
		{
			int dy = v - boxMax[1];
			d2 += (int)(((long)dy * dy) >> 16);
		}
		return d2; 
	}
	
	//Tests if line intersects with circle, returning the number of points and their place
	public static int getLineSegmentCircleIntersect(int[] out1, int[] out2, int[] a, int[] b, int[] p, int r2)
	{
		int numColl = 0;
		
		//Segment start relative to the circle center
		int x = a[0] - p[0];
		int y = a[1] - p[1];
		
		//Segment direction and quadratic coefficients
		int da = b[0] - a[0];
		int db = b[1] - a[1];
		// These are a, b and c of |x + t·d|² = r², where x is the start relative to the center and
		// d = b - a. qrb already carries its factor of 2.
		int qra = (int)(((long)da * da) >> 16) + (int)(((long)db * db) >> 16);
		int qrb = ((int)(((long)x * da) >> 16) + (int)(((long)y * db) >> 16)) << 1;
		// r2 must be the squared radius in 16.16, as a circle keeps it in r1.
		int qrc = (int)(((long)x * x) >> 16) + (int)(((long)y * y) >> 16) - r2;
		
		//Using the basic quadratic formula we will solve for our two t values.  One of these is the first point colliding and the other is the second point colliding
		//(-qrb +- (qrb^2 - (4 * qra * qrc))^.5) / (2 * qra)
		//The shifts keep the products in range and fold in the factor of 4
		int temp = (int)(((long)(qrb >> 8) * (qrb >> 8)) >> 16) - (int)(((long)(qra >> 8) * (qrc >> 6)) >> 16);
		if (temp < 0) return 0; //no collision
		if (qra == 0) return 0; //zero length segment
		// temp holds the fixed-point discriminant divided by 65536, which keeps both products
		// inside 32 bits. The root of a value scaled by 1/65536 is scaled by 1/256, so shifting
		// the root left by 8 brings it back to the scale of qrb.
		temp = FixedPoint.sqrt_bits(temp) << 8;
		
		int den = qra << 1;
		int t1 = -qrb + temp;
		// A root is kept only when t lies in 0..1: same sign as den and no larger in size. A
		// rejected root becomes -1, which the range checks below then skip.
		if ((t1 < 0 ? -t1 : t1) <= (den < 0 ? -den : den) && ((t1 ^ den) >= 0)) t1 = (int)(((long)t1 << 16) / den); else t1 = -1;
		int t2 = -qrb - temp;
		if ((t2 < 0 ? -t2 : t2) <= (den < 0 ? -den : den) && ((t2 ^ den) >= 0)) t2 = (int)(((long)t2 << 16) / den); else t2 = -1;
		
		if (t1 >= 0 && t1 <= 65536)
		{
			numColl++;
			out1[0] = b[0] - a[0];
			out1[1] = b[1] - a[1];
			out1[0] = a[0] + (int)(((long)out1[0] * t1) >> 16);
			out1[1] = a[1] + (int)(((long)out1[1] * t1) >> 16);
		}
		// t2 != t1 drops the repeated root of a tangent line. When t1 was rejected, the ternary
		// sends t2 into out1, so out1 is always filled first.
		if (t2 >= 0 && t2 <= 65536 && t2 != t1)
		{
			out2 = ((++numColl == 2) ? out2 : out1);
			out2[0] = b[0] - a[0];
			out2[1] = b[1] - a[1];
			out2[0] = a[0] + (int)(((long)out2[0] * t2) >> 16);
			out2[1] = a[1] + (int)(((long)out2[1] * t2) >> 16);
		}
		return numColl;
	}
	
	//Tests if line intersects with circle, returning the closest intersection point through the req information
	public static boolean getRayCircleIntersect(CollRequest req, int[] a, int[] b, int[] p, int r2)
	{
		//Segment start relative to the circle center
		int x = a[0] - p[0];
		int y = a[1] - p[1];
		
		//Segment direction and quadratic coefficients
		int da = b[0] - a[0];
		int db = b[1] - a[1];
		int qra = (int)(((long)da * da) >> 16) + (int)(((long)db * db) >> 16);
		int qrb = ((int)(((long)x * da) >> 16) + (int)(((long)y * db) >> 16)) << 1;
		int qrc = (int)(((long)x * x) >> 16) + (int)(((long)y * y) >> 16) - r2;
		
		//Using the basic quadratic formula we will solve for our two t values.  One of these is the first point colliding and the other is the second point colliding
		//(-qrb +- (qrb^2 - (4 * qra * qrc))^.5) / (2 * qra)
		//The shifts keep the products in range and fold in the factor of 4
		int temp = (int)(((long)(qrb >> 8) * (qrb >> 8)) >> 16) - (int)(((long)(qra >> 8) * (qrc >> 6)) >> 16);
		
		if (temp < 0) return false; //no collision
		if (qra == 0) return false; //zero length ray
		// Same rescale as the segment version: temp was held at 1/65536 of the discriminant, so
		// its root is 1/256 of the true root and the shift by 8 restores it.
		temp = FixedPoint.sqrt_bits(temp) << 8;
		
		int den = qra << 1;
		int t1 = -qrb + temp;
		if ((t1 < 0 ? -t1 : t1) <= (den < 0 ? -den : den) && ((t1 ^ den) >= 0)) t1 = (int)(((long)t1 << 16) / den); else t1 = -1;
		int t2 = -qrb - temp;
		if ((t2 < 0 ? -t2 : t2) <= (den < 0 ? -den : den) && ((t2 ^ den) >= 0)) t2 = (int)(((long)t2 << 16) / den); else t2 = -1;
		
		//Note: in ray mode we always take the closest point
		int t = -1;
		// The smaller root in 0..1 is the entry point. If the ray starts inside the circle only
		// the exit root is in range, so the exit is reported.
		if (t1 >= 0 && t1 <= 65536) t = t1;
		if (t2 >= 0 && t2 <= 65536)
		{
			if (t < 0) t = t2;
			else if (t >= t2) t = t2;
		}
		
		if (t < 0) return false;
		if (t > req.fpHitRayT) return false; //Closer collision found, exit
		
		req.fpHitPos[0] = b[0] - a[0];
		req.fpHitPos[1] = b[1] - a[1];
		req.fpHitPos[0] = a[0] + (int)(((long)req.fpHitPos[0] * t) >> 16);
		req.fpHitPos[1] = a[1] + (int)(((long)req.fpHitPos[1] * t) >> 16);
		req.fpHitRayT = t;
		req.hit = true;
		if ((req.reqFlags & 2) != 0)
		{
			// The normal runs from the center to the hit point, which is out of the circle.
			req.fpHitNormal[0] = req.fpHitPos[0] - p[0];
			req.fpHitNormal[1] = req.fpHitPos[1] - p[1];
			VecMath.norm2d(req.fpHitNormal, req.fpHitNormal);
		}
		
		return true;
	}
	
	//Takes two convex polygons that are colliding and computes the contact points and resolution information for each side
	public static void getPolyVsPolyPenetrationInfo(CollContact contact, CollPrimitive prim0, int[][] verts0, int numVerts0, CollPrimitive prim1, int[][] verts1, int numVerts1)
	{
		//Find all vertices of the first poly that are inside the second poly
		int i, j, k;
		// Inside vertices are gathered into four-slot static scratch, so verts0 may hold at most
		// four vertices.
		int numVerts = 0;
		for(i = 0; i < numVerts0; i++)
		{
			// prim1.pmin/pmax must be current (set by transform), or vertices are skipped against
			// stale bounds.
			int[] v = verts0[i];
			
			//Make sure the point is within the bounds of the other polygon or skip it
			if (v[0] < prim1.pmin[0] || v[0] > prim1.pmax[0] ||
				v[1] < prim1.pmin[1] || v[1] > prim1.pmax[1]) continue;
			
			//The point is inside if it is on the inner side of every edge
			boolean within = true;
			for(j = 0; j < numVerts1; j++)
			{
				k = (j == (numVerts1 - 1)) ? 0 : (j + 1);
				
				tempPos[0] = verts1[k][0] - verts1[j][0];
				tempPos[1] = verts1[k][1] - verts1[j][1];
				tempPos2[0] = v[0] - verts1[j][0];
				tempPos2[1] = v[1] - verts1[j][1];
				// A vertex is inside when the cross of edge and offset is >= 0 for every edge of
				// verts1. verts1 must therefore be wound like the tl,tr,br,bl box loop. A vertex
				// lying on an edge counts as inside.
				if ((int)(((long)tempPos[0] * tempPos2[1]) >> 16) - (int)(((long)tempPos[1] * tempPos2[0]) >> 16) < 0)
				{
					//Outside this edge
					within = false;
					break;
				}
			}
			if (within)
			{
				// This stores a reference to the verts0 element, not a copy. The index is kept so
				// that its neighbouring vertices can be found later.
				polyVerts[numVerts] = v;  //Add the point to our collision list
				polyVertsIndex[numVerts] = i; //Add the lookup index for the neighbouring vertices
				numVerts++;
			}
		}
		
		contact.numPoints = numVerts;
		// With no vertex inside, the points and normal keep whatever they held before, and only
		// numPoints shows the contact is empty.
		if (numVerts == 0) return;
		
		//For each edge of the second poly project the inside points onto it and pick the edge with the smallest deepest penetration
		int mindist = -1;
		int[] e0 = null;
		int[] e1 = null;
		for (i = 0; i < numVerts1; i++)
		{
			k = (i == (numVerts1 - 1)) ? 0 : (i + 1);
			
			//Project the points onto this edge, only counting points whose push direction runs along one of their adjacent edges
			int vdist = -1;
			for(j = 0; j < numVerts; j++)
			{
				//Project the point onto this line
				int d2 = projectPointToLine(projectedVerts[j], verts1[i], verts1[k], polyVerts[j]);
				// d2 is a squared distance, so vdist and mindist compare squares. The root is
				// taken only when fpDepth is stored.
				vertDepths[j] = d2;
				
				//Get the surrounding polygon 0 vertices
				int nextVert = (polyVertsIndex[j] == numVerts0 - 1) ? 0 : (polyVertsIndex[j] + 1);
				int prevVert = (polyVertsIndex[j] == 0) ? (numVerts0 - 1) : (polyVertsIndex[j] - 1);
				
				tempPos[0] = projectedVerts[j][0] - polyVerts[j][0];
				tempPos[1] = projectedVerts[j][1] - polyVerts[j][1];
				tempPos2[0] = verts0[nextVert][0] - verts0[polyVertsIndex[j]][0];
				tempPos2[1] = verts0[nextVert][1] - verts0[polyVertsIndex[j]][1];
				boolean side0 = ((int)(((long)tempPos[0] * tempPos2[0]) >> 16) + (int)(((long)tempPos[1] * tempPos2[1]) >> 16)) >= 0;
				tempPos2[0] = verts0[prevVert][0] - verts0[polyVertsIndex[j]][0];
				tempPos2[1] = verts0[prevVert][1] - verts0[polyVertsIndex[j]][1];
				boolean side1 = ((int)(((long)tempPos[0] * tempPos2[0]) >> 16) + (int)(((long)tempPos[1] * tempPos2[1]) >> 16)) >= 0;
				if (side0 || side1)
				{
					if (d2 > vdist) vdist = d2; //Find the deepest point along this edge
				}
			}
			
			//See if we are the best edge to push out on
			if (vdist != -1 && (mindist == -1 || vdist < mindist))
			{
				// projectedVerts and vertDepths are overwritten for the next edge, so the best
				// edge's data is copied into the contact here rather than after the loop.
				mindist = vdist;
				for(j = 0; j < numVerts; j++)
				{
					contact.fpPointInside[j][0] = polyVerts[j][0];
					contact.fpPointInside[j][1] = polyVerts[j][1];
					contact.fpPointSurface[j][0] = projectedVerts[j][0];
					contact.fpPointSurface[j][1] = projectedVerts[j][1];
					contact.fpDepth[j] = FixedPoint.sqrt_bits(vertDepths[j]);
					// deepest is the point whose squared depth equals the deepest counted depth on
					// the chosen edge.
					if (vertDepths[j] == mindist)
					{
						contact.deepest = j;
					}
				}
				e0 = verts1[i];
				e1 = verts1[k];
			}
		}
		
		//Now figure out the contact normal
		contact.fpNormal[0] = e1[1] - e0[1];
		contact.fpNormal[1] = e0[0] - e1[0];
		VecMath.norm2d(contact.fpNormal, contact.fpNormal);
	}
	
	//Takes convex poly and circle that are in contact and computes the contact point and resolution information for the poly
	//The circle touches the poly at a single nearest point, so only one contact point is produced
	public static void getPolyVsCirclePenetrationInfo(CollContact contactPoly, CollPrimitive prim0, int[][] verts0, int numVerts0, CollPrimitive prim1)
	{
		//Find the nearest edge facing the circle center that is within the radius
		int bestBorder = -1;
		int mindist = -1;
		
		int i, d2, d3;
		for(i = 0; i < numVerts0; i++)
		{
			int k = (i == (numVerts0 - 1)) ? 0 : i + 1;
			
			//Only consider edges on the side facing the circle center
			tempPos[0] = verts0[k][0] - verts0[i][0];
			tempPos[1] = verts0[k][1] - verts0[i][1];
			tempPos2[0] = verts0[k][0] - prim1.p0[0];
			tempPos2[1] = verts0[k][1] - prim1.p0[1];
			// Using vk - center reverses the usual inside test, so an edge passes when the center
			// is on its outer side or on its line. A center strictly inside the polygon passes no
			// edge and yields numPoints 0.
			if ((int)(((long)tempPos[0] * tempPos2[1]) >> 16) - (int)(((long)tempPos[1] * tempPos2[0]) >> 16) >= 0)
			{
				//Project the circle center
				d2 = projectPointToLineSegment(projectedVerts[i], verts0[i], verts0[k], prim1.p0);
				// d2 is compared with r1, the squared radius, so an edge farther away than the
				// radius is ignored.
				if (d2 > prim1.r1) continue;
				if (mindist < 0 || d2 < mindist)
				{
					mindist = d2;
					bestBorder = i;
				}
			}
		}
		
		if (bestBorder >= 0)
		{
			//The normal points from the circle center to the projected point on the edge; depth is radius minus that distance
			d3 = FixedPoint.sqrt_bits(mindist);
			tempPos[0] = projectedVerts[bestBorder][0] - prim1.p0[0];
			tempPos[1] = projectedVerts[bestBorder][1] - prim1.p0[1];
			VecMath.norm2d(tempPos, tempPos);
			
			contactPoly.numPoints = 1;
			contactPoly.deepest = 0;
			contactPoly.fpPointInside[0][0] = projectedVerts[bestBorder][0];
			contactPoly.fpPointInside[0][1] = projectedVerts[bestBorder][1];
			// Depth is r0 minus the center-to-edge distance. For example r0=2.0 and distance 1.5
			// give 0.5, and the surface point lies that far past the projected point along the
			// center-to-edge direction.
			contactPoly.fpPointSurface[0][0] = projectedVerts[bestBorder][0] + (int)(((long)tempPos[0] * (prim1.r0 - d3)) >> 16);
			contactPoly.fpPointSurface[0][1] = projectedVerts[bestBorder][1] + (int)(((long)tempPos[1] * (prim1.r0 - d3)) >> 16);
			contactPoly.fpNormal[0] = tempPos[0];
			contactPoly.fpNormal[1] = tempPos[1];
			contactPoly.fpDepth[0] = prim1.r0 - d3;
		}
		else
		{
			contactPoly.numPoints = 0;
		}
	}
	
	//Tells if a point is within an OBB when rotated to match that of the OBB
	public static boolean testPointVsOBB(CollPrimitive a, int[] p)
	{
		tempPos[0] = p[0] - a.p0[0];
		tempPos[1] = p[1] - a.p0[1];
		int fpSin = -a.fpSinAng; //negated sin for the inverse rotation
		int fpCos = a.fpCosAng;
		// Rotating the offset by -ang puts it in the box's own frame, where the point is inside
		// when |x| <= r0 and |y| <= r1. Points on the edge count.
		tempPos2[0] = (int)(((long)tempPos[0] * fpCos) >> 16) - (int)(((long)tempPos[1] * fpSin) >> 16);
		tempPos2[1] = (int)(((long)tempPos[0] * fpSin) >> 16) + (int)(((long)tempPos[1] * fpCos) >> 16);
		return ((tempPos2[0] < 0 ? -tempPos2[0] : tempPos2[0]) <= a.r0 && (tempPos2[1] < 0 ? -tempPos2[1] : tempPos2[1]) <= a.r1);
	}
	
	//Tells if a point is within a circle
	public static boolean testPointVsCircle(CollPrimitive a, int[] p)
	{
		int d2 = VecMath.distsq2d(a.p0, p);
		return (d2 <= a.r1);
	}
	
	//Tells if a point is within a triangle
	public static boolean testPointVsTriangle(CollPrimitive a, int[] p)
	{
		tempPos[0] = a.p1[0] - a.p0[0];
		tempPos[1] = a.p1[1] - a.p0[1];
		tempPos2[0] = p[0] - a.p0[0];
		tempPos2[1] = p[1] - a.p0[1];
		// The point is inside when it lies on the inner side (cross >= 0) of all three edges, so
		// edges and corners count as inside.
		if ((int)(((long)tempPos[0] * tempPos2[1]) >> 16) - (int)(((long)tempPos[1] * tempPos2[0]) >> 16) >= 0)
		{
			tempPos[0] = a.p2[0] - a.p1[0];
			tempPos[1] = a.p2[1] - a.p1[1];
			tempPos2[0] = p[0] - a.p1[0];
			tempPos2[1] = p[1] - a.p1[1];
			if ((int)(((long)tempPos[0] * tempPos2[1]) >> 16) - (int)(((long)tempPos[1] * tempPos2[0]) >> 16) >= 0)
			{
				tempPos[0] = a.p0[0] - a.p2[0];
				tempPos[1] = a.p0[1] - a.p2[1];
				tempPos2[0] = p[0] - a.p2[0];
				tempPos2[1] = p[1] - a.p2[1];
				if ((int)(((long)tempPos[0] * tempPos2[1]) >> 16) - (int)(((long)tempPos[1] * tempPos2[0]) >> 16) >= 0) return true;
			}
		}
		return false;
	}
	
	//Tells if a line touches an AABB
	public static boolean testLineVsAABB(CollPrimitive a, int[] s, int[] e)
	{
		//Either the line crosses a side or it starts inside
		if (testLineSegmentAABBBoolean(s, e, a.pmin, a.pmax) ||
			(s[0] >= a.pmin[0] && s[0] <= a.pmax[0] && s[1] >= a.pmin[1] && s[1] <= a.pmax[1])) return true;
		return false;
	}
	
	//Tells if a line touches an OBB
	public static boolean testLineVsOBB(CollPrimitive a, int[] s, int[] e)
	{
		//Either the line crosses a side or it starts inside
		a.getOBBVerts(box0tl, box0tr, box0bl, box0br);
		// The cheap bounds check runs before testPointVsOBB, which settles a start point inside
		// the box.
		if (getLineSegmentIntersect(null, s, e, box0tl, box0tr) ||
			getLineSegmentIntersect(null, s, e, box0tr, box0br) ||
			getLineSegmentIntersect(null, s, e, box0br, box0bl) ||
			getLineSegmentIntersect(null, s, e, box0bl, box0tl) ||
			(s[0] >= a.pmin[0] && s[0] <= a.pmax[0] && s[1] >= a.pmin[1] && s[1] <= a.pmax[1] && testPointVsOBB(a, s))) return true;
		return false;
	}
	
	//Tells if a line touches a circle
	public static boolean testLineVsCircle(CollPrimitive a, int[] s, int[] e)
	{
		//Colliding if the shortest distance is lte radius^2
		int d2 = getSqDistToLineSegment(s, e, a.p0);
		if (d2 <= a.r1) return true;
		return false;
	}
	
	//Tells if a line touches a triangle
	public static boolean testLineVsTriangle(CollPrimitive a, int[] s, int[] e)
	{
		if (getLineSegmentIntersect(null, s, e, a.p0, a.p1) ||
			getLineSegmentIntersect(null, s, e, a.p1, a.p2) ||
			getLineSegmentIntersect(null, s, e, a.p2, a.p0) ||
			(s[0] >= a.pmin[0] && s[0] <= a.pmax[0] && s[1] >= a.pmin[1] && s[1] <= a.pmax[1] && testPointVsTriangle(a, s))) return true;
		return false;
	}
	
	//Casts a ray against an AABB
	public static boolean testRayVsAABB(CollRequest req, CollPrimitive a, int[] s, int[] e)
	{
		//If the ray starts inside we are in solid space, and if only the point is needed we hit right away
		if ((s[0] >= a.pmin[0] && s[0] <= a.pmax[0] && s[1] >= a.pmin[1] && s[1] <= a.pmax[1]))
		{
			// A start inside marks inSolidSpace. Only with bit 0x10000 set does the call stop here
			// with t 0 and a zero normal; otherwise the sides are still cast.
			req.inSolidSpace = true;
			if ((req.reqFlags & 0x10000) != 0)
			{
				req.hit = true;
				req.fpHitPos[0] = s[0];
				req.fpHitPos[1] = s[1];
				req.fpHitNormal[0] = req.fpHitNormal[1] = 0;
				req.fpHitRayT = 0;
				return true;
			}
		}
		return getRayAABBIntersect(req, s, e, a.pmin, a.pmax);
	}
	
	//Casts a ray against an OBB
	public static boolean testRayVsOBB(CollRequest req, CollPrimitive a, int[] s, int[] e)
	{
		//If the ray starts inside we are in solid space, and if only the point is needed we hit right away
		if ((s[0] >= a.pmin[0] && s[0] <= a.pmax[0] && s[1] >= a.pmin[1] && s[1] <= a.pmax[1]) && testPointVsOBB(a, s))
		{
			req.inSolidSpace = true;
			if ((req.reqFlags & 0x10000) != 0)
			{
				req.hit = true;
				req.fpHitPos[0] = s[0];
				req.fpHitPos[1] = s[1];
				req.fpHitNormal[0] = req.fpHitNormal[1] = 0;
				req.fpHitRayT = 0;
				return true;
			}
		}
		boolean res = false;
		a.getOBBVerts(box0tl, box0tr, box0bl, box0br);
		if (getRayLineSegmentIntersect(req, s, e, box0tl, box0tr)) res = true;
		if (getRayLineSegmentIntersect(req, s, e, box0tr, box0br)) res = true;
		if (getRayLineSegmentIntersect(req, s, e, box0br, box0bl)) res = true;
		if (getRayLineSegmentIntersect(req, s, e, box0bl, box0tl)) res = true;
		return res;
	}
	
	//Casts a ray against a circle
	public static boolean testRayVsCircle(CollRequest req, CollPrimitive a, int[] s, int[] e)
	{
		//If the ray starts inside we are in solid space, and if only the point is needed we hit right away
		if ((s[0] >= a.pmin[0] && s[0] <= a.pmax[0] && s[1] >= a.pmin[1] && s[1] <= a.pmax[1]) && testPointVsCircle(a, s))
		{
			req.inSolidSpace = true;
			if ((req.reqFlags & 0x10000) != 0)
			{
				req.hit = true;
				req.fpHitPos[0] = s[0];
				req.fpHitPos[1] = s[1];
				req.fpHitNormal[0] = req.fpHitNormal[1] = 0;
				req.fpHitRayT = 0;
				return true;
			}
		}
		return getRayCircleIntersect(req, s, e, a.p0, a.r1);
	}
	
	//Casts a ray against a triangle
	public static boolean testRayVsTriangle(CollRequest req, CollPrimitive a, int[] s, int[] e)
	{
		if ((s[0] >= a.pmin[0] && s[0] <= a.pmax[0] && s[1] >= a.pmin[1] && s[1] <= a.pmax[1]) && testPointVsTriangle(a, s))
		{
			req.inSolidSpace = true;
			if ((req.reqFlags & 0x10000) != 0)
			{
				req.hit = true;
				req.fpHitPos[0] = s[0];
				req.fpHitPos[1] = s[1];
				req.fpHitNormal[0] = req.fpHitNormal[1] = 0;
				req.fpHitRayT = 0;
				return true;
			}
		}
		
		boolean res = false;
		if (getRayLineSegmentIntersect(req, s, e, a.p0, a.p1)) res = true;
		if (getRayLineSegmentIntersect(req, s, e, a.p1, a.p2)) res = true;
		if (getRayLineSegmentIntersect(req, s, e, a.p2, a.p0)) res = true;
		return res;
	}
	
	//Given two AABBs see if they are colliding and compute the resolution info if these points do
	public static boolean testAABBVsAABB(CollRequest req, CollPrimitive a, CollPrimitive b, boolean flipBodyOrder)
	{
		//The bounds are assumed to overlap already, so this always hits
		req.hit = true;
		// No test of its own is made here: for AABBs the bounds are the boxes, which test() has
		// already found overlapping. A non-zero low byte of reqFlags asks for contact info.
		if ((req.reqFlags & 0xff) != 0)
		{
			a.getAABBVerts(box0tl, box0tr, box0bl, box0br);
			b.getAABBVerts(box1tl, box1tr, box1bl, box1br);
			poly0verts[0] = box0tl;
			poly0verts[1] = box0tr;
			poly0verts[2] = box0br;
			poly0verts[3] = box0bl;
			poly1verts[0] = box1tl;
			poly1verts[1] = box1tr;
			poly1verts[2] = box1br;
			poly1verts[3] = box1bl;
			
			//Compute the penetration of each body into the other
			int idx0 = (flipBodyOrder ? 1 : 0);
			int idx1 = (flipBodyOrder ? 0 : 1);
			// Each call fills one body's slot with that body's vertices found inside the other
			// body.
			getPolyVsPolyPenetrationInfo(req.contacts[idx0], a, poly0verts, 4, b, poly1verts, 4);
			getPolyVsPolyPenetrationInfo(req.contacts[idx1], b, poly1verts, 4, a, poly0verts, 4);
			
			req.updateWeightedContactDepth();
			
			//No contact points means one box is fully inside the other
			if (req.contacts[0].numPoints == 0 && req.contacts[1].numPoints == 0)
			{
				req.inSolidSpace = true;
				req.deepContact = true;
			}
			req.hit = true;
		}
		return true;
	}
	
	//Given AABB and OBB in space tell if they are colliding and compute the resolution info if these points do
	public static boolean testAABBVsOBB(CollRequest req, CollPrimitive a, CollPrimitive b, boolean flipBodyOrder)
	{
		//Start by getting the corners of our OBB poly
		boolean res = true;
		b.getOBBVerts(box0tl, box0tr, box0bl, box0br);
		
		if ((req.reqFlags & 0xff) == 0)
		{
			//Hit test only
			if (testLineSegmentAABBBoolean(box0tl, box0tr, a.pmin, a.pmax)) req.hit = true;
			else if (testLineSegmentAABBBoolean(box0tr, box0br, a.pmin, a.pmax)) req.hit = true;
			else if (testLineSegmentAABBBoolean(box0br, box0bl, a.pmin, a.pmax)) req.hit = true;
			else if (testLineSegmentAABBBoolean(box0bl, box0tl, a.pmin, a.pmax)) req.hit = true;
			else if (b.p0[0] >= a.pmin[0] && b.p0[0] <= a.pmax[0] && b.p0[1] >= a.pmin[1] && b.p0[1] <= a.pmax[1])
			{
				// No edge crossed, so either the OBB's center is in the box or the box's center is
				// in the OBB.
				req.inSolidSpace = true;
				req.hit = true;
			}
			else if (testPointVsOBB(b, a.p0))
			{
				req.inSolidSpace = true;
				req.hit = true;
			}
			else
			{
				req.hit = false; res = false;
			}
		}
		else
		{
			//Penetration info is needed
			boolean coll = false;
			if (testLineSegmentAABBBoolean(box0tl, box0tr, a.pmin, a.pmax)) coll = true;
			else if (testLineSegmentAABBBoolean(box0tr, box0br, a.pmin, a.pmax)) coll = true;
			else if (testLineSegmentAABBBoolean(box0br, box0bl, a.pmin, a.pmax)) coll = true;
			else if (testLineSegmentAABBBoolean(box0bl, box0tl, a.pmin, a.pmax)) coll = true;
			
			if (!coll)
			{
				//No edges cross, so one shape may be fully inside the other
				if (b.p0[0] >= a.pmin[0] && b.p0[0] <= a.pmax[0] && b.p0[1] >= a.pmin[1] && b.p0[1] <= a.pmax[1])
				{
					req.deepContact = true;
					req.inSolidSpace = true;
					req.hit = true;
				}
				else if (testPointVsOBB(b, a.p0))
				{
					req.deepContact = true;
					req.inSolidSpace = true;
					req.hit = true;
				}
				else
				{
					res = false;
				}
			}
			else
			{
				a.getAABBVerts(box1tl, box1tr, box1bl, box1br);
				poly0verts[0] = box1tl;
				poly0verts[1] = box1tr;
				poly0verts[2] = box1br;
				poly0verts[3] = box1bl;
				poly1verts[0] = box0tl;
				poly1verts[1] = box0tr;
				poly1verts[2] = box0br;
				poly1verts[3] = box0bl;
				
				int idx0 = (flipBodyOrder ? 1 : 0);
				int idx1 = (flipBodyOrder ? 0 : 1);
				getPolyVsPolyPenetrationInfo(req.contacts[idx0], a, poly0verts, 4, b, poly1verts, 4);
				getPolyVsPolyPenetrationInfo(req.contacts[idx1], b, poly1verts, 4, a, poly0verts, 4);
				
				req.updateWeightedContactDepth();
				
				//No contact points means one shape is fully inside the other
				if (req.contacts[0].numPoints == 0 && req.contacts[1].numPoints == 0)
				{
					req.deepContact = true;
				}
				
				req.hit = true;
			}
		}
		return res;
	}
	
	//Given AABB and Circle in space tell if they are colliding and compute the resolution info if these points do
	public static boolean testAABBVsCircle(CollRequest req, CollPrimitive a, CollPrimitive b, boolean flipBodyOrder)
	{
		boolean res = true;
		if ((req.reqFlags & 0xff) == 0)
		{
			//Hit test only
			if (getSqDistToAABB(a.pmin, a.pmax, b.p0) <= b.r1) res = true; else res = false;
			if (res)
			{
				req.hit = true;
			}
		}
		else
		{
			//Penetration info is needed
			boolean coll = false;
			if (getSqDistToAABB(a.pmin, a.pmax, b.p0) <= b.r1) coll = true;
			
			if (!coll)
			{
				//Check if one shape is fully inside the other
				if (b.p0[0] >= a.pmin[0] && b.p0[0] <= a.pmax[0] && b.p0[1] >= a.pmin[1] && b.p0[1] <= a.pmax[1])
				{
					req.deepContact = true;
					req.inSolidSpace = true;
					req.hit = true;
				}
				else if (testPointVsCircle(b, a.p0))
				{
					req.deepContact = true;
					req.inSolidSpace = true;
					req.hit = true;
				}
				else
				{
					res = false;
				}
			}
			else
			{
				a.getAABBVerts(box0tl, box0tr, box0bl, box0br);
				poly0verts[0] = box0tl;
				poly0verts[1] = box0tr;
				poly0verts[2] = box0br;
				poly0verts[3] = box0bl;
				
				int idx0 = (flipBodyOrder ? 1 : 0);
				// Only the box's slot is written. The circle's slot keeps what it held before the
				// call, and the check below reads both slots.
				getPolyVsCirclePenetrationInfo(req.contacts[idx0], a, poly0verts, 4, b);
				
				req.updateWeightedContactDepth();
				
				//No contact points means one shape is fully inside the other
				if (req.contacts[0].numPoints == 0 && req.contacts[1].numPoints == 0)
				{
					req.deepContact = true;
				}
				
				req.hit = true;
			}
		}
		
		return res;
	}
	
	//Given AABB and triangle in space tell if they are colliding and compute the resolution info if these points do
	public static boolean testAABBVsTriangle(CollRequest req, CollPrimitive a, CollPrimitive b, boolean flipBodyOrder)
	{
		boolean res = true;
		
		if ((req.reqFlags & 0xff) == 0)
		{
			//Hit test only
			if (testLineSegmentAABBBoolean(b.p0, b.p1, a.pmin, a.pmax)) {req.hit = true; res = true; }
			else if (testLineSegmentAABBBoolean(b.p1, b.p2, a.pmin, a.pmax)) {req.hit = true; res = true; }
			else if (testLineSegmentAABBBoolean(b.p2, b.p0, a.pmin, a.pmax)) {req.hit = true; res = true; }
			else
			{
				//Check if one shape is fully inside the other
				if (b.p0[0] >= a.pmin[0] && b.p0[0] <= a.pmax[0] && b.p0[1] >= a.pmin[1] && b.p0[1] <= a.pmax[1])
				{
					req.inSolidSpace = true;
					req.hit = true; res = true;
				}
				else if (testPointVsTriangle(b, a.p0))
				{
					req.inSolidSpace = true;
					req.hit = true; res = true;
				}
				else
				{
					req.hit = false; res = false;
				}
			}
		}
		else
		{
			//Penetration info is needed
			boolean coll = false;
			if (testLineSegmentAABBBoolean(b.p0, b.p1, a.pmin, a.pmax)) coll = true;
			else if (testLineSegmentAABBBoolean(b.p1, b.p2, a.pmin, a.pmax)) coll = true;
			else if (testLineSegmentAABBBoolean(b.p2, b.p0, a.pmin, a.pmax)) coll = true;
			else
			{
				//Check if one shape is fully inside the other
				if (testPointVsTriangle(b, a.p0))
				{
					req.deepContact = true;
					req.inSolidSpace = true;
					req.hit = true; res = true;
				}
				else if (b.p0[0] >= a.pmin[0] && b.p0[0] <= a.pmax[0] && b.p0[1] >= a.pmin[1] && b.p0[1] <= a.pmax[1])
				{
					req.deepContact = true;
					req.inSolidSpace = true;
					req.hit = true; res = true;
				}
				else
				{
					res = false;
				}
			}
			
			if (coll)
			{
				a.getAABBVerts(box0tl, box0tr, box0bl, box0br);
				poly0verts[0] = box0tl;
				poly0verts[1] = box0tr;
				poly0verts[2] = box0br;
				poly0verts[3] = box0bl;
				poly1verts[0] = b.p0;
				poly1verts[1] = b.p1;
				poly1verts[2] = b.p2;
				
				int idx0 = (flipBodyOrder ? 1 : 0);
				int idx1 = (flipBodyOrder ? 0 : 1);
				getPolyVsPolyPenetrationInfo(req.contacts[idx0], a, poly0verts, 4, b, poly1verts, 3);
				getPolyVsPolyPenetrationInfo(req.contacts[idx1], b, poly1verts, 3, a, poly0verts, 4);
				
				req.updateWeightedContactDepth();
				
				//No contact points means one shape is fully inside the other
				if (req.contacts[0].numPoints == 0 && req.contacts[1].numPoints == 0)
				{
					req.deepContact = true;
				}
				
				req.hit = true;
				res = true;
			}
		}
		return res;
	}
	
	//Given two OBBs see if they are colliding and compute the resolution info if these points do
	public static boolean testOBBVsOBB(CollRequest req, CollPrimitive a, CollPrimitive b, boolean flipBodyOrder)
	{
		//Get the corners of both OBBs
		boolean res = true;
		a.getOBBVerts(box0tl, box0tr, box0bl, box0br);
		b.getOBBVerts(box1tl, box1tr, box1bl, box1br);
		
		if ((req.reqFlags & 0xff) == 0)
		{
			//Hit test only: check every edge pair for an intersection
			if (getLineSegmentIntersect(null, box0tl, box0tr, box1tl, box1tr)) req.hit = true;
			else if (getLineSegmentIntersect(null, box0tl, box0tr, box1tr, box1br)) req.hit = true;
			else if (getLineSegmentIntersect(null, box0tl, box0tr, box1br, box1bl)) req.hit = true;
			else if (getLineSegmentIntersect(null, box0tl, box0tr, box1bl, box1tl)) req.hit = true;
			else if (getLineSegmentIntersect(null, box0tr, box0br, box1tl, box1tr)) req.hit = true;
			else if (getLineSegmentIntersect(null, box0tr, box0br, box1tr, box1br)) req.hit = true;
			else if (getLineSegmentIntersect(null, box0tr, box0br, box1br, box1bl)) req.hit = true;
			else if (getLineSegmentIntersect(null, box0tr, box0br, box1bl, box1tl)) req.hit = true;
			else if (getLineSegmentIntersect(null, box0br, box0bl, box1tl, box1tr)) req.hit = true;
			else if (getLineSegmentIntersect(null, box0br, box0bl, box1tr, box1br)) req.hit = true;
			else if (getLineSegmentIntersect(null, box0br, box0bl, box1br, box1bl)) req.hit = true;
			else if (getLineSegmentIntersect(null, box0br, box0bl, box1bl, box1tl)) req.hit = true;
			else if (getLineSegmentIntersect(null, box0bl, box0tl, box1tl, box1tr)) req.hit = true;
			else if (getLineSegmentIntersect(null, box0bl, box0tl, box1tr, box1br)) req.hit = true;
			else if (getLineSegmentIntersect(null, box0bl, box0tl, box1br, box1bl)) req.hit = true;
			else if (getLineSegmentIntersect(null, box0bl, box0tl, box1bl, box1tl)) req.hit = true;
			else
			{
				//Check if one box is fully inside the other
				if (testPointVsOBB(a, b.p0))
				{
					req.inSolidSpace = true;
					req.hit = true;
				}
				else if (testPointVsOBB(b, a.p0))
				{
					req.inSolidSpace = true;
					req.hit = true;
				}
				else
				{
					req.hit = false; res = false;
				}
			}
		}
		else
		{
			//Penetration info is needed
			boolean coll = false;
			// Parallel edge pairs never report a crossing, so shapes touching only along a shared
			// line fall through to the containment checks.
			if (getLineSegmentIntersect(null, box0tl, box0tr, box1tl, box1tr)) coll = true;
			else if (getLineSegmentIntersect(null, box0tl, box0tr, box1tr, box1br)) coll = true;
			else if (getLineSegmentIntersect(null, box0tl, box0tr, box1br, box1bl)) coll = true;
			else if (getLineSegmentIntersect(null, box0tl, box0tr, box1bl, box1tl)) coll = true;
			else if (getLineSegmentIntersect(null, box0tr, box0br, box1tl, box1tr)) coll = true;
			else if (getLineSegmentIntersect(null, box0tr, box0br, box1tr, box1br)) coll = true;
			else if (getLineSegmentIntersect(null, box0tr, box0br, box1br, box1bl)) coll = true;
			else if (getLineSegmentIntersect(null, box0tr, box0br, box1bl, box1tl)) coll = true;
			else if (getLineSegmentIntersect(null, box0br, box0bl, box1tl, box1tr)) coll = true;
			else if (getLineSegmentIntersect(null, box0br, box0bl, box1tr, box1br)) coll = true;
			else if (getLineSegmentIntersect(null, box0br, box0bl, box1br, box1bl)) coll = true;
			else if (getLineSegmentIntersect(null, box0br, box0bl, box1bl, box1tl)) coll = true;
			else if (getLineSegmentIntersect(null, box0bl, box0tl, box1tl, box1tr)) coll = true;
			else if (getLineSegmentIntersect(null, box0bl, box0tl, box1tr, box1br)) coll = true;
			else if (getLineSegmentIntersect(null, box0bl, box0tl, box1br, box1bl)) coll = true;
			else if (getLineSegmentIntersect(null, box0bl, box0tl, box1bl, box1tl)) coll = true;
			
			if (!coll)
			{
				//Check if one box is fully inside the other
				if (testPointVsOBB(a, b.p0))
				{
					req.deepContact = true;
					req.inSolidSpace = true;
					req.hit = true;
				}
				else if (testPointVsOBB(b, a.p0))
				{
					req.deepContact = true;
					req.inSolidSpace = true;
					req.hit = true;
				}
				else
				{
					res = false;
				}
			}
			else
			{
				//Compute the penetration of each body into the other
				poly0verts[0] = box0tl;
				poly0verts[1] = box0tr;
				poly0verts[2] = box0br;
				poly0verts[3] = box0bl;
				poly1verts[0] = box1tl;
				poly1verts[1] = box1tr;
				poly1verts[2] = box1br;
				poly1verts[3] = box1bl;
				
				int idx0 = (flipBodyOrder ? 1 : 0);
				int idx1 = (flipBodyOrder ? 0 : 1);
				getPolyVsPolyPenetrationInfo(req.contacts[idx0], a, poly0verts, 4, b, poly1verts, 4);
				getPolyVsPolyPenetrationInfo(req.contacts[idx1], b, poly1verts, 4, a, poly0verts, 4);
				
				req.updateWeightedContactDepth();
				
				//No contact points means one box is fully inside the other
				if (req.contacts[0].numPoints == 0 && req.contacts[1].numPoints == 0)
				{
					req.deepContact = true;
				}
				
				req.hit = true;
			}
		}
		
		return res;
	}
	
	//Tests if OBB and Circle are colliding and computes the resolution info if requested
	public static boolean testOBBVsCircle(CollRequest req, CollPrimitive a, CollPrimitive b, boolean flipBodyOrder)
	{
		boolean res = true;
		
		//Colliding if any edge is within the radius or the circle center is inside
		a.getOBBVerts(box0tl, box0tr, box0bl, box0br);
		int[] c = b.p0;
		int r2 = b.r1;
		if ((req.reqFlags & 0xff) == 0)
		{
			if (getSqDistToLineSegment(box0tl, box0tr, c) <= r2) req.hit = true;
			else if (getSqDistToLineSegment(box0tr, box0br, c) <= r2) req.hit = true;
			else if (getSqDistToLineSegment(box0br, box0bl, c) <= r2) req.hit = true;
			else if (getSqDistToLineSegment(box0bl, box0tl, c) <= r2) req.hit = true;
			else
			{
				//Check if the circle center is inside the box
				if (testPointVsOBB(a, b.p0))
				{
					req.inSolidSpace = true;
					req.hit = true;
				}
				else
				{
					res = false;
				}
			}
		}
		else
		{
			//Penetration info is needed
			boolean coll = false;
			if (getSqDistToLineSegment(box0tl, box0tr, c) <= r2) coll = true;
			else if (getSqDistToLineSegment(box0tr, box0br, c) <= r2) coll = true;
			else if (getSqDistToLineSegment(box0br, box0bl, c) <= r2) coll = true;
			else if (getSqDistToLineSegment(box0bl, box0tl, c) <= r2) coll = true;
			else
			{
				//Check if one shape is fully inside the other
				if (testPointVsOBB(a, b.p0))
				{
					req.deepContact = true;
					req.inSolidSpace = true;
					req.hit = true;
				}
				else if (testPointVsCircle(b, a.p0))
				{
					req.deepContact = true;
					req.inSolidSpace = true;
					req.hit = true;
				}
				else
				{
					res = false;
				}
			}
			
			if (coll)
			{
				poly0verts[0] = box0tl;
				poly0verts[1] = box0tr;
				poly0verts[2] = box0br;
				poly0verts[3] = box0bl;
				
				int idx0 = (flipBodyOrder ? 1 : 0);
				// Only the box's slot is written. The circle's slot keeps its earlier contents,
				// and the check below reads both slots.
				getPolyVsCirclePenetrationInfo(req.contacts[idx0], a, poly0verts, 4, b);
				
				req.updateWeightedContactDepth();
				
				//No contact points means one shape is fully inside the other
				if (req.contacts[0].numPoints == 0 && req.contacts[1].numPoints == 0)
				{
					req.deepContact = true;
				}
				
				req.hit = true;
				res = true;
			}
		}
		return res;
	}
	
	//Tests if OBB and Triangle are colliding and computes the resolution info if requested
	public static boolean testOBBVsTriangle(CollRequest req, CollPrimitive a, CollPrimitive b, boolean flipBodyOrder)
	{
		boolean res = true;
		
		a.getOBBVerts(box0tl, box0tr, box0bl, box0br);
		if ((req.reqFlags & 0xff) == 0)
		{
			if (getLineSegmentIntersect(null, box0tl, box0tr, b.p0, b.p1)) {req.hit = true; res = true; }
			else if (getLineSegmentIntersect(null, box0tl, box0tr, b.p1, b.p2)) {req.hit = true; res = true; }
			else if (getLineSegmentIntersect(null, box0tl, box0tr, b.p2, b.p0)) {req.hit = true; res = true; }
			else if (getLineSegmentIntersect(null, box0tr, box0br, b.p0, b.p1)) {req.hit = true; res = true; }
			else if (getLineSegmentIntersect(null, box0tr, box0br, b.p1, b.p2)) {req.hit = true; res = true; }
			else if (getLineSegmentIntersect(null, box0tr, box0br, b.p2, b.p0)) {req.hit = true; res = true; }
			else if (getLineSegmentIntersect(null, box0br, box0bl, b.p0, b.p1)) {req.hit = true; res = true; }
			else if (getLineSegmentIntersect(null, box0br, box0bl, b.p1, b.p2)) {req.hit = true; res = true; }
			else if (getLineSegmentIntersect(null, box0br, box0bl, b.p2, b.p0)) {req.hit = true; res = true; }
			else if (getLineSegmentIntersect(null, box0bl, box0tl, b.p0, b.p1)) {req.hit = true; res = true; }
			else if (getLineSegmentIntersect(null, box0bl, box0tl, b.p1, b.p2)) {req.hit = true; res = true; }
			else if (getLineSegmentIntersect(null, box0bl, box0tl, b.p2, b.p0)) {req.hit = true; res = true; }
			else
			{
				//Check if one shape is fully inside the other
				if (testPointVsTriangle(b, a.p0))
				{
					req.inSolidSpace = true;
					req.hit = true; res = true;
				}
				else if (testPointVsOBB(a, b.p0))
				{
					req.inSolidSpace = true;
					req.hit = true; res = true;
				}
				else
				{
					req.hit = false; res = false;
				}
			}
		}
		else
		{
			//Penetration info is needed
			boolean coll = false;
			if (getLineSegmentIntersect(null, box0tl, box0tr, b.p0, b.p1)) coll = true;
			else if (getLineSegmentIntersect(null, box0tl, box0tr, b.p1, b.p2)) coll = true;
			else if (getLineSegmentIntersect(null, box0tl, box0tr, b.p2, b.p0)) coll = true;
			else if (getLineSegmentIntersect(null, box0tr, box0br, b.p0, b.p1)) coll = true;
			else if (getLineSegmentIntersect(null, box0tr, box0br, b.p1, b.p2)) coll = true;
			else if (getLineSegmentIntersect(null, box0tr, box0br, b.p2, b.p0)) coll = true;
			else if (getLineSegmentIntersect(null, box0br, box0bl, b.p0, b.p1)) coll = true;
			else if (getLineSegmentIntersect(null, box0br, box0bl, b.p1, b.p2)) coll = true;
			else if (getLineSegmentIntersect(null, box0br, box0bl, b.p2, b.p0)) coll = true;
			else if (getLineSegmentIntersect(null, box0bl, box0tl, b.p0, b.p1)) coll = true;
			else if (getLineSegmentIntersect(null, box0bl, box0tl, b.p1, b.p2)) coll = true;
			else if (getLineSegmentIntersect(null, box0bl, box0tl, b.p2, b.p0)) coll = true;
			else
			{
				//Check if one shape is fully inside the other
				if (testPointVsTriangle(b, a.p0))
				{
					req.deepContact = true;
					req.inSolidSpace = true;
					req.hit = true; res = true;
				}
				else if (testPointVsOBB(a, b.p0))
				{
					req.deepContact = true;
					req.inSolidSpace = true;
					req.hit = true; res = true;
				}
				else
				{
					res = false;
				}
			}
			
			if (coll)
			{
				poly0verts[0] = box0tl;
				poly0verts[1] = box0tr;
				poly0verts[2] = box0br;
				poly0verts[3] = box0bl;
				poly1verts[0] = b.p0;
				poly1verts[1] = b.p1;
				poly1verts[2] = b.p2;
				
				int idx0 = (flipBodyOrder ? 1 : 0);
				int idx1 = (flipBodyOrder ? 0 : 1);
				getPolyVsPolyPenetrationInfo(req.contacts[idx0], a, poly0verts, 4, b, poly1verts, 3);
				getPolyVsPolyPenetrationInfo(req.contacts[idx1], b, poly1verts, 3, a, poly0verts, 4);
				
				req.updateWeightedContactDepth();
				
				//No contact points means one shape is fully inside the other
				if (req.contacts[0].numPoints == 0 && req.contacts[1].numPoints == 0)
				{
					req.deepContact = true;
				}
				
				req.hit = true;
				res = true;
			}
		}
		return res;
	}
	
	//Tells if two circles are colliding and compute the resolution info if these points do
	public static boolean testCircleVsCircle(CollRequest req, CollPrimitive a, CollPrimitive b, boolean flipBodyOrder)
	{
		//Note: p0 is the center of each circle
		boolean res = true;
		
		if ((req.reqFlags & 0xff) == 0)
		{
			int d2 = VecMath.distsq2d(a.p0, b.p0);
			// Squared center distance is compared with (ra+rb)². Radii 1.0 and 2.0 give 9.0.
			int r2 = a.r0 + b.r0;
			r2 = (int)(((long)r2 * r2) >> 16);
			if (d2 <= r2) { req.hit = true; res = true; } else { res = false; }
		}
		else
		{
			//Normal from a to b
			tempPos[0] = b.p0[0] - a.p0[0];
			tempPos[1] = b.p0[1] - a.p0[1];
			// tempPos becomes the unit direction from a to b, and r is used as the center
			// distance.
			int r = VecMath.norm2d(tempPos, tempPos);
			int totalR = a.r0 + b.r0;
			if (r > totalR) return false;
			
			//Surface points of each circle along the normal
			tempPos2[0] = a.p0[0] + (int)(((long)(tempPos[0]) * a.r0) >> 16);
			tempPos2[1] = a.p0[1] + (int)(((long)(tempPos[1]) * a.r0) >> 16);
			tempPos3[0] = b.p0[0] + (int)(((long)(tempPos[0]) * -b.r0) >> 16);
			tempPos3[1] = b.p0[1] + (int)(((long)(tempPos[1]) * -b.r0) >> 16);
			
			//Check depth
			boolean deep = false;
			int d2 = VecMath.distsq2d(b.p0, tempPos2);
			// a's surface point can lie outside b only when a contains b (ra > dist + rb); the
			// second test catches b containing a. The separated case has already returned.
			if (d2 > b.r1) deep = true;
			else
			{
				d2 = VecMath.distsq2d(a.p0, tempPos3);
				if (d2 > a.r1) deep = true;
			}
			
			//If the contact is deep there is no sense in calculating anything else
			if (deep)
			{
				req.deepContact = true;
				req.inSolidSpace = true;
				req.hit = true; res = true;
			}
			else
			{
				//Distance between the points is what we're after
				int depth = VecMath.dist2d(tempPos2, tempPos3);
				
				//Now set up response.
				int idx0 = (flipBodyOrder ? 1 : 0);
				int idx1 = (flipBodyOrder ? 0 : 1);
				req.fpContactDepth = depth;
				CollContact c = req.contacts[idx0];
				c.numPoints = 1;
				c.fpDepth[0] = depth;
				c.deepest = 0;
				c.fpPointInside[0][0] = tempPos2[0];
				c.fpPointInside[0][1] = tempPos2[1];
				c.fpPointSurface[0][0] = tempPos3[0];
				c.fpPointSurface[0][1] = tempPos3[1];
				// a's slot gets the normal from b toward a, with its inside point on a and its
				// surface point on b. b's slot gets the reverse.
				c.fpNormal[0] = -tempPos[0];
				c.fpNormal[1] = -tempPos[1];
				c = req.contacts[idx1];
				c.numPoints = 1;
				c.fpDepth[0] = depth;
				c.deepest = 0;
				c.fpPointInside[0][0] = tempPos3[0];
				c.fpPointInside[0][1] = tempPos3[1];
				c.fpPointSurface[0][0] = tempPos2[0];
				c.fpPointSurface[0][1] = tempPos2[1];
				c.fpNormal[0] = tempPos[0];
				c.fpNormal[1] = tempPos[1];
				req.updateWeightedContactDepth();
				
				req.hit = true; res = true;
			}
		}
		return res;
	}
	
	//Tests a Circle and Triangle Primitive for collision
	public static boolean testCircleVsTriangle(CollRequest req, CollPrimitive a, CollPrimitive b, boolean flipBodyOrder)
	{
		boolean res = true;
		
		//Colliding if any edge is within the radius or the circle center is inside
		int[] c = a.p0;
		int r2 = a.r1;
		if ((req.reqFlags & 0xff) == 0)
		{
			if (getSqDistToLineSegment(b.p0, b.p1, c) <= r2) { req.hit = true; res = true; }
			else if (getSqDistToLineSegment(b.p1, b.p2, c) <= r2) { req.hit = true; res = true; }
			else if (getSqDistToLineSegment(b.p2, b.p0, c) <= r2) { req.hit = true; res = true; }
			else
			{
				//Check if the circle center is inside the triangle
				if (testPointVsTriangle(b, a.p0))
				{
					req.inSolidSpace = true;
					req.hit = true; res = true;
				}
				else
				{
					res = false;
				}
			}
		}
		else
		{
			//Penetration info is needed
			boolean coll = false;
			if (getSqDistToLineSegment(b.p0, b.p1, c) <= r2) coll = true;
			else if (getSqDistToLineSegment(b.p1, b.p2, c) <= r2) coll = true;
			else if (getSqDistToLineSegment(b.p2, b.p0, c) <= r2) coll = true;
			else
			{
				//Check if the circle center is inside the triangle
				if (testPointVsTriangle(b, a.p0))
				{
					req.deepContact = true;
					req.inSolidSpace = true;
					req.hit = true; res = true;
				}
				else
				{
					res = false;
				}
			}
			
			if (coll)
			{
				poly0verts[0] = b.p0;
				poly0verts[1] = b.p1;
				poly0verts[2] = b.p2;
				
				// The triangle is b here and is the only slot filled. With flip set, the triangle
				// was test()'s a, so it lands in contacts[0].
				int idx1 = (flipBodyOrder ? 0 : 1);
				getPolyVsCirclePenetrationInfo(req.contacts[idx1], b, poly0verts, 3, a);
				
				req.updateWeightedContactDepth();
				
				//No contact points means one shape is fully inside the other
				if (req.contacts[0].numPoints == 0 && req.contacts[1].numPoints == 0)
				{
					req.deepContact = true;
				}
				
				req.hit = true;
				res = true;
			}
		}
		return res;
	}
	
	//Tests two triangles for collision
	public static boolean testTriangleVsTriangle(CollRequest req, CollPrimitive a, CollPrimitive b, boolean flipBodyOrder)
	{
		boolean res = true;
		if ((req.reqFlags & 0xff) == 0)
		{
			if (getLineSegmentIntersect(null, a.p0, a.p1, b.p0, b.p1)) req.hit = true;
			else if (getLineSegmentIntersect(null, a.p0, a.p1, b.p1, b.p2)) req.hit = true;
			else if (getLineSegmentIntersect(null, a.p0, a.p1, b.p2, b.p0)) req.hit = true;
			else if (getLineSegmentIntersect(null, a.p1, a.p2, b.p0, b.p1)) req.hit = true;
			else if (getLineSegmentIntersect(null, a.p1, a.p2, b.p1, b.p2)) req.hit = true;
			else if (getLineSegmentIntersect(null, a.p1, a.p2, b.p2, b.p0)) req.hit = true;
			else if (getLineSegmentIntersect(null, a.p2, a.p0, b.p0, b.p1)) req.hit = true;
			else if (getLineSegmentIntersect(null, a.p2, a.p0, b.p1, b.p2)) req.hit = true;
			else if (getLineSegmentIntersect(null, a.p2, a.p0, b.p2, b.p0)) req.hit = true;
			else
			{
				//Check if one triangle is fully inside the other
				if (testPointVsTriangle(a, b.p0))
				{
					req.inSolidSpace = true;
					req.hit = true;
				}
				else if (testPointVsTriangle(b, a.p0))
				{
					req.inSolidSpace = true;
					req.hit = true;
				}
				else
				{
					req.hit = false; res = false;
				}
			}
		}
		else
		{
			//Penetration info is needed
			boolean coll = false;
			if (getLineSegmentIntersect(null, a.p0, a.p1, b.p0, b.p1)) coll = true;
			else if (getLineSegmentIntersect(null, a.p0, a.p1, b.p1, b.p2)) coll = true;
			else if (getLineSegmentIntersect(null, a.p0, a.p1, b.p2, b.p0)) coll = true;
			else if (getLineSegmentIntersect(null, a.p1, a.p2, b.p0, b.p1)) coll = true;
			else if (getLineSegmentIntersect(null, a.p1, a.p2, b.p1, b.p2)) coll = true;
			else if (getLineSegmentIntersect(null, a.p1, a.p2, b.p2, b.p0)) coll = true;
			else if (getLineSegmentIntersect(null, a.p2, a.p0, b.p0, b.p1)) coll = true;
			else if (getLineSegmentIntersect(null, a.p2, a.p0, b.p1, b.p2)) coll = true;
			else if (getLineSegmentIntersect(null, a.p2, a.p0, b.p2, b.p0)) coll = true;
			else
			{
				//Check if one triangle is fully inside the other
				if (testPointVsTriangle(a, b.p0))
				{
					req.deepContact = true;
					req.inSolidSpace = true;
					req.hit = true;
				}
				else if (testPointVsTriangle(b, a.p0))
				{
					req.deepContact = true;
					req.inSolidSpace = true;
					req.hit = true;
				}
				else
				{
					res = false;
				}
			}
			
			if (coll)
			{
				poly0verts[0] = a.p0;
				poly0verts[1] = a.p1;
				poly0verts[2] = a.p2;
				poly1verts[0] = b.p0;
				poly1verts[1] = b.p1;
				poly1verts[2] = b.p2;
				
				int idx0 = (flipBodyOrder ? 1 : 0);
				int idx1 = (flipBodyOrder ? 0 : 1);
				getPolyVsPolyPenetrationInfo(req.contacts[idx0], a, poly0verts, 3, b, poly1verts, 3);
				getPolyVsPolyPenetrationInfo(req.contacts[idx1], b, poly1verts, 3, a, poly0verts, 3);
				
				req.updateWeightedContactDepth();
				
				//No contact points means one triangle is fully inside the other
				if (req.contacts[0].numPoints == 0 && req.contacts[1].numPoints == 0)
				{
					req.deepContact = true;
				}
				
				req.hit = true;
			}
		}
		return res;
	}
}
