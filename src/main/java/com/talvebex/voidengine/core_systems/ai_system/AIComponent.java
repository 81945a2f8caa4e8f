/*
 * Gives an entity a state machine of behaviors. AddBehaviorState loads a BehaviorState subclass by
 * its fully qualified class name, creates it through its no-argument constructor, names it, binds
 * it to the owner and adds it to the machine. Update advances the machine one step per call, and
 * Release stops it.
 */
package com.talvebex.voidengine.core_systems.ai_system;

import com.talvebex.voidengine.core_systems.StateMachine;
import com.talvebex.voidengine.entities.Entity;

public final class AIComponent
{
	public AIComponent(Entity owner)
	{
		ownerEntity = owner;
	}

	public void Update()
	{
		behaviorStateMachine.Iterate();
	}

	public void Release()
	{
		behaviorStateMachine.Stop();
	}

	public void AddBehaviorState(String behaviorStatePath)
	{
		try
		{
			Class<BehaviorState> behaviorStateClass = (Class<BehaviorState>) Class.forName(behaviorStatePath);

			BehaviorState behaviorState = null;

			behaviorState = behaviorStateClass.newInstance();
			// The state name is the text after the last dot, so "a.b.Patrol" becomes "Patrol"; a
			// path with no dot is used whole because lastIndexOf returns -1.
			behaviorState.SetName(behaviorStatePath.subSequence(behaviorStatePath.lastIndexOf(".") + 1, behaviorStatePath.length()).toString());
			behaviorState.SetOwnerEntity(ownerEntity);

			behaviorStateMachine.AddState(behaviorState);
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}

	}

	private StateMachine behaviorStateMachine = new StateMachine("BehaviorStateMachine");

	private Entity ownerEntity;
}
