/*
 * Evaluates a binary expression tree of blend operators for one joint at a time. Inner nodes are
 * AdditiveNode or LerpNode and leaves are LeafNode entries naming a clip. Each leaf samples that
 * clip's SQT for the joint through the engine-wide AnimationSystem, using the owning skeleton's
 * ID. Results combine bottom-up: additive nodes add their two inputs and lerp nodes interpolate
 * them by their stored weight. Example: Lerp(Leaf walk, Leaf run, 0.25) for joint "knee" samples
 * walk's knee SQT and run's knee SQT, then interpolates them with 0.25.
 */
package com.talvebex.voidengine.core_systems.animation_system;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.utility.SQT;

class BinaryBlendTree
{
    /**
     * Anything that is not an AdditiveNode is cast to LerpNode. The root and every inner node must
     * therefore be one of those two types; a bare LeafNode root throws ClassCastException.
     */
    private Object rootNode;
    /**
     * Supplies the ID used for clip lookups at the leaves.
     */
    private Skeleton skeletonParent;

    public BinaryBlendTree(Object expressionTreeRoot , Skeleton skeletonParent)
    {
        this.rootNode = expressionTreeRoot;

        this.skeletonParent = skeletonParent;
    }

    /**
     * Evaluates the whole tree from the root and returns a freshly built SQT for this joint on
     * each call.
     */
    public SQT UpdateLocalJointBlendedPose(Joint joint)
    {
        return RecurseTree(joint, rootNode);

    }

    private SQT RecurseTree(Joint joint, Object operatorNode)
    {
        SQT blendedTransform;
        SQT inputResultA;
        SQT inputResultB;

        AdditiveNode additiveNode = null;
        LerpNode lerpNode = null;


        // The type test decides which node's InputA and InputB are read below.
        if(operatorNode instanceof AdditiveNode) {
            additiveNode = (AdditiveNode) operatorNode;
        }
        else {
            lerpNode = (LerpNode) operatorNode;
        }

        if(additiveNode != null) {
            // Operator inputs recurse; leaf inputs are sampled directly.
            if (!IsLeafNode(additiveNode.InputA)) {
                inputResultA = RecurseTree(joint, additiveNode.InputA);
            } else {

                AnimationSystem animationSystem = VoidEngineCore.GetVoidCore().GetAnimationSystem();

                LeafNode leafNode = (LeafNode) additiveNode.InputA;

                // The clip is found through the global animation system using this skeleton's own
                // registry ID, not through the skeleton object.
                AnimationClip animationClip = animationSystem.GetAnimationClipByName(leafNode.AnimationClipName, skeletonParent.GetAnimationSystemID());

                // A leaf naming a missing clip contributes a default-constructed SQT instead of
                // failing.
                if (animationClip != null)
                {
                    inputResultA = animationClip.GetSQT(joint.GetName());
                }
                else
                {
                    inputResultA = new SQT();
                }
            }
        }
        else {

            if (!IsLeafNode(lerpNode.InputA)) {

                inputResultA = RecurseTree(joint, lerpNode.InputA);
            } else {
                AnimationSystem animationSystem = VoidEngineCore.GetVoidCore().GetAnimationSystem();
                LeafNode leafNode = (LeafNode) lerpNode.InputA;
                AnimationClip animationClip = animationSystem.GetAnimationClipByName(leafNode.AnimationClipName, skeletonParent.GetAnimationSystemID());

                if (animationClip != null) {
                    inputResultA = animationClip.GetSQT(joint.GetName());
                } else {
                    inputResultA = new SQT();
                }
            }
        }

        // InputB follows the same rules as InputA: recurse for operators, sample for leaves.
        if(additiveNode != null) {
            if (!IsLeafNode(additiveNode.InputB)) {
                inputResultB = RecurseTree(joint, additiveNode.InputB);
            } else {
                AnimationSystem animationSystem = VoidEngineCore.GetVoidCore().GetAnimationSystem();
                LeafNode leafNode = (LeafNode) additiveNode.InputB;
                AnimationClip animationClip = animationSystem.GetAnimationClipByName(leafNode.AnimationClipName, skeletonParent.GetAnimationSystemID());

                if (animationClip != null) {
                    inputResultB = animationClip.GetSQT(joint.GetName());
                } else {
                    inputResultB = new SQT();
                }
            }
        }
        else
        {
            if (!IsLeafNode(lerpNode.InputB)) {
                inputResultB = RecurseTree(joint, lerpNode.InputB);
            } else {
                AnimationSystem animationSystem = VoidEngineCore.GetVoidCore().GetAnimationSystem();
                LeafNode leafNode = (LeafNode) lerpNode.InputB;
                AnimationClip animationClip = animationSystem.GetAnimationClipByName(leafNode.AnimationClipName, skeletonParent.GetAnimationSystemID());

                if (animationClip != null) {
                    inputResultB = animationClip.GetSQT(joint.GetName());
                } else {
                    inputResultB = new SQT();
                }
            }
        }

        if(additiveNode != null) {
            // The additive result comes from Add's return value, and the lerp result comes from
            // a buffer owned by this node.
            blendedTransform = SQT.Add(new SQT(), inputResultA, inputResultB);
        }
        else
        {
            SQT nodeResultSQT = new SQT();
            // LerpNormal is a fixed weight stored in the node, so this node's blend does not
            // change over time.
            SQT.Interpolate(nodeResultSQT,inputResultA,inputResultB,lerpNode.LerpNormal);

            blendedTransform = nodeResultSQT;
        }

        return blendedTransform;
    }

    /**
     * Only LeafNode instances count as leaves; everything else is treated as an operator.
     */
    private boolean IsLeafNode(Object node)
    {
        return node instanceof LeafNode;
    }
}
