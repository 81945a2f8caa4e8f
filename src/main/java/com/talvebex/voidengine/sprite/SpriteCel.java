/*
 * Holds one animation frame: its material ID, its texture regions, its quad mesh, and the width
 * and height Sprite takes from that mesh, all fixed at construction.
 */
package com.talvebex.voidengine.sprite;

import com.talvebex.voidengine.mesh.VoidMesh;

import java.util.UUID;

public final class SpriteCel {
    public final UUID MaterialID;
    public final TextureRegion[] TextureRegions;
    public final VoidMesh Mesh;
    public final float Width;
    public final float Height;

    public SpriteCel(UUID material, float width, float height, TextureRegion[] textureRegions, VoidMesh mesh) {
        MaterialID = material;
        TextureRegions = textureRegions;
        Mesh = mesh;
        Width = width;
        Height = height;
    }
}
