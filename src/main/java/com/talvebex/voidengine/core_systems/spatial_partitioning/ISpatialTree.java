package com.talvebex.voidengine.core_systems.spatial_partitioning;

import com.talvebex.voidengine.core_systems.Camera;
import com.talvebex.voidengine.entities.AABB;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.math.Ray;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.mesh.Polygon;

import java.util.ArrayList;

public interface ISpatialTree
{
    /**
     * Tree type values returned by GetTreeType; -1 means no tree.
     */
    public static int TREETYPE_NONE = -1;
    public static int TREETYPE_QUAD = 0;

    //#pragma mark Builder Methods
    //--------------------------------------------------------------
    //  Name: Build
    //  Desc: Recursive building method.
    //--------------------------------------------------------------
    public void Build(boolean bAllowSplits);

    //--------------------------------------------------------------
    //  Name: Repair
    //  Desc: Repairs T-Junction map errors.
    //--------------------------------------------------------------
    public void Repair();

    //--------------------------------------------------------------
    //  Name: AddPolygon
    //  Desc: Inserts a polygon object to the main list.
    //--------------------------------------------------------------
    public void AddPolygon(Polygon polygon);

    //--------------------------------------------------------------
    //  Name: AddDetailArea
    //  Desc: Inserts a detail area object to the main list.
    //--------------------------------------------------------------
    public void AddDetailArea(TreeDetailArea detailArea);

    //#pragma mark Tree Info

    //--------------------------------------------------------------
    //  Name: GetPolygonList
    //  Desc: Returns a list of polygons.
    //--------------------------------------------------------------
    public ArrayList<Polygon> GetPolygonList();

    //--------------------------------------------------------------
    //  Name: GetDetailAreaList
    //  Desc: Returns a list of detail areas.
    //--------------------------------------------------------------
    public ArrayList<TreeDetailArea> GetDetailAreaList();

    //--------------------------------------------------------------
    //  Name: GetLeafList
    //  Desc: Returns a list of all the leaves in the tree.
    //--------------------------------------------------------------
    public ArrayList<ILeaf> GetLeafList();

    //--------------------------------------------------------------
    //  Name: GetVisibleLeafList
    //  Desc: Returns a list of all the current visible leaves.
    //--------------------------------------------------------------
    public ArrayList<ILeaf> GetVisibleLeafList();

    //--------------------------------------------------------------
    //  Name: GetTreeType
    //  Desc: Returns one of the type of trees currently available.
    //--------------------------------------------------------------
    public int GetTreeType();

    //#pragma mark Query Methods

    //--------------------------------------------------------------
    //  Name: DrawSubset
    //  Desc: Renders the bin using the vbo index counters from each
    //       leaf bin.
    //--------------------------------------------------------------
    public void DrawSubset(int materialID);

    //--------------------------------------------------------------
    //  Name: ProcessVisibility
    //  Desc: This method should process the visibility for the tree.
    //--------------------------------------------------------------
    public void ProcessVisibility(Camera camera);

    //--------------------------------------------------------------
    //  Name: InsertTreeObject
    //  Desc: This method inserts a TreeObject object into the tree.
    //--------------------------------------------------------------
    public void InsertTreeObject(Entity entity);

    //--------------------------------------------------------------
    //  Name: UpdateTreeObject
    //  Desc: This method updates position of a TreeObject currently existing
    //       in the tree.
    //--------------------------------------------------------------
    public void UpdateTreeObject(int entityID);

    //--------------------------------------------------------------
    //  Name: ExistsAsTreeObject
    //  Desc: returns true if the entity is being tracked by the tree.
    //--------------------------------------------------------------
    public boolean ExistsAsTreeObject(int entityID);

    //--------------------------------------------------------------
    //  Name: RemoveTreeObject
    //  Desc: Removes a TreeObject from the quad tree.
    //--------------------------------------------------------------
    public void RemoveTreeObject(int entityID);

    //--------------------------------------------------------------
    //  Name: ClearTreeObjects
    //  Desc: Removes all tree objects from the tree and returns them to
    //       the pool.
    //--------------------------------------------------------------
    public void ClearTreeObjects();

    //--------------------------------------------------------------
    //  Name: GetTreeObjectLeaves
    //  Desc: Returns the list of leaves containing a specific object.
    //--------------------------------------------------------------
    public ArrayList<ILeaf> GetTreeObjectLeaves(int objectTreeID);

    //--------------------------------------------------------------
    //  Name: GetTreeObject
    //  Desc: Returns a tree object based on it's entity id.
    //--------------------------------------------------------------
    public TreeObject GetTreeObject(int entityID);

    //--------------------------------------------------------------
    //  Name: GetSceneBounds
    //  Desc: Returns the bounds of the entire scene's tree or leaves.
    //--------------------------------------------------------------
    public AABB GetSceneBounds();

    //#pragma mark Debugging
    //--------------------------------------------------------------
    //  Name: DebugDraw
    //  Desc: This method should draw open GL line geometry for debugging.
    //--------------------------------------------------------------
    public void DebugDraw(Camera camera);

    //--------------------------------------------------------------
    //  Name: CollectLeavesAABB
    //  Desc: Collects the leaves touched by the bounding box.
    //--------------------------------------------------------------
    public void CollectLeavesAABB(ArrayList<ILeaf> leaves, AABB box);

    //--------------------------------------------------------------
    //  Name: CollectLeavesRay
    //  Desc: Collects the leaves touched by the ray.
    //--------------------------------------------------------------
    public void CollectLeavesRay(ArrayList<ILeaf> leaves, Ray ray);

    //--------------------------------------------------------------
    //  Name: CollectLeavesPoint
    //  Desc: Collects the leaves containing the point.
    //--------------------------------------------------------------
    public void CollectLeavesPoint(ArrayList<ILeaf> leaves, Vector3 point);
}
