package com.talvebex.voidengine.gameplay;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_modules.RenderModule;
import com.talvebex.voidengine.core_systems.Camera;
import com.talvebex.voidengine.core_systems.CameraSystem;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.utility.SQT;

import java.util.ArrayList;

/**
 * BuildScene class
 * 
 * The build scene is a special scene that user scripts for displaying 
 * to the screen while the actual scene being requested for loading is currently loading.
 *
 */
public abstract class BuildScene 
{
	/** name of the camera this build scene uses */
	private String buildCameraName;
	
	/** entities in the build scene */
	protected ArrayList<Entity> buildSceneEntities = new ArrayList<Entity>();
	
	/**
	 * Called when the build scene is created to initialize it
	 */
	public abstract void OnInit();
	
	/**
	 * Called each frame during the actual scene build.
	 * Useful for processing the build scene if it uses dynamic meshes or animated entities
	 * 
	 * @param buildProgress		the current build progress of the scene being built
	 */
	public abstract void OnUpdate(float buildProgress);
	
	/**
	 * Called by the scene system when scene builds complete.  
	 * Enables the user build script to ensuree all data is properly reset before the next scene build occurs.
	 */
	public abstract void OnReset();
	
	/** 
	 * Called in the game to retrieve the name of this build scene scripted module
	 */
	public abstract String GetName();
	
	/**
	 * Creates a typed scene entity from the class name string passed in
	 * 
	 * @param entityPathname			the file path and entity name of the entity script to create
	 * @param worldTransform			transform of this entity in the world, or null to keep its own
	 * @return							the created entity
	 */
	public Entity CreateBuildSceneEntity(String entityPathname, SQT worldTransform)
	{
		// Stays null when the class cannot be loaded or instantiated; the transform and init calls
		// below then throw a NullPointerException instead of returning null.
		Entity entity = null;
		
		try 
		{
			@SuppressWarnings("unchecked")
			Class<Entity> c = (Class<Entity>)Class.forName(entityPathname);
			// Needs an accessible no-argument constructor, and the named class must extend Entity,
			// or the cast throws ClassCastException, which is not caught here.
			entity = (Entity)c.newInstance();
			
		} 
		catch (IllegalAccessException e) 						{ e.printStackTrace(); } 
		catch (InstantiationException e) 						{ e.printStackTrace(); }
		catch (ClassNotFoundException e) 						{ e.printStackTrace(); }
		
		// **** ATTACH TRANSFORM ****//
		if (worldTransform != null)
			entity.WorldTransform = worldTransform;
		
		// OnInit runs before OnStart, and both run before the entity is listed, so the entity is
		// fully started before Draw can reach it.
		entity.OnInit();
		entity.OnStart();
		buildSceneEntities.add(entity);
		
		if (LogSystem.Enabled)
		{
			LogSystem logger = VoidEngineCore.GetVoidCore().GetLogSystem();
			logger.Log(LogSystem.Channel.Info, "BuildScene", "Entity '" + entityPathname + "' created and placed in build scene.");
		}
		
		return entity;
	}
	
	/**
	 * Creates a camera for the build scene script to use
	 * 
	 * @param cameraname		name of this camera
	 * @return					the new camera instance created
	 */
	public Camera CreateCamera(String cameraname)
	{
		RenderModule rm = VoidEngineCore.GetVoidCore().GetRenderModule();
		// Orthographic view spanning the whole screen, from (0,0) to screen width by height, with
		// near plane 0.1 and far plane 20.
		Camera camera = VoidEngineCore.GetVoidCore().GetCameraSystem().OrthoCamera(cameraname, 0, 0, rm.GetScreenWidth(), rm.GetScreenHeight(), 0.1f, 20.0f);	
		// Only the most recent camera name is kept; OnRelease removes only that one, so earlier
		// cameras made here stay in the camera system.
		buildCameraName = cameraname;
		return camera;
	}
	
	/**
	 * Draws the build scene
	 */
	public void Draw()
	{
		RenderModule rm = VoidEngineCore.GetVoidCore().GetRenderModule();
		int numBuildEntities = buildSceneEntities.size();
		
		for (int i = 0; i < numBuildEntities; ++i)
			rm.DrawRun(buildSceneEntities.get(i));
		// Flushes once after queuing every entity, so all build entities go out together.
		rm.FlushRun();
	}
	
	/**
	 * Releases all build scene entities and removes the build scene camera
	 */
	public void OnRelease()
	{
		// Entities are released before the list is cleared, so each gets OnRelease exactly once.
		int numBuildEntities = buildSceneEntities.size();
		
		for (int i = 0; i < numBuildEntities; ++i)
			buildSceneEntities.get(i).OnRelease();
		
		buildSceneEntities.clear();
		
		CameraSystem cameraSystem = VoidEngineCore.GetVoidCore().GetCameraSystem();
		// If CreateCamera was never called, the name passed here is null.
		cameraSystem.RemoveCamera(buildCameraName);
	}
	
	/**
	 * Returns the camera system name string of the camera this build scene is currently using
	 *  
	 * @return		the build scene camera
	 */
	public String GetBuildSceneCameraName()
	{
		return buildCameraName;
	}
}
