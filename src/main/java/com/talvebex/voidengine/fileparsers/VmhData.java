/*
 * Holds a mesh name and a fixed-size subset array sized in the constructor. GetSubsets returns
 * that array itself, which Vmh.Parse fills slot by slot.
 */
package com.talvebex.voidengine.fileparsers;

import com.talvebex.voidengine.mesh.MeshSubset;

public class VmhData {
	
	private String name;
	private MeshSubset[] subsets;
	
	public String GetName(){
		return name;
	}
	
	public VmhData(String name, int subsetCount){
		this.name = name;
		subsets = new MeshSubset[subsetCount];
	}
	
	public MeshSubset[] GetSubsets(){
		return subsets; 
	}

}
