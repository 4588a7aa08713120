/*
 * Holds an object's collision shape: up to six primitives transformed from shared source
 * primitives, plus a rough axis-aligned box around them all. initInstance binds the sources and
 * calls refresh, which rebuilds the instances and the rough box for a position, rotation, scale
 * and flip. The tile-map, body, ray and line tests then run against the instances. All of them
 * except collTestBooleanLine reject cheaply on the rough box first.
 */
package com.elvalia.game;

public class CollBody
{
	public static final int eMaxPrims = 6;
	public int numPrims;
	public CollPrimitive[] primSource, primInstance;
	public CollPrimitive primRough;
	public boolean outOfBounds;
	/**
	 * Instances are allocated once here, so a source array passed to initInstance must have at
	 * most eMaxPrims entries.
	 */
	public CollBody()
	{
		primInstance = new CollPrimitive[eMaxPrims];
		for (int i = 0; i < eMaxPrims; i++)
			primInstance[i] = new CollPrimitive();
		primRough = new CollPrimitive();
		reset();
	}
	public void reset()
	{
		numPrims = 0;
		primSource = null;
		primRough.primType = CollPrimitive.ePrimAABB;
		outOfBounds = false;
	}
	public void initInstance(CollPrimitive[] transform,GameObj params)
	{
		initInstance(transform, params.fpPos, params.fpRot, params.fpScale, !params.facingRight);
	}
	public void initInstance(CollPrimitive[] transform,int[] pos,int rot,int scale,boolean flip)
	{
		primSource = transform;
		numPrims = primSource.length;
		for (int i = 0; i < numPrims; i++)
		{
			primInstance[i].primType = primSource[i].primType;
		}
		refresh(pos,rot,scale,flip);
	}
	/**
	 * The bounds start at pos itself, so the rough box always contains the position. For example,
	 * pos (100, 100) with one primitive spanning 110..120 gives a rough box of 100..120.
	 */
	public void refresh(int[] pos,int rot,int scale,boolean flip)
	{
		int minX = pos[0], maxX = pos[0];
		int minY = pos[1], maxY = pos[1];
		for (int i = 0; i < numPrims; i++)
		{
			CollPrimitive instance = primInstance[i];
			instance.transform(primSource[i], pos,rot,scale,flip);
			int[] pmin = instance.pmin;
			int[] pmax = instance.pmax;
			if (minX >= pmin[0])
				minX = pmin[0];
			if (minY >= pmin[1])
				minY = pmin[1];
			if (maxX <= pmax[0])
				maxX = pmax[0];
			if (maxY <= pmax[1])
				maxY = pmax[1];
		}
		outOfBounds = ((minX < 0) || (minY < 0) || (maxX >= TiledLevel.fpWorldMaxX) || (maxY >= TiledLevel.fpWorldMaxY));
		primRough.pmin[0] = minX;
		primRough.pmax[0] = maxX;
		primRough.pmin[1] = minY;
		primRough.pmax[1] = maxY;
		primRough.r0 = (maxX - minX) >> 1;
		primRough.r1 = (maxY - minY) >> 1;
		primRough.p0[0] = (minX + maxX) / 2;
		primRough.p0[1] = (minY + maxY) / 2;
		// Repairs a centre whose sum overflowed. With minX = maxX = 1500000000 the sum wraps and
		// halves to -647483648; clearing the sign bit restores 1500000000.
		primRough.p0[0] = (primRough.p0[0] < -536870912) ? primRough.p0[0] & Integer.MAX_VALUE : primRough.p0[0];
		primRough.p0[1] = (primRough.p0[1] < -536870912) ? primRough.p0[1] & Integer.MAX_VALUE : primRough.p0[1];
	}
	/**
	 * Debug drawing is not supported; does nothing.
	 * @param colParts
	 * @param colRough
	 * @param persist
	 */
	public void debugDraw(int colParts,int colRough,boolean persist)
	{
	}
	/**
	 * Returns false without testing when the body leaves the world bounds.
	 */
	public boolean collTestTileMap(CollRequest req)
	{
		if (outOfBounds)
			return false;
		TiledLevel tl = GameScreen.tiledLevel;
		if (!tl.collTestAABB(req, primRough.pmin[0], primRough.pmin[1], primRough.pmax[0], primRough.pmax[1], true, true))
			return false;
		// For a single box primitive that matches the rough box and a request wanting no contact
		// data (low 8 flag bits clear), the rough-box hit stands as the result.
		if ((numPrims == 1) && (primInstance[0].primType == CollPrimitive.ePrimAABB) &&
			(req.reqFlags & 0xff) == 0 &&
			primInstance[0].pmin[0] == primRough.pmin[0] && primInstance[0].pmin[1] == primRough.pmin[1] &&
			primInstance[0].pmax[0] == primRough.pmax[0] && primInstance[0].pmax[1] == primRough.pmax[1])
		{
			req.hit = true;
			return true;
		}
		if (req.inSolidSpace)
		{
			req.hit = true;
			return true;
		}
		// Bitwise | rather than || keeps every primitive's test running after one hits; an unknown
		// primType adds nothing.
		boolean result = false;
		for (int i = 0; i < numPrims; i++)
		{
			CollPrimitive instance = primInstance[i];
			switch (instance.primType)
			{
			case CollPrimitive.ePrimAABB: // axis-aligned box
				result = result | tl.collTestAABB(req, instance.pmin[0],instance.pmin[1],instance. pmax[0], instance.pmax[1], false, false);
				break;
			case CollPrimitive.ePrimOBB: // oriented box
				result = result | tl.collTestOBB(req, instance);
				break;
			case CollPrimitive.ePrimCircle: // circle
				result = result | tl.collTestCircle(req, instance.p0[0], instance.p0[1], instance.r0);
				break;
			case CollPrimitive.ePrimTriangle: // triangle
				result = result | tl.collTestTriangle(req, instance.p0, instance.p1, instance.p2);
				break;
			}
		}
		return result; 
	}
	public static CollRequest tempReq = new CollRequest();
	/**
	 * When the low 8 request flag bits are clear, the first overlapping pair ends the test.
	 * Otherwise each hit whose static tempReq recorded a non-deep contact adds its contacts to
	 * req. req.hit is set even when no contacts are added.
	 */
	public boolean collTest(CollRequest req,CollBody second)
	{
		CollPrimitive collBox = primRough;
		CollPrimitive collBox2 = second.primRough;
		if ((collBox.pmin[0] > collBox2.pmax[0]) || (collBox.pmax[0] < collBox2.pmin[0]) ||
				(collBox.pmin[1] > collBox2.pmax[1]) || (collBox.pmax[1] < collBox2.pmin[1]))
			return false;
		boolean result = false;
		tempReq.set(req.reqFlags,req.typeFlags,req.ignoreObjID);
		boolean booleanTest = ((req.reqFlags & 0xff) == 0);
		for (int j = 0; j < numPrims; j++)
		{
			CollPrimitive p = primInstance[j];
			int[] pmin = p.pmin;
			int[] pmax = p.pmax;
			if ((pmin[0] > collBox2.pmax[0]) || (pmax[0] < collBox2.pmin[0]) || (pmin[1] > collBox2.pmax[1]) || (pmax[1] < collBox2.pmin[1]))
				continue;
			for (int i = 0; i < second.numPrims; i++)
			{
				CollPrimitive q = second.primInstance[i];
				if (CollPrimitive.test(tempReq, p, q))
				{
					req.hit = true;
					result = true;
					if (booleanTest)
						return true;
					if (!tempReq.hit || tempReq.deepContact)
						continue;
					tempReq.addContactsTo(req);
				}
			}
		}
		return result;
	}
	/**
	 * Skips the body when the segment's bounding box misses the rough box. It also skips when flag
	 * 0x20000 is set and an earlier hit's y is above the box's minimum. Primitives work on
	 * tempReq, and each success copies it back to req.
	 */
	public boolean collTestRay(CollRequest req,int[] start,int[] end)
	{
		CollPrimitive collBox = primRough;
		int x0 = (start[0] < end[0]) ? start[0] : end[0];
		int y0 = (start[1] < end[1]) ? start[1] : end[1];
		int x1 = (start[0] > end[0]) ? start[0] : end[0];
		int y1 = (start[1] > end[1]) ? start[1] : end[1];
		if (x0 > collBox.pmax[0] || x1 < collBox.pmin[0] || y0 > collBox.pmax[1] || y1 < collBox.pmin[1] ||
			((req.reqFlags & 0x20000) != 0 && req.hit && req.fpHitPos[1] < collBox.pmin[1]))
			return false;
		boolean booleanTest = ((req.reqFlags & 0xff) == 0);
		boolean result = false;
		req.copyTo(tempReq);
		for (int i = 0; i < numPrims; i++)
		{
			CollPrimitive p = primInstance[i];
			if (booleanTest)
			{
				if (p.testLineBoolean(start, end))
				{
					tempReq.copyTo(req);
					return true;
				}
			}
			else if (p.testRay(tempReq, start, end))
			{
				result = true;
				tempReq.copyTo(req);
			}
		}
		return result;
	}
	/**
	 * Tests every primitive without a rough-box check and stops at the first hit.
	 */
	public boolean collTestBooleanLine(int[] start,int[] end)
	{
		boolean result = false;
		for (int i = 0; i < numPrims; i++)
		{
			CollPrimitive p = primInstance[i];
			if (p.testLineBoolean(start, end))
			{
				result = true;
				break;
			}
		}
		return result;
	}
}
