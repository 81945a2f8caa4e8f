/*
 * Builds a renderable 2D sprite component from a Lua sprite definition. The constructor runs the
 * cached script, and ParseCel turns each cel table into texture regions plus a quad mesh made by
 * Build. Each animation becomes a CelASMState in the celASM state machine, paired with a random
 * UUID in actionMap that PlayAnimation and the query methods use. Update advances the state
 * machine, while GetRenderData, CreateBounds and the size getters all read the cel that the
 * current state exposes. Mirror rewrites the texture coordinates of every cel in place, and
 * Release hands each cel's material and mesh back to the resource manager.
 */
package com.talvebex.voidengine.sprite;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_modules.RenderModule;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.core_systems.StateMachine;
import com.talvebex.voidengine.entities.AABB;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.entities.RCRenderData;
import com.talvebex.voidengine.entities.RenderComponent;
import com.talvebex.voidengine.math.MathHelper;
import com.talvebex.voidengine.math.Vector2;
import com.talvebex.voidengine.mesh.MeshSubset;
import com.talvebex.voidengine.mesh.VertexArray;
import com.talvebex.voidengine.mesh.VoidMesh;
import com.talvebex.voidengine.runtime_resource_manager.Material;
import com.talvebex.voidengine.runtime_resource_manager.RuntimeResourceManager;
import com.talvebex.voidengine.utility.Macro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.luaj.vm2.LuaValue;

public class Sprite extends RenderComponent {
    /**
     * Static, so every Sprite shares it as scratch space. ParseCel writes both components before
     * each Build call, so no value carries over from one cel to the next.
     */
    static Vector2 forcedSize = new Vector2();
    private boolean mirrored;
    /**
     * Holds the UUID from actionMap for the last action passed to PlayAnimation. It stays null for
     * a non-animated sprite, because that constructor path never calls PlayAnimation.
     */
    private UUID playingAnimation;
    OnCelActionKeyframeListener onCelActionKeyframeListener = null;
    /**
     * Maps each animation name to a UUID made at load time. A repeated name replaces the earlier
     * UUID.
     */
    private HashMap<String, UUID> actionMap;
    private StateMachine celASM;

    /**
     * The macro name of strMacro selects a global table in the Lua script named by its first
     * argument. Any RuntimeException during loading is logged and printed, and the sprite keeps
     * whatever states were added before the failure.
     */
    public Sprite(String name, Entity entity, String strMacro) {
        super(name, entity);
        try {
            transparent = true;
            actionMap = new HashMap<String, UUID>();
            celASM = new StateMachine("celASM: " + name);
            Macro spriteMacro = Macro.MacroFromString(strMacro);
            if (LogSystem.Enabled) {
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Sprite: " + this.name, "Processing sprite definition script.");
            }
            String spriteName = spriteMacro.GetMacroName();
            String spriteDefScriptPath = spriteMacro.GetMacroArg(0);
            LuaValue globals = VoidEngineCore.GetVoidCore().GetLuaScriptModule().RunCacheScript(spriteDefScriptPath);
            LuaValue Sprite = globals.get(spriteName);
            // A table with an Animated field is read as a Lua array of animation entries indexed
            // from 1, which is why the lookups below use i + 1 and j + 1.
            if (!Sprite.get("Animated").isnil()) {
                int numAnimationStates = Sprite.getn().toint();
                for (int i = 0; i < numAnimationStates; i++) {
                    String animationName = Sprite.get(i + 1).get("AnimationName").tojstring();
                    float advanceRate = Sprite.get(i + 1).get("AdvanceRate").tofloat();
                    boolean loop = Sprite.get(i + 1).get("Loop").toboolean();
                    LuaValue celsTable = Sprite.get(i + 1).get("Cels");
                    int numCels = celsTable.getn().toint();
                    // Each cel comes from ParseCel, which yields null for a cel whose material has
                    // no textures or whose region count does not match.
                    SpriteCel[] cels = new SpriteCel[numCels];
                    int j;
                    for (j = 0; j < numCels; j++) {
                        cels[j] = ParseCel(celsTable.get(j + 1));
                    }
                    // Keyframes are optional. Without them the state receives null.
                    CelASMState.ActionKeyframe[] actionKeyframes = null;
                    if (!Sprite.get(i + 1).get("ActionKeyframes").isnil()) {
                        LuaValue actionKeyframeTable = Sprite.get(i + 1).get("ActionKeyframes");
                        int numActionKeyframes = actionKeyframeTable.getn().toint();
                        actionKeyframes = new CelASMState.ActionKeyframe[numActionKeyframes];
                        for (j = 0; j < numActionKeyframes; j++) {
                            actionKeyframes[j] = new CelASMState.ActionKeyframe();
                            actionKeyframes[j].ActionID = actionKeyframeTable.get(j + 1).get("ActionID").toint();
                            actionKeyframes[j].TimelineStamp = actionKeyframeTable.get(j + 1).get("TimelineStamp").tofloat();
                        }
                    }
                    LuaValue transitionsTable = Sprite.get(i + 1).get("Transitions");
                    int numTransitions = transitionsTable.getn().toint();
                    String[] transitionToStateNames = new String[numTransitions];
                    for (j = 0; j < numTransitions; j++) {
                        transitionToStateNames[j] = transitionsTable.get(j + 1).tojstring();
                    }
                    CelASMState celASMState = new CelASMState(this, animationName, cels, actionKeyframes, loop, advanceRate, transitionToStateNames);
                    celASM.AddState(celASMState);
                    // Each name gets a fresh random UUID, so IDs differ between runs and between
                    // sprites.
                    actionMap.put(animationName, UUID.randomUUID());
                    if (LogSystem.Enabled) {
                        VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Sprite: " + this.name, "Animation state '" + animationName + "' loaded into Cel ASM.");
                    }
                }
                // The first array entry starts playing, so a sprite with several animations begins
                // on entry 1.
                String firstAnimationName = Sprite.get(1).get("AnimationName").tojstring();
                PlayAnimation(firstAnimationName);
            } else {
                // A non-animated sprite becomes a single looping state holding one cel.
                SpriteCel cel = ParseCel(Sprite);
                SpriteCel[] cels = {cel};
                String animationName = "Default";
                CelASMState defaultState = new CelASMState(this, animationName, cels, null, true, 1f, null);
                celASM.AddState(defaultState);
                actionMap.put(animationName, UUID.randomUUID());
                if (LogSystem.Enabled) {
                    VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Sprite: " + this.name, "Animation state 'Default' loaded into Cel ASM.");
                }
            }
        } catch (RuntimeException e) {
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "Sprite: " + strMacro, "Sprite creation failure. " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Registers the cel's material, builds one TextureRegion per texture, and pairs them with a
     * quad mesh from Build. After logging, it returns null when the material has no textures or
     * when the Regions count differs from the texture count.
     */
    private SpriteCel ParseCel(LuaValue luaSprite) {
        SpriteCel cel;
        RuntimeResourceManager rrm = VoidEngineCore.GetVoidCore().GetRuntimeResourceManager();
        String materialMacro = luaSprite.get("Material").tojstring();
        UUID celMaterialID = rrm.RegisterMaterial(materialMacro);
        Material celMaterial = rrm.GetMaterialByID(celMaterialID);
        if (celMaterial.GetTextureCount() == 0) {
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "Sprite: " + this.name, "Sprite parsing error. Sprites need at least one texture defined.");
            cel = null;
        } else {
            int numRegions = luaSprite.get("Regions").getn().toint();
            if (numRegions != celMaterial.GetTextureCount()) {
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "Sprite: " + this.name, "Sprite parsing error. There must be a region specified per texture.");
                cel = null;
            } else {
                TextureRegion[] textureRegions = new TextureRegion[numRegions];
                for (int i = 0; i < numRegions; i++) {
                    LuaValue luaRegion = luaSprite.get("Regions").get(i + 1);
                    int x = 0;
                    int y = 0;
                    int width;
                    int height;
                    // If any of the four region fields is missing, the whole texture is used from
                    // 0,0. For example, a 128x64 texture gives a 128x64 region.
                    if (luaRegion.get("X").isnil() || luaRegion.get("Y").isnil() || luaRegion.get("Width").isnil() || luaRegion.get("Height").isnil()) {
                        width = celMaterial.GetTextures()[i].GetWidth();
                        height = celMaterial.GetTextures()[i].GetHeight();
                    } else {
                        x = luaRegion.get("X").toint();
                        y = luaRegion.get("Y").toint();
                        width = luaRegion.get("Width").toint();
                        height = luaRegion.get("Height").toint();
                    }
                    textureRegions[i] = new TextureRegion(celMaterial.GetTextures()[i], x, y, width, height);
                }
                // ForcedSize is a two-entry array of width, then height. A value of -1 marks it
                // absent, so Build falls back to the region size.
                if (!luaSprite.get("ForcedSize").isnil()) {
                    forcedSize.X = luaSprite.get("ForcedSize").get(1).toint();
                    forcedSize.Y = luaSprite.get("ForcedSize").get(2).toint();
                } else {
                    forcedSize.X = -1f;
                    forcedSize.Y = -1f;
                }
                VoidMesh celMesh = Build(celMaterialID, textureRegions, forcedSize);
                // Width and height are recovered from vertex 0, which sits at (-w/2, -h/2), by
                // doubling its absolute X and Y. For example, a 64-wide quad stores
                // CentimetersToMeters(-32), so Width becomes twice that magnitude.
                float[] positions = celMesh.GetVerticesFromSubset(0).GetPositions();
                float width = MathHelper.AbsoluteValue(positions[0]) * 2f;
                float height = MathHelper.AbsoluteValue(positions[1]) * 2f;
                cel = new SpriteCel(celMaterialID, width, height, textureRegions, celMesh);
            }
        }
        return cel;
    }

    @Override
    protected void CreateBounds() {
        // Bounds follow the current cel only. An AABB is built from its first subset when the
        // entity's bounds type is 0. For any other type componentBounds is left as it was, but
        // boundsDirty is still cleared.
        CelASMState celASMState = (CelASMState) celASM.GetCurrentState();
        VoidMesh cellMesh = celASMState.GetCurrentCel().Mesh;
        if (entity.GetBoundsType() == 0) {
            componentBounds = new AABB(((MeshSubset) cellMesh.GetSubsets().get(0)).Vertices);
        }
        boundsDirty = false;
    }

    @Override
    public void Update() {
        // Advancing celASM is the only per-frame work here. Which cel is shown depends on the
        // current CelASMState.
        celASM.Iterate();
    }

    @Override
    public ArrayList<RCRenderData> GetRenderData() {
        // The pooled entries from the previous call are freed first. The same list object is
        // refilled and returned, so its contents are valid only until the next call.
        final int numRenderData = rcRenderDataBuffer.size();
        for (int i = 0; i < numRenderData; i++) {
            rcRenderDataPool.Free(rcRenderDataBuffer.get(i));
        }
        rcRenderDataBuffer.clear();
        SpriteCel currentCel = GetCurrentCel();
        // Tint is written into the cel's vertex colours on each call, so a tint change shows on
        // the next render.
        currentCel.Mesh.GetVerticesFromSubset(0).UpdateVertexColor(Tint);
        RCRenderData ecRenderData = rcRenderDataPool.NewObject();
        ecRenderData.MaterialID = currentCel.MaterialID;
        ecRenderData.Vertices = currentCel.Mesh.GetVerticesFromSubset(0);
        rcRenderDataBuffer.add(ecRenderData);
        return rcRenderDataBuffer;
    }

    /**
     * Flips every cel of every state horizontally by exchanging U coordinates between the quad's
     * left-edge vertices (0, 2, 3) and right-edge vertices (1, 4, 5). Asking for the state the
     * sprite is already in returns at once, so repeated calls never flip twice.
     */
    public void Mirror(boolean enable) {
        if (enable == mirrored) {
            return;
        }
        int numActions = celASM.States.Size();
        for (int i = 0; i < numActions; i++) {
            CelASMState celASMState = (CelASMState) celASM.States.GetFromList(i);
            int numCels = celASMState.GetCels().length;
            for (int j = 0; j < numCels; j++) {
                VertexArray vertices = celASMState.GetCels()[j].Mesh.GetVerticesFromSubset(0);
                // Up to two texture coordinate sets are touched. A set that was never created is
                // skipped.
                for (int k = 0; k < 2; k++) {
                    float[] texCoords = vertices.GetTexCoords(k);
                    if (texCoords == null) {
                        continue;
                    }
                    // The four U values are copied before any write, so each assignment uses the
                    // pre-flip values. The exchange is its own inverse: applying it to a flipped
                    // set restores the original, so both branches perform the same rewrite and
                    // differ only in the flag they set.
                    float v0Tex = texCoords[0];
                    float v3Tex = texCoords[8];
                    float v1Tex = texCoords[4];
                    float v2Tex = texCoords[2];
                    if (enable) {
                        texCoords[2] = v1Tex;
                        texCoords[4] = v2Tex;
                        texCoords[10] = v1Tex;
                        texCoords[0] = v3Tex;
                        texCoords[6] = v3Tex;
                        texCoords[8] = v0Tex;
                        // mirrored changes only after a texture coordinate set has been rewritten.
                        // With no cels, it keeps its old value.
                        mirrored = true;
                    } else {
                        texCoords[2] = v1Tex;
                        texCoords[4] = v2Tex;
                        texCoords[10] = v1Tex;
                        texCoords[0] = v3Tex;
                        texCoords[6] = v3Tex;
                        texCoords[8] = v0Tex;
                        mirrored = false;
                    }
                }
            }
        }
    }

    public boolean IsMirrored() {
        return mirrored;
    }

    /**
     * Only records the action's UUID. An unknown name logs a warning and keeps the previous value.
     */
    public void PlayAnimation(String action) {
        if (this.actionMap.containsKey(action)) {
            this.playingAnimation = this.actionMap.get(action);
        } else {
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Warning, "Sprite: " + this.name, "Attempted to play animation action '" + action + "', but no such action state exists.");
        }
    }

    public boolean IsPlayingAnimation(String actionName) {
        boolean z = false;
        if (this.actionMap.containsKey(actionName)) {
            UUID actionAnimationID = this.actionMap.get(actionName);
            // The identity comparison matches because PlayAnimation stores the same UUID object
            // that actionMap holds. An unknown name returns false with a warning.
            if (actionAnimationID == this.playingAnimation) {
                z = true;
            }
        } else {
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Warning, "Sprite: " + this.name, "Attempted to play animation action '" + actionName + "', but no such action state exists.");
        }
        return z;
    }

    /**
     * Returns null, with a warning, for an unknown name.
     */
    public UUID GetAnimation(String actionName) {
        UUID uuid;
        if (this.actionMap.containsKey(actionName)) {
            uuid = this.actionMap.get(actionName);
        } else {
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Warning, "Sprite: " + this.name, "Attempted to fetch animation action id '" + actionName + "', but no such action state exists.");
            uuid = null;
        }
        return uuid;
    }

    public UUID GetPlayingAnimation() {
        return this.playingAnimation;
    }

    /**
     * The rate is stored on the named CelASMState, so it can be changed for a state that is not
     * currently playing.
     */
    public void SetAnimationRate(float rate, String actionName) {
        CelASMState celState = (CelASMState) celASM.GetStateByName(actionName);
        celState.SetRate(rate);
    }

    public float GetAnimationRate(String actionName) {
        CelASMState celState = (CelASMState) celASM.GetStateByName(actionName);
        return celState.GetRate();
    }

    /**
     * Registers a mesh under a handle built from the sprite name and the region UVs. It fills the
     * mesh with one subset only if the registered mesh is still empty. A mesh that already has
     * subsets is returned as it is, without applying forcedSize.
     */
    private VoidMesh Build(UUID materialID, TextureRegion[] textureRegions, Vector2 forcedSize) {
        VoidMesh quad;
        RuntimeResourceManager rrm = VoidEngineCore.GetVoidCore().GetRuntimeResourceManager();
        RenderModule rm = VoidEngineCore.GetVoidCore().GetRenderModule();
        Material material = rrm.GetMaterialByID(materialID);
        // The mesh handle encodes the region coordinates so identical cels share one registered mesh.
        String rrmHandle = this.name + "_Mesh_TextureRegions_" + textureRegions.length + "_";
        // After the prefix, each region adds its U1, V1, U2 and V2, separated by underscores, with
        // one more underscore between regions.
        StringBuilder sb = new StringBuilder(rrmHandle);
        int numTextureRegions = textureRegions.length;
        int i = 0;
        while (i < numTextureRegions) {
            sb.append(textureRegions[i].GetU1Coord());
            sb.append("_");
            sb.append(textureRegions[i].GetV1Coord());
            sb.append("_");
            sb.append(textureRegions[i].GetU2Coord());
            sb.append("_");
            sb.append(textureRegions[i].GetV2Coord());
            if (i + 1 < numTextureRegions) {
                sb.append("_");
            }
            i++;
        }
        rrmHandle = sb.toString();
        quad = rrm.RegisterMesh(rrmHandle);
        if (quad.GetSubsetCount() == 0) {
            int currentMaxWidth = 0;
            int currentMaxHeight = 0;
            // The size pair always comes from a single region: a region replaces both values when
            // either its width or its height exceeds the current pair. For example, regions of
            // 32x64 and then 64x32 first give 32x64, then 64x32, because 64 > 32.
            for (i = 0; i < material.GetTextures().length; i++) {
                TextureRegion textureRegion = textureRegions[i];
                if (textureRegion.GetWidth() > currentMaxWidth || textureRegion.GetHeight() > currentMaxHeight) {
                    currentMaxWidth = textureRegion.GetWidth();
                    currentMaxHeight = textureRegion.GetHeight();
                }
            }
            float quadWidth;
            float quadHeight;
            // A forced size is used only when both of its components are positive.
            if (forcedSize.X <= 0.0f || forcedSize.Y <= 0.0f) {
                quadWidth = (float) currentMaxWidth;
                quadHeight = (float) currentMaxHeight;
            } else {
                quadWidth = forcedSize.X;
                quadHeight = forcedSize.Y;
            }
            // Six vertices forming two triangles, three floats each: (-w/2,-h/2), (w/2,h/2),
            // (-w/2,h/2), then (-w/2,-h/2), (w/2,-h/2), (w/2,h/2). All lie at z 0, centred on the
            // origin.
            float[] quadPositions = new float[18];
            float[] quadNormals = null;
            float[][] quadTexCoordsArray = new float[2][];
            float[] quadColors = new float[24];
            quadPositions[0] = MathHelper.CentimetersToMeters(-quadWidth / 2.0f);
            quadPositions[1] = MathHelper.CentimetersToMeters(-quadHeight / 2.0f);
            quadPositions[2] = 0.0f;
            quadPositions[3] = MathHelper.CentimetersToMeters(quadWidth / 2.0f);
            quadPositions[4] = MathHelper.CentimetersToMeters(quadHeight / 2.0f);
            quadPositions[5] = 0.0f;
            quadPositions[6] = MathHelper.CentimetersToMeters(-quadWidth / 2.0f);
            quadPositions[7] = MathHelper.CentimetersToMeters(quadHeight / 2.0f);
            quadPositions[8] = 0.0f;
            quadPositions[9] = MathHelper.CentimetersToMeters(-quadWidth / 2.0f);
            quadPositions[10] = MathHelper.CentimetersToMeters(-quadHeight / 2.0f);
            quadPositions[11] = 0.0f;
            quadPositions[12] = MathHelper.CentimetersToMeters(quadWidth / 2.0f);
            quadPositions[13] = MathHelper.CentimetersToMeters(-quadHeight / 2.0f);
            quadPositions[14] = 0.0f;
            quadPositions[15] = MathHelper.CentimetersToMeters(quadWidth / 2.0f);
            quadPositions[16] = MathHelper.CentimetersToMeters(quadHeight / 2.0f);
            quadPositions[17] = 0.0f;
            // Normals, all pointing along +Z, are built only when lighting is on. Otherwise the
            // vertex array gets none.
            if (rm.LightingEnabled()) {
                quadNormals = new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f};
            }
            // One set of 12 floats (U and V for six vertices) is built per texture. Coordinates on
            // the far edges are scaled by the maximum size over this region's size. For example,
            // with a maximum height of 64 and a region 32 high, V2 is doubled, while the region
            // that set the maximum gets a factor of 1.
            int textureIndex = 0;
            while (textureIndex < material.GetTextures().length) {
                quadTexCoordsArray[textureIndex] = new float[12];
                quadTexCoordsArray[textureIndex][0] = textureRegions[textureIndex].GetU1Coord();
                quadTexCoordsArray[textureIndex][1] = textureRegions[textureIndex].GetV2Coord() * (((float) currentMaxHeight) / textureRegions[textureIndex].GetHeight());
                quadTexCoordsArray[textureIndex][2] = textureRegions[textureIndex].GetU2Coord() * (((float) currentMaxWidth) / textureRegions[textureIndex].GetWidth());
                quadTexCoordsArray[textureIndex][3] = textureRegions[textureIndex].GetV1Coord();
                quadTexCoordsArray[textureIndex][4] = textureRegions[textureIndex].GetU1Coord();
                quadTexCoordsArray[textureIndex][5] = textureRegions[textureIndex].GetV1Coord();
                quadTexCoordsArray[textureIndex][6] = textureRegions[textureIndex].GetU1Coord();
                quadTexCoordsArray[textureIndex][7] = textureRegions[textureIndex].GetV2Coord() * (((float) currentMaxHeight) / textureRegions[textureIndex].GetHeight());
                quadTexCoordsArray[textureIndex][8] = textureRegions[textureIndex].GetU2Coord() * (((float) currentMaxWidth) / textureRegions[textureIndex].GetWidth());
                quadTexCoordsArray[textureIndex][9] = textureRegions[textureIndex].GetV2Coord() * (((float) currentMaxHeight) / textureRegions[textureIndex].GetHeight());
                quadTexCoordsArray[textureIndex][10] = textureRegions[textureIndex].GetU2Coord() * (((float) currentMaxWidth) / textureRegions[textureIndex].GetWidth());
                quadTexCoordsArray[textureIndex][11] = textureRegions[textureIndex].GetV1Coord();
                textureIndex++;
            }
            // All 24 colour values start at 1.0, so the quad is untinted until GetRenderData
            // applies Tint.
            quadColors[0] = 1.0f;
            quadColors[1] = 1.0f;
            quadColors[2] = 1.0f;
            quadColors[3] = 1.0f;
            quadColors[4] = 1.0f;
            quadColors[5] = 1.0f;
            quadColors[6] = 1.0f;
            quadColors[7] = 1.0f;
            quadColors[8] = 1.0f;
            quadColors[9] = 1.0f;
            quadColors[10] = 1.0f;
            quadColors[11] = 1.0f;
            quadColors[12] = 1.0f;
            quadColors[13] = 1.0f;
            quadColors[14] = 1.0f;
            quadColors[15] = 1.0f;
            quadColors[16] = 1.0f;
            quadColors[17] = 1.0f;
            quadColors[18] = 1.0f;
            quadColors[19] = 1.0f;
            quadColors[20] = 1.0f;
            quadColors[21] = 1.0f;
            quadColors[22] = 1.0f;
            quadColors[23] = 1.0f;
            VertexArray vertices = new VertexArray(4, quadPositions, quadNormals, quadTexCoordsArray, quadColors, null, null);
            MeshSubset subset = new MeshSubset(vertices);
            quad.AddSubset(subset);
            // Slot 0 gets the same material ID that the cel records and that GetRenderData hands
            // out.
            quad.BindMaterialToSlot(0, materialID);
            return quad;
        }
        return quad;
    }

    /**
     * Stores the listener. A later call replaces it, and passing null clears it.
     */
    public void SetOnCelActionKeyframeListener(OnCelActionKeyframeListener onCelActionKeyframeListener) {
        this.onCelActionKeyframeListener = onCelActionKeyframeListener;
    }

    /**
     * Returns the current cel of whichever state celASM reports as current. The getters below read
     * from that cel in the same way.
     */
    public SpriteCel GetCurrentCel() {
        CelASMState celState = (CelASMState) celASM.GetCurrentState();
        return celState.GetCurrentCel();
    }

    /**
     * Returns the width ParseCel derived from the mesh positions, not from texture pixels.
     */
    public float GetWidth() {
        CelASMState celState = (CelASMState) celASM.GetCurrentState();
        return celState.GetCurrentCel().Width;
    }

    public float GetHeight() {
        CelASMState celState = (CelASMState) celASM.GetCurrentState();
        return celState.GetCurrentCel().Height;
    }

    /**
     * Returns the live vertex array of the current cel, so rewrites by Mirror and the tint update
     * show through it.
     */
    public VertexArray GetCurrentCelVertexArray() {
        CelASMState celState = (CelASMState) celASM.GetCurrentState();
        return ((MeshSubset) celState.GetCurrentCel().Mesh.GetSubsets().get(0)).Vertices;
    }

    @Override
    public void Release() {
        RuntimeResourceManager rrm = VoidEngineCore.GetVoidCore().GetRuntimeResourceManager();
        int numActionStates = celASM.GetNumStates();
        for (int i = 0; i < numActionStates; i++) {
            CelASMState celActionState = (CelASMState) celASM.GetStateByIndex(i);
            int numCels = celActionState.GetCels().length;
            for (int j = 0; j < numCels; j++) {
                SpriteCel cel = celActionState.GetCels()[j];
                rrm.ReleaseMaterial(cel.MaterialID);
                rrm.ReleaseMesh(cel.Mesh);
            }
        }
    }

    /**
     * A callback taking an int argument that the caller supplies. Sprite itself only stores the
     * listener.
     */
    public interface OnCelActionKeyframeListener {
        void OnCelActionKeyframe(int i);
    }
}
