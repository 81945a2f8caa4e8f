/*
 * Reads a whitespace-separated vmh mesh file into a VmhData. The file holds a mesh name and a
 * subset count, then for each subset a skipped header token, a vertex count, eight floats per
 * vertex, and a list of short indices. Each subset's vertices are expanded by index into flat
 * arrays and stored as a triangle MeshSubset in the next slot.
 */
package com.talvebex.voidengine.fileparsers;

import com.talvebex.voidengine.mesh.MeshSubset;
import com.talvebex.voidengine.mesh.VertexArray;
import com.talvebex.voidengine.mesh.VoidMesh;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Scanner;

/** This class handles parsing data from a vmh file.*/
public class Vmh {


	public Vmh(){}
	
	/**
	 * Returns null when the file is not found, because meshData is still unset then; the Scanner
	 * is closed in either case. A malformed token throws an unchecked Scanner exception that is
	 * not caught here.
	 */
	public VmhData Parse(String pathname){
		
		VmhData meshData = null;
		Scanner s = null;
		
		try{
			
			s = new Scanner(new BufferedReader(new FileReader(pathname)));
			
			String meshName = s.next();	
			
			int materialCount = s.nextInt();
			
			meshData = new VmhData(meshName, materialCount);
			
			// Each pass fills the next subset slot with the triangles it reads.
			for (int subsetIndex = 0; subsetIndex < materialCount; subsetIndex++){

				//skip the subset header token.
				s.next();
				
				int vertexCount = s.nextInt();
				
				// Per vertex the file gives three position floats, then three normal floats, then
				// two texture coordinates.
				float[] positions = new float[vertexCount * 3];
				float[] normals = new float[vertexCount * 3];
				float[] texCoords = new float[vertexCount * 2];
				
				for(int index = 0; index < vertexCount; index++){
					
					//position is first.
					positions[index * 3 + 0] = s.nextFloat();
					positions[index * 3 + 1] = s.nextFloat();
					positions[index * 3 + 2] = s.nextFloat();
					
					normals[index * 3 + 0] = s.nextFloat();
					normals[index * 3 + 1] = s.nextFloat();
					normals[index * 3 + 2] = s.nextFloat();
					
					texCoords[index * 2 + 0] = s.nextFloat();
					texCoords[index * 2 + 1] = s.nextFloat();
				}
				
				int indicesCount = s.nextInt();
				short[] indices = new short[indicesCount];
				
				for (int index = 0; index < indicesCount; index++){
					// Each index must lie in 0..vertexCount-1, or the array copies below throw.
					indices[index] = s.nextShort();
				}
				
				// A vertex array holds no indices, so the vertices are laid out in index order.
				float[] indexedPositions = new float[indicesCount * 3];
				float[] indexedNormals = new float[indicesCount * 3];
				float[] indexedTexCoords = new float[indicesCount * 2];
				
				for (int index = 0; index < indicesCount; index++){
					// For example, indices 0,1,2,2,1,3 give six output vertices, and index 2
					// copies positions[6..8] into both slots 2 and 3.
					System.arraycopy(positions, indices[index] * 3, indexedPositions, index * 3, 3);
					System.arraycopy(normals, indices[index] * 3, indexedNormals, index * 3, 3);
					System.arraycopy(texCoords, indices[index] * 2, indexedTexCoords, index * 2, 2);
				}
				
				// Primitive mode 4 is GL_TRIANGLES.
				meshData.GetSubsets()[subsetIndex] = new MeshSubset(new VertexArray(4, indexedPositions, indexedNormals, new float[][]{ indexedTexCoords }, null, null, null));
			}
			
			
		}catch(FileNotFoundException e){
			//file not found.
			

		}finally{
			
			if(s != null){
				s.close();
			}
		}
		
		return meshData;
	}
	
	public void Save(String destFullpath, VoidMesh voidMesh) throws IOException{
	}

}
