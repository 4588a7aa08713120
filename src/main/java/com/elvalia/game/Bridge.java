/*
 * Groups the four spawners of one bridge: a left base, two middle pieces and a right base on four
 * consecutive tiles. attemptToAddPart is offered spawners and keeps those that resolve to the same
 * leftmost tile. activate and deactivate then show or hide the parts together, while isPassable
 * and isPointOnBridge answer crossing queries. Save data stores the parts by spawner index, so
 * loadState needs the spawner manager already filled.
 */
package com.elvalia.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class Bridge                                  
{
	public Spawner  baseLeft;
	public Spawner  midLeft, midRight;
	public Spawner  baseRight;
	public int      baseLeftTileX;
	public boolean  active;
	public int      fpBoundsLeft;
	public int      fpBoundsRight;

	/**
	 * Scratch buffer shared by all bridges, which attemptToAddPart overwrites on each call.
	 */
	public static int [] tempPos = new int[2];
	public static int [] tempPos2 = new int[2];

	//===========================================================================
	//	Bridge()  
	// 	Constructor.
	//===========================================================================      
	public Bridge()
	{
		reset();
	}

	//===========================================================================
	//	reset()
	// 	Reset the class.
	//===========================================================================
	public void reset()
	{
		baseLeft = midLeft = midRight = baseRight = null;
		baseLeftTileX = 0;
		// fpBoundsLeft and fpBoundsRight are not cleared here and keep their old values until the
		// bases are added again.
		active = false;
	}

	//===========================================================================
	//	attemptToAddPart()
	// 	Adds the spawner as a part of this bridge if it belongs to it.
	//===========================================================================
	public boolean attemptToAddPart( Spawner s )
	{
		boolean added = false;         

		boolean empty = (baseLeft == null) && (baseRight == null) && (midLeft == null) && (midRight == null);
		boolean full = (baseLeft != null) && (baseRight != null)  && (midLeft != null) && (midRight != null);

		if( !full )
		{
			final TiledLevel tl = GameScreen.tiledLevel;
			boolean isBaseLeft = false,
				isBaseRight = false,
				isMidLeft = false, 
				isMidRight = false;
			// Each part is reduced to the tile of the left base. A middle piece is recognised by a
			// base code beside it in map layer 0. Example: with the left base on tile 10, the
			// middle pieces sit on 11 and 12 and the right base on 13, and all four resolve to 10.
			int id = s.id;
			int tileX = -1;      

			TiledLevel.worldToTilePos( tempPos, s.fpPos );
			// 28 = left bridge base, 29 = right bridge base
			if( id == 28 ) {
				tileX = tempPos[ 0 ];
				isBaseLeft = true;
			} else 
			if( id == 29 ) {
				tileX = tempPos[ 0 ]-3;
				isBaseRight = true;
			} else {
				int codeL = tl.getMapCode( 0, tempPos[ 0 ]-1, tempPos[ 1 ] );
				int codeR = tl.getMapCode( 0, tempPos[ 0 ]+1, tempPos[ 1 ] );
				if( codeL == 28 ) {
					tileX = tempPos[ 0 ]-1;
					isMidLeft = true;
				} else 
				if( codeR == 29 ) {
					tileX = tempPos[ 0 ]-2;
					isMidRight = true;
				}            
			}	

			// The first part offered to an empty bridge fixes its position. Later parts join only
			// if they resolve to the same tile, and a second part with the same role replaces the
			// first.
			if( empty ) {
				baseLeftTileX = tileX;               
			}               

			added = (baseLeftTileX == tileX);
			if( added ) {
				if( isBaseLeft ) {
					baseLeft = s;
					// The bounds extend a fixed 0x80000 beyond each base's x position, in fpPos
					// units.
					fpBoundsLeft = baseLeft.fpPos[0] - 0x80000;
				} else 
				if( isBaseRight ) {
					baseRight = s;
					fpBoundsRight = baseRight.fpPos[0] + 0x80000;
				} else 
				if( isMidLeft ) {
					midLeft = s;
				} else 
				if( isMidRight ) {
					midRight = s;
				}
			} 
		} 

		return added;
	}                     

	//===========================================================================
	//	activate()
	// 	Makes all bridge parts appear.
	//===========================================================================
	public void activate()
	{
		active = true;
		// All four parts must be set, or this throws NullPointerException. The same holds for
		// deactivate, isPassable and saveState.
		baseLeft.notifyAppear();
		midLeft.notifyAppear();
		midRight.notifyAppear();
		baseRight.notifyAppear();
	}                     

	//===========================================================================
	//	deactivate()
	// 	Makes all bridge parts disappear.
	//===========================================================================
	public void deactivate()
	{
		active = false;
		baseLeft.notifyDisappear();
		midLeft.notifyDisappear();
		midRight.notifyDisappear();
		baseRight.notifyDisappear();
	}                     

	//===========================================================================
	//	isPassable()
	// 	returns true if bridge can be crossed. A bridge is impassable if any of
	// its parts are being destroyed.
	//===========================================================================      
	public boolean isPassable()
	{
		return (baseLeft.numActive == 1) && 
			(midLeft.numActive == 1) && 
			(midRight.numActive == 1) && 
			(baseRight.numActive == 1);		
	}

	//===========================================================================
	//	isPointOnBridge()
	// 	returns true if the x position lies within the bridge bounds.
	//===========================================================================      
	public boolean isPointOnBridge( int x )
	{
		return x >= fpBoundsLeft && x <= fpBoundsRight;                                 
	}                         

	//===========================================================================
	//	saveState()
	//===========================================================================
	public void saveState( DataOutputStream outputStream ) throws IOException {
		outputStream.writeInt( baseLeft.index );
		outputStream.writeInt( midLeft.index );
		outputStream.writeInt( midRight.index );
		outputStream.writeInt( baseRight.index );		
		outputStream.writeInt( baseLeftTileX );
		outputStream.writeInt( (active)? 1 : 0 );
		outputStream.writeInt( fpBoundsLeft );
		outputStream.writeInt( fpBoundsRight );
	}

	//===========================================================================
	//	loadState()
	//===========================================================================
	public void loadState( DataInputStream inputStream ) throws IOException {
		// Indices resolve through Spawner.manager, so spawners must be loaded before bridges.
		baseLeft = Spawner.manager.getSpawnerByIndex( inputStream.readInt() );
		midLeft  = Spawner.manager.getSpawnerByIndex( inputStream.readInt() );
		midRight = Spawner.manager.getSpawnerByIndex( inputStream.readInt() );
		baseRight= Spawner.manager.getSpawnerByIndex( inputStream.readInt() );
		baseLeftTileX = inputStream.readInt();
		active = inputStream.readInt() != 0;
		fpBoundsLeft = inputStream.readInt();
		fpBoundsRight = inputStream.readInt();
	}	
}
