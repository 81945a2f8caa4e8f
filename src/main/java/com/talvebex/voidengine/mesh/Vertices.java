package com.talvebex.voidengine.mesh;

import android.opengl.GLES10;
import android.opengl.GLES20;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.runtime_resource_manager.GLSLProgram;
import com.talvebex.voidengine.runtime_resource_manager.RuntimeResourceManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * Gathers many VertexArrays into fixed-size native-order direct buffers for one draw call; each
 * buffer holds VERTEX_BUFFER_SIZE vertices.
 */
public class Vertices {
	/**
	 * The max number of vertices that can be in one buffer, read from the engine configuration.
	 */
	public static int VERTEX_BUFFER_SIZE = Integer.parseInt( VoidEngineCore.GetVoidCore().GetConfiguration()
			.GetConfigOption( "MaxVertexBufferSize" ) );
	public static final int
						TEX_COORDS_COUNT	= 2,
						BONE_INDEX_COUNT	= 2;
	
	/**
	 * vertexCount is the number of vertices appended since the last Clear; it also sets where the
	 * next AddVertices writes.
	 */
	private int			vertexCount = 0,
						primitiveMode,
						texCoordAttribHandles[];
	
	private FloatBuffer	positionsBuffer,
						normalsBuffer,
						colorsBuffer,
						weightsBuffer;
	
	private ArrayList<FloatBuffer> texCoordsBufferList;
	private ShortBuffer	jointIndicesBuffer;

	/**
	 * instantiates a new Vertices object
	 * @param	primitiveMode		primitive mode as in GL_TRIANGLES
	 */
	public Vertices( int primitiveMode ){
		this.primitiveMode = primitiveMode;
		
		// Sizes are vertices times components times bytes: 3 floats of 4 bytes each make 12 bytes
		// per vertex for positions. Limit 0 marks the buffer empty until data is put in.
		positionsBuffer	= ByteBuffer.allocateDirect( VERTEX_BUFFER_SIZE * 3 * 4 ).order(ByteOrder.nativeOrder()).asFloatBuffer();
		positionsBuffer.limit( 0 );

		normalsBuffer	= ByteBuffer.allocateDirect( VERTEX_BUFFER_SIZE * 3 * 4 ).order(ByteOrder.nativeOrder()).asFloatBuffer();
		normalsBuffer.limit( 0 );

		texCoordsBufferList = new ArrayList<FloatBuffer>( TEX_COORDS_COUNT );
		for ( int i=0; i<TEX_COORDS_COUNT; i++ ){
			FloatBuffer texCoordsBuffer = ByteBuffer.allocateDirect( VERTEX_BUFFER_SIZE * 2 * 4 ).order(ByteOrder.nativeOrder()).asFloatBuffer();
			texCoordsBuffer.limit( 0 );
			
			texCoordsBufferList.add( texCoordsBuffer );
			
		}
		if ( VoidEngineCore.GetVoidCore().GetRenderModule().UsingShaders() ){
			texCoordAttribHandles = new int[ texCoordsBufferList.size() ];
		}

		colorsBuffer	= ByteBuffer.allocateDirect( VERTEX_BUFFER_SIZE * 4 * 4 ).order(ByteOrder.nativeOrder()).asFloatBuffer();
		colorsBuffer.limit( 0 );

		// Joint indices are 2 shorts of 2 bytes each per vertex, matching BONE_INDEX_COUNT of 2.
		jointIndicesBuffer	= ByteBuffer.allocateDirect( VERTEX_BUFFER_SIZE * 2 * 2 ).order(ByteOrder.nativeOrder()).asShortBuffer();
		jointIndicesBuffer.limit( 0 );

		weightsBuffer	= ByteBuffer.allocateDirect( VERTEX_BUFFER_SIZE * 2 * 4 ).order(ByteOrder.nativeOrder()).asFloatBuffer();
		weightsBuffer.limit( 0 );
	}
	
	
	/**
	 * Appends all the data of the VertexArray to these buffers
	 * @param vertices
	 */
	public void AddVertices( VertexArray vertices ){
		int vertAttribsFlags = vertices.GetVertexAttributeFlags();
		
		if ( ( vertAttribsFlags & VertexAttribute.POSITION ) == VertexAttribute.POSITION ){
			// The write offset is the count of vertices already held times the stride, so a second
			// array of 4 vertices after 6 lands at float 18.
			PutFloats( vertices.GetPositions(), positionsBuffer, vertices.GetPositions().length, vertexCount * 3 );
		}
		if ( ( vertAttribsFlags & VertexAttribute.NORMAL ) == VertexAttribute.NORMAL ){
			PutFloats( vertices.GetNormals(), normalsBuffer, vertices.GetNormals().length, vertexCount * 3 );
		}

		int numTexCoords = vertices.GetTexCoordsCount();
		for ( int i = 0; i < numTexCoords; i++ ){
			if ( ( vertAttribsFlags & VertexAttribute.TEXCOORD ) == VertexAttribute.TEXCOORD ){
				PutFloats( vertices.GetTexCoords( i ), texCoordsBufferList.get( i ), vertices.GetTexCoords( i ).length, vertexCount * 2 );
			}
		}
		if ( ( vertAttribsFlags & VertexAttribute.COLOR ) == VertexAttribute.COLOR ){
			PutFloats( vertices.GetColors(), colorsBuffer, vertices.GetColors().length, vertexCount * 4 );
		}
		
		if ( ( vertAttribsFlags & VertexAttribute.JOINT_INDEX ) == VertexAttribute.JOINT_INDEX ){
			// Writes to the joint index buffer directly rather than through PutFloats; the limit
			// is raised first so put stays in bounds, and position is reset to 0 afterwards for
			// GL.
			jointIndicesBuffer.limit( (vertexCount * 2 + vertices.GetJointIndices().length) );
			jointIndicesBuffer.position( vertexCount * 2 );
			jointIndicesBuffer.put( vertices.GetJointIndices() );
			jointIndicesBuffer.position( 0 );
		}
		
		if ( ( vertAttribsFlags & VertexAttribute.WEIGHT ) == VertexAttribute.WEIGHT ){
			PutFloats( vertices.GetWeights(), weightsBuffer, vertices.GetWeights().length, vertexCount * 2 );
		}
		
		// Incremented last, because every offset above must use the count from before this array.
		vertexCount += vertices.GetVertexCount();
	}
	
	/**
	 * Clears the buffers by resetting the vertex count to 0
	 */
	public void Clear(){
		// Only the count is reset; buffer contents and limits stay until Draw sets the limits back
		// to 0.
		vertexCount = 0;
	}
	
	/**
	 * returns the buffer of vertex positions
	 * @return	FloatBuffer
	 */
	public FloatBuffer GetPositionsBuffer(){
		return positionsBuffer;
	}
	
	/**
	 * returns the buffer of vertex normals
	 * @return	FloatBuffer
	 */
	public FloatBuffer GetNormalsBuffer(){
		return normalsBuffer;
	}
	
	/**
	 * returns the buffer of vertex texture coordinates
	 * @return	FloatBuffer
	 */
	public FloatBuffer GetTexCoordsBuffer( int index ){
		return texCoordsBufferList.get( index );
	}
		
	/**
	 * returns the buffer list of all vertex texture coordinates
	 * @return	ArrayList<FloatBuffer>
	 */
	public ArrayList<FloatBuffer> GetTexCoordsBufferList(){
		return texCoordsBufferList;
	}
	
	/**
	 * returns the buffer of vertex colors
	 * @return	FloatBuffer
	 */
	public FloatBuffer GetColorsBuffer(){
		return colorsBuffer;
	}
	
	/**
	 * returns the buffer of vertex weights
	 * @return	FloatBuffer
	 */
	public FloatBuffer GetWeightsBuffer(){
		return weightsBuffer;
	}
	
	/**
	 * returns the buffer of vertex indices into the bones array
	 * @return	ShortBuffer
	 */
	public ShortBuffer GetJointIndicesBuffer(){
		return jointIndicesBuffer;
	}

	/**
	 * returns the number of vertices in this vertex array
	 * @return	int
	 */
	public int GetVertexCount(){
		return vertexCount;
	}
	
	public int GetTexCoordsCount(){
		return texCoordsBufferList.size();
	}
	
	public void SetPrimitiveMode( int primitiveMode ){
		this.primitiveMode = primitiveMode;
	}
	
	/**
	 * Draws the buffered vertices with the active render module and then resets the buffer limits
	 */
	public void Draw(){
		// see which render module this option is set to
		boolean usingShaders = VoidEngineCore.GetVoidCore().GetRenderModule().UsingShaders();
		if ( usingShaders ){
			int positionHandle = -1,
				normalHandle = -1,
				colorHandle = -1,
				jointindicesHandle = -1,
				weightsHandle = -1;
			
			RuntimeResourceManager rrm = VoidEngineCore.GetVoidCore().GetRuntimeResourceManager();
			GLSLProgram shaderProgram = rrm.GetActiveShaderProgram();
			// prep the render module for vertex attribute array use
			if ( positionsBuffer.limit() > 0 ){
				positionHandle = shaderProgram.GetAttributeLocation( "a_position" );
				GLES20.glVertexAttribPointer( positionHandle, 3, GLES20.GL_FLOAT, false, 0, positionsBuffer );
				GLES20.glEnableVertexAttribArray( positionHandle );
			}
			if ( normalsBuffer.limit() > 0 ){
				normalHandle = shaderProgram.GetAttributeLocation( "a_normal" );
				GLES20.glVertexAttribPointer( normalHandle, 3, GLES20.GL_FLOAT, false, 0, normalsBuffer );
				GLES20.glEnableVertexAttribArray( normalHandle );
			}
			
			// handle the potentially multiple textures
			for ( int i=0; i<texCoordsBufferList.size(); i++ ){
				FloatBuffer texCoordsBuffer = texCoordsBufferList.get( i ); 
				if ( texCoordsBuffer.limit() > 0 ){
					// location handles of the texture coordinate attributes in the shader program
					texCoordAttribHandles[ i ] = shaderProgram.GetAttributeLocation( "a_texCoord"+i );
					GLES20.glVertexAttribPointer( texCoordAttribHandles[ i ], 2, GLES20.GL_FLOAT, false, 0, texCoordsBufferList.get( i ) );
					GLES20.glEnableVertexAttribArray( texCoordAttribHandles[ i ] );
				}
			}
			
			if ( colorsBuffer.limit() > 0 ){
				colorHandle = shaderProgram.GetAttributeLocation( "a_color" );
				GLES20.glVertexAttribPointer( colorHandle, 4, GLES20.GL_FLOAT, false, 0, colorsBuffer );
				GLES20.glEnableVertexAttribArray( colorHandle );
			}
			
			if ( jointIndicesBuffer.limit() > 0 ){
				jointindicesHandle = shaderProgram.GetAttributeLocation( "a_jointIndices" );
				GLES20.glVertexAttribPointer( jointindicesHandle, BONE_INDEX_COUNT, GLES20.GL_UNSIGNED_SHORT, false, 0, jointIndicesBuffer );
				GLES20.glEnableVertexAttribArray( jointindicesHandle );
			}

			if ( weightsBuffer.limit() > 0 ){
				weightsHandle = shaderProgram.GetAttributeLocation( "a_skinWeights" );
				GLES20.glVertexAttribPointer( weightsHandle, BONE_INDEX_COUNT, GLES20.GL_FLOAT, false, 0, weightsBuffer );
				GLES20.glEnableVertexAttribArray( weightsHandle );
			}

			// Draws vertexCount vertices. Draw does not reset the count; a caller must call Clear
			// or later appends land after the drawn data.
			GLES20.glDrawArrays( primitiveMode, 0, vertexCount );

			// turn off the vertex attrib array
			if ( positionsBuffer.limit() > 0 ){
				GLES20.glDisableVertexAttribArray( positionHandle );
				// Resetting the limit to 0 marks the attribute empty, so the next Draw skips it
				// unless it is added again.
				positionsBuffer.limit( 0 );
			}
			
			if ( normalsBuffer.limit() > 0 ){
				GLES20.glDisableVertexAttribArray( normalHandle );
				normalsBuffer.limit( 0 );
			}

			// handle the potentially multiple textures
			for ( int i=0; i<texCoordsBufferList.size(); i++ ){
				GLES20.glDisableVertexAttribArray( texCoordAttribHandles[ i ] );
				texCoordsBufferList.get( i ).limit( 0 );
			}
			
			if ( colorsBuffer.limit() > 0 ){
				GLES20.glDisableVertexAttribArray( colorHandle );
				colorsBuffer.limit( 0 );
			}
			
			if ( jointIndicesBuffer.limit() > 0 ){
				GLES20.glDisableVertexAttribArray( jointindicesHandle );
				jointIndicesBuffer.limit( 0 );
			}
			if ( weightsBuffer.limit() > 0 ){
				GLES20.glDisableVertexAttribArray( weightsHandle );
				weightsBuffer.limit( 0 );
			}
		}
		else{
			if ( positionsBuffer.limit() > 0 ){
				GLES10.glEnableClientState( GLES10.GL_VERTEX_ARRAY );
				GLES10.glVertexPointer( 3, GLES10.GL_FLOAT, 0, positionsBuffer );
			}

			if ( normalsBuffer.limit() > 0 ){
				GLES10.glEnableClientState( GLES10.GL_NORMAL_ARRAY );
				GLES10.glNormalPointer( GLES10.GL_FLOAT, 0, normalsBuffer );
			}
			
			// handle the potentially multiple texture
			int textureUnit = GLES10.GL_TEXTURE0;
			for ( int i=0; i<texCoordsBufferList.size(); i++ ){
				FloatBuffer texCoordsBuffer = texCoordsBufferList.get( i ); 
				if ( texCoordsBuffer.limit() > 0 ){
					GLES10.glClientActiveTexture( textureUnit );
					GLES10.glEnableClientState( GLES10.GL_TEXTURE_COORD_ARRAY );
					GLES10.glTexCoordPointer( 2, GLES10.GL_FLOAT, 0, texCoordsBuffer );
					// next time, we'll use the next texture unit, causing the two textures to be used together
					textureUnit++;
				}
			}
			
			if ( colorsBuffer.limit() > 0 ){
				GLES10.glEnableClientState( GLES10.GL_COLOR_ARRAY );
				GLES10.glColorPointer( 4, GLES10.GL_FLOAT, 0, colorsBuffer );
			}

			GLES10.glDrawArrays( primitiveMode, 0, vertexCount );

			// turn off the vertex attrib array
			if ( positionsBuffer.limit() > 0 ){
				GLES10.glDisableClientState( GLES10.GL_VERTEX_ARRAY );
				positionsBuffer.limit( 0 );
			}
			
			if ( normalsBuffer.limit() > 0 ){
				GLES10.glDisableClientState( GLES10.GL_NORMAL_ARRAY );
				normalsBuffer.limit( 0 );
			}

			// handle the potentially multiple textures
			textureUnit = GLES10.GL_TEXTURE0;
			for ( int i=0; i<texCoordsBufferList.size(); i++ ){
				if ( texCoordsBufferList.get( i ).limit() > 0 ){
					GLES10.glClientActiveTexture( textureUnit );
					GLES10.glDisableClientState( GLES10.GL_TEXTURE_COORD_ARRAY );
					textureUnit++;
					texCoordsBufferList.get( i ).limit( 0 );
				}
			}
			
			if ( colorsBuffer.limit() > 0 ){
				GLES10.glDisableClientState( GLES10.GL_COLOR_ARRAY );
				colorsBuffer.limit( 0 );
			}
		}
	}
	
	/**
	 * returns the primitive mode
	 * @return	int containing something like GL_TRIANGLES
	 */
	public final int GetPrimitiveMode(){
		return primitiveMode;
	}

	private native static int SizeOfFloatJni();
	private native static void CopyJni( float[] src, Buffer dst, int numFloats );
	private native static void PutFloatsJni( float[] src, Buffer dst, int numFloats, int dstOffset );
	
	/**
	 * Puts the copy at the start of dst. The limit counts elements: a ByteBuffer gets numFloats
	 * times 4 bytes, a FloatBuffer numFloats floats.
	 */
	private void Copy( float[] src, Buffer dst, int numFloats ){
		CopyJni( src, dst, numFloats );
		dst.position( 0 );
		if ( dst instanceof ByteBuffer ){
			dst.limit( numFloats << 2 );
		}
		else if ( dst instanceof FloatBuffer ) {
			dst.limit( numFloats );
		}
	}
	
	/**
	 * Writes at dstOffset and sets the limit to the end of the written data, so 12 floats at
	 * offset 18 give a FloatBuffer limit of 30. Position goes back to 0 so GL reads from the
	 * start.
	 */
	private void PutFloats( float[] src, Buffer dst, int numFloats, int dstOffset ){
		PutFloatsJni( src, dst, numFloats, dstOffset );
		dst.position( 0 );
		if ( dst instanceof ByteBuffer ){
			dst.limit( (numFloats + dstOffset) << 2 );
		}
		else if ( dst instanceof FloatBuffer ) {
			dst.limit( numFloats + dstOffset );
		}
	}
	
	static {
		// The native methods above need this library, so it is loaded when the class loads.
		System.loadLibrary("vertices-jni");
	}
}
