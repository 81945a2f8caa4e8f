/*
 * Implements ViewSequence without holding any frames. It always reports itself finished, counts
 * zero viewframes, and returns null for its frames, position and orientation. Setting viewframes,
 * stepping, preparing and PlaceIntervalAdvance change nothing.
 */
package com.talvebex.voidengine.core_systems.cinema_system;

import com.talvebex.voidengine.math.Quaternion;
import com.talvebex.voidengine.math.Vector3;

import java.util.ArrayList;

public class JumpViewSequence implements ViewSequence{
	ArrayList<Float> intervals = new ArrayList<>(2);
	public void PlaceIntervalAdvance(int viewframeIndex, int interval){
		
	}
	@Override
	public boolean IsFinished() { return true;}
	@Override
	public void SetViewframes(Viewframe... viewFrames) {}
	@Override
	public int GetViewframeCount() {return 0;}
	@Override
	public Viewframe[] GetViewframes() {return null;}
	@Override
	public Vector3 GetCurrentPosition() {return null;}
	@Override
	public Quaternion GetCurrentOrientation() {return null;}
	@Override
	public void StepSequence() {}
	@Override
	public void Prepare() {}	
}
