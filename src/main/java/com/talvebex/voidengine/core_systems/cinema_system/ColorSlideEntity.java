/*
 * Builds a slide entity that shows one flat colored quad filling the screen. The constructor
 * copies the sound, music and duration from the ColorSlideNode and takes the fade duration
 * separately. It then puts one polygon of six vertices, two triangles, into a primitive the entity
 * owns. All vertices face +Z and carry the node's color.
 */
package com.talvebex.voidengine.core_systems.cinema_system;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_modules.RenderModule;
import com.talvebex.voidengine.math.MathHelper;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.mesh.MetaVertex;
import com.talvebex.voidengine.mesh.Polygon;
import com.talvebex.voidengine.mesh.PrimitivePolygon;

/**
 * Used to define a {@code color slide} node entity for creating slide cinematics.
 * @see SlideCinematic
 */
final class ColorSlideEntity extends SlideEntity{
	
	/**
	 * The node's Color is used both as the primitive tint and as each vertex color, so both follow
	 * one value.
	 */
	public ColorSlideEntity(float fadeToDuration, ColorSlideNode colorSlideNode){
		super.SetName("ColorSlide");
		super.SetSoundName(colorSlideNode.Sound);
		super.SetMusicName(colorSlideNode.Music);
		super.SetDuration(colorSlideNode.Duration);
		super.SetFadeToDuration(fadeToDuration);

		// The entity internally owns a primitive
		PrimitivePolygon colorSlidePolyPrimitive =  super.UsePolygonPrimitives("ColorSlideQuad");
		// One polygon is added here, and index 0 is the slot that InsertPolygon fills at the end.
		colorSlidePolyPrimitive.AddPolygons(1);
		colorSlidePolyPrimitive.Tint.Set(colorSlideNode.Color);
		
		Polygon colorSlidePoly = new Polygon();
		colorSlidePoly.AddVertex(6, 9);
		
		RenderModule rm = VoidEngineCore.GetVoidCore().GetRenderModule();
		
		// The quad's size comes from the render module's screen size passed through
		// CentimetersToMeters. Each vertex sits half a dimension from the origin, so a width of 2
		// gives x from -1 to 1.
		float height = MathHelper.CentimetersToMeters( rm.GetScreenHeight() );
		float width = MathHelper.CentimetersToMeters( rm.GetScreenWidth() );
		
		// First triangle of quad
		MetaVertex v0 = new MetaVertex(new Vector3(-width * 0.5f, 0.5f * height, 0.0f), new Vector3( 0.0f, 0.0f, 1.0f), colorSlideNode.Color);
		MetaVertex v1 = new MetaVertex(new Vector3(-width * 0.5f, -height * 0.5f, 0.0f), new Vector3(0.0f, 0.0f, 1.0f), colorSlideNode.Color);
		MetaVertex v2 = new MetaVertex(new Vector3(0.5f * width, -height * 0.5f, 0.0f), new Vector3(0.0f, 0.0f, 1.0f), colorSlideNode.Color);
		// Second triangle
		MetaVertex v3 = new MetaVertex(new Vector3(0.5f * width, -height * 0.5f, 0.0f), new Vector3(0.0f, 0.0f, 1.0f), colorSlideNode.Color);
		MetaVertex v4 = new MetaVertex(new Vector3(0.5f * width, 0.5f * height, 0.0f), new Vector3(0.0f, 0.0f, 1.0f), colorSlideNode.Color);
		MetaVertex v5 = new MetaVertex(new Vector3(-width * 0.5f, 0.5f * height, 0.0f), new Vector3(0.0f, 0.0f, 1.0f), colorSlideNode.Color);
		
		// Insertion order makes the triangles (v0,v1,v2) and (v3,v4,v5). Since v3 equals v2 and v5
		// equals v0, they share the top-left to bottom-right diagonal.
		colorSlidePoly.InsertVertex(0, v0);
		colorSlidePoly.InsertVertex(1, v1);
		colorSlidePoly.InsertVertex(2, v2);
		colorSlidePoly.InsertVertex(3, v3);
		colorSlidePoly.InsertVertex(4, v4);
		colorSlidePoly.InsertVertex(5, v5);
		
		colorSlidePoly.SetMaterial("M:Primitive:Materials/PrimitiveMaterials.lua");
		
		// Insert quad into entity primitive
		colorSlidePolyPrimitive.InsertPolygon(0, colorSlidePoly);
	}
}
