package com.talvebex.voidengine.core_systems.spatial_partitioning;

import java.util.ArrayList;

//-******************************************************************
//-=  LeafBin
//-******************************************************************

class LeafBin
{
    /**
     * Bin for one material: it merges the visible index ranges from leaves into render batches for
     * each vertex buffer.
     */
    private int materialID;
    /**
     * Used to size the batch list's starting capacity.
     */
    private int nLeafCount;
    private ArrayList<LeafBinData> binData;
    private byte nVBCount;

    //--------------------------------------------------------------
    //  Name: LeafBin
    //  Desc: Constructor.
    //--------------------------------------------------------------
    public LeafBin(int materialID, int nLeafCount ){
        this.materialID = materialID;
        this.nLeafCount = nLeafCount;
        this.binData = new ArrayList<LeafBinData>();
        this.nVBCount = 0;
    }

    //--------------------------------------------------------------
    //  Name: GetMaterialID
    //  Desc: Returns the id of the material associated with the bin.
    //--------------------------------------------------------------
    public long GetMaterialID(){ return materialID;}

    //--------------------------------------------------------------
    //  Name: GetBinData
    //  Desc: Returns the bin data at the specified index.
    //--------------------------------------------------------------
    public LeafBinData GetBinData(int nIndex){ return binData.get(nIndex); }

    //--------------------------------------------------------------
    //  Name: AddLeafBinData
    //  Desc: Adds a leaf bin data.
    //--------------------------------------------------------------
    public void AddLeafBinData(LeafBinData binData)
    {
        this.binData.add(binData);
        nVBCount++;

        // The size is a starting capacity only, so the list is empty; AddVisibleData adds
        // batches as they are needed. For example, 9 leaves give a capacity of
        // 5.
        binData.RenderBatches = new ArrayList<LeafBinData.RenderBatch>((nLeafCount + 1) / 2);
    }

    //--------------------------------------------------------------
    //  Name: AddVisibleData
    //  Desc: Batches visible buffer data.
    //--------------------------------------------------------------
    public void AddVisibleData(byte nVBIndex, int nIndexStart, int nPrimitiveCount)
    {
        // ArrayList.get throws for an index out of range, so the null branch only covers entries
        // that are null.
        LeafBinData data = GetBinData(nVBIndex);

        if (data != null)
        {
            // Batch primitive counts.
            int nLastIndexStart = data.LastIndexStart;
            int nLastPrimCount = data.LastPrimitiveCount;

            // A previous count of zero means no batch is open, so this range starts one.
            if (nLastPrimCount == 0)
            {
                // No batch to compare to.
                nLastIndexStart = nIndexStart;
                nLastPrimCount = nPrimitiveCount;
            }
            else
            {
                // Three indices per primitive, so a range is next to the open batch when it starts
                // where that batch ends. For example, start 30 with 10 primitives ends at 60, so
                // the next range must start at 60.
                if (nIndexStart == (nLastIndexStart + (nLastPrimCount * 3))) // same buffer, continuous indices.
                {
                    nLastPrimCount += nPrimitiveCount; // modifying primitive count.
                }
                else
                {
                    // Not the same buffer or not continous.
                    if (data.RenderBatches.size() <= data.BatchCount)
                        data.RenderBatches.add(data.new RenderBatch());
                    data.RenderBatches.get(data.BatchCount).IndexStart = nLastIndexStart;
                    data.RenderBatches.get(data.BatchCount).PrimitiveCount = nLastPrimCount;
                    data.BatchCount++;

                    nLastIndexStart = nIndexStart;
                    nLastPrimCount = nPrimitiveCount;
                }
            }

            // The open batch stays pending here; it is only written out when a range that is not
            // next to it arrives.
            data.LastIndexStart = nLastIndexStart;
            data.LastPrimitiveCount = nLastPrimCount;
        }
    }

    //--------------------------------------------------------------
    //  Name: Render
    //  Desc: Renders visible geometry; does nothing here.
    //--------------------------------------------------------------
    public void Render() {}
}
