/*
 * One parsed transition: the target action's name and its crossfade duration.
 */
package com.talvebex.voidengine.core_systems.animation_system;

class ASMTransitionData
{
	public String ToActionName;
	public float CrossFadeDuration;
}
