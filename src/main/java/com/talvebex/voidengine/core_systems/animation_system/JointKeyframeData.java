/*
 * Raw keyframes for a single joint, which is referenced by its name.
 */
package com.talvebex.voidengine.core_systems.animation_system;

class JointKeyframeData
{
    public String JointNameReferance;
    public KeyframeData[] Keyframes;
}
