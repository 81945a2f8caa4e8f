package com.talvebex.voidengine.mesh;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.entities.AABB;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.entities.RCRenderData;
import com.talvebex.voidengine.entities.RenderComponent;
import com.talvebex.voidengine.runtime_resource_manager.RuntimeResourceManager;

import java.util.ArrayList;

/**
 * A render component made of several polygons. Each polygon gives one render data entry with its
 * own material.
 */
public class PrimitivePolygon extends RenderComponent{
	//ArrayListof polygons used by the primitive.
	private ArrayList<Polygon> polygons;
	
	/**
	 * Class constructor
	 * 
	 * @param name
	 * @param attachedEntity
	 */
	public PrimitivePolygon(String name, Entity attachedEntity){
		super(name, attachedEntity);
		
		//Create the polygons ArrayList.
		polygons = new ArrayList<Polygon>();	
	}
	
	/**
	 * Ensures that the polygon arraylist can hold the given number of polygons.
	 * 
	 * 
	 * @param count
	 */
	public void AddPolygons(int count){
		// Only capacity is reserved. The list stays empty, so InsertPolygon indices must stay
		// within the current size.
		polygons.ensureCapacity(count);
	}
	
	/**
	 * Inserts a new polygon into the polygons list ArrayList..
	 * 
	 * @param index
	 * @param polygon
	 */
	public void InsertPolygon(int index, Polygon polygon){
		polygons.add(index, polygon);
	}
	
	/**
	 * Releases this components resources.
	 */
	@Override
	public void Release() {
		//Get the runtime resource manager.
		RuntimeResourceManager rrm = VoidEngineCore.GetVoidCore().GetRuntimeResourceManager();
		
		//Release the materials for each of the polygons.
		int polyCount = polygons.size();
		// Each polygon's material is released, including ones that several polygons share.
		// Polygons with no material pass null.
		for(int i = 0; i < polyCount; ++i) {
			Polygon poly = polygons.get(i);
			rrm.ReleaseMaterial(poly.GetMaterialID());
		}
	}
	
	/**
	 * Render data from the previous call goes back to the pool first, so entries returned earlier
	 * must not be kept past the next call.
	 */
	@Override
	public ArrayList<RCRenderData> GetRenderData(){
		//Get the number of render data objects in the buffer.
		int numRenderData = rcRenderDataBuffer.size();
		
		//Return the previous render data to the pool.
		for(int i = 0; i < numRenderData; ++i){
			//Free the render data from the primitives version of the boundRenderData Object Pool and empty the buffer.
			rcRenderDataPool.Free(rcRenderDataBuffer.get(i));
		}
		
		//Empty the buffer.
		rcRenderDataBuffer.clear();
		
		//Get the render data.
		int numPolygons = polygons.size();
		// This recolors every polygon's vertex array in place with the tint. Arrays shared between
		// polygons, such as split results, get the same tint.
		for(int i = 0; i < numPolygons; ++i){
			//Get the polygon.
			Polygon poly = polygons.get(i);
			
			//Updates the color for the vertices.
			poly.GetVertices().UpdateVertexColor(Tint);
			
			//Create a polygon render data object.
			RCRenderData ecRenderData = rcRenderDataPool.NewObject();
			ecRenderData.MaterialID = poly.GetMaterialID();
			ecRenderData.Vertices = poly.GetVertices();
			
			//Add the polygon to the buffer.
			rcRenderDataBuffer.add(ecRenderData);
		}

		//Return the buffer.
		return rcRenderDataBuffer;
	}
	
	/**
	 * Creates the bounds for the component.
	 */
	@Override
	public void CreateBounds() {
		//First update.
		Update();
		
		//Loop through all of the polygons that are included in the mesh.
		int polyCount = polygons.size();
		for(int i = 0; i < polyCount; ++i){
			//Get the polygon.
			Polygon poly = polygons.get(i);
			
			//For each poly, compute a min max vector and union with the component bounds.
			if(entity.GetBoundsType() == 0){
				// Bounds only grow here, by union. Old bounds are never cleared, and bounds types
				// other than 0 add nothing.
				AABB polyBounds = new AABB(poly.GetVertices());
				AABB.Union((AABB)componentBounds, polyBounds);
			}
		}
	}

	/**
	 * Updates the component.
	 * 
	 */
	@Override
	public void Update() {
		
	}
}
