package com.talvebex.voidengine.core_systems.animation_system;

public class AnimationDefinitionData
{
	public SkeletonData Skeleton = new SkeletonData();
	public ASMData ASM = new ASMData();
    /* This is a list of all the animations of the object */
	public AnimationClipData[] AnimationClips;
}
