package com.talvebex.voidengine.core_systems.cinema_system;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_modules.RenderModule;
import com.talvebex.voidengine.core_systems.Camera;
import com.talvebex.voidengine.core_systems.CameraSystem;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.math.Matrix4;
import com.talvebex.voidengine.math.Quaternion;
import com.talvebex.voidengine.math.Vector3;

/**
 *  Acts as a manager for a linear collection of view sequences. Internal logic is used to decide which 
 * view sequence object is processing at a step, and which one will. 
 * <p>Restarts
 * must be handled via {@code Prepare()} calls. Typically, this call is delegated by a class managing the view
 * sequences, like a cinema data object.
 * @see JumpViewSequence
 * @see LinearViewSequence
 */
public class CinematicCameraAnimator {	
	
	// <editor-fold defaultstate="collapsed" desc="Variables">
	/** An array of view sequence objects to apply to a camera object. */
	private ViewSequence[] viewSequences;
	/** The index of the current view sequence that is currently processing. */
	private int currentViewSequenceIndex;
	/** The name of a camera that will be animated with the view sequences. */
	private String cinemaCameraName;
	/** An optional callback that can perform last processing effects on a camera object.
	 * Performs animations that are not movement based. Is invoked on each camera step,
	 * and on call to {@code Prepare()}. */
	private PostProcessAnimatorCallback postProcessAnimator;
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="Constructors">
	/**
	 * Creates a cinematography object with the specified view sequences and postprocess callback.
	 * <p>If the post process callback is Null, 
	 * no post process animations will be performed.
	 * <p>At least one view sequence must be provided.
	 * @param cameraName The hashable name of the camera to animate.
	 * @param fov The field of view of the newly created camera. Currently unused.
	 * @param near The near-plane clipping value of the newly created camera.
	 * @param far The far-plane clipping value of the newly created camera. 
	 * @param ppa The functional callback to perform any post-process animations.
	 * @param viewSequences An array of view sequence objects that will be played on the camera.
	 * @throws RuntimeException If a view sequence has no viewframes.
	 */
	public CinematicCameraAnimator(String cameraName, float fov, float near, float far, PostProcessAnimatorCallback ppa, ViewSequence... viewSequences){
		// A null array is treated as no view sequences, which leaves the camera at the identity
		// transformation.
		if (viewSequences == null)
			viewSequences = new ViewSequence[0];
		this.viewSequences = viewSequences;		
		this.currentViewSequenceIndex = 0;		
		this.cinemaCameraName = cameraName;
		
		RenderModule rm = VoidEngineCore.GetVoidCore().GetRenderModule();
		CameraSystem cameraSystem = VoidEngineCore.GetVoidCore().GetCameraSystem();
		// Sized to the target display, unlike the shorter constructor, which uses the current
		// screen size. fov is not passed to the camera.
		Camera cinematicCamera = cameraSystem.OrthoCamera(cameraName, 0, 0, RenderModule.TARGET_DISPLAY_WIDTH, RenderModule.TARGET_DISPLAY_HEIGHT, near, far );

		if ( viewSequences.length > 0 ){
			// We must set the transformation on cinematic camera so it never exists in an arbitrary state.
			// And so next animations can simply ignore this, we will set it to the first frame of the first sequence if there is one, or Identity if there are none.

			Matrix4 rotateMatrix = viewSequences[0].GetViewframes()[0].Orientation.ToMatrix(new Matrix4());
			Matrix4 translateMatrix = Matrix4.InitTranslate(new Matrix4(), viewSequences[0].GetViewframes()[0].Position);
			Matrix4 camWorldMatrix = rotateMatrix.Multiply(translateMatrix);

			// Set transformation. This is important to set for user convenience, opposed to simply setting an identity transformation.
			cinematicCamera.SetTransformation(camWorldMatrix);
		}
		else{
			cinematicCamera.SetTransformation(Matrix4.IDENTITY);
		}
		
		
		int numViewSequences = viewSequences.length;
		for (int i = 0; i < numViewSequences; ++i){
			ViewSequence viewSequence = viewSequences[i];
			
			// Every sequence needs at least one viewframe, because Prepare and the constructors
			// read viewframe 0 of the first sequence.
			if (viewSequence.GetViewframeCount() == 0){
				VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "CameraSystemAnimator", "A view sequence must have at least one viewframe.");
				throw new RuntimeException();
			}
		}
		
		this.postProcessAnimator = ppa;
	}
	
    /**
     * Creates a cinematography object with an array of view sequences.
     * @param cameraName The hashable name of the camera to animate.
     * @param near The near-plane clipping value of the newly created camera.
     * @param far The far-plane clipping value of the newly created camera.
     * @param viewSequences An array of view sequence objects that will be played on the camera.
     * @throws RuntimeException If a view sequence has no viewframes.
     */
	public CinematicCameraAnimator(String cameraName, float near, float far, ViewSequence... viewSequences){
		// This constructor sets no post process callback; SetPostProcessAnimator adds one.
		this.viewSequences = viewSequences;		
		this.currentViewSequenceIndex = 0;		
		this.cinemaCameraName = cameraName;
		
		RenderModule rm = VoidEngineCore.GetVoidCore().GetRenderModule();
		CameraSystem cameraSystem = VoidEngineCore.GetVoidCore().GetCameraSystem();
		// Sized to the current screen size, unlike the longer constructor.
		Camera cinematicCamera = cameraSystem.OrthoCamera(cameraName, 0, 0, rm.GetScreenWidth(), rm.GetScreenHeight(), near, far );

		if (viewSequences.length > 0) {
			// We must set the transformation on cinematic camera so it never exists in an arbitrary state.
			// And so next animations can simply ignore this, we will set it to the first frame of the first sequence if there is one, or Identity if there are none.

			Matrix4 rotateMatrix = viewSequences[0].GetViewframes()[0].Orientation.ToMatrix(new Matrix4());
			Matrix4 translateMatrix = Matrix4.InitTranslate(new Matrix4(), viewSequences[0].GetViewframes()[0].Position);
			Matrix4 camWorldMatrix = rotateMatrix.Multiply(translateMatrix);

			// Set transformation. This is important to set for user convenience, opposed to simply setting an identity transformation.
			cinematicCamera.SetTransformation(camWorldMatrix);
		}
		else{
			cinematicCamera.SetTransformation(Matrix4.IDENTITY);
		}
		
		
		int numViewSequences = viewSequences.length;
		for (int i = 0; i < numViewSequences; ++i){
			ViewSequence viewSequence = viewSequences[i];
			
			if (viewSequence.GetViewframeCount() == 0){
				VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Error, "CameraSystemAnimator", "A view sequence must have at least one viewframe.");
				throw new RuntimeException();
			}
		}
	}
	
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="Methods">
	/**
	 * Sets the post process animator callback.
	 * @param pppa A functional interface type that can animate the camera post-processes.
	 */
	public void SetPostProcessAnimator(PostProcessAnimatorCallback pppa){
		postProcessAnimator = pppa;
	}
	
	/**
	 * Gets the view sequence at specified index. If the index is out of bounds, a warning is logged
	 * before the array access fails.
	 * @param index The index to the view sequence.
	 * @return The view sequence at the index.
	 */
	public ViewSequence GetViewSequence(int index){
		if (index >= viewSequences.length || index < 0 )
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Warning, "CinematicCameraAnimator: " + cinemaCameraName, "Attempted to fetch a view sequence, but index is out of bounds: " + index);

		return viewSequences[index];
	}
		
	/**
	 * Gets the number of viewSequences.
	 * @return The number of view sequences.
	 */
	public int GetNumViewSequences(){
		return viewSequences.length;
	}
		
	/**
	 * Steps the current view sequence and applies its position and orientation to the cinematic camera,
	 * then runs the post process callback if one is set.
	 * <p>View sequences are animated in the order they were given.
	 */
	public void Step(){
		CameraSystem cameraSystem = VoidEngineCore.GetVoidCore().GetCameraSystem();
		
		// Once the index passes the last sequence, the camera keeps its last applied pose. Only
		// Prepare moves the index back to 0.
		if (currentViewSequenceIndex < viewSequences.length){
			ViewSequence currentViewSequence = viewSequences[currentViewSequenceIndex];
			currentViewSequence.StepSequence();
			// Apply the new camera properties to the camera object.

			Vector3 camPos = currentViewSequence.GetCurrentPosition();
			Quaternion camOrientation = currentViewSequence.GetCurrentOrientation();
			
			Camera cinematicCamera = cameraSystem.GetCamera(cinemaCameraName);
			cinematicCamera.SetPosition(camPos.X, camPos.Y, camPos.Z);
			cinematicCamera.SetOrientation(camOrientation);
			
			// The index advances only after the finished sequence's final pose has been applied.
			// The next sequence starts on the following Step.
			if (viewSequences[currentViewSequenceIndex].IsFinished())
				currentViewSequenceIndex++;
		}
		
		// Process any manual camera animation tasks the callback is set to handle.
		if (postProcessAnimator != null){
			// The callback runs on every Step, even after all sequences have finished, so
			// non-movement effects keep animating.
			Camera cinematicCamera  = cameraSystem.GetCamera(cinemaCameraName);
			postProcessAnimator.PostProcessAnimate(cinematicCamera);
		}
	}
		
	/**
	 * Resets the current internal view sequence index to 0 and prepares each view sequence.
	 * <p>Without this call, stepping stays at the end once it is reached.
	 * @see ViewSequence#Prepare()
	 */
	public void Prepare(){	
		// Reset before the early return, so the index is 0 in every case.
		currentViewSequenceIndex = 0;
		
		if (viewSequences.length == 0 && postProcessAnimator == null)
			return; // Nothing to prepare without view sequences or a post process callback.
		
		CameraSystem cameraSystem = VoidEngineCore.GetVoidCore().GetCameraSystem();		

		if (viewSequences.length > 0){
			// Prepare all viewsequences and load the initial position and rotation onto the cinematic camera
			for (int i = 0; i < viewSequences.length; ++i){		
				// Every sequence is prepared, not only the first, so later sequences also restart
				// from their beginning.
				viewSequences[i].Prepare();
			}
			
			// The first viewframe of the first view sequence is the camera's starting position and rotation.
			Camera cinematicCamera = cameraSystem.GetCamera(this.cinemaCameraName);
			ViewSequence.Viewframe vf0 = viewSequences[0].GetViewframes()[0];
			// Applies the same first viewframe as the constructor, so a replay starts where the
			// first play did.
			cinematicCamera.SetPosition(vf0.Position);
			cinematicCamera.SetOrientation(vf0.Orientation);			
		}
		
		// If there is a post process routine set, it has to be performed on preparation
		if (postProcessAnimator != null){
			Camera cinematicCamera  = cameraSystem.GetCamera(this.cinemaCameraName);		
			// Runs once here so post process effects are in their starting state before the first
			// Step.
			postProcessAnimator.PostProcessAnimate(cinematicCamera);
		}	
	}
	
	/**
	 * Gets the internal cinematic camera name.
	 * @return The internal cinematic camera name.
	 */
	public String GetCameraName(){
		return cinemaCameraName;
	}
	
	public void Release(){
		// Step and Prepare look the camera up by this name, so this animator must not be stepped
		// or prepared after release.
		VoidEngineCore.GetVoidCore().GetCameraSystem().RemoveCamera(cinemaCameraName);
	}
	
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="Helper Classes">
	/**
	 * A functional callback that can be used to animate post process effects on a camera.
	 */
	public interface PostProcessAnimatorCallback{
		/**
		 * The callback method used to perform the post process effects on a camera.
		 * @param toBeAnimatedCinematicCamera The camera object to be animated.
		 */
		public abstract void PostProcessAnimate(Camera toBeAnimatedCinematicCamera);
	}
	
	// </editor-fold>
}
