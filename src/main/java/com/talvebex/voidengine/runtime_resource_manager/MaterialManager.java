/*
 * Keeps a registry of rendering materials, each reachable both by the string it was built from and
 * by a UUID, and tracks the one material currently bound. AddMaterial(String) either instances an
 * already registered material, re-registering its textures and shader and raising its refcount, or
 * builds a new one from a Lua material script or an inline "IM" macro, getting textures and shader
 * programs from the engine's RuntimeResourceManager. The byte-array overload builds a one-texture
 * material from raw pixel data. Release lowers a material's refcount and removes it from both maps
 * when the count reaches zero. BindMaterialByID, UnbindMaterial and IsBinded all work on the
 * single activeMaterial field, which loading a new material from a macro clears first.
 */
package com.talvebex.voidengine.runtime_resource_manager;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_modules.LuaScriptModule;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.utility.Color;
import com.talvebex.voidengine.utility.FilePath;
import com.talvebex.voidengine.utility.LightingMaterial;
import com.talvebex.voidengine.utility.Macro;
import com.talvebex.voidengine.utility.SQT;

import java.util.Collection;
import java.util.HashMap;
import java.util.UUID;

import org.luaj.vm2.LuaValue;

/**
 * Runtime module that manages lifespan of a collection of materials.
 */
public class MaterialManager {

    //Materials by RRM handle (material macro)
    //Exclusively for internal use to perform translation between unique UUID of material and RRMH
    private HashMap<String, Material> materialRegistryByRRMH = new HashMap<String, Material>();

    //Register of all materials
    private HashMap<UUID, Material> materialRegistryByID = new HashMap<UUID, Material>();

    //Currently binded material
    private Material activeMaterial;

    /**
     * Constructor for the material manager.
     */
    public MaterialManager() {
        // Only logs; both registries start empty and no material is bound until BindMaterialByID
        // is called.
        if (LogSystem.Enabled)
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Material manager initialized");
    }


    /**
     * Creates a material object using textures and shader program specified in a material script or inline macro.
     * Allows another engine module to leverage material attached animations and multitexturing features of
     * this module.
     *
     * @param strMaterialMacro Name of material in RRM or filename of material script macro.
     * @return UUID of newly created material.
     */
    public UUID AddMaterial(String strMaterialMacro) {

        // Stays null unless a builder branch finishes, and the null check after the try block uses
        // that to decide whether anything gets registered.
        Material newMaterial;

        //Request material from material manager if material is already registered.
        if (materialRegistryByRRMH.containsKey(strMaterialMacro)) {
            Material instanceMaterial;
            // Cache hit: the exact macro string was registered before, so no parsing or script
            // loading happens and the existing Material object is shared by every caller that
            // passed the same string.
            instanceMaterial = materialRegistryByRRMH.get(strMaterialMacro);

            if (LogSystem.Enabled)
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Material Manager", "Instancing material '" + instanceMaterial.GetResourceName() + "'.");

            Texture texture;

            //Using refrence to base material, instance all associated textures, shader programs
            if (instanceMaterial.GetTextureCount() > 0) {
                // A material built without a texture list reports no textures here, so it skips
                // this loop entirely.
                int numTextures = instanceMaterial.GetTextureCount();
                //Instance all texture resources:
                for (int i = 0; i < numTextures; i++) {
                    texture = instanceMaterial.GetTextures()[i];
                    // Registers each contained texture again by its own resource handle, so the
                    // texture's registrations stay in step with the material's instance count; the
                    // log line afterwards prints the texture's resulting refcount.
                    VoidEngineCore.GetVoidCore().GetRuntimeResourceManager().RegisterTexture(texture.GetRRMHandle());

                    if (LogSystem.Enabled)
                        VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Material: " + texture.GetResourceName(), "Contained texture resource '" + texture.GetResourceName() + "' instanced. Refcount: " + texture.GetRefCount());

                }
            }

            //Instance shader program resource
            if (instanceMaterial.GetShader() != null) {
                // The shader is null when shaders were off at load time or the macro named none,
                // so only materials that actually hold a program register it again.
                VoidEngineCore.GetVoidCore().GetRuntimeResourceManager().RegisterShaderProgram(instanceMaterial.GetShader().GetRRMHandle());

                if (LogSystem.Enabled)
                    VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Material: " + instanceMaterial.GetShader().GetResourceName(), "Contained GLSL Shader Program resource '" + instanceMaterial.GetShader().GetResourceName() + "' instanced. Refcount: " + instanceMaterial.GetShader().GetRefCount());
            }

            //Found the material, incrementing refcount and return its UUID.
            instanceMaterial.IncrementRefCount();

            if (LogSystem.Enabled)
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Material Manager", "Material instanced. RefCount: " + instanceMaterial.GetRefCount());

            // Same Material as instanceMaterial, so callers instancing one macro string repeatedly
            // all receive the same UUID.
            return materialRegistryByRRMH.get(strMaterialMacro).GetMaterialID();
        } else {
            //Material not registered, Load object.

            newMaterial = null;

            RuntimeResourceManager rrm = VoidEngineCore.GetVoidCore().GetRuntimeResourceManager();
            // Argument layout depends on the macro name: for script materials argument 0 is the
            // material's name and argument 1 the script file; "IM" macros carry keyword-led groups
            // instead.
            Macro materialMacro = Macro.MacroFromString(strMaterialMacro);

            Texture[] textures;
            int[] blendFunctions;
            TextureAnimator[] textureAnimators;
            LightingMaterial lm;
            GLSLProgram shaderProgram;

            String extension;

            try {

                // Loading from a macro leaves no material bound afterwards; the previous active
                // material is unbound and activeMaterial is cleared before any resource is
                // created.
                UnbindMaterial();

                // The macro name chooses the builder: "IM" (any case) builds inline from the
                // macro's own arguments, every other name is treated as a reference into a Lua
                // material script.
                if (!materialMacro.GetMacroName().equalsIgnoreCase("IM")) {

                    if (LogSystem.Enabled)
                        VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Material Manager", "Loading material '" + materialMacro.GetMacroArg(0) + "' from material script '" + materialMacro.GetMacroArg(1) + "'");

                    //Check LUA extension,
                    //Cache load LUA scripts.
                    extension = FilePath.GetExtension(materialMacro.GetMacroArg(1));

                    // GetExtension's result is compared with the dot included, so only a file
                    // ending in .lua (any case) is accepted; any other extension returns null
                    // before the script runs or anything is registered.
                    if (!extension.equalsIgnoreCase(".lua")) {
                        //Invalid extension, abort.
                        VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Warning, "MaterialManager", "Material of name '" + materialMacro.GetMacroName() + "' has a unrecognized extension. Material scripts are LUA scrupts, extension" +
                                "should be .lua. Aborted material.");
                        return null;
                    } else {
                        // The script is run through the module's cache, and its
                        // VoidMaterial.CommitedObjects table is searched for an entry whose Name
                        // matches argument 0.
                        LuaScriptModule lua;
                        LuaValue commitedMaterials;
                        LuaValue luaMaterial;
                        int numCommitedMaterials;

                        //Get LUA script module
                        lua = VoidEngineCore.GetVoidCore().GetLuaScriptModule();

                        //Load script
                        commitedMaterials = lua.RunCacheScript(materialMacro.GetMacroArg(1));

                        //Get Commited objects table from global VoidMaterial table
                        commitedMaterials = commitedMaterials.get("VoidMaterial").get("CommitedObjects");

                        // Stays null when no entry matches, which the check below turns into a
                        // null return.
                        luaMaterial = null;
                        String materialName;

                        //Traverse through list and find material
                        numCommitedMaterials = commitedMaterials.getn().toint();
                        // Lua tables are 1-based, hence get(i + 1); the name match ignores case
                        // and the first matching entry wins, so a later duplicate name in the same
                        // script is never reached.
                        for (int i = 0; i < numCommitedMaterials; i++) {
                            materialName = commitedMaterials.get(i + 1).get("Name").tojstring();
                            if (materialName.equalsIgnoreCase(materialMacro.GetMacroArg(0))) {
                                //Found material
                                luaMaterial = commitedMaterials.get(i + 1);
                                break;
                            }
                        }

                        // Returning here happens before any texture or shader registration, so a
                        // missing name leaves the resource manager untouched.
                        if (luaMaterial == null) {
                            //Invalid macro, material not found
                            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Warning, "MaterialManager", "Material of name '" + materialMacro.GetMacroArg(0) + "' not found in material script '" + materialMacro.GetMacroArg(1) + "'. Aborted material.");
                            return null;
                        }

                        LuaValue textureMapTable;

                        int textureMapCount;
                        int mapIndex;
                        float duration;
                        int playbackMode;

                        String texturePathname;

                        // When the entry has no TextureMapTable these stay null and the Material
                        // is built with no texture arrays at all.
                        textures = null;
                        blendFunctions = null;
                        textureAnimators = null;

                        //Create textures and texture transform animations using textures required by material
                        //Locate TextureMap and store
                        textureMapTable = luaMaterial.get("TextureMapTable");
                        // TextureMapTable is a Lua array of tables; with three entries, for
                        // example, all three arrays get length 3 and slot k is filled from Lua
                        // index k + 1.
                        if (!(textureMapTable.isnil())) {

                            //Read information about texture map
                            textureMapCount = textureMapTable.getn().toint();

                            //Allocate textures and blendfunctions array
                            textures = new Texture[textureMapCount];
                            // The arrays are parallel: index k of textures, blendFunctions and
                            // textureAnimators all describe the same texture map.
                            blendFunctions = new int[textureMapCount];
                            textureAnimators = new TextureAnimator[textureMapCount];


                            //For every texture used in the material:
                            //Register texture and associated objects.s
                            for (mapIndex = 0; mapIndex < textureMapCount; mapIndex++) {
                                //Get local texture name
                                texturePathname = textureMapTable.get(mapIndex + 1).get("TexturePathname").tojstring();

                                //Get blend function ( convert from lua keyword to internal index )
                                blendFunctions[mapIndex] = EvaluateBlendFunction(textureMapTable.get(mapIndex + 1).get("BlendFunction").tojstring());

                                //Register texture
                                textures[mapIndex] = rrm.RegisterTexture(texturePathname);

                                //Create texture animator for current texture
                                textureAnimators[mapIndex] = new TextureAnimator();

                                //Register transform animation:
                                if (!(luaMaterial.get("TransformAnimator").isnil())) {

                                    //Get lua table containing tranformation data
                                    LuaValue taTable = luaMaterial.get("TransformAnimator").get(mapIndex + 1);

                                    //Read data from lua table
                                    SQT srcTransform;
                                    SQT dstTransform;
                                    Vector3 srcT;
                                    Vector3 dstT;
                                    Vector3 srcS;
                                    Vector3 dstS;
                                    Vector3 zAxis;
                                    float srcAngle;
                                    float dstAngle;

                                    //Read data
                                    duration = taTable.get("Duration").tofloat();
                                    // The TransformAnimator table is read at the same index as the
                                    // texture map, so its entry k + 1 animates texture k; without
                                    // a TransformAnimator table each texture keeps a freshly
                                    // constructed animator with no transformation animation set.
                                    playbackMode = taTable.get("PlaybackMode").toint();

                                    // Translations are given in Lua as two-element arrays {u, v};
                                    // z is fixed at 0 because texture coordinates are
                                    // two-dimensional.
                                    srcT = new Vector3(taTable.get("SrcTranslation").get(1).tofloat(), taTable.get("SrcTranslation").get(2).tofloat(), 0);
                                    dstT = new Vector3(taTable.get("DstTranslation").get(1).tofloat(), taTable.get("DstTranslation").get(2).tofloat(), 0);

                                    // A single number per endpoint; rotation happens about the z
                                    // axis built below, which turns the texture within the U-V
                                    // plane.
                                    srcAngle = (float) (taTable.get("SrcRotation").tofloat());
                                    dstAngle = (float) (taTable.get("DstRotation").tofloat());

                                    // Scale z is fixed at 1 so the unused third axis is left
                                    // unscaled.
                                    srcS = new Vector3(taTable.get("SrcScale").get(1).tofloat(), taTable.get("SrcScale").get(2).tofloat(), 1);
                                    dstS = new Vector3(taTable.get("DstScale").get(1).tofloat(), taTable.get("DstScale").get(2).tofloat(), 1);

                                    //Z axis of rotation is z-axis, rotates in U-V plane
                                    zAxis = new Vector3(0, 0, 1);

                                    //Create SQT's
                                    srcTransform = new SQT(srcS, srcAngle, zAxis, srcT);
                                    // Both endpoints share the same z rotation axis, so only
                                    // scale, angle and translation differ between the source and
                                    // destination transforms.
                                    dstTransform = new SQT(dstS, dstAngle, zAxis, dstT);

                                    // Duration and playback mode are passed to the animator
                                    // unchanged from the script.
                                    textureAnimators[mapIndex].SetTransformationAnimation(srcTransform, dstTransform, duration, playbackMode);
                                }
                            }


                        }

                        //Get lighting materials data
                        Color diffuseColor;
                        Color ambientColor;
                        Color specularColor;
                        Color emissiveColor;
                        float emissivity;
                        float shininess;

                        //Extract components from LuaValues, create colors:
                        //Lighting materials
                        LuaValue diffuseTable = luaMaterial.get("DiffuseLMTable");
                        // Each lighting table is read as four numeric entries, Lua indices 1 to 4,
                        // passed in that order to the Color constructor; the other three tables
                        // below follow the same layout.
                        diffuseColor = new Color(diffuseTable.get(1).tofloat(), diffuseTable.get(2).tofloat(), diffuseTable.get(3).tofloat(), diffuseTable.get(4).tofloat());

                        LuaValue ambientTable = luaMaterial.get("AmbientLMTable");
                        ambientColor = new Color(ambientTable.get(1).tofloat(), ambientTable.get(2).tofloat(), ambientTable.get(3).tofloat(), ambientTable.get(4).tofloat());

                        LuaValue specularTable = luaMaterial.get("SpecularLMTable");
                        specularColor = new Color(specularTable.get(1).tofloat(), specularTable.get(2).tofloat(), specularTable.get(3).tofloat(), specularTable.get(4).tofloat());

                        LuaValue emissiveTable = luaMaterial.get("EmissiveLMTable");
                        emissiveColor = new Color(emissiveTable.get(1).tofloat(), emissiveTable.get(2).tofloat(), emissiveTable.get(3).tofloat(), emissiveTable.get(4).tofloat());

                        emissivity = luaMaterial.get("Emissivity").tofloat();
                        shininess = luaMaterial.get("Shininess").tofloat();

                        // Decides whether the Shader field is used; the render module reports
                        // whether shaders are in use.
                        boolean usingShader = VoidEngineCore.GetVoidCore().GetRenderModule().UsingShaders();


                        //Register and load shader program
                        String shaderPathname = luaMaterial.get("Shader").tojstring();
                        shaderProgram = null;

                        // In shader mode the named program is registered with the resource
                        // manager; otherwise shaderProgram stays null and the material uses none.
                        if (usingShader) {
                            shaderProgram = rrm.RegisterShaderProgram(shaderPathname);
                        } else {
                            if (shaderPathname != null) {
                                if (LogSystem.Enabled)
                                    VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Warning, "Material Manager", "Ignoring shader '" + shaderPathname + "', fixed function pipeline is in use.");
                            }
                        }


                        lm = new LightingMaterial(diffuseColor, ambientColor, specularColor, emissiveColor, emissivity, shininess);
                        // The material's resource name is argument 0 while its handle is the full
                        // macro string, which is also the key the registry uses below for
                        // instancing.
                        newMaterial = new Material(materialMacro.GetMacroArg(0), strMaterialMacro, textures, blendFunctions, textureAnimators, lm, shaderProgram);


                        if (LogSystem.Enabled)
                            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Material Manager", "Material '" + materialMacro.GetMacroArg(0) + "' loaded from material script '" + materialMacro.GetMacroArg(1) + "'");
                    }
                } else {

                    // Inline macros are parsed by keyword: Textures, LightingMaterial, Emissivity,
                    // Shininess and Shader are each located by name, and any that is missing falls
                    // back to a default.
                    if (LogSystem.Enabled)
                        VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Material Manager", "Creating material from inline material macro '" + strMaterialMacro + "'");

                    textures = null;
                    blendFunctions = null;
                    textureAnimators = null;
                    int texturesOffset;
                    int argIndexOffset;

                    // After the Textures keyword come the texture count and then one pathname per
                    // texture, each optionally followed by a TransformationAnimation group.
                    texturesOffset = materialMacro.GetArgIndexFromArgName("Textures");
                    argIndexOffset = 0;
                    if (texturesOffset != -1) {

                        argIndexOffset++;

                        int textureMapCount;
                        // A count that is not an integer throws NumberFormatException, a
                        // RuntimeException, so the catch below logs it and the method returns
                        // null.
                        textureMapCount = Integer.parseInt(materialMacro.GetMacroArg(texturesOffset + 1));

                        textures = new Texture[textureMapCount];
                        blendFunctions = new int[textureMapCount];
                        textureAnimators = new TextureAnimator[textureMapCount];

                        for (int mapIndex = 0; mapIndex < textureMapCount; mapIndex++) {

                            // Offsets are relative to the Textures keyword: the count sits at +1,
                            // so with no animations the first texture is read at +2, the second at
                            // +3 and so on.
                            argIndexOffset++;

                            //Get local texture name
                            String texturePathname = materialMacro.GetMacroArg(texturesOffset + argIndexOffset);

                            //Inline textures use blend function index 2 (modulate)
                            blendFunctions[mapIndex] = 2;

                            //Register texture
                            textures[mapIndex] = rrm.RegisterTexture(texturePathname);

                            //Create texture animator for current texture
                            textureAnimators[mapIndex] = new TextureAnimator();


                            // Looks one argument past the current texture without consuming it,
                            // and only when that argument exists, so a last texture at the end of
                            // the macro is accepted without an animation.
                            if (texturesOffset + argIndexOffset + 1 < materialMacro.GetArgsCount()) {
                                if (materialMacro.GetMacroArg(texturesOffset + argIndexOffset + 1).equalsIgnoreCase("TransformationAnimation")) {
                                    // Consumes the keyword; the group is 17 arguments long: the
                                    // keyword, duration, playback mode, srcT x y z, dstT x y z,
                                    // src and dst angle, srcS x y z and dstS x y z.
                                    argIndexOffset++;
                                    SQT srcTransform;
                                    SQT dstTransform;
                                    Vector3 zAxis;
                                    Vector3 srcT, srcS;
                                    Vector3 dstT, dstS;

                                    float srcAngle, dstAngle;

                                    //Expected after the keyword: duration, playback mode, srcT (x y z), dstT (x y z),
                                    //src angle, dst angle, srcS (x y z), dstS (x y z); z components are ignored

                                    argIndexOffset++;
                                    float duration = Float.parseFloat(materialMacro.GetMacroArg(texturesOffset + argIndexOffset));

                                    argIndexOffset++;
                                    int playbackMode = Integer.parseInt(materialMacro.GetMacroArg(texturesOffset + argIndexOffset));

                                    srcT = new Vector3();
                                    dstT = new Vector3();

                                    argIndexOffset++;
                                    srcT.X = Float.parseFloat(materialMacro.GetMacroArg(texturesOffset + argIndexOffset));
                                    argIndexOffset++;
                                    srcT.Y = Float.parseFloat(materialMacro.GetMacroArg(texturesOffset + argIndexOffset));
                                    argIndexOffset++;
                                    // The offset is advanced past the z argument without reading
                                    // it; translation z is always 0 whatever the macro says, and
                                    // the same skip happens for dstT, srcS and dstS.
                                    srcT.Z = 0;

                                    argIndexOffset++;
                                    dstT.X = Float.parseFloat(materialMacro.GetMacroArg(texturesOffset + argIndexOffset));
                                    argIndexOffset++;
                                    dstT.Y = Float.parseFloat(materialMacro.GetMacroArg(texturesOffset + argIndexOffset));
                                    argIndexOffset++;
                                    dstT.Z = 0;

                                    argIndexOffset++;
                                    srcAngle = Float.parseFloat(materialMacro.GetMacroArg(texturesOffset + argIndexOffset));
                                    argIndexOffset++;
                                    dstAngle = Float.parseFloat(materialMacro.GetMacroArg(texturesOffset + argIndexOffset));

                                    srcS = new Vector3();
                                    dstS = new Vector3();

                                    argIndexOffset++;
                                    srcS.X = Float.parseFloat(materialMacro.GetMacroArg(texturesOffset + argIndexOffset));
                                    argIndexOffset++;
                                    srcS.Y = Float.parseFloat(materialMacro.GetMacroArg(texturesOffset + argIndexOffset));
                                    argIndexOffset++;
                                    // Scale z is set to 1 instead of being read, matching the
                                    // script branch so the third axis is never scaled.
                                    srcS.Z = 1;

                                    argIndexOffset++;
                                    dstS.X = Float.parseFloat(materialMacro.GetMacroArg(texturesOffset + argIndexOffset));
                                    argIndexOffset++;
                                    dstS.Y = Float.parseFloat(materialMacro.GetMacroArg(texturesOffset + argIndexOffset));
                                    argIndexOffset++;
                                    dstS.Z = 1;

                                    zAxis = new Vector3(0, 0, 1);

                                    //Create SQT's
                                    srcTransform = new SQT(srcS, srcAngle, zAxis, srcT);
                                    dstTransform = new SQT(dstS, dstAngle, zAxis, dstT);

                                    // Worked example: if the first texture's pathname is at +2 and
                                    // an animation follows, the offset ends at +19 after the
                                    // group, so the next texture's pathname is read at +20.
                                    textureAnimators[mapIndex].SetTransformationAnimation(srcTransform, dstTransform, duration, playbackMode);
                                }
                            }
                        }
                    }

                    //Lighting material offset:
                    //lightingmaterial 1.0f 1.0f 1.0f 1.0f ......
                    int lmOffset;
                    // LightingMaterial must be followed by 16 numbers: diffuse, ambient, specular
                    // and emissive, four components each in R, G, B, A order.
                    lmOffset = materialMacro.GetArgIndexFromArgName("LightingMaterial");
                    argIndexOffset = 0;

                    Color diffuseColor;
                    Color ambientColor;
                    Color specularColor;
                    Color emissiveColor;

                    //Each material gets its own white colors, so setting components never touches shared ones
                    diffuseColor = new Color(1.0F, 1.0F, 1.0F, 1.0F);
                    // Each default color is a new object, so a macro without LightingMaterial gets
                    // white for all four components of its lighting material.
                    ambientColor = new Color(1.0F, 1.0F, 1.0F, 1.0F);
                    specularColor = new Color(1.0F, 1.0F, 1.0F, 1.0F);
                    emissiveColor = new Color(1.0F, 1.0F, 1.0F, 1.0F);

                    if (lmOffset != -1) {

                        argIndexOffset++;
                        // Components are read at fixed positions from the keyword: diffuse at +1
                        // to +4, ambient at +5 to +8, specular at +9 to +12, emissive at +13 to
                        // +16.
                        diffuseColor.R = Float.parseFloat(materialMacro.GetMacroArg(lmOffset + 1));
                        argIndexOffset++;
                        diffuseColor.G = Float.parseFloat(materialMacro.GetMacroArg(lmOffset + 2));
                        argIndexOffset++;
                        diffuseColor.B = Float.parseFloat(materialMacro.GetMacroArg(lmOffset + 3));
                        argIndexOffset++;
                        diffuseColor.A = Float.parseFloat(materialMacro.GetMacroArg(lmOffset + 4));


                        argIndexOffset++;
                        ambientColor.R = Float.parseFloat(materialMacro.GetMacroArg(lmOffset + 5));
                        argIndexOffset++;
                        ambientColor.G = Float.parseFloat(materialMacro.GetMacroArg(lmOffset + 6));
                        argIndexOffset++;
                        ambientColor.B = Float.parseFloat(materialMacro.GetMacroArg(lmOffset + 7));
                        argIndexOffset++;
                        ambientColor.A = Float.parseFloat(materialMacro.GetMacroArg(lmOffset + 8));


                        argIndexOffset++;
                        specularColor.R = Float.parseFloat(materialMacro.GetMacroArg(lmOffset + 9));
                        argIndexOffset++;
                        specularColor.G = Float.parseFloat(materialMacro.GetMacroArg(lmOffset + 10));
                        argIndexOffset++;
                        specularColor.B = Float.parseFloat(materialMacro.GetMacroArg(lmOffset + 11));
                        argIndexOffset++;
                        specularColor.A = Float.parseFloat(materialMacro.GetMacroArg(lmOffset + 12));


                        argIndexOffset++;
                        emissiveColor.R = Float.parseFloat(materialMacro.GetMacroArg(lmOffset + 13));
                        argIndexOffset++;
                        emissiveColor.G = Float.parseFloat(materialMacro.GetMacroArg(lmOffset + 14));
                        argIndexOffset++;
                        emissiveColor.B = Float.parseFloat(materialMacro.GetMacroArg(lmOffset + 15));
                        argIndexOffset++;
                        emissiveColor.A = Float.parseFloat(materialMacro.GetMacroArg(lmOffset + 16));
                    }

                    //Emissivity offset:
                    //Emissivity 1.0f
                    int emissivityOffset;
                    emissivityOffset = materialMacro.GetArgIndexFromArgName("Emissivity");
                    // Inline materials default to emissivity 1.0 when the keyword is absent,
                    // unlike the byte-array overload, which uses 0.0.
                    float emissivity = 1.0f;

                    if (emissivityOffset != -1) {
                        // The value is the single argument right after the keyword; a non-numeric
                        // value throws and the material is not created.
                        emissivity = Float.parseFloat(materialMacro.GetMacroArg(emissivityOffset + 1));
                    }

                    //Shininess offset:
                    //Shininess 0.0f
                    int shininessOffset;
                    shininessOffset = materialMacro.GetArgIndexFromArgName("Shininess");
                    // Shininess defaults to 0.0 and, like Emissivity, takes the one argument after
                    // its keyword.
                    float shininess = 0.0f;

                    if (shininessOffset != -1)
                        shininess = Float.parseFloat(materialMacro.GetMacroArg(shininessOffset + 1));


                    boolean usingShader = VoidEngineCore.GetVoidCore().GetRenderModule().UsingShaders();

                    //Register and load shader program
                    shaderProgram = null;
                    String shaderPath;
                    int shaderOffset;
                    shaderOffset = materialMacro.GetArgIndexFromArgName("Shader");
                    // Without a Shader keyword no program is registered in either pipeline, so the
                    // material has a null shader.
                    if (shaderOffset != -1) {

                        shaderPath = materialMacro.GetMacroArg(shaderOffset + 1);

                        if (usingShader)
                            shaderProgram = rrm.RegisterShaderProgram(shaderPath);
                        else {
                            // The fixed-function pipeline cannot use the named program, so it is
                            // only logged and never registered.
                            if (LogSystem.Enabled)
                                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Warning, "Material Manager", "Ignoring shader '" + shaderPath + "', fixed function pipeline is in use.");
                        }
                    }

                    lm = new LightingMaterial(diffuseColor, ambientColor, specularColor, emissiveColor, emissivity, shininess);
                    // Resource name and handle are both the whole macro string, so two inline
                    // macros that differ only by spacing or argument order become separate
                    // materials.
                    newMaterial = new Material(strMaterialMacro, strMaterialMacro, textures, blendFunctions, textureAnimators, lm, shaderProgram);

                    if (LogSystem.Enabled)
                        VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Material Manager", "Material created from inline material macro '" + strMaterialMacro + "'");
                }
            } catch (RuntimeException e) {
                // Any runtime exception thrown before the Material is constructed, such as a
                // number parse error, an argument index out of range or a failed registration,
                // leaves newMaterial null, so the caller gets null.
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "Material Manager", String.format("Error adding material to material manager. %s. Error Message: %s ", strMaterialMacro, e.getMessage()));
            }

            //Material could not be created, nothing to register
            if (newMaterial == null)
                return null;

            //Register material
            materialRegistryByRRMH.put(strMaterialMacro, newMaterial);
            // Both maps are filled together so ID-based lookups and macro-based instancing refer
            // to the same object; Release removes it from both.
            materialRegistryByID.put(newMaterial.GetMaterialID(), newMaterial);

            //Increment refcount
            newMaterial.IncrementRefCount();

            //Return object to caller
            return newMaterial.GetMaterialID();
        }
    }


    /**
     * Creates a material object using just a texture.
     * Provide means of allowing multiple mesh rendering
     * without the need to load 1 texture multiple times.
     * Mesh primitive rendering will be of the most basic form.
     * Texture object is generated from the provided bits.
     *
     * @return Newly created material, or null on error.
     */
    public Material AddMaterial(String name, int width, int height, byte[] bits) {
        //Create material object with specified color
        Texture colorMap; //Color map corresponding to color
        // Builds a material around one texture registered from raw bytes, with white lighting
        // colors, zero emissivity and shininess, and the "Default" shader when shaders are
        // enabled.
        Material newMaterial = null;
        GLSLProgram shaderProgram;
        Color diffuseArray;
        Color ambientArray;
        Color specularArray;
        Color emissiveArray;
        float emissivity;
        float shininess;
        Texture[] textures;
        int[] blendFunctions;
        boolean usingShader;
        LightingMaterial lm;

        if (LogSystem.Enabled)
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, String.format("Loading color material '%s'", name));

        try {
            shaderProgram = null;

            //Register color texture
            colorMap = VoidEngineCore.GetVoidCore().GetRuntimeResourceManager().RegisterTexture(name, width, height, bits);

            // Fixed lighting: all four colors white; emissivity is 0.0 here, whereas inline macros
            // default it to 1.0.
            diffuseArray = new Color(1, 1, 1, 1);
            ambientArray = new Color(1, 1, 1, 1);
            specularArray = new Color(1, 1, 1, 1);
            emissiveArray = new Color(1, 1, 1, 1);
            emissivity = 0.0f;
            shininess = 0.0f;

            // The shader choice is fixed to the program registered as "Default"; in fixed-function
            // mode the material has no shader.
            usingShader = VoidEngineCore.GetVoidCore().GetRenderModule().UsingShaders();

            //Register and load shader program
            if (usingShader)
                shaderProgram = VoidEngineCore.GetVoidCore().GetRuntimeResourceManager().RegisterShaderProgram("Default");

            //Create textures array
            textures = new Texture[1];
            // A new int array is zero-filled, and 0 is the "replace" value from
            // EvaluateBlendFunction, so the single texture uses replace blending.
            blendFunctions = new int[1];
            textures[0] = colorMap;

            lm = new LightingMaterial(diffuseArray, ambientArray, specularArray, emissiveArray, emissivity, shininess);
            // The resource name gets the "GenColorMat_" prefix while the plain name is passed as
            // the second argument; no texture animators are given.
            newMaterial = new Material("GenColorMat_" + name, name, textures, blendFunctions, null, lm, shaderProgram);

            //Increment refcount
            newMaterial.IncrementRefCount();

            //Register material object in manager
            materialRegistryByID.put(newMaterial.GetMaterialID(), newMaterial);
            // No lookup happens first, so each call builds a new Material and put replaces any
            // earlier entry stored under the same handle; the refcount was already raised above,
            // before registration.
            materialRegistryByRRMH.put(newMaterial.GetRRMHandle(), newMaterial);

            if (LogSystem.Enabled)
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, String.format("Material '%s' loaded.", name));
        } catch (Exception e) {
            //Error registering texture or shader program
            //Log
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error,
                    String.format("Error adding material to material manager. %s. Error Message: %s ", name, e.getMessage()));
        }

        // Null when an exception happened before the Material was constructed; the error is logged
        // instead of thrown.
        return newMaterial;
    }


    /**
     * Releases the provided material.
     *
     * @param material Material to release.
     */
    public void Release(Material material) {

        //Decrement refcount and delete from pool if refcount is 0

        if (LogSystem.Enabled)
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Material Manager", "Releasing material resource '" + material.GetResourceName() + "'...");

        // Each AddMaterial call or cache hit raised the count once, so one Release per successful
        // AddMaterial brings it back to zero.
        material.DecrementRefCount();

        // At zero the material leaves both maps, so a later AddMaterial with the same macro string
        // builds a new Material with a new UUID instead of instancing this one.
        if (material.GetRefCount() == 0) {

            if (LogSystem.Enabled)
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Material Manager", "Material Refcount at 0, deleting material '" + material.GetResourceName() + "'.");

            //Unregister material
            materialRegistryByRRMH.remove(material.GetRRMHandle());
            materialRegistryByID.remove(material.GetMaterialID());
        } else {
            //Material still referenced.

            if (LogSystem.Enabled)
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Material Manager", "Material resource '" + material.GetResourceName() + "' released. Refcount: " + material.GetRefCount());
        }
    }


    /**
     * Returns a list of all materials.
     *
     * @return List of all materials currently loaded, indexed by UUID
     */
    public Collection<Material> GetMaterials() {
        // HashMap.values() is a live view, so materials added or removed later show up in the
        // returned collection.
        return materialRegistryByID.values();
    }

    /**
     * Returns the material managed by this manager, at uuid.
     *
     * @param materialID The uuid of managed material to return.
     * @return Material at UUID provided to method.
     */
    public Material GetMaterialByID(UUID materialID) {
        // Returns null for an ID that was never registered or has been released.
        return materialRegistryByID.get(materialID);
    }


    /**
     * Converts between LUA keyword and internal index representing the same blendfactor keyword.
     *
     * @param luaBlendFunctionKeyword String containing LUA keyword of blend function
     * @return Index of blendfactor as defined by engine.
     */
    private int EvaluateBlendFunction(String luaBlendFunctionKeyword) {
        // Keywords are matched ignoring case: replace gives 0, sourcealpha 1, modulate 2, add 3;
        // for example "Add" returns 3, and any other keyword logs two warnings and returns the
        // replace value 0.
        int i = 0;

        if (luaBlendFunctionKeyword.equalsIgnoreCase("sourcealpha")) {
            i = 1;
        } else if (luaBlendFunctionKeyword.equalsIgnoreCase("replace")) {
            i = 0;
        } else if (luaBlendFunctionKeyword.equalsIgnoreCase("add")) {
            i = 3;
        } else if (luaBlendFunctionKeyword.equalsIgnoreCase("modulate")) {
            i = 2;
        } else {
            //Invalid keyword, keep defualt (replace)
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Warning, "Material Manager", "Unrecognized blend factor specified in material script.");
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Warning, "Material Manager", "Defaulting to BLENDFACTOR_REPLACE.");
        }

        return i;
    }

    /**
     * Binds material to rendering engine.
     *
     * @param materialID UUID of material to bind.
     */
    public void BindMaterialByID(UUID materialID) {
        //Update material
        activeMaterial = materialRegistryByID.get(materialID);
        // activeMaterial is replaced without unbinding the previous one; an unknown ID makes get
        // return null, so the Bind call throws NullPointerException and activeMaterial is left
        // null.
        activeMaterial.Bind();
    }

    /**
     * Unbinds all currently binded material.
     */
    public void UnbindMaterial() {
        // The null check makes repeated calls harmless: only the first one after a bind calls
        // Unbind.
        if (activeMaterial != null) {
            activeMaterial.Unbind();
            activeMaterial = null;
        }
    }

    /**
     * Is the provided UUID already binded to the device?
     *
     * @param materialID UUID to check.
     * @return True if UUID provided is currently active in context, else false.
     */
    public boolean IsBinded(UUID materialID) {
        // Always false while no material is bound.
        return ((activeMaterial != null) && (materialID == activeMaterial.GetMaterialID()));
    }

    /**
     * Returns currently active material.
     *
     * @return Active material in context.
     */
    public Material GetActiveMaterial() {
        // Null until BindMaterialByID runs, and again after UnbindMaterial or after a material is
        // loaded from a macro.
        return activeMaterial;
    }

}
