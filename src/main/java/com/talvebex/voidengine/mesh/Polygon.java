package com.talvebex.voidengine.mesh;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.entities.AABB;
import com.talvebex.voidengine.math.Plane;
import com.talvebex.voidengine.math.Ray;
import com.talvebex.voidengine.math.Vector2;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.runtime_resource_manager.RuntimeResourceManager;
import com.talvebex.voidengine.utility.Color;
import com.talvebex.voidengine.utility.TwoReturnValues;

import java.util.UUID;

/**
 * Class which represents a polygon. A polygon is a closed 2D object with 3 or more vertices 
 * and is coplanar. It also contains a UUID for the material that will be used to render the 
 * polygon. Polygons may be used as primitives or form meshes by defining more of the currently 
 * defined vertices and using a higher polygon count.
 * <p/>
 * The search t is the intersection point on a ray defined by the linear parametric equation
 * Line(t) = Origin + t * Direction, where t is valid on the ranges -OO < t < +OO, 0 <= t <= 1 
 * is the line segment defined by origin and end-point, and -OO < t < 0 or 1 < t < +OO is a ray.
 * 
 */
public class Polygon {
	//Normal vector for the polygon.
	private Vector3 vecNormal = new Vector3(0, 0, 0);
	
	//Indicates whether or not the poly is visible.
	private boolean bVisible = true;
	
	//Array of 1 or more vertices which define the polygon.
	private VertexArray vertices;
	
	//The polygons bounds.
	private AABB bounds;
	
	//Material ID for the polygon.
	private UUID materialID;
	
	
	/**
	 * Class constructor
	 */
	public Polygon(){
	}
	
	/**
	 * Class constructor which performs a shallow copy.
	 */
	public Polygon(Polygon polygon){
		//Check that the polygon is not null and has a non-zero vertex count.
		if((polygon != null) && (polygon.GetVertexCount() != 0)){
			// Shallow copy: vertices, normal, bounds and material ID are shared with the source,
			// so later edits to either polygon's vertex array show in both.
			this.vertices = polygon.GetVertices();
			this.vecNormal = polygon.GetNormal();
			this.bounds = polygon.GetBounds();
			this.materialID = polygon.GetMaterialID();
		}
	}
	
	/**
	 * Gets the vertex count;
	 * 
	 * 
	 * @return
	 */
	public int GetVertexCount(){
		// Throws if no vertex array has been set yet, which includes a default-constructed polygon
		// and one copied from an empty polygon.
		return vertices.GetVertexCount();
	}
	
	/**
	 * Gets the bounds.
	 * 
	 * @return
	 */
	public AABB GetBounds(){
		return bounds;
	}
	
	/**
	 * Gets the normal.
	 * 
	 * @return
	 */
	public Vector3 GetNormal(){
		return vecNormal;
	}
	
	/**
	 * Gets the materialID.
	 * 
	 * @return
	 */
	public UUID GetMaterialID(){
		return materialID;
	}
	
	/**
	 * Returns whether this polygon is visible or not.
	 * 
	 * @return
	 */
	public boolean GetVisible(){
		return bVisible;
	}
	
	/**
	 * Gets the vertices.
	 * 
	 * @return
	 */
	public VertexArray GetVertices(){
		return vertices;
	}
	
	/**
	 * Sets the normal.
	 * 
	 * @param normal
	 */
	public void SetNormal(Vector3 normal){
		vecNormal = normal;
	}
	
	/**
	 * Sets the visible state of the polygon.
	 * 
	 * @param visible
	 */
	public void SetVisible(boolean visible){
		bVisible = visible;
	}
	
	/**
	 * Sets the vertices.
	 * 
	 * @param vertices
	 */
	public void SetVertices(VertexArray vertices){
		this.vertices = vertices;
	}
	
	/**
	 * Creates a new vertex array reserving space for count vertices in the polygon.
	 */
	public void AddVertex(int count, int vertAttribFlags){
		// Replaces any existing vertex array instead of appending, so vertices set earlier are
		// dropped.
		vertices = new VertexArray(4, count, vertAttribFlags);
	}

	/**
	 * Inserts a new vertex into the vertices list.
	 * 
	 * @param vertexIndex
	 * @param vertex
	 */
	public void InsertVertex(int vertexIndex, MetaVertex vertex){
		vertices.SetVertex(vertexIndex, vertex);
	}
	
	/**
	 * Set the material id.
	 * 
	 * @param id
	 */
	public void SetMaterialID(UUID id){
		materialID = id;
	}
	
	/**
	 * Sets the vertex attributes on the polygons VertexArray.
	 * 
	 * @param vertAttribFlags
	 */
	public void SetVertexAttributeFlags(short vertAttribFlags){
		vertices.SetVertexAttributeFlags(vertAttribFlags);
	}
	
	/**
	 * Removes the vertex attributes on the polygons VertexArray
	 * 
	 * @param vertAttribFlags
	 */
	public void RemoveVertexAttributeFlags(short vertAttribFlags){
		vertices.RemoveVertexAttributeFlags(vertAttribFlags);
	}
	
	/**
	 * Registers a material with the given material macro and sets it as the polygons material.
	 * 
	 * @param materialMacro
	 */
	public void SetMaterial(String materialMacro){
		//Get the runtime resource manager.
		RuntimeResourceManager rrm = VoidEngineCore.GetVoidCore().GetRuntimeResourceManager();
		
		//Use the RRM to register the material.
		UUID primMaterialID = rrm.RegisterMaterial(materialMacro);
		
		//Set the materialID.
		SetMaterialID(primMaterialID);
	}
	
	/**
	 * Returns a vertex from the current polygon.
	 * 
	 * @return
	 */
	public MetaVertex GetVertex(int vertexIndex){
		return vertices.GetVertex(vertexIndex);
	}
	
	/**
	 * Splits the polygon and returns the remaining polygon(s) in a return object.
	 * Returns null if all vertices lie on the plane.
	 * 
	 * @param plane
	 * @returns
	 */
	public TwoReturnValues<Polygon, Polygon> Split(Plane plane){
		//Define the resulting polygons.
		Polygon frontSplit = null, backSplit = null;

        //Define the resulting vertex lists.
        VertexArray frontList = null;
        VertexArray backList = null;
        
        //Initial values.
        short inFront = 0;
        short behind = 0;
        short onPlane = 0;
        int frontCounter = 0, backCounter = 0;

        // collect class locations of the vertices
        short[] pointLocation = new short[vertices.GetVertexCount()];
 
        // Each vertex gets a class (1 in front, 0 behind, anything else on the plane), and later
        // steps treat 2 as on the plane.
        for(int i = 0; i < vertices.GetVertexCount(); i++)
        {
            //Get the ith vertex of the polygon.
            Vector3 position = vertices.GetVertex(i).Position;
            
            //Classify the vertex on the plane (1 = in front, 0 = behind, otherwise on the plane).
            short location = plane.ClassifyPosition(position);
            if(location == 1){
              inFront++;
            }else if(location == 0){
              behind++;
            }else{
              onPlane++;
            }
            pointLocation[i] = location;
        }
 
        //If no points are in front of the plane.
        if(inFront == 0)
        {
            // With nothing in front, the whole polygon is returned on the back side and shares
            // this polygon's vertex array.
            backList = vertices;
            backCounter = vertices.GetVertexCount();
        }
 
        //If no points are behind the plane.
        if(behind == 0)
        {
            // With nothing behind, the whole polygon goes to the front side and shares this
            // polygon's vertex array.
            frontList = vertices;
            frontCounter = vertices.GetVertexCount();
        }
 
        //If all points are on the plane, there is nothing to split.
        if(inFront == 0 && behind == 0)
            return null;
 
        //If shape is on both sides of plane.
        if(inFront > 0 && behind > 0)
        {
            // Each edge from strictly in front to strictly behind, or back, adds one vertex to
            // both halves, so each list is sized to what the walk below writes into it.
            int newVertexCount = 0;
            for(int i = 0; i < pointLocation.length; i++){
                short nextLocation = pointLocation[(i + 1) % pointLocation.length];
                if(pointLocation[i] != 2 && nextLocation != 2 && nextLocation != pointLocation[i])
                    newVertexCount++;
            }
            frontList = new VertexArray(vertices.GetPrimitiveMode(), inFront + onPlane + newVertexCount, vertices.GetVertexAttributeFlags());
            backList = new VertexArray(vertices.GetPrimitiveMode(), behind + onPlane + newVertexCount, vertices.GetVertexAttributeFlags());

        	// Walks each edge from i to the next vertex, wrapping the last one back to vertex 0.
        	// For 4 vertices the edges are 0-1, 1-2, 2-3, 3-0.
        	for(int i = 0; i < vertices.GetVertexCount(); i++){
        		int nextVertexIndex = (i + 1) % vertices.GetVertexCount();
        		MetaVertex currentVertex = vertices.GetVertex(i);
        		MetaVertex nextVertex = vertices.GetVertex(nextVertexIndex);
                
        		// A vertex on the plane belongs to both halves.
        		if(pointLocation[i] == 2)
                {
                    frontList.SetVertex(frontCounter++, currentVertex);
                    backList.SetVertex(backCounter++, currentVertex);
                }
                else
                {
                    if(pointLocation[i] == 1)
                    {
                        frontList.SetVertex(frontCounter++, currentVertex);
                    }
                    else
                    {
                        backList.SetVertex(backCounter++, currentVertex);
                    }
 
                    // No new vertex is needed unless the edge goes from strictly in front to
                    // strictly behind, or the other way.
                    if(pointLocation[nextVertexIndex] == 2 ||
                            pointLocation[nextVertexIndex] == pointLocation[i])
                        continue;
 
                    //Create a new edge.
                    Vector3 vecOrigin = currentVertex.Position;
                    // The edge runs from the current vertex to the next, so t = 0 gives the
                    // current vertex and t = 1 gives the next. With origin (0,0,0), next (2,0,0)
                    // and the plane at x = 1, t is 0.5.
                    Vector3 vecVelocity = (nextVertex.Position.Copy()).Sub(vecOrigin); 
                    Ray edge = new Ray(vecOrigin, vecVelocity);

                    //Intersect the edge with the current plane.
                    float t = edge.ParametricTByPlaneIntersect(plane, true);
 
                    //Create a new Vertex using information from the current vertex and next vertex.
                    MetaVertex newVert = new MetaVertex();
                    
                    //Calculate the position.
                    newVert.Position = vecOrigin.Copy().Add(edge.GetDeltaVec().Multiply(t));

                    //Hold temporary values.
                    Vector3 vAttribDelta = new Vector3();
                    
                    //Calculate the tex coords.
                    for(int j = 0; j < 2; ++j){
                        // Texture coordinates are interpolated linearly with the same t. For
                        // example, u = 0.2 and 0.6 at t = 0.5 give 0.4.
                        Vector2 currentVertexTexCoords = currentVertex.TexCoordsArray[j];
                        Vector2 nextVertexTexCoords = nextVertex.TexCoordsArray[j];
                        vAttribDelta.X = nextVertexTexCoords.X - currentVertexTexCoords.X;
                        vAttribDelta.Y = nextVertexTexCoords.Y - currentVertexTexCoords.Y;
                        
                        //Compute the new texCoords.
                        newVert.TexCoordsArray[j].X = currentVertexTexCoords.X + vAttribDelta.X * t;
                        newVert.TexCoordsArray[j].Y = currentVertexTexCoords.Y + vAttribDelta.Y * t;
                    }
                    
                    //Calculate the normal.
                    Vector3.LERP(newVert.Normal, currentVertex.Normal, nextVertex.Normal, t);
                    // Interpolating two unit normals gives a shorter vector, so it is scaled back
                    // to unit length.
                    newVert.Normal.Normalize();

                    // Calculate the color.
                    newVert.Color = Color.LERP(currentVertex.Color, nextVertex.Color, t);
                    newVert.Normal.Normalize();
                    
                    // The new vertex lies on the plane, so both halves get it, in walk order,
                    // which keeps the winding.
                    backList.SetVertex(backCounter++, newVert);
                    frontList.SetVertex(frontCounter++, newVert);
                }
        	}
        }
 
        // Only send back polygons with at least 3 vertices.
        if(frontCounter >= 3)
        {
            // Each result shares this polygon's normal and material ID. The bounds are not carried
            // over.
            Polygon poly = new Polygon();
            poly.SetVertices(frontList);
            poly.SetMaterialID(materialID);
            poly.SetNormal(vecNormal);
            poly.SetVisible(bVisible);
            frontSplit = poly;
        }
        if(backCounter >= 3)
        {
            Polygon poly = new Polygon();
            poly.SetVertices(backList);
            poly.SetMaterialID(materialID);
            poly.SetNormal(vecNormal);
            poly.SetVisible(bVisible);
            
            //Set the back split poly.
            backSplit = poly;
        }
        
        //Either split may be null if it has fewer than 3 vertices.
        TwoReturnValues splitResult = new TwoReturnValues<Polygon, Polygon>(frontSplit, backSplit);
 
        //Return the split polygons.
        return splitResult;
    }
}
