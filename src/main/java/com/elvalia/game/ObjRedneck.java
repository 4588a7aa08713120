/*
 * A roadside human enemy that, once it sees the player's ship or claw on screen, stops, faces the
 * player and throws projectiles on a random timer until its throws run out. Each new object picks
 * a bottle or can projectile by coin flip, and subType 1 starts with the abduction health and grab
 * values. aiUpdateStateAttack only starts the throwing animation; updateAnimation spawns the
 * projectile when that animation reaches its release frame. The throw timer, the remaining throws
 * and the projectile choice are saved and restored after the ObjHuman state.
 */
package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.lib.sys.VecMath;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ObjRedneck extends ObjHuman
{
	/**
	 * Throws per attack; aiGotoStateAttack refills throwCount to this, and the attack ends once
	 * all are used.
	 */
	public static final int cNumThrows = 3;

	public static final int cHealthPerc = 2;

	public static final int cPointsNormal = 100;
	/**
	 * 196608 is 3.0 in 16.16 fixed point; disableTempAbductable restores this value.
	 */
	public static final int cfpHealthNormal = 196608;
    public static final int cfpHealthAbduct = FixedPoint.stringToFP("40");
	public static final int cfpWalkSpeedMin = FixedPoint.stringToFP("4");
	public static final int cfpWalkSpeedMax = FixedPoint.stringToFP("5");
	public static final int cfpRunSpeedMin = FixedPoint.stringToFP("10");
	public static final int cfpRunSpeedMax = FixedPoint.stringToFP("12");
	public static final int cfpWanderRange = FixedPoint.stringToFP("16");
	public static final int cfpThrowTimeMin = FixedPoint.stringToFP("1");
	public static final int cfpThrowTimeMax = FixedPoint.stringToFP("3");
	/**
	 * Animation frame of the throwing state at which updateAnimation spawns the projectile.
	 */
	public static final int cReleaseFrame = 4;
	public static final int cfpThrowOffsetX = FixedPoint.stringToFP("1.3");
	public static final int cfpThrowOffsetY = FixedPoint.stringToFP("-1.8");
	public static final int cfpMaxThrowAngle = FixedPoint.stringToFP("57");
	public static final int cfpMaxThrowAngleXDir = FixedPoint.sinLut(cfpMaxThrowAngle + 4194304);
	public static final int cfpMaxThrowAngleYDir = FixedPoint.sinLut(cfpMaxThrowAngle);

	// spotting sound only plays when the player is within this distance band
	public static final int cfpMinSpottingDistance = FixedPoint.stringToFP("30");
	public static final int cfpMaxSpottingDistance = FixedPoint.stringToFP("35");

	/**
	 * Seconds, in fixed point, until the next throw; reloaded with a random 1 to 3 seconds after
	 * each throw.
	 */
	public int fpThrowTimer;
	public int throwCount;

    public static final String strAbduct = ObjHuman.getFullAbductString("REDNECK");

	/**
	 * Chooses the projectile: true spawns a bottle, false a can.
	 */
	public boolean hasBottle;

	@Override
	public void reset()
	{
		super.reset();

		fpThrowTimer = 0;
		throwCount = 0;
	}

	@Override
	public void initNewObj()
	{
		int as;

		if ( GameLogic.randBoolean() )
		{
			as = AnimData.eAnimSetRedneck1; // bottle
			hasBottle = true;
		}
		else
		{
			as = AnimData.eAnimSetRedneck2; // bomb
			hasBottle = false;
		}

		// For subType 1 the health and the last argument match the values enableTempAbductable
		// switches to (40 and 7).
		initHumanCommon( as, 2, cNumThrows, cPointsNormal, (subType == 1) ? cfpHealthAbduct : cfpHealthNormal, cHealthPerc, cfpWanderRange, GameLogic.randRange( cfpWalkSpeedMin, cfpWalkSpeedMax ), GameLogic.randRange( cfpRunSpeedMin, cfpRunSpeedMax ), (subType == 1) ? 0 : -1, (subType == 1) ? 7 : 2 );
	}
	
	@Override
    public String getAbductString() {
		return strAbduct;
	}

	//#--------------------------------------------------------------------------------------
    @Override
	protected void checkEvadeOrAttack()
	{
		if ( falling || !onScreen )
			return;

		if ( game.gameState == GameLogic.eStateDying )
			return;

		boolean seenPlayer = false;

		// check if we can see player
		int [] p = game.player.fpPos;
		// The same view box is used on both axes; the claw is tested only when the body is out of
		// view.
		if ( canSeePoint( p, cfpAttackViewSizeX, cfpAttackViewSizeY, cfpAttackViewSizeX, cfpAttackViewSizeY ) )
			seenPlayer = true;
		else // check their claw - they might be sticking out :)
		{
			p = game.player.fpPosClaw;
			if ( canSeePoint( p, cfpAttackViewSizeX, cfpAttackViewSizeY, cfpAttackViewSizeX, cfpAttackViewSizeY ) )
				seenPlayer = true;
		}

		if ( seenPlayer )
			setAIState( 8 );
	}

	//#--------------------------------------------------------------------------------------
    @Override
	protected void aiGotoStateEvade()
	{
		GameSoundManager.redneckRunning( this );
		super.aiGotoStateEvade();
	}

	//#--------------------------------------------------------------------------------------
    @Override
	protected void aiGotoStateAttack()
	{
		fpCurrentMoveSpeed = 0;
		fpVel[0] = 0;
		setAnimState( 1 ); // idle
		fpThrowTimer = GameLogic.randRange( cfpThrowTimeMin, cfpThrowTimeMax );
		throwCount = cNumThrows;
	}

	//#--------------------------------------------------------------------------------------
    @Override
	protected void aiGotoStateGrabbed()
	{
		GameSoundManager.sfxPlayObject( this, 138 );
		super.aiGotoStateGrabbed();
	}

	//#--------------------------------------------------------------------------------------
    @Override
	protected void aiUpdateStateWander()
	{

		// check if the player is within spotting range
		int fpDx = fpPos[0] - game.player.fpPos[0];
		// fpDx is positive when the redneck is to the right of the player, so the band 30 to 35
		// covers a player approaching from the left; e.g. redneck at 100, player at 68 gives 32,
		// and a rightward player velocity plays the sound.
		if ( fpDx > cfpMinSpottingDistance && fpDx < cfpMaxSpottingDistance )
		{
			// player is coming at us ?
			if ( game.player.fpVel[0] > 0 )
			{
				GameSoundManager.redneckSpotting( this );
				super.aiUpdateStateWander();
				// Returning here keeps the base wander update to one call per frame.
				return;
			}
		}
		else if ( fpDx < -cfpMinSpottingDistance && fpDx > -cfpMaxSpottingDistance )
		{
			// player is coming at us ?
			if ( game.player.fpVel[0] < 0 )
			{
				GameSoundManager.redneckSpotting( this );
			}
		}

		super.aiUpdateStateWander();
	}

	//#--------------------------------------------------------------------------------------
    @Override
	protected void aiUpdateStateAttack()
	{
		checkForObstaclesAndHazards();
		updateBasicMovement();

		if ( falling || !onScreen )
			return;

		// While the throw animation plays, the timer and state checks are paused, so a throw
		// always completes before the next one can start.
		if ( animState == 6 ) // throwing
		{
			if ( checkAnimFinished() ) // anim done
			{
				setAnimState( 1 ); // idle
			}

		}
		else
		{
			if ( game.gameState == GameLogic.eStateDying )
			{
				setAIState( 3 );
				return;
			}

			// switch state for spooking (maybe spoook ped function would be good)
			if ( dangerLeft || dangerRight )
			{
				setAIState( 7 );
				return;
			}

			// Turning to face the player each frame also sets which side the throw offset and aim
			// clamp use.
			facingRight = ( fpPos[0] < game.player.fpPos[0] );
			fpThrowTimer -= GameApp.fp_deltatime;

			if ( fpThrowTimer <= 0 )
			{
				// Once the last throw's timer has also run out, the redneck leaves the attack
				// state.
				if ( throwCount <= 0 )
					setAIState( 3 );
				else
				{
					fpThrowTimer = GameLogic.randRange( cfpThrowTimeMin, cfpThrowTimeMax );
					throwCount--;
					setAnimState( 6 );
					// The projectile is not spawned here; updateAnimation releases it when frame
					// cReleaseFrame is reached.
					fpVel[0] = 0;
				}
			}
		}
	}

	//#--------------------------------------------------------------------------------------
	public static int [] fpThrowPos = new int[2];

	private void throwWeapon()
	{
		getThrowPos( fpThrowPos );

		tempPos[0] = game.player.fpPos[0] - fpThrowPos[0];
		tempPos[1] = game.player.fpPos[1] - fpThrowPos[1];

		// randomly scale the vertical aim component
		int fpMul = GameLogic.randRange( 65536, 65536 * 6 );
		// The vertical part is multiplied by a random 1.0 to 6.0 before normalising, so the aim
		// tilts more steeply; e.g. a dy of -2.0 with factor 3.0 becomes -6.0.
		tempPos[1] = (int)(((long)tempPos[1] * fpMul) >> 16);

		VecMath.norm2d( tempPos, tempPos );
		checkClampAimDir( tempPos );

		ObjThrownProjectile.spawn( hasBottle ? ObjThrownProjectile.eTypeBottle : ObjThrownProjectile.eTypeCan, fpThrowPos, tempPos );
	}

	//#--------------------------------------------------------------------------------------
	public void getThrowPos( int [] out )
	{
		out[0] = fpPos[0] + ( facingRight ? cfpThrowOffsetX : -cfpThrowOffsetX );
		out[1] = fpPos[1] + cfpThrowOffsetY;
	}

	//#--------------------------------------------------------------------------------------
	private void checkClampAimDir( int [] dir )
	{
		// Forces the horizontal part to point the way the redneck faces, flipping it if the player
		// is behind.
		if ( ( dir[0] < 0 ) == facingRight )
			dir[0] = -dir[0];

		// always throw upwards
		if ( dir[1] > 0 )
			dir[1] = -dir[1];
	}

	//#--------------------------------------------------------------------------------------
    @Override
	public void updateAnimation()
	{
		// The frame is read before the base update so a throw fires only on the change into the
		// release frame, once per throw even if that frame lasts several updates.
		int oldFrame = animSprite.frame;
		super.updateAnimation();

		int n = animSprite.frame;
		if ( oldFrame != n )
		{
			switch ( animState )
			{
				case 6: // throwing
					if ( n == cReleaseFrame )
						throwWeapon();
					break;
			}
		}
	}

	@Override
	public void enableTempAbductable() {
		// Abduction target 0 is set only when enabling; disabling restores only health and grab
		// priority.
		fpHealthForKilling = cfpHealthAbduct;
		grabPriority = 7;
		setAbductionTarget(0);
	}

	@Override
	public void disableTempAbductable() {
		fpHealthForKilling = cfpHealthNormal;
		grabPriority = 2;
	}

	@Override
	public void saveState(DataOutputStream outputStream) throws IOException {
		super.saveState(outputStream);
		
		// The write order must match loadState exactly.
		outputStream.writeInt(fpThrowTimer);
		outputStream.writeInt(throwCount);
		outputStream.writeInt( hasBottle?1:0 );
	}

	@Override
	public void loadState(DataInputStream inputStream) throws IOException {
		super.loadState(inputStream);

		fpThrowTimer = inputStream.readInt();
		throwCount = inputStream.readInt();
		hasBottle = inputStream.readInt()!=0;
	}

}
