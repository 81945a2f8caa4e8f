package com.talvebex.voidengine.gameplay;

/**
 * SceneBuilder class
 * 
 * The user script responsible for building a game scene and gameplay follows from this class.
 * A scene is a pre-defined piece of the game the user designs and is available for play in the campaign.
 * This class allows the user the ability to define and develop that scene.
 */
public abstract class SceneBuilder
{
	/** true once the scene build has finished */
	private boolean finished;
	/** scene assigned to this scene builder */
	protected Scene scene;
	
	/**
	 * Scene build called each frame until completion
	 * 
	 * @param scenePathname			the game path to the game script that defines this scene
	 * @return						the build progress of the scene
	 */
	public abstract float OnBuild(String scenePathname);
	
	/**
	 * Marks the scene build as finished
	 */
	public void Finished()
	{
		// The flag is never cleared, so a finished builder stays finished; Scene makes a new
		// builder for each build.
		finished = true;
	}
	
	/**
	 * Returns if this games scene is still building
	 * 
	 * @return		true if the scene is still building, false otherwise
	 */
	public boolean IsBuilding()
	{
		// A builder starts in the building state because the flag begins false.
		return !finished;
	}
	
	/**
	 * Sets the scene to run the dynamic user script on
	 * 
	 * @param scene		the scene to build
	 */
	public void SetScene(Scene scene)
	{
		this.scene = scene;
	}
}
