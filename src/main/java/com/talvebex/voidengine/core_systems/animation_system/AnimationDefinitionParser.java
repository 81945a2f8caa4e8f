/*
 * Runs a Lua animation script through the engine's Lua module and copies its SpriteAnimation table
 * into plain data objects. These are a recursive skeleton joint tree, animation clips with
 * per-joint keyframes, and state-machine actions with their clip names, optional binary blend tree
 * and transitions. Lua arrays start at 1, so each zero-based Java loop reads index + 1. A LuaError
 * thrown inside the try is logged with the script path and makes Parse return null. Otherwise
 * Parse returns the parser's data object.
 */
package com.talvebex.voidengine.core_systems.animation_system;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_modules.LuaScriptModule;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.utility.SQT;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;

/*
	File Parsing is done by the AnimationDefinitionParser, which builds AnimationDefinitionData from reading from the specified file.

	Does not build: skin data.
*/
public class AnimationDefinitionParser
{
	/**
	 * Set on each Parse call from the engine core, before the script runs.
	 */
	LuaScriptModule lua;
	/**
	 * Created together with the parser, so its skeleton and ASM sub-objects already exist when
	 * Parse assigns into them.
	 */
	AnimationDefinitionData animationData = new AnimationDefinitionData();

	public AnimationDefinitionData Parse(String pathname)
	{
        lua = VoidEngineCore.GetVoidCore().GetLuaScriptModule();
		
		try
		{
			// Scripts are resolved under assets/Scripts/ (RunScript adds "assets/"), and the
			// returned value is indexed as the script's globals.
			LuaValue _G = lua.RunScript("Scripts/" + pathname); //Parse the file into Lua Table
			
			//Get and parse skeleton hierarchy
			
			LuaValue rootTable =  _G.get("SpriteAnimation").get("SkeletonRoot");
			
			// The root record is created here and filled in place by the recursive walk, which
			// creates every joint below it.
			animationData.Skeleton.RootJoint = new JointData();
			
			ParseSkeletonHierarchy(rootTable, animationData.Skeleton.RootJoint);
			
			LuaValue animClipTableArray =  _G.get("SpriteAnimation").get("AnimationClips");
			
			// The Lua length sets the array size; the clip table at Lua index i + 1 fills Java
			// slot i.
			int animationClipCount = animClipTableArray.length();
			
			animationData.AnimationClips = new AnimationClipData[animationClipCount];
			
			for(int animationClipIndex = 0; animationClipIndex < animationClipCount; animationClipIndex++)
			{
				LuaValue animClipTable =  animClipTableArray.get(animationClipIndex + 1);
				
				animationData.AnimationClips[animationClipIndex] = new AnimationClipData();
				
				animationData.AnimationClips[animationClipIndex].Name = animClipTable.get("ClipName").tojstring();
				
				animationData.AnimationClips[animationClipIndex].Loop = animClipTable.get("Loop").toboolean();
				
				animationData.AnimationClips[animationClipIndex].PlaybackRate = animClipTable.get("PlaybackRate").tofloat();
				
				LuaValue jointKeyframesTableArray =  animClipTable.get("JointKeyframes");
				
				// The count of joint entries sets the size of this clip's JointKeyframes array.
				int affectedJointCount = jointKeyframesTableArray.getn().toint();
				
				animationData.AnimationClips[animationClipIndex].JointKeyframes = new JointKeyframeData[affectedJointCount];
				
				for(int affectedJointIndex = 0; affectedJointIndex < affectedJointCount; affectedJointIndex++)
				{
					LuaValue jointKeyframesTable =  jointKeyframesTableArray.get(affectedJointIndex + 1);
					
					animationData.AnimationClips[animationClipIndex].JointKeyframes[affectedJointIndex] = new JointKeyframeData();
					
					String jointReferance = jointKeyframesTable.get("JointReference").tojstring();
					
					animationData.AnimationClips[animationClipIndex].JointKeyframes[affectedJointIndex].JointNameReferance = jointReferance;
					
					LuaValue keyframesTableArray =  jointKeyframesTable.get("Keyframes");
					
					int keyframeCount = keyframesTableArray.length();
					
					animationData.AnimationClips[animationClipIndex].JointKeyframes[affectedJointIndex].Keyframes = new KeyframeData[keyframeCount];
					
					for(int keyframeIndex = 0; keyframeIndex < keyframeCount; keyframeIndex++)
					{
						LuaValue keyframeTable =  keyframesTableArray.get(keyframeIndex + 1);
						
						animationData.AnimationClips[animationClipIndex].JointKeyframes[affectedJointIndex].Keyframes[keyframeIndex] = new KeyframeData();
						
						// Read as an int, so a fractional TimeStamp such as 2.7 is cut to 2.
						int timeStamp =  keyframeTable.get("TimeStamp").toint();
						// Translation, RotationAxis and Scale are each read as a three-element Lua
						// array in X, Y, Z order.
						Vector3 translation =  new Vector3(keyframeTable.get("Translation").get(1).tofloat(), keyframeTable.get("Translation").get(2).tofloat(), keyframeTable.get("Translation").get(3).tofloat());
						Vector3 rotationAxis =  new Vector3(keyframeTable.get("RotationAxis").get(1).tofloat(), keyframeTable.get("RotationAxis").get(2).tofloat(), keyframeTable.get("RotationAxis").get(3).tofloat());
						float rotationAngle =  keyframeTable.get("RotationAngle").tofloat();
						Vector3 scale =  new Vector3(keyframeTable.get("Scale").get(1).tofloat(), keyframeTable.get("Scale").get(2).tofloat(), keyframeTable.get("Scale").get(3).tofloat());
						
						animationData.AnimationClips[animationClipIndex].JointKeyframes[affectedJointIndex].Keyframes[keyframeIndex].TimeStamp = timeStamp;
						animationData.AnimationClips[animationClipIndex].JointKeyframes[affectedJointIndex].Keyframes[keyframeIndex].Translation = translation;
						animationData.AnimationClips[animationClipIndex].JointKeyframes[affectedJointIndex].Keyframes[keyframeIndex].RotationAxis = rotationAxis;
						animationData.AnimationClips[animationClipIndex].JointKeyframes[affectedJointIndex].Keyframes[keyframeIndex].RotationAngle = rotationAngle;
						animationData.AnimationClips[animationClipIndex].JointKeyframes[affectedJointIndex].Keyframes[keyframeIndex].Scale = scale;
					}
				}
			}

			//We parse the ASM States
			
			LuaValue actionTableArray =  _G.get("SpriteAnimation").get("Actions");
			
			int actionCount = actionTableArray.length();
			
			animationData.ASM.States = new ASMStateData[actionCount];
			
			for(int actionIndex = 0; actionIndex < actionCount; actionIndex ++)
			{
				LuaValue actionTable =  actionTableArray.get(actionIndex + 1);
				
				animationData.ASM.States[actionIndex] = new ASMStateData();
				
				animationData.ASM.States[actionIndex].Action.ActionName = actionTable.get("ActionName").tojstring();
				
				// Clip names are copied in script order. ASMState samples name index 0 directly
				// when a state has no blend tree.
				int participatingAnimClipNameCount = actionTable.get("AnimationClipNames").length();
				
				animationData.ASM.States[actionIndex].Action.AnimationClipNames = new String[participatingAnimClipNameCount];
				
				for(int participatingAnimClipNameIndex = 0; participatingAnimClipNameIndex < participatingAnimClipNameCount; participatingAnimClipNameIndex++)
				{
					String animationClipName =  actionTable.get("AnimationClipNames").get(participatingAnimClipNameIndex + 1).tojstring();
					
					animationData.ASM.States[actionIndex].Action.AnimationClipNames[participatingAnimClipNameIndex] = animationClipName;
				}
				
				
				// A missing BinaryBlendTreeRootNode leaves the root null, and ASMState then builds
				// no blend tree for the state.
				if(!actionTable.get("BinaryBlendTreeRootNode").isnil())
				{
					animationData.ASM.States[actionIndex].Action.BinaryBlendTree.RootOperatorNode = ParseBinaryTreeNodeHierarchy(actionTable.get("BinaryBlendTreeRootNode"));
				}
				else
				{
					animationData.ASM.States[actionIndex].Action.BinaryBlendTree.RootOperatorNode = null;
				}

				//End of Action Data
				
				LuaValue transitionsTableArray =  actionTable.get("Transitions");
				
				// In ASMState each entry becomes a transition callback. It starts a crossfade of
				// CrossFadeDuration when the skeleton's current action matches ToActionName,
				// ignoring case.
				int transitionsCount = transitionsTableArray.length();
				
				animationData.ASM.States[actionIndex].Transitions = new ASMTransitionData[transitionsCount];
				
				for(int transitionIndex = 0; transitionIndex < transitionsCount; transitionIndex++)
				{
					LuaValue transitionTable =  transitionsTableArray.get(transitionIndex + 1);
					
					animationData.ASM.States[actionIndex].Transitions[transitionIndex] = new ASMTransitionData();
					
					animationData.ASM.States[actionIndex].Transitions[transitionIndex].ToActionName = transitionTable.get("ToActionName").tojstring();
					
					// The script key is spelled CrossfadeDuration, with a lowercase f, unlike the
					// Java field.
					animationData.ASM.States[actionIndex].Transitions[transitionIndex].CrossFadeDuration = transitionTable.get("CrossfadeDuration").tofloat();
				}
			}
		}
		catch(LuaError luaError)
		{
			// The error is both logged with the script path and printed as a stack trace before
			// null is returned.
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "Animation script of '" + pathname + "' has failed. " + luaError.getMessage());
			luaError.printStackTrace();
			return null;
		}
		
		return animationData;
	}
	
	/**
	 * Fills one joint record from its table, then creates each child and recurses into it in
	 * order, giving a depth-first copy of the tree. A nil ChildJoints marks a leaf and gives an
	 * empty array, not null.
	 */
	private void ParseSkeletonHierarchy(LuaValue currentTable, JointData spriteJointData)
	{
		spriteJointData.JointName = currentTable.get("JointName").tojstring();
		
		Vector3 localTranslationVec = new Vector3();
		Vector3 localRotationAxis =  new Vector3();
		Vector3 localScaleVec = new Vector3();
		
		localTranslationVec.X = currentTable.get("LocalTranslation").get(1).tofloat();
		localTranslationVec.Y = currentTable.get("LocalTranslation").get(2).tofloat();
		localTranslationVec.Z = currentTable.get("LocalTranslation").get(3).tofloat();
		
		localRotationAxis.X = currentTable.get("LocalRotationAxis").get(1).tofloat();
		localRotationAxis.Y = currentTable.get("LocalRotationAxis").get(2).tofloat();
		localRotationAxis.Z = currentTable.get("LocalRotationAxis").get(3).tofloat();
		
		float localRotationAngle = currentTable.get("LocalRotationAngle").tofloat();
		
		localScaleVec.X = currentTable.get("LocalScale").get(1).tofloat();
		localScaleVec.Y = currentTable.get("LocalScale").get(2).tofloat();
		localScaleVec.Z = currentTable.get("LocalScale").get(3).tofloat();
		
		// Unlike the keyframe path, which builds a Quaternion first, the bind pose passes the
		// angle and axis straight to the SQT constructor.
		spriteJointData.LocalPose = new SQT(localScaleVec, localRotationAngle, localRotationAxis, localTranslationVec);
		
		int childCount = currentTable.get("ChildJoints").isnil() ? 0 : currentTable.get("ChildJoints").length();
		
		spriteJointData.ChildJoints = new JointData[childCount];
		
		for(int childIndex = 0; childIndex < childCount; childIndex++)
		{
			LuaValue childTable = currentTable.get("ChildJoints").get(childIndex + 1);
			spriteJointData.ChildJoints[childIndex] = new JointData();
			
			ParseSkeletonHierarchy(childTable, spriteJointData.ChildJoints[childIndex]);
		}	
	}
	
	/** Recursively build the blend tree, hit the leaf nodes and exit; returns the built node */
	private Object ParseBinaryTreeNodeHierarchy(LuaValue currentNodeTable)
	{
		// Node types are matched with case-sensitive equals. Any other value, including the text
		// of a missing NodeType, makes the node a leaf that names a clip.
		String nodeType = currentNodeTable.get("NodeType").tojstring();
		
		if("Additive".equals(nodeType))
		{
			AdditiveNode currentAdditiveNode = new AdditiveNode();
			// Both inputs are parsed depth-first before the node is returned, so each call yields
			// a complete subtree of AdditiveNode, LerpNode and LeafNode objects.
			currentAdditiveNode.InputA = ParseBinaryTreeNodeHierarchy(currentNodeTable.get("InputA"));
			currentAdditiveNode.InputB = ParseBinaryTreeNodeHierarchy(currentNodeTable.get("InputB"));
			return currentAdditiveNode;
		}
		else if("Lerp".equals(nodeType))
		{
			LerpNode currentLerpNode = new LerpNode();
			// Only Lerp nodes carry a LerpNormal weight; Additive nodes read none.
			currentLerpNode.LerpNormal = currentNodeTable.get("LerpNormal").tofloat();
			currentLerpNode.InputA = ParseBinaryTreeNodeHierarchy(currentNodeTable.get("InputA"));
			currentLerpNode.InputB = ParseBinaryTreeNodeHierarchy(currentNodeTable.get("InputB"));
			return currentLerpNode;
		}
		else
		{
			LeafNode currentLeafNode = new LeafNode();
			currentLeafNode.AnimationClipName = currentNodeTable.get("AnimationClipName").tojstring();
			return currentLeafNode;
		}
	}

}
