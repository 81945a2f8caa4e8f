/*
 * Builds and owns the runtime data for one registered skeleton: the joint hierarchy with its flat
 * pre-order list, clips by name, a state machine with one state per definition entry, a crossfader
 * and the output skinning matrices. Construction order matters. Joints come first because the
 * Joint constructors fill the flat list that sizes the matrix arrays, and clips and states are
 * built afterwards because their constructors receive this skeleton. UpdateFinalMatrices turns
 * each joint's global pose into a per-joint matrix and packs the results into a float array for
 * GL.
 */
package com.talvebex.voidengine.core_systems.animation_system;

import android.opengl.Matrix;

import com.talvebex.voidengine.core_systems.StateMachine;
import com.talvebex.voidengine.math.Matrix4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

class Skeleton
{
    private Joint rootJoint;
    private HashMap<String , AnimationClip> animationClips;
    private String currentAction;
    private StateMachine asm;
    private Crossfader crossfader;
    private ArrayList<Joint> jointList;
    private Matrix4[] finalMatrix4s;
    private float[] finalMatrixArray;
    private Matrix4 globalPoseMatrix;
    /**
     * Assigned by AnimationSystem; blend trees use it to find clips through the global system.
     */
    public final UUID animationSystemID;

    public Skeleton(AnimationDefinitionData animationDefinitionData , UUID animationSystemID) throws Exception
    {
        animationClips = new HashMap<>();
        jointList = new ArrayList<>();

        this.animationSystemID = animationSystemID;

        rootJoint = new Joint(animationDefinitionData.Skeleton.RootJoint , null, this);

        // Holds 16 floats per joint. For 3 joints that is 48 floats, with an identity matrix set
        // at offsets 0, 16 and 32, so GetFinalMatrices returns identity matrices before the first
        // update.
        finalMatrixArray = new float[jointList.size() * 16];

        for(int matrixIndex = 0; matrixIndex < jointList.size(); matrixIndex++)
        {
            Matrix.setIdentityM(finalMatrixArray,  matrixIndex * 16);
        }

        for(AnimationClipData animationClipData : animationDefinitionData.AnimationClips)
        {
            // Clips with the same name replace one another, so the later entry in the definition
            // wins.
            animationClips.put(animationClipData.Name , new AnimationClip(animationClipData, this));
        }

        asm = new StateMachine("SkeletonASM");

        for(ASMStateData asmStateData : animationDefinitionData.ASM.States)
        {
            asm.AddState(new ASMState(asmStateData, this));
        }

        crossfader = new Crossfader(this);

        // Each slot holds its own Matrix4 for UpdateFinalMatrices to write into.
        finalMatrix4s = new Matrix4[jointList.size()];

        for(int matrixIndex = 0; matrixIndex < finalMatrix4s.length; matrixIndex++)
        {
            finalMatrix4s[matrixIndex] = new Matrix4();
        }

        globalPoseMatrix = new Matrix4();
    }

    /**
     * Index i pairs a flat-list joint with finalMatrix4s[i], so matrix slots follow the order
     * GetJointIndexToMatrixArray reports. globalPoseMatrix is reused as scratch for every joint.
     */
    public void UpdateFinalMatrices()
    {
        for(int i = 0; i < jointList.size(); i++)
        {
            Joint joint = jointList.get(i);

            joint.GetGlobalPose().ToMatrix(globalPoseMatrix);

            Matrix4.Multiply(finalMatrix4s[i] , joint.GetInverseBindPoseMatrix() , globalPoseMatrix);
        }

        // Replaces the field with the array CreateGLMatrixArray returns.
        finalMatrixArray = Matrix4.CreateGLMatrixArray(finalMatrix4s);
    }

    public Joint GetJointByName(String jointName)
    {
        return GetJointByNameRecurse(null , jointName);
    }

    /**
     * Searches depth-first from the root when currentJoint is null and returns null on no match.
     * Because compareTo is called on the name, a null name throws NullPointerException.
     */
    private Joint GetJointByNameRecurse(Joint currentJoint , String jointNameToFind)
    {
        if(currentJoint == null)
        {
            currentJoint = rootJoint;
        }

        if(jointNameToFind.compareTo(currentJoint.GetName()) == 0)
        {
            return currentJoint;
        }

        for(Joint childJoint : currentJoint.GetChildJoints())
        {
            Joint matchingJoint = GetJointByNameRecurse(childJoint , jointNameToFind);

            if(matchingJoint != null)
            {
                currentJoint = matchingJoint;

                return currentJoint;
            }
        }

        currentJoint = null;

        return currentJoint;
    }

    public Crossfader GetCrossfader()
    {
        return crossfader;
    }

    public StateMachine GetASM()
    {
        return asm;
    }

    public Joint GetRootJoint()
    {
        return  rootJoint;
    }

    public HashMap<String , AnimationClip> GetSpriteAnimationClips()
    {
        return animationClips;
    }

    public String GetCurrentAction()
    {
        return currentAction;
    }

    public UUID GetAnimationSystemID()
    {
        return animationSystemID;
    }

    /**
     * Returns the live list, which the Joint constructors append to during construction.
     */
    public ArrayList<Joint> GetFlatJointsList()
    {
        return jointList;
    }

    public float[] GetFinalMatrices()
    {
        return finalMatrixArray;
    }

    public void SetCurrentAction(String actionName)
    {
        currentAction = actionName;
    }
}
