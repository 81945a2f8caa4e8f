/*
 * Holds the file names for one model: a name, an animation definition file and a mesh file set
 * once in the constructor, plus lists of texture map and material definition file names that the
 * Add methods append to and the Get methods read by index.
 */
package com.talvebex.voidengine.runtime_resource_manager;

import java.util.ArrayList;

public class ModelAsset
{
    private String name;
    private String animationDefFilename;
    private String meshFilename;
    private ArrayList<String> textureMapFilenames;
    private ArrayList<String> materialDefFilenames;

    public ModelAsset(String name, String animationDefFilename, String meshFilename)
    {
        this.name = name;
        this.animationDefFilename = animationDefFilename;
        this.meshFilename = meshFilename;
        textureMapFilenames = new ArrayList<String>();
        materialDefFilenames = new ArrayList<String>();
    }

    public String GetName()
    {
        return name;
    }

    public String GetAnimationFilename()
    {
        return animationDefFilename;
    }

    public String GetMeshFilename()
    {
        return meshFilename;
    }

    /**
     * Indexes follow the order of the Add calls; both lists start empty, so asking for an index
     * before the matching Add throws IndexOutOfBoundsException.
     */
    public String GetTextureMapFilename(int idx)
    {
        return textureMapFilenames.get(idx);
    }

    public String GetMaterialDefFilename(int idx)
    {
        return materialDefFilenames.get(idx);
    }

    public void AddTextureMapFilename(String filename)
    {
        textureMapFilenames.add(filename);
    }

    public void AddMaterialDefFilename(String filename)
    {
        materialDefFilenames.add(filename);
    }
}
