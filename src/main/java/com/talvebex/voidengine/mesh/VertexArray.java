package com.talvebex.voidengine.mesh;

import com.talvebex.voidengine.math.Matrix4;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.utility.Color;

/**
 * Holds per-vertex attributes as flat, interleaving-free arrays: positions and normals use 3
 * floats per vertex, colors 4, each tex coord set 2, and joint indices and weights
 * BONE_INDEX_COUNT each; vertex i starts at i times that stride.
 */
public class VertexArray {

	// flags that will determine what vertex attributes to keep track of
	private int	vertexAttributesFlags;
	
	private float[]		

						positions,
						normals,
						texCoordsArray[],
						colors,
						weights;		
	private short[]		jointIndices;	
	private int			vertexCount,
						primitiveMode,
						texCoordsCount;
	
	// for transforming positions and normals
	private static Vector3	transformedPosition	= new Vector3();
	/**
	 * These two vectors are static, so every instance shares them; TransformVertexArray on two
	 * instances from different threads would overwrite each other's scratch values.
	 */
	private static Vector3	transformedNormal	= new Vector3();

	
	/** Used by the Mesh class to allocate memory for its meta information
	 * 
	 * @param	primitiveMode		primitive mode, such as GL_TRIANGLES
	 * @param	vertCount			the number of vertices that will be stored in the array
	 * @param	vertAttribsFlags	flags for which vertex attributes this array should keep track of
	 */
	public VertexArray ( int primitiveMode, int vertCount, int vertAttribsFlags ){
		vertexCount				= vertCount;
		this.primitiveMode		= primitiveMode;		
		this.vertexAttributesFlags	= vertAttribsFlags;

		// This constructor allocates every attribute array whatever the flags say, so Set and
		// SetVertex can write into any of them; for 10 vertices that is 30 position floats, 40
		// color floats and 20 joint indices.
		positions	= new float[ vertCount * 3 ];
		normals		= new float[ vertCount * 3 ];
		texCoordsArray	= new float[ Vertices.TEX_COORDS_COUNT ][  vertCount * 2 ];
		// Counts every allocated set, so texCoordsCount is always TEX_COORDS_COUNT here even if
		// the flags leave TEXCOORD off.
		texCoordsCount = texCoordsArray.length;
		
		colors		= new float[ vertCount * 4 ];
		jointIndices= new short[ vertCount * Vertices.BONE_INDEX_COUNT ];
		weights		= new float[ vertCount * Vertices.BONE_INDEX_COUNT ];
	}
	
	/** Creates the VertexArray object
	 * 
	 * @param	primitiveMode		primitive mode, such as GL_TRIANGLES
	 * @param	positions			an array of vertex position floats
	 * @param	normals				an array of vertex normal floats
	 * @param	texCoords			an array of texture coordinate floats
	 * @param	colors				an array of color floats
	 */
	public VertexArray (int primitiveMode, float[] positions, float[] normals,
			float texCoords[][], float colors[], short[] jointIndices, float[] weights ){

		this.primitiveMode		= primitiveMode;
		
		// Vertex count comes from positions alone, so positions must be non-null and hold 3 floats
		// per vertex; a length of 10 gives 3 vertices and the last float is never read.
		vertexCount					= positions.length / 3;
		
		// set up the position array
		this.positions	= positions;
		// Position is always flagged here; the other attributes are flagged only when their array
		// is non-null, and null arrays stay null.
		vertexAttributesFlags |= VertexAttribute.POSITION;
		
		// set up the normal array
		if ( normals != null ){
			this.normals		= normals;
			vertexAttributesFlags	|= VertexAttribute.NORMAL;
		}

		// set up the texture coordinate array
		if ( texCoords != null ){
			texCoordsArray = texCoords;
			// Only the leading run of non-null sets is counted: with sets {a, null, b}, the count
			// is 1 and b is never copied or drawn.
			for ( int i=0; i<texCoords.length; i++ ){
				if ( texCoords[i] != null ){
					texCoordsCount++;
				}
				else {
					break;
				}
			}
			// TEXCOORD is set as soon as the outer array is non-null, even if its first entry is
			// null and the count stays 0.
			vertexAttributesFlags	|= VertexAttribute.TEXCOORD;
		}

		// set up the color array
		if ( colors != null ){
			this.colors			= colors;
			vertexAttributesFlags	|= VertexAttribute.COLOR;
		}
		
		// set up the indices and weight for VertexArray objects that have bones
		if ( jointIndices != null ){
			this.jointIndices	= jointIndices;
			vertexAttributesFlags	|= VertexAttribute.JOINT_INDEX;
		}
		if ( weights != null ){
			this.weights		= weights;
			vertexAttributesFlags	|= VertexAttribute.WEIGHT;			
		}
	}

	/** Copy Constructor
	 * 
	 * @param	vertexArray		a reference to another instance of this class that will be copied
	 */
	public VertexArray ( VertexArray vertexArray ){
	
		// Unlike the other constructors, this one keeps null attribute arrays null instead of
		// allocating them.
		vertexCount	= vertexArray.GetVertexCount();
		primitiveMode	= vertexArray.GetPrimitiveMode();		
		vertexAttributesFlags = vertexArray.vertexAttributesFlags;
		
		positions	= vertexArray.GetPositions().clone();
		if ( vertexArray.GetNormals() != null ){
			normals	= vertexArray.GetNormals().clone();
		}
		// The outer array and each tex coord float array are cloned, so the copy shares none of
		// them with the source.
		if ( vertexArray.texCoordsArray != null ){
			texCoordsArray	= vertexArray.texCoordsArray.clone();
			for ( int i=0; i<texCoordsArray.length; i++ ){
				if ( texCoordsArray[i] != null ){
					texCoordsArray[i] = texCoordsArray[i].clone();
				}
			}
		}
		texCoordsCount = vertexArray.texCoordsCount;
		if ( vertexArray.GetColors() != null ){
			colors		= vertexArray.GetColors().clone();
		}
		if ( vertexArray.GetJointIndices() != null ){
			jointIndices = vertexArray.GetJointIndices().clone();
		}
		if ( vertexArray.GetWeights() != null ){
			weights = vertexArray.GetWeights().clone(); 
		}
	}
	
	/** Set the values based on the rhs vertex array. Unlike the copy constructor, this method does not
	 * instantiate new arrays of vertex data; it simply copies rhs's vertex data directly to this instance's vertex 
	 * data members which means this method does much less work than the constructor.
	 * @param rhsArray	a reference to the VertexArray object whose vertex data be copied to this instance.
	 */
	public void Set( VertexArray rhsArray ){
		// Copies into this instance's existing arrays, so they must be non-null and at least as
		// long as rhs's data for every attribute flagged in rhs; otherwise System.arraycopy
		// throws.
		vertexCount	= rhsArray.vertexCount;
		primitiveMode	= rhsArray.primitiveMode;
		vertexAttributesFlags = rhsArray.vertexAttributesFlags;
				
		if ( (vertexAttributesFlags & VertexAttribute.POSITION) == VertexAttribute.POSITION ){
			System.arraycopy( rhsArray.GetPositions(), 0, positions, 0, rhsArray.GetVertexCount() * 3 );
		}
		if ( (vertexAttributesFlags & VertexAttribute.NORMAL) == VertexAttribute.NORMAL ){
			System.arraycopy( rhsArray.GetNormals(), 0, normals, 0, rhsArray.GetVertexCount() * 3 );
		}
		
		// The count comes from rhs, so this instance needs at least that many tex coord arrays.
		texCoordsCount = rhsArray.GetTexCoordsCount();
		for ( int i = 0; i < texCoordsCount; i++ ){
			if ( (vertexAttributesFlags & VertexAttribute.TEXCOORD) == VertexAttribute.TEXCOORD ){
				System.arraycopy( rhsArray.GetTexCoords( i ), 0, texCoordsArray[ i ], 0, rhsArray.GetVertexCount() * 2 );
			}
		}
		
		if ( (vertexAttributesFlags & VertexAttribute.COLOR) == VertexAttribute.COLOR ){
			System.arraycopy( rhsArray.GetColors(), 0, colors, 0, rhsArray.GetVertexCount() * 4 );			
		}
		if ( (vertexAttributesFlags & VertexAttribute.JOINT_INDEX) == VertexAttribute.JOINT_INDEX ){
			System.arraycopy( rhsArray.GetJointIndices(), 0, jointIndices, 0, rhsArray.GetVertexCount() * Vertices.BONE_INDEX_COUNT );
		}
		if ( (vertexAttributesFlags & VertexAttribute.WEIGHT) == VertexAttribute.WEIGHT ){
			System.arraycopy( rhsArray.GetWeights(), 0, weights, 0, rhsArray.GetVertexCount() * Vertices.BONE_INDEX_COUNT );
		}
	}
	
	/** Returns a reference to the vertex positions array
	 * 
	 * @return	the position array
	 */
	public float[] GetPositions(){
		return positions;
	}
	
	/** Returns a reference to the vertex normals array
	 * 
	 * @return	the normal array
	 */
	public float[] GetNormals(){
		return normals;
	}
	
	/** Returns a reference to the texture coordinates array at the given index, or null if none is set there
	 * 
	 * @param	index	the index into the texture coordinates array
	 * @return	the texture coordinates array, or null if none is set at the index
	 */
	public float[] GetTexCoords( int index ){
		float[] ret = null;
		if ( texCoordsArray[ index ] != null ){
			ret = texCoordsArray[ index ];
		}
		return ret;
	}
	
	public int GetTexCoordsCount(){
		return texCoordsCount;
	}
	
	/** Returns a reference to the rgba color array
	 * 
	 * @return	the color
	 */
	public float[] GetColors(){
		return colors;
	}
	
	/** Returns the array of bone weights
	 * 
	 * @return	the bone weights array
	 */
	public float[] GetWeights(){
		return weights;
	}
	
	/** Returns the array of joint indices (mapped into the bone array)
	 * 
	 * @return	the bone indices array
	 */
	public short[] GetJointIndices(){
		return jointIndices;
	}

	/** Returns the number of vertices in this vertex array
	 * 
	 * @return	the number of vertices
	 */
	public int GetVertexCount(){
		return vertexCount;
	}

	/** Returns the primitive mode such as GL_TRIANGLES
	 * 
	 * @return	the primitive mode
	 */
	public int GetPrimitiveMode(){
		return primitiveMode;
	}

	/** Transforms the vertices of this VertexArray by the given matrix
	 * 
	 * @param	transformationMatrix	the transformation matrix to use for the transformation
	 */
	public void TransformVertexArray( Matrix4 transformationMatrix ){
		for ( int i=0; i<GetVertexCount(); i++ ){
			transformedPosition.X = GetPositions()[ i*3 ];
			transformedPosition.Y = GetPositions()[ i*3 + 1 ];
			transformedPosition.Z = GetPositions()[ i*3 + 2 ];
		
			// The returned vector replaces the shared static one, so its fields are read right
			// away before the next vertex uses it.
			transformedPosition = transformationMatrix.TransformCoordVec( transformedPosition );
			GetPositions()[ i*3 ] = transformedPosition.X;
			GetPositions()[ i*3 + 1 ] = transformedPosition.Y;
			GetPositions()[ i*3 + 2 ] = transformedPosition.Z;
		
			if ( GetNormals() != null ){
				transformedNormal.X = GetNormals()[ i*3 ];
				transformedNormal.Y = GetNormals()[ i*3 + 1 ];
				transformedNormal.Z = GetNormals()[ i*3 + 2 ];

				// Normals go through TransformNormalVec rather than the coordinate transform used
				// for positions.
				transformedNormal = transformationMatrix.TransformNormalVec( transformedNormal );
				GetNormals()[ i*3 ] = transformedNormal.X;
				GetNormals()[ i*3 + 1 ] = transformedNormal.Y;
				GetNormals()[ i*3 + 2 ] = transformedNormal.Z;				
			}
		}
	}
	
	/** Sets the flags to dictate which vertex attributes this instance of VertexArray will keep track of.
	 * 
	 * @param	vertAttribFlags			Sets flags to dictate which vertex attributes this class will keep track of
	 */
	public void SetVertexAttributeFlags( short vertAttribFlags ){
		// Only adds bits; flags already set stay set. RemoveVertexAttributeFlags clears them.
		vertexAttributesFlags |= vertAttribFlags;
	}
	
	/** Removes the given vertex attribute(s) from the list of flags
	 * 
	 * @param vertAttribFlags	the vertex attribute(s) to be removed from the flags
	 */
	public void RemoveVertexAttributeFlags( short vertAttribFlags ){
		vertexAttributesFlags &= ~vertAttribFlags;
	}

	/** Gets the flags currently set for this VertexArray
	 * 
	 * @return	an integer with all relevant flags
	 */
	public final int GetVertexAttributeFlags(){
		return vertexAttributesFlags;
	}
	
	/** Sets all the values of the Meta Vertex passed in at the specified vertex index in this object's array of verts.
	 * 
	 * @param	vertexIndex	the index of the vertex that will be modified
	 * @param	vertex		the MetaVertex object to be the new value
	 */
	public void SetVertex( int vertexIndex, MetaVertex vertex ){
		if ( vertex.Position != null ){
			positions[ vertexIndex * 3 + 0 ] = vertex.Position.X;
			positions[ vertexIndex * 3 + 1 ] = vertex.Position.Y;
			positions[ vertexIndex * 3 + 2 ] = vertex.Position.Z;	
		}
		
		if ( vertex.Normal != null ){
			normals[ vertexIndex * 3 + 0 ] = vertex.Normal.X;
			normals[ vertexIndex * 3 + 1 ] = vertex.Normal.Y;
			normals[ vertexIndex * 3 + 2 ] = vertex.Normal.Z;	
		}
		
		if ( vertex.Color != null ){
			colors[ vertexIndex * 4 + 0 ] = vertex.Color.R;
			colors[ vertexIndex * 4 + 1 ] = vertex.Color.G;
			colors[ vertexIndex * 4 + 2 ] = vertex.Color.B;
			colors[ vertexIndex * 4 + 3 ] = vertex.Color.A;
		}
		
		// Every tex coord set is written without a null check, so the vertex must carry
		// TEX_COORDS_COUNT non-null coordinates and this instance that many allocated arrays.
		for ( short i=0; i<Vertices.TEX_COORDS_COUNT; i++ ){
			texCoordsArray[ i ][ vertexIndex * 2 + 0 ] = vertex.TexCoordsArray[ i ].X;
			texCoordsArray[ i ][ vertexIndex * 2 + 1 ] = vertex.TexCoordsArray[ i ].Y;
		}
		
		if ( vertex.JointIndices != null ){
			for ( short i=0; i<Vertices.BONE_INDEX_COUNT; i++ ){
				jointIndices[ vertexIndex * Vertices.BONE_INDEX_COUNT + i ] = vertex.JointIndices[ i ];
			}
		}

		if ( vertex.Weights != null ){
			for ( short i=0; i<Vertices.BONE_INDEX_COUNT; i++ ){
				weights[ vertexIndex * Vertices.BONE_INDEX_COUNT + i ] = vertex.Weights[ i ];
			}
		}
	}

	/** Returns the MetaVertex at the specified index
	 *  
	 *  @param		vertexIndex	the index of the vertex to return
	 *  @return 				the MetaVertex object stored at the specified index
	 */
	public MetaVertex GetVertex( int vertexIndex ){
		// Fills the new vertex's fields in place, so every attribute array here must be non-null;
		// an array left null by the second constructor throws.
		MetaVertex vertex = new MetaVertex();

		vertex.Position.X = positions[ vertexIndex * 3 + 0 ];
		vertex.Position.Y = positions[ vertexIndex * 3 + 1 ];
		vertex.Position.Z = positions[ vertexIndex * 3 + 2 ];
		
		vertex.Normal.X = normals[ vertexIndex * 3 + 0 ];
		vertex.Normal.Y = normals[ vertexIndex * 3 + 1 ];
		vertex.Normal.Z = normals[ vertexIndex * 3 + 2 ];
		
		vertex.Color.R = colors[ vertexIndex * 4 + 0 ];
		vertex.Color.G = colors[ vertexIndex * 4 + 1 ];
		vertex.Color.B = colors[ vertexIndex * 4 + 2 ];
		vertex.Color.A = colors[ vertexIndex * 4 + 3 ];

		for ( short i=0; i<Vertices.TEX_COORDS_COUNT; i++ ){
			vertex.TexCoordsArray[ i ].X = texCoordsArray[ i ][ vertexIndex * 2 + 0 ];
			vertex.TexCoordsArray[ i ].Y = texCoordsArray[ i ][ vertexIndex * 2 + 1 ];
		}
		
		for ( short i=0; i<Vertices.BONE_INDEX_COUNT; i++ ){
			vertex.JointIndices[ i ] = jointIndices[ vertexIndex * Vertices.BONE_INDEX_COUNT + i ];
		}
		
		for ( short i=0; i<Vertices.BONE_INDEX_COUNT; i++ ){
			vertex.Weights[ i ] = weights[ vertexIndex * Vertices.BONE_INDEX_COUNT + i ];
		}
		
		return vertex;
	}
	
	/** Update's this instance's rgba color
	 * 
	 * @param	tint		a reference to the Color object that holds the rgba color data
	 */
	public void UpdateVertexColor( Color tint ){
		// Walks the color array in steps of 4 and writes the same RGBA to every vertex; this
		// throws if colors is null.
		for ( int i=0; i<colors.length; i+=4 ){
			colors[ i + 0 ] = tint.R;
			colors[ i + 1 ] = tint.G;
			colors[ i + 2 ] = tint.B;
			colors[ i + 3 ] = tint.A;
		}
	}
}
