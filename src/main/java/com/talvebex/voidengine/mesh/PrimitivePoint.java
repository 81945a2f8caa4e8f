package com.talvebex.voidengine.mesh;

import android.opengl.GLES10;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.entities.RCRenderData;
import com.talvebex.voidengine.entities.RenderComponent;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.runtime_resource_manager.RuntimeResourceManager;
import com.talvebex.voidengine.utility.Color;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Draws a set of points that share one material and one global point size.
 */
public class PrimitivePoint extends RenderComponent{
	//The size of the points.
	private static final int POINT_SIZE = 2;
	
	//The vertices that define the points.
	private VertexArray vertices;
	
	//Point material id.
	private UUID materialID;
	
	static{
		// Runs once at class load and sets the GL point size for all point drawing, so it needs a
		// current GL context.
		GLES10.glPointSizex(POINT_SIZE);
	}
	
	/**
	 * Class constructor
	 * 
	 * 
	 * @param name
	 * @param attachedEntity
	 */
	public PrimitivePoint(String name, Entity attachedEntity) {
		super(name, attachedEntity);
		
		//Load the point material.
		RuntimeResourceManager rrm = VoidEngineCore.GetVoidCore().GetRuntimeResourceManager();
		// One material registration per instance, released in Release.
		materialID = rrm.RegisterMaterial("M:Primitive:Materials/PrimitiveMaterials.lua");		
	}
	
	/**
	 * Adds points to reserve space for points.
	 * 
	 * @param count
	 * @param vertAttribFlags
	 */
	public void AddPoints(int count, int vertAttribFlags){
		// Replaces any existing points, so SetPoint must come after this and use indices below
		// count.
		vertices = new VertexArray(0, count, vertAttribFlags);
	}
	
	/**
	 * Sets a point at index.
	 * 
	 * @param index
	 * @param x
	 * @param y
	 * @param z
	 * @param color
	 */
	public void SetPoint(int index, float x, float y, float z, Color color){
		// Each vertex gets a new position vector, while the color object is shared with the
		// caller.
		vertices.GetVertex(index).Position = new Vector3(x, y, z);
		vertices.GetVertex(index).Color = color;
	}
	
	/**
	 * Gets the size of the points in pixels.
	 * 
	 * 
	 * @return
	 */
	public int GetSize(){
		return POINT_SIZE;
	}

	/**
	 * Creates the bounds for the component.
	 */
	@Override
	public void CreateBounds() {}
	
	/**
	 * Releases this components resources.
	 */
	@Override
	public void Release() {
		//Get the runtime resource manager.
		RuntimeResourceManager rrm = VoidEngineCore.GetVoidCore().GetRuntimeResourceManager();
		rrm.ReleaseMaterial(materialID);
	}
	
	/**
	 * Gets the render data.
	 */
	@Override
	public ArrayList<RCRenderData> GetRenderData(){
		//Get the number of render data objects in the buffer.
		int numRenderData = rcRenderDataBuffer.size();
		
		
		//Return the previous render data to the pool.
		for(int i = 0; i < numRenderData; ++i){
			//Free the render data from the primitives version of the egdeRenderData Object Pool and empty the buffer.
			rcRenderDataPool.Free(rcRenderDataBuffer.get(i));
		}
		
		//Empty the buffer.
		rcRenderDataBuffer.clear();
		
		//Updates the color for the vertices.
		vertices.UpdateVertexColor(Tint);
				
		//Create a point render data object.
		RCRenderData ecRenderData = rcRenderDataPool.NewObject();
		ecRenderData.MaterialID = materialID;
		ecRenderData.Vertices = vertices;
		
		//Add the points to the buffer.
		rcRenderDataBuffer.add(ecRenderData);
	
		//Return the buffer.
		return rcRenderDataBuffer;
	}

	/**
	 * Updates the component.
	 * 
	 */
	@Override
	public void Update() {}
}
