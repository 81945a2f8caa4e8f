/*
 * A mesh resource made of an ordered list of subsets, each pairing a vertex array with a material
 * ID. Subsets are addressed by their position in that list, so the index given to
 * BindMaterialToSlot and GetVerticesFromSubset follows the order in which AddSubset was called.
 */
package com.talvebex.voidengine.mesh;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.runtime_resource_manager.RRMResource;
import com.talvebex.voidengine.runtime_resource_manager.RuntimeResourceManager;

import java.util.ArrayList;
import java.util.UUID;

public class VoidMesh extends RRMResource {
	private ArrayList<MeshSubset> subsets;
	
	public VoidMesh(String name, String rrmResource) {
		super(name,rrmResource);
		subsets = new ArrayList<MeshSubset>();
	}
	public void BindMaterialToSlot(int subsetIndex, UUID materialID) {
		subsets.get(subsetIndex).MaterialID=materialID;
	}
	public VertexArray GetVerticesFromSubset(int subsetIndex) {
		return subsets.get(subsetIndex).Vertices;
	}
	public void AddSubset(MeshSubset subset) {
		subsets.add(subset);
	}
	public int GetSubsetCount() { return subsets.size(); }
	/**
	 * Returns the live list, so changes made by callers alter this mesh.
	 */
	public ArrayList<MeshSubset> GetSubsets() { return subsets; }
	public VoidMesh Clone() {
		RuntimeResourceManager rrm = VoidEngineCore.GetVoidCore().GetRuntimeResourceManager();
		// The counter is bumped before use, so a handle "quad" with a count of 2 registers the
		// clone as "quad_Clone-3". Each subset then gets a fresh VertexArray built from the
		// source's and keeps its material ID.
		VoidMesh clone = rrm.RegisterMesh(this.rrmHandle +"_Clone-"+ (++numClones));
		//Each subset may have it's own material.
		MeshSubset clonedSubset;
		for(int i = 0, numSubsets = this.subsets.size(); i < numSubsets; i++) {
			clonedSubset = new MeshSubset(new VertexArray(this.subsets.get(i).Vertices));
			clonedSubset.MaterialID=this.subsets.get(i).MaterialID;
			clone.AddSubset(clonedSubset);
		}
		return clone;
	}
}
