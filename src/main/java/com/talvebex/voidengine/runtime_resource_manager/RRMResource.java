/*
 * Base for named runtime resources: it keeps a display name, a fixed lookup handle and a reference
 * count that callers raise and lower.
 */
package com.talvebex.voidengine.runtime_resource_manager;

public abstract class RRMResource
{
    protected String name;
    protected final String rrmHandle;
    /**
     * Starts at zero; DecrementRefCount has no lower bound, so a release without a matching
     * increment makes it negative.
     */
    protected int refCount;
    protected int numClones = 0;

    public RRMResource(String name, String rrmHandle)
    {
        this.name = name;
        this.rrmHandle = rrmHandle;
    }

    public String GetResourceName()
    {
        return name;
    }

    public String GetRRMHandle()
    {
        return rrmHandle;
    }

    public final int GetRefCount()
    {
        return refCount;
    }

    public void IncrementRefCount()
    {
        refCount += 1;
    }

    public void DecrementRefCount()
    {
        refCount -= 1;
    }

    public void ResetRefCount()
    {
        refCount = 0;
    }
}
