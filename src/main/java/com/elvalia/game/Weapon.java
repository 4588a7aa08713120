/*
 * Declares what a weapon must support: reset, the press, hold and release input steps, a per-frame
 * update and drawing, plus four input-state codes.
 */
package com.elvalia.game;

import com.elvalia.platform.graphics.fgolGraphics;

public interface Weapon {

	// state definitions
	public static final int eWeaponStateNotPressed = 0 ;
	public static final int eWeaponStatePressed = 1 ;
	public static final int eWeaponStateHeld = 2 ;
	public static final int eWeaponStateReleased = 3 ;

	void reset() ;
	void press() ;
	void hold() ;
	void release() ;
	void update() ;
	void draw(fgolGraphics g) ;
	
}
