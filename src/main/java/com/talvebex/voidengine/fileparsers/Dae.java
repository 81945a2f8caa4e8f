package com.talvebex.voidengine.fileparsers;

import android.util.Log;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_modules.SerializationModule;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Entry point for Collada loading; the handler reads and writes through this object's colladaData.
 */
public class Dae {
	
	/**
	 * Each Parse starts this field anew, and the handler fills it through GetColladaData.
	 */
	private ColladaData colladaData;
	
	public Dae(){}
	
	public ColladaData Parse(String path){
		try{
			colladaData = new ColladaData();

			// Get a SAXParser from the SAXParserFactory
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			// Get the XMLReader of the SAXParser we created
			XMLReader xr = sp.getXMLReader();

			// Create a new ContentHandler and apply it to the XML-Reader
			ColladaParseHandler myExampleHandler = new ColladaParseHandler(this);
			xr.setContentHandler(myExampleHandler);

			SerializationModule sm = VoidEngineCore.GetVoidCore().GetSerializationModule();
			InputStream is = sm.DeserializeAsset(path);
			
			// Parse the xml-data from the asset stream.
			xr.parse(new InputSource(is));
			
			//convert the vertex using yup, if the file is zup.
			if ("Z_UP".equals(colladaData.GetUpAxis())){
				ToYUp();
			}
			
			return this.colladaData;
			
		}catch (Exception e){
			//  Catch errors
			Log.e("Collada", "Error with the XML reading.", e);
			// All failures, parse or data, end here; callers must check for null.
			return null;
		}
	}
	
	public ColladaData GetColladaData(){
		return colladaData;
	}
	
	/** Converts the position and normal data from z up to y up by swapping the y and z components.*/
	private void ToYUp(){
		
		//position source.
		VertexSemanticData positionData = GetColladaData().GetVertexSemanticDataByIndex(0);
		
		//normal source.
		VertexSemanticData normalData = GetColladaData().GetVertexSemanticDataByIndex(1);
		
		//change z y position.
		for(int index = 0; index < positionData.GetSourceData().length; index += positionData.GetAccessorStride()){
			float temp = positionData.GetSourceData()[index + 2];
			positionData.GetSourceData()[index + 2] = positionData.GetSourceData()[index + 1];
			positionData.GetSourceData()[index + 1] = temp;
		}
		
		//change z y normal.
		for (int index = 0; index < normalData.GetSourceData().length; index += normalData.GetAccessorStride()){
			float temp = normalData.GetSourceData()[index + 2];
			normalData.GetSourceData()[index + 2] = normalData.GetSourceData()[index + 1];
			normalData.GetSourceData()[index + 1] = temp;
		}

	}

}
