package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A vehicle driving along a road section in the road's direction, from the upstream tunnel to the
 * downstream one, where it drives in and is removed. It brakes for things in its way, stops for
 * good once damaged, and tells its road when it goes (arrived, culled or destroyed) so the road
 * can keep its traffic counts.
 */
public class ObjMovingCar extends ObjInteractive
{
	public static RoadManager roadManager = null;

	public static final int cfpDriveSpeed = FixedPoint.stringToFP("12");
	public static final int cfpAccelleration = FixedPoint.stringToFP("10");
	public static final int cfpScanDistance = FixedPoint.stringToFP("6");
	public static final int cfpMaxDriveHeight = FixedPoint.stringToFP("1");

	public RoadSection road;
	public boolean dirRight;
	public boolean stopped;
	public boolean reachedEnd;
	public boolean culled;

	// spawn() hands these to initNewObj, which takes no arguments
	private static boolean spawnDirRight;
	private static RoadSection spawnRoad;

	public ObjMovingCar()
	{
		super();
	}

	public void reset()
	{
		super.reset();
		road = null;
		stopped = false;
		reachedEnd = false;
		culled = false;
	}

	/**
	 * Puts a car of the given vehicle type on a road at pos (a tunnel mouth when tunnel is given).
	 */
	public static ObjMovingCar spawn(int type, int[] pos, boolean dirRight, ObjTunnel tunnel, RoadSection road)
	{
		ObjMovingCar car = (ObjMovingCar)world.allocateGameObj(8);
		spawnDirRight = dirRight;
		spawnRoad = road;
		car.initNewObj(pos, null, type);
		return car;
	}

	public void initNewObj()
	{
		super.initNewObj();

		road = spawnRoad;
		dirRight = spawnDirRight;
		facingRight = dirRight;
		canRest = false;
		atRest = false;
		setAIState(3);
	}

	/**
	 * Driving.
	 */
	protected void aiUpdateStateWander()
	{
		if (stopped)
		{
			setAIState(2);
			return;
		}

		int dt = GameApp.fp_deltatime;
		facingRight = dirRight;

		int fpTarget = dirRight ? cfpDriveSpeed : -cfpDriveSpeed;
		if (isPathBlocked())
			fpTarget = 0;

		if (getHeightAboveGround(true, false, false) < cfpMaxDriveHeight)
		{
			fpVel[0] = GameLogic.moveValue(fpVel[0], fpTarget, (int)(((long)cfpAccelleration * dt) >> 16));
			wakeFromRest();
		}

		// drove into the far tunnel
		if (road != null && (dirRight ? (fpPos[0] >= road.fpRight) : (fpPos[0] <= road.fpLeft)))
		{
			reachedEnd = true;
			requestDelete();
		}
	}

	/**
	 * Something solid (the player, a building, a loose object, another car or a tank) just ahead.
	 */
	private boolean isPathBlocked()
	{
		CollPrimitive cp = collBody.primRough;
		if (dirRight)
		{
			tempPos[0] = cp.pmax[0];
			tempPos2[0] = cp.pmax[0] + cfpScanDistance;
		}
		else
		{
			tempPos[0] = cp.pmin[0] - cfpScanDistance;
			tempPos2[0] = cp.pmin[0];
		}
		tempPos[1] = cp.pmin[1];
		tempPos2[1] = cp.pmax[1] - FixedPoint.cfpOne;

		int count = world.gatherObjectsInAABB(foundObjList, tempPos, tempPos2, 30);
		for (int i = 0; i < count; ++i)
		{
			GameObj obj = foundObjList[i];
			if (obj == this)
				continue;
			switch (obj.objClass)
			{
			case 0:
			case 2:
			case 3:
			case 8:
			case 14:
				return true;
			}
		}
		return false;
	}

	protected void onDamageStateChanged(boolean deadNow)
	{
		stopped = true;
		canRest = true;
		super.onDamageStateChanged(deadNow);
	}

	public void forceCull()
	{
		culled = true;
		super.forceCull();
	}

	public void requestDelete()
	{
		if (!deleted && road != null)
		{
			road.notifyVehicleDeleted(this, culled, reachedEnd);
			road = null;
		}
		super.requestDelete();
	}

	public void saveState(DataOutputStream dos) throws IOException
	{
		super.saveState(dos);
		dos.writeInt(roadManager.getRoadSectionIndex(road));
		dos.writeInt(dirRight ? 1 : 0);
		dos.writeInt(stopped ? 1 : 0);
		dos.writeInt(reachedEnd ? 1 : 0);
		dos.writeInt(culled ? 1 : 0);
	}

	public void loadState(DataInputStream dis) throws IOException
	{
		super.loadState(dis);
		road = roadManager.getRoadSectionByIndex(dis.readInt());
		dirRight = dis.readInt() != 0;
		stopped = dis.readInt() != 0;
		reachedEnd = dis.readInt() != 0;
		culled = dis.readInt() != 0;
	}
}
