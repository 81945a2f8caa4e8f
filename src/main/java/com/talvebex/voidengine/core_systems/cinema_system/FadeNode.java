package com.talvebex.voidengine.core_systems.cinema_system;

/**
 * Defines a fade entry in a slide cinematic.
 */
class FadeNode{	
	/** The duration of the fade effect. */
	public float FadeToDuration;
}
