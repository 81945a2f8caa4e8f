/*
 * Represents one keyframe sample: a double-precision time stamp and an SQT transform, plus a joint
 * name. The default constructor starts at time 0 with a new SQT. The second constructor keeps the
 * given SQT object as is, and the joint name stays null until SetJointName is called.
 */
package com.talvebex.voidengine.core_systems.animation_system;

import com.talvebex.voidengine.utility.SQT;

class SpriteKeyframe
{
    public String jointName;
    public double timeStamp;
    public SQT SQT;

    public SpriteKeyframe()
    {
        timeStamp = 0;

        SQT = new SQT();
    }

    public SpriteKeyframe(double timeStamp , SQT SQT)
    {
        this.timeStamp = timeStamp;

        this.SQT = SQT;
    }

    public String GetJointName()
    {
        return jointName;
    }

    public double GetTimeStamp()
    {
        return timeStamp;
    }

    public SQT GetTransform()
    {
        return SQT;
    }

    public void SetJointName(String jointName)
    {
        this.jointName  = jointName;
    }

    public void SetTimeStamp(double timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    public void SetTransform(SQT SQT)
    {
        this.SQT = SQT;
    }
}
