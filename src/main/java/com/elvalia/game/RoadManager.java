package com.elvalia.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Builds road sections and free bridges from spawners in scan order, and toggles them by distance
 * to the camera. instance is the last one constructed.
 */
class RoadManager
{
	public static final int cfpRoadMinActiveTime = 2<<16;
	public static final int cMaxFloatingBridges = 4;
	/**
	 * Scanning does not check capacity: a level may open at most cMaxRoads roads and
	 * cMaxFloatingBridges free bridges.
	 */
	public static final int cMaxRoads = 3*2;
	public Bridge[] floatingBridges;
	public int numFloatingBridges;
	
	public RoadSection[] roads;
	public int numRoads;

	public boolean scanInRoad;
	public Spawner scanLeftSpawner;
	public boolean scanSectionL2R;
	
	public static RoadManager instance = null;
	
	public RoadManager() 
	{
		instance = this;
		
		roads = new RoadSection[cMaxRoads];
		floatingBridges = new Bridge[cMaxFloatingBridges];
		
		ObjMovingCar.roadManager = this;
		
		reset();
	}
	
	public void reset()
	{
		numRoads = 0;
		numFloatingBridges = 0;
	}
	
	public void resetLevel()
	{
		clearRoadArray();
	}
	
	private void clearRoadArray()
	{
		for(int i=0; i<cMaxRoads; i++)
		{
			roads[i] = null;
		}
		
		numRoads = 0;
		numFloatingBridges = 0;
	}
	
	public void initScan()
	{
		scanInRoad=false;
		scanLeftSpawner = null;
	}
	
	public void scan(Spawner s)
	{
	    // Markers must alternate: the first opens a road, the next closes it. Bridge parts met
	    // while a road is open belong to that road.
	    int id = s.id;
	    
	    //bridge parts
	    if(id==28 || id==29 || id==30)
	    {
	        if(!scanInRoad)
	        {
	        	addFloatingBridgeSection(s);
	        }
	        else
	        {
	        	RoadSection road = roads[numRoads-1];
	   
	        	road.addBridgeSegment(s);
	        }
	    }
	    
	    
	    //road start/end markers
	    if(id==21 || id==22 ||id==23 || id==24)
	    {
	        //start
	        if(!scanInRoad)
	        {
	        	//open new road
	        	roads[numRoads]=new RoadSection();
	        	// The slot index is what getRoadSectionByIndex resolves saved references by.
	        	roads[numRoads].index=numRoads;
	        	numRoads++;
	        	
	            scanInRoad = true;
	        	
	            scanLeftSpawner = s;
	            
	            // Only the opening marker sets direction. The closing marker's id is ignored.
	            scanSectionL2R = (id==21);
	        }
	        else
	        {
	        	//close current road
	        	RoadSection road = roads[numRoads-1];
	        	
	        	road.finalize(scanLeftSpawner,s,scanSectionL2R);
	        		        	
	            scanInRoad = false;
	            
	            //end
	            scanLeftSpawner = null;
	        }
	    }
	    
	}
	
	public void endScan()
	{
		// Only the last road opened becomes the army road.
		int i = numRoads-1;
		
		if(i>=0)
		{
			roads[i].isArmyRoad=true;
		}
	}
	
	public void process()
	{
		int cx = TiledLevel.fpGameCameraX;
		
		// The activation window spans 96 units (16.16) either side of the camera. The overlap test
		// below is inclusive.
		int lb = cx-(96<<16);
		int rb = cx+(96<<16);
		
		int i;
		
		for(i=0; i<numRoads; i++)
		{
			RoadSection road =roads[i];
			
			if(road.fpLeft<=rb && road.fpRight>=lb)
			{
				if(!road.active)
				{
					road.activate();
				}
			}
			else
			{
				//crossed out of activation window, disable if not already
				if(road.active)
				{
					//ensure that the road has been active long enough before deactivating
					//it is possible that the player will move the window extremely quickly (iphone most likely) and this
					//can lead to enabling and disabling in the same frame
					if(road.fpActiveTime>cfpRoadMinActiveTime)
					{
						road.deactivate();
					}
				}
			}
			
			if(road.active)
			{
				road.process();
			}
		}
		
		for(i=0; i<numFloatingBridges; i++)
		{
			Bridge b = floatingBridges[i];
			
			if(b.fpBoundsLeft<=rb && b.fpBoundsRight>=lb)
			{
				if(!b.active)
				{
					b.activate();
				}
			}
			else
			{
				if(b.active)
				{
					// Free bridges deactivate at once, with no minimum active time.
					b.deactivate();
				}
			}
		}
		
		
	}
	
	public boolean isInRoadSection(int fpX)
	{
		return (getRoadSection(fpX)!=null);
	}
	
	public RoadSection getRoadSection(int fpX)
	{
		for(int l=0; l<numRoads; l++)
		{
			RoadSection road = roads[l];
			
			if(fpX>=road.fpLeft && fpX<=road.fpRight)
			{
				return road;
			}
		}
				
		return null;
	}
	
	/**
	 * This relies on roads being stored left to right, as scanned. Facing right, it returns the
	 * first right end ahead. Facing left, it returns the nearest left end strictly behind.
	 */
	public Spawner findNearestTunnelEnd(int fpXCurrent, boolean facingDirRight)
	{
		if(facingDirRight)
		{
			for(int i=0; i<numRoads; i++)
			{
				RoadSection road = roads[i];
				
				Spawner s = road.spawnerRight;
				
				//if passing onto a road we need to go through it to the other side
				if(s.fpPos[0]>fpXCurrent)
				{
					return s;
				}				
			}
			
			return null;
		}
		
		//facing left
		for(int i=numRoads-1; i>=0; i--)
		{
			RoadSection road = roads[i];
			
			Spawner s = road.spawnerLeft;
				
			if(s.fpPos[0]>=fpXCurrent)
			{
				//just continue on if passing over road section
				continue;
			}
							
			//if passing onto a road we need to go through it to the other side
			return s;
		}	
		
		return null;		
	}
	

	/**
	 * A part joins the first bridge that accepts it, otherwise it starts a new bridge.
	 */
	private void addFloatingBridgeSection(Spawner s)
	{
		//attempt to find existing
		boolean found = false;
		
		int i;
		
		for(i=0; i<numFloatingBridges; i++)
		{
			Bridge b = floatingBridges[i];
			
			if(b.attemptToAddPart(s))
			{
				found=true;
				break;
			}
		}
		
		if(!found)
		{
			//add new
			floatingBridges[numFloatingBridges]=new Bridge();
			floatingBridges[numFloatingBridges].attemptToAddPart(s);
			
			numFloatingBridges++;			
		}
	}
	
	
	/**
	 * Only per-object data is written. Loading needs the same roads and bridges already scanned.
	 * Exceptions are swallowed, so a short stream leaves the remaining objects unchanged.
	 */
	public void saveState(DataOutputStream dos)
	{
		try {	
							
			int i;
			
			for(i=0; i<numRoads; i++)
			{
				RoadSection r = roads[i];
							
				r.saveState(dos);
			}
			
			for(i=0; i<numFloatingBridges; i++)
			{
				Bridge b = floatingBridges[i];							
				
				b.saveState(dos);
			}
			
		} catch (Exception e) {
		}
	}
	
	
	public void loadState(DataInputStream dis)
	{
		try {		
			int i;
			
			for(i=0; i<numRoads; i++)
			{
				RoadSection r = roads[i];
							
				r.loadState(dis);
			}
			
			for(i=0; i<numFloatingBridges; i++)
			{
				Bridge b = floatingBridges[i];							
				
				b.loadState(dis);
			}
			
		} catch (Exception e) {
		}
	}

	
	public RoadSection	getRoadSectionByIndex(int i)
	{
		// A negative index maps back to null, mirroring the -1 for null below.
		if(i<0) return null;
		
		return roads[i];
	}
	
	public int getRoadSectionIndex(RoadSection r)
	{
		if(r==null) return -1;
		
		return r.index;
	}
	
}
