/*
 * Holds the per-waypoint A* search data for WaypointNetwork: cost so far, heuristic estimate,
 * their sum used for queue ordering, a visited flag, and the parent link that the search follows
 * backwards to rebuild a path.
 */
package com.talvebex.voidengine.core_systems.ai_system;

public class AStarWaypointNode
{
    public AStarWaypointNode(int InWaypointID)
    {
        waypointID = InWaypointID;
    }

    public AStarWaypointNode(int InWaypointID, float SortSum, float Cost, float Heuristic)
    {
        waypointID = InWaypointID;
        sortSumValue = SortSum;
        currentCost = Cost;
        heuristic = Heuristic;
    }

    public float GetSortSumValue()
    {
        return sortSumValue;
    }

    public float GetCurrentCost()
    {
        return currentCost;
    }

    public float GetHeuristic()
    {
        return heuristic;
    }

    public boolean GetVisited()
    {
        return visited;
    }

    public AStarWaypointNode GetParent()
    {
        return parent;
    }

    public int GetWaypointID()
    {
        return waypointID;
    }

    public void SetSortSumValue(float SortSumValue)
    {
        sortSumValue = SortSumValue;
    }

    public void SetCurrentCost(float NewCost)
    {
        currentCost = NewCost;
    }

    public void SetHeuristic(float NewHeuristic)
    {
        heuristic = NewHeuristic;
    }

    public void SetVisited(boolean NewVisited)
    {
        visited = NewVisited;
    }

    public void SetParent(AStarWaypointNode NewParent)
    {
        parent = NewParent;
    }

    /**
     * Compares only the sum, and strictly, so equal sums give false, which the queue comparator in
     * WaypointNetwork turns into 1.
     */
    public boolean CostLessThen(AStarWaypointNode rhs)
    {
        return sortSumValue < rhs.GetSortSumValue();
    }

    /**
     * Kept equal to currentCost + heuristic by the search, which sets it after both; e.g. cost 4
     * and heuristic 3 give 7.
     */
    private float sortSumValue;
    private float currentCost;
    private float heuristic;
    private AStarWaypointNode parent;
    private boolean visited;
    /**
     * Key into the waypoint and node maps of WaypointNetwork.
     */
    private int waypointID;
}
