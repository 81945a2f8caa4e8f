/*
 * Holds the GL handle and pixel size returned by a texture load.
 */
package com.talvebex.voidengine.runtime_resource_manager;

class TextureResult {
    private int handle, height, width;

    /**
     * Arguments take height before width, the reverse of Texture's constructor.
     */
    public TextureResult(int handle, int height, int width) {
        this.handle = handle;
        this.height = height;
        this.width = width;
    }

    public int GetHandle() {
        return handle;
    }

    public int GetWidth() {
        return width;
    }

    public int GetHeight() {
        return height;
    }
}
