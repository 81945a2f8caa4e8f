package com.talvebex.voidengine.core_systems.cinema_system;

import com.talvebex.voidengine.math.Quaternion;
import com.talvebex.voidengine.math.Vector3;

/**
 * Base interface class representing a view sequence.
 */
public interface ViewSequence
{
	///////////////////////////////////////////////////////////////////////////
	// FUNCTIONS
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Steps the state of the view sequence.
	 */
	void StepSequence();

	/**
	 * Gets the current position of the sequence.
	 *
	 * @return Position vector.
	 */
	Vector3 GetCurrentPosition();

	/**
	 * Gets the current camera orientation.
	 *
	 * @return Orientation quaternion.
	 */
	Quaternion GetCurrentOrientation();

	/**
	 * Runtime check for whether or not the view sequence playback is finished.
	 *
	 * @return Whether or not the sequence is finished.
	 */
	boolean IsFinished();

	/**
	 * Setter for the viewframes.
	 *
	 * @param viewframes - Viewframes that make up the sequence.
	 */
	void SetViewframes(Viewframe ...viewframes);

	/**
	 * Gets the number of viewframes in the sequence.
	 *
	 * @return Number of viewframes.
	 */
	int GetViewframeCount();

	/**
	 * Double check function for getting the viewframes.
	 * For internal use with another type of cinematic sub-system.
	 *
	 * @return The viewframes themselves.
	 */
	Viewframe[] GetViewframes();

	/**
	 * Prepares the sequence to be ready for playback.
	 * If the object is modified, this function needs to be revisited by the client.
	 * Performs arc length parameterization to normalize the playback of the
	 * animation.
	 */
	void Prepare();

	///////////////////////////////////////////////////////////////////////////
	// STRUCTS
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Inner class representing a general position and orientation with respect to a parameter.
	 */
	class Viewframe
	{
		/**
		 * Filled by copying in Set, so the caller's vectors are never shared.
		 */
		public Vector3 Position;
		public Quaternion Orientation;

		public Viewframe()
		{
			Position = new Vector3();
			Orientation = new Quaternion();
		}

		public Viewframe(Vector3 position, Quaternion orientation)
		{
			this();
			// The no-argument constructor must run first because Set writes into the existing
			// Position and Orientation objects.
			Set(position, orientation);
		}

		public void Set(Vector3 position, Quaternion orientation)
		{
			Position.Set(position);
			Orientation.Set(orientation);
		}
	}
}
