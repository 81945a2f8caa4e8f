/*
 * Pairs one action's data, created up front, with the transitions the parser fills in.
 */
package com.talvebex.voidengine.core_systems.animation_system;

class ASMStateData
{
	public ASMActionData Action = new ASMActionData();
	public ASMTransitionData[] Transitions;
}
