/*
 * Front end of the collision code: builds a tag filter from the gameplay config's TagTable, hands
 * out pooled collidables for entities and registers them with the one CollisionWorld it owns, then
 * forwards stepping, ray tests, gravity and debug drawing to that world. Pair queries scan the
 * pair list filled by the most recent Step, so they report what that step recorded. Class
 * initialization reads two configuration options, so the engine core and its configuration must
 * exist before this class is first used; the constructor also needs the gameplay config script and
 * tag flags.
 */
package com.talvebex.voidengine.core_systems.collision_system;

import com.talvebex.voidengine.GameplaySystem;
import com.talvebex.voidengine.VoidEngineConfiguration;
import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.ChunkArray;
import com.talvebex.voidengine.collections.Pool;
import com.talvebex.voidengine.collections.SparseArray;
import com.talvebex.voidengine.core_modules.LuaScriptModule;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.math.Ray;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.utility.Color;

import java.util.HashMap;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

public class CollisionSystem 
{
	/**
	 * Tint given to an entity's bounds at registration when both the DrawCollisionWorld option and
	 * the world's mid-phase drawing are on.
	 */
	private static final Color MID_PHASE_BOUNDS_COLOR = new Color(1F, .5F, 0, .2F);
	
	/**
	 * Chunk size used for storing active entity collisions, read from the engine configuration.
	 */
	public static final int MAX_ENTITY_COLLISIONS;
	
	private static final boolean DRAW_COLLISION_WORLD;
	
	//data
	private CollisionWorld collisionWorld;
	/**
	 * Maps a tag flag to a collides-with mask: each entry is the OR of the flags of the tags that
	 * TagTable lists under that tag.
	 */
	private HashMap<Short, Short> collisionFilterMap;
	
	/**
	 * One pool per collidable kind, each built with a size argument of 10; RegisterEntity picks
	 * one from the entity's collidable type.
	 */
	private Pool<Collidable> collidablePool;
	private Pool<Collidable> collidableRigidBodyPool;
	private Pool<Collidable> collidableSoftBodyPool;
	
	static
	{
		VoidEngineConfiguration veconfig = VoidEngineCore.GetVoidCore().GetConfiguration();
		
		String strMaxEntityCollisions = veconfig.GetConfigOption("EntityCollisionsChunkSize");
		// Integer.parseInt throws NumberFormatException when the option is not a plain integer,
		// which aborts class initialization.
		MAX_ENTITY_COLLISIONS = Integer.parseInt(strMaxEntityCollisions);
		
		DRAW_COLLISION_WORLD = veconfig.GetConfigOption("DrawCollisionWorld").equalsIgnoreCase("true");
	}

	public CollisionSystem()
	{
		this.collisionWorld = new CollisionWorld();
		
		GameplaySystem gameplaySystem = VoidEngineCore.GetVoidCore().GetGameplaySystem();
		LuaValue tagTable = gameplaySystem.GetGameplayConfigScript().get("TagTable");
	
		//read the tag table: each tag maps to the tags it collides with
		this.collisionFilterMap = new HashMap<Short, Short>();
		
		// Walks the Lua table with next: starting from NIL yields the first pair, each returned
		// key yields the following one, and a nil key ends the walk.
		LuaValue key = LuaValue.NIL;
		// Accumulates one tag's mask; it is reset after each entry so flags never carry over to
		// the next tag.
		short bitfield = 0;
		
		while(true)
		{
			Varargs nextPair = tagTable.next(key);
			key = nextPair.arg1();
			
			if(key.isnil() == true)
			{
				break;
			}
			else
			{
				LuaValue collidableTagTable = nextPair.arg(2);
				
				String tagName = key.tojstring();
				short tagflag = gameplaySystem.GetTagFlag(tagName);
				String[] collidableTags = LuaScriptModule.StringTableToStringJArray(collidableTagTable);
				
				int numCollidableTags = collidableTags.length;
				
				for(int i = 0; i < numCollidableTags; i++)
				{
					String collidableTag = collidableTags[i];
					
					// For example, a tag listing "Wall" with flag 2 and "Enemy" with flag 4 ends
					// with a mask of 2 | 4 = 6.
					short entityTypeBitPattern = gameplaySystem.GetTagFlag(collidableTag);
					
					//string the bits
					bitfield |= entityTypeBitPattern;
				}
				
				//build the map entry
				collisionFilterMap.put(tagflag, bitfield);
				
				//reset value
				bitfield = 0;
			}
		}
		
		this.collidablePool = new Pool<>(new Pool.PoolObjectFactory<Collidable>()
		{
			@Override
			public Collidable CreateObject(Object[] initialState) 
			{
				return new Collidable();
			}
		}, 10);
		
		this.collidableRigidBodyPool = new Pool<>(new Pool.PoolObjectFactory<Collidable>()
		{
			@Override
			public RigidBodyCollidable CreateObject(Object[] initialState) 
			{
				return new RigidBodyCollidable();
			}
		}, 10);
		
		this.collidableSoftBodyPool = new Pool<>(new Pool.PoolObjectFactory<Collidable>()
		{
			@Override
			public SoftBodyCollidable CreateObject(Object[] initialState) 
			{
				return new SoftBodyCollidable();
			}
		}, 10);
		
		if(LogSystem.Enabled == true)
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Collision system initialized");
	}
	
	public void RegisterEntity(Entity entity)
	{
		Collidable collidable;
		
		//get from proper pool
		int collidableType = entity.GetCollidableType();
		
		// Only the rigid and soft body codes get their own pools; NONE, COLLIDABLE and any other
		// value take the base pool.
		if(collidableType == Collidable.COLLIDABLE_TYPE_RIGIDBODY)
			collidable = collidableRigidBodyPool.NewObject();
		else if(collidableType == Collidable.COLLIDABLE_TYPE_SOFTBODY)
			collidable = collidableSoftBodyPool.NewObject();
		else
			collidable = collidablePool.NewObject();

		// A pooled object may have served an earlier entity, so entity and mask are overwritten
		// here; a tag with no filter entry gets mask 0, which keeps this collidable out of every
		// other collidable's broad-phase candidates.
		collidable.Entity = entity;
	
		//extract collision flags
		collidable.CollidesWithMask = collisionFilterMap.getOrDefault(entity.GetTag(), (short) 0);

		//set bounds color to default
		if(CollisionSystem.DRAW_COLLISION_WORLD == true && this.collisionWorld.IsDrawingMidPhase() == true)
			collidable.Entity.GetBounds().SetTintColor(MID_PHASE_BOUNDS_COLOR);
		
		collisionWorld.RegisterCollidable(collidable);
		
		if(LogSystem.Enabled == true)
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Collision System", "Collidable added to collision world for entity '" + entity.GetName() + "'");
	}
	
	/**
	 * True when a pair in the world's active list holds both entities, in either slot order; an
	 * entity paired with itself is always false. The scan is linear in the number of recorded
	 * pairs, and StepSimulation calls it for every candidate.
	 */
	public boolean IsCollidingWith(Entity a, Entity b)
	{
		//check if object is comparing against itself
		if(a == b)
			return false;	//itself, sure its colliding with itself, and its every frame
		
		ChunkArray<CollisionWorld.ActiveEntityCollision> aec = this.collisionWorld.GetActiveCollisions();
		int numActiveCollisions = aec.Size();
		
		for(int j = 0; j < numActiveCollisions; j++)
		{
			if(aec.Get(j) == null)
				continue;
			
			if((aec.Get(j).A == a || aec.Get(j).B == a) && (aec.Get(j).A == b || aec.Get(j).B == b))
			{
				//match
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Same scan, matching tag flags with ==; when both names give one flag, any pair with one
	 * entity of that tag matches, so a Player–Wall pair answers true for ("Player", "Player").
	 */
	public boolean IsCollidingWith(String strTagA, String strTagB)
	{
		GameplaySystem gameplaySystem = VoidEngineCore.GetVoidCore().GetGameplaySystem();
		
		short tagA = gameplaySystem.GetTagFlag(strTagA);
		short tagB = gameplaySystem.GetTagFlag(strTagB);
		
		ChunkArray<CollisionWorld.ActiveEntityCollision> aec = this.collisionWorld.GetActiveCollisions();
		int numActiveCollisions = aec.Size();
		
		for(int j = 0; j < numActiveCollisions; j++)
		{
			if(aec.Get(j) == null)
				continue;
			
			if((aec.Get(j).A.GetTag() == tagA || aec.Get(j).B.GetTag() == tagA) && (aec.Get(j).A.GetTag() == tagB || aec.Get(j).B.GetTag() == tagB))
			{
				//match
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Frees and rebuilds the world's pair list, which the pair queries and
	 * GetActiveEntityCollisions read afterwards.
	 */
	public void Step()
	{
		collisionWorld.StepSimulation();
	}
	
	/**
	 * Call after an entity's tag changes; the entity must be registered, because the collidable
	 * looked up by its ID is dereferenced directly.
	 */
	public void UpdateCollisionFlags(Entity entity)
	{
		Collidable collidable = this.collisionWorld.GetCollidable(entity.ID);

		//extract collision flags
		short collisionbFlags = collisionFilterMap.getOrDefault(entity.GetTag(), (short) 0);
		collidable.CollidesWithMask = collisionbFlags;
	}
	
	public boolean SphereTest(Vector3 origin, float radius)
	{
		//TODO: to be added...
		
		return false;
	}
	
	/**
	 * Returns the world's shared candidate array, sorted nearest first; the next RayTest or Step
	 * clears and refills it.
	 */
	public SparseArray<Collidable> RayTest(Ray ray)
	{
		return this.collisionWorld.RayTest(ray);
	}
	
	/**
	 * The live list, not a copy; its pair objects go back to the pool at the start of the next
	 * Step.
	 */
	public final ChunkArray<CollisionWorld.ActiveEntityCollision> GetActiveEntityCollisions()
	{
		return this.collisionWorld.GetActiveCollisions();
	}
	
	public void SetGravity(Vector3 gravityVec)
	{
		collisionWorld.SetGravity(gravityVec);
	}
	
	public void DrawDebugWorld()
	{
		collisionWorld.DrawCollisionWorld();
	}
	
	/**
	 * Entities not in the world are ignored, so a second call for the same entity does nothing.
	 */
	public void UnregisterCollidable(Entity entity)
	{
		if(collisionWorld.EntityExists(entity.ID) == true)
		{
			collisionWorld.UnregisterCollidable(entity.ID);
			
			if(LogSystem.Enabled == true)
				VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Collision System", " Entity collision object  '" + entity.GetName() + "' was removed from collision world.");
		
			if(LogSystem.Enabled == true)
				VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Collision System", collisionWorld.GetNumCollidables() + " CollisionObjects remaining in the collision world.");
		}
	}
	
	public boolean EntityExists(Entity entity)
	{
		return collisionWorld.EntityExists(entity.ID);
	}
}
