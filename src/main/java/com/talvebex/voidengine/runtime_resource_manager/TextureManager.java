package com.talvebex.voidengine.runtime_resource_manager;

import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.ArrayMap;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.utility.FilePath;
import com.talvebex.voidengine.utility.Image;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import static android.opengl.GLES20.GL_CLAMP_TO_EDGE;
import static android.opengl.GLES20.GL_LINEAR;
import static android.opengl.GLES20.GL_REPEAT;
import static android.opengl.GLES20.GL_RGBA;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.GL_TEXTURE_MAG_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_MIN_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_S;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_T;
import static android.opengl.GLES20.GL_TRUE;
import static android.opengl.GLES20.GL_UNSIGNED_BYTE;

/**
 * Textures are keyed by pathname or by the given name for color data, and counted so that repeat
 * requests share one GL texture.
 */
public class TextureManager {
    /**
     * Bytes per pixel for RGBA data, matching the width * height * 4 buffer length that
     * LoadTextureFromColorSpec expects.
     */
    public static final int COLORDEPTH = 4;
    ArrayMap<String, Texture> textureResourceRegistry;
    int minificationFilter;
    int magnificationFilter;

    TextureManager() {
        textureResourceRegistry = new ArrayMap<String, Texture>();

        if (LogSystem.Enabled)
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Texture manager initialized");
    }

    /**
     * Loads a new texture from a pathname.
     *
     * @param pathname the full file pathname of the texture
     * @return a reference to the loaded texture, or null when the image cannot be read
     */
    public Texture AddTexture(String pathname) {
        //if it already exists, return a reference to the existing texture and increment the reference count
        Texture newTexture;
        TextureResult res;
        if (textureResourceRegistry.ContainsKey(pathname)) {
            newTexture = textureResourceRegistry.GetFromMap(pathname);
            newTexture.IncrementRefCount();

            if (LogSystem.Enabled)
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, TextureManager.class.getSimpleName(), String.format("Texture '%s' instanced. RefCount: %s", pathname, newTexture.GetRefCount()));
        } else {
            // LoadTextureFromImage returns null, having logged the error, when the file cannot be
            // opened; nothing is registered then.
            res = LoadTextureFromImage(pathname);
            if (res == null)
                return null;
            newTexture = new Texture(FilePath.GetFilename(pathname), pathname, new TextureCreationType(pathname), res.GetHandle(), res.GetWidth(), res.GetHeight());
            // A new texture starts with a count of 1 for the caller; it is put in the registry
            // only after the GL texture exists.
            newTexture.IncrementRefCount();
            textureResourceRegistry.Put(pathname, newTexture);

            if (LogSystem.Enabled)
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, TextureManager.class.getSimpleName(), String.format("Texture '%s' loaded. RefCount: %s", pathname, newTexture.GetRefCount()));
        }
        return newTexture;
    }

    /** Loads a new texture from a byte[] of color information and its height/width. */
    public Texture AddTexture(String filename, int texWidth, int texHeight, byte[] bits) {
        //if it already exists, return a reference to the existing texture and increment the reference count
        Texture newTexture;
        TextureResult res;
        if (textureResourceRegistry.ContainsKey(filename)) {
            newTexture = textureResourceRegistry.GetFromMap(filename);
            newTexture.IncrementRefCount();

            if (LogSystem.Enabled)
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, TextureManager.class.getSimpleName(), String.format("Texture '%s' instanced. RefCount: %s", filename, newTexture.GetRefCount()));
        } else {
            // The buffer gets the same length as the input array; its put calls advance its
            // position, so it is rewound for the upload, and it is stored afterwards as the
            // texture's creation data for later restores.
            ByteBuffer pix = ByteBuffer.allocate(bits.length);
            // lineLen is the byte length of one row of RGBA pixels.
            int lineLen = texWidth * COLORDEPTH;
            // The loop counts down from the last row to row 0, so it runs texHeight times.
            for (int lines = texHeight - 1; lines >= 0; lines--)
                pix.put(bits, lines * lineLen, lineLen);
            pix.rewind();

            res = LoadTextureFromColorSpec(filename, texWidth, texHeight, pix);
            newTexture = new Texture(filename, filename, new TextureCreationType(pix), res.GetHandle(), res.GetWidth(), res.GetHeight());
            newTexture.IncrementRefCount();
            textureResourceRegistry.Put(filename, newTexture);

            if (LogSystem.Enabled)
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, String.format("Texture '%s' loaded. RefCount: %s", filename, textureResourceRegistry.GetFromMap(filename).GetRefCount()));
        }
        return newTexture;
    }

    /** Reloads all registered textures, e.g. after the OpenGL context has been lost. */
    public void RestoreTextures() {
        Texture texture;
        TextureResult tr;

        int numTextures = textureResourceRegistry.Size();
        for (int i = 0; i < numTextures; i++) {
            texture = textureResourceRegistry.GetFromList(i);

            if (LogSystem.Enabled)
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, TextureManager.class.getSimpleName(), "Restoring texture '" + texture.GetResourceName() + "'");

            // Restore loads from the original file when a path was recorded; otherwise it reuses
            // the stored color buffer and size.
            if (texture.GetCreationType().GetImagePathname() != null) {
                tr = LoadTextureFromImage(texture.GetCreationType().GetImagePathname());
            } else {
                tr = LoadTextureFromColorSpec(texture.GetResourceName(), texture.GetWidth(), texture.GetHeight(), texture.GetCreationType().GetColorSpec());
            }

            // The Texture object is kept and only its handle is replaced, so references held
            // elsewhere stay valid.
            texture.Restore(tr.GetHandle());
        }
    }

    /**
     * Creates a texture in memory from a provided image pathname.
     *
     * @param pathname The resource pathname to the resource texture
     * @return a reference, or null if the image could not be opened
     */
    private TextureResult LoadTextureFromImage(String pathname) {
        if (LogSystem.Enabled)
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, TextureManager.class.getSimpleName(), String.format("Loading texture '%s'", pathname));

        //open image file
        Bitmap bitmap;
        try {
            bitmap = Image.OpenAndroidBitmapFile(pathname);
        } catch (IOException e) {
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, TextureManager.class.getSimpleName(), "Failed to load texture '" + pathname + "'. Are you sure you specified a texture pathname that exists?");
            return null;
        }

        //load texture into OpenGL
        int[] textureHandle = new int[1];

        boolean usingShaders = VoidEngineCore.GetVoidCore().GetRenderModule().UsingShaders();

        // Shader rendering uses GLES20 calls and fixed-function rendering uses GLES10/11 calls,
        // with the same repeat wrap and linear filters on both paths.
        if (usingShaders) {
                GLES20.glGenTextures(1, textureHandle, 0);
                GLES20.glBindTexture(GL_TEXTURE_2D, textureHandle[0]);        //bind the texture

                //for supported/unsupported texture sizes
                GLES20.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT);
                GLES20.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);

                //for scaling up filtering
                GLES20.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);

                //for scale-down filtering
                GLES20.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
                // The bitmap is uploaded while the texture is bound; unbinding afterwards leaves
                // GL_TEXTURE_2D with no texture bound.
                GLUtils.texImage2D(GL_TEXTURE_2D, 0, GL_RGBA, bitmap, GL_UNSIGNED_BYTE, 0);

                GLES20.glBindTexture(GL_TEXTURE_2D, 0); //unbind the texture
        } else {
                GLES10.glGenTextures(1, textureHandle, 0);
                GLES10.glBindTexture(GL10.GL_TEXTURE_2D, textureHandle[0]);        //bind the texture

                //for supported/unsupported texture sizes
                GLES11.glTexParameteri(GL10.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
                GLES11.glTexParameteri(GL10.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

                //for scaling up filtering
                GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

                //for scale-down filtering
                GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap, GL10.GL_UNSIGNED_BYTE, 0);

                GLES10.glBindTexture(GL10.GL_TEXTURE_2D, 0); //unbind the texture
        }

        // TextureResult takes height before width, the reverse of the Texture constructor.
        TextureResult result = new TextureResult(textureHandle[0], bitmap.getHeight(), bitmap.getWidth());
        // The bitmap is recycled only after its size has been read, since it must not be used once
        // recycled.
        bitmap.recycle();//clean up the bitmap

        return result;
    }

    /**
     * Creates a texture in memory from provided color data
     *
     * @param colorData A bytebuffer containing all color information. MUST be in RGBA format and total buffer length
     *                  should be the same as textureWidth * textureHeight * 4
     * @return a reference
     */
    private TextureResult LoadTextureFromColorSpec(String name, int textureWidth, int textureHeight, ByteBuffer colorData) {
        VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, String.format("Creating texture from pixel data '%s'", name));

        //load texture into OpenGL
        int[] textureHandle = new int[1];
        GLES11.glGenTextures(1, textureHandle, 0);
        GLES11.glBindTexture(GL_TEXTURE_2D, textureHandle[0]);        //bind the texture

        //for supported/unsupported texture sizes
        GLES11.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        GLES11.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

        //for scaling up filtering
        GLES11.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);

        //for scale-down filtering
        GLES11.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        // Mipmap generation is switched on before the upload, so the levels are built from the
        // data uploaded next.
        GLES11.glTexParameterf(GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, GL_TRUE);

        //copy from ByteBuffer to texture id
        GLES11.glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, textureWidth, textureHeight, 0, GL_RGBA, GL_UNSIGNED_BYTE, colorData);

        // This path leaves the new texture bound, unlike the image path, which unbinds.
        TextureResult tr = new TextureResult(textureHandle[0], textureHeight, textureWidth);
        return tr;
    }

    public Texture GetTexture(String rrmHandle) {
        // Returns null when no texture is registered under the handle.
        return (textureResourceRegistry.ContainsKey(rrmHandle)) ? textureResourceRegistry.GetFromMap(rrmHandle) : null;
    }

    public void Release(Texture texture) {
        //decrement ref count
        texture.DecrementRefCount();
        if (LogSystem.Enabled)
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Texture Manager", "Texture resource '" + texture.GetResourceName() + "' refcount decremented. Refcount:  " + texture.GetRefCount());

        //if all references have been removed, delete the texture from memory and clean up the registry
        if (texture.GetRefCount() == 0) {
            if (LogSystem.Enabled)
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Texture Manager", "Refcount 0. Disposing texture resource: " + texture.GetResourceName());

            // The texture unit is unbound before deletion, so no texture stays bound while its
            // handle is deleted.
            GLES11.glBindTexture(GL_TEXTURE_2D, 0);
            int[] textureHandles = {texture.GetGLHandle()};
            GLES11.glDeleteTextures(1, textureHandles, 0);
            // Removal uses the RRM handle, which is the key the texture was put in the registry
            // under.
            textureResourceRegistry.Remove(texture.GetRRMHandle());
        }
    }

    /** Called on shutdown */
    public void Shutdown() {
        if (LogSystem.Enabled)
            VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Debug, "Texture Manager", "Deleting all texture resources...");

        Texture releasingTexture;

        //generate an array of the handles
        int numTextures = textureResourceRegistry.Size();
        // All handles are gathered first so that a single glDeleteTextures call frees every
        // texture, whatever its reference count.
        int[] textureHandles = new int[numTextures];
        for (int i = 0; i < numTextures; i++) {
            releasingTexture = textureResourceRegistry.GetFromList(i);

            if (LogSystem.Enabled)
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Debug, "Texture Manager", "Deleting Texture resource: " + releasingTexture.GetResourceName());

            textureHandles[i] = releasingTexture.GetGLHandle();
        }

        // free the textures at once
        GLES11.glDeleteTextures(numTextures, textureHandles, 0);

        // The registry is cleared only after the GL delete, because the handles are read from the
        // registry entries.
        textureResourceRegistry.Clear();
    }

    public int GetTextureCount() {
        return textureResourceRegistry.Size();
    }
}
