/*
 * A one-way link to the waypoint with destWaypointID. The search skips the link while it is
 * closed, and its cost is the modifier times the straight-line distance between the two waypoints.
 */
package com.talvebex.voidengine.core_systems.ai_system;

public class NetworkEdge
{
	public NetworkEdge(int newDestWaypointID, float newCostModifier, boolean newOpen)
	{
		destWaypointID = newDestWaypointID;
		// Multiplied by the edge length in Waypoint.GetCostForEdge; e.g. 2 turns a 10-unit edge
		// into a cost of 20.
		cost = newCostModifier;
		open = newOpen;
	}

	public int GetDestination()
	{
		return destWaypointID;
	}

	public final float GetCostModifier()
	{
		return cost;
	}


	public boolean IsOpen()
	{
		return open;
	}

	public void SetDestination(int newDestination)
	{
		destWaypointID = newDestination;
	}

	public void SetCostModifier(float newCostModifier)
	{
		cost = newCostModifier;
	}

	public void SetOpen(boolean newOpen)
	{
		open = newOpen;
	}

	private int destWaypointID;
	private float cost;
	private boolean open;
}
