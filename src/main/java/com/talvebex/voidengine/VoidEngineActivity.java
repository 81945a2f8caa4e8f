/*
 * Android activity that starts the engine singleton on create and forwards resume and pause to it.
 */
package com.talvebex.voidengine;

import android.app.Activity;
import android.os.Bundle;

public class VoidEngineActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//initialize the engine
		VoidEngineCore.GetVoidCore().Init(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		VoidEngineCore.GetVoidCore().OnResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Pause pauses audio, input and rendering, and on Android releases the wake lock.
		VoidEngineCore.GetVoidCore().OnPause();
	}
}
