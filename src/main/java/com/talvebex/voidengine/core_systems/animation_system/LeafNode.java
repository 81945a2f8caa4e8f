/*
 * A blend tree leaf naming the animation clip that BinaryBlendTree samples.
 */
package com.talvebex.voidengine.core_systems.animation_system;

class LeafNode
{
    public String AnimationClipName;

}
