package com.talvebex.voidengine.core_systems.cinema_system;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.math.MathHelper;
import com.talvebex.voidengine.math.Quaternion;
import com.talvebex.voidengine.math.Vector3;

/**
 * Class representing a linear, arc length parameterized set of Viewframe's.
 */
public class LinearViewSequence implements ViewSequence
{
	///////////////////////////////////////////////////////////////////////////
	// DATA
	///////////////////////////////////////////////////////////////////////////
	private Viewframe[] viewframes;
	/**
	 * One length per segment between consecutive viewframes, so one shorter than the viewframe
	 * array.
	 */
	private float[] pathSegmentMagnitudes;
	/**
	 * Normalized arc-length position of each viewframe in [0, 1]; tArray[0] stays 0 and the last
	 * entry reaches 1 after Prepare.
	 */
	private float[] tArray;
	private float duration;
	/**
	 * Seconds accumulated since the last Prepare; it keeps growing past duration, and IsFinished
	 * relies on that.
	 */
	private float advanceClock;
	private Vector3 currentCamTranslate;
	private Quaternion currentCamOrientation;
	/**
	 * Scratch vector reused by Prepare so the segment loop does not allocate.
	 */
	private Vector3 distVec;

	///////////////////////////////////////////////////////////////////////////
	// FUNCTIONS
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Default constructor; sets the duration.
	 *
	 * @param duration - float duration of the view seqeunce.
	 */
	public LinearViewSequence(float duration)
	{
		this.duration = duration;
		advanceClock = 0;
		viewframes = null;
		currentCamTranslate = new Vector3();
		currentCamOrientation = new Quaternion();
		distVec = new Vector3();
	}

	/**
	 * Implemented from base class.
	 */
	public void StepSequence()
	{
		// One viewframe implies static position.
		if (viewframes.length == 1)
		{
			// A single viewframe has no segment to interpolate, so the camera copies it directly
			// and the clock never advances.
			currentCamTranslate.Set(viewframes[0].Position);
			currentCamOrientation.Set(viewframes[0].Orientation);
		}
		else
		{
			final float dt = VoidEngineCore.GetVoidCore().GetGlobalTimer().GetElapsedTimeInSeconds();
			advanceClock += dt;

			// t value on the overall sequence in [0, 1].
			float tCurrent = advanceClock / duration;
			// Clamping keeps the lookups below inside tArray once the clock passes duration;
			// duration of zero gives infinity or NaN here.
			tCurrent = MathHelper.Clamp(0, 1, tCurrent);

			// Segment interpolation.
			int indexPrev = GetPrevViewframeIndex(tCurrent);
			// Prev is the last entry strictly below tCurrent and next the first strictly above it.
			// At tCurrent == 0 both return index 0, so tNext - tPrev is zero and tSegCurrent is
			// NaN on that frame.
			int indexNext = GetNextViewframeIndex(tCurrent);
			Viewframe prevViewframe = viewframes[indexPrev];
			Viewframe nextViewframe = viewframes[indexNext];
			float tPrev = tArray[indexPrev];
			float tNext = tArray[indexNext];

			// Current t value on the viewframe segment.
			float tSegCurrent = (tCurrent - tPrev) / (tNext - tPrev);

			// Interpolate viewframe data.
			Vector3.LERP(currentCamTranslate, prevViewframe.Position, nextViewframe.Position, tSegCurrent);
			// Positions and orientations share one segment parameter, so rotation follows arc
			// length, not time per segment.
			Quaternion.SLERP(currentCamOrientation, prevViewframe.Orientation, nextViewframe.Orientation, tSegCurrent);
		}
	}

	/**
	 * Implemented from base class.
	 */
	public Vector3 GetCurrentPosition()
	{
		return currentCamTranslate;
	}

	/**
	 * Implemented from base class.
	 */
	public Quaternion GetCurrentOrientation()
	{
		return currentCamOrientation;
	}

	/**
	 * Implemented from base class.
	 */
	public boolean IsFinished()
	{
		// With one viewframe the clock is never advanced, so this stays false unless duration is
		// zero or less.
		return advanceClock >= duration;
	}

	/**
	 * Implemented from base class.
	 */
	public void SetViewframes(Viewframe ...viewframes)
	{
		this.viewframes = viewframes;
		// Arrays are sized here but filled only by Prepare, so Prepare must run after every
		// SetViewframes call; an empty array makes the next line throw.
		tArray = new float[viewframes.length];
		pathSegmentMagnitudes = new float[viewframes.length - 1];
	}

	/**
	 * Implemented from base class.
	 */
	public int GetViewframeCount()
	{
		return viewframes.length;
	}

	/**
	 * Internal function; gets the index of the next viewframe given a percentage.
	 *
	 * @param tCurrent - Current percentage.
	 * @return Index of the next viewframe.
	 */
	private int GetNextViewframeIndex(final float tCurrent)
	{
		// Stops at the last index, so a tCurrent at or above every entry maps to the final
		// viewframe.
		int i = 0;
		while(i < tArray.length - 1)
		{
			if (tArray[i] > tCurrent)
			{
				break;
			}
			i = i + 1;
		}
		return i;
	}

	/**
	 * Internal function; gets the index of the previous viewframe given a percentage.
	 *
	 * @param tCurrent - Current percentage.
	 * @return Index of the previous viewframe.
	 */
	private int GetPrevViewframeIndex(final float tCurrent)
	{
		// Stops at index 0, so a tCurrent at or below every entry maps to the first viewframe.
		int i = tArray.length - 1;
		while (i > 0)
		{
			if (tArray[i] < tCurrent)
			{
				break;
			}
			i = i - 1;
		}
		return i;
	}

	/**
	 * Implemented from base class.
	 */
	public Viewframe[] GetViewframes()
	{
		return viewframes;
	}

	/**
	 * Implemented from base class.
	 */
	public void Prepare()
	{
		// The T array indexes are synced with respect to the duplicated viewframe index. For each
		// segment interpreter index i, i to i + 1 represents viewframe i mapped to viewframe i + 1's
		// corresponding position in the arc or index range of i the T array.
		advanceClock = 0;

		// Calculate the T array.
		if (viewframes.length > 1)
		{
			// Total path length; if all viewframes coincide it is zero and the division below
			// yields NaN.
			float pathMagnitude = 0;
			for (int i = 0; i < GetViewframeCount() - 1; ++i)
			{
				// Dst vector and it's magnitude.
				Vector3.Sub(distVec, viewframes[i + 1].Position, viewframes[i].Position);
				pathSegmentMagnitudes[i] = distVec.Magnitude();
				pathMagnitude += pathSegmentMagnitudes[i];

			}
			for (int i = 0; i < pathSegmentMagnitudes.length; ++i)
			{
				// Cumulative share of length. Example: segment lengths 2 and 6 give tArray {0,
				// 0.25, 1}.
				tArray[i + 1] = tArray[i] + pathSegmentMagnitudes[i] / pathMagnitude;
			}
		}
		// Static viewing position; no path on which to walk our camera.
		else
		{
			// The single-viewframe path in StepSequence never reads this value.
			tArray[0] = 1.0f;
		}
	}
}
