package com.talvebex.voidengine.core_systems.animation_system;

/**
 * Serialized skeleton: the root of the joint tree.
 */
class SkeletonData
{
    public JointData RootJoint;
}
