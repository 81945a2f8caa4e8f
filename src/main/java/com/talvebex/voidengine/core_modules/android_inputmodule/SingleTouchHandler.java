package com.talvebex.voidengine.core_modules.android_inputmodule;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.talvebex.voidengine.collections.ChunkArray;
import com.talvebex.voidengine.collections.Pool;

/* *****************************************************************************
 * Class: SingleTouchHandler
 * Description:
 * This is the main driver for SingleTouchHandler input, which queues up
 * 'touch' events as TouchEventMetadata pool objects.
 *
 * Games receive these through the TouchDown, TouchRelease and TouchDrag events
 * sent to the event system, which tell whether a touch is up, down, or dragged.
 *
 * The ChunkArray of TouchEventMetadata objects is another custom data structure
 * which allows the buffer to be quickly accessed and cleared to prevent memory
 * being allocated.
 */
public class SingleTouchHandler extends TouchHandler
{
	//=========================================
	//	Members
	//=========================================
	private boolean isTouched;
	private int touchX;
	private int touchY;
	
	private Pool<TouchEventMetadata> touchEventPool;
	private ChunkArray<TouchEventMetadata> touchEvents;
	private ChunkArray<TouchEventMetadata> touchEventsBuffer;
	
	//=========================================
	//	Constructor
	//=========================================
	public SingleTouchHandler(Context context, View view, float scaleX, float scaleY)
	{
		super(context);
		
		Pool.PoolObjectFactory<TouchEventMetadata> factory = new Pool.PoolObjectFactory<TouchEventMetadata>()
		{
			public TouchEventMetadata CreateObject(Object args[])
			{
				return new TouchEventMetadata();
			}
		};
		
		touchEventPool = new Pool<TouchEventMetadata>(factory, 100);
		touchEvents = new ChunkArray<TouchEventMetadata>(TOUCH_EVENT_CHUNK_SIZE);
		touchEventsBuffer = new ChunkArray<TouchEventMetadata>(TOUCH_EVENT_CHUNK_SIZE);
		
		view.setOnTouchListener(this);
		
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}
	
	//=========================================
	//	API -     Query Methods
	//=========================================
	
	public boolean onTouch(View view, MotionEvent event) 
	{
		synchronized(this) 
		{
			// Only the listed actions queue an event; any other action returns its pooled object
			// to the pool.
			TouchEventMetadata touchEventData = touchEventPool.NewObject();
			switch(event.getAction()) 
			{
				case MotionEvent.ACTION_DOWN:
					touchEventData.Type = TouchEventMetadata.TOUCH_DOWN;
					isTouched = true;
					break;
					
				case MotionEvent.ACTION_MOVE:
					touchEventData.Type = TouchEventMetadata.TOUCH_DRAGGED;
					break;
					
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					touchEventData.Type = TouchEventMetadata.TOUCH_UP;
					isTouched = false;
					break;
					
				default:
					touchEventPool.Free(touchEventData);
					touchEventData = null;
					break;
			}
			
			// Position is recorded for every action, so X and Y after a release are where the
			// finger lifted.
			touchX = (int) (event.getX() * scaleX);
			touchY = (int) (event.getY() * scaleY);
			
			if(touchEventData != null)
			{
				touchEventData.X = touchX;
				touchEventData.Y = touchY;
				touchEventsBuffer.Append(touchEventData);
			}
			
			gestureDetector.onTouchEvent(event);
			
			return true;
		}
	}
	
	public boolean IsTouchDown(int pointer) 
	{
		synchronized(this) 
		{
			// Only pointer 0 exists here; other indices are never down.
			if(pointer == 0) 
			{
				return isTouched;
			}
			else
			{
				return false;
			}
		}
	}
	
	public int GetTouchX(int pointer) 
	{
		// The pointer argument is ignored; there is only one position.
		synchronized(this)
		{
			return touchX;
		}
	}
	
	public int GetTouchY(int pointer) 
	{
		synchronized(this) 
		{
			return touchY;
		}
	}
	
	public ChunkArray<TouchEventMetadata> GetTouchEvents()
	{
		synchronized(this)
		{
			int len = touchEvents.Size();
			for(int i = 0; i < len; ++i)
			{
				touchEventPool.Free(touchEvents.Get(i));
			}
			touchEvents.Clear();
			touchEvents.Set(touchEventsBuffer);
			touchEventsBuffer.Clear();
			
			return touchEvents;
		}
	}
}
