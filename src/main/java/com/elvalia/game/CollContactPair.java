package com.elvalia.game;

/**
 * A resolved contact between two objects as handed to GameObj.notifyCollision: the objects (objs[1]
 * is null for the level), the unit normal along which objs[0] is pushed out (objs[1] is pushed the
 * other way) and the deepest penetration, 16.16 fixed point.
 */
public class CollContactPair
{
	public GameObj[] objs = new GameObj[2];
	public int[] fpNormal = new int[2];
	public int fpContactDepth;

	public void set(GameObj obj0, GameObj obj1, int[] normal, int fpDepth)
	{
		objs[0] = obj0;
		objs[1] = obj1;
		fpNormal[0] = normal[0];
		fpNormal[1] = normal[1];
		fpContactDepth = fpDepth;
	}
}
