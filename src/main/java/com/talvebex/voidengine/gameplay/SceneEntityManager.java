/*
 * Keeps the active scene's entities, each taken from an object pool per class path and then
 * indexed by ID in a sparse registry, by tag flag and by bucket tier, and also registered with the
 * collision system and, when it has ports, the data pathway system. Each frame, BucketUpdate runs
 * every bucket in ascending tier order and DispatchEntityEvents then pulses the pathway system.
 * The render queries refill two shared ChunkArrays, filtering by spatial-tree visibility when a
 * tree exists and sorting the transparent list. Release and free undo every registration, and the
 * opaque and transparent counters must track registration so the render queries can return early.
 */
package com.talvebex.voidengine.gameplay;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.ChunkArray;
import com.talvebex.voidengine.collections.Pool;
import com.talvebex.voidengine.collections.SparseArray;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.core_systems.collision_system.CollisionSystem;
import com.talvebex.voidengine.core_systems.event_system.DataPathwayCommunicationSystem;
import com.talvebex.voidengine.core_systems.spatial_partitioning.ISpatialTree;
import com.talvebex.voidengine.core_systems.spatial_partitioning.TreeObject;
import com.talvebex.voidengine.entities.Entity;

import java.util.ArrayList;
import java.util.HashMap;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

/**
 * This class manages the entities that are a part of the currently active
 * Void Engine scene. All scene entities are registered inside this object;
 * entities that expose input or output ports are also registered inside a
 * DataPathwayCommunicationSystem data structure that facilitates the sending
 * of data between entity nodes. A scene entity can be released or freed back
 * to the pool that is kept for its entity class.
 *
 */
public class SceneEntityManager
{

    /**
     * Read once when the class is initialized; a configuration value that is not an integer makes
     * Integer.parseInt throw at that point.
     */
    final static int SCENE_ENTITY_CHUNK_SIZE = Integer.parseInt(VoidEngineCore.GetVoidCore().GetConfiguration().GetConfigOption("SceneEntityChunkSize"));

    /*
     * This object keeps track of the scene entities that expose input or
     * output ports and passes data between their nodes when pulsed.
     *
     */
    private DataPathwayCommunicationSystem dpcs = new DataPathwayCommunicationSystem();
    /**
     * Keyed by the fully qualified class name passed to RegisterSceneEntity; one pool per entity
     * class.
     */
    private HashMap<String, Pool<Entity>> sceneEntityPools;
    /**
     * Maps the name of the first instance built for each class path back to that path, so
     * release-by-free can find the pool from the entity alone; a later class whose first instance
     * has the same name overwrites the entry.
     */
    private HashMap<String, String> entityNameToPathMap;
    /**
     * Keyed by entity ID; the render queries and ReleaseAllSceneEntities walk it by index with
     * ValueAt.
     */
    private SparseArray<Entity> sceneEntityRegistry;
    /**
     * Both visible lists are cleared and refilled on every query, so a returned array stays valid
     * only until the next call to the same query.
     */
    private ChunkArray<Entity> visibleOpaqueEntities;
    private ChunkArray<Entity> visibleTransparentEntities;
    /**
     * Count only registered entities that have a render component, split by IsTransparent at
     * registration time.
     */
    private int numTransparentEntities;
    private int numOpaqueEntities;
    private TransparentEntityComparator tecComparator;
    /**
     * Indexed by each entity's GetBucketTier; bucket 0 is updated first.
     */
    private ArrayList<ArrayList<Entity>> buckets;
    /**
     * One list per tag flag, created in the constructor with one bit per TagTable entry.
     */
    private SparseArray<ArrayList<Entity>> sceneEntitiesByTag;
    private Scene sceneSystem;

    /**
     * Builds BucketDepth empty buckets from the configuration and one tag list per entry of the
     * script's TagTable before any entity can be registered.
     */
    public SceneEntityManager(Scene sceneSystem, LuaValue gameplayDefScript)
    {
        this.sceneEntityPools = new HashMap<>();
        this.entityNameToPathMap = new HashMap<>();
        this.sceneEntityRegistry = new SparseArray<>();
        this.visibleOpaqueEntities = new ChunkArray<>(SCENE_ENTITY_CHUNK_SIZE);
        this.visibleTransparentEntities = new ChunkArray<>(SCENE_ENTITY_CHUNK_SIZE);
        this.numTransparentEntities = 0;
        this.numOpaqueEntities = 0;
        this.tecComparator = new TransparentEntityComparator();

        VoidEngineCore core = VoidEngineCore.GetVoidCore();
        int bucketDepth = Integer.parseInt(core.GetConfiguration().GetConfigOption("BucketDepth"));
        buckets = new ArrayList<>(bucketDepth);

        int i;

        // Initialize each bucket array in the list of buckets
        for(i = 0; i < bucketDepth; ++i)
        {
            // Tiers outside 0 to BucketDepth minus one have no bucket, so registering such an
            // entity fails in buckets.get.
            buckets.add(i, new ArrayList<Entity>());
        }

        sceneEntitiesByTag = new SparseArray<>();
        LuaValue tagTable = gameplayDefScript.get("TagTable");
        LuaValue k = LuaValue.NIL;
        short tagflag;
        i = 0;
        // Walks the Lua table with next until the returned key is nil; only the number of entries
        // matters, not their keys or values.
        while(true)
        {
            Varargs entry = tagTable.next(k);
            k = entry.arg1();

            if(k.isnil())
            {
                break;
            }

            // The i-th entry gets flag 1 << i, so three entries give 1, 2 and 4; the sixteenth
            // gives 32768, which becomes -32768 as a short, and later ones keep no bits in the low
            // 16, so they land on key 0.
            tagflag = (short) (1 << i);

            sceneEntitiesByTag.Put(tagflag, new ArrayList<Entity>());

            ++i;
        }

        // Kept for the release calls made from BucketUpdate and for the spatial tree lookup in the
        // render queries.
        this.sceneSystem = sceneSystem;
    }

    /**
     * Lazily creates the pool for a class path, takes an instance from it, then adds the instance
     * to the collision system, tag list, registry, pathway system, bucket and render counters, in
     * the reverse of the order ReleaseSceneEntity undoes them.
     */
    public Entity RegisterSceneEntity(final String sceneEntityPathname)
    {
        Entity sceneEntity;
        // Create object pool for scene entity being registered if it doesn't exist yet
        if(!sceneEntityPools.containsKey(sceneEntityPathname))
        {
            Pool<Entity> sceneEntityPool = new Pool<>(new Pool.PoolObjectFactory<Entity>() {
                @Override
                public Entity CreateObject(Object[] args) {

                    // A failed class lookup or instantiation is only printed and leaves entity
                    // null, so the OnInit call below then throws NullPointerException.
                    Entity entity = null;

                    try {

                        // The class must have a no-argument constructor that newInstance can
                        // reach, and must be an Entity subclass for the later calls to work.
                        Class<Entity> entityClass = (Class<Entity>)Class.forName(sceneEntityPathname);
                        entity = entityClass.newInstance();

                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Invoke entity initialize
                    entity.OnInit();

                    return entity;
                }
            }, 1);

            sceneEntityPools.put(sceneEntityPathname, sceneEntityPool);

            // Grab new entity instance
            sceneEntity = sceneEntityPools.get(sceneEntityPathname).NewObject();

            // Recorded only when the pool is first created, so every later instance of this class
            // is assumed to report the same name when it is freed.
            entityNameToPathMap.put(sceneEntity.GetName(), sceneEntityPathname);
        }
        else
        {
            // Grab new entity instance
            sceneEntity = sceneEntityPools.get(sceneEntityPathname).NewObject();
        }

        CollisionSystem collisionSystem = VoidEngineCore.GetVoidCore().GetCollisionSystem();

        // Pooled instances may already be known to the collision system, so it is checked before
        // adding.
        if(!collisionSystem.EntityExists(sceneEntity) && sceneEntity.HasCollidable())
        {
            collisionSystem.RegisterEntity(sceneEntity);
        }

        // Uses the list the constructor created for the entity's tag flag.
        sceneEntitiesByTag.Get(sceneEntity.GetTag()).add(sceneEntity);

        // Add newly instantiated scene entity to entity registry
        sceneEntityRegistry.Put(sceneEntity.ID, sceneEntity);

        // Register input/output nodes of newly instantiated scene entity
        if((sceneEntity.GetInputPorts().size() > 0) || (sceneEntity.GetOutputPorts().size() > 0))
            dpcs.RegisterSceneEntityNode(sceneEntity);

        // Finally, add entity to its appropriate bucket for a bucket update
        buckets.get(sceneEntity.GetBucketTier()).add(sceneEntity);

        // ReleaseSceneEntity decrements by reading the same flags, so an entity whose render
        // component or transparency changes while registered leaves the counters off by one.
        if(sceneEntity.HasRenderComponent())
        {
            if(sceneEntity.GetRenderComponent().IsTransparent())
            {
                ++numTransparentEntities;
            }
            else
            {
                ++numOpaqueEntities;
            }
        }

        return sceneEntity;
    }

    // Returns an entity with the specified ID if that entity exists
    public Entity GetEntityByHandle(int id)
    {
        return sceneEntityRegistry.Get(id);
    }

    /**
     * Calls OnUpdate then UpdateBounds on each entity, bucket by bucket in ascending tier;
     * entities that report IsDeconstructed afterwards are released and freed through the scene.
     */
    public void BucketUpdate()
    {
        Entity entity;

        int numBuckets = buckets.size();
        int i, j, numEntities;

        for(i = 0; i < numBuckets; ++i)
        {
            if(LogSystem.Enabled)
            {
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Debug, "SceneEntityManager", "Updating entities in bucket " + i);
            }

            ArrayList<Entity> bucket = buckets.get(i);
            numEntities = bucket.size();
            for(j = 0; j < numEntities; ++j)
            {
                entity = bucket.get(j);

                entity.OnUpdate();
                entity.UpdateBounds();

                if(entity.IsDeconstructed())
                {
                    sceneSystem.ReleaseEntity(entity.ID, true);

                    // The release is expected to remove the entity from this bucket, as
                    // ReleaseSceneEntity does, shifting later entries down; with [A, B, C] and A
                    // deconstructed, the bucket becomes [B, C], numEntities drops to 2 and j
                    // returns to 0 so B is still updated.
                    --numEntities;
                    --j;
                }
            }
        }
    }

    // Called soon after the scene entities have been
    // given a chance to update themselves and request
    // communication through exposed pin nodes
    public void DispatchEntityEvents()
    {
        dpcs.Pulse();
    }

    /**
     * With free false the entity gets OnRelease and is not returned to its pool; with free true it
     * goes back to the pool found through its name, without OnRelease. Both paths then remove it
     * from the tag list, bucket, pathway system, collision system, registry and counters.
     */
    public void ReleaseSceneEntity(int hSceneEntity, boolean free)
    {
        Entity sceneEntity = sceneEntityRegistry.Get(hSceneEntity);

        if(!free)
        {
            if(LogSystem.Enabled)
            {
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Debug, "SceneEntityManager", "Releasing scene entity '" + sceneEntity.GetName() + "'...");
            }

            sceneEntity.OnRelease();
        }
        else
        {
            if(LogSystem.Enabled)
            {
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Debug, "SceneEntityManager", "Freeing scene entity '" + sceneEntity.GetName() + "'...");
            }

            // Finds the pool through the name-to-path map filled by the first instance of the
            // class.
            sceneEntityPools.get(entityNameToPathMap.get(sceneEntity.GetName())).Free(sceneEntity);
        }

        // ArrayList.remove(Object) drops only the first matching element, after a linear scan.
        sceneEntitiesByTag.Get(sceneEntity.GetTag()).remove(sceneEntity);

        buckets.get(sceneEntity.GetBucketTier()).remove(sceneEntity);

        // Unregister input/output nodes
        if((sceneEntity.GetInputPorts().size() > 0) || (sceneEntity.GetOutputPorts().size() > 0))
            dpcs.UnregisterSceneEntityNode(sceneEntity);

        CollisionSystem collisionSystem = VoidEngineCore.GetVoidCore().GetCollisionSystem();

        if(collisionSystem.EntityExists(sceneEntity) && sceneEntity.HasCollidable())
        {
            collisionSystem.UnregisterCollidable(sceneEntity);
        }

        sceneEntityRegistry.Remove(hSceneEntity);

        if(sceneEntity.HasRenderComponent())
        {
            if(sceneEntity.GetRenderComponent().IsTransparent())
            {
                --numTransparentEntities;
            }
            else
            {
                --numOpaqueEntities;
            }
        }

        if(LogSystem.Enabled)
        {
            if(!free)
            {
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "SceneEntityManager", "Scene entity released.");
            }
            else
            {
                VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "SceneEntityManager", "Scene entity freed.");
            }
        }
    }

    // Return true if the specified entity ID is registered with the entity manager. False otherwise
    public boolean EntityExists(int entityID)
    {
        Entity sceneEntity = GetEntityByHandle(entityID);
        return (sceneEntity != null);
    }

    /**
     * Looks up by flag directly; the String overload first resolves a tag name to its flag through
     * the gameplay system.
     */
    public boolean EntitiesExist(short tag)
    {
        ArrayList<Entity> entitiesOfTag = sceneEntitiesByTag.Get(tag);
        return (entitiesOfTag.size() > 0);
    }

    public boolean EntitiesExist(String tagname)
    {
        short tag = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetTagFlag(tagname);
        ArrayList<Entity> entitiesOfTag = sceneEntitiesByTag.Get(tag);
        return (entitiesOfTag.size() > 0);
    }

    /**
     * Clears everything in bulk instead of calling ReleaseSceneEntity per entity, so nothing is
     * removed from the registry while it is walked by index.
     */
    public void ReleaseAllSceneEntities(boolean free)
    {
        Entity releasingEntity;
        Entity freeingEntity;

        int i, numEntities, numtags;

        if(!free)
        {
            numEntities = sceneEntityRegistry.Size();
            for(i = 0; i < numEntities; ++i)
            {
                releasingEntity = (Entity)sceneEntityRegistry.ValueAt(i);

                if(LogSystem.Enabled)
                {
                    VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "SceneEntityManager", "Releasing scene entity '" + releasingEntity.GetName() + "'...");
                }

                releasingEntity.OnRelease();

                CollisionSystem collisionSystem = VoidEngineCore.GetVoidCore().GetCollisionSystem();

                if(collisionSystem.EntityExists(releasingEntity) && releasingEntity.HasCollidable())
                {
                    collisionSystem.UnregisterCollidable(releasingEntity);
                }

                if(LogSystem.Enabled)
                {
                    VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "SceneEntityManager", "Scene entity released.");
                }
            }
            // Clear the pool map
            sceneEntityPools.clear();
        }
        else
        {
            numEntities = sceneEntityRegistry.Size();
            for(i = 0; i < numEntities; ++i)
            {
                freeingEntity = (Entity)sceneEntityRegistry.ValueAt(i);

                if(LogSystem.Enabled)
                {
                    VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "SceneEntityManager", "Freeing scene entity '" + freeingEntity.GetName() + "'...");
                }

                // Pools are kept on this path, so later registrations reuse the freed instances.
                sceneEntityPools.get(entityNameToPathMap.get(freeingEntity.GetName())).Free(freeingEntity);

                CollisionSystem collisionSystem = VoidEngineCore.GetVoidCore().GetCollisionSystem();

                if(collisionSystem.EntityExists(freeingEntity) && freeingEntity.HasCollidable())
                {
                    collisionSystem.UnregisterCollidable(freeingEntity);
                }

                if(LogSystem.Enabled)
                {
                    VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "SceneEntityManager", "Scene entity freed.");
                }
            }
        }

        //Clear the entity map
        sceneEntityRegistry.Clear();

        numtags = sceneEntitiesByTag.Size();

        // Clear all entities of specific tags
        for(i = 0; i < numtags; ++i)
        {
            sceneEntitiesByTag.ValueAt(i).clear();
        }

        // Reset together with the registry so the render queries' early return stays consistent.
        numTransparentEntities = 0;
        numOpaqueEntities = 0;

        // Clear the buckets structure
        for(i = 0; i < buckets.size(); ++i)
        {
            buckets.get(i).clear();
        }

        // Clear all communication nodes
        dpcs.ReleaseNodes();
    }

    public int NumSceneEntities()
    {
        return sceneEntityRegistry.Size();
    }

    public Entity GetEntityByIndex(int index)
    {
        // Valid indices run from 0 to NumSceneEntities minus one, in the registry's own order.
        return sceneEntityRegistry.ValueAt(index);
    }

    // Returns all O_P_A_Q_U_E entities in the current scene that are also visible to the camera. If no spatial tree exists, then all opaque entities in the scene are returned.
    public ChunkArray<Entity> GetOpaqueEntities()
    {
        visibleOpaqueEntities.Clear();

        // The counter lets the query skip the registry walk when no opaque renderable entity is
        // registered.
        if(numOpaqueEntities == 0)
        {
            return visibleOpaqueEntities;
        }

        Entity entity;
        ISpatialTree spatialTree = sceneSystem.GetSpatialTree();
        TreeObject treeObject;

        int i, numEntities;

        // If no spatial tree exists, return all entities in scene:
        if((spatialTree != null) && (spatialTree.GetTreeType() != -1))
        {
            // Only entities whose tree object is currently visible are returned
            numEntities = sceneEntityRegistry.Size();

            for(i = 0; i < numEntities; ++i)
            {
                entity = (Entity)sceneEntityRegistry.ValueAt(i);
                // The tree object is only read after the render component checks pass, so only
                // renderable opaque entities need an object in the tree for their ID.
                treeObject = spatialTree.GetTreeObject(entity.ID);

                if((entity.GetRenderComponent() != null)
                        && (!entity.GetRenderComponent().IsTransparent())
                        && (treeObject.Visible == true))
                {
                    visibleOpaqueEntities.Append(entity);
                }
            }
        }
        else
        {
            numEntities = sceneEntityRegistry.Size();
            for(i = 0; i < numEntities; ++i)
            {
                entity = (Entity)sceneEntityRegistry.ValueAt(i);

                if((entity.GetRenderComponent() != null) && (!entity.GetRenderComponent().IsTransparent()))
                {
                    visibleOpaqueEntities.Append(entity);
                }
            }
        }

        return visibleOpaqueEntities;
    }

    // Returns all T_R_A_N_S_P_A_R_E_N_T entities in the current scene that are also visible to the camera. If no spatial tree exists, then all transparent entities in the scene are returned.
    public ChunkArray<Entity> GetTransparentEntities()
    {
        visibleTransparentEntities.Clear();

        // Same early return as the opaque query, driven by the transparent counter.
        if(numTransparentEntities == 0)
        {
            return visibleTransparentEntities;
        }

        Entity entity;
        ISpatialTree spatialTree = sceneSystem.GetSpatialTree();
        TreeObject treeObject;

        int i, numEntities;

        // If no spatial tree exists, return all entities in scene:
        if((spatialTree != null) && (spatialTree.GetTreeType() != -1))
        {
            // Only entities whose tree object is currently visible are returned
            numEntities = sceneEntityRegistry.Size();
            for(i = 0; i < numEntities; ++i)
            {
                entity = (Entity)sceneEntityRegistry.ValueAt(i);
                // As in the opaque query, only renderable transparent entities need a tree object,
                // since Visible is read last.
                treeObject = spatialTree.GetTreeObject(entity.ID);

                if((entity.GetRenderComponent() != null)
                        && (entity.GetRenderComponent().IsTransparent())
                        && (treeObject.Visible == true))
                {
                    visibleTransparentEntities.Append(entity);
                }
            }
        }
        else
        {
            numEntities = sceneEntityRegistry.Size();
            for(i = 0; i < numEntities; ++i)
            {
                entity = (Entity)sceneEntityRegistry.ValueAt(i);

                if((entity.GetRenderComponent() != null) && (entity.GetRenderComponent().IsTransparent()))
                {
                    visibleTransparentEntities.Append(entity);
                }
            }
        }

        // Orders by distance from the camera's near plane, nearest first, placing entities with a
        // classification other than 0 or 2 after the rest; while the scene is building every pair
        // compares equal.
        visibleTransparentEntities.Sort(tecComparator);

        return visibleTransparentEntities;
    }

    public ArrayList<Entity> GetEntitiesByTag(short tag)
    {
        return sceneEntitiesByTag.Get(tag);
    }

    /**
     * Resolves the tag name to its flag through the gameplay system, then returns the list for
     * that flag.
     */
    public ArrayList<Entity> GetEntitiesByTag(String tagname)
    {
        short tag = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetTagFlag(tagname);
        return sceneEntitiesByTag.Get(tag);
    }
}
