/*
 * Moves one abducted figure that falls and then walks to the right. AbducteeManager sets isActive
 * and calls Update, and an AnimSprite draws the figure. Update steps the position and switches
 * once from the fall sequence to the walk sequence, after which the figure walks level.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gfx.ImageSequence;

public class Abductee {
	private static final int   cFallHeight = 270;
	private static final int   cWalkHeight = 315;
	public  static final int   cfpTimeToStartWalk = 0x00020000;
	
	public AnimSprite	animSprite = null;
	private boolean		startedWalking = false;
	public ImageSequence imgSeqWalk = null;
	public ImageSequence imgSeqFall = null;
	public int			posX;
	public int			posY;
	public int			velX = 1;
	public int			velY = 0;
	int					time = 0;
	int					lifeTime = 0;
	public int			currentAnimEnum = AnimData.eAnimFall;  // fall
	/**
	 * Every instance shares this value and each constructor overwrites it, so it comes from the
	 * walk sequence of the most recently built Abductee.
	 */
	public static int   fpWalkHeight = 0;
	
	public boolean		isActive = false;
	
	public Abductee( AnimSprite _animSprite, ImageSequence _imgSeqFall, ImageSequence _imgSeqWalk )
	{
		animSprite = _animSprite;
		imgSeqFall = _imgSeqFall;
		imgSeqWalk = _imgSeqWalk;
		setFallPosAndVel();
        fpWalkHeight = BaseScreen.getScaledY(cWalkHeight) - imgSeqWalk.getRectHeight(0);
	}	
	private void setWalkPosAndVel()
	{
        posY = BaseScreen.getScaledY(cWalkHeight) - imgSeqWalk.getRectHeight(0);
        velY = 0;
	}	
	
	private void setFallPosAndVel()
	{
        posX = BaseScreen.getScaledX(25);
        posY = BaseScreen.getScaledY(cFallHeight) - imgSeqFall.getRectHeight(0);
        velY = 5;
	}
	
	// animEnum 3 = walk, anything else = fall
	public void StartAnim( int animEnum )
	{
		ImageSequence imgSeq = (animEnum == AnimData.eAnimWalk)? imgSeqWalk : imgSeqFall;
		animSprite.startAnim( imgSeq, 0, true, false, false, 0x10000 );
	}
	
	public void Update()
	{
		time += GameApp.fp_deltatime;
		
		// Position moves by a whole velocity step only after accumulated time passes 0x800. time
		// is zeroed rather than reduced, so any excess beyond the threshold is dropped.
		if( time > 0x800 )
		{
			posX += velX;
			posY += velY;
			time = 0;
		}
		
		if( currentAnimEnum == AnimData.eAnimFall )
		{
			// lifeTime grows only while falling. The fall ends when the fall time runs out or when
			// posY drops below the walk line. startedWalking keeps the walk animation start and
			// the snap to walk height to a single time.
			if( (lifeTime += GameApp.fp_deltatime) > cfpTimeToStartWalk || posY > fpWalkHeight ) {
				currentAnimEnum  = AnimData.eAnimWalk;
				if( !startedWalking ){
					StartAnim( currentAnimEnum );
					startedWalking = true;
					setWalkPosAndVel();
				}
			} else {
				currentAnimEnum  = AnimData.eAnimFall;			
			}
		}
	}

}
