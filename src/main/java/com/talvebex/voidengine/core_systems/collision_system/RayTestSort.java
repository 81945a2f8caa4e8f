/*
 * Orders ray-test results nearest first by squared distance from the ray origin to each entity's
 * world translation, which keeps the order of true distances without a square root; QueryRay must
 * be set before sorting.
 */
package com.talvebex.voidengine.core_systems.collision_system;

import com.talvebex.voidengine.math.Ray;
import com.talvebex.voidengine.math.Vector3;

import java.util.Comparator;

class RayTestSort implements Comparator<Collidable>
{
	public Ray QueryRay;
	
	private Vector3 lhsPos;
	private Vector3 rhsPos;
	
	public RayTestSort()
	{
		this.lhsPos = new Vector3();
		this.rhsPos = new Vector3();
	}
	
	@Override
	public int compare(Collidable lhs, Collidable rhs) 
	{
		//orders collidables by distance from the ray origin
		
		lhsPos.Set(lhs.Entity.WorldTransform.Translate);
		rhsPos.Set(rhs.Entity.WorldTransform.Translate);
		
		//squared distance is all we need here
		float lhsDistSQ = lhsPos.Sub(this.QueryRay.GetOriginVec()).MagnitudeSQ();
		float rhsDistSQ = rhsPos.Sub(this.QueryRay.GetOriginVec()).MagnitudeSQ();
		
		// Origin (0,0,0): (3,4,0) gives 25 against 3 for (1,1,1), so 1 puts it later.
		return lhsDistSQ > rhsDistSQ ? 1 : lhsDistSQ < rhsDistSQ ? -1 : 0;
	}
}
