/*
 * Bundles an entity with the tree leaves that hold it, a visibility flag and a copy of its earlier
 * bounds.
 */
package com.talvebex.voidengine.core_systems.spatial_partitioning;

import com.talvebex.voidengine.entities.AABB;
import com.talvebex.voidengine.entities.Bounds;
import com.talvebex.voidengine.entities.Entity;

import java.util.ArrayList;

public class TreeObject
{
	public Entity Entity;
	public ArrayList<ILeaf> Leaves;
	public boolean Visible;
	
	public Bounds previousBounds;
	
	public TreeObject()
	{
		Leaves = new ArrayList<ILeaf>();
		previousBounds = new AABB(0f, 0f, 0f, 0f, 0f, 0f);
		// All three axes start at Float.MAX_VALUE, placing the initial bounds at the far end of
		// the float range rather than at the origin.
		previousBounds.WorldTransform.Translate.X = Float.MAX_VALUE;
		previousBounds.WorldTransform.Translate.Y = Float.MAX_VALUE;
		previousBounds.WorldTransform.Translate.Z = Float.MAX_VALUE;
	}
}
