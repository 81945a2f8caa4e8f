/*
 * Holds one node of the four-way tree: its bounds, either a leaf or up to four children, and the
 * frustum state passed to the camera test during visibility passes.
 */
package com.talvebex.voidengine.core_systems.spatial_partitioning;

import com.talvebex.voidengine.core_systems.CameraFrustumBits;
import com.talvebex.voidengine.entities.AABB;

class QuadTreeNode
{
    public AABB Bounds;
    public BaseLeaf Leaf = null;
    public CameraFrustumBits LastFrustumPlane = new CameraFrustumBits();
    public QuadTreeNode[] Children;

    public QuadTreeNode()
    {
        LastFrustumPlane.Bits = -1;

        Children = new QuadTreeNode[4];
        for (int i = 0; i < 4; i++)
        {
            Children[i] = null;
        }
    }

    /**
     * A leaf node sets only its own leaf; otherwise the call recurses into every non-null child,
     * so the flag reaches each leaf below.
     */
    public void SetVisible(boolean bVisible)
    {
        if (Leaf != null)
        {
            Leaf.SetVisible(bVisible);
        }
        else
        {
            for (int i = 0; i < 4; i++)
            {
                if (Children[i] != null)
                {
                    Children[i].SetVisible(bVisible);
                }
            }
        }
    }
}
