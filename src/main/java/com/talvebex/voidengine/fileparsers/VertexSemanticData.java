/*
 * Holds one mesh source filled by the Collada parse handler: its id, accessor count and stride,
 * declared float count, and the parsed float values. Dae.ToYUp swaps components inside sourceData
 * in place, stepping by the stride.
 */
package com.talvebex.voidengine.fileparsers;

public class VertexSemanticData {
	
	private String sourceID;
	private int accessorCount;
	private int accessorStride;
	private int floatArrayCount;
	private float[] sourceData;
	
	public String GetSourceID(){
		return sourceID;
	}
	
	public int GetAccessorCount(){
		return accessorCount;
	}
	
	public int GetAccessorStride(){
		return accessorStride;
	}
	
	public int GetFloatArrayCount(){
		return floatArrayCount;
	}
	
	/**
	 * Returns the stored array itself, so writes through it change this object's data.
	 */
	public float[] GetSourceData(){
		return sourceData;
	}
	
	public void SetSourceID(String sourceID){
		this.sourceID = sourceID;
	}
	
	public void SetAccessorCount(int accessorCount){
		this.accessorCount = accessorCount;
	}
	
	public void SetAccessorStride(int accessorStride){
		this.accessorStride = accessorStride;
	}
	
	public void SetFloatArrayCount(int floatArrayCount){
		this.floatArrayCount = floatArrayCount;
	}
	
	public void SetSourceData(float[] sourceData){
		this.sourceData = sourceData;
	}

}
