/*
 * Simulates one link of a chain hung from the static root player, as a rigid segment whose start,
 * centre and end are 16.16 fixed-point values and whose rotation wraps at 0x1000000. Each step
 * runs three passes. updateMovementFirstPass saves the old state and eases the collapse scale and
 * link length. updateMovementSecondPass pins the start to the parent's end or the root's attach
 * point, sums torques, integrates rotation and rebuilds the centre and end.
 * updateMovementThirdPass pulls the end onto the child's start or the claw and rebuilds the start
 * and rotation backwards.
 */
package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.lib.sys.VecMath;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ChainLink
{
	public ChainLink parent, child;

	public int[] fpPosStart = new int[2];
	public int[] fpPosEnd = new int[2];
	public int[] fpPosCentre = new int[2];
	public int[] fpDir = new int[2];
	public int[] fpOldPosStart = new int[2];
	public int[] fpOldPosEnd = new int[2];
	public int[] fpOldPosCentre = new int[2];
	public int[] fpVelStart = new int[2];
	public int[] fpOldVelStart = new int[2];
	public int fpLinkLen, fpFullLinkLen;
	public int fpRot, fpRotSpeed;
	public int fpTotalTorque;
	public boolean collapse;
	public int fpCollapseScale;

	public int fpChainPositionFraction;

	/**
	 * Shared by every link and read by init and the movement passes, so it must be set before the
	 * first link is initialised.
	 */
	public static ObjPlayer root;

	public int tempSwipeScaleFactor;

	public ChainLink()
	{
		reset();
	}

	public void reset()
	{
		parent = null;
		child = null;
		fpPosStart[0] = fpPosStart[1] = 0;
		fpPosEnd[0] = fpPosEnd[1] = 0;
		fpPosCentre[0] = fpPosCentre[1] = 0;
		fpDir[0] = 0; fpDir[1] = 65536;
		fpOldPosStart[0] = fpOldPosStart[1] = 0;
		fpOldPosEnd[0] = fpOldPosEnd[1] = 0;
		fpOldPosCentre[0] = fpOldPosCentre[1] = 0;
		fpVelStart[0] = fpVelStart[1] = 0;
		fpOldVelStart[0] = fpOldVelStart[1] = 0;
		fpLinkLen = fpFullLinkLen = 0;
		fpRot = fpRotSpeed = 0;
		fpTotalTorque = 0;
		collapse = false;
		fpCollapseScale = 65536;
	}

	/**
	 * Lays the link out straight along +y from its attach point. With the parent's end at (0, 100)
	 * and a length of L, the start is (0, 100), the centre is (0, 100 + L/2) and the end is (0,
	 * 100 + L). The parent must already be initialised because its end is copied. Old values equal
	 * the new ones and the velocities are zero, so the link starts at rest.
	 */
	public void init(ChainLink fchainParent, ChainLink fchainChild, int fpFraction)
	{
		parent = fchainParent;
		child = fchainChild;
		fpLinkLen = fpFullLinkLen = ObjPlayer.cfpLinkLength;
		if (parent == null)
		{
			root.getChainAttachPoint(fpPosStart);
		}
		else
		{
			fpPosStart[0] = parent.fpPosEnd[0];
			fpPosStart[1] = parent.fpPosEnd[1];
		}
		fpPosEnd[0] = fpPosStart[0];
		fpPosEnd[1] = fpPosStart[1] + fpLinkLen;
		fpPosCentre[0] = fpPosStart[0];
		fpPosCentre[1] = fpPosStart[1] + (fpLinkLen >> 1);
		fpDir[0] = 0; fpDir[1] = 65536;
		fpOldPosStart[0] = fpPosStart[0];
		fpOldPosStart[1] = fpPosStart[1];
		fpOldPosEnd[0] = fpPosEnd[0];
		fpOldPosEnd[1] = fpPosEnd[1];
		fpOldPosCentre[0] = fpPosCentre[0];
		fpOldPosCentre[1] = fpPosCentre[1];
		fpVelStart[0] = fpVelStart[1] = 0;
		fpOldVelStart[0] = fpOldVelStart[1] = 0;
		fpRot = fpRotSpeed = fpTotalTorque = 0;
		collapse = false; fpCollapseScale = 65536;
		tempSwipeScaleFactor = 65536;
		fpChainPositionFraction = fpFraction;
	}

	public static final int cfpCollapseRate = 4194304;
	public static final int cfpExpandRate = 4194304;
	public static final int cfpExpandRateSlow = 1572864;
	public static final int cfpMinSwipeSpeed = 655360;
	/**
	 * Saves the old fields, which the second pass needs for acceleration. It then moves
	 * fpCollapseScale towards 0 while collapse is set, and back towards 65536 otherwise, in steps
	 * of rate * fpDT >> 16. With fpDT = 1092 a collapse step is 69888, more than the whole range,
	 * so the link collapses in one call. A slow-expand step is 26208, so expanding takes three
	 * calls.
	 */
	public void updateMovementFirstPass()
	{
		int fpDT = GameApp.fp_deltatime;
		fpOldPosStart[0] = fpPosStart[0];
		fpOldPosStart[1] = fpPosStart[1];
		fpOldPosEnd[0] = fpPosEnd[0];
		fpOldPosEnd[1] = fpPosEnd[1];
		fpOldPosCentre[0] = fpPosCentre[0];
		fpOldPosCentre[1] = fpPosCentre[1];
		fpOldVelStart[0] = fpVelStart[0];
		fpOldVelStart[1] = fpVelStart[1];
		if (collapse)
		{
			if (fpCollapseScale > 0)
			{
				fpCollapseScale -= (int)(((long)cfpCollapseRate * (long)fpDT) >> 16);
				fpCollapseScale = (fpCollapseScale > 0) ? fpCollapseScale : 0;
				if (fpCollapseScale == 0)
				{
					fpRot = 0;
					fpRotSpeed = 0;
				}
			}
		}
		else
		{
			if (fpCollapseScale < 65536)
			{
				int fpRate = (root.chainSlowExpand) ? cfpExpandRateSlow : cfpExpandRate;
				fpCollapseScale += (int)(((long)fpRate * (long)fpDT) >> 16);
				fpCollapseScale = (fpCollapseScale < 65536) ? fpCollapseScale : 65536;
			}
		}
		// Maps the scale 0..65536 onto cfpCollapseMinScale..65536, so the link never shrinks below
		// that fraction of its full length; a scale of 32768 gives about 0.55.
		int fpCollapseMultiplier = (int)((((long)65536 - (long)cfpCollapseMinScale) * (long)fpCollapseScale) >> 16) + cfpCollapseMinScale;
		fpLinkLen = (int)(((long)fpFullLinkLen * (long)fpCollapseMultiplier) >> 16);

		// wrap the rotation into the signed range around zero
		int fpReflectedRot = (fpRot + 8388608) & 0xffffff;
		fpReflectedRot -= 8388608;
		boolean reflSign = (fpReflectedRot > 0);
		boolean fpSwipeSign = (GameScreen.game.fpSwipeDir[0] < 0);
		if (reflSign == fpSwipeSign)
		{
			// reduce the swipe torque the further the chain is already rotated
			fpReflectedRot = (fpReflectedRot > 0) ? fpReflectedRot : -fpReflectedRot;
			// The cut reaches the whole torque at 30 * 65536 = 1966080, less than a quarter turn;
			// at 983040 the factor is 32768, half the torque.
			int fpSubtract = fpReflectedRot / 30;
			fpSubtract = (fpSubtract < 65536) ? fpSubtract : 65536;
			tempSwipeScaleFactor = 65536 - fpSubtract;
		}
		else
		{
			tempSwipeScaleFactor = 65536;
		}
	}

	public static final int cfpAirDrag = FixedPoint.stringToFP("3");
	public static final int cfpChainGravity = FixedPoint.stringToFP("200");
	public static final int cfpTorqueScale = FixedPoint.stringToFP("0.083");
	public static final int cfpRotDamping = FixedPoint.stringToFP("0.9375");
	public static final int cfpCollapseMinScale = FixedPoint.stringToFP("0.1");
	public static final int cfpSwipeTorqueScale = FixedPoint.stringToFP("24");
	/**
	 * Adds the 2D cross product of the lever arm (point minus centre) and the force, so a force
	 * along the arm adds nothing and the sign gives the turn direction.
	 */
	private void applyTorque(int[] fpForce, int[] fpPos, int[] fpCentre)
	{
		tqTempPos[0] = fpPos[0] - fpCentre[0];
		tqTempPos[1] = fpPos[1] - fpCentre[1];
		int fpTorque = (int)(((long)tqTempPos[0] * (long)fpForce[1]) >> 16) -
			(int)(((long)tqTempPos[1] * (long)fpForce[0]) >> 16);
		fpTotalTorque += fpTorque;
	}
	/**
	 * Torque comes from the start point's acceleration, gravity at the end, the swipe at the end
	 * and air drag at the end, all taken about the centre. The parent's fpPosEnd is read, so a
	 * parent updated earlier in this pass hands its new end down.
	 */
	public void updateMovementSecondPass()
	{
		int fpDT = GameApp.fp_deltatime;
		int fpInvDT = GameLogic.fpInvDeltaTime;

		if (parent == null)
			root.getChainAttachPoint(tempPos);
		else
		{
			tempPos[0] = parent.fpPosEnd[0];
			tempPos[1] = parent.fpPosEnd[1];
		}
		// Velocity is the attach point's movement times the inverse time step, and acceleration is
		// its change from fpOldVelStart. fpPosStart moves only afterwards, so this difference is
		// still available.
		fpVelStart[0] = (tempPos[0] - fpPosStart[0]);
		fpVelStart[1] = (tempPos[1] - fpPosStart[1]);
		fpVelStart[0] = (int)(((long)fpVelStart[0] * (long)fpInvDT) >> 16);
		fpVelStart[1] = (int)(((long)fpVelStart[1] * (long)fpInvDT) >> 16);

		fpAcc[0] = fpVelStart[0] - fpOldVelStart[0];
		fpAcc[1] = fpVelStart[1] - fpOldVelStart[1];
		fpAcc[0] = (int)(((long)fpAcc[0] * (long)fpInvDT) >> 16);
		fpAcc[1] = (int)(((long)fpAcc[1] * (long)fpInvDT) >> 16);
		applyTorque(fpAcc, fpPosStart, fpPosCentre);

		fpPosStart[0] = tempPos[0];
		fpPosStart[1] = tempPos[1];

		tempPos[0] = 0; tempPos[1] = cfpChainGravity;
		applyTorque(tempPos, fpPosEnd, fpPosCentre);

		if (GameScreen.game.fpSwipeSpeed > cfpMinSwipeSpeed)
		{
			int fpSwipeTorque = cfpSwipeTorqueScale >> 1;
			fpSwipeTorque = (int)(((long)(fpSwipeTorque) * (long)tempSwipeScaleFactor) >> 16);
			tempPos[0] = (int)(((long)GameScreen.game.fpSwipeVel[0] * (long)fpSwipeTorque) >> 16);
			tempPos[1] = (int)(((long)GameScreen.game.fpSwipeVel[1] * (long)fpSwipeTorque) >> 16);
			applyTorque(tempPos, fpPosEnd, fpPosCentre);
		}

		// The 16-unit threshold keeps a near-zero velocity from being normalised. The return of
		// norm2d is used as the speed and tempPos as its direction, and the drag then scales with
		// speed squared times fpDT.
		if (fpVelStart[0] <= -16 || fpVelStart[0] >= 16 ||
			fpVelStart[1] <= -16 || fpVelStart[1] >= 16)
		{
		  // air drag opposes the velocity and grows with the square of the speed
		  int fpSpeed = VecMath.norm2d(tempPos, fpVelStart);
		  tempPos[0] = -tempPos[0];
		  tempPos[1] = -tempPos[1];
		  fpSpeed = ((int)(((long)fpSpeed * (long)fpSpeed) >> 16));
		  fpSpeed = (int)(((long)fpSpeed * (long)cfpAirDrag) >> 16);
		  fpSpeed = (int)(((long)fpSpeed * (long)fpDT) >> 16);
		  tempPos[0] = (int)(((long)tempPos[0] * (long)fpSpeed) >> 16);
		  tempPos[1] = (int)(((long)tempPos[1] * (long)fpSpeed) >> 16);
		  applyTorque(tempPos, fpPosEnd, fpPosCentre);
		}

		fpTotalTorque = (int)(((long)fpTotalTorque * (long)cfpTorqueScale) >> 16);
		// A fully collapsed link holds no rotation. Otherwise spin is integrated by fpDT, wrapped
		// to 24 bits and damped by 0.9375 per call.
		if (fpCollapseScale == 0)
		{
			fpRotSpeed = 0;
			fpRot = 0;
		}
		else
		{
			fpRotSpeed += fpTotalTorque;
			fpRot += (int)(((long)fpRotSpeed * (long)fpDT) >> 16);
			fpRot &= 0xffffff;
			if (!root.chainAffectedByCollision)
				attemptFixUnravel();
			fpRotSpeed = (int)((long)fpRotSpeed * (long)cfpRotDamping >> 16);
		}
		fpTotalTorque = 0;
		
		int f;
		f = fpRot;
		// Direction is (-sin, cos), the second lookup shifted a quarter turn; rotation 0 gives (0,
		// 65536), matching init.
		fpDir[0] = -FixedPoint.sinLut(f);
		fpDir[1] = FixedPoint.sinLut(f + 4194304);
		fpPosCentre[0] = fpPosStart[0] + (int)(((long)fpDir[0] * (long)(fpLinkLen >> 1)) >> 16);
		fpPosCentre[1] = fpPosStart[1] + (int)(((long)fpDir[1] * (long)(fpLinkLen >> 1)) >> 16);
		fpPosEnd[0] = fpPosStart[0] + (int)(((long)fpDir[0] * (long)fpLinkLen) >> 16);
		fpPosEnd[1] = fpPosStart[1] + (int)(((long)fpDir[1] * (long)fpLinkLen) >> 16);
	}

	/**
	 * Takes the signed wrapped difference from the parent's rotation, or the root's, as an
	 * absolute value capped at a quarter turn and shifted right 6 bits. It scales this by
	 * cfpUnravelFixRate and fpDT as the step for moveAngle towards 0. At the cap, 4194304 >> 6 =
	 * 65536, giving a step of 256 * fpDT. A difference under 64 gives no step.
	 */
	private void attemptFixUnravel()
	{
		int fpDT = GameApp.fp_deltatime;
		int fpRotDelta = fpRot;
		if (parent != null)
			fpRotDelta -= parent.fpRot;
		else
			fpRotDelta -= root.fpRot;
		fpRotDelta = (fpRotDelta + 8388608) & 0xffffff;
		fpRotDelta -= 8388608;
		fpRotDelta = (fpRotDelta < 0) ? -fpRotDelta : fpRotDelta;
		fpRotDelta = (fpRotDelta < 4194304) ? fpRotDelta : 4194304;
		fpRotDelta >>= 6;
		if (fpRotDelta > 0)
		{
			fpRotDelta = (int)(((long)fpRotDelta * (long)cfpUnravelFixRate) >> 16);
			fpRot = GameLogic.moveAngle(fpRot, 0, (int)(((long)fpRotDelta * (long)fpDT) >> 16));
		}
	}
	public static final int cfpUnravelFixRate = 16777216;

	/**
	 * Scratch vectors shared by all links; contents last only within the call that fills them.
	 */
	public static int[] tempPos = new int[2];
	public static int[] tempPos2 = new int[2];
	public static int[] fpAcc = new int[2];
	int[] tqTempPos = new int[2];
	
	/**
	 * Snaps the end to the child's start, or the claw point for the last link, and places the
	 * start fpLinkLen back along the normalised start-to-end direction. Processing from the claw
	 * upwards therefore keeps each link at its length. fpRot is recovered as -asin of x and
	 * mirrored to half a turn minus that when y is negative.
	 */
	public void updateMovementThirdPass()
	{
		// work backwards: the end is attached to the child's start
		if (child == null)
			root.getClawAttachPoint(tempPos);
		else
		{
			tempPos[0] = child.fpPosStart[0];
			tempPos[1] = child.fpPosStart[1];
		}
		fpPosEnd[0] = tempPos[0];
		fpPosEnd[1] = tempPos[1];
		fpDir[0] = fpPosEnd[0] - fpPosStart[0];
		fpDir[1] = fpPosEnd[1] - fpPosStart[1];
		VecMath.norm2d(fpDir, fpDir);
		fpPosCentre[0] = fpPosEnd[0] + (int)(((long)fpDir[0] * (long)-(fpLinkLen >> 1)) >> 16);
		fpPosCentre[1] = fpPosEnd[1] + (int)(((long)fpDir[1] * (long)-(fpLinkLen >> 1)) >> 16);
		fpPosStart[0] = fpPosEnd[0] + (int)(((long)fpDir[0] * (long)-fpLinkLen) >> 16);
		fpPosStart[1] = fpPosEnd[1] + (int)(((long)fpDir[1] * (long)-fpLinkLen) >> 16);
		fpRot = -FixedPoint.asinLut(fpDir[0]);
		if (fpDir[1] < 0)
			fpRot = 8388608 - fpRot;
		fpRot &= 0xffffff;
	}

	/**
	 * Writes fields in the exact order loadState reads them; the links, tempSwipeScaleFactor and
	 * fpChainPositionFraction are not stored.
	 */
	public void saveState(DataOutputStream out) throws IOException
	{
		GameApp.outputStreamWriteIntArray(out,fpPosStart);
		GameApp.outputStreamWriteIntArray(out,fpPosEnd);
		GameApp.outputStreamWriteIntArray(out, fpPosCentre);
		GameApp.outputStreamWriteIntArray(out, fpDir);
		GameApp.outputStreamWriteIntArray(out, fpOldPosStart);
		GameApp.outputStreamWriteIntArray(out, fpOldPosEnd);
		GameApp.outputStreamWriteIntArray(out, fpOldPosCentre);
		GameApp.outputStreamWriteIntArray(out, fpVelStart);
		GameApp.outputStreamWriteIntArray(out, fpOldVelStart);
		out.writeInt(fpLinkLen);
		out.writeInt(fpFullLinkLen);
		out.writeInt(fpRot);
		out.writeInt(fpRotSpeed);
		out.writeInt(fpTotalTorque);
		out.writeInt(collapse ? 1 : 0);
		out.writeInt(fpCollapseScale);
	}
	public void loadState(DataInputStream in) throws IOException
	{
		GameApp.inputStreamReadIntArray(in, fpPosStart);
		GameApp.inputStreamReadIntArray(in, fpPosEnd);
		GameApp.inputStreamReadIntArray(in, fpPosCentre);
		GameApp.inputStreamReadIntArray(in, fpDir);
		GameApp.inputStreamReadIntArray(in, fpOldPosStart);
		GameApp.inputStreamReadIntArray(in, fpOldPosEnd);
		GameApp.inputStreamReadIntArray(in, fpOldPosCentre);
		GameApp.inputStreamReadIntArray(in, fpVelStart);
		GameApp.inputStreamReadIntArray(in, fpOldVelStart);
		fpLinkLen = in.readInt();
		fpFullLinkLen = in.readInt();
		fpRot = in.readInt();
		fpRotSpeed = in.readInt();
		fpTotalTorque = in.readInt();
		collapse = in.readInt() != 0;
		fpCollapseScale = in.readInt();
	}
}
