/*
 * Slide-sequence node ending a loop and holding the fade-back duration.
 */
package com.talvebex.voidengine.core_systems.cinema_system;

class LoopNode
{
	public float FadeToFirstSlideDuration;
}
