package com.talvebex.voidengine.fileparsers;

import java.util.ArrayList;

/**
 * One material's polygon list: inputs with their p offsets, the p index array and the vertex count
 * for each polygon.
 */
public class PolylistData {
	
	private ArrayList<PolylistInputData> inputList;
	
	/**
	 * Interleaved indices; each input reads the entries at its pIndexOffset.
	 */
	private int[] pIndexArray;
	private int primitiveCount;
	private float[] vertexCountPerPrimitive;
	private String materialName;
	
	public PolylistData(){
		inputList = new ArrayList<PolylistInputData>();
	}
	
	/** Adds a polylist input source to the input list.*/
	public void AddInput(String semantic, String sourceReference, int pIndexOffset){
		inputList.add(new PolylistInputData(semantic, sourceReference, pIndexOffset));
	}
	
	/** Returns the polylist input source for the supplied index.*/
	public PolylistInputData GetInput(int index){
		return inputList.get(index);
	}
	
	/** Returns the amount of inputs there are for this polylist.*/
	public int GetSemanticCount(){
		return inputList.size();
	}
	
	public void SetPIndexArray(int[] pIndexArray){
		this.pIndexArray = pIndexArray;
	}
	
	public void SetPrimitiveCount(int primitiveCount){
		this.primitiveCount = primitiveCount;
	}
	
	public void SetVertexCountPerPrimitive(float[] vertexCountPerPrimitive){
		this.vertexCountPerPrimitive = vertexCountPerPrimitive;
	}
	
	public void SetMaterialName(String materialName){
		this.materialName = materialName;
	}
	
	public int[] GetPIndexArray(){
		return pIndexArray;
	}
	
	public int GetPrimitiveCount(){
		return primitiveCount;
	}
	
	public float[] GetVertexCountPerPrimitive(){
		return vertexCountPerPrimitive;
	}
	
	public String GetMaterialName(){
		return materialName;
	}

}
