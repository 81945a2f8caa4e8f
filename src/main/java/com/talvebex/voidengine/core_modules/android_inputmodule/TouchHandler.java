/*
 * Provides the pieces shared by the touch handlers. These are the scale factors that map screen
 * pixels to the engine's target resolution, and a gesture detector whose double-tap callback sets
 * a flag that IsDoubleTap reads. Subclasses register as the view's touch listener and must pass
 * each event to gestureDetector, or the flag never changes.
 */
package com.talvebex.voidengine.core_modules.android_inputmodule;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.ChunkArray;
import com.talvebex.voidengine.core_modules.RenderModule;

/* *****************************************************************************
 * Class: TouchHandler
 * Description:
 * This is the main interface for android touch handling. It is inherited from
 * by singletouch and multitouch handler.
 * 
 */
public abstract class TouchHandler extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener
{
	//=========================================
	//	Members
	//=========================================
	public static final int  TOUCH_EVENT_CHUNK_SIZE = Integer.parseInt(VoidEngineCore.GetVoidCore().GetConfiguration().GetConfigOption("KeyEventChunkSize"));
	
	protected GestureDetector gestureDetector;
	protected float scaleX;
	protected float scaleY;
	
	private boolean doubleTap;
	
	
	
	//=========================================
	//	Constructor
	//=========================================
	public TouchHandler(Context context)
	{
		gestureDetector = new GestureDetector(context, this);
		doubleTap = false;
	}
	
	public void UpdateScaleFactors()
	{
		RenderModule renderModule = VoidEngineCore.GetVoidCore().GetRenderModule();
		// Maps screen pixels to target pixels. For example, a target width of 480 on a
		// 960-pixel-wide screen gives 0.5, so a touch at x 600 is stored as 300. The division is
		// done in float, so the fraction is kept.
		scaleX = (float) RenderModule.TARGET_DISPLAY_WIDTH / renderModule.GetScreenWidth();
    	scaleY = (float) RenderModule.TARGET_DISPLAY_HEIGHT / renderModule.GetScreenHeight();
	}
	
	//=========================================
	//	API -     Query Methods
	//=========================================
	public boolean IsDoubleTap()
	{
		synchronized(this)
		{
			return doubleTap;
		}
	}
	
	//=========================================
	//	Abstract Functions
	//=========================================
	public abstract boolean IsTouchDown(int pointer);
	
	public abstract int GetTouchX(int pointer);
	
	public abstract int GetTouchY(int pointer);
	
	public abstract ChunkArray<TouchEventMetadata> GetTouchEvents();
	
	//=========================================
	//	Overridden Functions
	//=========================================
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) 
	{
		synchronized(this)
		{
			switch (e.getAction()) 
			{
				// The detector reports the events of the second tap here, so the flag is true from
				// that tap's down until the finger moves, lifts or is cancelled.
				case MotionEvent.ACTION_DOWN:
					doubleTap = true;
					break;
				case MotionEvent.ACTION_MOVE:	
					doubleTap = false;
					break;
				case MotionEvent.ACTION_UP:
					doubleTap = false;
					break;
				case MotionEvent.ACTION_CANCEL:	
					doubleTap = false;
					break;
			}
			return true;
		}
	}
}
