/*
 * Holds one leaf of a spatial tree: its bounds, polygons, detail areas, the tree objects currently
 * inside it, and per-material render data whose index ranges feed each material's LeafBin.
 * Builders fill it with AddPolygon, AddRenderData and then AddRenderDataElement; at draw time
 * SetVisible(true) pushes the non-empty ranges into the bins, registers the leaf with its owning
 * BaseTree and marks its objects visible.
 */
package com.talvebex.voidengine.core_systems.spatial_partitioning;

import com.talvebex.voidengine.entities.AABB;
import com.talvebex.voidengine.mesh.Polygon;

import java.util.ArrayList;

public class BaseLeaf implements ILeaf{

    protected boolean bVisible = true;
    protected AABB bounds;

    protected ArrayList<Polygon> polygons;
    protected ArrayList<TreeDetailArea> detailAreas;
    protected ArrayList<TreeObject> treeObjects;
    /**
     * One entry per material, added by AddRenderData; GetRenderData finds an entry by linear
     * search.
     */
    protected ArrayList<RenderData> renderData;
    /**
     * Counts AddRenderData calls and so matches renderData.size(); SetVisible skips bin work while
     * it is zero.
     */
    protected long renderDataCount;
    protected BaseTree tree;


    public class RenderData
    {
        /**
         * An index range in one vertex buffer: VBIndex picks the LeafBinData inside the bin, and
         * IndexStart with PrimitiveCount give the run that LeafBin.AddVisibleData batches.
         */
        public class Element
        {
           byte VBIndex;
           int IndexStart;
           int PrimitiveCount;
        }

        /**
         * Initialised empty here, so AddRenderDataElement and SetVisible can use it directly.
         */
        ArrayList<Element> Elements = new ArrayList<Element>();
        int MaterialID;
        int ElementCount;
        /**
         * Bin that receives this material's ranges in SetVisible; it must be assigned before the
         * leaf is shown, or SetVisible throws on the first non-empty element.
         */
        LeafBin LeafBin;

    }


    ///////////////////////////////
    public BaseLeaf(BaseTree tree)
    {
        polygons = new ArrayList<Polygon>();
        detailAreas = new ArrayList<TreeDetailArea>();
        treeObjects = new ArrayList<TreeObject>(20);

        renderData = new ArrayList<RenderData>();
        renderDataCount = 0;

        this.tree = tree;
    }

    @Override
    public boolean IsVisible() { return bVisible; }

    @Override
    public long GetPolygonCount() { return polygons.size(); }

    @Override
    public Polygon GetPolygon(int nIndex) {
        // Only indices at or past the end return null; a negative index reaches ArrayList.get,
        // which throws.
        if (nIndex >= polygons.size())
            return null;

        return polygons.get(nIndex);
    }

    @Override
    public long GetDetailAreaCount() { return detailAreas.size(); }

    @Override
    public TreeDetailArea GetDetailArea(int nIndex) {

        if (nIndex >= detailAreas.size())
            return null;

        return detailAreas.get(nIndex);
    }

    @Override
    public AABB GetBoundingBox() {
        return bounds;
    }

    @Override
    public ArrayList<TreeObject> GetTreeObjectList() {
        return treeObjects;
    }

    public void SetVisible(boolean bVisible)
    {
        this.bVisible = bVisible;

        // Showing a leaf pushes every non-empty element range into its material's bin; hiding it
        // only clears the flag and touches no bin or list.
        if (this.bVisible == true && renderDataCount > 0)
        {
            for (int nIndex = 0; nIndex < renderData.size(); nIndex++)
            {
                RenderData data = renderData.get(nIndex);
                LeafBin bin = data.LeafBin;

                for (int element = 0; element < data.Elements.size(); element++)
                {
                    RenderData.Element tempElement = data.Elements.get(element);

                    // Zero-length ranges are skipped, since LeafBin.AddVisibleData treats a stored
                    // count of zero as no open batch.
                    if (tempElement.PrimitiveCount == 0) continue;

                    bin.AddVisibleData(tempElement.VBIndex, tempElement.IndexStart, tempElement.PrimitiveCount);
                }
            }
        }

        if (this.bVisible == true)
        {
            // Each call with true appends the leaf again, so two calls in one frame list it twice
            // until BaseTree.ProcessVisibility clears the list.
            tree.AddVisibleLeaf(this);

            for (int nIndex = 0; nIndex < treeObjects.size(); nIndex++)
            {
                treeObjects.get(nIndex).Visible = true;
            }
        }
    }

    public void SetBoundingBox(AABB boundingBox)
    {
        bounds = boundingBox;
    }

    public void AddPolygon(Polygon polygon)
    {
        polygons.add(polygon);
    }

    public void AddDetailArea(TreeDetailArea detailArea)
    {
        detailAreas.add(detailArea);
    }

    public RenderData AddRenderData(int materialID)
    {
        RenderData newData = new RenderData();
        newData.MaterialID = materialID;
        renderData.add(newData);
        ++renderDataCount;
        return newData;
    }

    /**
     * Needs a prior AddRenderData for the same material; without one it returns null and adds
     * nothing. If several entries share a material id, the element goes to the first.
     */
    public RenderData.Element AddRenderDataElement(int materialID)
    {
        RenderData renderData = GetRenderData(materialID);
        RenderData.Element newElement;

        if (renderData == null)
            newElement = null;
        else
        {
            newElement = renderData.new Element();
            renderData.Elements.add(newElement);
            renderData.ElementCount++;
        }

        return newElement;
    }

    public RenderData GetRenderData(int materialID)
    {
        for (RenderData data : renderData)
        {
            if (data.MaterialID == materialID)
                return data;
        }

        return null;
    }

    @Override
    public void InsertTreeObject(TreeObject object) {
        treeObjects.add(object);
    }

    @Override
    public void RemoveTreeObject(TreeObject object) {
        // Removes the first matching entry only; an object not in the list leaves it unchanged.
        treeObjects.remove(object);
    }
}
