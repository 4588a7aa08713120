/*
 * Tracks one stretch of road between two marker spawners and runs its traffic. finalize sets the
 * bounds. The road manager calls activate and deactivate as the camera window moves, and calls
 * process each frame while the road is active. Activation seeds vehicles along the road, and
 * process refills it one vehicle at a time from the entry-side tunnel. notifyVehicleDeleted feeds
 * back counts that decide how many vehicles return on the next activation and when the long
 * respawn delay applies. saveState and loadState write and read the same fields in the same order.
 */
package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class RoadSection
{
	/**
	 * Positions and times are 16.16 fixed point, so 20<<16 is 20 whole units; seeded vehicles are
	 * spaced a random 20 to 32 units apart.
	 */
	public static final int cfpVehicleInitSpacingMin = 20<<16;
	public static final int cfpVehicleInitSpacingMax = 32<<16;
	
	/**
	 * Gap left free inside each end of the road when seeding, so no seeded vehicle sits on a
	 * marker.
	 */
	public static final int cfpVehicleInitSpawnMargin = 8<<16;
	
	public static final int cfpVehicleInitSpawnOffsetY = -(4<<16);
	
	public static final int cfpRespawnTimeMin = 2<<16;
	public static final int cfpRespawnTimeMax = 5<<16;
		
	/**
	 * Delay used once cNumDestroyedForLongRespawn vehicles have been destroyed, instead of the
	 * usual 2 to 5 units.
	 */
	public static final int cfpBigRespawnTime = FixedPoint.stringToFP("75");
	public static final int cNumDestroyedForLongRespawn = 5;
	
	//at a time
	public static final int cMaxVehiclesRespawn = 6;
	
	/**
	 * Limits only the seeding in populateWithRandomTraffic, while cMaxVehiclesRespawn limits
	 * numActive for the one-at-a-time respawns.
	 */
	public static final int cMaxVehiclesInit = 10;
	
	public static final int cMaxBridges = 3;
	
	public Spawner spawnerLeft;
	public Spawner spawnerRight;
	public int numBridges;
	public Bridge[] bridges;
	public boolean dirRight;
	
	//RT
    public int fpLeft;
    public int fpRight;
    public int fpCentre;
    public int fpWidth;
	
	public boolean active;
	public int fpActiveTime;
	
	//army road - guarantee tanks
	public boolean isArmyRoad;
	
	//live counts
	public int numActive;
	/**
	 * Vehicles culled while the road was inactive; they are handed back as seeded vehicles on the
	 * next activation.
	 */
	public int numSleeping;
	
	//persistant
	public int numDestroyed;
	/**
	 * Counts down by frame time only while the entry is clear, and by the offscreen time on
	 * reactivation.
	 */
	public int fpRespawnTimer;
	
	/**
	 * Zero means the road has never been activated, which selects first-time seeding.
	 */
	public long lfpTimeLastActivated;
	public long lfpTimeLastDeactivated;
	
	//temp
	public int[] tempPos = new int[2];
	public int[] tempPos2 = new int[2];
	
	//serialization
	public int index;
	
	/**
	 * index stays -1 until the road manager assigns a slot, and reset leaves it untouched.
	 */
	public RoadSection()
	{
		bridges = new Bridge[cMaxBridges];
		
		index=-1;
		
		reset();
	}
	
	public void reset()
	{
		numBridges=0;
		spawnerLeft=null;
		spawnerRight=null;
		active = false;
		fpActiveTime=0;
		
		isArmyRoad = false;
		
		numActive = 0;
		numSleeping = 0;
		numDestroyed = 0;
		fpRespawnTimer = 0;
		
		lfpTimeLastActivated=0;
		lfpTimeLastDeactivated=0;
	}
	
	/**
	 * Bounds come from the markers' x positions; e.g. left at 100<<16 and right at 300<<16 give
	 * fpCentre 200<<16 and fpWidth 200<<16.
	 */
	public void finalize(Spawner l, Spawner r, boolean l2r)
	{
		spawnerLeft = l;
		spawnerRight = r;
		dirRight = l2r;
		
		fpLeft = l.fpPos[0];
		fpRight = r.fpPos[0];
		
		fpCentre = (fpLeft + fpRight)>>1;
		
		fpWidth = fpRight-fpLeft;
	}
	
	/**
	 * A part joins the first bridge that accepts it, otherwise it starts a new bridge.
	 */
	public void addBridgeSegment(Spawner s)
	{
		//attempt to find existing
		boolean found = false;
		
		for(int i=0; i<numBridges; i++)
		{
			Bridge b = bridges[i];
			
			if(b.attemptToAddPart(s))
			{
				found=true;
				break;
			}
		}
		
		if(!found)
		{
			//add new
			bridges[numBridges]=new Bridge();
			bridges[numBridges].attemptToAddPart(s);
			
			numBridges++;			
		}
	}
	
	public void process()
	{
		// fpActiveTime lets the manager refuse to deactivate a road that has not yet been active
		// for its minimum time.
		fpActiveTime+=GameApp.fp_deltatime;
		
		updateSpawning();		
	}
	
	public void activate()
	{
		active=true;
		fpActiveTime=0;
		
		spawnerLeft.notifyAppear();
		spawnerRight.notifyAppear();
		
		for(int i=0; i<numBridges; i++)
		{
			Bridge b = bridges[i];

			b.activate();
		}
		
		populateWithRandomTraffic();
		
		// Stamped after seeding so populateWithRandomTraffic still sees 0 on the very first
		// activation.
		lfpTimeLastActivated = Spawner.manager.lfpTime;		
	}
	
	public void deactivate()
	{
		active = false;
		fpActiveTime=0;
		
		spawnerLeft.notifyDisappear();
		spawnerRight.notifyDisappear();
		
		for(int i=0; i<numBridges; i++)
		{
			Bridge b = bridges[i];
			
			b.deactivate();
		}
		
		// The next activation measures offscreen time from this stamp to shorten the respawn
		// timer.
		lfpTimeLastDeactivated = Spawner.manager.lfpTime;
	}
	
	public void populateWithRandomTraffic()
	{
		int max_vehicles_to_place=0;
		
		// First activation seeds up to cMaxVehiclesInit. A reactivation seeds numSleeping minus
		// numActive, clamped to 0..cMaxVehiclesInit; e.g. 4 sleeping and 0 active gives 4, and 14
		// sleeping gives 10.
		if(lfpTimeLastActivated==0)
		{
			//never active before
			max_vehicles_to_place = cMaxVehiclesInit;
		}
		else
		{
			//re-activate
			
			if( (numSleeping-numActive)<0)
			{
				max_vehicles_to_place = 0;
			}
			else if( (numSleeping-numActive)>cMaxVehiclesInit)
			{
				max_vehicles_to_place = cMaxVehiclesInit;
			}
			else
			{
				max_vehicles_to_place = numSleeping-numActive;
			}
							
			//update numSleeping with those we are reclaiming
			numSleeping = 0;
											

			//reduce the respawn time to acccount for how long we were offscreen
			int dt = (int)(Spawner.manager.lfpTime - lfpTimeLastDeactivated);
			// Respawn delay also elapses while offscreen; e.g. a timer of 3<<16 after 5 units away
			// ends clamped at 0.
			fpRespawnTimer-=dt;
			fpRespawnTimer = (fpRespawnTimer>0) ? fpRespawnTimer : 0;
		}
		
		int l,r,y;
		
		// Seeding starts one margin in from the entry end and steps toward the exit by a random
		// spacing. Because numActive is in the loop test, vehicles already live count against the
		// limit.
		int spacing = cfpVehicleInitSpawnMargin;
			
		l = fpLeft + spacing;
		r = fpRight - spacing;
		y = spawnerLeft.fpPos[1] + cfpVehicleInitSpawnOffsetY;
		
		if(dirRight)
		{
			for(int x = l; x <= r && numActive<max_vehicles_to_place; x+=GameLogic.randRange(cfpVehicleInitSpacingMin, cfpVehicleInitSpacingMax))
			{
				//check for a blockade
				
				boolean blocked = false;
				
				// Stops at the first position at or beyond an impassable bridge's left edge, so no
				// vehicle is placed past a blockade.
				for(int i=0; i<numBridges; i++)
				{
					Bridge b = bridges[i];
					
					if(!b.isPassable())
					{
						if( x>=b.fpBoundsLeft )
						{
							blocked = true;
							break;
						}
					}						
				}
				
				if(blocked)
				{
					break;
				}
				
				tempPos[0]=x;
				tempPos[1]=y;
				
				int type = getRandomVehicleType();
				
				ObjMovingCar.spawn(type,tempPos,dirRight,null,this);
				
				numActive++;
			}
		}
		else
		{
			for(int x = r; x >= l && numActive<max_vehicles_to_place; x-=GameLogic.randRange(cfpVehicleInitSpacingMin, cfpVehicleInitSpacingMax))
			{
				//check for a blockade
				
				boolean blocked = false;
				
				// Mirror of the rightward check: stops at or before an impassable bridge's right
				// edge.
				for(int i=0; i<numBridges; i++)
				{
					Bridge b = bridges[i];
					
					if(!b.isPassable())
					{
						if( x<=b.fpBoundsRight )
						{
							blocked = true;
							break;
						}
					}											
				}
				
				if(blocked)
				{
					break;
				}
				
				tempPos[0]=x;
				tempPos[1]=y;
				
				int type = getRandomVehicleType();
				
				ObjMovingCar.spawn(type,tempPos,dirRight,null,this);
				
				numActive++;
			}
		}
		
	}
	
	/**
	 * Adds at most one vehicle per call, and only while fewer than cMaxVehiclesRespawn are live.
	 */
	public void updateSpawning()
	{
		boolean spawn = false;
		
		ObjTunnel t = null;
		
		if(numActive>=cMaxVehiclesRespawn)
		{
			spawn = false;
		}
		else
		{
			// The entry-side marker (left when travelling right) must have last spawned an
			// ObjTunnel, or this cast fails.
			t = (ObjTunnel)((dirRight) ? spawnerLeft.lastSpawnedObj : spawnerRight.lastSpawnedObj);
			
			// A blocked entrance pauses the countdown instead of letting it run out.
			if(t.isEntranceBlocked())
			{
				spawn=false;
			}
			else
			{
				fpRespawnTimer-=GameApp.fp_deltatime;
			
				if(fpRespawnTimer<=0)
				{
					spawn=true;
				}
			}
		}
		
		if(spawn)
		{
			//resurrect
			int type = getRandomVehicleType();
			
			ObjMovingCar.spawn(type,t.fpPos,dirRight,t,this);

			numActive++;
			
			//fix the timer
			if(numDestroyed>=cNumDestroyedForLongRespawn)
			{
				fpRespawnTimer = cfpBigRespawnTime;
				numDestroyed=0;
			}
			else
			{
				fpRespawnTimer = GameLogic.randRange(cfpRespawnTimeMin,cfpRespawnTimeMax);
			}

		}
	}
	
	
	/**
	 * numActive always drops, while a completed level leaves the other counts alone. A cull while
	 * inactive adds to numSleeping, a cull while active adds nothing, and any non-cull deletion
	 * counts as destroyed.
	 */
	public void notifyVehicleDeleted(ObjMovingCar obj, boolean culledShip, boolean levelComplete)
	{
		numActive--;
		
		if(!levelComplete)
		{
			//disconsider the counts (for faster restart)
			if(culledShip)
			{
				//if off screen
				if(!active)
				{
					numSleeping++;	
				}				
			}
			else
			{
				//destroyed
				numDestroyed++;
			}
		}
		
	}
	
	
	/**
	 * Army roads choose among three types; other roads keep type 2 when the roll is 0 or matches
	 * no case.
	 */
	public int getRandomVehicleType()
	{
		int type = 2;
		
		if(isArmyRoad)
		{
			switch(GameLogic.randRange(0, 2))
			{
				case 0: type = 24; break;
				case 1: type = 25; break;
				case 2: type = 26; break;
				default: break;
			}
		}
		else
		{
			switch(GameLogic.randRange(0, 5))
			{
				case 1: type = 28; break;
				case 2: type = 29; break;
				case 3: type = 30; break;
				case 4: type = 31; break;
				case 5: type = 7; break;
				default: break;
			}
		}		
		
		return type;
	}
	
	/**
	 * Field order must match loadState; spawners are stored by index and resolved again through
	 * Spawner.manager on load.
	 */
	public void saveState(DataOutputStream dos) throws IOException {
        dos.writeInt(index);   
        dos.writeInt(spawnerLeft.index);   
        dos.writeInt(spawnerRight.index);   
        dos.writeInt(dirRight?1:0);          
                        
        //bridges
       	dos.writeInt(numBridges);
			
       	for(int i1=0; i1<numBridges; i1++)
		{
			bridges[i1].saveState(dos);
		}       
            
		dos.writeInt(fpLeft);
		dos.writeInt(fpRight);
		dos.writeInt(fpCentre);
		dos.writeInt(fpWidth);
		
		dos.writeInt(active?1:0);
		dos.writeInt(fpActiveTime);
		dos.writeInt(isArmyRoad?1:0);
		dos.writeInt(numActive);
		dos.writeInt(numSleeping);
		dos.writeInt(numDestroyed);
		dos.writeInt(fpRespawnTimer);
		dos.writeLong(lfpTimeLastActivated);
		dos.writeLong(lfpTimeLastDeactivated);
	}
	
	public void loadState(DataInputStream dis) throws IOException {
        this.index = dis.readInt();           
        this.spawnerLeft = Spawner.manager.getSpawnerByIndex(dis.readInt());     
        this.spawnerRight = Spawner.manager.getSpawnerByIndex(dis.readInt());      
        this.dirRight = (dis.readInt()!=0);
        
        //bridges
		numBridges = dis.readInt();
					
		// Loads into existing Bridge objects, so bridges[0..numBridges-1] must already be built
		// before loading.
		for(int i1=0; i1<numBridges; i1++)
		{
			bridges[i1].loadState(dis);
		}   
			
		this.fpLeft = dis.readInt();
		this.fpRight = dis.readInt();
		this.fpCentre = dis.readInt();
		this.fpWidth = dis.readInt();
			
		this.active = (dis.readInt()!=0);
		this.fpActiveTime = dis.readInt();
		this.isArmyRoad = (dis.readInt()!=0);
		this.numActive = dis.readInt();
		this.numSleeping = dis.readInt();
		this.numDestroyed = dis.readInt();
		this.fpRespawnTimer = dis.readInt();
		this.lfpTimeLastActivated = dis.readLong();
		this.lfpTimeLastDeactivated = dis.readLong();
	}

}
