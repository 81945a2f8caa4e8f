/*
 * Render component variant that holds a skeleton handle and a list of materials. Its constructor
 * only passes the name and owning entity on to RenderComponent, which sets tint, flags and the
 * render-data pool.
 */
package com.talvebex.voidengine.entities;

import com.talvebex.voidengine.runtime_resource_manager.Material;

import java.util.ArrayList;

public class ModelComponent extends RenderComponent
{
    int skeletonHandle;
    ArrayList<Material> materials;

    public ModelComponent(String name, Entity entity)
    {
        super(name,entity);
    }

    @Override
    public void Release()
    {

    }

    @Override
    public void Update()
    {

    }

    @Override
    public ArrayList<RCRenderData> GetRenderData()
    {
        return null;
    }

    @Override
    protected void CreateBounds()
    {

    }
}
