package com.talvebex.voidengine.core_systems.animation_system;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.State;
import com.talvebex.voidengine.core_systems.StateTransitionCallback;
import com.talvebex.voidengine.utility.SQT;

import java.util.ArrayList;

/**
 * One state of a skeleton's animation state machine, built from parsed action data and driving
 * that skeleton's joint poses while active.
 */
class ASMState extends State
{
	public BinaryBlendTree GetBinaryBlendTree()
	{
		return binaryBlendTree;
	}
	
	public String GetActionName()
	{
		return name;
	}
	
	public String[] GetAnimationClipNames()
	{
		return animationClipNames;
	}
	
	public ASMTransitionData[] GetTransitionsData()
	{
		return transitionsData;
	} 
	
	public ArrayList<Joint> GetJointReferanceList()
	{
		return jointReferanceList;
	}
	
	private String[] animationClipNames;
	private BinaryBlendTree binaryBlendTree;
	private ASMTransitionData[] transitionsData;
	private final Skeleton skeletonParent; //Animation state machines belong to a skeleton
	private final ArrayList<Joint> jointReferanceList; //This list is a list of all the joint reverences that this state will modify
	
	/**
	 * Every name in AnimationClipNames must be a key in the skeleton's clip map, or the joint scan
	 * below throws on a null clip.
	 */
	public ASMState(ASMStateData asmStateData, Skeleton sp)
	{
		super();

		jointReferanceList = new ArrayList<>();
		skeletonParent = sp;
		name = asmStateData.Action.ActionName;
		animationClipNames = asmStateData.Action.AnimationClipNames;
		transitionsData = asmStateData.Transitions;
		
		//build a new blend tree using leaf node clip names
		if(asmStateData.Action.BinaryBlendTree.RootOperatorNode != null)
		{			
			binaryBlendTree = new BinaryBlendTree(asmStateData.Action.BinaryBlendTree.RootOperatorNode, skeletonParent);
		}
		
		//Make a list that stores the only the joints affected by the clips of this state
		for(String animationClipName : animationClipNames) 
		{
			AnimationClip animationClip = skeletonParent.GetSpriteAnimationClips().get(animationClipName);
			
			for(JointKeyframes jointKeyframes : animationClip.GetJointKeyframesList())
			{
				Joint animationClipJoint = jointKeyframes.GetJointReferance();
				
				if(!jointReferanceList.contains(animationClipJoint))
				{
					jointReferanceList.add(animationClipJoint);
				}
			}
		}
		
		//We create the transitional stated for this state using it's transition data that we have already set up.
		for(ASMTransitionData asmTranditionDatum : asmStateData.Transitions)
		{
			AddTransition(asmTranditionDatum.ToActionName, new StateTransitionCallback()
            {
                @Override
                public boolean Function()
                {
                    boolean returnValue;

                    if(skeletonParent.GetCurrentAction().equalsIgnoreCase(asmTranditionDatum.ToActionName))
                    {
                        skeletonParent.GetCrossfader().InitializeCrossfade(asmTranditionDatum.CrossFadeDuration, asmTranditionDatum.ToActionName);
                        returnValue = true;
                    }
                    else
                    {
                        returnValue = false;
                    }

                    return returnValue;
                }
            });
		}
	}
	
	/** This only substitutes the local SQTs in the skeleton's joint references. It does not compute skin transformations */
	private void UpdateSkeletonLocalPose()
	{
		for(int i = 0; i < jointReferanceList.size(); i++) //Only the joints in this state's affected joints will be updated
		{
			Joint animatedJoint = jointReferanceList.get(i); //Get a referance to the joint
			
			//If the crossfader is currently crossfading, then we have to sample the crossfade data else it a normal update
			if(skeletonParent.GetCrossfader().IsCrossfading())
			{
				SQT newLocalPose = skeletonParent.GetCrossfader().StepCrossfade(animatedJoint); //calculate the blended SQT between the two states
				
				animatedJoint.SetLocalPose(newLocalPose); //submit the new sqt
			}
			else
			{				
				if(binaryBlendTree != null) //Does this state have a blend tree?
				{
					SQT newLocalPose = binaryBlendTree.UpdateLocalJointBlendedPose(animatedJoint);
					
					animatedJoint.SetLocalPose(newLocalPose);
				}
				else
				{
					//We just do a straight interpolation without irregard to a blend tree
					
					AnimationSystem animationSystem = VoidEngineCore.GetVoidCore().GetAnimationSystem();
					
				 	//Just grab the first string. There will only be one 
					AnimationClip animationClip = animationSystem.GetAnimationClipByName(animationClipNames[0], skeletonParent.GetAnimationSystemID());

					animatedJoint.SetLocalPose(animationClip.GetSQT(animatedJoint.GetName())); //set the current SQT to the joint
				}
			}
			
		}
	}
	
	/** This updates all the global poses of every joint in the skeleton. If a single local pose is calculated, then the its affected 
	 * global poses must have their transformation up update as well using this function 
	 */
	private void UpdateSkeletonGlobalPose() //I might want to figure out a way that only updates the joints that are affected by the blend tree in the state instead of the entire skeleton
	{
		for(Joint joint : skeletonParent.GetFlatJointsList())
		{
			joint.SetGlobalPose(new SQT(joint.GetLocalPose())); //assign to the global pose the contents of the local pose
			
			UpdateSkeletonGlobalPoseRecurse(joint, joint.GetParentJoint()); //Now add with all of its parents
		}
	}
	
	/**
	 * Walks up to the root, adding each ancestor's local pose to the global pose; a joint with
	 * three ancestors gets three additions.
	 */
	private void UpdateSkeletonGlobalPoseRecurse(Joint updatingJoint, Joint currentParentJoint)
	{
		if(currentParentJoint != null)
		{
			updatingJoint.GetGlobalPose().Add(currentParentJoint.GetLocalPose()); //Add, not interpolate
			
			UpdateSkeletonGlobalPoseRecurse(updatingJoint, currentParentJoint.GetParentJoint());
		}
	}

	@Override
	public void Enter()
	{
		//If we need anything done here, we can
	}

	@Override
	public void Iterate()
	{
		UpdateSkeletonLocalPose();
		
		//since we have updated the local SQTs, we must update the global SQTs of the joints
		
		UpdateSkeletonGlobalPose();
		
		skeletonParent.UpdateFinalMatrices();
	}

	@Override
	public void Exit()
	{
		//If we need anything done here, we can
	}

}
