package com.talvebex.voidengine.core_systems.cinema_system;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.ArrayMap;
import com.talvebex.voidengine.core_modules.android_inputmodule.TouchEventMetadata;
import com.talvebex.voidengine.core_systems.CameraSystem;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.core_systems.event_system.CinematicFinished;
import com.talvebex.voidengine.core_systems.event_system.CinematicStarted;
import com.talvebex.voidengine.core_systems.event_system.EventSystem;
import com.talvebex.voidengine.core_systems.event_system.TouchRelease;
import com.talvebex.voidengine.math.Quaternion;
import com.talvebex.voidengine.math.Vector3;

import java.util.UUID;

/** Encapsulation for managing an arbitrary number of cinema data. Performs the logic to process information required by one instance of a 
 * currently running cinematic. Various types of cinematics can be loaded and played, but only one can be played at a time. This class
 * can guide the logic between cinematic state transitions.
 * @see BaseCinematic*/
public class CinemaSystem implements TouchRelease.TouchReleaseListener{
	
	// <editor-fold defaultstate="collapsed" desc="Variables">
	
	/** A container of managed cinema data. */
	private ArrayMap<UUID, BaseCinematic> cinematics;
	/** A reference to a cinema system object that is in a playing state. */
	private BaseCinematic playingCinematic;
	/**
	 * The camera name passed to the last PlayCinematic call, made active again by FinishCinematic.
	 * Only one is kept, so a new PlayCinematic replaces it.
	 */
	private String postActiveCameraName;
	/**
	 * Both event objects are created once and reused for every notification. Only their ID field
	 * changes between plays.
	 */
	private CinematicStarted cinematicStarted;
	private CinematicFinished cinematicFinished;
	
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="Constructors">
	/**
	 * Constructs a CinemaSystem object with a default array map capacity.
	 */
	public CinemaSystem(){
		cinematicStarted = new CinematicStarted();
		cinematicFinished = new CinematicFinished();
		cinematics =  new ArrayMap<>();
		
		if (LogSystem.Enabled){
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Cinema system initialized");
		}
	}
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="Methods">
	/** Invoke to stop(if finished), process, and draw the playing cinematic. */
	public void Process(){		
		if (playingCinematic != null){
			
			// Update and Draw run only while the cinematic is not Finished. The state is read
			// again after them because Update, or a TouchRelease skip, can set Finished. That way
			// the cinematic is cleaned up in the same frame it ends instead of one frame later.
			if (playingCinematic.GetPlaybackState() != PlaybackState.Finished){
				playingCinematic.Update();
				playingCinematic.Draw();
			}
			if (playingCinematic.GetPlaybackState() == PlaybackState.Finished){
				FinishCinematic(playingCinematic.Handle);

			}
		}
	}

	/**
	 * Registers a fram-by-frame animated cinematic that can display a series of images and play sound and music.
	 * @param slideCinematicAssembler An object which describes a cinematic's playback and content.
	 * @param canSkip Whether a user takes the ability to skip this cinematic.
	 * @return An handle to a cinema data object that has been added.
	 */
	public UUID RegisterSlideCinematic(String name, SlideCinematicAssembler slideCinematicAssembler, boolean canSkip){
		if (LogSystem.Enabled){
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "CinemaSystem", "Registering slide cinematic...");
		}
		
		// Set default view sequence for the new cinematic
		UUID cinematicID =  UUID.randomUUID();
		// A slide cinematic gets one fixed viewframe: position (0, 0, 4) with a quaternion built
		// from axis (0, 0, 1) and angle 0.
		LinearViewSequence linearViewSequence = new LinearViewSequence(0.0f);
		ViewSequence.Viewframe vf = new ViewSequence.Viewframe(new Vector3(0.0f, 0.0f, 4.0f),  new Quaternion(new Vector3(0.0f, 0.0f, 1.0f), 0.0f));

		linearViewSequence.SetViewframes(vf);
		// The camera name embeds the random handle, "SlideCinematic-" followed by the UUID text,
		// so each slide cinematic owns a distinct camera. Near is 0.1 and far is 20.0.
		CinematicCameraAnimator cca =  new CinematicCameraAnimator("SlideCinematic-" + cinematicID.toString(), 0.1f, 20.0f, linearViewSequence);

		SlideCinematic newSlideCinematic = new SlideCinematic(name, cinematicID, slideCinematicAssembler, cca, canSkip);
		
		// Registered cinematics start as Created. PlayCinematic calls Prepare, which moves them to
		// Ready, and then sets Playing.
		newSlideCinematic.SetPlaybackState(PlaybackState.Created);
		cinematics.Put(cinematicID, newSlideCinematic);
		
		if (LogSystem.Enabled){
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "CinemaSystem", "Slide cinematic registered: " + newSlideCinematic.Name);
		}
		return newSlideCinematic.Handle;
	}
	
	/** Registers an user-friendly name pointed to an in-game cinematic object in this cinema subsystem.
	 * 
	 * @param cinematicSystemAnimator The camera animator used during the cinematic.
	 * @param canSkip A flag to denote whether this cinematic can be skipped by any touch release event.
	 * @param scriptedSequencesPaths Class names of scripted sequences to further define an in-game cinematic
	 * @return An handle to a cinema data object that has been added.
	 */
	public UUID RegisterInGameCinematic(String name, CinematicCameraAnimator cinematicSystemAnimator, boolean canSkip, String...scriptedSequencesPaths){	
		if (LogSystem.Enabled){
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "CinemaSystem", "Registering in game cinematic.");
		}		
		// One slot per class name. Each name is resolved with Class.forName, so it must be fully
		// qualified, have an accessible no-argument constructor and implement ScriptedSequence.
		ScriptedSequence[] scriptedSequences = new ScriptedSequence[scriptedSequencesPaths.length];
		
		for (int i = 0; i < scriptedSequencesPaths.length; ++i){
			if (LogSystem.Enabled){
				VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "CinemaSystem", "Loading sequence '" + scriptedSequencesPaths[i] + "'");
			}
			try {
				scriptedSequences[i] = (ScriptedSequence) Class.forName(scriptedSequencesPaths[i]).newInstance();
			} catch (IllegalAccessException ex) {ex.printStackTrace();
			} catch (InstantiationException ex) {ex.printStackTrace();
			} catch (ClassNotFoundException ex) {ex.printStackTrace();}			
		}
		
		// All sequences are instantiated before any Init runs.
		for (int i = 0; i < scriptedSequences.length; ++i){
			scriptedSequences[i].Init();
		}
		
		InGameCinematic newIGC = new InGameCinematic(name, UUID.randomUUID(),  cinematicSystemAnimator, canSkip, scriptedSequences);
		
		newIGC.SetPlaybackState(PlaybackState.Created);
		cinematics.Put(newIGC.Handle, newIGC);
		
		if (LogSystem.Enabled){
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "CinemaSystem", "In Game Cinematic registered: " + newIGC.Name);
		}
		return newIGC.Handle;
	}
	
	/** 
	 * Tries to remove a cinema object that is registered in this cinema system by matching its ID handle.
	 * @param cinematicID A unique ID handle to this cinema object.
	 */
	public void UnregisterCinematic(UUID cinematicID) {
		BaseCinematic baseCinematic = cinematics.GetFromMap(cinematicID);
		
		
		
		// If the unregistered cinematic was playing, finish it before removal
		if (playingCinematic != null && playingCinematic.Handle.equals(cinematicID)){
			// Finishing while this cinematic is still the playing one restores the post camera and
			// mutes touch listening. FinishCinematic acts on playingCinematic, not on the ID.
			FinishCinematic(cinematicID);
		}
		
		// Release runs after finishing, so the cinematic camera is removed only after another
		// camera has been made active.
		baseCinematic.Release();
		
		cinematics.Remove(cinematicID);
		if (LogSystem.Enabled) {
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "CinemaSystem", "Cinematic unregistered: " + baseCinematic.Name);
		}
	}
	
	/**
	 * Attempts to find an entry within the cinematics array that has a key equal to the passed-in ID, and plays the associated object's cinematics.
	 * @param cinematicID A unique ID handle to the cinema data object that will have its cinematic started, if it was found in the internal container.
	 * @param postActiveCameraName When the cinematic finishes, this name of a camera object will be the cameara that the system will switch to.
	 */
	public void PlayCinematic(UUID cinematicID, String postActiveCameraName) {
		// If there is a playing cinematic, and it isnt finished animating, try to end it.
		if (playingCinematic != null && playingCinematic.GetPlaybackState() == PlaybackState.Playing ){
			// Finishing the current cinematic first restores its post camera and sends
			// CinematicFinished before the new one takes over.
			FinishCinematic(playingCinematic.Handle);
		}
		
		// Find the new cinematic object to play
		playingCinematic = cinematics.GetFromMap(cinematicID);
		
		// This warning is logged even when LogSystem.Enabled is false.
		if (playingCinematic == null){
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Warning, "CinemaSystem", "A cinematic ID was passed to play its cinematic but there is no cinematic registered of ID: " + cinematicID);
		}
		else{
			// Obtain a reference to the cinematic camera to switch to
			CameraSystem cameraSystem = VoidEngineCore.GetVoidCore().GetCameraSystem();
			
			// Prepare sets Ready, so Playing must be set after it or Prepare would overwrite it.
			playingCinematic.Prepare();
			playingCinematic.SetPlaybackState(PlaybackState.Playing);
			this.postActiveCameraName = postActiveCameraName;
			
			// The cinematic camera becomes active before CinematicStarted is sent.
			cameraSystem.SetActiveCamera(playingCinematic.cinematicCameraAnimator.GetCameraName());
			
			EventSystem eventSystem = VoidEngineCore.GetVoidCore().GetEventSystem();
			
			cinematicStarted.StartedCinematicID = playingCinematic.Handle;
			eventSystem.Notify(cinematicStarted);

			// If the new cinematic being played can be skipped, set this system as a listener to TouchRelease.
			if (playingCinematic.CanSkip){
				// Listening depends on CanSkip, and FinishCinematic mutes only under the same
				// condition, so the two calls stay paired.
				eventSystem.Listen(TouchRelease.class, this);
			}
			if (LogSystem.Enabled){
				VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Debug, "CinemaSystem", "Playing Cinematic " + playingCinematic.Name);
			}
		}	
	}
	
	/** 
	 * Gets a reference to the cinematographer of a cinematic.
	 * @param cinematicID The identifying handle to the cinematic who's cinematographyer will be retrieved.
	 * @return The cinematographer object associated with a cinematic, or null if no cinematic is registered with the ID.
	 */
	public CinematicCameraAnimator GetCinematographer(UUID cinematicID){
		BaseCinematic cinematic = cinematics.GetFromMap(cinematicID);
		return (cinematic == null) ? null : cinematic.cinematicCameraAnimator;
	}
	
	/**
	 * Fetches a Boolean to indicate if a cinematic is ready to play or not.
	 * @param cinematicID The unique ID handle to a cinematic.
	 * @return {@code TRUE} if the cinematic found exists and is in a ready and not playing; {@code FALSE} if the cinematic either cannot be found, or it is playing. 
	 */
	public boolean IsReady(UUID cinematicID){
		BaseCinematic cinematic = cinematics.GetFromMap(cinematicID); 
		return cinematic != null && cinematic.GetPlaybackState() == PlaybackState.Ready;
	}
	
	/**
	 * Fetches a Boolean to indicate if a cinematic is playing.
	 * @param cinematicID The unique ID handle to a cinematic.
	 * @return {@code TRUE} if the cinematic found exists and is playing; {@code FALSE} if the cinematic either cannot be found, or it is not playing. 
	 */
	public boolean IsPlaying(UUID cinematicID){
		BaseCinematic cinematic = cinematics.GetFromMap(cinematicID); 
		return cinematic != null && cinematic.GetPlaybackState() == PlaybackState.Playing;
	}
	
	/**
	 * Fetches a Boolean to indicate if a cinematic has finished playing.
	 * @param cinematicID The unique ID handle to a cinematic.
	 * @return {@code TRUE} if the cinematic found exists and is finished; {@code FALSE} if the cinematic either cannot be found, or it is not finished. 
	 */
	public boolean IsFinished(UUID cinematicID){
		BaseCinematic cinematic = cinematics.GetFromMap(cinematicID); 
		return cinematic != null && cinematic.GetPlaybackState() == PlaybackState.Finished;
	}
	
	/** Gets a boolean value reflecting whether there is currently a playing cinematic.
	 * @return True if a cinematic is playing, False otherwise.*/
	public boolean IsCinematicPlaying(){
		// Also true when the playing cinematic is Finished but Process has not yet run to clear
		// it.
		return playingCinematic != null;
	}
	
	/**
	 * Starts the cleanup of a cinematic that has just finished.
	 * @param cinematicID A unique ID to the cinematic that has finished playing.
	 */
	public void FinishCinematic(UUID cinematicID){
		
		if (LogSystem.Enabled){
			// All callers in this class pass the playing cinematic's handle. The method itself
			// works on playingCinematic.
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Debug, "CinemaSystem", "Finished Cinematic: " + playingCinematic.Name);
		}
		
		EventSystem eventSystem = VoidEngineCore.GetVoidCore().GetEventSystem();
		playingCinematic.SetPlaybackState(PlaybackState.Finished);
		
		// Finished cinematics have no reason to respond to TouchRelease events.
		if (playingCinematic.CanSkip)
			eventSystem.Mute(TouchRelease.class, this);
		
		// Switch the active camera to the camera specified when the cinematic was played
		CameraSystem cameraSystem = VoidEngineCore.GetVoidCore().GetCameraSystem();
		// Restores the camera named in the last PlayCinematic call.
		cameraSystem.SetActiveCamera(postActiveCameraName);
		
		cinematicFinished.FinishedCinematicID = playingCinematic.Handle;		
		// Cleared before notifying, so a listener that starts another cinematic from
		// CinematicFinished sees no cinematic playing.
		playingCinematic = null;

		eventSystem.Notify(cinematicFinished);
	}
	
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="Event Callbacks">
	/**
	 * On touch release, if the cutscene can be skipped, the cutscene will be set to finished.
	 * @param touchEventMetadata Data information returned by a touch event. It is ignored; touching anywhere can skip a cinematic.
	 */
	@Override
	public void TouchRelease(TouchEventMetadata touchEventMetadata) {
		// If there as a cutscene playing, set to playback state to finished because it has been skipped.
		if ( playingCinematic != null && playingCinematic.CanSkip ){
			// This only marks the cinematic Finished. The camera switch, muting and event happen
			// on the next Process call.
			playingCinematic.SetPlaybackState(CinemaSystem.PlaybackState.Finished);
		}
	}
	// </editor-fold>
	
	/**
	 * The playback states of a cinematic.
	 */
	public static enum PlaybackState{
		/** Cinematic has been created, but not assembled for playback. Unable to play. */
		Created,
		/** Ready to be played, but is not being displayed. */
		Ready,
		/** Animating the playback of the cinematic */
		Playing,
		/** The cinematic has been processed completely. */
		Finished;
	}

}
