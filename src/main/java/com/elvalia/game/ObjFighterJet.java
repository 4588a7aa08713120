package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.lib.sys.VecMath;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The fighter jet PlaneManager sends at a player who flies too high: it crosses the screen
 * towards the player at a fixed height, fires rockets while the player is ahead of it and in
 * range, and is removed once it has flown far enough past. Sub-type 1 is an elite jet that fires
 * faster.
 */
public class ObjFighterJet extends ObjPlane
{
	public static final int cfpScale = 0x10000;
	public static final int cfpMaxSpeed = FixedPoint.stringToFP("40");
	public static final int cPoints = 2500;
	public static final int cfpHealthForKilling = FixedPoint.stringToFP("25");
	public static final int cEliteTint = 0xff4040;

	public static final int cfpFirstShotTime = FixedPoint.stringToFP("0.5");
	public static final int cfpShotTime = FixedPoint.stringToFP("1.2");
	public static final int cfpShotTimeElite = FixedPoint.stringToFP("0.6");
	public static final int cfpShotRange = FixedPoint.stringToFP("60");
	public static final int cfpMinShootDot = FixedPoint.stringToFP("0.8");

	/**
	 * How far past the player (along x) the jet goes before it is removed.
	 */
	public static final int cfpLeaveDistance = FixedPoint.stringToFP("100");

	public int fpShotTimer;

	public ObjFighterJet()
	{
		super();
	}

	public void reset()
	{
		super.reset();
		fpShotTimer = 0;
	}

	public void initNewObj()
	{
		initPlaneCommon(AnimData.eAnimSetFighterJet, cfpScale, cfpMaxSpeed, cPoints, cfpHealthForKilling,
				(subType == 1) ? cEliteTint : 0, true);
		fpShotTimer = cfpFirstShotTime;
	}

	protected void updateShooting()
	{
		if (fpShotTimer > 0)
		{
			fpShotTimer -= GameApp.fp_deltatime;
			return;
		}

		int[] target = game.player.fpPos;
		tempPos[0] = target[0] - fpPos[0];
		tempPos[1] = target[1] - fpPos[1];
		int dist = VecMath.norm2d(tempPos, tempPos);
		if (dist > cfpShotRange)
			return;

		// only at a player in front of the nose
		int dot = facingRight ? tempPos[0] : -tempPos[0];
		if (dot < cfpMinShootDot)
			return;

		ObjRocket.spawn(ObjRocket.eTypeFighterJet, fpPos, tempPos, uid);
		fpShotTimer = (subType == 1) ? cfpShotTimeElite : cfpShotTime;
	}

	public void process()
	{
		super.process();

		if (deleted)
			return;

		// gone far enough past the player: leave
		int dx = fpPos[0] - game.player.fpPos[0];
		boolean past = facingRight ? (dx > cfpLeaveDistance) : (-dx > cfpLeaveDistance);
		if (past)
			requestDelete();
	}

	public void saveState(DataOutputStream dos) throws IOException
	{
		super.saveState(dos);
		dos.writeInt(fpShotTimer);
	}

	public void loadState(DataInputStream dis) throws IOException
	{
		super.loadState(dis);
		fpShotTimer = dis.readInt();
	}
}
