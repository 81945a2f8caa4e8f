/*
 * Holds one entity's collision record: a type code, narrow-phase bounds, and a mask of tag flags
 * whose entities may take this one as a collision candidate; the collision system sets entity and
 * mask on registration.
 */
package com.talvebex.voidengine.core_systems.collision_system;

import com.talvebex.voidengine.entities.Bounds;
import com.talvebex.voidengine.entities.Entity;

import java.util.ArrayList;

public class Collidable 
{
	public static final int COLLIDABLE_TYPE_NONE = -1;
	public static final int COLLIDABLE_TYPE_COLLIDABLE = 0;
	public static final int COLLIDABLE_TYPE_RIGIDBODY = 1;
	public static final int COLLIDABLE_TYPE_SOFTBODY = 2;
	
	public Entity Entity;
	
	public final int CollidableType;
	
	public ArrayList<Bounds> NarrowPhaseBounds;
	
	public short CollidesWithMask;
	
	public Collidable()
	{
		//set default to collidable
		this.CollidableType = COLLIDABLE_TYPE_COLLIDABLE;
		this.NarrowPhaseBounds = new ArrayList<Bounds>();
	}
}
