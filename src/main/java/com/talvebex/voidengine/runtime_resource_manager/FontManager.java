/*
 * Caches BitmapFont objects by script pathname, with reference counting. AddBitmapFont either
 * raises the count of a cached font, or runs the pathname's Lua script, reads the glyph table and
 * the atlas image name, registers the atlas material and builds a new font whose count starts at
 * one. ReleaseBitmapFont lowers the count and, at zero, destroys the font and drops it from the
 * cache. Each AddBitmapFont that returns a font is meant to be matched by one ReleaseBitmapFont.
 */
package com.talvebex.voidengine.runtime_resource_manager;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_modules.LuaScriptModule;
import com.talvebex.voidengine.core_systems.LogSystem;

import java.util.HashMap;
import java.util.UUID;

import org.luaj.vm2.LuaValue;

public class FontManager{
	private HashMap<String,BitmapFont> bitmapFontRegistry;
	public FontManager(){
		bitmapFontRegistry = new HashMap<String,BitmapFont>();
		if(LogSystem.Enabled)
			VoidEngineCore.GetVoidCore().GetLogSystem().Log( LogSystem.Channel.Info
											, "FontManager"
											, "Initialized.");
	}
	public BitmapFont AddBitmapFont(String pathname) {
		BitmapFont newBitmapFont;
		if(bitmapFontRegistry.containsKey(pathname)) {
			newBitmapFont = bitmapFontRegistry.get(pathname);
			newBitmapFont.IncrementRefCount();
			if(LogSystem.Enabled)
				VoidEngineCore.GetVoidCore().GetLogSystem()
				.Log(LogSystem.Channel.Info		
						,"FontManager"
						,"Instancing " + newBitmapFont.GetResourceName() + ". Refcount: "+newBitmapFont.GetRefCount());
		} 
		else {
			try {
				LuaScriptModule luaScriptModule =
					VoidEngineCore.GetVoidCore()
					.GetLuaScriptModule();
				LuaValue luaGlobals =
					luaScriptModule
						.RunCacheScript(pathname);//pathname = rrmHandle
				LuaValue tblDescription = luaGlobals.get("description");
				String family = tblDescription.get("family").tojstring();
				String style = tblDescription.get("style").tojstring();
				String size = tblDescription.get("size").tojstring();
				// A description with family Sans, style Bold and size 16 gives the name
				// "Sans-Bold-16".
				String resourceName = family+"-"+style+"-"+size;
				LuaValue tblChars = luaGlobals.get("chars");
				// Lua tables are 1-based and entry 1 is the space, so 95 entries give 94 glyphs,
				// read from indices 2 to 95.
				int glyphCount = tblChars.getn().toint() - 1; //The space entry is not a glyph.
				int[] glyphX = new int[glyphCount];
				int[] glyphY = new int[glyphCount];
				int[] glyphWidth = new int[glyphCount];
				int[] glyphHeight = new int[glyphCount];
				char[] glyphCharKey = new char[glyphCount];
				int[] glyphOffsetY = new int[glyphCount];
				for(int i = 0; i < glyphCount; i++){
					LuaValue tblChar = tblChars.get(i + 2); //Skip [1], the space entry.
					glyphX[i]=tblChar.get("x").toint();
					glyphY[i]=tblChar.get("y").toint();
					glyphWidth[i]=tblChar.get("w").toint();
					glyphHeight[i]=tblChar.get("h").toint();
					// Only the first character of each char string is kept.
					glyphCharKey[i]=tblChar.get("char").tojstring().charAt(0);
					glyphOffsetY[i]=tblChar.get("oy").toint(); 
					
				}
				int spaceAdvance = tblChars.get(1).get("width").toint();//' ' is element 1 for all my AngelCode-based glyph rect files.
				int rowAdvance = luaGlobals.get("height").toint();
				String materialMacro = luaGlobals.get("texture").get("file").tojstring(); //The name of the image.
				RuntimeResourceManager rrm = VoidEngineCore.GetVoidCore().GetRuntimeResourceManager();
				// The material is registered before the font is built; the font keeps the ID and
				// releases the material in Destroy.
				UUID atlasMaterialID = rrm.RegisterMaterial(materialMacro);
				newBitmapFont = new BitmapFont(resourceName
												,pathname
												,glyphCount
												,glyphX
												,glyphY
												,glyphWidth
												,glyphHeight
												,rowAdvance
												,spaceAdvance
												,atlasMaterialID
												,glyphCharKey
												,glyphOffsetY);
				// A fresh font starts at refcount one for this caller.
				newBitmapFont.IncrementRefCount();
				if(LogSystem.Enabled) 
					VoidEngineCore.GetVoidCore().GetLogSystem().Log( LogSystem.Channel.Info
						, "FontManager"
						, "BitmapFont " + newBitmapFont.GetResourceName() +
						" loaded. RefCount: " + newBitmapFont.GetRefCount());
				// The font is cached only once it is fully built, so a failed load leaves no
				// entry.
				bitmapFontRegistry.put(pathname, newBitmapFont);
			} catch(RuntimeException e) {
				// LuaJ reports script errors and indexing of missing tables as LuaError, a
				// RuntimeException, so those failures land here and the caller gets null.
				LogSystem logSystem = VoidEngineCore.GetVoidCore()
					.GetLogSystem();
				logSystem.Log(LogSystem.Channel.Error
					,"FontManager"
					,"Error loading bitmap font script: "+pathname);
				logSystem.Log(LogSystem.Channel.Error
					,"FontManager"
					, "Error message: " + e);
				e.printStackTrace();
				newBitmapFont = null;
			}
		}                                                                     
		return newBitmapFont;
	}
	public BitmapFont GetBitmapFont(String rrmHandle) { 
		return bitmapFontRegistry.containsKey(rrmHandle)?bitmapFontRegistry.get(rrmHandle):null;
	}
	public void ReleaseBitmapFont(BitmapFont bitmapFont) {
		bitmapFont.DecrementRefCount();
		if(LogSystem.Enabled) 
			VoidEngineCore.GetVoidCore().GetLogSystem().Log( LogSystem.Channel.Info
				, "FontManager"
				, "Font resource refcount decremented. Refcount:  " + bitmapFont.GetRefCount());
		if(bitmapFont.GetRefCount() == 0) {
			VoidEngineCore.GetVoidCore().GetLogSystem().Log( LogSystem.Channel.Info
					, "FontManager"
					, "Refcount 0. Disposing bitmap font resource: "
					+bitmapFont.GetResourceName());
			bitmapFont.Destroy();
			// The font was stored under the pathname it was given as its rrm handle, so that
			// handle removes it.
			bitmapFontRegistry.remove(bitmapFont.GetRRMHandle());
		}
	}						
}
