/*
 * Keeps registered collidables keyed by entity ID and narrows candidates in three passes: a broad
 * pass over shared spatial-tree leaves, or over every collidable when the scene has no tree; a mid
 * pass on entity bounds; and a narrow pass on each collidable's narrow-phase bounds.
 * StepSimulation runs the passes for every collidable and records intersecting pairs in a pooled
 * list, skipping pairs already recorded, while RayTest runs ray versions of the passes and sorts
 * the survivors by distance from the ray origin. Both use one scratch candidate array, so a ray
 * test's result is overwritten by the next step or ray test.
 */
package com.talvebex.voidengine.core_systems.collision_system;

import com.talvebex.voidengine.VoidEngineConfiguration;
import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.ChunkArray;
import com.talvebex.voidengine.collections.Pool;
import com.talvebex.voidengine.collections.SparseArray;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.core_systems.spatial_partitioning.ILeaf;
import com.talvebex.voidengine.core_systems.spatial_partitioning.TreeObject;
import com.talvebex.voidengine.entities.Bounds;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.gameplay.Scene;
import com.talvebex.voidengine.math.Ray;
import com.talvebex.voidengine.math.Vector3;

import java.util.ArrayList;

public class CollisionWorld 
{
	public Vector3 gravity;
	
	/**
	 * Pair records come from this pool and go back to it at the start of every step; pool and list
	 * are both sized by MAX_ENTITY_COLLISIONS.
	 */
	private Pool<ActiveEntityCollision> entityCollisionsPool;
	private ChunkArray<ActiveEntityCollision> entityCollisions;
	private SparseArray<Collidable> collidableMap;
	
	private boolean drawMidPhaseBounds;
	private boolean drawNarrowPhaseBounds;

	/**
	 * Scratch candidate set keyed by entity ID, shared by the step passes and the ray passes; the
	 * key also keeps an entity found in several leaves from being added twice.
	 */
	private SparseArray<Collidable> collidingCollidables;
	/**
	 * Scratch list of leaves crossed by a ray, cleared before each use.
	 */
	private ArrayList<ILeaf> containingLeaves;
	
	private RayTestSort rayTestSort;
	
	public CollisionWorld()
	{
		Pool.PoolObjectFactory<ActiveEntityCollision> poolFactory = new Pool.PoolObjectFactory<ActiveEntityCollision>()
		{
			@Override
			public ActiveEntityCollision CreateObject(Object[] initialState) 
			{
				return new ActiveEntityCollision();
			}
		};
		
		this.entityCollisionsPool = new Pool<ActiveEntityCollision>(poolFactory, CollisionSystem.MAX_ENTITY_COLLISIONS);
		this.entityCollisions = new ChunkArray<ActiveEntityCollision>(CollisionSystem.MAX_ENTITY_COLLISIONS);
		this.collidableMap = new SparseArray<Collidable>(100);
		
		VoidEngineConfiguration vecnf = VoidEngineCore.GetVoidCore().GetConfiguration();
		this.drawMidPhaseBounds = vecnf.GetConfigOption("DrawMidPhaseBounds").equalsIgnoreCase("true");
		this.drawNarrowPhaseBounds = vecnf.GetConfigOption("DrawNarrowPhaseBounds").equalsIgnoreCase("true");
		
		this.collidingCollidables = new SparseArray<Collidable>(100);
		this.containingLeaves = new ArrayList<>();
	
		this.rayTestSort = new RayTestSort();
	}

	public void SetGravity(Vector3 gravity)
	{
		this.gravity = gravity;
	}
	
	public void RegisterCollidable(Collidable collidable)
	{		
		this.collidableMap.Put(collidable.Entity.ID, collidable);
	}
	
	public void UnregisterCollidable(int entityID)
	{
		this.collidableMap.Remove(entityID);	//we store collidables by entity ID, makes search and removal/insertion fast
	}
	
	/**
	 * The ray passes narrow the scratch set from every candidate down to those whose bounds the
	 * ray crosses.
	 */
	public SparseArray<Collidable> RayTest(Ray ray)
	{
		//perform phases for painter algorithm..
		this.collidingCollidables.Clear();
		
		BroadPhase(ray);
		MidPhase(ray);
		NarrowPhase(ray);
		
		//sort here..
		this.rayTestSort.QueryRay = ray;
		// The comparator reads QueryRay, so it is assigned before sorting.
		this.collidingCollidables.Sort(rayTestSort);
		
		//return list
		return this.collidingCollidables;
	}
	
	/**
	 * For each collidable: reset the scratch set, run the three passes, then record a pair for
	 * every surviving candidate not already paired with it.
	 */
	public void StepSimulation()
	{
		//we match collision pairs to prevent double collisions
		
		//clean up active entity collisions
		for(int i = 0; i < this.entityCollisions.Size(); i++)
			this.entityCollisionsPool.Free(this.entityCollisions.Get(i));
		
		// Clearing follows the frees, because the loop above needs the old records to hand them
		// back.
		this.entityCollisions.Clear();
		
		//three phases for, determining collisions
		//TODO: breakout this code into a collision pass phase using collidable objects 
		//and use this to build a collision group for later "island" detection 
		
		//run the collision pass
		int numCollidables = this.collidableMap.Size();
		for(int i = 0; i < numCollidables; i++)
		{
			//perform phases
			Collidable collidable = this.collidableMap.ValueAt(i);
			// Each collidable starts from an empty candidate set, so candidates never carry over
			// from the previous collidable.
			this.collidingCollidables.Clear();
			
			this.BroadPhase(collidable);
			this.MidPhase(collidable);
			this.NarrowPhase(collidable);
			
			// The duplicate check goes through the engine's collision system, which scans the
			// active pair list of its own world.
			CollisionSystem collisionSystem = VoidEngineCore.GetVoidCore().GetCollisionSystem();
			int numCollidingCollidables = collidingCollidables.Size();
			
			//do entity collision test not collision response test
			for(int j = 0; j < numCollidingCollidables; j++)
			{
				Collidable collidingCollidable = this.collidingCollidables.ValueAt(j);
				
				// Example: A and B allow each other; processing A records (A, B), and when B later
				// finds A the check sees that pair and skips it. Only type COLLIDABLE records
				// pairs; the base constructor sets that type and the subclasses set no other.
				if(collisionSystem.IsCollidingWith(collidable.Entity, collidingCollidable.Entity) == false)
				{
					//check for lvl1 collision among bounding boxes
					if(collidable.CollidableType == Collidable.COLLIDABLE_TYPE_COLLIDABLE && 
							collidable.Entity.GetBounds().QueryBoundsIntersection(collidingCollidable.Entity.GetBounds()) == true)
					{
						//pass
						ActiveEntityCollision aec = this.entityCollisionsPool.NewObject();
						// Pooled records may hold an earlier pair, so both slots are set.
						aec.A = collidable.Entity;
						aec.B = collidingCollidable.Entity;
						this.entityCollisions.Append(aec);
						
						if(LogSystem.Enabled == true)
							VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Debug, "Collision System", "A collision was detected: '" + aec.A.GetName() + "' - '" + aec.B.GetName() + "'");
					}
				}
			}
		}
	}
	
	public int GetNumCollidables()
	{
		return this.collidableMap.Size();
	}
	
	public boolean EntityExists(int entityID)
	{
		return this.collidableMap.Get(entityID) != null;
	}

	public final Collidable GetCollidable(int entityID)
	{
		return this.collidableMap.Get(entityID);
	}
	
	public ChunkArray<ActiveEntityCollision> GetActiveCollisions()
	{
		return this.entityCollisions;
	}
	
	public boolean IsDrawingMidPhase()
	{
		return drawMidPhaseBounds;
	}
	
	public boolean IsDrawingNarrowPhase()
	{
		return this.drawNarrowPhaseBounds;
	}
	
	/**
	 * Mid-phase drawing shows each entity's bounds and narrow-phase drawing each of its
	 * narrow-phase bounds; both flags may be on together.
	 */
	public void DrawCollisionWorld()
	{
		int numCollidables = this.collidableMap.Size();
		for(int i = 0; i < numCollidables; i++)
		{
			Collidable collidable = this.collidableMap.ValueAt(i);
			
			if(this.drawMidPhaseBounds == true)
				collidable.Entity.GetBounds().Draw();
			
			if(this.drawNarrowPhaseBounds == true)
			{
				//draw narrow phase bounds 
				int numNarrowPhaseBounds = collidable.NarrowPhaseBounds.size();
				for(int j = 0; j < numNarrowPhaseBounds; j++)
				{
					Bounds narrowPhase = collidable.NarrowPhaseBounds.get(j);
					narrowPhase.Draw();
				}
			}
		}
	}
	
	/**
	 * Asks whether b's mask admits a's tag, so the test is one-sided: with A tagged 1 and B's mask
	 * 1, B is a candidate for A, but if A's mask lacks B's tag, A is not one for B.
	 */
	private boolean CollisionMaskTest(Collidable a, Collidable b)
	{
		//check bitmasks for allowance to collide
		return (a.Entity.GetTag() & b.CollidesWithMask) != 0;
	}
	
	/**
	 * Collects candidates for one collidable: other registered entities sharing a spatial-tree
	 * leaf with it, or every other registered collidable when the scene has no tree, in both cases
	 * only those passing the mask test.
	 */
	private void BroadPhase(Collidable collidable)
	{
		Scene scene = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();
		if(scene.GetSpatialTreeType() != -1)
		{
			// The tree object's Leaves are the leaves that hold this entity; candidates come only
			// from them.
			TreeObject collidableTreeObject = scene.GetSpatialTree().GetTreeObject(collidable.Entity.ID);
			
			int numLeaves = collidableTreeObject.Leaves.size();
			for(int i = 0; i < numLeaves; i++)
			{
				ILeaf leaf = collidableTreeObject.Leaves.get(i);
				int numTreeObjects = leaf.GetTreeObjectList().size();
				for(int j = 0; j < numTreeObjects; j++)
				{
					TreeObject treeObject = (TreeObject) leaf.GetTreeObjectList().get(j);
					
					int entityID = treeObject.Entity.ID;
					
					if(collidableMap.Get(entityID) == null)
						continue;	//do not process entities which are no longer in the active collision world
					
					Collidable potentialCollidable = collidableMap.Get(entityID);
					
					// Skips the collidable itself and entities already collected from an earlier
					// leaf.
					if(potentialCollidable != collidable && collidingCollidables.Get(entityID) == null)
					{
						if(this.CollisionMaskTest(collidable, potentialCollidable) == true)
							collidingCollidables.Put(entityID, potentialCollidable);
					}
				}
			}
		}
		else
		{
			//brute force naive check
			int numCollidables = collidableMap.Size();
			for(int i = 0; i < numCollidables; i++)
			{
				//pass
				Collidable potentialCollidable = collidableMap.ValueAt(i);
				
				if(potentialCollidable != collidable && this.CollisionMaskTest(collidable, potentialCollidable) == true)
					collidingCollidables.Put(potentialCollidable.Entity.ID, potentialCollidable);
			}
		}
	}
	
	/**
	 * Ray version: gathers registered entities in the leaves the ray crosses, or all of them
	 * without a tree; there is no mask test and no entity to exclude.
	 */
	private void BroadPhase(Ray ray)
	{
		//get scene system
		Scene scene = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();
		
		if(scene.GetSpatialTreeType() != -1)
		{
			containingLeaves.clear();
			
			scene.GetSpatialTree().CollectLeavesRay(containingLeaves, ray);
			
			int numLeaves = containingLeaves.size();
			for(int i = 0; i < numLeaves; i++)
			{
				ILeaf leaf = containingLeaves.get(i);
				int numTreeObjects = leaf.GetTreeObjectList().size();
				for(int j = 0; j < numTreeObjects; j++)
				{
					TreeObject treeObject = (TreeObject) leaf.GetTreeObjectList().get(j);
					
					int entityID = treeObject.Entity.ID;
					
					if(collidableMap.Get(entityID) == null)
						continue;	//do not process entities which are no longer in the active collision world
					
					Collidable potentialCollidable = collidableMap.Get(entityID);
					
					if(collidingCollidables.Get(entityID) == null)
						collidingCollidables.Put(entityID, potentialCollidable);
				}
			}
		}
		else
		{
			//naive search
			int numCollidables = collidableMap.Size();
			for(int i = 0; i < numCollidables; i++)
			{
				Collidable potentialCollidable = collidableMap.ValueAt(i);
				collidingCollidables.Put(potentialCollidable.Entity.ID, potentialCollidable);
			}
		}
	}
	
	/**
	 * Drops candidates whose entity bounds miss the collidable's bounds; after a Remove, stepping
	 * i back re-reads slot i, which the loop expects to hold the next entry.
	 */
	private void MidPhase(Collidable collidable)
	{
		for(int i = 0; i < this.collidingCollidables.Size(); i++)
		{
			//pass
			Collidable potentialCollidable = this.collidingCollidables.ValueAt(i);
			
			if(potentialCollidable.Entity.GetBounds().QueryBoundsIntersection(collidable.Entity.GetBounds()) == false)
			{
				//fail, so remove item and decrement index
				this.collidingCollidables.Remove(potentialCollidable.Entity.ID);	
				i--;	//accounts for item removal
			}
		}
	}
	
	private void MidPhase(Ray ray)
	{
		for(int i = 0; i < this.collidingCollidables.Size(); i++)
		{
			//pass
			Collidable potentialCollidable = this.collidingCollidables.ValueAt(i);
			
			if(potentialCollidable.Entity.GetBounds().QueryRayIntersection(ray) == false)
			{
				//fail, so remove item and decrement index
				this.collidingCollidables.Remove(potentialCollidable.Entity.ID);	
				i--;	//accounts for item removal
			}
 		}
	}
	
	/**
	 * Keeps a candidate when any of its narrow-phase bounds meets any of the collidable's.
	 * Candidates without narrow-phase bounds pass on the mid-phase result alone; when only the
	 * collidable lacks them, the inner loop never runs and every candidate that has some is
	 * dropped.
	 */
	private void NarrowPhase(Collidable collidable)
	{
		for(int i = 0; i < collidingCollidables.Size(); i++)
		{
			boolean intersectedCollidableBounds = false;
			
			Collidable potentialCollidable = collidingCollidables.ValueAt(i);
			
			int numPCNarrowPhaseBounds = potentialCollidable.NarrowPhaseBounds.size();
			for(int j = 0; j < numPCNarrowPhaseBounds; j++)
			{
				Bounds potentialCollidableNarrowPhaseBounds = potentialCollidable.NarrowPhaseBounds.get(j);
				
				int numCNarrowPhaseBounds = collidable.NarrowPhaseBounds.size();
				for(int k = 0; k < numCNarrowPhaseBounds; k++)
				{
					Bounds collidableNarrowPhaseBounds = collidable.NarrowPhaseBounds.get(k);
					
					if(potentialCollidableNarrowPhaseBounds.QueryBoundsIntersection(collidableNarrowPhaseBounds) == true)
					{
						intersectedCollidableBounds = true;
						break;
					}
				}
				
				// The first hit settles this candidate, so the outer loop stops as well.
				if(intersectedCollidableBounds == true)
					break;
			}
			
			if(intersectedCollidableBounds == false && potentialCollidable.NarrowPhaseBounds.size() > 0)
			{
				//fail, so remove item and decrement index
				this.collidingCollidables.Remove(potentialCollidable.Entity.ID);	
				i--;	//accounts for item removal
			}
		}
	}
	
	/**
	 * Ray version: a candidate stays when any of its narrow-phase bounds is crossed by the ray, or
	 * when it has none.
	 */
	private void NarrowPhase(Ray ray)
	{
		for(int i = 0; i < collidingCollidables.Size(); i++)
		{
			boolean intersectedCollidableBounds = false;
			
			Collidable potentialCollidable = collidingCollidables.ValueAt(i);
			
			int numPCNarrowPhaseBounds = potentialCollidable.NarrowPhaseBounds.size();
			for(int j = 0; j < numPCNarrowPhaseBounds; j++)
			{
				Bounds potentialCollidableNarrowPhaseBounds = potentialCollidable.NarrowPhaseBounds.get(j);

				if(potentialCollidableNarrowPhaseBounds.QueryRayIntersection(ray) == true)
				{
					intersectedCollidableBounds = true;
					break;
				}
			}
			
			if(intersectedCollidableBounds == false && potentialCollidable.NarrowPhaseBounds.size() > 0)
			{
				//fail, so remove item and decrement index
				this.collidingCollidables.Remove(potentialCollidable.Entity.ID);	
				i--;	//accounts for item removal
			}
		}
	}
	
	/**
	 * One recorded pair: A is the collidable being processed and B the candidate that survived the
	 * passes; instances are pooled and reused across steps.
	 */
	public class ActiveEntityCollision
	{
		public Entity A;
		public Entity B;
	}
}
