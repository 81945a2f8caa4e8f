/*
 * Pairs a joint with a list of its keyframes. GetKeyFrameList returns the live list, so callers
 * add keyframes to it directly. The joint reference can be replaced after construction through
 * SetJointReferance.
 */
package com.talvebex.voidengine.core_systems.animation_system;

import java.util.ArrayList;

class JointKeyframes
{
    private Joint jointReferance;
    private ArrayList<SpriteKeyframe> keyFrameList;

    public JointKeyframes(Joint jointReferance)
    {
        keyFrameList = new ArrayList<>();

        this.jointReferance = jointReferance;
    }

    public Joint GetJointReferance()
    {
        return jointReferance;
    }

    public ArrayList<SpriteKeyframe> GetKeyFrameList()
    {
        return keyFrameList;
    }

    public void SetJointReferance(Joint joint)
    {
        jointReferance = joint;
    }
}
