/*
 * Raw clip settings and per-joint keyframe records as the parser reads them, before AnimationClip
 * converts them.
 */
package com.talvebex.voidengine.core_systems.animation_system;

class AnimationClipData
{
	public String Name;
	public boolean Loop;
	public float PlaybackRate;
	public JointKeyframeData[] JointKeyframes;
}
