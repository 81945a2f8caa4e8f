package com.talvebex.voidengine.runtime_resource_manager;

/**
 * Holds a GL texture handle together with the size and the creation data needed to rebuild it
 * after a context loss.
 */
public class Texture extends RRMResource {
    private int height, width;
    private int handle;
    private TextureCreationType creationType;

    public Texture(String name, String rrmHandle,  TextureCreationType creationType, int handle, int width, int height) {
        super(name, rrmHandle);
        this.creationType = creationType;
        this.handle = handle;
        this.width = width;
        this.height = height;
    }

    /** Sets the new GL handle after the texture has been reloaded, e.g. after the OpenGL context was lost. */
    public void Restore(int handle) {
        // Only the GL handle changes on restore; width, height and creation data stay as first
        // loaded.
        this.handle = handle;
    }

    public int GetGLHandle() {
        return handle;
    }

    public int GetWidth() {
        return width;
    }

    public int GetHeight() {
        return height;
    }
    
    public TextureCreationType GetCreationType() {
        return creationType;
    }
}
