package com.talvebex.voidengine.core_systems.cinema_system;

import com.talvebex.voidengine.utility.Color;

/**
 * Defines a color slide entry in a slide cinematic.
 */
class ColorSlideNode{
	/** The color that the slide will be. It is basically just a colored quad. */
	public Color Color = new Color();
	/** The duration of the cinematic entity */
	public float Duration;
	/** The name of the music song to play during this entity */
	public String Music;
	/** The name of the sound to play during this entity */
	public String Sound;
}
