/*
 * Input for one joint and its children, read recursively by Joint.
 */
package com.talvebex.voidengine.core_systems.animation_system;

import com.talvebex.voidengine.utility.SQT;

public class JointData
{
    public String JointName;
    public JointData[] ChildJoints;
    public SQT LocalPose;
}
