package com.talvebex.voidengine.gameplay;

import com.talvebex.voidengine.GameplaySystem;
import com.talvebex.voidengine.VoidEngineConfiguration;
import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.ArrayMap;
import com.talvebex.voidengine.collections.ChunkArray;
import com.talvebex.voidengine.core_modules.RenderModule;
import com.talvebex.voidengine.core_systems.Camera;
import com.talvebex.voidengine.core_systems.CameraSystem;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.core_systems.ai_system.WaypointNetwork;
import com.talvebex.voidengine.core_systems.cinema_system.ScriptedSequence;
import com.talvebex.voidengine.core_systems.event_system.EventSystem;
import com.talvebex.voidengine.core_systems.event_system.SceneBuilt;
import com.talvebex.voidengine.core_systems.spatial_partitioning.ISpatialTree;
import com.talvebex.voidengine.core_systems.spatial_partitioning.QuadTree;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.utility.FilePath;
import com.talvebex.voidengine.utility.SQT;

import java.util.ArrayList;
import java.util.UUID;

import org.luaj.vm2.LuaValue;

/**
 * 
 * The Scene class is the heart unit for how the game world is managed.  This class
 * represents a void engine game environment and holds all entities, spatial 
 * partitioning tree, AI calculation networks, triggers, and content spawners for
 * that environment.
 *
 */
public class Scene
{
	/** world box min */
	public static final Vector3 WORLD_BOUNDS_MIN;
	/** world box max */
	public static final Vector3 WORLD_BOUNDS_MAX;
	
	/* static initialization */
	static
	{
		// Runs when the class first loads, so the core and its configuration must already exist by
		// then; a missing or non-numeric size option throws NumberFormatException and the class
		// fails to initialize.
		VoidEngineConfiguration vcfg = VoidEngineCore.GetVoidCore().GetConfiguration();
		int worldSizeX = Integer.parseInt(vcfg.GetConfigOption("WorldSizeX"));
		int worldSizeY = Integer.parseInt(vcfg.GetConfigOption("WorldSizeY"));
		int worldSizeZ = Integer.parseInt(vcfg.GetConfigOption("WorldSizeZ"));
		
		// The world box is centered on the origin; a WorldSizeX of 100 gives -50 to 50 on X.
		WORLD_BOUNDS_MIN = new Vector3(-worldSizeX * 0.5f, -worldSizeY * 0.5f, -worldSizeZ * 0.5f);
		WORLD_BOUNDS_MAX = new Vector3(worldSizeX * 0.5f, worldSizeY * 0.5f, worldSizeZ * 0.5f);
		
	}
	
	/** manages all entities of this scene */
	private SceneEntityManager sceneEntityManager;
	/** dynamic class script definition of the scene build behavior for this game */
	private SceneBuilder sceneBuilder;
	/** build scene */
	private BuildScene buildScene;
	
	/** name of this scene */
	private String name;
	/** path to scene this scene object represents */
	private String scenePath;
	
	/* spatial partition tree - only one can be used at a time */
	/** tree used for spatial partitioning of the scene entities */
	private ISpatialTree spatialTree;
	
	/* AI */
	/** consists of all waypoints for this scene */
	private WaypointNetwork waypointNetwork;	
	
	/* scripting */
	/** list of triggers for this environment */
	private ArrayList<Trigger> triggers;
	
	/** list of scripted sequences held by this scene */
	private ArrayMap<UUID, ScriptedSequence> scriptedSequences;
	
	/* distance helpers and system events */
	private Vector3 distVec0;
	/**
	 * Scratch vectors reused by the distance queries so they allocate nothing per call; they make
	 * those queries unsafe to run from more than one thread.
	 */
	private Vector3 distVec1;
	private SceneBuilt sceneBuiltEvent;
	
	/* utility */
	private LogSystem logger;
	
	/**
	 * constructor
	 * 
	 * @param gameplayDefScript		lua script definition file
	 */
	public Scene(LuaValue gameplayDefScript)
	{		
		sceneEntityManager = new SceneEntityManager(this, gameplayDefScript);
		waypointNetwork = new WaypointNetwork();
		triggers = new ArrayList<Trigger>();
		scriptedSequences = new ArrayMap<UUID, ScriptedSequence>();
		distVec0 = new Vector3();
		distVec1 = new Vector3();
		
		sceneBuiltEvent = new SceneBuilt();
		// One event object, pointing back at this scene, is reused for every build notification.
		sceneBuiltEvent.BuiltScene = this;
		
		logger = VoidEngineCore.GetVoidCore().GetLogSystem();
	}
	
	/**
	 * Currently does nothing
	 */
	public void BuildScene(String scenePathname)
	{
	}
	
	/**
	 * sets up and sifts this scene to a new scene
	 * if the build scene is the same, it will not reload that scene
	 * 
	 * @param sceneBuilderScript		script class name of the scene builder that will build this scene
	 * @param scenePathname				game script pathname of script that contains scene entities and settings
	 * @param buildSceneScript			class name of the build scene script shown while the requested scene builds
	 */
	public void BuildScene(String sceneBuilderScript, String scenePathname, String buildSceneScript)
	{	
		VoidEngineCore voidCore = VoidEngineCore.GetVoidCore();
		LogSystem logger = voidCore.GetLogSystem();
		
		if (LogSystem.Enabled)
			logger.Log(LogSystem.Channel.Info, "SceneSystem", "Building scene: " + scenePathname + " via scene build script: " + sceneBuilderScript);
		
		try 
		{
			@SuppressWarnings("unchecked")
			Class<SceneBuilder> c = (Class<SceneBuilder>)Class.forName(sceneBuilderScript);
			// A new builder is made on every call, so its finished flag starts false and the scene
			// enters build mode.
			sceneBuilder = (SceneBuilder)c.newInstance();
			
			// build the build scene if necessary
			if (buildScene == null || !buildSceneScript.equals(buildScene.GetName()))
			{
				// The old build scene releases its entities and camera before it is replaced.
				if (buildScene != null)
					buildScene.OnRelease();
				
				if (LogSystem.Enabled)
					logger.Log(LogSystem.Channel.Info, "SceneSystem", "New build scene detected of path " + buildSceneScript + ". ");				
				@SuppressWarnings("unchecked")
				Class<BuildScene> d = (Class<BuildScene>)Class.forName(buildSceneScript);
				buildScene = (BuildScene)d.newInstance();
				
				sceneBuilder.SetScene(this);	
				name = FilePath.GetFilename(scenePathname);
				scenePath = scenePathname;
								
				buildScene.OnInit();
			}
			else
				buildScene.OnReset();
			
		} 
		catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) { e.printStackTrace(); sceneBuilder = null; return; }

		// Reached only when the builder and build scene loaded.
		sceneBuilder.SetScene(this);	
		name = FilePath.GetFilename(scenePathname);
		scenePath = scenePathname;
		
		// The build scene is expected to have made its camera during OnInit; that camera goes
		// active for the whole build.
		String buildSceneCamera = buildScene.GetBuildSceneCameraName();
		CameraSystem cameraSystem = voidCore.GetCameraSystem();
		cameraSystem.SetActiveCamera(buildSceneCamera);		
	}
	
	/**
	 * Creates a scene entity from a derived entity object instance
	 * 
	 * @param entityPathname			the file pathname of the lua script entity
	 * @param worldTransform			transform of this entity in the world
	 * @return							the created entity
	 */
	public Entity CreateSceneEntity(String entityPathname, SQT worldTransform)
	{
		// The transform is copied into the entity's own transform rather than replacing the
		// reference.
		Entity entity = sceneEntityManager.RegisterSceneEntity(entityPathname);
		
		if (worldTransform != null)
			entity.WorldTransform.Set(worldTransform);
		
		// While a build runs, tree insertion and OnStart wait; Update does both for every entity
		// once the build ends.
		if (sceneBuilder == null || !sceneBuilder.IsBuilding())
		{
			if (GetSpatialTreeType() != -1)
				GetSpatialTree().InsertTreeObject(entity);

			// notify init code
			entity.OnStart();
		}
		
		if (LogSystem.Enabled)
			logger.Log(LogSystem.Channel.Debug, "SceneSystem", "Entity '" + entityPathname + "' created and placed in scene '" + name +"'.");
		
		return entity;
	}
	
	/**
	 * Creates a new trigger to the Game Scene
	 * 
	 * @param name		name of the trigger to script the binding to and debug visualizations
	 * @return			the new trigger created
	 */
	public Trigger CreateTrigger(String name)
	{
		if (LogSystem.Enabled)
			logger.Log(LogSystem.Channel.Debug, "Scene: " + this.name, "Creating trigger " + name);
		
		Trigger trigger = new Trigger();
		triggers.add(trigger);		
		return trigger;
	}
	
	/** 
	 * Creates a scripted sequence that will play
	 * 
	 * @param ssFilepath		the file path to the scripted sequence
	 * @return					handle to the created scripted sequence, or null if it could not be created
	 */
	public UUID CreateScriptedSequence(String ssFilepath)
	{
		UUID hScriptedSequence = null;
		
		if (LogSystem.Enabled)
			logger.Log(LogSystem.Channel.Debug, "Scene: " + name, "Creating scene scripted sequence...");
		
		try 
		{
			// The handle is made before loading, but it is returned only after the sequence is
			// stored.
			hScriptedSequence = UUID.randomUUID();
			@SuppressWarnings("unchecked")
			Class<ScriptedSequence> c = (Class<ScriptedSequence>)Class.forName(ssFilepath);
			ScriptedSequence scriptedSequence = (ScriptedSequence) c.newInstance();
			
			scriptedSequence.Init();
			scriptedSequences.Put(hScriptedSequence, scriptedSequence);
		} 
		catch (IllegalAccessException e) 							{ e.printStackTrace(); return null; }
		catch (InstantiationException e) 							{ e.printStackTrace(); return null; }
		catch (ClassNotFoundException e) 							{ e.printStackTrace(); return null; }
		
		// Logs without checking LogSystem.Enabled, unlike the other log calls.
		logger.Log(LogSystem.Channel.Debug, "Scene: " + name, "Scripted sequence created.");
		return hScriptedSequence;
	}
	
	/** 
	 * Sets the scripted sequence to restart/start
	 * @param scriptedSequenceID
	 */
	public void StartScriptedSequence(UUID scriptedSequenceID)
	{		
		if (LogSystem.Enabled)
		{	
			VoidEngineCore voidCore = VoidEngineCore.GetVoidCore();
			LogSystem logger = voidCore.GetLogSystem();
			logger.Log(LogSystem.Channel.Debug, "Scene: " + name, "Starting scene scripted sequence...");
		}
		
		// An unknown ID is ignored silently.
		if (scriptedSequences.ContainsKey(scriptedSequenceID))
		{
			ScriptedSequence scriptedSequence = scriptedSequences.GetFromMap(scriptedSequenceID);
			scriptedSequence.Reset();
		} 
	}
	
	/**
	 * Returns if this game scene is still building
	 * 
	 * @return		true if the scene is still building, false otherwise
	 */
	public boolean IsBuilding()
	{
		// With no builder assigned yet, the scene counts as not building.
		return sceneBuilder != null ? sceneBuilder.IsBuilding() : false;
	}
	
	/**
	 * Draws the scene
	 */
	public void Draw() 
	{
		RenderModule rm = VoidEngineCore.GetVoidCore().GetRenderModule();		
		
		// build scene draw
		if (sceneBuilder != null && sceneBuilder.IsBuilding())	
			buildScene.Draw();
		else
		{
			// cannot render if there is no content!
			if (sceneEntityManager.NumSceneEntities() == 0)
				return;
			
			VoidEngineCore voidCore = VoidEngineCore.GetVoidCore();
			CameraSystem cameraSystem = voidCore.GetCameraSystem();  
			Camera camera = cameraSystem.GetActiveCamera();
			// Visibility is computed with the active camera before any batch draws.
			if (spatialTree != null && spatialTree.GetTreeType() != -1)
				spatialTree.ProcessVisibility(camera);
		
			// 2) bucket render by opaque entities
			rm.BeginBatch();
			ChunkArray<Entity> opaqueEntities = sceneEntityManager.GetOpaqueEntities();
			int numOpaqueEntities = opaqueEntities.Size();
			
			for (int i = 0; i < numOpaqueEntities; ++i)
			{
				Entity opaqueDynamicEntity = opaqueEntities.Get(i); 
				rm.DrawBatch(opaqueDynamicEntity);
			}
			
			rm.EndBatch();
		
			// 3) run render the transparent entities
			ChunkArray<Entity> transparentEntities = sceneEntityManager.GetTransparentEntities();
			int numTransparentEntities = transparentEntities.Size();
			
			for (int i = 0; i < numTransparentEntities; ++i)
			{
				Entity transparentEntity = transparentEntities.Get(i);
				rm.DrawRun(transparentEntity);
			}
			rm.FlushRun();
			
			if (LogSystem.Enabled)
			{
				if (spatialTree != null && spatialTree.GetTreeType() != -1)
					logger.Log(LogSystem.Channel.Debug, "Scene: " + name, transparentEntities.Size() + " of "+ sceneEntityManager.GetTransparentEntities().Size() + " transparent dynamic entities rendered.");
			}
		}
	}
	
	/**
	 * Updates the Scene
	 */
	public void Update()
	{
		int i;
		
		// build scene OnUpate only if still building
		if (sceneBuilder != null && sceneBuilder.IsBuilding())
		{
			// The builder is called once per frame; it signals completion through Finished, and
			// the progress value it returns only feeds the build scene.
			float buildProgress = sceneBuilder.OnBuild(scenePath);
			// Checked again because OnBuild may have called Finished during this frame.
			if (sceneBuilder.IsBuilding())
			{
				buildScene.OnUpdate(buildProgress);  // update build scene (no physics attached)	
				return;
			}
			else
			{
				int numSceneEntities = sceneEntityManager.NumSceneEntities();
				
				// build spatial tree
				if (spatialTree != null && spatialTree.GetTreeType() != -1)
				{
					// The tree is filled in one pass and built once after the build ends, instead
					// of inserting entity by entity during the build.
					for (i = 0; i < numSceneEntities; ++i)
						GetSpatialTree().InsertTreeObject(sceneEntityManager.GetEntityByIndex(i));
					
					spatialTree.Build(true);
				}
				
				// 2) notify scene filled listeners
				EventSystem eventSystem = VoidEngineCore.GetVoidCore().GetEventSystem();
				// Listeners are told about the built scene before any entity's OnStart runs.
				eventSystem.Notify(sceneBuiltEvent);
							
				// 3) start each entity
				for (i = 0; i < sceneEntityManager.NumSceneEntities(); ++i)
					sceneEntityManager.GetEntityByIndex(i).OnStart();
			}				
		}
		
		// The first frame after a build falls through to a full update in that same frame.
		if (sceneEntityManager.NumSceneEntities() == 0)
			return;
		
		// updates player and physics if there are scene entities to do so 
		VoidEngineCore.GetVoidCore().GetCollisionSystem().Step();
		sceneEntityManager.BucketUpdate();
		
		// 4) check triggers 
		sceneEntityManager.DispatchEntityEvents();		
		int numTriggers = triggers.size();
		for (i = 0; i < numTriggers; ++i)
			triggers.get(i).CheckAndFire();
		
		// 5) update scripted sequences and fire events from them
		int numScriptedSequences = scriptedSequences.Size(); 
		for (i = 0; i < numScriptedSequences; ++i)
		{
			// Finished sequences stay in the map and are skipped; StartScriptedSequence resets
			// them to run again.
			if (!scriptedSequences.GetFromList(i).IsFinished())
				scriptedSequences.GetFromList(i).Process();
		}		
	}
	
	/**
	 * Debug draw the spatial partition tree
	 */
	public void DrawSpatialPartitioningTree()
	{
		if (GetSpatialTreeType() == -1 || IsBuilding())
			return;
		
		spatialTree.DebugDraw(VoidEngineCore.GetVoidCore().GetCameraSystem().GetActiveCamera());
	}
	
	/**
	 * Sets up the Quad Spatial Partion tree for this scene
	 * 
	 * @param minLeafSizeStopCode		min leaf size X and Y value for the partitions
	 * @param minPolyCountStopCode		min list length of nodes to allow split -1 for ignore
	 * @param minDetailAreaStopCode		min area of a leaf node to allow a split -1 for ignore
	 * @param splitPlanesOrientation 	indicates if splits should be along XZ or both
	 */
	public void SetQuadSpatialTree(int minLeafSizeStopCode, int minPolyCountStopCode, int minDetailAreaStopCode, byte splitPlanesOrientation)
	{
		// Type 0 is treated as a QuadTree; with identical parameters the current tree and its
		// contents are kept.
		if (spatialTree != null && spatialTree.GetTreeType() == 0)
		{
			QuadTree quadTree = (QuadTree)spatialTree;
			
			// check if the changes made from the last leaf size and min polygon counts
			if (quadTree.MinAreaCount == minDetailAreaStopCode && 
				quadTree.MinLeafSize == minLeafSizeStopCode &&
				quadTree.MinPolyCount == minPolyCountStopCode &&
				quadTree.SplitPlanesOrientation == splitPlanesOrientation)
			{
				return;
			}
		}
		
		// create new
		spatialTree = new QuadTree(minLeafSizeStopCode, minPolyCountStopCode, minDetailAreaStopCode, splitPlanesOrientation);
	}
	
	/**
	 * Returns the currently set spatial tree type
	 * 
	 * @return		the type code of the spatial tree
	 */
	public final int GetSpatialTreeType()
	{
		// -1 means no spatial tree, and the other methods take it to mean partitioning is off.
		return spatialTree == null ? -1 : spatialTree.GetTreeType();
	}
	
	/**
	 * Returns this scenes spatial tree
	 * 
	 * @return		the spatial tree, or null if none is set
	 */
	public ISpatialTree GetSpatialTree()
	{
		return spatialTree;
	}
	
	/** 
	 * deconstructs this scene into stand-by
	 * 
	 * @param free		true to free all entitly memory, false to release for recyles
	 */
	public void Reset(boolean free)
	{
		LogSystem logger = VoidEngineCore.GetVoidCore().GetLogSystem();
		// No separator is added, so a scene named "a" logs as "Scenea".
		String systemName = "Scene" + name;
		
		if (LogSystem.Enabled)
			logger.Log(LogSystem.Channel.Debug, systemName, "Scene reseting...");
		
		// 1) de-populate and clean up all game scene entities
		if (!free)
		{
			if (LogSystem.Enabled)
				logger.Log(LogSystem.Channel.Debug, systemName, "Releasing all scene entities for scene'" + name + "'...");
			else if (LogSystem.Enabled)
				logger.Log(LogSystem.Channel.Debug, systemName, "Freeing all scene entities for scene'" + name + "'...");
		}
		// With free false, entities are released for recycling; with true, their memory is freed.
		sceneEntityManager.ReleaseAllSceneEntities(free);
		
		if (!free)
		{
			if (LogSystem.Enabled)
				logger.Log(LogSystem.Channel.Debug, systemName, "Scene entities released for scene' " + name + "'...");
			else if (LogSystem.Enabled)
				logger.Log(LogSystem.Channel.Debug, systemName, "Scene entities free'd for scene' " + name + "'...");
		}
		
		// 3) de-populate AI waypoints
		waypointNetwork.ClearWaypoints();
		
		// 4) de-populate triggers 
		triggers.clear();
		if (LogSystem.Enabled)
			logger.Log(LogSystem.Channel.Debug, systemName, "Triggers removed.");
		
		// 5) de-populate scripted sequences
		scriptedSequences.Clear();
		if (LogSystem.Enabled)
			logger.Log(LogSystem.Channel.Debug, systemName, "Scripted sequences removed.");
		
		// 6) clear the objects of the spatial tree
		if (spatialTree != null && spatialTree.GetTreeType() != -1)
		{
			// Only the tree's objects are cleared; the tree and its settings stay for the next
			// build.
			spatialTree.ClearTreeObjects();
		}
		
		if (LogSystem.Enabled)
			logger.Log(LogSystem.Channel.Debug, systemName, "Spatial Partition Tree removed.");
		
		if (LogSystem.Enabled)
			logger.Log(LogSystem.Channel.Debug, systemName, "Scene reset complete.");
	}
	
	/**
	 * Returns a list of all scene entities by entity type flag tag code
	 * 
	 * @param tag		entity type flag - 0 for all
	 * 
	 * @return			list of all scene entities of the passed in type
	 */
	public ArrayList<Entity> GetEntitiesByTag(short tag)
	{		
		ArrayList<Entity> sceneEntities = sceneEntityManager.GetEntitiesByTag(tag);
		return sceneEntities; 
	}
	
	/**
	 * Returns a list of all scene entities by entity tag name
	 * 
	 * @param tagname	entity tag name
	 * 
	 * @return			list of all scene entities of the passed in type
	 */
	public ArrayList<Entity> GetEntitiesByTag(String tagname)
	{
		ArrayList<Entity> sceneEntities = sceneEntityManager.GetEntitiesByTag(tagname);
		return sceneEntities;
	}
	
	/**
	 * Returns true if there are entities with the same entity type flag
	 * 
	 * @param tag			the flag to check if it exists
	 * 
	 * @return				true if the flag exists, false otherwise
	 */
	public boolean EntitiesExists(short tag)
	{
		return sceneEntityManager.EntitiesExist(tag);
	}
	
	/**
	 * Returns true if there are entities with the same entity tag name
	 * 
	 * @param tagname		the tag name to check if it exists
	 * 
	 * @return				true if the tag exists, false otherwise
	 */
	public boolean EntitiesExists(String tagname)
	{
		return sceneEntityManager.EntitiesExist(tagname);
	}
	
	/**
	 * Checks if the scene entity ID exists
	 * @param entityID			entity ID to check for
	 * @return					true if the entity exists, false otherwise
	 */
	public boolean EntityExists(int entityID)
	{
		return sceneEntityManager.EntityExists(entityID);
	}
	
	/**
	 * Retrieves an entity by handle
	 * 
	 * @param handle			the handle of the entity to grab
	 * @return					scene entity referenced by handle
	 */
	public Entity GetEntityByHandle(int handle)
	{
		return sceneEntityManager.GetEntityByHandle(handle);
	}
	
	/**
	 * returns the current number of scene entities
	 * 
	 * @return		the number of scene entities currently placed into this game scene 
	 */
	public int NumSceneEntities()
	{
		return sceneEntityManager.NumSceneEntities();
	}
	
	/**
	 * returns the scene entity at the index
	 * 
	 * @param index		the index of the entity to retrieve
	 * @return			scene entity at index
	 */
	public Entity GetEntitiyByIndex(int index)
	{
		return sceneEntityManager.GetEntityByIndex(index);
	}
	
	/**
	 * Updates all tree objects
	 */
	public void UpdateTreeObjects()
	{
		if (sceneBuilder != null && !sceneBuilder.IsBuilding())
		{
			// Works on the gameplay system's scene tree, not necessarily this instance's.
			Scene gameScene = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem();
			
			if (gameScene.GetSpatialTreeType() != -1)
			{
				int numSceneEntities = sceneEntityManager.NumSceneEntities();
				for (int i = 0; i < numSceneEntities; ++i)
					gameScene.GetSpatialTree().UpdateTreeObject(sceneEntityManager.GetEntityByIndex(i).ID);
			}
		}
	}
	
	/**
	 * Returns the closest entity from the fromEntity to an entity of the target type specified
	 * @param fromEntity				the source entity to process distances from 
	 * @param toEntityTagname			the target entity type flag tag
	 * @param ignoreDeconstructing		used to ignore entities in the scene being deconstructed
	 * 
	 * @return							the closest entity found to the fromEntity
	 */
	public Entity GetClosestEntity(Entity fromEntity, String toEntityTagname, boolean ignoreDeconstructing)
	{	
		// Squared distances are compared, which gives the same order without a square root.
		float closestDistance = Float.MAX_VALUE;
		Entity closestEntity = null;
		
		GameplaySystem gameplaySystem = VoidEngineCore.GetVoidCore().GetGameplaySystem();
		Scene sceneSystem = gameplaySystem.GetSceneSystem();
		// Targets come from the gameplay system's scene, not from this instance.
		short toEntityTag = gameplaySystem.GetTagFlag(toEntityTagname);
		
		ArrayList<Entity> targetEntities = sceneSystem.GetEntitiesByTag(toEntityTag);
		int numTargetEntities = targetEntities.size();
		
		for (int i = 0; i < numTargetEntities; ++i)
		{
			Entity targetEntity = targetEntities.get(i);
			
			if (ignoreDeconstructing && targetEntity.IsDeconstructing())
				continue;
			
			Vector3.Sub(distVec0, fromEntity.WorldTransform.Translate, targetEntity.WorldTransform.Translate);
			float distance = distVec0.MagnitudeSQ();
			
			// Strict less-than, so on ties the first entity found is kept; returns null if nothing
			// matches.
			if (distance < closestDistance)
			{
				closestEntity = targetEntity;
				closestDistance = distance;
			}
		}
		
		return closestEntity;
	}
	
	/**
	 * Chooses the closest entity, enabled for null checks
	 * @param referencePos		position to measure distances from
	 * @param entityA			first candidate entity, may be null
	 * @param entityB			second candidate entity, may be null
	 * @return					the closer entity, the non-null one, or null if both are null
	 */
	public Entity ChooseClosest(Vector3 referencePos, Entity entityA, Entity entityB)
	{
		if (entityA == null && entityB != null)
			return entityB;
		else if (entityB == null && entityA != null)
			return entityA;
		else if (entityA == null && entityB == null)
			return null;
		else
		{
			// Both are non-null here; on a tie entityB is returned.
			Vector3.Sub(distVec0, entityA.WorldTransform.Translate, referencePos);
			Vector3.Sub(distVec1, entityB.WorldTransform.Translate, referencePos);
			
			return distVec0.MagnitudeSQ() < distVec1.MagnitudeSQ() ? entityA : entityB;
		}
	}
	
	/**
	 * Releases all entities of the requested type
	 * 
	 * @param tagname		name of the entity tag to release
	 * @param free			boolean flag to free memory if true
	 */
	public void ReleaseAllEntities(String tagname, boolean free)
	{	
		short tag = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetTagFlag(tagname);
		ArrayList<Entity> releasingEntities = VoidEngineCore.GetVoidCore().GetGameplaySystem().GetSceneSystem().GetEntitiesByTag(tag);
	
		// Loops until the list is empty, so this ends only if ReleaseEntity removes the entity
		// from the very list returned by GetEntitiesByTag.
		while (releasingEntities.size() > 0)
			ReleaseEntity(releasingEntities.get(0).ID, free);
	}
	
	/**
	 * Releases a scene entity in the scene
	 * 
	 * @param entityHandle		the handle of the entity to release
	 * @param free				indicates to free the memory or place in entity pools
	 */
	public void ReleaseEntity(int entityHandle, boolean free)
	{
		// The entity leaves the tree before the manager releases it, and this happens even when
		// the handle is unknown.
		if (GetSpatialTreeType() != -1)
			GetSpatialTree().RemoveTreeObject(entityHandle);
		
		if (sceneEntityManager.EntityExists(entityHandle))
			sceneEntityManager.ReleaseSceneEntity(entityHandle, free);	
	}
	
	/**
	 * Returns the name of this game scene
	 * 
	 * @return		the game scene name
	 */
	public String GetName()
	{
		return name;
	}
	
	/**
	 * Sets the name of this scene
	 * 
	 * @param name			name of this game scene
	 */
	public void SetName(String name)
	{
		this.name = name;
	}
}
