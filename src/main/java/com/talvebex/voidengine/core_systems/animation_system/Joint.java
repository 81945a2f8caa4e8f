/*
 * Represents one node of a skeleton hierarchy built recursively from JointData; constructing the
 * root builds every descendant. Each joint appends itself to the skeleton's flat list before
 * creating its children, so the list is in pre-order with the root at index 0. At construction a
 * joint sums local poses up its parent chain into a bind pose, turns that into a matrix and stores
 * its inverse. Local and global poses remain replaceable for per-frame animation.
 */
package com.talvebex.voidengine.core_systems.animation_system;

import com.talvebex.voidengine.math.Matrix4;
import com.talvebex.voidengine.utility.SQT;

public class Joint
{
    private String name;
    private Joint parentJoint;
    private Joint[] childJoints;
    private SQT localPose;
    private SQT globalPose;
    private Matrix4 inverseBindPoseMatrix;
    private Matrix4 bindPoseMatrix;

    public Joint(JointData jointData , Joint parentJoint , Skeleton parentSkeleton)
    {
        inverseBindPoseMatrix = new Matrix4();

        this.name = jointData.JointName;

        this.parentJoint = parentJoint;

        // Stores the same SQT object the data holds, so changes made through either reference are
        // visible through the other.
        this.localPose = jointData.LocalPose;

        this.globalPose = new SQT();

        childJoints = new Joint[jointData.ChildJoints.length];

        SQT bindPoseSQT = new SQT();

        // The parent and local pose are already assigned above. The parent's local pose was set
        // before the parent recursed into its children, so the whole chain is readable here.
        CalculateBindPose(bindPoseSQT , this);

        // bindPoseMatrix is assigned here, before ToMatrix writes into it.
        bindPoseMatrix = new Matrix4();
        bindPoseSQT.ToMatrix(bindPoseMatrix);

        Matrix4.Inverse(inverseBindPoseMatrix, bindPoseMatrix );

        // Added before the children are built, which is what makes the flat list pre-order.
        parentSkeleton.GetFlatJointsList().add(this);

        for(int childIndex = 0; childIndex < jointData.ChildJoints.length; childIndex++)
        {
            childJoints[childIndex] = new Joint(jointData.ChildJoints[childIndex] , this , parentSkeleton);
        }
    }

    /**
     * Accumulates in place from this joint up to the root. Example: for root, child, grandchild,
     * the grandchild's bind pose is its own local pose plus the child's plus the root's.
     */
    private void CalculateBindPose(SQT bindPose , Joint currentJoint)
    {
        bindPose.Add(currentJoint.GetLocalPose());

        if(currentJoint.GetParentJoint() != null)
        {
            CalculateBindPose(bindPose , currentJoint.GetParentJoint());
        }
    }

    public String GetName()
    {
        return name;
    }

    public Joint GetParentJoint()
    {
        return parentJoint;
    }

    public Joint[] GetChildJoints()
    {
        return childJoints;
    }

    public SQT GetLocalPose()
    {
        return localPose;
    }

    public void SetLocalPose(SQT transform)
    {
        localPose = transform;
    }

    public SQT GetGlobalPose()
    {
        return globalPose;
    }

    public Matrix4 GetBindPoseMatrix()
    {
        return  bindPoseMatrix;
    }

    public Matrix4 GetInverseBindPoseMatrix()
    {
        return  inverseBindPoseMatrix;
    }

    public void SetGlobalPose(SQT transform)
    {
        globalPose = transform;
    }
}
