/*
 * Tracks a weapon button through four states, driven once per frame by update from the key state
 * and the pointer position over GameScreen.ctrlWeapon. A press inside the icon arms it, and
 * releasing inside fires release(). Moving outside while down, or releasing outside, resets it. In
 * d-pad mode, a tap over the icon presses and releases in one call. The released state is cleared
 * before update returns, so callers of getWeaponState after update never see it.
 */
package com.elvalia.game;

import com.elvalia.lib.gfx.BaseScreen;
import com.elvalia.lib.gui.control.GuiControl;
import com.elvalia.platform.graphics.fgolGraphics;

public abstract class BasicWeapon implements Weapon {
		
    // 0 = not pressed, 1 = pressed, 2 = held, 3 = released
    protected int weaponState;

    public BasicWeapon() {
        reset();        
    }    

    public int getWeaponState() {
        return weaponState;
    }
	
    public String getWeaponStateAsString() {
        String s;
        switch( weaponState ) {
            case eWeaponStateNotPressed:
                s = "not pressed";
            break;
            case eWeaponStatePressed:
                s = "pressed";
            break;
            case eWeaponStateHeld:
                s = "held";
            break;            
            case eWeaponStateReleased:
                s = "released";
            break;
            default:
                s = "invalid state";
            break;
        }
        return s;
    }

    @Override
    public void press() {     
        if( weaponState == eWeaponStateNotPressed )
            weaponState = eWeaponStatePressed;
    }

    @Override
    public void hold() {
        // Pressed moves to held and held stays held, while any other state is left alone.
        if( weaponState == eWeaponStatePressed )
            weaponState = eWeaponStateHeld;                
        else
        if( weaponState == eWeaponStateHeld )
            weaponState = eWeaponStateHeld;                
    }         

    @Override
    public void release() {
        if( weaponState == eWeaponStatePressed || weaponState == eWeaponStateHeld )
            weaponState = eWeaponStateReleased;
    }         

    @Override
    public void reset() {
        weaponState = eWeaponStateNotPressed;
    }
    
 	/**
 	 * The test includes all four edges of the control's clip rectangle, measured from its absolute
 	 * position.
 	 */
 	public static boolean isPointerInsideWeaponIcon(int pointerIndex)
	{
		GuiControl ctrlWeapon = GameScreen.ctrlWeapon;
		return BaseScreen.pointerX[pointerIndex] >= ctrlWeapon.getAbsoluteX() 
			&& BaseScreen.pointerY[pointerIndex] >= ctrlWeapon.getAbsoluteY() 
			&& BaseScreen.pointerX[pointerIndex] <= ctrlWeapon.getAbsoluteX() + ctrlWeapon.clipRect.w 
			&& BaseScreen.pointerY[pointerIndex] <= ctrlWeapon.getAbsoluteY() + ctrlWeapon.clipRect.h;
	}

    
    @Override
    public void update()
    {       		    
    	int pointer = 0, key = 0;
		// D-pad mode reads pointer 1 with key 0x200, and otherwise pointer 0 with key 0x100.
		if( FrontEnd.dpad_enabled ) {
			pointer = 1;
			key = 0x200;
		} else {
			key = 0x100;
		}
        boolean isGameplayState = GameScreen.game.gameState == GameLogic.eStateGameplay;

        boolean pressed = isGameplayState && BaseScreen.keysPressed(key);
        
        if( pressed ) {
    		boolean pressedInside = isPointerInsideWeaponIcon( pointer );
			if ( pressedInside && weaponState == eWeaponStateNotPressed )
				 press();
        }
        
        boolean held = isGameplayState && BaseScreen.keysDown(key);
        // Sliding off the icon while the key is down cancels the press without firing.
        if ( held && (weaponState == eWeaponStatePressed || weaponState == eWeaponStateHeld) )
        {
    		 boolean heldInside = isPointerInsideWeaponIcon( pointer );
			if ( heldInside ) {
				hold();
			} else {
				reset();
			}
        } 
        
        boolean released = isGameplayState && BaseScreen.keysReleased( key ); 
        // A release counts only after a press inside the icon, and releasing outside cancels
        // instead of firing.
        if( released && (weaponState == eWeaponStatePressed || weaponState == eWeaponStateHeld) ) {
			 boolean releasedInside = isPointerInsideWeaponIcon( pointer );
    		if( releasedInside ) {
    			release();
    		} else {
    			reset();
    		}
        }
		
		// handle touchscreen input for dpad mode
		if( FrontEnd.dpad_enabled && isGameplayState ) 
		{			
			boolean key1Pressed = BaseScreen.keysPressed( 0x100 );
			boolean key2Pressed = BaseScreen.keysPressed( 0x200 );
			// Skipped when the weapon key was down or released this frame, so the same input is
			// not handled twice.
			if( (key1Pressed || key2Pressed) && !held && !released) {				
				boolean keyPressedInside = isPointerInsideWeaponIcon( (key1Pressed)?0:1 );
				if( keyPressedInside ) 
				{
					if( weaponState == eWeaponStateNotPressed ) 
					{
						// Press and release happen in one step, and the check below then returns
						// the state to not pressed.
						press();
						release();
					}
				}			
			}			
		}         
        
        // released state returns to unpressed
		if( weaponState == eWeaponStateReleased )
			weaponState = eWeaponStateNotPressed;
    }
    
    @Override
    public void draw( fgolGraphics g ) {		
    }

}
