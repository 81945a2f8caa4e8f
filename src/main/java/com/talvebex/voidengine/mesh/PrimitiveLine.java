package com.talvebex.voidengine.mesh;

import android.opengl.GLES10;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.entities.RCRenderData;
import com.talvebex.voidengine.entities.RenderComponent;
import com.talvebex.voidengine.runtime_resource_manager.RuntimeResourceManager;
import com.talvebex.voidengine.utility.Color;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Draws a set of line segments. Each line uses two consecutive vertices with one shared material.
 */
public class PrimitiveLine extends RenderComponent{
	//The width of the lines in pixels.
	private static int LINE_WIDTH = 3;
	
	//The vertices that define the lines.
	private VertexArray vertices;
	
	//LineMaterial id.
	private UUID materialID;
	
	static{
		// Runs once when the class loads and sets a global GL state. It needs a current GL context
		// at that moment, and it affects all line drawing.
		GLES10.glLineWidth(LINE_WIDTH);
	}
	
	/**
	 * Class constructor
	 * 
	 * 
	 * @param name
	 * @param attachedEntity
	 */
	public PrimitiveLine(String name, Entity attachedEntity) {
		super(name, attachedEntity);
		
		//Load the line material.
		RuntimeResourceManager rrm = VoidEngineCore.GetVoidCore().GetRuntimeResourceManager();
		// The material is registered when the line is built and released in Release, so each
		// instance holds one registration.
		materialID = rrm.RegisterMaterial("M:Primitive:Materials/PrimitiveMaterials.lua");
	}
		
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
	 * Adds lines to reserve space for lines in the vertices reference.
	 * 
	 * @param count
	 * @param vertAttribFlags
	 */
	public void AddLines(int count, int vertAttribFlags){
		// Count is the number of vertices reserved, and InsertLine uses two per line, so for n
		// lines it must be at least 2n.
		vertices = new VertexArray(1, count, vertAttribFlags);
	}
	
	/**
	 * Inserts a line a specific index.
	 * 
	 * @param index
	 * @param x0
	 * @param y0
	 * @param z0
	 * @param x1
	 * @param y1
	 * @param z1
	 * @param color
	 */
	public void InsertLine(int index, float x0, float y0, float z0, float x1, float y1, float z1, Color color){
		// Line n uses vertices 2n and 2n+1. For example, line 3 writes vertices 6 and 7.
		int vertexindex = index * 2;
		
		// GetVertex returns a copy, so each end is written back with SetVertex.
		MetaVertex vertex = vertices.GetVertex(vertexindex);
		//Set the line coordinates.
		vertex.Position.X = x0;
		vertex.Position.Y = y0;
		vertex.Position.Z = z0;
		
		//Set the line color.
		vertex.Color = color;
		vertices.SetVertex(vertexindex, vertex);
	
		vertex = vertices.GetVertex(vertexindex+1);
		//Set the line coordinates.
		vertex.Position.X = x1;
		vertex.Position.Y = y1;
		vertex.Position.Z = z1;
		
		//Set the line color.
		vertex.Color = color;
		vertices.SetVertex(vertexindex+1, vertex);
	}

	/**
	 * Updates the component.
	 * 
	 */
	@Override
	public void Update() {}

	/**
	 * Creates the bounds for the component.
	 */
	@Override
	public void CreateBounds() {}
	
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
				
		//Create a line render data object.
		RCRenderData ecRenderData = rcRenderDataPool.NewObject();
		ecRenderData.MaterialID = materialID;
		ecRenderData.Vertices = vertices;
		
		//Add the line to the buffer.
		rcRenderDataBuffer.add(ecRenderData);
	
		//Return the buffer.
		return rcRenderDataBuffer;
	}
}
