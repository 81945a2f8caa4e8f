/*
 * One raw keyframe: an integer time stamp, an axis-angle rotation, a translation and a scale.
 */
package com.talvebex.voidengine.core_systems.animation_system;

import com.talvebex.voidengine.math.Vector3;

class KeyframeData
{
    public int TimeStamp;
    public Vector3 RotationAxis;
    public float RotationAngle;
    public Vector3 Translation;
    public Vector3 Scale;
}
