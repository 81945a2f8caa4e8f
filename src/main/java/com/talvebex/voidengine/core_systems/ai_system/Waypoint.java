/*
 * A positioned entity in the navigation graph that holds its outgoing edges, a detection radius,
 * an interest orientation and a list of attached data. GetCostForEdge finds the edge's destination
 * through the given network and scales the distance between the two transform translations by the
 * edge's modifier.
 */
package com.talvebex.voidengine.core_systems.ai_system;

import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.utility.SQT;

import java.util.ArrayList;

public class Waypoint extends Entity
{
	public Waypoint(SQT WorldTransform, float detectionRadius)
	{
		this.WorldTransform = WorldTransform;

		this.detectionRadius = detectionRadius;
	}

	public void AddEdge(NetworkEdge edge)
	{
		// contains uses equals, which NetworkEdge does not override, so only the identical edge
		// object is rejected as a duplicate.
		if (outgoingEdgeList.contains(edge) == false)
		{
			outgoingEdgeList.add(edge);
		}
	}

	public void RemoveEdge(NetworkEdge edge)
	{
		outgoingEdgeList.remove(edge);
	}

	/**
	 * Appends rather than replaces; each call adds an entry at the next index that GetBlindData
	 * reads.
	 */
	public void SetBlindData(Object data)
	{
		blindData.add(data);
	}

	public Object GetBlindData(int index)
	{
		return blindData.get(index);
	}

	public float GetCostForEdge(NetworkEdge edge, WaypointNetwork wn)
	{
		// The destination must be registered in wn; WaypointNetwork skips edges whose destination
		// is missing before it calls this.
		Waypoint dest = wn.FindWaypoint(edge.GetDestination());

		// Writes into a static scratch vector shared by all waypoints; e.g. a difference of
		// (3,4,0) has magnitude 5, and modifier 2 gives a cost of 10.
		Vector3.Sub(distanceVec, WorldTransform.Translate, dest.WorldTransform.Translate);
		float distance = distanceVec.Magnitude();

		return edge.GetCostModifier() * distance;
	}

	public ArrayList<NetworkEdge> GetEdges()
	{
		// Returns the live list, so changes a caller makes alter this waypoint's edges.
		return outgoingEdgeList;
	}

	public void SetInterestOrientation(Vector3 newInterestOrientation)
	{
		interestOrientation = newInterestOrientation;
	}

	public void SetDetectionRadius(float newDetectionRadius)
	{
		detectionRadius = newDetectionRadius;
	}

	public Vector3 GetInterestOrientation()
	{
		return interestOrientation;
	}

	public float GetDetectionRadius()
	{
		return detectionRadius;
	}

	private Vector3 interestOrientation;
	private float detectionRadius;
	private ArrayList<Object> blindData = new ArrayList<Object>();
	private ArrayList<NetworkEdge> outgoingEdgeList = new ArrayList<NetworkEdge>();

	private static Vector3 distanceVec = new Vector3();
}
