/*
 * Base for anything an entity can draw. Subclasses supply Release, Update, render data and
 * CreateBounds. The base keeps the tint, enabled and transparent flags, and the bounds that Entity
 * reads through GetBounds and IsBoundsDirty.
 */
package com.talvebex.voidengine.entities;

import com.talvebex.voidengine.collections.Pool;
import com.talvebex.voidengine.utility.Color;

import java.util.ArrayList;

public abstract class RenderComponent
{
	/**
	 * Its alpha also drives IsTransparent and the entity's fade.
	 */
	public Color Tint;
	protected ArrayList<RCRenderData> rcRenderDataBuffer;
	protected Pool<RCRenderData> rcRenderDataPool;

	protected Entity entity;
	protected String name;
	protected Bounds componentBounds;

	protected boolean enabled;
	protected boolean transparent;
	protected boolean boundsDirty;

	public RenderComponent(String name, Entity attachedEntity)
	{
		Tint = new Color(1,1,1,1);
		this.name = name;
		this.entity = attachedEntity;
		this.enabled = true;
		this.transparent = false;
		// Starts dirty, so Entity.GetBounds rebuilds from this component on its first query.
		this.boundsDirty = true;
		rcRenderDataBuffer = new ArrayList<RCRenderData>(1);
		// The pool creates empty RCRenderData objects for subclasses to fill; both the pool and
		// the buffer start with room for one entry.
		rcRenderDataPool = new Pool<RCRenderData>(new Pool.PoolObjectFactory<RCRenderData>()
		{
			@Override
			public RCRenderData CreateObject(Object[] args)
			{
				return new RCRenderData();
			}
		},1);
	}

	public abstract void Release();
	
	public abstract void Update();
	
	public abstract ArrayList<RCRenderData> GetRenderData();
	
	public Entity GetParentEntity()
	{
		return entity;
	}
	
	public String GetName()
	{
		return name;
	}

	/**
	 * Builds bounds on first request only, and returns the same object afterwards.
	 */
	public Bounds GetBounds()
	{
		if(componentBounds == null)
			CreateBounds();

		return componentBounds;
	}

	public void Enable (boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean IsEnabled ()
	{
		return enabled;
	}
	
	public boolean IsTransparent ()
	{
		// Counts as transparent when flagged or when alpha is below 1; for example, alpha 0.5 is
		// transparent even if the flag is false.
		return transparent || Tint.A < 1f;
	}

	public void SetTransparent (boolean transparent)
	{
		this.transparent = transparent;
	}

	public boolean IsBoundsDirty ()
	{
		return boundsDirty;
	}

	/**
	 * Subclasses are expected to set componentBounds here; GetBounds returns whatever this leaves
	 * in it.
	 */
	protected abstract void CreateBounds();
}
