/*
 * Abstract base for bounding volumes. It keeps a fixed type code that subclasses check before
 * casting a peer, and declares the contract for queries, copying and drawing. Both tint setters
 * build the display first when no render component exists, so the display is there before the tint
 * is passed on to Entity.
 */
package com.talvebex.voidengine.entities;

import com.talvebex.voidengine.math.Ray;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.utility.Color;

abstract public class Bounds extends Entity
{
	public static final int BOUNDSTYPE_AABB = 0;
	
	private final int type;
	
	public Bounds(int type)
	{
		this.type = type;
	}
	
	public int GetType()
	{
		return type;
	}
	
	protected abstract void CreateDisplay();
	
	public abstract void Draw();
	
	public abstract boolean QueryBoundsIntersection(Bounds bounds);
	public abstract boolean QueryRayIntersection(Ray ray);
	public abstract boolean QueryPoint(Vector3 point);
	
	public abstract Bounds Set(Bounds rhs);
	public abstract boolean Equals(Bounds rhs);
	
	@Override
	public void SetTintColor(Color tintColor)
	{
		if (!HasRenderComponent())
		{
			CreateDisplay();
		}
		
		super.SetTintColor(tintColor);
	}
	
	@Override
	public void SetTintColor(float r, float b, float g, float a)
	{
		if (!HasRenderComponent())
		{
			CreateDisplay();
		}
		
		super.SetTintColor(r, b, g, a);
	}
}
