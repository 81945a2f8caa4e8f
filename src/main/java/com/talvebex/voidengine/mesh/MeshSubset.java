package com.talvebex.voidengine.mesh;

import java.util.UUID;

/**
 * Class that contains a mesh subset which is a collection of vertices, which defines either a complete 
 * or partial mesh, and a reference to the material that is used to render the subset. 
 * 
 */
public class MeshSubset {
	//Material ID for the material used by the mesh subset.
	public UUID MaterialID;
	
	//Collection of vertices for the subset.
	public VertexArray Vertices;
	
	
	/**
	 * Material starts unset, so a renderer reading MaterialID must handle null until one is
	 * assigned.
	 */
	public MeshSubset(VertexArray vertices){
		MaterialID = null;
		Vertices = vertices;
	}
}
