package com.talvebex.voidengine.entities;

/**
 * Represents an axis aligned brush within the world.
 */
public class BrushBox extends Brush
{	
	/**
	 * Creates no faces, so faces stays null.
	 */
	public BrushBox()
	{
	}

}
