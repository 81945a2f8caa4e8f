/*
 * Stores waypoints keyed by their ID and finds routes along their outgoing edges with an A*
 * search. A position-to-position query first snaps each end to the nearest waypoint that the
 * caller's visibility test accepts, then searches between those two waypoints. The results go into
 * one shared WaypointPath that each query clears and refills, so a returned path is overwritten by
 * the next query on the same network.
 */
package com.talvebex.voidengine.core_systems.ai_system;

import android.util.SparseArray;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.math.Vector3;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.PriorityQueue;

public final class WaypointNetwork
{
    public void AddWaypoint(Waypoint waypoint)
    {
        // Keyed by ID, so a second waypoint with an ID already present is ignored and the first
        // one stays.
        if(waypointMap.get(waypoint.ID) == null)
        {
            waypointMap.put(waypoint.ID, waypoint);
        }
    }

    public void RemoveWaypoint(Waypoint waypoint)
    {
        if(waypointMap.get(waypoint.ID) != null)
        {
            // Edges that still point at this ID stay in place; the search skips them because the
            // lookup returns null.
            waypointMap.remove(waypoint.ID);
        }
    }

    public void ClearWaypoints()
    {
        waypointMap.clear();

        if (LogSystem.Enabled)
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Debug, "WaypointNetwork", "Waypoints Cleared");
    }

    public Waypoint FindWaypoint(int waypointID)
    {
        return waypointMap.get(waypointID);
    }

    public int FindClosestValidWaypointToPosition(Vector3 location, VisibilityCallback IsVisibleFunc)
    {
        // Compares squared distances to avoid the square root; the order is the same as for true
        // distances.
        float closestDistanceSQ = Float.MAX_VALUE;
        // Stays -1 when the network is empty or the callback rejects every waypoint.
        int result = -1;

        //Brute force search for closest waypoint to location
        int numWaypoints = waypointMap.size();
        for(int i = 0; i < numWaypoints; ++i)
        {
            Waypoint wp = waypointMap.valueAt(i);
            Vector3 currDstPos = wp.WorldTransform.Translate;

            if(IsVisibleFunc.IsVisible(location, currDstPos))
            {
                Vector3.Sub(distanceVec, location, currDstPos);
                float distSQ = distanceVec.MagnitudeSQ();
                // The strict comparison keeps the earlier waypoint on a tie, and SparseArray
                // iterates in ascending key order, so the lowest ID wins.
                if(distSQ < closestDistanceSQ)
                {
                    closestDistanceSQ = distSQ;
                    result = wp.ID;
                }
            }
        }

        return result;
    }

    public WaypointPath FindPathFromPositionToPosition(Vector3 from, Vector3 to, VisibilityCallback IsVisibleFunc)
    {
        //Get start and end point's closest waypoints
        int closestWaypointToOrigin = FindClosestValidWaypointToPosition(from, IsVisibleFunc);
        int closestWaypointToDestination = FindClosestValidWaypointToPosition(to, IsVisibleFunc);

        //If no endpoint waypoint was found, path is not possible.
        if(closestWaypointToOrigin == -1 || closestWaypointToDestination == -1)
        {
            return null;
        }
        else
        {
            // Cleared here because the single-waypoint case below fills the path without running
            // the search.
            pathWaypointToWaypoint.Clear();

            if (closestWaypointToOrigin == closestWaypointToDestination)
            {
                pathWaypointToWaypoint.Queue(closestWaypointToDestination);
                return pathWaypointToWaypoint;
            }
            else
            {
                return FindPathFromWaypointToWaypoint(closestWaypointToOrigin, closestWaypointToDestination);
            }
        }
    }

    public WaypointPath FindPathFromWaypointToWaypoint(int fromWaypointID, int toWaypointID)
    {
         PriorityQueue<AStarWaypointNode> open = new PriorityQueue<AStarWaypointNode>(10,
                 new Comparator<AStarWaypointNode>()
                 {  
                     @Override  
                     public int compare(AStarWaypointNode lhs, AStarWaypointNode rhs)  
                     {
                         // Never returns 0, so nodes with equal sums come out in no set order.
                         return lhs.CostLessThen(rhs) ? -1 : 1;
                     }  
                 });

        // Membership checks on closed and open are linear scans by reference, since
        // AStarWaypointNode does not override equals.
        ArrayList<AStarWaypointNode> closed = new ArrayList<AStarWaypointNode>();

        // Drops nodes from the previous search so their costs and parents do not carry over.
        nodeMap.clear();

        //Setup starting node
        float currentCost = 0;
        // The start has cost 0, so its sort value is just the estimate; e.g. a start 10 units from
        // the goal gives 0 + 10 = 10.
        float heuristic = GoalEstimate(fromWaypointID, toWaypointID);
        float sortSumValue = currentCost + heuristic;

        AStarWaypointNode node = new AStarWaypointNode(fromWaypointID, sortSumValue, currentCost, heuristic);

        nodeMap.put(fromWaypointID, node);
        open.add(node);

        while(open.isEmpty() == false)
        {
            //Remove front of priority queue
            AStarWaypointNode n = open.poll();

            //Get currently active waypoint
            Waypoint nwp = FindWaypoint(n.GetWaypointID());

            //If at destination, done.
            if(n.GetWaypointID() == toWaypointID)
            {
                // Follows parent links from the goal to the start, whose parent is null, so the
                // path comes out reversed: index 0 is the destination and the last entry is the
                // start.
                pathWaypointToWaypoint.Clear();

                node = n;
                while(node != null)
                {
                    pathWaypointToWaypoint.Queue(node.GetWaypointID());
                    node = node.GetParent();
                }

                return pathWaypointToWaypoint;
            }


            //Inspect edges outgoing from current waypoint

            int numEdges = nwp.GetEdges().size();
            for(int i = 0; i < numEdges; ++i)
            {
                NetworkEdge edge = nwp.GetEdges().get(i);

                Waypoint dest = FindWaypoint(edge.GetDestination());

                //Next waypoint doesn't exist, ignore it.
                if(dest == null)
                {
                    // An edge to a removed or never-added waypoint is skipped, so GetCostForEdge
                    // never sees a missing destination.
                    continue;
                }
                else
                {
                    //If edge is open, calculate node data.
                    if(edge.IsOpen())
                    {
                        currentCost = n.GetCurrentCost();
                        // e.g. 6 so far plus a 4-unit edge with modifier 1.5 gives 12.
                        float newCost = currentCost + nwp.GetCostForEdge(edge, this);

                        boolean wasInMap = true;

                        // A waypoint seen for the first time gets a fresh node with zero costs and
                        // no parent, and wasInMap stays false, so the check below always accepts
                        // it.
                        if(nodeMap.get(edge.GetDestination()) == null)
                        {
                            wasInMap = false;
                            node = new AStarWaypointNode(edge.GetDestination());
                            nodeMap.put(edge.GetDestination(), node);
                        }
                        else
                        {
                            node = nodeMap.get(edge.GetDestination());
                        }

                        currentCost = node.GetCurrentCost();
                        heuristic = node.GetHeuristic();
                        sortSumValue = node.GetSortSumValue();

                        // Keeps an existing node only when it is already open or closed and its
                        // cost is no higher; e.g. a stored 5 against a new 7 is kept, while a new
                        // 4 reparents the node to n.
                        if(!(wasInMap && (open.contains(node) || closed.contains(node)) && (currentCost <= newCost)))
                        {
                            node.SetParent(n);
                            node.SetCurrentCost(newCost);
                            node.SetHeuristic(GoalEstimate(node.GetWaypointID(), toWaypointID));
                            node.SetSortSumValue(node.GetCurrentCost() + node.GetHeuristic());

                            // Reopens a closed node that found a cheaper route so its neighbours
                            // can get the lower cost too.
                            if(closed.contains(node))
                            {
                                closed.remove(node);
                            }

                            if(open.contains(node) == false)
                            {
                                open.add(node);
                            }
                            else
                            {
                                //Remove and reinsert, to trigger PriorityQueue sort
                                open.remove(node);
                                // PriorityQueue does not reorder an element whose key changed in
                                // place.
                                open.add(node);
                            }
                        }
                    }
                }
            }

            closed.add(n);
        }

        // The shared path is not cleared on this return.
        return null;
    }

    /**
     * Straight-line distance between two registered waypoints; edge cost is a modifier times that
     * same distance, so the estimate does not exceed the true cost while modifiers are at least 1.
     */
    private float GoalEstimate(int fromWaypoint, int toWaypoint)
    {
        Waypoint fromwp = FindWaypoint(fromWaypoint);
        Waypoint towp = FindWaypoint(toWaypoint);

        Vector3.Sub(distanceVec, fromwp.WorldTransform.Translate, towp.WorldTransform.Translate);

        return distanceVec.Magnitude();
    }

    /**
     * The caller decides which waypoints are reachable from a position; the query position is
     * passed first and the waypoint position second.
     */
    public interface VisibilityCallback
    {
        boolean IsVisible(Vector3 v1, Vector3 v2);
    }

    private SparseArray<Waypoint> waypointMap = new SparseArray<Waypoint>();
    private SparseArray<AStarWaypointNode> nodeMap = new SparseArray<AStarWaypointNode>();
    private WaypointPath pathWaypointToWaypoint = new WaypointPath();  //Used by FindPath function
    /**
     * Static scratch vector for distance calculations, so they allocate nothing.
     */
    private static Vector3 distanceVec = new Vector3();
}
