package com.talvebex.voidengine.core_systems.cinema_system;

import java.util.UUID;

/**
 * Object encapsulation for cinema data.
 */
public abstract class BaseCinematic {
	/** This identifying handle to this cinema system data. */
	public final UUID Handle;
	/** A flag indicating if this cinematic can be skipped. */
	public final boolean CanSkip;
	/** A short name which describes this cinema data. */
	public final String Name;
	/** The current playback state of this cinema data. The value affects cinema behavior. */
	protected CinemaSystem.PlaybackState state;
	/** The camera animator object for in-game camera positioning during the cinematic. */
	protected CinematicCameraAnimator cinematicCameraAnimator;
	
	/**
	 * Constructs a base cinematic object with the specified member intialization.
	 * @param name A friendly, short name describing the cinematic.
	 * @param handle An identifying handle to this cinema data. The handle must be unique.
	 * @param canSkip A flag denoting if this cinema data can be skipped.
	 * @param cinematicCameraAnimator An animator object for playing out in-game camera positioning.
	 */
	BaseCinematic(String name, UUID handle, boolean canSkip, CinematicCameraAnimator cinematicCameraAnimator) {
		//Assign handle, set playbackstate to ready
		
		Handle = handle;
		CanSkip = canSkip;
		// Every cinematic starts Ready. The registration methods in CinemaSystem then set it to
		// Created, so Ready lasts only until registration finishes.
		state = CinemaSystem.PlaybackState.Ready;
		this.cinematicCameraAnimator = cinematicCameraAnimator;
		Name = name;
	}
	
	
	// <editor-fold defaultstate="collapsed" desc="Methods">

	/**
	 * A callback method that is invoked on release. Releases the camera animator.
	 */
	public void Release(){
		// Removes the animator's camera from the camera system by name. InGameCinematic overrides
		// this to do nothing, so its camera is kept.
		cinematicCameraAnimator.Release();
	}
	
	/**
	 * Prepares the cinema system data for playback.
	 */
	public void Prepare(){
		// The animator is reset before the state is set. A Created or Finished cinematic becomes
		// Ready with its camera back on the first viewframe.
		cinematicCameraAnimator.Prepare();
		state = CinemaSystem.PlaybackState.Ready;
	}
	/**
	 * Gets the playback state of this cinema system object, which might denote if the data is ready to be played.
	 * @return The current playback state.
	 */
	public CinemaSystem.PlaybackState GetPlaybackState(){
		return state;		
	}
	
	/**
	 * Sets the playback state of the cinema system object. Meaning, the state can be set to become playing, or to end playing.
	 * @param state The playback state enum that will affect the state of the cinematic.
	 */
	public void SetPlaybackState(CinemaSystem.PlaybackState state){
		// No transition is checked here, so any state may follow any other. CinemaSystem.Process
		// ends a playing cinematic on the first frame this is set to Finished.
		this.state = state;
	}
	
	// </editor-fold>

	
	// <editor-fold defaultstate="collapsed" desc="Abstract Methods">
	/**
	 * A method that updates the state of a cinematic. Typically called once per frame, and uses this callback to process
	 * cinematic state (such as transition between subsequences, playing music, etc.).
	 */
	public abstract void Update();
	
	/**
	 * Draws to the screen the elements that comprise a cinematic.
	 */
	public abstract void Draw();
	
	// </editor-fold>
	
}
