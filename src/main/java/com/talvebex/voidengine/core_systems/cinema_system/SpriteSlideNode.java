/*
 * Sprite slide data filled by the assembler; pan positions hold meters converted from centimeters.
 */
package com.talvebex.voidengine.core_systems.cinema_system;

import com.talvebex.voidengine.math.Vector2;

class SpriteSlideNode
{
	public String SpriteMacro;
	public float Duration;
	public String Music;
	public String Sound;
	public Vector2 PanBeginPosition = new Vector2();
	public Vector2 PanEndPosition = new Vector2();
	public float Zoom;
}
