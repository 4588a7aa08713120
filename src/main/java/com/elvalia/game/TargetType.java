/*
 * Describes a target filter as bitmasks over object type, class and subtype, with priority and
 * missile-count values; isMatch tests the object's bit in each mask, and -1 accepts any class or
 * subtype.
 */
package com.elvalia.game;

public class TargetType {

	int objTypeFlags;
	int objClassFlags;
	int subTypeFlags;
	int priority;

	int maxMissiles;

	public TargetType(int _objTypeFlags,	int _objClassFlags,	int _subTypeFlags,	int _priority,	int _maxMissiles) {
		objTypeFlags = _objTypeFlags;
		objClassFlags = _objClassFlags;
		subTypeFlags = _subTypeFlags;
		priority = _priority;
		maxMissiles = _maxMissiles;
	}

	public boolean isMatch(GameObj obj) {
		return ((objTypeFlags & (1<<obj.objType)) != 0
				&& (objClassFlags == -1 || (objClassFlags & (1<<obj.objClass)) != 0)
				&& (subTypeFlags == -1 || (subTypeFlags & (1<<obj.subType)) != 0));
	}

}
