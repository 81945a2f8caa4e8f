/*
 * Loads a font atlas into one prototype Glyph per character, each owning a textured quad mesh, and
 * hands out per-use copies of those prototypes through a pool keyed by character. Lookups by
 * character rely on prototype i holding the character FIRSTCHAR + i, so the index is the character
 * minus '!'. Callers test a character with CharacterExists, take a copy with CheckOutGlyph and
 * give it back with CheckInGlyph. Destroy releases the atlas material, the prototype meshes and
 * the meshes of glyphs sitting free in the pools; the space character has no glyph and is measured
 * by SpaceAdvance.
 */
package com.talvebex.voidengine.runtime_resource_manager;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.Pool;
import com.talvebex.voidengine.math.MathHelper;
import com.talvebex.voidengine.mesh.MeshSubset;
import com.talvebex.voidengine.mesh.VertexArray;
import com.talvebex.voidengine.mesh.VoidMesh;
import com.talvebex.voidengine.sprite.TextureRegion;

import java.util.HashMap;
import java.util.UUID;

public class BitmapFont extends RRMResource {
	/**
	 * One-slot argument array reused by every CheckOutGlyph call; the pool factory reads the
	 * character from slot 0.
	 */
	private Object[] poolArgs = new Object[1];
	public class Glyph {
		private VoidMesh quadMesh;
		public final TextureRegion TextureRegion;
		public final char CharKey;
		public final float Width;
		public final float Height;
		public final float OffsetY;
		/**
		 * Builds the quad for one atlas rectangle. The mesh handle joins the atlas material name
		 * with x, y, width and height. Geometry is only added when the registered mesh has no
		 * subsets yet, so a mesh that already holds a subset is used as it is.
		 */
		public Glyph(UUID materialID, int x, int y, int glyphWidth, int glyphHeight
			, char charKey, int glyphOffsetY)
		{
			CharKey = charKey;
			RuntimeResourceManager rrm = VoidEngineCore.GetVoidCore().GetRuntimeResourceManager();
			Material atlasMaterial = rrm.GetMaterialByID(materialID);
			String rrmHandle = atlasMaterial.GetResourceName()+"_TextSprite_"+x+"_"+y+"_"+glyphWidth+"_"+glyphHeight;
			quadMesh = rrm.RegisterMesh(rrmHandle);
			TextureRegion = new TextureRegion(atlasMaterial.GetTextures()[0],x,y,glyphWidth,glyphHeight);
			Height = glyphHeight;
			Width = glyphWidth;
			OffsetY = glyphOffsetY;
			if(quadMesh.GetSubsetCount()==0) {
				float quadWidthM = MathHelper.CentimetersToMeters(glyphWidth);
				float quadHeightM = MathHelper.CentimetersToMeters(glyphHeight);
				float[] quadPositions = new float[18];
				float[] quadNormals=null;
				float[]quadColors = new float[24];
				// Room for two UV sets; the loop below fills one per atlas texture.
				float[][] quadTexCoordsArray = new float[2][];
				/*Draw down and to the right.*/
				quadPositions[0] = 0.0f;
				// Six vertices of two triangles, three floats each: (0,-h),(w,0),(0,0) and
				// (0,-h),(w,-h),(w,0). The origin sits at the quad's top-left corner and the quad
				// grows right and down.
				quadPositions[1] = -quadHeightM;
				quadPositions[2] = 0.0f;
				quadPositions[3] = quadWidthM;
				quadPositions[4] = 0.0f;
				quadPositions[5] = 0.0f;
				quadPositions[6] = 0.0f;
				quadPositions[7] = 0.0f;
				quadPositions[8] = 0.0f;
				
				quadPositions[9] = 0.0f;
				quadPositions[10] = -quadHeightM;
				quadPositions[11] = 0.0f;
				quadPositions[12] = quadWidthM;
				quadPositions[13] = -quadHeightM;
				quadPositions[14] = 0.0f;
				quadPositions[15] = quadWidthM;
				quadPositions[16] = 0.0f;
				quadPositions[17] = 0.0f;
			//Normals are only needed when lighting is enabled.
			if(VoidEngineCore.GetVoidCore().GetRenderModule().LightingEnabled()) {
				quadNormals = new float[18];
				System.arraycopy(new float[] { 
						0.0f,0.0f,1.0f
						,0.0f,0.0f,1.0f
						,0.0f,0.0f,1.0f
						
						,0.0f,0.0f,1.0f
						,0.0f,0.0f,1.0f
						,0.0f,0.0f,1.0f
					},0,quadNormals,0,18);
			}
			for(int i = 0; i < atlasMaterial.GetTextureCount(); i++) {
				quadTexCoordsArray[i]=new float[12];
				// UVs follow the vertex order above: U1 pairs with x 0, U2 with x w, V2 with the
				// bottom edge -h and V1 with the top edge 0.
				quadTexCoordsArray[i][0] = TextureRegion.GetU1Coord();
				quadTexCoordsArray[i][1] = TextureRegion.GetV2Coord();
				quadTexCoordsArray[i][2] = TextureRegion.GetU2Coord();
				quadTexCoordsArray[i][3] = TextureRegion.GetV1Coord();
				quadTexCoordsArray[i][4] = TextureRegion.GetU1Coord();
				quadTexCoordsArray[i][5] = TextureRegion.GetV1Coord();
				quadTexCoordsArray[i][6] = TextureRegion.GetU1Coord();
				quadTexCoordsArray[i][7] = TextureRegion.GetV2Coord();
				quadTexCoordsArray[i][8] = TextureRegion.GetU2Coord();
				quadTexCoordsArray[i][9] = TextureRegion.GetV2Coord();
				quadTexCoordsArray[i][10] = TextureRegion.GetU2Coord();
				quadTexCoordsArray[i][11] = TextureRegion.GetV1Coord();
			}
			// Four components for each of six vertices, 24 floats, all set to 1.
			quadColors[0]=1.0f;quadColors[1]=1.0f;quadColors[2]=1.0f; quadColors[3]=1.0f;
			quadColors[4]=1.0f;quadColors[5]=1.0f;quadColors[6]=1.0f; quadColors[7]=1.0f;
			quadColors[8]=1.0f;quadColors[9]=1.0f;quadColors[10]=1.0f; quadColors[11]=1.0f;
			
			quadColors[12]=1.0f;quadColors[13]=1.0f;quadColors[14]=1.0f; quadColors[15]=1.0f;
			quadColors[16]=1.0f;quadColors[17]=1.0f;quadColors[18]=1.0f; quadColors[19]=1.0f;
			quadColors[20]=1.0f;quadColors[21]=1.0f;quadColors[22]=1.0f; quadColors[23]=1.0f;
			VertexArray vertices = new VertexArray(4, quadPositions, quadNormals, quadTexCoordsArray, quadColors, null
				        , null);
			MeshSubset subset = new MeshSubset(vertices);
			quadMesh.AddSubset(subset);
			// Slot 0 is the subset just added, the only one in this mesh.
			quadMesh.BindMaterialToSlot(0, materialID);
			}
		}
		/**
		 * Copy used by the pool. It clones the prototype's mesh so each checked-out glyph has its
		 * own mesh, while the TextureRegion object is shared with the prototype.
		 */
		public Glyph(Glyph rhsGlyph) {
			CharKey = rhsGlyph.CharKey;
			quadMesh = rhsGlyph.GetQuadMesh().Clone();
			Width = rhsGlyph.Width;
			Height = rhsGlyph.Height;
			TextureRegion = rhsGlyph.TextureRegion;
			OffsetY = rhsGlyph.OffsetY;
		}
		public VoidMesh GetQuadMesh() { return quadMesh; }
	}
	private static final char FIRSTCHAR = '!';
	private HashMap<Character,Pool<Glyph>> glyphPool;
	private Glyph[] glyphs;
	private UUID atlasMaterialID;
	public final float RowAdvance;
	public final float SpaceAdvance;
	public BitmapFont(
		String name
		,String rrmHandle
		,int glyphCount
		,int x[]
		, int y[]
		, int w[]
		, int h[]
		, int rowAdvance
		, int spaceAdvance
		, UUID atlasMaterialID
		, char glyphCharKey[]
		, int glyphOffsetY[])
		
	{
		super(name,rrmHandle);
		this.atlasMaterialID=atlasMaterialID;
		glyphPool = new HashMap<Character,Pool<Glyph>>(); 
		//Lua code is only CM.
		RowAdvance = MathHelper.CentimetersToMeters(rowAdvance);
		SpaceAdvance = MathHelper.CentimetersToMeters(spaceAdvance);
		// Creates a pool object by copying the prototype at index character - '!'; for 'A' that is
		// 65 - 33 = 32.
		Pool.PoolObjectFactory<Glyph> glyphFactory = new Pool.PoolObjectFactory<Glyph>() {
			@Override
			public Glyph CreateObject(Object[] args) {
				char currentGlyphKey = (char)args[0];
				int currentGlyphIndex= currentGlyphKey-FIRSTCHAR;
				return new Glyph(glyphs[currentGlyphIndex]);
			}
		};
		glyphs=new Glyph[glyphCount];
		// Each glyph gets its own pool keyed by its character, so a duplicate character in the
		// input replaces the earlier pool.
		for(int i = 0; i < glyphCount; i++) {
			glyphs[i] = new Glyph(this.atlasMaterialID		
									,x[i]
									,y[i]
									,w[i]
									,h[i]
									,glyphCharKey[i]
									,glyphOffsetY[i]);
			glyphPool.put(glyphCharKey[i],new Pool<Glyph>(glyphFactory, 10));
		}
	}
	/*Use this only if the character exists.
	 'CharacterExists' MUST be called first.*/
	public Glyph CheckOutGlyph(char character) {
		// The pool for the character supplies the glyph and receives the character so the factory
		// can pick the prototype. Space has no pool because FontManager leaves it out of the glyph
		// list.
		poolArgs[0] = (char)character;
		Glyph glyph = glyphPool.get((char)character).NewObject(poolArgs);
		return glyph;
	}
	public void CheckInGlyph(Glyph glyph) {
		// The glyph goes back to the pool for its own CharKey.
		glyphPool.get(glyph.CharKey).Free(glyph);
	}
	public int GetGlyphCount() { return glyphs.length; }
	public float GetGlyphHeightInMeters(char character) { 
		float f;
		// Space has no glyph, so both the width and the height of ' ' report SpaceAdvance, which
		// is already in meters.
		if(character==' ') { f=SpaceAdvance; }
		else {
			int charCodeIndex = character-FIRSTCHAR;
			// Glyph sizes are stored in the centimeter units of the font script, so dividing by
			// 100 gives meters: a glyph 32 high gives 0.32.
			f = glyphs[charCodeIndex].Height/100.0f; 
		} 
		return f;
	}
	public float GetGlyphWidthInMeters(char character) { 
		float f;
		if(character==' ') { f=SpaceAdvance; }
		else {
			int charCodeIndex = character-FIRSTCHAR;
			f = glyphs[charCodeIndex].Width/100.0f; 
		}
		return f;
	}
	public float GetGlyphHeightInCM(char character) { 
		float f;
		if(character==' '){
			// SpaceAdvance is held in meters, so it is converted back for the centimeter getters.
			f = MathHelper.MetersToCentimeters(SpaceAdvance);
		} else {
			int charCodeIndex = character-FIRSTCHAR;
			f = glyphs[charCodeIndex].Height; 
		} 
		return f;
	}
	public float GetGlyphWidthInCM(char character) { 
		float f;
		if(character==' '){
			f = MathHelper.MetersToCentimeters(SpaceAdvance);
		} else {
			int charCodeIndex = character-FIRSTCHAR;
			f = glyphs[charCodeIndex].Width; 
		}
		return f;
	}
	public final Glyph GetGlyph(char character) { 
		int charCodeIndex = character-FIRSTCHAR;
		// Unlike the size getters, this one checks the index range and returns null for characters
		// outside the glyph table.
		if(charCodeIndex < 0 || charCodeIndex >= glyphs.length) 
			return null;
		else 
			return glyphs[charCodeIndex]; 
	}
	public boolean CharacterExists(char character) { 
		// Checks the pool map rather than the glyph array, so the answer follows the characters
		// that were actually loaded.
		return glyphPool.containsKey(character); 
	}
	public void Destroy() {
		RuntimeResourceManager rrm = VoidEngineCore.GetVoidCore().GetRuntimeResourceManager();
		// The font gives up its use of the atlas material before its meshes are released.
		rrm.ReleaseMaterial(atlasMaterialID);
		int numGlyphs = this.glyphs.length;
		int i; 
		for(i = 0; i < numGlyphs; i++) {
			rrm.ReleaseMesh(this.glyphs[i].GetQuadMesh());
		}
		// Only glyphs sitting free in a pool are reached here; GetFreeObjects is read again on
		// each step.
		for(Pool<Glyph> glyphPool : this.glyphPool.values()) {
			int numFreeGlyphs = glyphPool.GetFreeObjects().size();
			for(int j = 0; j < numFreeGlyphs; j++)
				rrm.ReleaseMesh(glyphPool.GetFreeObjects().get(j).GetQuadMesh());
		}
	}
	
}
