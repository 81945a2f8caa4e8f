/*
 * Holds one polylist input: its semantic, the source it reads from, and its offset into the p
 * index array. It is set once in the constructor and has no setters.
 */
package com.talvebex.voidengine.fileparsers;

public class PolylistInputData {
	
	private String semantic;
	private String sourceReference;
	private int pIndexOffset;
	
	public PolylistInputData(String semantic, String sourceReference, int pIndexOffset){
		this.semantic = semantic;
		this.sourceReference = sourceReference;
		this.pIndexOffset = pIndexOffset;
	}
	
	public String GetSemantic(){
		return semantic;
	}
	
	public String GetSourceReference(){
		return sourceReference;
	}
	
	public int GetPIndexOffset(){
		return pIndexOffset;
	}

}
