/*
 * Tracks up to 20 pointers by their MotionEvent id, keeping each pointer's pressed state and last
 * scaled position in parallel arrays. onTouch turns each down, up, cancel or move into pooled
 * TouchEventMetadata items in a pending buffer. GetTouchEvents recycles the old batch and swaps
 * that buffer in as the frame's batch. Every touch is also passed to the base class's gesture
 * detector so that double taps are noticed. The arrays and queues are only accessed under the
 * object's lock.
 */
package com.talvebex.voidengine.core_modules.android_inputmodule;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.talvebex.voidengine.collections.ChunkArray;
import com.talvebex.voidengine.collections.Pool;

/* *****************************************************************************
 * Class: MultiTouchHandler
 * Description:
 * Touch handler which tracks up to 20 pointers and queues their touch events
 * as pooled TouchEventMetadata objects.
 *
 */
public class MultiTouchHandler extends TouchHandler
{
	//=========================================
	//	Members
	//=========================================
	private boolean[] isTouched;
	/**
	 * Indexed by pointer id, not pointer index; the stored values have already been multiplied by
	 * the scale factors.
	 */
	private int[] touchX;
	private int[] touchY;
	
	private Pool<TouchEventMetadata> touchEventPool;
	private ChunkArray<TouchEventMetadata> touchEvents;
	private ChunkArray<TouchEventMetadata> touchEventsBuffer;
	
	//=========================================
	//	Constructor
	//=========================================
	public MultiTouchHandler(Context context, View view, float scaleX, float scaleY)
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
		
		isTouched = new boolean[20];
		touchX = new int[20];
		touchY = new int[20];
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
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			// For pointer down and up actions, the high byte of the action carries the index of
			// the pointer that changed. For example, action 0x0106 gives action 6,
			// ACTION_POINTER_UP, and index 1. The id read from that index stays stable while the
			// finger is down, unlike the index itself.
			int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			int pointerId = event.getPointerId(pointerIndex);
			switch(action)
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
				{
					TouchEventMetadata touchEventData = touchEventPool.NewObject();
					touchEventData.Type = TouchEventMetadata.TOUCH_DOWN;
					touchEventData.Pointer = pointerId;
					touchX[pointerId] = (int) (event.getX(pointerIndex) * scaleX);
					touchEventData.X = touchX[pointerId];
					touchY[pointerId] = (int) (event.getY(pointerIndex) * scaleY);
					touchEventData.Y = touchY[pointerId];
					isTouched[pointerId] = true;
					touchEventsBuffer.Append(touchEventData);
					break;
				}
				
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_CANCEL:
				{
					// A cancel ends every pointer in the event, so the loop covers indices 0
					// through count minus one; for an up, only the changed pointer is released.
					int first = (action == MotionEvent.ACTION_CANCEL) ? 0 : pointerIndex;
					int last = (action == MotionEvent.ACTION_CANCEL) ? event.getPointerCount() - 1 : pointerIndex;
					for (int i = first; i <= last; i++)
					{
						pointerIndex = i;
						pointerId = event.getPointerId(pointerIndex);
						
						TouchEventMetadata touchEventData = touchEventPool.NewObject();
						touchEventData.Type = TouchEventMetadata.TOUCH_UP;
						touchEventData.Pointer = pointerId;
						touchX[pointerId] = (int) (event.getX(pointerIndex) * scaleX);
						touchEventData.X = touchX[pointerId] ;
						touchY[pointerId] = (int) (event.getY(pointerIndex) * scaleY);
						touchEventData.Y = touchY[pointerId] ;
						isTouched[pointerId] = false;
						touchEventsBuffer.Append(touchEventData);
					}
					break;
				}
				
				case MotionEvent.ACTION_MOVE:
				{
					// A move event carries every active pointer, so one drag item is queued per
					// pointer even if only one of them moved; pressed state is left unchanged.
					int pointerCount = event.getPointerCount();
					for (int i = 0; i < pointerCount; i++)
					{
						pointerIndex = i;
						pointerId = event.getPointerId(pointerIndex);
						
						TouchEventMetadata touchEventData = touchEventPool.NewObject();
						touchEventData.Type = TouchEventMetadata.TOUCH_DRAGGED;
						touchEventData.Pointer = pointerId;
						touchX[pointerId] = (int) (event.getX(pointerIndex) * scaleX);
						touchEventData.X = touchX[pointerId] ;
						touchY[pointerId] = (int) (event.getY(pointerIndex) * scaleY);
						touchEventData.Y = touchY[pointerId] ;
						touchEventsBuffer.Append(touchEventData);
					}
					break;
				}
			}
			// The detector calls back into onDoubleTapEvent, which locks the same object; Java
			// monitors are reentrant, so this does not block.
			gestureDetector.onTouchEvent(event);
			// Returning true consumes the touch so the view keeps receiving the rest of the
			// gesture.
			return true;
		}
	}
	
	public boolean IsTouchDown(int pointer) 
	{
		synchronized(this) 
		{
			// Ids outside the 20 tracked slots report not touched instead of raising an exception.
			if(pointer < 0 || pointer >= 20)
			{
				return false;
			}
			else
			{
				return isTouched[pointer];
			}
		}
	}
	
	public int GetTouchX(int pointer) 
	{
		synchronized(this)
		{
			if(pointer < 0 || pointer >= 20)
			{
				return 0;
			}
			else
			{
				return touchX[pointer];
			}
		}
	}
	
	public int GetTouchY(int pointer) 
	{
		synchronized(this) 
		{
			if(pointer < 0 || pointer >= 20)
			{
				return 0;
			}
			else
			{
				return touchY[pointer];
			}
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
			// The pending events become the returned batch and the buffer is cleared for new
			// input; the batch stays valid until the next call frees it.
			touchEvents.Set(touchEventsBuffer);
			touchEventsBuffer.Clear();
			
			return touchEvents;
		}
	}
}
