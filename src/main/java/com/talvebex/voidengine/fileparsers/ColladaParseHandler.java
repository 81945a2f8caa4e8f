package com.talvebex.voidengine.fileparsers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Tracks element nesting with boolean flags and writes into the ColladaData reached through the
 * Dae it was built with.
 */
class ColladaParseHandler extends DefaultHandler {
	
    // Some flags to maintain state
    private boolean in_up_axis;
    private boolean in_mesh;
    private boolean in_float_array;
    private boolean in_polylist;
    private boolean in_vcount;
    private boolean in_p;
    private boolean in_vertices;
    
    private String vertexInputSourceReferance;
    private String vertexInputSemantic;
    
    private StringBuilder arrayText = new StringBuilder();
    
    private Dae collada;
    
    ColladaParseHandler(Dae collada){
    	super();
    	this.collada = collada;
    }

    // The start of the document
    public void startDocument() throws SAXException{}

    // The end of the document
    public void endDocument() throws SAXException {}

    // Called when a chunk of parsed character data (CDATA section or PCDATA)
    // is available. The character data is only guaranteed to represent a single 
    // node in the DOM structure
    public void characters(char ch[], int start, int length) {
        // SAX may deliver one element's text in several chunks; float_array, vcount and p text is
        // collected and parsed at the element's end tag.
        String textBetween = new String(ch, start, length);

        //put data into the collada data depending on the states.
        if (this.in_up_axis){
        	collada.GetColladaData().SetUpAxis(textBetween);
        } 
        
        // Float data is attached to the most recently opened mesh source, so a float_array must
        // follow its source element.
        if (this.in_mesh && this.in_float_array || this.in_vcount || this.in_p){
            this.arrayText.append(textBetween);
        }
    }

    // Start element
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException{
        
        //my state handling
        localName = (localName == null || localName.length() == 0 ? qName : localName).intern();
    	if (localName == "up_axis") {
            this.in_up_axis = true;
        }

        if (localName == "mesh"){
            this.in_mesh = true;
        }
        
        if (localName == "polylist"){
            this.in_polylist = true;
        }
        
        if (localName == "vcount"){
            this.arrayText.setLength(0);
            this.in_vcount = true;
        }
        
        if(localName == "p"){
            this.arrayText.setLength(0);
            this.in_p = true;
        }
        
        if (localName == "vertices"){
            this.in_vertices = true;
        }
        
        //geometry.
        if (localName == "geometry"){
            String name = atts.getValue("id");
            // Cuts the id at the first hyphen; an id without a hyphen gives
            // indexOf -1 and substring throws.
            name = name.substring(0, name.indexOf("-"));
            collada.GetColladaData().SetName(name);
        }
        
        //source.
        if (localName == "source" && this.in_mesh){
            collada.GetColladaData().CreateNewVertexSemanticData();
            
            VertexSemanticData currentVertexSemantic = collada.GetColladaData().GetCurrentVertexSemanticData();
            currentVertexSemantic.SetSourceID(atts.getValue("id"));
        }
        
        //float_array.
        if (localName == "float_array" && this.in_mesh){
            VertexSemanticData currentVertexSemantic = collada.GetColladaData().GetCurrentVertexSemanticData();
            // Throws NumberFormatException if the count attribute is missing.
            currentVertexSemantic.SetFloatArrayCount(Integer.parseInt(atts.getValue("count")));
            this.arrayText.setLength(0);
            this.in_float_array = true;
        }
        
        //Accessor.
        if(localName == "accessor" && this.in_mesh){
            
            VertexSemanticData currentVertexSemantic = collada.GetColladaData().GetCurrentVertexSemanticData();
            currentVertexSemantic.SetAccessorCount(Integer.parseInt(atts.getValue("count")));
            currentVertexSemantic.SetAccessorStride(Integer.parseInt(atts.getValue("stride")));
        }
        
        //get the input data for vertex.
        if (localName == "input" && this.in_vertices && this.in_mesh){
        	this.vertexInputSourceReferance = atts.getValue("source");
        	this.vertexInputSemantic = atts.getValue("semantic");
        }
        
        //polylist
        if (localName == "polylist" && this.in_mesh){
            // Must run before the input elements of this polylist, because they attach to the
            // current polylist.
            collada.GetColladaData().CreateNewPolylistData();
            PolylistData polylistData = collada.GetColladaData().GetCurrentPolylistData();
            polylistData.SetPrimitiveCount(Integer.parseInt(atts.getValue("count")));
            polylistData.SetMaterialName(atts.getValue("material"));
        }
        
        if (localName == "input" && this.in_polylist && this.in_mesh){
            PolylistData polylistData = collada.GetColladaData().GetCurrentPolylistData();
            String sourceReference;
            String semantic;
            
            //the vertex input data is already in the input list, so here we fill the input list using data from initial vertex input.
            if ("VERTEX".equals(atts.getValue("semantic"))){
            	sourceReference = this.vertexInputSourceReferance;
            	semantic = this.vertexInputSemantic;
            }
            else{
            	//this input does not reference the vertex semantic. 
            	sourceReference = atts.getValue("source");
            	semantic = atts.getValue("semantic");
            }
            
            // Throws NumberFormatException when offset is absent.
            polylistData.AddInput(semantic, sourceReference, 
                    Integer.parseInt(atts.getValue("offset")));
        }
    }

    // End element
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        localName = (localName == null || localName.length() == 0 ? qName : localName).intern();
        if (localName == "up_axis"){
            in_up_axis = false;
        }

        if (localName == "mesh"){
            in_mesh = false;
        }
        
        if (localName == "polylist"){
            in_polylist = false;
        }
        
        if(localName == "float_array"){
            if (this.in_mesh && this.in_float_array){
                VertexSemanticData currentVertexSemantic = collada.GetColladaData().GetCurrentVertexSemanticData();
                currentVertexSemantic.SetSourceData(ParseFloatArray(this.arrayText.toString()));
            }
            in_float_array = false;
        }
        
        // in_vertices is cleared on the vertices end tag.
        if(localName == "vertices"){
            in_vertices = false;
        }
        
        if (localName == "vcount"){
            PolylistData polylistData = collada.GetColladaData().GetCurrentPolylistData();
            // The vcount counts are parsed as floats, not ints, and stored that way.
            polylistData.SetVertexCountPerPrimitive(ParseFloatArray(this.arrayText.toString()));
            in_vcount = false;
        }
        
        if(localName == "p"){
            PolylistData polylistData = collada.GetColladaData().GetCurrentPolylistData();
            polylistData.SetPIndexArray(ParseIntArray(this.arrayText.toString()));
            in_p = false;
        }
    }

    //Parse string to float array.
    private float[] ParseFloatArray(String string){
        // Splits on any run of whitespace after trimming the ends.
        String[] stringArray = string.trim().split("\\s+");
        float[] returnfloatArray = new float[stringArray.length];
        
        for (int stringIndex = 0; stringIndex < stringArray.length; stringIndex++){
            returnfloatArray[stringIndex] = Float.valueOf(stringArray[stringIndex]);
        }
        
        return returnfloatArray;
    }
    
  //Parse string to int array.
    private int[] ParseIntArray(String string){
        // Same splitting as ParseFloatArray; each token must be a plain integer.
        String[] stringArray = string.trim().split("\\s+");
        int[] returnIntArray = new int[stringArray.length];
        
        for (int stringIndex = 0; stringIndex < stringArray.length; stringIndex++){
        	returnIntArray[stringIndex] = Integer.valueOf(stringArray[stringIndex]);
        }
        
        return returnIntArray;
    }

	
}
