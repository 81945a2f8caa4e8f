/*
 * A growable list of waypoint IDs kept in an int array that grows by a chunk size read from the
 * engine configuration. WaypointNetwork queues IDs into it while building a path; Set copies
 * another path into this one, and Clear resets the count and fills every slot with -1.
 */
package com.talvebex.voidengine.core_systems.ai_system;

import com.talvebex.voidengine.VoidEngineCore;

import java.util.Arrays;

public class WaypointPath
{
    public void Queue(int waypointID)
    {
        // Grows when the next write would take the last slot; e.g. with chunk 8 and 7 entries, the
        // array becomes 16 before index 7 is written.
        if(numWaypoints + 1 >= array.length)
        {
            ++chunkCount;
            int[] newWaypointIDArray = new int[chunkCount * WAYPOINT_PATH_CHUNK_SIZE];
            System.arraycopy(array, 0, newWaypointIDArray, 0, array.length);
            
            array = newWaypointIDArray;
        }
        
        array[numWaypoints] = waypointID;
        ++numWaypoints;
    }

    public void Set(WaypointPath rhs)
    {
    	this.Clear();
    	
    	// Grows whole chunks until rhs fits; the old contents are dropped, which Clear has already
    	// emptied.
    	while(rhs.Size() > array.length)
    	{
    		++chunkCount;
            array = new int[chunkCount * WAYPOINT_PATH_CHUNK_SIZE];
    	}

        System.arraycopy(rhs.array, 0, array, 0, rhs.Size());
        numWaypoints = rhs.Size();
    }

    public int Get(int index)
    {
    	if(index < 0 || index > array.length)
    	{
    		throw new IndexOutOfBoundsException();
        }

        return array[index];
    }

    public void Clear()
    {
        //Clear array
        Arrays.fill(array, -1);
        numWaypoints = 0;
    }

    public void RemoveAt(int index)
    {
        if ((index < 0) ||
            (index >= numWaypoints))
        {
            throw new ArrayIndexOutOfBoundsException();

        }

        // Shift everything to the right of the index to the left.
        int leftShiftSize = numWaypoints - index;
        // Moves each later entry one slot left; e.g. removing index 1 from [a,b,c] leaves [a,c]
        // with count 2, and the old last slot still holds c beyond the count.
        for (int i = 0; i < leftShiftSize - 1; i++) {
            array[index+i] = array[index+i+1];
        }

        numWaypoints--;
    }

    public int Size() { return numWaypoints; }

    private int array[];
    private int chunkCount;
    private int numWaypoints;
    
    /**
     * Parsed from the "WaypointPathChunkSize" option when the class initialises, so the engine
     * core and its configuration must exist before the first WaypointPath is built, and a
     * non-numeric value throws NumberFormatException.
     */
    public static final int WAYPOINT_PATH_CHUNK_SIZE = Integer.parseInt(VoidEngineCore.GetVoidCore().GetConfiguration().GetConfigOption("WaypointPathChunkSize"));
    
    public WaypointPath()
    {
    	array = new int[WAYPOINT_PATH_CHUNK_SIZE];
    	chunkCount = 1;
    	numWaypoints = 0;
    }
}
