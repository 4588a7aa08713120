/*
 * An enemy helicopter with three difficulty subtypes, 0 to 2, and subType indexes every per-type
 * table below. process advances the strobe light phase and then hands off to the parent.
 * updateShooting overrides a parent hook: firing is gated by an on/off burst cycle and by a
 * cooldown for each weapon. The front gun fires a jittered spread at the player only while the
 * player lies inside a cone ahead. Missiles go straight ahead with a small random deviation. The
 * attack start and stop ranges drive the parent's AI states. paint adds an optional tint overlay
 * and two alternating strobe lights. saveState and loadState must handle fields in the same order
 * after the parent's data.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.GfxUtils;
import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.lib.sys.VecMath;
import com.elvalia.platform.graphics.fgolGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ObjArmyHelicopter extends ObjHelicopter
{	
	/* ====================================================
	 * 
	 * 			Constants (class) 
	 * 
	 * ==================================================== */
	
	public static final int eTypeEasy = 0;
	public static final int eTypeMedium = 1;
	public static final int eTypeHard = 2;
	
	/**
	 * Compared against randRange(0,100) in initNewObj, giving about a one-in-four chance.
	 */
	public final static int cHealthDropPerc =	25; //chance that copter will drop health item

	
	public final static int cfpFrontGunFireRate =	FixedPoint.stringToFP("10");
	public final static int cfpMissileFireRate0 =	FixedPoint.stringToFP("1"); //shots per second
	public final static int cfpMissileFireRate1 =	FixedPoint.stringToFP("1.25");
	public final static int cfpMissileFireRate2 =	FixedPoint.stringToFP("1.5");
	
	/**
	 * Fire interval is 1/rate in 16.16: 10 shots per second gives 4294967296/655360 = 6553 (≈0.1
	 * s); a missile rate of 1.25 gives 52428 (≈0.8 s).
	 */
	public final static int cfpFrontGunFireTime =	(int)((65536L<<16) / cfpFrontGunFireRate);
	public final static int cfpMissileFireTime0 =	(int)((65536L<<16) / cfpMissileFireRate0);
	public final static int cfpMissileFireTime1 =	(int)((65536L<<16) / cfpMissileFireRate1);
	public final static int cfpMissileFireTime2 =	(int)((65536L<<16) / cfpMissileFireRate2);
	/**
	 * Indexed by subType, so every per-type table needs exactly three entries.
	 */
	public final static int[] cfpMissileFireTime =	{ cfpMissileFireTime0, cfpMissileFireTime1, cfpMissileFireTime2 };
	
	/**
	 * Minimum cosine between the aim and forward directions: 0.90, 0.86 and 0.80 allow about 26,
	 * 31 and 37 degrees off-axis.
	 */
	public final static int cfpFrontGunMinShootDot0 =	FixedPoint.stringToFP("0.90");
	public final static int cfpFrontGunMinShootDot1 =	FixedPoint.stringToFP("0.86");
	public final static int cfpFrontGunMinShootDot2 =	FixedPoint.stringToFP("0.80");
	public final static int[] cfpFrontGunMinShootDot =	{ cfpFrontGunMinShootDot0, cfpFrontGunMinShootDot1, cfpFrontGunMinShootDot2 };
	
	/**
	 * Bounds of the random rotation applied to each bullet, in the angle units passed to sinLut.
	 */
	public final static int cfpHalfFrontGunSpread =    FixedPoint.stringToFP("3"); //semi cone angle
	public final static int cNumBulletsPerShot0 = 2;  //easy
	public final static int cNumBulletsPerShot1 = 2;  //medium
	public final static int cNumBulletsPerShot2 = 3;  //hard
	public final static int[] cNumBulletsPerShot =	{ cNumBulletsPerShot0, cNumBulletsPerShot1, cNumBulletsPerShot2 };
	
	//attack style constants
	public final static int cfpAttackBurstOnTime0 = FixedPoint.stringToFP("2");
	/**
	 * Burst cycle per subType: shoot for the on time, pause for the off time, in seconds.
	 */
	public final static int cfpAttackBurstOffTime0 = FixedPoint.stringToFP("1.5");
	public final static int cfpAttackBurstOnTime1 = FixedPoint.stringToFP("2.2");
	public final static int cfpAttackBurstOffTime1 = FixedPoint.stringToFP("1.5");
	public final static int cfpAttackBurstOnTime2 = FixedPoint.stringToFP("2.4");
	public final static int cfpAttackBurstOffTime2 = FixedPoint.stringToFP("1.4");
	public final static int[] cfpAttackBurstOnTime = {cfpAttackBurstOnTime0, cfpAttackBurstOnTime1, cfpAttackBurstOnTime2 };
	public final static int[] cfpAttackBurstOffTime = {cfpAttackBurstOffTime0, cfpAttackBurstOffTime1, cfpAttackBurstOffTime2 };
	
	public final static int cfpMaxSpeed0 = FixedPoint.stringToFP("20");
	public final static int cfpMaxSpeed1 = FixedPoint.stringToFP("22");
	public final static int cfpMaxSpeed2 = FixedPoint.stringToFP("24");
	public final static int[] cfpMaxSpeed = {cfpMaxSpeed0, cfpMaxSpeed1, cfpMaxSpeed2};
	
	public final static int cfpPatrolRangeX =  FixedPoint.stringToFP("80");
	
	public final static int cfpScale0 =  FixedPoint.stringToFP("0.90");
	public final static int cfpScale1 =  FixedPoint.stringToFP("0.90");
	public final static int cfpScale2 =  FixedPoint.stringToFP("0.90");
	public final static int[] cfpScale = {cfpScale0, cfpScale1, cfpScale2};
	
	public final static int cfpHangBackDistance = FixedPoint.stringToFP("40");
	
	/**
	 * A tint of 0 skips the overlay pass in paint, so easy helicopters draw none.
	 */
	public final static int cOverlayTint0 = 0x00000000;
	public final static int cOverlayTint1 = 0xffc00000;
	public final static int cOverlayTint2 = 0xff0000ff;
	public final static int[] cOverlayTint = {cOverlayTint0, cOverlayTint1, cOverlayTint2};

	public final static int cPoints0 = 2000;
	public final static int cPoints1 = 3000;
	public final static int cPoints2 = 4000;
	public final static int[] cPoints = {cPoints0, cPoints1, cPoints2};
		
	/**
	 * Offsets in object space; transformPoint turns them into world positions.
	 */
	public final static int[] cfpFrontGunMuzzlePos = { 538214, 235929 };  //x, y
	public final static int[] cfpMissileMuzzlePos = { 272793, 243302 };  //x, y
		
	//strobing light position
	public static final int cfpStrobeRate = 0x00020000; //2x
	public static final int[][] cfpLightPos = { {44236, 258048},  //right  
											   {-715161, -184320} }; //left
		
	//coordinates where rotor blade starts (left and right)
	public static final int[] cfpBladeLeft = { -530841, -117964 };
	public static final int[] cfpBladeRight = { 914227, -88473 }; 	
	
	public static final int[] cfpDebrisNose = { 265420, 125337 };
	public static final int[] cfpDebrisTail = { -575078, 81100 };
	public static final int[] cfpDebrisRotor = { -774144, -125337 };
	
	public static final int cLightColor0 = 0xff00ff00;
	public static final int cLightColor1 = 0xffffff00;
	public static final int cLightColor2 = 0xffff0000;
	public static final int[] cLightColor = {cLightColor0, cLightColor1, cLightColor2};

    /* ====================================================
	 * 
	 * 			Temporary	(class) 
	 * 
	 * ==================================================== */
	
	public static int[] fpTempMuzzlePos = new int[2];


	/* ====================================================
	 * 
	 * 			Object Vars
	 * 
	 * ==================================================== */
	
	public int fpFrontGunShotTimer;
	public int fpMissileShotTimer;
	public AnimSprite sprLight = new AnimSprite();
	
	//Strobing light
	public int fpStrobePhase;
	
	//burst attack control
	public int fpAttackBurstTimer;
	public boolean attackBurstOn;
	
	@Override
	public void removeRefs(boolean recycling)
	{
		super.removeRefs(recycling);
		// When recycling, sprLight is kept and restarted by the next initNewObj.
		if(!recycling)
		{	
			sprLight=null;
		}
	}
	
	@Override
	public void reset()
	{
		super.reset();
		
		fpFrontGunShotTimer = 0;
		fpMissileShotTimer = 0;
		fpAttackBurstTimer = 0;
		attackBurstOn = false;
		fpStrobePhase = 0;
	}
	
	@Override
	public void initNewObj()
	{		
		//small chance the helicopter will drop health
		int healthDropPerc = GameLogic.randRange(0,100);
		int perkType=0;
		
		if(healthDropPerc < cHealthDropPerc)
			perkType = 6553600;
		else
			perkType = 0;		
		 
		initHelicopterCommon(AnimData.eAnimSetArmyHelicopter,    //gfx ID
				   cfpScale[this.subType],	//gfx scale
				   cfpMaxSpeed[this.subType],	//max speed
				   cfpHangBackDistance,			//hang back distance			
				   cfpPatrolRangeX,
				   cPoints[this.subType], //points for killing
				   perkType,		
				   cOverlayTint[this.subType]);
		
		// The strobe animation is restarted on every init.
		ImageSequence gfxLight = GameScreen.effects.getImageSequence(Effects.eEffectStrobe);
		sprLight.startAnim(gfxLight, Effects.eEffectStrobe, true, false, false, 65536);
		sprLight.flipped = false;
		sprLight.fpRot = 0;
		sprLight.blendMode = 1;
	}
			
	@Override
	public void process()
	{		
		updateStrobeLights();
		
		super.process(); //all other updating done in parent
	}
	
	//called when helicopter gets into attack state 
	@Override
	protected void aiGotoStateAttack()
	{
		super.aiGotoStateAttack();
		
		// Entering attack starts with the burst on and a fresh timer, so firing can begin at once.
		fpAttackBurstTimer = 0;
		attackBurstOn = true;
	}
	

	//Determine if we need to shoot any weapons
	@Override
	protected void updateShooting()
	{
		int dt = GameApp.fp_deltatime;
		
		//handle burst attack style.  Alternate attacking for a certain 
		//number of seconds, then waiting for another number of seconds.
		fpAttackBurstTimer+=dt;
		
		// Example for easy: on for 2.0 s, then off for 1.5 s, then on again, with the timer reset
		// at each switch.
		if((attackBurstOn && fpAttackBurstTimer > cfpAttackBurstOnTime[subType]) ||
		  (!attackBurstOn && fpAttackBurstTimer > cfpAttackBurstOffTime[subType]))
		{
			attackBurstOn = !attackBurstOn;
			fpAttackBurstTimer = 0;
		}				
		
		// Cooldowns are clamped at zero because the checks below test for exactly 0.
		fpFrontGunShotTimer = fpFrontGunShotTimer-dt > 0 ? fpFrontGunShotTimer-dt : 0;
		fpMissileShotTimer = fpMissileShotTimer-dt > 0 ? fpMissileShotTimer-dt : 0;
		
		//check shooting
		if(attackBurstOn && !turning && onScreen && game.gameState != GameLogic.eStateDying && tryToShoot)
		{						
			if(fpFrontGunShotTimer == 0)
				checkFireFrontGun();
			if(fpMissileShotTimer == 0)
				checkFireMissile();
		}
	}
	
	private void checkFireFrontGun()
	{
		transformPoint(fpTempMuzzlePos, cfpFrontGunMuzzlePos);
		//determine dot product player pos relative to helicopter forward dir.  
		//If player is in front, try to start shooting
		tempPos[0] = GameLogic.player.fpPos[0] - fpTempMuzzlePos[0];
		tempPos[1] = GameLogic.player.fpPos[1] - fpTempMuzzlePos[1];				
		VecMath.norm2d(tempPos, tempPos);
		
		getForwardDir(tempPos2);
		int dotp = ((int)(((long)tempPos[0] * tempPos2[0]) >> 16) +
						(int)(((long)tempPos[1] * tempPos2[1]) >> 16));
		
		if(dotp > cfpFrontGunMinShootDot[subType])
		{		
			int r;
			int sind0, sind1;
			for(int i=0; i<cNumBulletsPerShot[subType]; i++)
			{
				//add small angle to make bullets fly slightly off center
				r = (GameLogic.randRange(-cfpHalfFrontGunSpread, cfpHalfFrontGunSpread)) & 0x00ffffff;
				// Shifting by 16<<18, a quarter of 1<<24, makes sind0 act as the cosine, so the
				// two lines below rotate the aim vector by r.
				sind0 = FixedPoint.sinLut(r+(16<<18));
				sind1 = FixedPoint.sinLut(r);
				tempPos2[0] = ((int)(((long)tempPos[0] * sind0) >> 16) - (int)(((long)tempPos[1] * sind1) >> 16));
				tempPos2[1] = ((int)(((long)tempPos[0] * sind1) >> 16) + (int)(((long)tempPos[1] * sind0) >> 16));									
				
				// Each bullet gets its own random rotation, so a shot fans out.
				ObjBullet.spawn(ObjBullet.eTypeHeli, fpTempMuzzlePos, tempPos2);
			}
			
			//spawn muzzle flash
			getForwardDir(tempPos);
			GameScreen.effects.createMuzzleFlash(fpTempMuzzlePos, tempPos, 65536);
			GameSoundManager.sfxPlayObject(this, 23);
			
			// The cooldown starts only when a shot is fired; otherwise the cone test runs again
			// next frame.
			fpFrontGunShotTimer = ObjArmyHelicopter.cfpFrontGunFireTime;
		}
	}
	
	private void checkFireMissile()
	{
		transformPoint(fpTempMuzzlePos, cfpMissileMuzzlePos);
		// Missiles use the heading, not the player position, as their base direction.
		getForwardDir(tempPos);
		
		//generate small variation
		int r = (GameLogic.randRange(-2097152, 2097152)) & 0x00ffffff;
		int sind0 = FixedPoint.sinLut(r+(16<<18));
		int sind1 = FixedPoint.sinLut(r);
		tempPos2[0] = ((int)(((long)tempPos[0] * sind0) >> 16) - (int)(((long)tempPos[1] * sind1) >> 16));
		tempPos2[1] = ((int)(((long)tempPos[0] * sind1) >> 16) + (int)(((long)tempPos[1] * sind0) >> 16));									

		// Subtype 0 spawns the weaker rocket type; this helicopter's uid is passed along.
		ObjRocket.spawn(subType==0 ? ObjRocket.eTypeHeliWeak : ObjRocket.eTypeHeli, fpTempMuzzlePos, tempPos2, this.uid);	 
		fpMissileShotTimer = cfpMissileFireTime[subType];		
	}
		
	//AI: in idle state, when in and attack state this gives the helicopter permission
	//to actually start firing at the player
	@Override
	protected void checkStartAttacking()
	{
		//begin attacking the player once within firing range
		int[] fpPlayerPos = GameLogic.player.fpPos;
		
		int fpFullFireRange = FixedPoint.stringToFP("32"); //distance at which to start attacking
		
		// True when the player is on the side the helicopter faces, it is not turning, and it has
		// spent more than 1.0 (65536) in the current state.
		if(fpPlayerPos[0] > fpPos[0] == facingRight && !turning && fpAIStateTime > 65536)
			fpFullFireRange = FixedPoint.stringToFP("40");
		
		// These overrides replace the facing bonus, so that bonus only changes the range for easy
		// (32 to 40).
		if(subType == eTypeMedium)
			fpFullFireRange = FixedPoint.stringToFP("40"); 
		else if(subType == eTypeHard)
			fpFullFireRange = FixedPoint.stringToFP("48");
				
		if(this.isInsideRangeOfPoint(fpPlayerPos, fpFullFireRange)) 
			setAIState(8);
	}
	
	//AI: in attack state when player has moved outside a certain range
	//this will automatically put the AI back into the searching state
	@Override
	protected void checkStopAttacking()
	{
		//begin searching for the player again
		int[] fpPlayerPos = GameLogic.player.fpPos;
		int fpStopAttackRange = FixedPoint.stringToFP("40"); //distance at which we give up
		
		// Gives up only after 3.0 (196608) in the state and with the player beyond 40.
		if(fpAIStateTime > 196608 && !isInsideRangeOfPoint(fpPlayerPos, fpStopAttackRange))
			setAIState(3);
	}
	
	private void updateStrobeLights()
	{
		//advance light phase by dt big = fast
		
		int rate = cfpStrobeRate;
		fpStrobePhase += (int)(((long)rate*GameApp.fp_deltatime)>>16);
		// Keeps the phase inside one cycle.
		fpStrobePhase &= 0xffff;								
	}

	@Override
	public void paint(fgolGraphics g)
	{
		super.paint(g);
		
		if(this.overlayTint != 0)
		{
			TiledLevel.worldToScreenPos(tempPos, fpPos); 
			this.drawTintedOverlay(g, animSprite, tempPos, overlayTint);
		}
		
		for(int i=0; i<2; i++)
		{
			tempPos[0] = cfpLightPos[i][0];
			tempPos[1] = cfpLightPos[i][1];
			
			// While turning, the light's x offset shrinks with the frame: 8 frames at frame 2
			// scales it by (8-2)/8 = 0.75.
			if(this.turning)
			{
				int n = animSprite.gfx.numFrames;
				int fpCos = ((n - animSprite.frame)<<16)/n;
				tempPos[0] = (int)(((long)tempPos[0]*fpCos)>>16); //scale x
			}
			
			transformPoint(tempPos, tempPos); //rotate with the helicopter
			TiledLevel.worldToScreenPos(tempPos, tempPos); 
			int t = (fpStrobePhase + (i<<15))&0xffff; // second light is half a cycle out of phase
			sprLight.fpScale = animSprite.fpScale;
			// Fades between the subtype colour and black as the phase advances.
			sprLight.tintColor = GfxUtils.lerpColour(t, cLightColor[subType], 0xff000000);
			sprLight.paint(g, tempPos[0], tempPos[1]); //draw with additive mode
		}
	}
	
	@Override
	protected void getBladePos()
	{
		// Recomputed from the object-space offsets so the blades follow position and rotation.
		transformPoint(fpBladeLeft, cfpBladeLeft);
		transformPoint(fpBladeRight, cfpBladeRight);
	}
	
	@Override
	protected void spawnBigDebrisParts()
	{
		transformPoint(tempPos, cfpDebrisNose);
		ObjDebris.spawn(29, 1, tempPos, 0, 0, this.fpScale, -1, 0, this.overlayTint);
		
		transformPoint(tempPos, cfpDebrisTail);
		ObjDebris.spawn(30, 1, tempPos, 0, 0, this.fpScale, -1, 0, this.overlayTint);
		
		transformPoint(tempPos, cfpDebrisRotor);
		ObjDebris.spawn(31, 1, tempPos, 0, 0, this.fpScale, -1, 0, this.overlayTint);
	}
	
	@Override
	public int getMainDebrisType()
	{
		return 28;	
	}

	/* ====================================================
	 * 
	 * 			Save / Load State
	 * 
	 * ==================================================== */

	//save state data required to resume this object mid-game
	@Override
	public void saveState(DataOutputStream dos) throws IOException
	{
		// The field order here must match loadState exactly.
		super.saveState(dos);
		
		dos.writeInt(fpFrontGunShotTimer);
		dos.writeInt(fpMissileShotTimer);
		
		//burst attack control
		dos.writeInt(fpAttackBurstTimer);
		// The boolean is stored as an int, and loadState reads any nonzero value as true.
		dos.writeInt(attackBurstOn ? 1 : 0);
		
		dos.writeInt(fpStrobePhase);
		this.sprLight.saveState(dos);
	}
	
	@Override
	public void loadState(DataInputStream dis) throws IOException
	{		
		super.loadState(dis);
		
		this.fpFrontGunShotTimer = dis.readInt();
		this.fpMissileShotTimer = dis.readInt();
		
		//burst attack control
		this.fpAttackBurstTimer = dis.readInt();
		this.attackBurstOn = dis.readInt() != 0;
		
		this.fpStrobePhase = dis.readInt();
		// Needs the effects graphics table to rebind the light sprite's images.
		this.sprLight.loadState(dis, GameScreen.effects.getGfxTable());
	}
}
