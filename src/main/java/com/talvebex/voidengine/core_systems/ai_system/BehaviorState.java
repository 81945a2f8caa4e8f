/*
 * Base class for AI behavior states: the Enter, Iterate, Exit and waypoint-arrival hooks do
 * nothing by default, so subclasses override only what they need, and AIComponent sets ownerEntity
 * before adding the state to its machine.
 */
package com.talvebex.voidengine.core_systems.ai_system;

import com.talvebex.voidengine.core_systems.State;
import com.talvebex.voidengine.entities.Entity;

public abstract class BehaviorState extends State
{
	@Override
	public void Enter()
	{

	}

	@Override
	public void Iterate()
	{

	}

	@Override
	public void Exit()
	{

	}

	public void OnWaypointArrival(Waypoint arrivedWaypoint)
	{

	}

	public void SetOwnerEntity(Entity owner)
	{
		ownerEntity = owner;
	}

	protected Entity ownerEntity;
}
