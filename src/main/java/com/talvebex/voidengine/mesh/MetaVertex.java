package com.talvebex.voidengine.mesh;

import com.talvebex.voidengine.math.Vector2;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.utility.Color;

/**
 * Class which stores a vertex with extended information. This vertex contains multiple 
 * texture coordinates, multiple vertex attribute weights, multiple vertex attribute joint 
 * indices, the vertex position, normal, and color. This class is used mainly for creation 
 * of 3D geometry mesh vertices.
 * 
 */
public class MetaVertex {
	public Vector2[] TexCoordsArray;
	public Vector3 Position;
	public Vector3 Normal;
	public Color Color;
	public float[] Weights;
	public short[] JointIndices;
	
	
	/**
	 * Class constructor
	 */
	public MetaVertex(){
		// Exactly two texture coordinate sets are allocated, and Polygon.Split interpolates both
		// slots, so changing this count means changing that loop too.
		TexCoordsArray = new Vector2[2];
		for(int i = 0; i < 2; ++i){
			TexCoordsArray[i] = new Vector2();
		}
		Position = new Vector3();
		Normal = new Vector3();
		Color = new Color(1.0f, 1.0f, 1.0f, 1.0f);
		Weights = new float[2];
		JointIndices = new short[2];
	}
	
	/**
	 * Class constructor
	 * 
	 * @param position
	 * @param normal
	 * @param color
	 */
	public MetaVertex(Vector3 position, Vector3 normal, Color color){
		TexCoordsArray = new Vector2[2];
		for(int i = 0; i < 2; ++i){
			TexCoordsArray[i] = new Vector2();
		}
		Position = position;
		Normal = normal;
		Color = color;
		Weights = new float[2];
		JointIndices = new short[2];
	}
}
