package com.elvalia.game;

import com.elvalia.lib.sys.FixedPoint;
import com.elvalia.lib.sys.VecMath;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The live game objects. Objects are handed out by class (allocateGameObj) from per-class pools,
 * join vecObjectList at the next refreshGameObjList and go back to their pool once deleted. The
 * collision world is the subset of objects that collide (insertObjToCollWorld); each frame their
 * movement is integrated and their contacts with the level and with each other are resolved.
 * Objects are drawn in cNumDrawLayers layers, and saved in list order so that a list index (the
 * save index) can stand for an object in saved data.
 */
public class World
{
	public static GameLogic game = null;

	// object classes, the ids taken by allocateGameObj and the spawn table
	public static final int eClassPlayer            = 0;
	public static final int eClassCivilian          = 1;
	public static final int eClassObstacle          = 2;
	public static final int eClassInteractive       = 3;
	public static final int eClassTree              = 4;
	public static final int eClassBlastRadius       = 5;
	public static final int eClassWall              = 6;
	public static final int eClassTunnel            = 7;
	public static final int eClassMovingCar         = 8;
	public static final int eClassFarmer            = 9;
	public static final int eClassBullet            = 10;
	public static final int eClassRocket            = 11;
	public static final int eClassSoldier           = 12;
	public static final int eClassCop               = 13;
	public static final int eClassTank              = 14;
	public static final int eClassBridgeSegment     = 15;
	public static final int eClassSpecialTrigger    = 16;
	public static final int eClassPolitician        = 17;
	public static final int eClassGoat              = 18;
	public static final int eClassCow               = 19;
	public static final int eClassSheep             = 20;
	public static final int eClassPig               = 21;
	public static final int eClassCommando          = 22;
	public static final int eClassScientist         = 23;
	public static final int eClassPowerUp           = 24;
	public static final int eClassRedneck           = 25;
	public static final int eClassThrownProjectile  = 26;
	public static final int eClassArmyHelicopter    = 27;
	public static final int eClassMissileLauncher   = 28;
	public static final int eClassRubble            = 29;
	public static final int eClassFighterJet        = 31;
	public static final int eClassAlienHostage      = 33;
	public static final int eClassPresident         = 35;
	public static final int eClassCrystal           = 36;
	public static final int eClassDebris            = 37;
	public static final int eNumClasses             = 38;

	public static final int cNumDrawLayers          = 10;

	public static final int cfpRestitution          = FixedPoint.stringToFP("0.25");
	// slower contacts do not bounce
	public static final int cfpBounceSpeed          = FixedPoint.stringToFP("4");
	// share of sliding speed lost per contact
	public static final int cfpContactFriction      = FixedPoint.stringToFP("0.1");
	public static final int cfpContactSpinDamping   = FixedPoint.stringToFP("0.15");
	// normals above this hold an object up
	public static final int cfpSupportNormalY       = FixedPoint.stringToFP("-0.7");
	// two turns per second
	public static final int cfpMaxRotSpeed          = 0x02000000;
	public static final int cfpTunnelingBackOff     = FixedPoint.stringToFP("0.25");
	public static final int cfpClawScrapeSpeed      = FixedPoint.stringToFP("4");

	public Vector vecObjectList = new Vector();
	public Vector vecNewObjects = new Vector();
	public Vector vecCollObjects = new Vector();
	public Vector[] vecObjectDrawLists = new Vector[cNumDrawLayers];
	private Vector[] vecFreeObjects = new Vector[eNumClasses];

	/**
	 * Request filled by getGroundHeight, read back by callers that want the hit object or floor.
	 */
	public CollRequest ghReq = new CollRequest();

	public int nextUID;

	private CollRequest collReq = new CollRequest();
	private CollContactPair contactPair = new CollContactPair();
	private GameObj[] collSnapshot = new GameObj[64];
	private int[] tempPos = new int[2];
	private int[] tempPos2 = new int[2];
	private int[] tempPos3 = new int[2];

	public World()
	{
		GameObj.world = this;
		GameScreen.world = this;

		for (int i = 0; i < cNumDrawLayers; i++)
			vecObjectDrawLists[i] = new Vector();
		for (int i = 0; i < eNumClasses; i++)
			vecFreeObjects[i] = new Vector();

		nextUID = 1;
	}

	//////////////////////////////////////////////////
	// OBJECTS
	//////////////////////////////////////////////////

	private GameObj createObj(int objClass)
	{
		switch (objClass)
		{
			case eClassPlayer:              return new ObjPlayer();
			case eClassCivilian:            return new ObjCivilian();
			case eClassObstacle:            return new ObjObstacle();
			case eClassInteractive:         return new ObjInteractive();
			case eClassTree:                return new ObjTree();
			case eClassBlastRadius:         return new ObjBlastRadius();
			case eClassWall:                return new ObjWall();
			case eClassTunnel:              return new ObjTunnel();
			case eClassMovingCar:           return new ObjMovingCar();
			case eClassBullet:              return new ObjBullet();
			case eClassRocket:              return new ObjRocket();
			case eClassFarmer:
			case eClassSoldier:
			case eClassCop:
			case eClassCommando:            return new ObjSoldier();
			case eClassTank:                return new ObjTank();
			case eClassBridgeSegment:       return new ObjBridgeSegment();
			case eClassSpecialTrigger:      return new ObjSpecialTrigger();
			case eClassPolitician:          return new ObjPolitician();
			case eClassGoat:
			case eClassCow:
			case eClassSheep:               return new ObjSheep();
			case eClassPig:                 return new ObjPig();
			case eClassScientist:           return new ObjScientist();
			case eClassPowerUp:             return new ObjPowerUp();
			case eClassRedneck:             return new ObjRedneck();
			case eClassThrownProjectile:    return new ObjThrownProjectile();
			case eClassArmyHelicopter:      return new ObjArmyHelicopter();
			case eClassMissileLauncher:     return new ObjMissileLauncher();
			case eClassRubble:              return new ObjRubble();
			case eClassFighterJet:          return new ObjFighterJet();
			case eClassAlienHostage:        return new ObjAlienHostage();
			case eClassPresident:           return new ObjPresident();
			case eClassCrystal:             return new ObjCrystal();
			case eClassDebris:              return new ObjDebris();
		}
		throw new IllegalArgumentException("no object class " + objClass);
	}

	/**
	 * Hands out a reset object of the class, reusing a pooled one when there is one. It joins
	 * vecObjectList at the next refreshGameObjList. Class 0 is always the one player object.
	 */
	public GameObj allocateGameObj(int objClass)
	{
		GameObj obj;
		boolean listed = false;

		if (objClass == eClassPlayer && GameLogic.player != null)
		{
			obj = GameLogic.player;
			listed = vecNewObjects.contains(obj) || vecObjectList.contains(obj);
		}
		else
		{
			Vector pool = vecFreeObjects[objClass];
			int n = pool.size();
			if (n > 0)
			{
				obj = (GameObj)pool.elementAt(n - 1);
				pool.removeElementAt(n - 1);
			}
			else
				obj = createObj(objClass);
		}

		obj.objClass = objClass;
		obj.reset();
		obj.uid = nextUID++;

		if (!listed)
			vecNewObjects.addElement(obj);

		if (objClass == eClassPlayer)
			GameLogic.player = (ObjPlayer)obj;

		return obj;
	}

	/**
	 * Drops deleted objects from the list (back to their pools) and adds the new ones.
	 */
	public void refreshGameObjList()
	{
		for (int i = vecObjectList.size() - 1; i >= 0; i--)
		{
			GameObj obj = (GameObj)vecObjectList.elementAt(i);
			if (obj.deleted)
			{
				vecObjectList.removeElementAt(i);
				recycleObj(obj);
			}
		}

		int n = vecNewObjects.size();
		for (int i = 0; i < n; i++)
		{
			GameObj obj = (GameObj)vecNewObjects.elementAt(i);
			if (obj.deleted)
				recycleObj(obj);
			else
				vecObjectList.addElement(obj);
		}
		vecNewObjects.removeAllElements();
	}

	/**
	 * Empties the object lists, every object but keep going back to its pool.
	 */
	private void recycleAllExcept(GameObj keep)
	{
		for (int pass = 0; pass < 2; pass++)
		{
			Vector v = (pass == 0) ? vecObjectList : vecNewObjects;
			int n = v.size();
			for (int i = 0; i < n; i++)
			{
				GameObj obj = (GameObj)v.elementAt(i);
				if (obj != keep)
				{
					obj.deleted = true;
					recycleObj(obj);
				}
			}
			v.removeAllElements();
		}
		clearObjectDrawOrder();
	}

	private void recycleObj(GameObj obj)
	{
		removeObjFromCollWorld(obj);
		obj.removeRefs(true);

		if (obj != GameLogic.player)
			vecFreeObjects[obj.objClass].addElement(obj);
	}

	/**
	 * Empties the world for a new game; only the player object remains (it is started again by
	 * its own initNewObj).
	 */
	public void resetGameObjs(int level)
	{
		recycleAllExcept(null);

		nextUID = 1;

		allocateGameObj(eClassPlayer);
		refreshGameObjList();
	}

	/**
	 * Clears object references that point at deleted objects.
	 */
	public void clearTempObjectRefs()
	{
		int n = vecObjectList.size();
		for (int i = 0; i < n; i++)
		{
			GameObj obj = (GameObj)vecObjectList.elementAt(i);
			if (obj.lastCollidedObj != null && obj.lastCollidedObj.deleted)
				obj.lastCollidedObj = null;
		}
	}

	//////////////////////////////////////////////////
	// DRAWING
	//////////////////////////////////////////////////

	/**
	 * Sorts the live, shown objects into their draw layers, in list order within a layer.
	 */
	public void refreshObjectDrawOrder()
	{
		clearObjectDrawOrder();

		int n = vecObjectList.size();
		for (int i = 0; i < n; i++)
		{
			GameObj obj = (GameObj)vecObjectList.elementAt(i);
			if (obj.deleted || obj.hidden)
				continue;

			int layer = obj.getDrawLayer();
			layer = (layer < 0) ? 0 : ((layer >= cNumDrawLayers) ? (cNumDrawLayers - 1) : layer);
			vecObjectDrawLists[layer].addElement(obj);
		}
	}

	public void clearObjectDrawOrder()
	{
		for (int i = 0; i < cNumDrawLayers; i++)
			vecObjectDrawLists[i].removeAllElements();
	}

	//////////////////////////////////////////////////
	// COLLISION WORLD
	//////////////////////////////////////////////////

	public void insertObjToCollWorld(GameObj obj)
	{
		if (!obj.inCollWorld)
		{
			obj.inCollWorld = true;
			vecCollObjects.addElement(obj);
		}
	}

	public void removeObjFromCollWorld(GameObj obj)
	{
		if (obj.inCollWorld)
		{
			obj.inCollWorld = false;
			vecCollObjects.removeElement(obj);
		}
	}

	private static boolean isCollidable(GameObj obj)
	{
		return !obj.deleted && obj.collideType != GameObj.eCollideNone && obj.collBody != null && obj.collBody.numPrims > 0;
	}

	/**
	 * Whether a request may hit obj: not ignored, of a wanted object type, and of a kind (static
	 * or moving) the request tests.
	 */
	private static boolean requestMayHit(CollRequest req, GameObj obj)
	{
		if (!isCollidable(obj) || obj.uid == req.ignoreObjID)
			return false;
		if ((req.typeFlags & (1 << obj.objType)) == 0)
			return false;
		if (obj.collideType == GameObj.eCollideStatic)
			return (req.reqFlags & CollRequest.eFlagTestStaticObjs) != 0;
		return (req.reqFlags & CollRequest.eFlagTestDynamicObjs) != 0;
	}

	/**
	 * Ray cast from start to end against the level (eFlagTestMap) and the collision world. The
	 * nearest hit is kept in req, with req.hitObj set for an object hit.
	 */
	public boolean testRay(CollRequest req, int[] start, int[] end)
	{
		boolean result = false;

		if ((req.reqFlags & CollRequest.eFlagTestMap) != 0)
		{
			result = GameScreen.tiledLevel.collTestRay(req, start, end);

			// a ray starting inside the level stops there
			if (result && req.fpHitRayT == 0 && (req.reqFlags & CollRequest.eFlagRayStopInSolidSpace) != 0)
				return true;
		}

		if ((req.reqFlags & (CollRequest.eFlagTestStaticObjs | CollRequest.eFlagTestDynamicObjs)) != 0)
		{
			int n = vecCollObjects.size();
			for (int i = 0; i < n; i++)
			{
				GameObj obj = (GameObj)vecCollObjects.elementAt(i);
				if (!requestMayHit(req, obj))
					continue;

				if (obj.collBody.collTestRay(req, start, end))
				{
					result = true;
					req.hit = true;
					req.hitObj = obj;
					req.hitFloorLayer = -1;
				}
			}
		}

		return result;
	}

	/**
	 * Height (y) of the first ground below pos, as found by a ray straight down to the bottom of
	 * the world; the bottom of the world when there is none. ghReq holds the hit.
	 */
	public int getGroundHeight(int[] pos, int reqFlags, int typeFlags, int ignoreObjID)
	{
		ghReq.set(reqFlags, typeFlags, ignoreObjID);

		tempPos3[0] = pos[0];
		tempPos3[1] = TiledLevel.fpWorldMaxY;

		if (pos[1] < tempPos3[1] && testRay(ghReq, pos, tempPos3))
			return ghReq.fpHitPos[1];

		ghReq.hit = false;
		return TiledLevel.fpWorldMaxY;
	}

	/**
	 * Objects of the collision world of the given types (bits by objType) whose rough box meets
	 * the box min..max. Returns how many were put in list.
	 */
	public int gatherObjectsInAABB(GameObj[] list, int[] min, int[] max, int typeFlags)
	{
		int count = 0;
		int n = vecCollObjects.size();
		for (int i = 0; i < n && count < list.length; i++)
		{
			GameObj obj = (GameObj)vecCollObjects.elementAt(i);
			if (obj.deleted || obj.collBody == null || obj.collBody.numPrims == 0)
				continue;
			if ((typeFlags & (1 << obj.objType)) == 0)
				continue;

			CollPrimitive r = obj.collBody.primRough;
			if (r.pmin[0] > max[0] || r.pmax[0] < min[0] || r.pmin[1] > max[1] || r.pmax[1] < min[1])
				continue;

			list[count++] = obj;
		}
		return count;
	}

	/**
	 * Objects of the collision world of the given types whose rough box comes within fpRange of
	 * pos. Returns how many were put in list.
	 */
	public int gatherObjectsInRange(GameObj[] list, int[] pos, int fpRange, int typeFlags)
	{
		int count = 0;
		long range2 = (long)fpRange * fpRange;
		int n = vecCollObjects.size();
		for (int i = 0; i < n && count < list.length; i++)
		{
			GameObj obj = (GameObj)vecCollObjects.elementAt(i);
			if (obj.deleted || obj.collBody == null || obj.collBody.numPrims == 0)
				continue;
			if ((typeFlags & (1 << obj.objType)) == 0)
				continue;

			CollPrimitive r = obj.collBody.primRough;
			int cx = (pos[0] < r.pmin[0]) ? r.pmin[0] : ((pos[0] > r.pmax[0]) ? r.pmax[0] : pos[0]);
			int cy = (pos[1] < r.pmin[1]) ? r.pmin[1] : ((pos[1] > r.pmax[1]) ? r.pmax[1] : pos[1]);
			long dx = (long)cx - pos[0];
			long dy = (long)cy - pos[1];
			if (dx * dx + dy * dy > range2)
				continue;

			list[count++] = obj;
		}
		return count;
	}

	//////////////////////////////////////////////////
	// MOVEMENT AND COLLISION
	//////////////////////////////////////////////////

	/**
	 * Moves every live object, then resolves the contacts of the moving objects in the collision
	 * world (against the level, the static objects and each other), hands out collision damage and
	 * finally lets the player's chain follow anything collisions moved.
	 */
	public void updateObjectMovementAndCollision()
	{
		// every object's start-of-frame position comes first: the player moves what its claw
		// holds, which then skips its own movement, and its speed is taken from this position
		int n = vecObjectList.size();
		for (int i = 0; i < n; i++)
		{
			GameObj obj = (GameObj)vecObjectList.elementAt(i);
			obj.fpLastPos[0] = obj.fpPos[0];
			obj.fpLastPos[1] = obj.fpPos[1];
		}

		for (int i = 0; i < n; i++)
		{
			GameObj obj = (GameObj)vecObjectList.elementAt(i);
			if (!obj.deleted)
				obj.updateMovement();
		}

		// the collision world may change while contacts are handled (deletions, new objects), so
		// this frame works on the objects it had at the start
		int numColl = vecCollObjects.size();
		if (collSnapshot.length < numColl)
			collSnapshot = new GameObj[numColl + 32];
		vecCollObjects.copyInto(collSnapshot);

		for (int i = 0; i < numColl; i++)
		{
			GameObj obj = collSnapshot[i];
			obj.gotDeepCollision = false;
			obj.collSupported = false;
		}

		for (int i = 0; i < numColl; i++)
		{
			GameObj a = collSnapshot[i];
			if (!a.inCollWorld || !isCollidable(a) || a.collideType != GameObj.eCollideDynamic)
				continue;

			if (!a.atRest)
				collideWithMap(a);

			for (int j = 0; j < numColl && !a.deleted; j++)
			{
				GameObj b = collSnapshot[j];
				if (b == a || !b.inCollWorld || !isCollidable(b))
					continue;
				// a pair of moving objects is handled once, from its first member
				if (b.collideType == GameObj.eCollideDynamic && j < i)
					continue;
				if (a.atRest && (b.atRest || b.collideType != GameObj.eCollideDynamic))
					continue;
				if ((a.collideTypeFlags & (1 << b.objType)) == 0 || (b.collideTypeFlags & (1 << a.objType)) == 0)
					continue;

				collideObjects(a, b);
			}
		}

		for (int i = 0; i < numColl; i++)
		{
			GameObj obj = collSnapshot[i];
			collSnapshot[i] = null;
			if (obj.deleted || obj.collideType == GameObj.eCollideNone)
				continue;

			obj.processCollDamage();

			if (!obj.deleted && obj.collideType == GameObj.eCollideDynamic)
			{
				obj.updateRest();
				obj.updateExtents();
			}
		}

		ObjPlayer p = GameLogic.player;
		if (p != null && !p.deleted)
		{
			// where a lost life comes back: the last place the ship flew clear of trouble
			if (p.crashState == ObjPlayer.eCrashNone && !p.gotDeepCollision)
			{
				p.fpLastGoodPos[0] = p.fpPos[0];
				p.fpLastGoodPos[1] = p.fpPos[1];
			}
			p.updateChainAndClawMovementAfterCollision();
		}
	}

	/**
	 * A request that hit without any contact points: some primitive lies wholly inside another.
	 */
	private static boolean isDeepHit(CollRequest req)
	{
		return req.hit && req.contacts[0].numPoints == 0 && req.contacts[1].numPoints == 0;
	}

	/**
	 * Whether the centre of a's rough box lies inside one of b's primitives.
	 */
	private static boolean isCentreInside(GameObj a, GameObj b)
	{
		int[] c = a.collBody.primRough.p0;
		CollBody body = b.collBody;
		for (int i = 0; i < body.numPrims; i++)
		{
			if (body.primInstance[i].testPoint(c))
				return true;
		}
		return false;
	}

	private void collideWithMap(GameObj a)
	{
		CollRequest req = collReq;
		req.set(CollRequest.cReqMapOnly, -1, a.uid);

		if (!a.collBody.collTestTileMap(req))
			return;

		// buried: the rough box is wholly inside the level
		if (req.inSolidSpace)
		{
			a.gotDeepCollision = true;
			return;
		}

		// only pieces of the level wholly inside the body were hit; they give no push
		if (isDeepHit(req))
			return;

		CollContactPair pair = contactPair;
		pair.set(a, null, req.fpHitNormal, req.fpContactDepth);

		a.notifyCollision(null, pair);

		resolveAgainstFixed(a, pair.fpNormal, pair.fpContactDepth, req, 0x00010000);
		a.refreshCollision();
	}

	private void collideObjects(GameObj a, GameObj b)
	{
		CollRequest req = collReq;
		req.set(CollRequest.cReqObjOnly, -1, a.uid);

		if (!a.collBody.collTest(req, b.collBody))
			return;

		a.storeLastCollidedObjDetails(b);
		b.storeLastCollidedObjDetails(a);

		// one inside the other: the one whose centre is inside gets the deep collision
		if (isDeepHit(req))
		{
			if (isCentreInside(a, b))
				a.gotDeepCollision = true;
			else if (b.collideType == GameObj.eCollideDynamic && isCentreInside(b, a))
				b.gotDeepCollision = true;
			return;
		}

		CollContactPair pair = contactPair;
		pair.set(a, b, req.fpHitNormal, req.fpContactDepth);

		a.notifyCollision(b, pair);
		if (!b.deleted)
			b.notifyCollision(a, pair);

		if (a.deleted || b.deleted)
			return;

		boolean bFixed = (b.collideType == GameObj.eCollideStatic) || b.atRest;

		if (bFixed)
		{
			// a hard enough hit wakes a resting object, which then takes its share
			if (b.atRest && b.collideType == GameObj.eCollideDynamic)
			{
				int vn = dot(a.fpVel, pair.fpNormal);
				if (-vn > GameObj.cfpWakeSpeed)
				{
					b.wakeFromRest();
					bFixed = false;
				}
			}
		}

		if (bFixed)
		{
			int fpMassScale = (int)(((long)a.fpMass * b.fpDamageInflictScaleModifier) >> 16);
			int vn = dot(a.fpVel, pair.fpNormal);
			if (vn < 0)
			{
				int fpImpact = (int)(((long)(-vn) * fpMassScale) >> 16);
				fpImpact = (int)(((long)fpImpact * a.fpDamageInflictScaleModifier) >> 16);
				if (fpImpact > b.fpCollDamage)
					b.fpCollDamage = fpImpact;
			}
			resolveAgainstFixed(a, pair.fpNormal, pair.fpContactDepth, req, b.fpDamageInflictScaleModifier);
			a.refreshCollision();
		}
		else
		{
			resolveMovingPair(a, b, pair.fpNormal, pair.fpContactDepth);
			a.refreshCollision();
			b.refreshCollision();
		}
	}

	private static int dot(int[] u, int[] v)
	{
		return (int)(((long)u[0] * v[0]) >> 16) + (int)(((long)u[1] * v[1]) >> 16);
	}

	/**
	 * Pushes a out of something that does not move by depth along n, takes its speed into the
	 * surface away (with a little bounce and friction), spins it about the contact and records
	 * the impact as collision damage.
	 */
	private void resolveAgainstFixed(GameObj a, int[] n, int fpDepth, CollRequest req, int fpInflictScale)
	{
		a.fpPos[0] += (int)(((long)n[0] * fpDepth) >> 16);
		a.fpPos[1] += (int)(((long)n[1] * fpDepth) >> 16);

		if (n[1] < cfpSupportNormalY)
		{
			a.collSupported = true;
			a.fpFloorNormal[0] = n[0];
			a.fpFloorNormal[1] = n[1];
		}

		int vn = dot(a.fpVel, n);
		if (vn >= 0)
			return;

		int fpImpact = (int)(((long)(-vn) * fpInflictScale) >> 16);
		if (fpImpact > a.fpCollDamage)
			a.fpCollDamage = fpImpact;

		// normal speed removed, plus the bounce (slow contacts do not bounce, so things settle)
		int fpDv = (-vn > cfpBounceSpeed) ? (int)(((long)(-vn) * (0x00010000 + cfpRestitution)) >> 16) : -vn;
		a.fpVel[0] += (int)(((long)n[0] * fpDv) >> 16);
		a.fpVel[1] += (int)(((long)n[1] * fpDv) >> 16);

		// friction on the sliding speed
		int vt0 = a.fpVel[0] - (int)(((long)n[0] * dot(a.fpVel, n)) >> 16);
		int vt1 = a.fpVel[1] - (int)(((long)n[1] * dot(a.fpVel, n)) >> 16);
		a.fpVel[0] -= (int)(((long)vt0 * cfpContactFriction) >> 16);
		a.fpVel[1] -= (int)(((long)vt1 * cfpContactFriction) >> 16);

		if (a.canRotate)
			spinFromContact(a, n, fpDv, req);
	}

	/**
	 * Turns the normal impulse at the contact point into spin, and damps the spin the contact
	 * rubs away.
	 */
	private void spinFromContact(GameObj a, int[] n, int fpDv, CollRequest req)
	{
		// the contact point is the middle of the contact points, so an even landing does not spin
		CollContact c = (req.contacts[0].numPoints > 0) ? req.contacts[0] : req.contacts[1];
		if (c.numPoints == 0)
			return;

		long px = 0, py = 0;
		for (int i = 0; i < c.numPoints; i++)
		{
			int[] p = (c == req.contacts[0]) ? c.fpPointInside[i] : c.fpPointSurface[i];
			px += p[0];
			py += p[1];
		}
		long rx = (px / c.numPoints) - a.fpPos[0];
		long ry = (py / c.numPoints) - a.fpPos[1];

		long jx = ((long)n[0] * fpDv) >> 16;
		long jy = ((long)n[1] * fpDv) >> 16;
		long cross = ((rx * jy) - (ry * jx)) >> 16;

		long r0 = a.collBody.primRough.r0;
		long r1 = a.collBody.primRough.r1;
		long fpK2 = ((r0 * r0 + r1 * r1) >> 16) / 3;
		if (fpK2 < 0x4000)
			fpK2 = 0x4000;

		long fpDw = (cross << 16) / fpK2;
		int rs = a.fpRotSpeed + (int)((fpDw * GameObj.cfpRadiansToAngle) >> 16);
		rs -= (int)(((long)rs * cfpContactSpinDamping) >> 16);
		a.fpRotSpeed = (rs < -cfpMaxRotSpeed) ? -cfpMaxRotSpeed : ((rs > cfpMaxRotSpeed) ? cfpMaxRotSpeed : rs);
	}

	/**
	 * Two moving objects: each is pushed out by its share of the depth (the lighter one more),
	 * and the normal speeds are exchanged as in a slightly bouncy hit. Each side records an impact
	 * weighted by the other's share of the mass.
	 */
	private void resolveMovingPair(GameObj a, GameObj b, int[] n, int fpDepth)
	{
		long ma = (a.fpMass > 0) ? a.fpMass : 1;
		long mb = (b.fpMass > 0) ? b.fpMass : 1;
		long mSum = ma + mb;

		int fpShareA = (int)((mb << 16) / mSum);
		int fpShareB = 0x00010000 - fpShareA;

		int da = (int)(((long)fpDepth * fpShareA) >> 16);
		int db = fpDepth - da;
		a.fpPos[0] += (int)(((long)n[0] * da) >> 16);
		a.fpPos[1] += (int)(((long)n[1] * da) >> 16);
		b.fpPos[0] -= (int)(((long)n[0] * db) >> 16);
		b.fpPos[1] -= (int)(((long)n[1] * db) >> 16);

		if (n[1] < cfpSupportNormalY)
			a.collSupported = true;
		else if (n[1] > -cfpSupportNormalY)
			b.collSupported = true;

		tempPos[0] = a.fpVel[0] - b.fpVel[0];
		tempPos[1] = a.fpVel[1] - b.fpVel[1];
		int vn = dot(tempPos, n);
		if (vn >= 0)
			return;

		// impacts, a light object hit by a heavy one feels up to twice the closing speed
		int fpImpactA = (int)(((long)(-vn) * (fpShareA << 1)) >> 16);
		fpImpactA = (int)(((long)fpImpactA * b.fpDamageInflictScaleModifier) >> 16);
		int fpImpactB = (int)(((long)(-vn) * (fpShareB << 1)) >> 16);
		fpImpactB = (int)(((long)fpImpactB * a.fpDamageInflictScaleModifier) >> 16);
		if (fpImpactA > a.fpCollDamage)
			a.fpCollDamage = fpImpactA;
		if (fpImpactB > b.fpCollDamage)
			b.fpCollDamage = fpImpactB;

		int fpDv = (-vn > cfpBounceSpeed) ? (int)(((long)(-vn) * (0x00010000 + cfpRestitution)) >> 16) : -vn;
		int dva = (int)(((long)fpDv * fpShareA) >> 16);
		int dvb = fpDv - dva;
		a.fpVel[0] += (int)(((long)n[0] * dva) >> 16);
		a.fpVel[1] += (int)(((long)n[1] * dva) >> 16);
		b.fpVel[0] -= (int)(((long)n[0] * dvb) >> 16);
		b.fpVel[1] -= (int)(((long)n[1] * dvb) >> 16);
	}

	//////////////////////////////////////////////////
	// PLAYER CLAW
	//////////////////////////////////////////////////

	/**
	 * Keeps the claw out of the level and of static objects: it is pushed out along the contact
	 * normal and the chain is marked as moved by collision. A claw dragged along a surface asks
	 * for the scrape sound.
	 */
	public void checkClawCollision()
	{
		ObjPlayer p = GameLogic.player;
		if (p == null || p.collBodyClaw == null)
			return;

		CollBody claw = p.collBodyClaw;
		claw.refresh(p.fpPosClaw, p.fpRotClaw, p.fpScale, false);

		boolean moved = false;

		CollRequest req = collReq;
		req.set(CollRequest.cReqMapOnly, -1, p.uid);
		if (claw.collTestTileMap(req) && !isDeepHit(req))
		{
			pushClaw(p, req.fpHitNormal, req.fpContactDepth);
			moved = true;
			claw.refresh(p.fpPosClaw, p.fpRotClaw, p.fpScale, false);
		}

		int n = vecCollObjects.size();
		for (int i = 0; i < n; i++)
		{
			GameObj obj = (GameObj)vecCollObjects.elementAt(i);
			if (!isCollidable(obj) || obj.collideType != GameObj.eCollideStatic || obj == p.grabbedObj)
				continue;

			req.set(CollRequest.cReqObjOnly, -1, p.uid);
			if (claw.collTest(req, obj.collBody) && !isDeepHit(req))
			{
				pushClaw(p, req.fpHitNormal, req.fpContactDepth);
				moved = true;
				claw.refresh(p.fpPosClaw, p.fpRotClaw, p.fpScale, false);
			}
		}

		if (moved)
		{
			p.chainAffectedByCollision = true;

			if (!p.isSpeedInRange(cfpClawScrapeSpeed))
				p.requestScrapeSound();
		}
	}

	private void pushClaw(ObjPlayer p, int[] n, int fpDepth)
	{
		int dx = (int)(((long)n[0] * fpDepth) >> 16);
		int dy = (int)(((long)n[1] * fpDepth) >> 16);

		p.fpPosClaw[0] += dx;
		p.fpPosClaw[1] += dy;

		// the chain's end follows, so the links are solved from the corrected claw
		ChainLink last = p.links[ObjPlayer.cNumLinks - 1];
		last.fpPosEnd[0] += dx;
		last.fpPosEnd[1] += dy;
	}

	/**
	 * A claw that moved from oldPos through the level or a static object this frame is put back
	 * just short of what it went through.
	 */
	public void checkFixClawTunneling(int[] oldPos)
	{
		ObjPlayer p = GameLogic.player;
		if (p == null)
			return;

		if (fixTunneling(oldPos, p.fpPosClaw, p.uid))
		{
			p.chainAffectedByCollision = true;
			p.refreshClawCollision();
		}
	}

	/**
	 * A moved object whose centre went from fpLastPos to fpPos through the level or a static
	 * object is put back just short of it. Returns whether it was moved.
	 */
	public boolean checkFixObjTunneling(GameObj obj)
	{
		if (fixTunneling(obj.fpLastPos, obj.fpPos, obj.uid))
		{
			obj.refreshCollision();
			return true;
		}
		return false;
	}

	private boolean fixTunneling(int[] from, int[] to, int ignoreUID)
	{
		if (from[0] == to[0] && from[1] == to[1])
			return false;

		CollRequest req = collReq;
		req.set(CollRequest.eFlagGetPos | CollRequest.eFlagTestMap | CollRequest.eFlagTestStaticObjs, -1, ignoreUID);

		if (!testRay(req, from, to) || req.inSolidSpace)
			return false;

		tempPos[0] = to[0] - from[0];
		tempPos[1] = to[1] - from[1];
		int fpLen = VecMath.norm2d(tempPos2, tempPos);
		int fpBack = (fpLen < cfpTunnelingBackOff) ? fpLen : cfpTunnelingBackOff;

		to[0] = req.fpHitPos[0] - (int)(((long)tempPos2[0] * fpBack) >> 16);
		to[1] = req.fpHitPos[1] - (int)(((long)tempPos2[1] * fpBack) >> 16);
		return true;
	}

	//////////////////////////////////////////////////
	// SAVING
	//////////////////////////////////////////////////

	/**
	 * Gives every listed object its list index, which is its save index.
	 */
	public void setSaveIndices()
	{
		int n = vecObjectList.size();
		for (int i = 0; i < n; i++)
			((GameObj)vecObjectList.elementAt(i)).allocIndex = i;
	}

	/**
	 * First pass: the class of every object, in list order, so loading can create them all before
	 * anything refers to them by save index.
	 */
	public void saveObjectsFirstPass(DataOutputStream dos) throws IOException
	{
		int n = vecObjectList.size();
		dos.writeInt(n);
		for (int i = 0; i < n; i++)
			dos.writeInt(((GameObj)vecObjectList.elementAt(i)).objClass);
	}

	/**
	 * Replaces the world's objects with fresh ones of the saved classes, in saved order. The
	 * player object is kept as it is.
	 */
	public void loadObjectsFirstPass(DataInputStream dis) throws IOException
	{
		ObjPlayer player = GameLogic.player;

		recycleAllExcept(player);

		int num = dis.readInt();
		for (int i = 0; i < num; i++)
		{
			int objClass = dis.readInt();
			GameObj obj;

			if (objClass == eClassPlayer && player != null)
				obj = player;
			else
			{
				obj = allocateGameObj(objClass);
				vecNewObjects.removeElement(obj);
			}

			obj.allocIndex = i;
			vecObjectList.addElement(obj);
		}
	}

	/**
	 * Second pass: each object's own state, in list order, then the world's counters.
	 */
	public void saveState(DataOutputStream dos) throws IOException
	{
		int n = vecObjectList.size();
		for (int i = 0; i < n; i++)
			((GameObj)vecObjectList.elementAt(i)).saveState(dos);

		dos.writeInt(nextUID);
	}

	public void loadState(DataInputStream dis) throws IOException
	{
		int n = vecObjectList.size();
		for (int i = 0; i < n; i++)
			((GameObj)vecObjectList.elementAt(i)).loadState(dis);

		nextUID = dis.readInt();

		for (int i = 0; i < n; i++)
		{
			GameObj obj = (GameObj)vecObjectList.elementAt(i);
			obj.refreshCollision();
		}
	}
}
