/*
 * Turns parsed clip data into keyframe lists bound to a skeleton's joints, then samples a joint's
 * scale, rotation and translation at the clip's current local time. The local clock is worked out
 * on every call from the animation system's global clock, the start time set on the clip and the
 * playback rate. It wraps for looping clips and is clamped otherwise. Sampling finds the keyframes
 * on either side of that time and blends them into one shared output SQT, so a value returned by
 * one call may be overwritten by the next.
 */
package com.talvebex.voidengine.core_systems.animation_system;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.math.Quaternion;
import com.talvebex.voidengine.utility.SQT;

import java.util.ArrayList;

class AnimationClip
{	
	private float playbackRate; 
	private boolean loop;
	private float duration;
	private float globalStartTime;
	private ArrayList<JointKeyframes> jointKeyframesList; //The list of joints that this clip will affect
	/**
	 * GetSQT returns this same object by reference whenever it interpolates, so callers share it
	 * across calls.
	 */
	private SQT interpolatedTransform = new SQT();
	
	/**
	 * Each joint entry is looked up by name on the skeleton, and each keyframe's axis-angle
	 * rotation becomes a quaternion. Keyframes keep the order the data lists them in, and the
	 * lookups below rely on that order rising.
	 */
	public AnimationClip(AnimationClipData animationClipData, Skeleton skeleton) //constructor builds a raw animation clip into a useable format
	{
		loop = animationClipData.Loop;
		playbackRate = animationClipData.PlaybackRate;
		jointKeyframesList = new ArrayList<>();
		
		for(JointKeyframeData jointKeyframesData: animationClipData.JointKeyframes)
		{
			Joint animatedJoint = skeleton.GetJointByName(jointKeyframesData.JointNameReferance); //Get referance to joint
			JointKeyframes jointKeyframes = new JointKeyframes(animatedJoint); //Here is the joint keyframes we want to build
			
			for(KeyframeData keyframeData : jointKeyframesData.Keyframes)
			{
				Quaternion qRotate = new Quaternion(keyframeData.RotationAxis, keyframeData.RotationAngle);
				jointKeyframes.GetKeyFrameList().add(new SpriteKeyframe(keyframeData.TimeStamp, new SQT(keyframeData.Scale, qRotate, keyframeData.Translation)));
			}
			
			//The duration is the latest last-keyframe time of all the joints
			duration = (long)Math.max(duration, jointKeyframes.GetKeyFrameList().get(jointKeyframes.GetKeyFrameList().size() - 1).GetTimeStamp());
			
			jointKeyframesList.add(jointKeyframes); //Add the keyframes
		}
	}
	
	/**
	 * Returns a new default SQT for a joint this clip doesn't animate. Otherwise it returns the
	 * previous keyframe's transform when no later keyframe is found, or else a blend of the two
	 * keyframes around the clock.
	 */
	public SQT GetSQT(String jointName)
	{
		JointKeyframes matchingJointKeyframes = null;
		
		for(JointKeyframes jointKeyframes : jointKeyframesList)
		{
			if(jointName == jointKeyframes.GetJointReferance().GetName())
			{
				matchingJointKeyframes = jointKeyframes;
				break;
			}
		}
		
		if(matchingJointKeyframes == null)
		{
			return new SQT();
		}
		else
		{
			// Outside this joint's first-to-last keyframe span, the joint keeps whatever local
			// pose it already has. This check also keeps the clock at or below the last timestamp,
			// so the forward walk in GetJointPreviousKeyframe can't run past the list.
			if(GetLocalClock() < matchingJointKeyframes.GetKeyFrameList().get(0).GetTimeStamp() || GetLocalClock() > matchingJointKeyframes.GetKeyFrameList().get(matchingJointKeyframes.GetKeyFrameList().size() - 1).GetTimeStamp())
			{
				return matchingJointKeyframes.GetJointReferance().GetLocalPose();
			}
			
			SpriteKeyframe previousKeyframe = GetJointPreviousKeyframe(matchingJointKeyframes);
			SpriteKeyframe nextKeyframe = GetJointNextKeyframe(matchingJointKeyframes);
			
			if(nextKeyframe == null)
			{
				return previousKeyframe.GetTransform();
			}
			
			// Example: previous keyframe at 10, next at 30, clock 15 gives (15 - 10) / (30 - 10) =
			// 0.25.
			float normalTime = (GetLocalClock() - (float) previousKeyframe.GetTimeStamp()) / ((float) nextKeyframe.GetTimeStamp() - (float) previousKeyframe.GetTimeStamp());
			
			// interpolatedTransform is created with the clip and reused as Interpolate's target.
			SQT.Interpolate(interpolatedTransform, previousKeyframe.GetTransform(), nextKeyframe.GetTransform(), normalTime);
			
			return interpolatedTransform;
		}
	}
	
	/**
	 * Example with a loop: global clock 25, start 5, rate 1, duration 8 gives 20 % 8 = 4. Without
	 * a loop the same numbers give 20, which is clamped to 8, and a clock before the start time
	 * gives 0.
	 */
	public float GetLocalClock()
	{
		AnimationSystem animationSystem = VoidEngineCore.GetVoidCore().GetAnimationSystem();
		float currentLocalClock;
		
		if(loop)
		{
			//Modulo variable is the duration
			currentLocalClock = ((animationSystem.GetGlobalClock() - globalStartTime) * playbackRate) % duration;
		}
		else
		{
			currentLocalClock = (animationSystem.GetGlobalClock() - globalStartTime) * playbackRate;
			
			if(currentLocalClock < 0.0f)
			{
				currentLocalClock = 0.0f;
			}
			else if(currentLocalClock > duration)
			{
				currentLocalClock = duration;
			}
		}
		
		return currentLocalClock;
	}
	
	/**
	 * Walks backward from the last keyframe while timestamps are at or after the clock, and ends
	 * on the earliest such keyframe. It stops at any keyframe whose timestamp equals the first
	 * one's. Keyframes at 0, 10, 20 with clock 5 give 10, and a single keyframe gives null.
	 */
	private SpriteKeyframe GetJointNextKeyframe(JointKeyframes jointKeyframes)
	{
		int keyframeIndex = jointKeyframes.GetKeyFrameList().size() - 1;
		SpriteKeyframe nextKeyFrame = null;
		
		while(jointKeyframes.GetKeyFrameList().get(keyframeIndex).GetTimeStamp() >= GetLocalClock() && jointKeyframes.GetKeyFrameList().get(keyframeIndex).GetTimeStamp() != jointKeyframes.GetKeyFrameList().get(0).GetTimeStamp())
		{
			nextKeyFrame = jointKeyframes.GetKeyFrameList().get(keyframeIndex);
			--keyframeIndex;
		}
		
		return nextKeyFrame;
	}
		
	/**
	 * Keeps the last keyframe strictly before the clock. Keyframes 0, 10, 20 with clock 10 give 0,
	 * while the next lookup gives 10, so the blend factor is 1. The equality branch covers a clock
	 * sitting exactly on the first keyframe, where the walk would return null.
	 */
	private SpriteKeyframe GetJointPreviousKeyframe(JointKeyframes jointKeyframes)
	{
		int keyframeIndex = 0;
		SpriteKeyframe previousKeyFrame = null;
		
		if(GetLocalClock() == jointKeyframes.GetKeyFrameList().get(0).GetTimeStamp())
		{
			previousKeyFrame = jointKeyframes.GetKeyFrameList().get(0);
		}
		else
		{
			while(jointKeyframes.GetKeyFrameList().get(keyframeIndex).GetTimeStamp() < GetLocalClock())
			{
				previousKeyFrame = jointKeyframes.GetKeyFrameList().get(keyframeIndex);
				++keyframeIndex;
			}
		}
		
		return previousKeyFrame;
	}
	
	public float GetPlaybackRate()
	{
		return playbackRate;
	}
	
	public float GetDuration()
	{
		return duration;
	}
	
	public boolean GetLoop()
	{
		return loop;
	}
	
	public void SetPlaybackRate(float rate)
	{
		this.playbackRate = rate;
	}
	
	public void SetDuration(long duration)
	{
		this.duration = duration;
	}
	
	public void SetLoop(boolean loop)
	{
		this.loop = loop;
	}

	public ArrayList<JointKeyframes> GetJointKeyframesList()
	{
		return jointKeyframesList;
	}
	
	public float GetGlobalStartTime()
	{
		return globalStartTime;
	}
	
	/**
	 * Sets the zero point of the local clock. Setting it to the current global clock makes the
	 * clip's local time start at 0.
	 */
	public void SetGlobalStartTime(float globalStartTime)
	{
		this.globalStartTime = globalStartTime;
	}
}
