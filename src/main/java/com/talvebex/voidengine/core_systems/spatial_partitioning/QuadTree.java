package com.talvebex.voidengine.core_systems.spatial_partitioning;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.Pool;
import com.talvebex.voidengine.core_systems.Camera;
import com.talvebex.voidengine.core_systems.CameraFrustumBits;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.core_systems.effects.PostProcessSystem;
import com.talvebex.voidengine.entities.AABB;
import com.talvebex.voidengine.gameplay.Scene;
import com.talvebex.voidengine.math.Plane;
import com.talvebex.voidengine.math.Ray;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.mesh.MetaVertex;
import com.talvebex.voidengine.mesh.Polygon;
import com.talvebex.voidengine.utility.Color;
import com.talvebex.voidengine.utility.SQT;
import com.talvebex.voidengine.utility.TwoReturnValues;

import java.util.ArrayList;

/**
 * Partitions scene polygons and detail areas into a four-way tree split on two axis-aligned planes
 * through each node's center; the axis pair comes from SplitPlanesOrientation.
 */
public class QuadTree extends BaseTree
{
    /**
     * Selects which two axes are split; any value other than 0 or 1 is treated as the YZ plane.
     */
    public static final short SPLIT_XZPLANE = 0;
    public static final short SPLIT_YXPLANE = 1;
    public static final short SPLIT_YZPLANE = 2;

    /**
     * Splits polygons if allowSplits is set to true
     */
    protected boolean allowSplits;
    protected QuadTreeNode rootNode;
    private AABB.ContainedAABB contained;
    public final float MinLeafSize;
    public final int MinPolyCount, MinAreaCount;
    public final short SplitPlanesOrientation;
    protected Pool<CameraFrustumBits> cameraFrustumBitsPool;

    /**
     * A node becomes a leaf once both counts are at or below the minimums or its extent on the
     * split axes is no longer than fMinLeafSize.
     */
    public QuadTree(float fMinLeafSize, int nMinPolyCount, int nMinAreaCount, short splitPlanesOrientation)
    {
        super();
        treeType = 0;
        rootNode = null;
        contained = new AABB.ContainedAABB();
        MinLeafSize = fMinLeafSize;
        MinPolyCount = nMinPolyCount;
        MinAreaCount = nMinAreaCount;
        SplitPlanesOrientation = splitPlanesOrientation;
        cameraFrustumBitsPool = new Pool<>(
                new Pool.PoolObjectFactory<CameraFrustumBits>()
                {
                    @Override
                    public CameraFrustumBits CreateObject(Object... args)
                    {
                        return new CameraFrustumBits();
                    }
                }, 10);
    }

    @Override
    public void Build(boolean bAllowSplits)
    {
        LogSystem logger = VoidEngineCore.GetVoidCore().GetLogSystem();
        if (rootNode == null)
        {
            ArrayList<Polygon> polyList = new ArrayList<>();
            ArrayList<TreeDetailArea> areaList = new ArrayList<>();
            if(LogSystem.Enabled)
                logger.Log(LogSystem.Channel.Info, "Spatial Partition Tree", "Partitioning scene into a Quad Tree...");

            AABB sceneBounds;
            // These references are widened in place, so the scene-wide world bounds objects
            // themselves end up holding the grown extents.
            Vector3 vecBoundsMin = Scene.WORLD_BOUNDS_MIN;
            Vector3 vecBoundsMax = Scene.WORLD_BOUNDS_MAX;

            rootNode = new QuadTreeNode();
            this.allowSplits = bAllowSplits;


            int i, j;
            //get all polygons and assemble scene bounds
            int numPolys = polygons.size();
            for (i = 0; i < numPolys; i++)
            {
                Polygon poly = polygons.get(i);
                for (j = 0; j < poly.GetVertexCount(); j++)
                {
                    MetaVertex vertex = poly.GetVertex(j);
                    if (vertex.Position.X < vecBoundsMin.X)
                        vecBoundsMin.X = vertex.Position.X;
                    if (vertex.Position.Y < vecBoundsMin.Y)
                        vecBoundsMin.Y = vertex.Position.Y;
                    if(vertex.Position.Z < vecBoundsMin.Z)
                        vecBoundsMin.Z = vertex.Position.Z;

                    if(vertex.Position.X > vecBoundsMax.X)
                        vecBoundsMax.X = vertex.Position.X;
                    if(vertex.Position.Y > vecBoundsMax.Y)
                        vecBoundsMax.Y = vertex.Position.Y;
                    if(vertex.Position.Z > vecBoundsMax.Z)
                        vecBoundsMax.Z = vertex.Position.Z;
                }
                polyList.add(poly);
            }

            // With splitting on, the tree's polygon list is emptied here and refilled in BuildTree
            // with the post-split pieces that reach leaves.
            if (bAllowSplits)
                polygons.clear();

            //get all detail areas
            int numDetailAreas = detailAreas.size();
            for (i = 0; i < numDetailAreas; i++)
            {
                TreeDetailArea detailArea = detailAreas.get(i);
                AABB daBounds = detailArea.Bounds;
                if (daBounds.GetMinX() < vecBoundsMin.X)
                    vecBoundsMin.X = daBounds.GetMinX();
                if (daBounds.GetMinY() < vecBoundsMin.Y)
                    vecBoundsMin.Y = daBounds.GetMinY();
                if (daBounds.GetMinZ() < vecBoundsMin.Z)
                    vecBoundsMin.Z = daBounds.GetMinZ();

                if (daBounds.GetMaxX() > vecBoundsMax.X)
                    vecBoundsMax.X = daBounds.GetMaxX();
                if (daBounds.GetMaxY() > vecBoundsMax.Y)
                    vecBoundsMax.Y = daBounds.GetMaxY();
                if (daBounds.GetMaxZ() > vecBoundsMax.Z)
                    vecBoundsMax.Z = daBounds.GetMaxZ();
                areaList.add(detailArea);
            }

            //create a single AABB to completely encompass all scene polygons
            //all else to follow...
            sceneBounds = new AABB(vecBoundsMin, vecBoundsMax);
            sceneBounds.SetName("QuadTreeVolumeAABB");
            // The log below reads leaves.get(0), which relies on BuildTree having added at least
            // one leaf.
            if (BuildTree(rootNode, polyList, areaList, sceneBounds))
            {
                PostBuild();
                if(LogSystem.Enabled)
                {
                    logger.Log(LogSystem.Channel.Info, "Spatial Partition Tree", "Number of Leaves: " + leaves.size());
                    logger.Log(LogSystem.Channel.Info, "Spatial Partition Tree", "Leave dimensions Width=" + leaves.get(0).GetBoundingBox().GetWidth() + " Height=" + leaves.get(0).GetBoundingBox().GetHeight() + " Base=" + leaves.get(0).GetBoundingBox().GetBase());
                    logger.Log(LogSystem.Channel.Info, "Spatial Partition Tree", "Quad Tree Partitioning of scene complete.");
                }
            }
        }
        else
        {
            if(LogSystem.Enabled)
                logger.Log(LogSystem.Channel.Debug, "Spatial Partition Tree", "Tree is already built");
        }
    }
    @Override
    public void ProcessVisibility(Camera camera)
    {
        // One pooled bit set is taken per call and freed afterwards, so the recursion allocates
        // nothing new once the pool is warm.
        super.ProcessVisibility(camera);

        //process tree by starting with root node
        CameraFrustumBits frustumBits = cameraFrustumBitsPool.NewObject();
        UpdateTreeVisibility(rootNode, camera, frustumBits);
        if(LogSystem.Enabled)
            VoidEngineCore.GetVoidCore ().GetLogSystem ().Log (LogSystem.Channel.Debug, "Spatial Partition Tree", "Visible leaves: " + visibleLeaves.size ());
        cameraFrustumBitsPool.Free(frustumBits);
    }
    @Override
    public void CollectLeavesAABB(ArrayList<ILeaf> list, AABB aabb)
    {
        // Only the AABB query clears the list; the ray and point queries append to whatever it
        // already holds.
        list.clear();
        // The shared contained flag is passed down so that a node found fully inside the query box
        // makes every descendant collected without further tests.
        CollectAABBRecurse(rootNode, list, aabb, contained);
    }
    @Override
    public void CollectLeavesRay(ArrayList<ILeaf> list, Ray ray)
    {
        CollectRayRecurse(rootNode, list, ray);
    }
    @Override
    public void CollectLeavesPoint(ArrayList<ILeaf> list, Vector3 point)
    {
        CollectPointRecurse(rootNode, list, point);
    }
    @Override
    public void DebugDraw(Camera camera)
    {
        //draw all nodes
        DebugDrawRecurse(rootNode, camera, false);

        if(DebugDrawRecurse (rootNode, camera, true))
        {
            PostProcessSystem pps = VoidEngineCore.GetVoidCore().GetPostProcessSystem();
            pps.QueueScreenTint(new Color(Color.GREEN, .5f));
        }
    }

    /// <summary>
    /// Internal Recursive method to construct an orderly tree configuration from polygon and detail area lists
    /// </summary>
    protected boolean BuildTree(QuadTreeNode node, ArrayList<Polygon> polyList, ArrayList<TreeDetailArea> areaList, AABB bounds)
    {
        ArrayList<ArrayList<Polygon>> childList = new ArrayList<ArrayList<Polygon>> ();
        ArrayList<ArrayList<TreeDetailArea>> childAreaList = new ArrayList<ArrayList<TreeDetailArea>>();
        Vector3 vecLeafSize;
        boolean bStopCode;
         int i, k;
        int[] location = new int[2];
        Plane[] planes = new Plane[2];

        //first thing to do is use bounds to assign node size
        node.Bounds = bounds;

        //this quad tree splits the scene along an orthonormal plane defined by the combination of 2 of the
        //x,y,z axis's, depending on what is currently set
        if (SplitPlanesOrientation == SPLIT_XZPLANE)
            vecLeafSize = new Vector3(node.Bounds.GetWidth(), 0, node.Bounds.GetBase());
        else if (SplitPlanesOrientation == SPLIT_YXPLANE)
            vecLeafSize = new Vector3(node.Bounds.GetWidth(), node.Bounds.GetHeight(), 0);
        else
            vecLeafSize = new Vector3(0, node.Bounds.GetHeight(), node.Bounds.GetBase());

        //if there are too few polygons/areas to justify dividing the quad anymore, or the node is too meager
        //to be broken down into smaller nodes, stop
        if ((areaList.size() <= MinAreaCount && polyList.size() <= MinPolyCount) || vecLeafSize.Magnitude() <= MinLeafSize)
        {
            //we have a leaf node
            bStopCode = true;
        }
        else
        {
            bStopCode = false;
        }

        if (bStopCode)
        {
            //create a leaf to store polygons and detail areas
            BaseLeaf leaf = new BaseLeaf (this);
            int numPolys = polyList.size ();
            for (i = 0; i < numPolys; i++) //for each polygon in the list
            {
                Polygon polygon = polyList.get (i);
                // Leaf polygons are registered with the tree again here because Build cleared the
                // list when splitting was on.
                if (allowSplits)
                    AddPolygon (polygon);
                leaf.AddPolygon (polygon);
            }
            // add all the detail areas to the leaf and then add only it to the tree's leaf list for processing
            int numDetailAreas = areaList.size ();
            for (i = 0; i < numDetailAreas; i++)
            {
                TreeDetailArea detailArea = areaList.get (i);
                leaf.AddDetailArea (detailArea);
            }
            node.Leaf = leaf;
            leaf.SetBoundingBox (node.Bounds);
            AddLeaf (leaf);
            return true;
        }

        //create polygon lists for children (4)
        for (i = 0; i < 4; i++)
            childList.add (new ArrayList<Polygon> ());

        // create detail area lists for children (4)
        for (i = 0; i < 4; i++)
            childAreaList.add (new ArrayList<TreeDetailArea> ());

        //create the orthonormal splitting planes used to divide the scene into two and then into 4 separate AABB
        if (SplitPlanesOrientation == SPLIT_XZPLANE) //xz orthonormal plane
        {
            planes[0] = new Plane (node.Bounds.GetCenter (), new Vector3 (0, 0, 1));
            planes[1] = new Plane (node.Bounds.GetCenter (), new Vector3 (1, 0, 0));
        }
        else if (SplitPlanesOrientation == SPLIT_YXPLANE) //yx orthonormal plane
        {
            planes[0] = new Plane (node.Bounds.GetCenter (), new Vector3 (0, 1, 0));
            planes[1] = new Plane (node.Bounds.GetCenter (), new Vector3 (1, 0, 0));
        }
        else //yz orthonormal plane
        {
            planes[0] = new Plane (node.Bounds.GetCenter (), new Vector3 (0, 1, 0));
            planes[1] = new Plane (node.Bounds.GetCenter (), new Vector3 (0, 0, 1));
        }

        //split spanning polygons in node against both planes if we are allowed to
        if (allowSplits)
        {
            for (i = 0; i < 2; i++)
            {
                //replace each polygon spanning the current plane by its two halves
                int polyCount = polyList.size ();
                // The count is fixed before the loop, so halves appended at the end are not
                // visited again for this plane. Removing a polygon shifts the next one into index
                // k, so k and the count step back to visit it.
                for (k = 0; k < polyCount; k++)
                {
                    Polygon currentPoly = polyList.get (k);
                    Polygon frontSplit;
                    Polygon backSplit;
                    location[0] = planes[i].ClassifyPolygon (currentPoly);
                    // A result of 3 means the polygon spans the plane. Only spanning polygons are
                    // split and replaced by their front and back halves.
                    if (location[0] == 3)
                    {
                        TwoReturnValues<Polygon, Polygon> polySplits;
                        polySplits = currentPoly.Split (planes[i]);
                        polyList.remove (currentPoly);
                        k--;
                        polyCount--;
                        frontSplit = polySplits.First;
                        backSplit = polySplits.Second;
                        polyList.add (frontSplit);
                        polyList.add (backSplit);
                    }
                }
            }
        }

        //place each polygon into each of the four sectors
        int polyCount = polyList.size ();
        for (i = 0; i < polyCount; i++)
        {
            Polygon currentPoly = polyList.get (i);
            location[0] = planes[0].ClassifyPolygon (currentPoly);
            location[1] = planes[1].ClassifyPolygon (currentPoly);
            //determine what quadrant to put poly in for children 0 and 1
            if (location[0] == 0 || location[0] == 3)
            {
                if (location[1] == 0 || location[1] == 3)
                    childList.get (0).add (currentPoly);
                // For polygons, results 1 and 2 both count as the second side of plane 1, while
                // for detail areas below only 1 does.
                if (location[1] == 1 || location[1] == 2 || location[1] == 3)
                    childList.get (1).add (currentPoly);
            }

            //determine what quadrant to put poly in for children 2 and 3
            if (location[0] == 1 || location[0] == 2 || location[0] == 3)
            {
                if (location[1] == 0 || location[1] == 3)
                    childList.get (2).add (currentPoly);
                if (location[1] == 1 || location[1] == 2 || location[1] == 3)
                    childList.get(3).add (currentPoly);
            }
        }

        //place each detail area into each of the four sectors
        int numAreas = areaList.size ();
        for (i = 0; i < numAreas; i++)
        {
            TreeDetailArea detailArea = areaList.get (i);
            location[0] = planes[0].ClassifyAABB (detailArea.Bounds);
            location[1] = planes[1].ClassifyAABB (detailArea.Bounds);
            //determine what quadrant to put area in for children 0 and 1
            if (location[0] == 0 || location[0] == 3)
            {
                if (location[1] == 0 || location[1] == 3)
                    childAreaList.get(0).add (detailArea);
                if (location[1] == 1 || location[1] == 3)
                    childAreaList.get(1).add (detailArea);
            }

            //determine what quadrant to put area in for children 2 and 3
            if (location[0] == 1 || location[0] == 3)
            {
                if (location[1] == 0 || location[1] == 3)
                    childAreaList.get(2).add (detailArea);
                if (location[1] == 1 || location[1] == 3)
                    childAreaList.get(3).add (detailArea);
            }
        }

        for (i = 0; i < 4; i++) //for each of the 4 children
     {
            AABB newBounds;
            Vector3 midPoint = bounds.GetCenter ();
            Vector3 newBoundsMin, newBoundsMax;
            //create new bounds for the child node
            if (SplitPlanesOrientation == SPLIT_XZPLANE)
            {
                // The child box is half the parent center coordinate on each split axis. It is
                // centered on its origin and placed through WorldTransform, and it keeps the
                // parent's full extent on the third axis.
                newBoundsMin = new Vector3 (-midPoint.X * .5f, node.Bounds.GetMinY (), -midPoint.Z * .5f);
                newBoundsMax = new Vector3 (midPoint.X * .5f, node.Bounds.GetMaxY (), midPoint.Z * .5f);
                newBounds = new AABB (newBoundsMin, newBoundsMax);
                float partitionOffsetX = midPoint.X * .5f;
                float partitionOffsetZ = midPoint.Z * .5f;
                float parentNodePosX, parentNodePosZ;
                parentNodePosX = node.Bounds.WorldTransform.Translate.X;
                parentNodePosZ = node.Bounds.WorldTransform.Translate.Z;
                if (i == 0)
                    newBounds.WorldTransform = new SQT (parentNodePosX - partitionOffsetX, 0, parentNodePosZ + partitionOffsetZ);
                else if (i == 1)
                    newBounds.WorldTransform = new SQT (parentNodePosX + partitionOffsetX, 0, parentNodePosZ + partitionOffsetZ);
                else if (i == 2)
                    newBounds.WorldTransform = new SQT (parentNodePosX - partitionOffsetX, 0, parentNodePosZ - partitionOffsetZ);
                else
                    newBounds.WorldTransform = new SQT (parentNodePosX + partitionOffsetX, 0, parentNodePosZ - partitionOffsetZ);
            }
            else if (SplitPlanesOrientation == SPLIT_YXPLANE)
            {
                newBoundsMin = new Vector3 (-midPoint.X * .5f, -midPoint.Y * .5f, node.Bounds.GetMinZ ());
                newBoundsMax = new Vector3 (midPoint.X * .5f, midPoint.Y * .5f, node.Bounds.GetMaxZ ());
                //create the new AABB node
                newBounds = new AABB (newBoundsMin, newBoundsMax);

                float partitionOffsetY = midPoint.Y * .5f;
                float partitionOffsetX = midPoint.X * .5f;
                float parentNodePosY, parentNodePosX;
                parentNodePosY = node.Bounds.WorldTransform.Translate.Y;
                parentNodePosX = node.Bounds.WorldTransform.Translate.X;
                //reset position based upon which leaf quadrant we are creating
                if (i == 0)
                    newBounds.WorldTransform = new SQT (parentNodePosX - partitionOffsetX, parentNodePosY - partitionOffsetY, 0);
                else if (i == 1)
                    newBounds.WorldTransform = new SQT (parentNodePosX + partitionOffsetX, parentNodePosY - partitionOffsetY, 0);
                else if (i == 2)
                    newBounds.WorldTransform = new SQT (parentNodePosX - partitionOffsetX, parentNodePosY + partitionOffsetY, 0);
                else
                    newBounds.WorldTransform = new SQT (parentNodePosX + partitionOffsetX, parentNodePosY + partitionOffsetY, 0);
            }
            else
            {
                //yz plane
                newBoundsMin = new Vector3 (node.Bounds.GetMinX (), -midPoint.Y * .5f, -midPoint.Z * .5f);
                newBoundsMax = new Vector3 (node.Bounds.GetMaxX (), midPoint.Y * .5f, midPoint.Z * .5f);
                //create the new AABB node
                newBounds = new AABB (newBoundsMin, newBoundsMax);

                float partitionOffsetY = midPoint.Y * .5f;
                float partitionOffsetZ = midPoint.Z * .5f;
                float parentNodePosY, parentNodePosZ;
                parentNodePosY = node.Bounds.WorldTransform.Translate.Y;
                parentNodePosZ = node.Bounds.WorldTransform.Translate.Z;

                //reset position based upon which leaf quadrant we are creating
                if (i == 0)
                    newBounds.WorldTransform = new SQT (0, parentNodePosY - partitionOffsetY, parentNodePosZ - partitionOffsetZ);
                else if (i == 1)
                    newBounds.WorldTransform = new SQT (0, parentNodePosY - partitionOffsetY, parentNodePosZ + partitionOffsetZ);
                else if (i == 2)
                    newBounds.WorldTransform = new SQT (0, parentNodePosY + partitionOffsetY, parentNodePosZ - partitionOffsetZ);
                else
                    newBounds.WorldTransform = new SQT (0, parentNodePosY + partitionOffsetY, parentNodePosZ + partitionOffsetZ);
            }

            newBounds.SetName ("QuadTreePartitionAABB");
            //create a new node and then pass it on to BuildTree()
            node.Children[i] = new QuadTreeNode ();
            // The child index must match the quadrant placement above, because the lists were
            // filled in the same 0 to 3 order.
            BuildTree (node.Children[i], childList.get (i), childAreaList.get (i), newBounds);
            //clear the lists for next set of data
            childList.get(i).clear();
            childAreaList.get(i).clear();
     }

        return true;
    }
    /// <summary>
    /// Recursively determines visibility based upon camera view; nodes outside the frustum are hidden,
    /// nodes completely inside are shown, partially visible nodes are processed down to their leaves
    /// </summary>
    protected void UpdateTreeVisibility(QuadTreeNode node, Camera camera, CameraFrustumBits frustumBits)
    {
        int result;

        //test for a plane rejection
        result = camera.BoundsInFrustum(node.Bounds, frustumBits, node.LastFrustumPlane);
        switch (result)
        {
            // 5 means outside the frustum, 6 means fully inside, and 7 means partially inside. On
            // 5 or 6 the whole subtree is set at once with no further tests.
            case 5:
            {
                //outside the frustum: hide the whole subtree
                node.SetVisible(false);
                return;
            }
            case 6:
            {
                // set visible tag to true for all leaves on rest of quad tree
                node.SetVisible (true);
                return;
            }
            case 7:
            {
                // A partially visible leaf counts as visible. A partially visible interior node
                // falls through to the default case and recurses.
                if(node.Leaf != null)
                {
                    node.SetVisible (true);
                    return;
                }
            }
            default:
                //neither condition reached, drop through to process children
        }

        for (int i = 0; i < 4; i++)
        {
            if (node.Children[i] != null)
            {
                // Each child gets its own copy of the parent's frustum bits, so one sibling's test
                // cannot change what the next sibling sees.
                CameraFrustumBits childNodeFrustumBits = cameraFrustumBitsPool.NewObject();
                childNodeFrustumBits.Bits = frustumBits.Bits;
                UpdateTreeVisibility (node.Children[i], camera, childNodeFrustumBits);
                cameraFrustumBitsPool.Free(childNodeFrustumBits);
            }
        }
    }
    protected boolean DebugDrawRecurse(QuadTreeNode node, Camera camera, boolean bRenderInLeaf)
    {
        Color color;
        int i;
        boolean bDrawTint = false;

        if (node.Leaf != null)
        {
            ILeaf leaf = node.Leaf;
            // The camera-in-leaf test here passes different flags from the point query, so
            // containment may differ at box edges.
            boolean bInLeaf = node.Bounds.PointInAABB(camera.GetPosition(), false, true, false);

            if (bRenderInLeaf && bInLeaf)
            {
                color = new Color (Color.RED, .5f);

                //get additional color info on leaf
                if (leaf.GetPolygonCount() == 0 && leaf.GetDetailAreaCount() == 0 && leaf.GetTreeObjectList().size() == 0)
                {
                    color = new Color (Color.GREEN, .5f);
                }
                else
                {
                    bDrawTint = true;
                }

                color.A = .5f;
                node.Bounds.SetTintColor(color);
                node.Bounds.ZEnable(false);
                node.Bounds.Draw();
            }

            if (!bRenderInLeaf && !bInLeaf)
            {
                node.Bounds.SetTintColor (new Color (Color.BLUE, .5f));
                node.Bounds.ZEnable (true);
                node.Bounds.Draw ();
            }

            //draw the node bounds in green for each missing detail area
            for (i = 0; i < leaf.GetDetailAreaCount(); i++)
            {
                TreeDetailArea detailArea = leaf.GetDetailArea(i);
                if (detailArea == null)
                {
                    node.Bounds.SetTintColor (new Color (Color.GREEN, .5f));
                    node.Bounds.ZEnable (true);
                    node.Bounds.Draw ();
                }
            }
        }

        for(i = 0; i < 4; i++)
        {
            if(node.Children[i] != null)
            {
                if(DebugDrawRecurse(node.Children[i], camera, bRenderInLeaf))
                    bDrawTint = true;
            }
        }
        return bDrawTint;
    }
    protected boolean CollectAABBRecurse(QuadTreeNode node, ArrayList<ILeaf> list, AABB bounds, AABB.ContainedAABB autoCollect)
    {
        int i;
        boolean bResult = false;

        if (node != null)
        {
            boolean wasContained = autoCollect.Contained;
            // Once a node is reported as contained, every node below it is collected without
            // testing intersection.
            if (autoCollect.Contained || bounds.IntersectAABB(autoCollect, node.Bounds, false, false, false))
            {
                if (node.Leaf == null)
                {
                    for (i = 0; i < 4; i++)
                    {
                        if (CollectAABBRecurse(node.Children[i], list, bounds, autoCollect))
                            bResult = true;
                    }
                }
                else
                {
                    //add the leaf of this node
                    list.add(node.Leaf);
                    bResult = true;
                }
            }
            autoCollect.Contained = wasContained;
        }

        return bResult;
    }
    protected boolean CollectRayRecurse(QuadTreeNode node, ArrayList<ILeaf> list, Ray ray)
    {
        int i;
        float t;
        boolean bResult = false;


        if(node != null)
        {
            t = ray.ParametricTByAABBIntersect(node.Bounds, false, false, false);

            // A value of -1 means the ray misses this node's bounds, so the whole subtree is
            // skipped.
            if (t != -1)
            {
                if (node.Leaf == null)
                {
                    for (i = 0; i < 4; i++)
                    {
                        if (CollectRayRecurse(node.Children[i], list, ray))
                            bResult = true;
                    }
                }
                else
                {
                    //add the leaf of this node
                    list.add(node.Leaf);
                    bResult = true;
                }
            }
        }
        return bResult;
    }
    protected boolean CollectPointRecurse(QuadTreeNode node, ArrayList<ILeaf> list, Vector3 point)
    {
        int i;
        boolean bResult = false;

        // A point on a shared boundary can match several leaves, so the list may get more than one
        // entry.
        if (node != null && node.Bounds.PointInAABB(point, false, false, false))
        {
            {
                if (node.Leaf == null)
                {
                    for (i = 0; i < 4; i++)
                    {
                        if (CollectPointRecurse(node.Children[i], list, point))
                            bResult = true;
                    }
                }
                else
                {
                    //add the leaf of this node
                    list.add(node.Leaf);
                    bResult = true;
                }
            }
        }
        return bResult;
    }

    @Override
    public AABB GetSceneBounds()
    {
        // Returns null before Build has run.
        return rootNode == null ? null : rootNode.Bounds;
    }
}
