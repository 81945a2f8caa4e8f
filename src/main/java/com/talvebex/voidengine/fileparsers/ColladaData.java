package com.talvebex.voidengine.fileparsers;

import java.util.ArrayList;

/**
 * Accumulates what the SAX handler reads from one Collada file: one VertexSemanticData per mesh
 * source and one PolylistData per polylist, both in document order.
 */
public class ColladaData {
	
	private String name;
	
	private String upAxis;
	
	private ArrayList<VertexSemanticData> vertexSemanticDataList;
	
	private ArrayList<PolylistData> polylistDataList;
	
	//Constructor.
	public ColladaData(){
		vertexSemanticDataList = new ArrayList<VertexSemanticData>();
		polylistDataList = new ArrayList<PolylistData>();
	}
	
	/** Makes a new Vertex Semantic Data object which holds information about a vertex data source.*/
	public void CreateNewVertexSemanticData(){
		VertexSemanticData vertexSemanticData = new VertexSemanticData();
		vertexSemanticDataList.add(vertexSemanticData);
	}
	
	/** Returns the last Vertex Semantic Data in the Vertex Semantic Data List.*/
	public VertexSemanticData GetCurrentVertexSemanticData(){
		// Returns the most recently created entry, so the handler fills whichever source it opened
		// last; throws if CreateNewVertexSemanticData has not been called yet.
		return vertexSemanticDataList.get(vertexSemanticDataList.size() - 1);
	}
	
	/** Returns the Vertex Semantic Data at supplied index.*/
	public VertexSemanticData GetVertexSemanticDataByIndex(int index){
		return vertexSemanticDataList.get(index);
	}
	
	/** Makes a new Polylist Data object which holds information about a materials polygon list.*/
	public void CreateNewPolylistData(){
		PolylistData polylistData = new PolylistData();
		polylistDataList.add(polylistData);
	}
	
	/** Returns the last Polylist Data in the Polylist Data List.*/
	public PolylistData GetCurrentPolylistData(){
		// Same rule as the vertex list: throws IndexOutOfBoundsException when no polylist has been
		// created.
		return polylistDataList.get(polylistDataList.size() - 1);
	}
	
	/** Returns the Polylist Data at a supplied index.*/
	public PolylistData GetPolylistDataByIndex(int index){
		return polylistDataList.get(index);
	}
	
	/** Returns the amount of materials this collada file has.*/
	public int GetMaterialCount(){
		// Counts one material per polylist, so two polylists sharing a material count twice.
		return polylistDataList.size();
	}
	
	public void SetUpAxis(String upAxis){
		this.upAxis = upAxis;
	}
	
	public String GetUpAxis(){
		return upAxis;
	}
	
	public void SetName(String name){
		this.name = name;
	}
	
	public String GetName(){
		return name;
	}
	
}
