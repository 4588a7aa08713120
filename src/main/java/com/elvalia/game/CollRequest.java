package com.elvalia.game;

public class CollRequest
{
	/*
	 * Description: 	Collision request/results
	 */
	public static final int cMaxContacts	= 8;
	
	/**
	 * Each request mask combines result bits (low byte, cGetFlags) with test bits (cTestFlags).
	 * 0x607 asks for position, normal and object against static and dynamic objects. The
	 * cReqBoolean masks carry no result bits, only test bits.
	 */
	public static final int cReqObjOnly	= 0x607;
	public static final int cReqMapOnly	= 0x103;
	public static final int cReqAll		= 0x707;
	public static final int cReqBooleanStaticWorldOnly	= 0x300;
	public static final int cReqBooleanMapOnly			= 0x100;
	public static final int cReqBooleanObjOnly			= 0x600;
	public static final int cReqBooleanAll				= 0x700;
		
	/* Flags for CollRequest.reqFlags */
	public static final int eFlagGetPos				= 0x00001;
	public static final int eFlagGetNormal				= 0x00002;
	public static final int eFlagGetObj				= 0x00004;
	public static final int eFlagGetContact			= 0x00008;
	public static final int eFlagIsGroundHeightTest	= 0x20000;

	/* Helper flags */
	public static final int 
		cGetFlags = 0xff, 
		cTestFlags = 0xff00;
	
	public static final int	
		eFlagTestMap		= 0x00100,
		eFlagTestStaticObjs		= 0x00200,
		eFlagTestDynamicObjs	= 0x00400,
		eFlagTestProjectiles	= 0x00800,
		
		eFlagRayStopInSolidSpace	= 0x10000;
	
	// Used for higher level functions
	public static final int cReqMapGroundHeight	= eFlagGetPos | eFlagTestMap;
	public static final int cReqCrystalSpawnRayCast	= eFlagGetPos | eFlagTestMap | eFlagRayStopInSolidSpace;
	public static final int cReqHeliBlade			= eFlagGetPos | eFlagTestStaticObjs | eFlagTestDynamicObjs | eFlagRayStopInSolidSpace;
	public static final int cReqTunnelingRayCast	= eFlagGetPos | eFlagTestMap | eFlagTestStaticObjs | eFlagRayStopInSolidSpace;
	public static final int cReqBullet				= eFlagGetPos | eFlagGetNormal | eFlagGetObj | eFlagTestMap | eFlagTestStaticObjs | eFlagTestDynamicObjs | eFlagRayStopInSolidSpace;
	public static final int cReqHeadlightRayCast	= eFlagGetPos | eFlagTestMap | eFlagTestStaticObjs;
	
	
	/* collision request, on input, reqFlags should be set to the request(s) required. ignoreObjID is the optional ID of an object to ignore, else set to -1 */
	public int reqFlags, typeFlags;
	public int ignoreObjID;
	
	/* set if the corresponding request was granted */
	public boolean hit;
	
	/* Only set if the start of the ray cast is in solid space */
	public boolean inSolidSpace;
	
	/* results of collision */
	public int[] 		fpHitPos = new int[2],
				fpHitNormal = new int[2];
	public int 		fpHitRayT;
	public int 		hitFloorLayer;
	public GameObj		hitObj; 
	
	public boolean deepContact;
	public CollContact[] contacts = new CollContact[2];

	/* Holds the deepest contact depth */
	public int	fpContactDepth;
	
	public CollRequest()
	{
		contacts[0] = new CollContact();
		contacts[1] = new CollContact();
		
		reset();
	}
	
	public void 
	reset()
	{
		reqFlags = 0;
		// -1 sets every bit, so no type is filtered out by default.
		typeFlags = -1;
		ignoreObjID = -1;
		// Reset outputs
		hit = false;
		inSolidSpace = false;
		fpHitRayT = 0;
		hitFloorLayer = -1;
		hitObj = null;
		deepContact = false;
		contacts[0].reset();
		contacts[1].reset();
		fpContactDepth = 0;
	}
	
	public void 
	set(int _reqFlags, int _typeFlags, int _ignoreObjID)
	{
		reqFlags = _reqFlags;
		typeFlags = _typeFlags;
		ignoreObjID = _ignoreObjID;
		// Reset outputs
		hit = false;
		inSolidSpace = false;
		// 2.0 in 16.16 fixed point. reset() sets 0 here instead, so the two methods leave
		// different starting ray values.
		fpHitRayT = 0x00020000;
		hitFloorLayer = -1;
		hitObj = null;
		deepContact = false;
		contacts[0].reset();
		contacts[1].reset();
		fpContactDepth = 0;
	}
	
	public void 
	copyTo(CollRequest req)
	{
		// NOTE: Doesn't copy type
		req.reqFlags = reqFlags;
		req.ignoreObjID = ignoreObjID;
		// Copy outputs
		req.hit = hit;
		req.inSolidSpace = inSolidSpace;
		req.fpHitPos[0] = fpHitPos[0];
		req.fpHitPos[1] = fpHitPos[1];
		req.fpHitNormal[0] = fpHitNormal[0];
		req.fpHitNormal[1] = fpHitNormal[1];		
		req.fpHitRayT = fpHitRayT;
		req.hitFloorLayer = hitFloorLayer;
		req.hitObj = hitObj;
		req.deepContact = deepContact;
		contacts[0].copyTo(req.contacts[0]);
		contacts[1].copyTo(req.contacts[1]);
	
		req.fpContactDepth = fpContactDepth;
	}
	
	public void 
	addContactsTo(CollRequest req)
	{
		// Combine all contacts into the input request that have more depth than the input one
		if (fpContactDepth > req.fpContactDepth)
		{
			contacts[0].addTo(req.contacts[0]);
			contacts[1].addTo(req.contacts[1]);
	
			// The depth is recomputed by updateWeightedContactDepth() from the merged points right
			// after, so it ends as the deepest point depth.
			req.fpContactDepth = (fpContactDepth > req.fpContactDepth) ? fpContactDepth : req.fpContactDepth;
			req.updateWeightedContactDepth();
		}
	}
	
	/**
	 * Worked example: point depths 3.0 and 1.0 give a max of 3.0 and a total of 4.0, so fpInvDepth
	 * is 0.75 (49152). The weighted depths become 2.25 and 0.75. With no points, fpContactDepth
	 * becomes 0 and fpHitNormal is left unchanged.
	 */
	public void 
	updateWeightedContactDepth()
	{
		// Weight all contact depths by the ratio of the deepest depth to the summed depth
		int fpDepth, fpInvDepth;
		int i, j;

		// Sum depths to get depth weightings
		int fpTotalMaxDepth = 0, fpTotalDepth = 0, deepestContactIDx = -1;
		
		// Loop through all contacts
		for (i=0; i<2; i++)
		{
			// Loop through all contact points
			CollContact contact = contacts[i];
			for (j=0; j<contact.numPoints; j++)
			{
				fpDepth = contact.fpDepth[j];
				
				// Track the maximum depth for weighting
				if (fpTotalMaxDepth <= fpDepth)
				{
					// Set weight
					fpTotalMaxDepth = fpDepth;
					
					// Remember if this is the deepest contact
					deepestContactIDx = i;
				}
				
				// Sum all depths
				fpTotalDepth += fpDepth;
			}
		}
		
		// Ratio of deepest depth to summed depth
		fpInvDepth = (fpTotalDepth != 0) ? (int)((((long)fpTotalMaxDepth) << 16) / fpTotalDepth) : 0;
		
		// Loop through all contacts
		for (i=0; i<2; i++)
		{
			// Loop through all contact points
			CollContact contact = contacts[i];
			for (j=0; j<contact.numPoints; j++)
			{
				// Apply weighting to depth to create a new weighted depth
				fpDepth = contact.fpDepth[j];
				contact.fpWeightedDepth[j] = (int)((((long)fpDepth) * fpInvDepth) >> 16);
			}
		}
		
		fpContactDepth = fpTotalMaxDepth;
		
		// Set request normal to deepest contact
        if (deepestContactIDx == 0)
        {
        	fpHitNormal[0] = contacts[0].fpNormal[0];
        	fpHitNormal[1] = contacts[0].fpNormal[1];
        }
        else if (deepestContactIDx == 1)
        {
        	// Contact 1's normal is negated, so both cases give the normal in the same sense for
        	// this request.
        	fpHitNormal[0] = -contacts[1].fpNormal[0];
        	fpHitNormal[1] = -contacts[1].fpNormal[1];
        }
	}

}
