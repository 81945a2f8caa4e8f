/*
 * Holds per-vertex-buffer batching state for a LeafBin: LeafBin.AddVisibleData extends an open
 * index run through LastIndexStart and LastPrimitiveCount and flushes finished runs into
 * RenderBatches, counting them in BatchCount.
 */
package com.talvebex.voidengine.core_systems.spatial_partitioning;

import com.talvebex.voidengine.mesh.Vertices;

import java.util.ArrayList;

//-******************************************************************
//-=  LeafBinData
//-******************************************************************

class LeafBinData
{
    //-******************************************************************
    //-=  Nested Classes
    //-******************************************************************

    public class RenderBatch
    {
        long IndexStart;
        long PrimitiveCount;
    }

    //-******************************************************************
    //-=  Public Members
    //-******************************************************************

    public Vertices VertexBuffer;
    public int VertexCount;
    public int FaceCount;
    /**
     * Stays null until LeafBin.AddLeafBinData creates it, so AddVisibleData needs that call first.
     */
    public ArrayList<RenderBatch> RenderBatches;
    public int BatchCount;
    public char VBIndex;
    public int LastIndexStart;
    /**
     * Zero means no open run; the next range then starts one instead of joining.
     */
    public int LastPrimitiveCount;

    public LeafBinData()
    {
        VertexBuffer = null;
        FaceCount = 0;
        VBIndex = 0;
        VertexCount = 0;
        RenderBatches = null;
        BatchCount = 0;

        LastIndexStart = 0;
        LastPrimitiveCount = 0;
    }
}
