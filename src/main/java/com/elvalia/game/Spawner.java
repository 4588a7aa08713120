/*
 * Manages one spawn point in the world as a small state machine keyed by a row of
 * SpawnerManager.spawnTable. notifyAppear and notifyDisappear move it between Waiting, Active and
 * Sleeping as the point enters and leaves view. Culled objects are counted as sleeping and
 * recreated with their saved damage and riders, while deleted objects reduce the active count.
 * When nothing is left, the id is remapped to its respawn id and the point either waits out a
 * respawn timer or dies. The static game, manager and world must be set before any instance is
 * used, and saveState and loadState must keep the same field order.
 */
package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

class Spawner
{
	public static GameLogic game = null;
	public static SpawnerManager manager = null;
	public static World		world = null;
		
	public static final int eStateInvalid		= 0;
	public static final int eStateActive		= 1;
	public static final int eStateWaiting		= 2;
	public static final int eStateSleeping		= 3;
	public static final int eStateDead			= 4;
	
	/**
	 * Row into SpawnerManager.spawnTable; notifyObjDeleted may replace it with the respawn id, and
	 * 0 then means dead.
	 */
	public int id;
	public int index;
	public int state;
	public int numSpawned;
	public int numActive;
	public int numSleeping;
	public int	minSpawnProgress;
	
	public int[] fpPos = new int[2];
	public int	savedNumDamageHits;
	
	public int	numSpawnedChildren;
	public int	numChildrenSleeping;
	public int	childFlags;

	public boolean disableChildSpawning;
	public boolean hasAttachedSign;
	public boolean isDisabled;

	public int randomType;
	
	public boolean rubbleActive;
	public int	rubbleType;
	public int	rubbleWidth;
	public boolean rubbleOnFire;
	
	public int	fpRespawnTime = 0;
	/**
	 * Value of manager.lfpTime when the respawn timer started; notifyAppear measures elapsed time
	 * from it.
	 */
	public long lfpRespawnStartTime;
	
	public GameObj lastSpawnedObj = null;	// this will be deleted if the spawner is killed
	
	public Vector	missionsInterestedInMe = new Vector();
	
	public static final int cfpRespawnTimeMin = FixedPoint.stringToFP( "30" );
	public static final int cfpRespawnTimeMax = FixedPoint.stringToFP( "90" );
	
	public Spawner()
	{
		reset();
	}

	public void reset()
	{
		id = 0;
		index = -1;
		state = eStateInvalid;
		numSpawned = 0;
		numActive = 0;
		numSleeping = 0;
		fpRespawnTime = 0;

		lastSpawnedObj = null;
		missionsInterestedInMe.removeAllElements();
	}
	
	public void init( int _id, int fpWorldX, int fpWorldY )
	{
		id = _id;
		fpPos[0] = fpWorldX;
		fpPos[1] = fpWorldY;
		state = eStateWaiting;
		numSpawned = 0;
		numActive = 0;
		numSleeping = 0;
		fpRespawnTime = 0;
	
		lastSpawnedObj = null;
		
		minSpawnProgress = 0;
		
		savedNumDamageHits = 0;
		
		numSpawnedChildren = 0;
		numChildrenSleeping = 0;
		childFlags = 0;
		disableChildSpawning = false;
		hasAttachedSign = false;
		
		isDisabled = false;
		
		randomType = -1;
		
		rubbleActive = false;
		rubbleType = -1;
		
		// Id 97 stays Waiting until game.progress reaches 100.
		if ( id == 97 )
		{
			minSpawnProgress = 100;
		}
		
		if ( id == 122 || id == 123 )	// these never spawn
		{
			state = Spawner.eStateDead;
		}
		
		if ( id == 235 ) // only spawns some of the time
		{
			// Only rolls below 33 keep this spawner alive; higher rolls mark it dead for good.
			final int cfpChanceOfMonsters_Perc = 33;
			int r = GameLogic.randRange( 0,99 );
			if ( r >= cfpChanceOfMonsters_Perc )
			{
				state = Spawner.eStateDead;
			}
		}
	}
	
	public void registerInterest( Mission m )
	{
		if ( m != null )
		{
			missionsInterestedInMe.addElement( m );
		}
	}
	
	public void notifyAppear()
	{
		if ( ( state == eStateWaiting ) && ( game.progress < minSpawnProgress ) )
		{
			return;
		}
		
		if ( ( state == eStateWaiting ) && ( fpRespawnTime > 0 ) )
		{
			// is it time to respawn?
			int fpTimeDiff = (int)( manager.lfpTime - lfpRespawnStartTime );
			if ( fpTimeDiff >= fpRespawnTime )
			{
				fpRespawnTime = 0;
			}
		}
		
		// Sleeping spawners always come back with the objects they had; waiting ones spawn only
		// once no respawn delay is left.
		if ( ( ( state == eStateWaiting ) && ( fpRespawnTime == 0 ) ) || ( state == eStateSleeping ) )
		{
			spawn();
			state = eStateActive;
		}
		else if ( ( state == eStateWaiting ) && ( fpRespawnTime > 0 ) && ( rubbleType >= 0 ) && !rubbleActive )
		{
			restoreRubble();
			state = eStateActive;
		}
	}
	
	public void notifyDisappear()
	{
		// A rubble site goes back to Waiting even from Active, so its respawn timer keeps being
		// checked on the next appear.
		if ( rubbleActive && ( state != eStateDead ) )
		{
			state = eStateWaiting;
		}
		else if ( state == eStateActive )
		{
			state = eStateSleeping;
		}
	}
	
	public boolean overrideSpawning()
	{
		// Returns true only for ids 21-24 and 28-30.
		switch ( id )
		{
			case 21:
			case 22:
			case 23:
			case 24:
			case 28:
			case 29:
			case 30:
				return true;
		}
		return false;			
	}

	public void spawn()
	{
		int[] tab = SpawnerManager.spawnTable[ id ];
		int classID = tab[0];
		int subType = tab[1];
		int numSpawnMin = tab[2];
		int numSpawnMax = tab[3];
		// Column layout of a spawnTable row: class, subtype, min count, max count, spawn radius;
		// column 6 is read by checkSpawnRandomCrystal.
		int fpSpawnRadius = tab[4];	// 0 = fixed position

		if ( ( classID == 3 ) && ( subType == 2 ) )
		{
			subType = getRandomParkedCarType();
		}
		if ( ( classID == 36 ) && ( subType == 4 ) ) // crystalspawner
		{
			// The rolled crystal-spawner type is kept in randomType so a sleeping spawner
			// reappears with the same type; only init clears it.
			if ( randomType < 0 )
			{
				randomType = getRandomCrystalSpawnerType();
			}
			subType = randomType; 
		}

		
		int numSpawn = 0;
		
		// Any other state (Active, Dead, Invalid) leaves numSpawn at 0, so nothing is created.
		if ( state == eStateSleeping )
		{
			numSpawn = numSleeping;
		}
		else if ( state == eStateWaiting )
		{
			if ( numSpawnMin == numSpawnMax )
			{
				numSpawn = numSpawnMin;
			}
			else
			{
				numSpawn = GameLogic.randRange( numSpawnMin, numSpawnMax );
			}
		}

		int safeX0 = TiledLevel.getSafeSpawnLeft( fpPos[0] );
		int safeX1 = TiledLevel.getSafeSpawnRight( fpPos[0] );
		// A negative result from TiledLevel means no safe span, and then positions are not
		// clamped.
		boolean safeLimitsValid = ( safeX0 >= 0 ) && ( safeX1 >= 0 );
		
		if ( ( classID == 2 ) || ( classID == 32 ) || ( classID == 24 ) )
		{
			safeLimitsValid = false;
		}
		
		// Example: a safe span of 10..50 units becomes 12..48 units after the 2-unit margin on
		// each side.
		final int cfpSafeSpawnMargin = 131072;	// 2 units
		safeX0 += cfpSafeSpawnMargin;
		safeX1 -= cfpSafeSpawnMargin;

		for ( int i = 0; i < numSpawn; ++i )
		{
			GameObj obj = world.allocateGameObj( classID );
			
			int x = ( fpSpawnRadius == 0 ) ? 0 : GameLogic.randRange( -fpSpawnRadius, fpSpawnRadius );
			tempPos[0] = fpPos[0] + x;
			tempPos[1] = fpPos[1];
			
			if ( safeLimitsValid )
			{
				// Clamps the randomly offset x into the shrunk safe span.
				tempPos[0] = ( tempPos[0] < safeX0 ) ? safeX0 : ( tempPos[0] > safeX1 ) ? safeX1 : tempPos[0];
			}
			
			obj.initNewObj( tempPos, this, subType );
			
			lastSpawnedObj = obj;
			
			if ( safeLimitsValid && obj instanceof ObjHuman )
			{
				ObjHuman human = (ObjHuman)obj;
				// Intersects the human's wander range with the safe span so it cannot walk out of
				// it.
				human.fpAIWanderXMin = ( human.fpAIWanderXMin > safeX0 ) ? human.fpAIWanderXMin : safeX0; 
				human.fpAIWanderXMax = ( human.fpAIWanderXMax < safeX1 ) ? human.fpAIWanderXMax : safeX1; 
			}
		}
		
		// Restored sleepers are added to whatever is still active: one active plus two sleeping
		// gives numSpawned and numActive of 3.
		numSpawned = numActive + numSpawn;
		numSleeping = 0;
		numActive = numSpawned;
		
		if ( numSpawn > 0 )
		{
			// state still holds its old value here because notifyAppear sets Active only after
			// spawn returns, which is what selects restore versus fresh children.
			if ( state == eStateSleeping )
			{
				checkRestoreSpawnedObjState();
			}
			else if ( ( state == eStateWaiting ) )
			{
				checkSpawnChildren();
			}
		}
	}
	
	public void kill()
	{
		// called when we can never respawn the object
		state = eStateDead;
	}
	
	public void killSpawnerAndObject()
	{
		// kills the spawner and deletes the last spawned object
		state = eStateDead;
		
		if ( lastSpawnedObj != null )
		{
			// The object is only asked to delete itself. Its notifyObjDeleted callback is ignored
			// for counting because the state is already Dead.
			lastSpawnedObj.requestDelete();
			lastSpawnedObj = null;
		}
	}
	
	public void notifyObjDeleted( GameObj obj )
	{
		// The reference is dropped before the Dead check so a dead spawner never keeps a deleted
		// object.
		if ( lastSpawnedObj == obj )
		{
			lastSpawnedObj = null;
		}
		
		if ( state == eStateDead )	// no further action
		{
			return;
		}
	
		numActive--;
	
		if ( ( numActive == 0 ) && ( numSleeping == 0 ) )
		{
			// remap the id to its respawn
			int id = this.id;
			// manager.getRespawnID decides what this point becomes next; 1003 and 0 are handled
			// below.
			this.id = manager.getRespawnID( this.id );
			
			// all our objects have been removed
			// tell any missions interested in me!
			for ( int i = 0; i < missionsInterestedInMe.size(); ++i )
			{
				Mission m = (Mission)missionsInterestedInMe.elementAt( i );
				// Unlinks this spawner from each mission that registered through registerInterest,
				// then empties the list.
				m.spawnersOfInterest.removeElement( this );
			}

			missionsInterestedInMe.removeAllElements();
			
			numSpawned = 0;
			numActive = 0;
			numSleeping = 0;

			// any extra tasks
			if ( this.id == 1003 )	// power up respawn
			{
				// Id 1003 drops a random power-up where the last object was deleted, then becomes
				// 0 so the spawner dies.
				Spawner.spawnRandomPowerUp( obj.fpPos );
				this.id = 0;
			} 

			if ( this.id == 0 )	// it's dead!
			{
				state = eStateDead;
			}
			else
			{
				state = eStateWaiting;
				// The new id's respawn delay starts counting from the manager's current time.
				fpRespawnTime = getRespawnTime();
				lfpRespawnStartTime = manager.lfpTime;
			}
			
			numSpawnedChildren = 0;
			numChildrenSleeping = 0;
			// From here on, notifyChildObjCulled ignores culled children; only init sets this back
			// to false.
			disableChildSpawning = true;
			
			game.incProgress( 1 ); // add 1 to the progress for killing everything
		}
	}
	
	public void notifyObjCulled( GameObj obj )
	{
		if ( state == eStateDead )
		{
			return;
		}

		// Only the damage of the most recently culled object that saves damage is kept.
		numSleeping++;
		
		// if the object has saved damage, carry it over
		if ( obj.shouldSaveDamage() )
		{
			savedNumDamageHits = obj.numDamageHits;
		}
		
		if ( obj.objClass == 2 )
		{
			// Remembers whether an obstacle still had its sign, so checkRestoreSpawnedObjState can
			// remove the sign if it was gone before the cull.
			hasAttachedSign = ( ((ObjObstacle)obj).attachedSign != null ) ? true : false; 
		}
		else
		{
			hasAttachedSign = false;
		}
	}
	
	public void notifyChildObjCulled( GameObj obj )
	{
		if ( state == eStateDead )
		{
			return;
		}

		if ( disableChildSpawning )
		{
			return;
		}

		numChildrenSleeping++;
		
		// remember that a child of class 22 was culled so it can be restored once
		if ( ( id == 39 ) && ( obj.objClass == 22 ) )
		{
			childFlags = 1;
		}
	}
	
	public void notifyRubbleCreated( ObjRubble rubble )
	{
		rubbleType = rubble.subType;
		rubbleWidth = rubble.fpSpawnWidth;
		rubbleOnFire = rubble.onFire;
		rubbleActive = true;
	}

	public void notifyRubbleCulled( ObjRubble rubble )
	{
		rubbleActive = false;
	}	
	
	public void restoreRubble()
	{
		// Recreates rubble with the subtype, width and fire flag captured by notifyRubbleCreated.
		ObjRubble.spawn( rubbleType, fpPos, rubbleWidth, this, rubbleOnFire );
	}
	
	public void checkRestoreSpawnedObjState()
	{
		// Saved damage, sign and disabled state are reapplied only to lastSpawnedObj, not to every
		// restored object.
		GameObj obj = lastSpawnedObj;
		if ( obj != null )
		{
			if ( obj.shouldSaveDamage() )
			{
				obj.preDamage( savedNumDamageHits );
			}
			
			if ( ( obj.objClass == 2 ) && ( ((ObjObstacle)obj).attachedSign != null ) && ( ( hasAttachedSign == false ) ) )
			{
				((ObjObstacle)obj).deleteAttachedSign();
			}
			
			if ( (obj.objClass == 28) && isDisabled )
			{
				((ObjMissileLauncher)obj).disable();
			}

			numSpawnedChildren = 0;
			// Each id maps to the same rider spawnTable row that checkSpawnChildren uses, so
			// restored children match the original kind.
			if ( numChildrenSleeping > 0 )
			{
				// restore any children
				switch ( id )
				{
					case 2:
						spawnBlokeOnTopOfObject( obj, 31, numChildrenSleeping );
						break;
						
					case 12:
						spawnBlokeOnTopOfObject( obj, 27, numChildrenSleeping );
						break;
						
					case 14:
					case 42:
					case 43:
						spawnBlokeOnTopOfObject( obj, 70, numChildrenSleeping );
						break;
						
					case 16:
						spawnBlokeOnTopOfObject( obj, 32, numChildrenSleeping );
						break;
						
					case 18:
						spawnBlokeOnTopOfObject( obj, 31, numChildrenSleeping );
						break;
						
					case 36:
						spawnBlokeOnTopOfObject( obj, 26, numChildrenSleeping );
						break;
						
					case 39:
						// One culled class-22 child of id 39 comes back as row 67, and the
						// remaining children come back as row 26.
						if ( childFlags == 1 )
						{
							// spawn a single one of these
							spawnBlokeOnTopOfObject( obj, 67, 1 );
							// the rest are spawned as the other type
							numChildrenSleeping--;
							childFlags = 0;
						}
						spawnBlokeOnTopOfObject( obj, 26, numChildrenSleeping );
						break;
						
					case 40:
						spawnBlokeOnTopOfObject( obj, 77, numChildrenSleeping );
						break;
						
					case 78:
					case 79:
						spawnBlokeOnTopOfObject( obj, 25, numChildrenSleeping );
						break;
				}
			}
			
			numChildrenSleeping = 0;
		}
	}
	
	public void checkSpawnChildren()
	{
		GameObj obj = lastSpawnedObj;
		// Riders are added only when exactly one host object was spawned.
		if ( obj != null && ( numSpawned == 1 ) )
		{
			numSpawnedChildren = 0;
			numChildrenSleeping = 0;
			childFlags = 0;
			
			switch ( id )
			{
				case 2:
					// Rider odds are set per id: here only a 0 from randRange(0,3) adds a rider,
					// while 12, 16 and 18 use coin flips.
					if ( GameLogic.randRange( 0,3 ) == 0 )
					{
						spawnBlokeOnTopOfObject( obj, 31, 1 );
					}
					break;

				case 12:
					if ( GameLogic.randBoolean() )	// 50%
					{
						spawnBlokeOnTopOfObject( obj, 27, 1 );
					}
					break;
					
				case 14:
					spawnBlokeOnTopOfObject( obj, 70, GameLogic.randRange( 0,2 ) );
					break;
					
				case 16:
					if ( GameLogic.randBoolean() )	// 50%
					{
						spawnBlokeOnTopOfObject( obj, 32, 1 );
					}
					break;
					
				case 18:
					if ( GameLogic.randBoolean() )	// 50%
					{
						spawnBlokeOnTopOfObject( obj, 31, 1 );
					}
					if ( GameLogic.randBoolean() )	// 50%
					{
						spawnBlokeOnTopOfObject( obj, 27, 1 );
					}
					break;
					
				case 36:
					if ( GameLogic.randRange( 0,3 ) > 0 )
					{
						spawnBlokeOnTopOfObject( obj, 26, 1 );
					}
					break;
					
				case 39:
					// Id 39 gets a row-67 rider on rolls below 75, plus one to three row-26
					// riders.
					if ( GameLogic.randRange( 0,100 ) < 75 )
					{
						spawnBlokeOnTopOfObject( obj, 67, 1 );
					}
					spawnBlokeOnTopOfObject( obj, 26, GameLogic.randRange( 1,3 ) );
					break;
					
				case 40:
					spawnBlokeOnTopOfObject( obj, 77, 1 );
					break;
					
				case 42:
				case 43:
					if ( GameLogic.randBoolean() )	// 50%
					{
						spawnBlokeOnTopOfObject( obj, 70, 1 );
					}
					break;
					
				case 78:
				case 79:
					if ( GameLogic.randRange( 0,3 ) == 0 )
					{
						spawnBlokeOnTopOfObject( obj, 25, 1 );
					}
					break;
			}
		}		
	}
	
	public void spawnBlokeOnTopOfObject( GameObj obj, int blokeID, int numSpawn )
	{
		int fpMargin;
		
		// The per-id margin keeps riders away from the host's edges: 6 units for 14, 5 for 36, 8
		// for 39 and 2 otherwise.
		switch ( id )
		{
			case 14:
				fpMargin = 393216;
				break;
			case 36:
				fpMargin = 327680;
				break;
			case 39:
				fpMargin = 524288;
				break;
				
			default:
				fpMargin = 131072;
				break;
		}

		int spawnY = obj.collBody.primRough.pmin[1];
		// Example: a host spanning 0..20 units with id 14 gives a span of 6..14 units.
		int spawnX0 = obj.collBody.primRough.pmin[0] + fpMargin;
		int spawnX1 = obj.collBody.primRough.pmax[0] - fpMargin;
		
		if ( id == 40 )
		{
			// Id 40 uses a fixed span 6 units wide, measured from the left edge plus the margin.
			spawnX1 = spawnX0 + 393216;
		}
		
		int[] tab = SpawnerManager.spawnTable[ blokeID ];
		int classID = tab[0];
		int subType = tab[1];

		for ( int i = 0; i < numSpawn; ++i )
		{
			GameObj newObj = world.allocateGameObj( classID );
					
			tempPos[0] = GameLogic.randRange( spawnX0, spawnX1 );
			// Riders start 2 units past pmin[1], the host's rough minimum y.
			tempPos[1] = spawnY - 131072;	// spawn above the object
			
			newObj.initNewObj( tempPos, null, subType );
			
			// The cast assumes the blokeID row's class is an ObjHuman.
			ObjHuman human = (ObjHuman)newObj;
			human.fpAIWanderXMin = spawnX0; 
			human.fpAIWanderXMax = spawnX1; 
			
			newObj.fpNoCullTimer = 131072;
			
			// parentSpawner links the rider back here, and numSpawnedChildren counts it.
			newObj.parentSpawner = this;
			numSpawnedChildren++;
		}
	}

	public static void spawnRandomPowerUp( int[] fpSpawnPos )
	{
		int param = 0;
		int powerup = 0;
		// Rolls above 20 give power-up 0 with the ship's shield time; the rest give power-up 2
		// with 524288 (8.0).
		if ( GameLogic.randRange( 0, 100 ) > 20 )
		{
			powerup = 0;
			param = GameApp.shipStats.fpShieldTime;
		}
		else
		{
			powerup = 2;
			param = 524288;
		}

		ObjPowerUp.spawn( fpSpawnPos, powerup, param );
	}

	// use this spawner's id to get the crystal spawn type
	public void checkSpawnRandomCrystal( int[] fpSpawnPos )
	{
		// The bounds check keeps the lookup inside the first 236 table rows; column 6 equal to 0
		// means no crystals.
		if (  ( id >= 0 ) && ( id < 236 ) )
		{
			int crystalSpawnType = SpawnerManager.spawnTable[ id ][6];
			if ( crystalSpawnType != 0 )
			{
				checkSpawnRandomCrystal( fpSpawnPos, crystalSpawnType );
			}
		}
	}
	
	public static void checkSpawnRandomCrystal( int[] fpSpawnPos, int crystalSpawnType )
	{
		// A roll above globalCrystalSpawnPerc skips spawning entirely.
		if ( GameLogic.randRange( 0, 99 ) > GameApp.shipStats.globalCrystalSpawnPerc )
		{
			return;
		}
		
		// now check crystal type [0..3]
		int[] tab = SpawnerManager.crystalSpawnTable[ crystalSpawnType ];
		int r = GameLogic.randRange( 0, 99 );	// 0..99
		int size = 0;
		// Picks a crystal size from cumulative weights. Example row [50,30,15,5] with r=85: the
		// running totals are 50, 80 and 95, so index 2. If the weights sum to less than 100, high
		// rolls spawn nothing.
		for ( int i=0; i<4; ++i )
		{
			size += tab[ i ];
			if ( r < size )
			{
				ObjCrystal.spawnAtSafeRandomPos( fpSpawnPos, i, 0, 655360, false );
				break;
			}
		}
	}
	
	// similar to the above, but it's choosing the type rather than actually getting it to spawn one
	private int getRandomCrystalSpawnerType()
	{
		// Uses fixed row 44 of crystalSpawnTable, and returns -1 when the roll falls past the
		// summed weights.
		int[] tab = SpawnerManager.crystalSpawnTable[ 44 ];
		int r = GameLogic.randRange( 0, 99 );	// 0..99
		int size = 0;
		for ( int i=0; i<4; ++i )
		{
			size += tab[ i ];
			if ( r < size )
			{
				return i;
			}
		}
		
		return -1;
	}

	public int getRespawnTime()
	{
		int respawnTime = 0;
		
		switch ( id )
		{
			case 4:
			case 6:
			case 7:
			case 8:
			case 9:
			case 45:
			case 46:
			case 47:
			case 48:
			case 90:
			case 91:
				// The listed ids wait twice as long: between 60 and 180 in 16.16.
				respawnTime = GameLogic.randRange( cfpRespawnTimeMin, cfpRespawnTimeMax ) * 2;
				break;
				
			case 28:
			case 29:
			case 30:
				// A fixed 120.0 in 16.16.
				final int spawnTimes30fps = 4 * 30 * 65536;
				respawnTime = spawnTimes30fps;
				break;
				
			default:
				respawnTime = GameLogic.randRange( cfpRespawnTimeMin, cfpRespawnTimeMax );
				break;
		}

		return respawnTime;
	}
	
	public int getRandomParkedCarType()
	{
		final int i = GameLogic.randRange( 0, 4 );
		int newtype = 2;
		// Rolls 0-3 map to car subtypes 2, 27, 28 and 29, and anything else gives 30.
		switch ( i )
		{
			case 0:
				newtype = 2;
				break;
			case 1:
				newtype = 27;
				break;
			case 2:
				newtype = 28;
				break;
			case 3:
				newtype = 29;
				break;
			default:
				newtype = 30;
				break;					
		}
		
		return newtype;
	}
	
	/**
	 * Shared static scratch arrays reused by every spawner for each initNewObj call.
	 */
	public static final int[] tempPos = new int[2];
	public static final int[] tempPos2 = new int[2];
	
	
	public void saveState( DataOutputStream outputStream ) throws IOException
	{
		outputStream.writeInt( id );
		outputStream.writeInt( index );
		GameApp.outputStreamWriteIntArray( outputStream, fpPos );
		outputStream.writeInt( state );
		outputStream.writeInt( numSpawned );
		outputStream.writeInt( numActive );
		outputStream.writeInt( numSleeping );
		outputStream.writeInt( fpRespawnTime );
		outputStream.writeLong( lfpRespawnStartTime );
		// The object is written as a save index, and loadState turns it back into a reference with
		// getObjFromSaveIndex.
		outputStream.writeInt( GameLogic.getObjSaveIndex( lastSpawnedObj ) );
		outputStream.writeInt( minSpawnProgress );
		outputStream.writeInt( savedNumDamageHits );
		outputStream.writeInt( numSpawnedChildren );
		outputStream.writeInt( numChildrenSleeping );
		outputStream.writeInt( childFlags );
		outputStream.writeInt( disableChildSpawning ? 1 : 0 );
		outputStream.writeInt( hasAttachedSign ? 1 : 0 );
		outputStream.writeInt( isDisabled ? 1 : 0 );
		outputStream.writeInt( randomType );
		outputStream.writeInt( rubbleActive ? 1 : 0 );
		outputStream.writeInt( rubbleType );
		outputStream.writeInt( rubbleWidth );
		outputStream.writeInt( rubbleOnFire ? 1 : 0 );
	}

	public void loadState( DataInputStream inputStream ) throws IOException
	{
		// Reads fields in exactly the order saveState writes them; booleans come back from ints,
		// with nonzero meaning true.
		id = inputStream.readInt();
		index = inputStream.readInt();
		GameApp.inputStreamReadIntArray( inputStream, fpPos );
		state = inputStream.readInt();
		numSpawned = inputStream.readInt();
		numActive = inputStream.readInt();
		numSleeping = inputStream.readInt();
		fpRespawnTime = inputStream.readInt();
		lfpRespawnStartTime = inputStream.readLong();
		lastSpawnedObj = GameLogic.getObjFromSaveIndex( inputStream.readInt() );
		minSpawnProgress = inputStream.readInt();
		savedNumDamageHits = inputStream.readInt();
		numSpawnedChildren = inputStream.readInt();
		numChildrenSleeping = inputStream.readInt();
		childFlags = inputStream.readInt();
		disableChildSpawning = inputStream.readInt() != 0;
		hasAttachedSign = inputStream.readInt() != 0;
		isDisabled = inputStream.readInt() != 0;
		randomType = inputStream.readInt();
		rubbleActive = inputStream.readInt() != 0;
		rubbleType = inputStream.readInt();
		rubbleWidth = inputStream.readInt();
		rubbleOnFire = inputStream.readInt() != 0;
	}


}
