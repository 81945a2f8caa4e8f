package com.talvebex.voidengine.core_systems.cinema_system;

import java.util.UUID;

/**
 * An in ingame cinema data object which contains cinematography information, among other data, for playing in-game cinematics with the player, world, and other entities.
 * @see CinemaSystem
 */
public class InGameCinematic extends BaseCinematic{
	
	// <editor-fold defaultstate="collapsed" desc="Variables">
	/** A scripted sequence objects array that define various scripted scenes. */
	private ScriptedSequence[] scriptedSequences;
	
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="Constructors">
	/**
	 * Constructs an in-game cinematic with the given scripted sequences.
	 */
	InGameCinematic(String name, UUID handle, CinematicCameraAnimator cinematicCameraAnimator, boolean canSkip, ScriptedSequence[] scriptedSequences){
		super(name, handle, canSkip, cinematicCameraAnimator);
		this.scriptedSequences = scriptedSequences;
	}
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="Inherited Methods">
	
	/**
	 * Will step the cinematography, and perform the processes executed by each type of scripted sequence.
	 */
	@Override
	public void Update(){
		// The camera steps before the scripts, so scripts see this frame's camera pose.
		cinematicCameraAnimator.Step();
		
		// Process all the scripted sequences that are not yet finished.
		int numScriptedSequences = scriptedSequences.length;
		for (int i = 0; i < numScriptedSequences; ++i){
			
			// Finished sequences are skipped, so Process is never called again on a sequence that
			// has ended.
			if ( !scriptedSequences[i].IsFinished()){
				scriptedSequences[i].Process();
			}
		}
		
		// Once all the scripted sequences are finished, we can stop processing
		if ( AllSequencesFinished() ){
			// With no scripted sequences this is reached on the first Update. The cinematic then
			// ends after one frame regardless of the camera animation.
			SetPlaybackState(CinemaSystem.PlaybackState.Finished);
		}
	}
	
	/**
	 * Draws nothing for in-game cinematics.
	 */
	@Override
	public void Draw(){
		
	}

	/**
	 * Does nothing for in-game cinematics.
	 */
	@Override
	public void Release(){
	}
	
	/**
	 * Prepares the camera animator and resets the scripted sequences for playback start.
	 */
	@Override
	public void Prepare(){
		// The base Prepare resets the animator and sets Ready. The sequences are then reset, so
		// every play starts fresh.
		super.Prepare();
		
		int numScriptedSequences = scriptedSequences.length;
		for (int i = 0; i < numScriptedSequences; ++i){
			scriptedSequences[i].Reset();
		}
	}
	
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="Methods">
	/**
	 * Whether all the scripted sequence objects are finished.
	 * @return True if all sequences have finished, False otherwise.
	 */
	protected boolean AllSequencesFinished(){
		boolean finished = true;
		
		// Step through all the scripted sequences. This finished value determines if an in-game cinematic can end.
		// Every scripted sequence must be finished processing in order to kick off the finished flag.
		int numScriptedSequences = scriptedSequences.length;
		// Stops at the first unfinished sequence. An empty array counts as finished.
		for (int i = 0; i < numScriptedSequences; ++i){
			if ( !scriptedSequences[i].IsFinished() ){
				finished = false;
				break;
			}
		}
		return finished;
	}
	
	// </editor-fold>
}
