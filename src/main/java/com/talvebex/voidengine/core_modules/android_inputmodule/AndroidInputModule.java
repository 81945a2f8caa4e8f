/*
 * Builds the Android input stack for one view and exposes it to the engine through three handlers:
 * a keyboard handler, an accelerometer handler and a touch handler chosen by platform level, each
 * feeding its own queue or state. The polling methods forward straight to those handlers.
 * DispatchHIDEvents drains both queues once and turns each queued item into a TouchDown,
 * TouchRelease, TouchDrag or HIDKeyPressed notification on the engine's event system. OnPause and
 * OnResume share the soft-keyboard flag, so a keyboard that was open before a pause is reopened
 * afterwards. The engine core must exist before construction, because the handlers read its
 * configuration and log system through it.
 */
package com.talvebex.voidengine.core_modules.android_inputmodule;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.ChunkArray;
import com.talvebex.voidengine.core_modules.RenderModule;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.core_systems.event_system.EventSystem;
import com.talvebex.voidengine.core_systems.event_system.HIDKeyPressed;
import com.talvebex.voidengine.core_systems.event_system.TouchDown;
import com.talvebex.voidengine.core_systems.event_system.TouchDrag;
import com.talvebex.voidengine.core_systems.event_system.TouchRelease;

/* *****************************************************************************
 * Class: AndroidInputModule
 * Description:
 * This is the main driver for Android touch input, which utilizes either the
 * single touch or multi touch handlers to retrieve input data.
 *
 */
public class AndroidInputModule
{
	//=========================================
	//	Members
	//=========================================
	private View				view;
	/**
	 * Tracks the last visibility this class requested, not the state reported by the input method
	 * service; OnPause keeps it true while hiding the keyboard.
	 */
	private boolean				showingSoftKeyboard;
	
	private AccelerometerHandler  accelHandler;
	private TouchHandler  		  touchHandler;
	private KeyboardHandler 	  keyHandler;
	
	private Context						context;
	/**
	 * Each kind of event is a single reused object: DispatchHIDEvents overwrites its metadata and
	 * notifies again, so listeners must copy anything they need rather than keep the event.
	 */
	private TouchDown					touchDownEvent;
	private TouchRelease				touchReleaseEvent;
	private TouchDrag					touchDragEvent;
	private HIDKeyPressed				hidKeyPressed;
	
	
	//=========================================
	//	Constructor
	//=========================================
	// Create the appropriate touch handler for this device.
	public AndroidInputModule(Context context, RenderModule view)
	{
		this.context = context;
		this.view = view;
		
		touchDownEvent = new TouchDown();
		touchReleaseEvent = new TouchRelease();
		touchDragEvent = new TouchDrag();
		hidKeyPressed = new HIDKeyPressed();
		
		accelHandler = new AccelerometerHandler(context);
		keyHandler = new KeyboardHandler(view);
		
		// Build.VERSION.SDK holds the API level as a string. Below level 5 the MotionEvent
		// pointer-index methods that MultiTouchHandler calls are not available, so a
		// single-pointer handler is used instead. Both handlers start with a scale of 1.0 until
		// UpdateTargetResTouchFactors is called.
		if(Integer.parseInt(Build.VERSION.SDK) < 5)
		{
			touchHandler = new SingleTouchHandler(context, view, 1.0f, 1.0f);
		}
		else
		{
			touchHandler = new MultiTouchHandler(context, view, 1.0f, 1.0f);
		}
		
		if(LogSystem.Enabled)
		{
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Info, "Input module initialized");
		}
	}
	
	//=========================================
	//	API -     Input Methods
	//=========================================
	// Perform a check for a double tap input.
	public boolean IsDoubleTap()
	{
		return touchHandler.IsDoubleTap();
	}
	
	// Perform a check to see if specified key is pressed.
	public boolean IsKeyPressed(int keyCode)
	{
		return keyHandler.IsKeyPressed(keyCode);
	}
	
	public boolean IsTouchDown(int pointer)
	{
		return touchHandler.IsTouchDown(pointer);
	}
	public int GetTouchX(int pointer)
	{
		return touchHandler.GetTouchX(pointer);
	}
	public int GetTouchY(int pointer)
	{
		return touchHandler.GetTouchY(pointer);
	}
	
	public float GetAccelX()
	{
		return accelHandler.GetAccelX();
	}
	public float GetAccelY()
	{
		return accelHandler.GetAccelY();
	}
	public float GetAccelZ()
	{
		return accelHandler.GetAccelZ();
	}
	
	public ChunkArray<TouchEventMetadata> GetTouchEvents()
	{
		return touchHandler.GetTouchEvents();
	}
	
	public ChunkArray<KeyEventMetadata> GetKeyEvents()
	{
		return keyHandler.GetKeyEvents();
	}
	
	//=========================================
	//	API -     Additional Methods
	//=========================================
	// Checks whether a hardware keyboard is present and not hidden.
	public boolean IsHardwareKeyboardAvailable()
	{
		return context.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY &&
			   context.getResources().getConfiguration().hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES;
	}
	
	// Toggles the soft keyboard either on or off.
	public void ShowSoftKeyboard(boolean visible)
	{
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if(visible)
		{
			manager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
			showingSoftKeyboard = true;
		}
		else
		{
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);	
			showingSoftKeyboard = false;
		}
	}
	
	public boolean IsShowingSoftKeyboard()
	{
		return showingSoftKeyboard;
	}
	
	//=========================================
	//	Functions -    Core Engine Required Methods
	//=========================================
	public void DispatchHIDEvents()
	{
		EventSystem eventSystem = VoidEngineCore.GetVoidCore().GetEventSystem();
		
		// Fetching a queue also returns the previous batch's metadata to the pool, so this method
		// should be the only per-frame caller of GetTouchEvents and GetKeyEvents; a separate call
		// to those public getters would consume a batch before it is dispatched.
		ChunkArray<TouchEventMetadata> touchEventQueue = touchHandler.GetTouchEvents();
		int numTouchEvents = touchEventQueue.Size();
		
		for(int i = 0; i < numTouchEvents; ++i)
		{
			TouchEventMetadata touchEventMetadata = touchEventQueue.Get(i);
			
			// The three type constants differ, so each item matches at most one branch, and a type
			// outside them is skipped without any notification.
			if(touchEventMetadata.Type == TouchEventMetadata.TOUCH_UP)
			{
				touchReleaseEvent.TouchEventMetadata = touchEventMetadata;
				eventSystem.Notify(touchReleaseEvent);
			}
			if(touchEventMetadata.Type == TouchEventMetadata.TOUCH_DOWN)
			{
				touchDownEvent.TouchEventMetadata = touchEventMetadata;
				eventSystem.Notify(touchDownEvent);
			}
			if(touchEventMetadata.Type == TouchEventMetadata.TOUCH_DRAGGED)
			{
				touchDragEvent.TouchEventMetadata = touchEventMetadata;
				eventSystem.Notify(touchDragEvent);
			}
		}
		
		ChunkArray<KeyEventMetadata> keyEvents = keyHandler.GetKeyEvents();
		int numKeyEvents = keyEvents.Size();
		
		for(int i = 0; i < numKeyEvents; ++i)
		{
			hidKeyPressed.KeyEventData = keyEvents.Get(i);
			eventSystem.Notify(hidKeyPressed);
		}
	}
	
	// Hides the soft keyboard but remembers it was shown so OnResume can restore it.
	public void OnPause()
	{
		if(showingSoftKeyboard)
		{
			ShowSoftKeyboard(false);
			// ShowSoftKeyboard(false) has just cleared the flag, so it is set back here for
			// OnResume to see.
			showingSoftKeyboard = true;
		}
	}
	public void OnResume()
	{
		if(showingSoftKeyboard)
		{
			ShowSoftKeyboard(true);
		}
	}
	
	/**
	 * Must run after the render module knows the screen size; touches already queued before the
	 * call keep their old scaling.
	 */
	public void UpdateTargetResTouchFactors()
	{
		touchHandler.UpdateScaleFactors();
	}
	
	/**
	 * Feeds a key event received outside the view's own listener into the same queue as ordinary
	 * key presses.
	 */
	public void BackButton(View v, int keyCode, KeyEvent event)
	{
		keyHandler.onKey(v, keyCode, event);
	}
}
