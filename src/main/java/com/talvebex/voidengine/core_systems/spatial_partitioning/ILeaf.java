package com.talvebex.voidengine.core_systems.spatial_partitioning;

import com.talvebex.voidengine.entities.AABB;
import com.talvebex.voidengine.mesh.Polygon;

import java.util.ArrayList;

/**
 * A leaf of a spatial tree, holding geometry and the dynamic objects that currently overlap it.
 */
public interface ILeaf
{
    //**************************************************************
    // Public.

    //#pragma mark Accessors

    //--------------------------------------------------------------
    //  Name: IsVisible
    //  Desc: Returns true if the leaf is currently marked visible.
    //--------------------------------------------------------------
    public boolean IsVisible();

    //--------------------------------------------------------------
    //  Name: GetPolygonCount
    //  Desc: Returns the number of polygons in the leaf.
    //--------------------------------------------------------------
    public long GetPolygonCount();

    //--------------------------------------------------------------
    //  Name: GetPolygon
    //  Desc: Returns the polygon at the specified position.
    //--------------------------------------------------------------
    public Polygon GetPolygon(int index);

    //--------------------------------------------------------------
    //  Name: GetDetailAreaCount
    //  Desc: Returns the number of detail areas in the leaf.
    //--------------------------------------------------------------
    public long GetDetailAreaCount();

    //--------------------------------------------------------------
    //  Name: GetDetailArea
    //  Desc: Returns the detail area at the specified position.
    //--------------------------------------------------------------
    public TreeDetailArea GetDetailArea(int index);

    //--------------------------------------------------------------
    //  Name: GetBoundingBox
    //  Desc: Returns the bounding box of the leaf.
    //--------------------------------------------------------------
    public AABB GetBoundingBox();

    //--------------------------------------------------------------
    //  Name: GetTreeObjectList
    //  Desc: Returns a list of all the current objects in the leaf.
    //--------------------------------------------------------------
    public ArrayList<TreeObject> GetTreeObjectList();

    //#pragma mark Mutators

    //--------------------------------------------------------------
    //  Name: InsertTreeObject
    //  Desc: Adds a tree object to the collection of objects that
    //       currently exist in the leaf.
    //--------------------------------------------------------------
    public void InsertTreeObject(TreeObject object);

    //--------------------------------------------------------------
    //  Name: RemoveTreeObject
    //  Desc: Removes the specified tree object from the list.
    //--------------------------------------------------------------
    public void RemoveTreeObject(TreeObject object);

}
