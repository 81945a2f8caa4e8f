/*
 * Provides the shared machinery of a spatial tree: it stores polygons, detail areas, leaves and
 * per-material LeafBins, and tracks dynamic entities as pooled TreeObjects keyed by entity id,
 * each listing the leaves its bounds touch. Building, leaf collection and rendering are empty
 * here, so objects end up in no leaf unless CollectLeavesAABB is overridden. Each frame
 * ProcessVisibility resets bin batch counts, object visibility and the visible-leaf list, after
 * which leaves shown through BaseLeaf.SetVisible refill them. InsertTreeObject, UpdateTreeObject
 * and RemoveTreeObject keep each object's leaf list and the leaves' own object lists in step.
 */
package com.talvebex.voidengine.core_systems.spatial_partitioning;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.Pool;
import com.talvebex.voidengine.collections.SparseArray;
import com.talvebex.voidengine.core_systems.Camera;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.entities.AABB;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.math.Ray;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.mesh.Polygon;
import com.talvebex.voidengine.mesh.Vertices;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseTree implements ISpatialTree {

    protected int treeType;

    protected Vertices vertexBuffer = null;
    /**
     * Number of vertex buffers; ProcessVisibility resets bin data 0 through nVBCount-1 in every
     * bin, so each LeafBin must hold at least this many entries or GetBinData throws.
     */
    protected byte nVBCount = 0;

    // Bins
    protected SparseArray<LeafBin> leafBins;

    // Entities
    protected SparseArray<TreeObject> treeObjects;

    // Leaf list
    protected ArrayList<ILeaf> leaves;

    // Polygon list
    protected ArrayList<Polygon> polygons;

    // Detail area list
    protected ArrayList<TreeDetailArea> detailAreas;

    // Visibility array list
    protected ArrayList<ILeaf> visibleLeaves;

    // Pool of tree objects.
    protected Pool<TreeObject> treeObjectPool;

    public BaseTree()
    {
        leafBins = new SparseArray<LeafBin>();
        treeObjects = new SparseArray<TreeObject>();

        leaves = new ArrayList<ILeaf>();
        polygons = new ArrayList<Polygon>();
        detailAreas = new ArrayList<TreeDetailArea>();

        visibleLeaves = new ArrayList<ILeaf>();

        // TreeObjects handed back by RemoveTreeObject still carry their old Entity and Leaves,
        // which is why InsertTreeObject resets those fields on every object it takes.
        treeObjectPool = new Pool<TreeObject>(new Pool.PoolObjectFactory<TreeObject>() {
            @Override
            public TreeObject CreateObject(Object[] args) {
                return new TreeObject();
            }
        }, 50);
    }

    /**
     * Build and Repair do nothing here, so a tree of this class has no leaves beyond those added
     * through AddLeaf.
     */
    @Override
    public void Build(boolean bAllowSplits) { /* no-op */ }

    @Override
    public void Repair() { /* no-op */ }

    @Override
    public void AddPolygon(Polygon polygon) { polygons.add(polygon); }

    @Override
    public void AddDetailArea(TreeDetailArea detailArea) { detailAreas.add(detailArea); }

    @Override
    public ArrayList<Polygon> GetPolygonList() { return polygons; }

    @Override
    public ArrayList<TreeDetailArea> GetDetailAreaList() { return detailAreas; }

    @Override
    public ArrayList<ILeaf> GetLeafList() { return leaves; }

    @Override
    public ArrayList<ILeaf> GetVisibleLeafList() { return visibleLeaves; }

    @Override
    public int GetTreeType() { return treeType; }

    @Override
    public AABB GetSceneBounds() {
        return null;
    }

    /**
     * Leaves the list untouched; every insert, update and PostBuild pass that relies on it
     * therefore places objects in no leaf.
     */
    @Override
    public void CollectLeavesAABB(ArrayList<ILeaf> leaves, AABB box) { /* no-op */ }

    @Override
    public void CollectLeavesRay(ArrayList<ILeaf> leaves, Ray ray) { /* no-op */ }

    @Override
    public void CollectLeavesPoint(ArrayList<ILeaf> leaves, Vector3 point) { /* no-op */ }

    public LeafBin GetLeafBin(int materialID)
    {
        return leafBins.Get(materialID) == null ? null : leafBins.Get(materialID);
    }

    public void AddLeaf(BaseLeaf leaf) { leaves.add(leaf); }

    public void AddVisibleLeaf (BaseLeaf leaf) { visibleLeaves.add(leaf); }

    public boolean BuildRenderData() { return false; }

    @Override
    public void DrawSubset(int materialID)
    {
        LeafBin leafBin = GetLeafBin(materialID);
        // Requires a bin for materialID; with none, GetLeafBin returns null and this call throws.
        leafBin.Render();
    }

    //////////////////////////////
    // Tree.
    @Override
    public void ProcessVisibility(Camera camera)
    {
        // Reset our batch counters for each leaf bin.
        for (int nIndex = 0, bin_count = leafBins.Size(); nIndex < bin_count; nIndex ++)
        {
            LeafBin leafBin= leafBins.ValueAt(nIndex);

            for (int nVB = 0; nVB < nVBCount; nVB++)
            {
                LeafBinData binData = leafBin.GetBinData(nVB);
                // Only the batch count is reset; the RenderBatch entries stay allocated and are
                // overwritten as LeafBin.AddVisibleData fills them again.
                binData.BatchCount = 0;
            }
        }

        // Reset visible objects.
        for (int nTreeObjectIndex = 0, tree_size = treeObjects.Size(); nTreeObjectIndex < tree_size; nTreeObjectIndex ++)
        {
            // Every object is hidden at the start of a pass; BaseLeaf.SetVisible(true) sets
            // Visible again for objects in leaves that are shown.
            treeObjects.ValueAt(nTreeObjectIndex).Visible = false;
        }

        // Cleared so that leaves shown this frame, added through AddVisibleLeaf, are the only
        // entries.
        visibleLeaves.clear();
    }

    @Override
    public void DebugDraw(Camera camera) { /* no-op */ }

    @Override
    public void InsertTreeObject(Entity entity) {

        // An entity already tracked under its ID is ignored, so inserting twice neither duplicates
        // it nor refreshes its leaves.
        if (treeObjects.Get(entity.ID) != null) return;

        // Get a pooled tree object and set the properties
        TreeObject treeObject = treeObjectPool.NewObject();
        treeObject.Entity = entity;
        treeObject.Visible = false;
        // Cleared because a pooled object may still hold the leaves of the entity it last served.
        treeObject.Leaves.clear();

        entity.UpdateBounds();
        // Bounds type 0 is an axis aligned bounding box.
        if (treeObject.Entity.GetBounds().GetType() == 0)
        {
            CollectLeavesAABB(treeObject.Leaves, (AABB) treeObject.Entity.GetBounds());
        }
        else
        {
            // Non-box bounds are only logged; the object is still stored below, with an empty leaf
            // list.
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "Spatial Partition Tree",
                    "Unable to add entity " + entity.GetName() + " to tree becuase it's bounds are not supported by the tree.");
        }

        // Inform our bordering leaves that they have an object.
        for (int nLeaf = 0, leaf_count = treeObject.Leaves.size(); nLeaf < leaf_count; nLeaf ++)
        {
            // Each collected leaf adds the object to its own list, forming the two-way link that
            // RemoveTreeObject and UpdateTreeObject undo.
            treeObject.Leaves.get(nLeaf).InsertTreeObject(treeObject);
        }

        // Add to the tree.
        treeObjects.Put(entity.ID, treeObject);

        if (LogSystem.Enabled)
        {
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Debug, "Spatial Partition Tree",
                    "Dynamic entity '" + entity.GetName() + "' inserted.");
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Debug, "Spatial Partition Tree",
                    "Number of dynamic entities in tree: " + treeObjects.Size());
        }
    }

    @Override
    public void UpdateTreeObject(int entityID) {

        // The entity must already be in the tree; an unknown ID gives null and the next line
        // throws.
        TreeObject treeObject = treeObjects.Get(entityID);

        // Only update the objects position if it has changed.
        if (treeObject.previousBounds.Equals(treeObject.Entity.GetBounds()) == false)
        {
            // Remove the object from all leaves
            for(int nLeaf = 0, leaf_count = treeObject.Leaves.size(); nLeaf < leaf_count; nLeaf++)
            {
                // The object leaves every old leaf before new ones are collected, so a leaf it
                // still touches has it removed and then added back.
                treeObject.Leaves.get(nLeaf).RemoveTreeObject(treeObject);
            }

            // Reset the current leaf list.
            treeObject.Leaves.clear();

            // As in InsertTreeObject, only box bounds are placed; other types leave the object in
            // no leaf, here without a log message.
            if (treeObject.Entity.GetBounds().GetType() == 0)
            {
                CollectLeavesAABB(treeObject.Leaves, (AABB) treeObject.Entity.GetBounds());
            }

            // Insert the tree object into the newly found leaf list.
            for (int nLeaf = 0, leaf_count = treeObject.Leaves.size(); nLeaf < leaf_count; nLeaf ++)
            {
                treeObject.Leaves.get(nLeaf).InsertTreeObject(treeObject);
            }

            // Update the position information.
            treeObject.previousBounds.Set(treeObject.Entity.GetBounds());
        }
    }

    @Override
    public boolean ExistsAsTreeObject(int entityID) {
        return (treeObjects.Get(entityID) != null);
    }

    @Override
    public void RemoveTreeObject(int entityID) {
        // Find the object in the tree.
        if (treeObjects.Get(entityID) == null) return;

        TreeObject data = treeObjects.Get(entityID);

        // Inform all of the leaves containing the object that the object is being removed
        for (int nLeaf = 0, leaf_count = data.Leaves.size(); nLeaf < leaf_count; nLeaf++)
            data.Leaves.get(nLeaf).RemoveTreeObject(data);

        // Removed by the stored entity's ID, which equals entityID as long as that ID has not
        // changed since insertion.
        treeObjects.Remove(data.Entity.ID);
        // The object goes back to the pool with its Entity and Leaves still set; the log lines
        // below read data.Entity after this.
        treeObjectPool.Free(data);

        if (LogSystem.Enabled)
        {
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Spatial Partition Tree",
                    "Dynamic entity '" + data.Entity.GetName() + "' removed.");
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Spatial Partition Tree",
                    "Number of dynamic entities in tree: " + treeObjects.Size());
        }
    }

    @Override
    public void ClearTreeObjects() {
        while (treeObjects.Size() > 0)
        {
            // Always removes the entry at position 0; each successful removal shrinks the array by
            // one, so the loop ends once every object is back in the pool.
            RemoveTreeObject(treeObjects.ValueAt(0).Entity.ID);
        }
    }

    @Override
    public ArrayList<ILeaf> GetTreeObjectLeaves(int entityID) {
        return treeObjects.Get(entityID) == null ? null : treeObjects.Get(entityID).Leaves;
    }

    @Override
    public TreeObject GetTreeObject(int entityID) {
        return treeObjects.Get(entityID);
    }

    protected void CalculatePolyBounds(){ /* no-op */ }

    protected void RepairTJunctions(Polygon poly1, Polygon poly2) { /* no-op */ }

    protected int WeldBuffers(int vertexCount, Vertices vertices, HashMap<Integer, Integer> binIndexData, HashMap<Integer, Integer> binSizes,
                              Integer firstVertex, Integer previousVertex) { return 0; }

    private void CommitBuffers(int weldedVertexCount, Vertices weldedVertexBuffer, HashMap<Integer, Integer> binIndexData,
                               HashMap<Integer, Integer> binSizes, boolean b32Bit) { /* no-op */ }

    /**
     * Order matters: polygon bounds first, then render data, then every object already in the tree
     * is placed into leaves and each of those leaves is told about it.
     */
    protected void PostBuild(){

        CalculatePolyBounds();

        BuildRenderData();

        // Start the initial dynamic object pass...
        for (int i = 0, tree_object_size = treeObjects.Size(); i < tree_object_size; i++)
        {
            TreeObject treeObject = treeObjects.ValueAt(i);

            // Update initial position.
            if (treeObject.Entity.GetBounds().GetType() == 0)
            {
                // Collects into the object's current list as it stands; non-box bounds are skipped
                // without a log message.
                CollectLeavesAABB(treeObject.Leaves, (AABB) treeObject.Entity.GetBounds());
            }

            // Inform all of the leaves containing the object that it exists
            for (int nLeaf = 0, leaf_count = treeObject.Leaves.size(); nLeaf < leaf_count; nLeaf ++)
                treeObject.Leaves.get(nLeaf).InsertTreeObject(treeObject);
        }
    }
}
