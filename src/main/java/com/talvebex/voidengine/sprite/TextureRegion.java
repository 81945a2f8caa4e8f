/*
 * Holds a pixel rectangle within a texture together with its normalized texture coordinates, which
 * the constructor computes once by dividing by the texture size.
 */
package com.talvebex.voidengine.sprite;

import com.talvebex.voidengine.runtime_resource_manager.Texture;

public class TextureRegion {
    private final float u1, v1, u2, v2;
    private final Texture texture;
    private final int width, height;

    /**
     * E.g. on a 256-pixel-wide texture, x = 64 and width = 32 give u1 = 0.25 and u2 = 0.375; width
     * and height are kept in pixels.
     */
    public TextureRegion(Texture texture, int x, int y, int width, int height) {
        u1 = x/(float)texture.GetWidth();
        v1 = y/(float)texture.GetHeight();
        u2 = u1 + width/(float)texture.GetWidth();
        v2 = v1 + height/(float)texture.GetHeight();
        this.texture = texture;
        this.width = width;
        this.height = height;
    }

    public float GetU1Coord() {
        return u1;
    }
    public float GetV1Coord() {
        return v1;
    }
    public float GetU2Coord() {
        return u2;
    }
    public float GetV2Coord() {
        return v2;
    }
    public Texture GetTexture() {
        return texture;
    }
    public int GetWidth() {
        return width;
    }
    public int GetHeight() {
        return height;
    }
}
