/*
 * Records key presses delivered to a view into a pooled event queue and a per-key pressed table.
 * onKey appends to a pending buffer while holding the object's lock. GetKeyEvents, called once per
 * frame, frees the previous batch back to the pool and hands out the pending events as the new
 * batch. The chunk size is read from the engine configuration when the class loads, so the core
 * must be set up first.
 */
package com.talvebex.voidengine.core_modules.android_inputmodule;

import android.view.KeyEvent;
import android.view.View;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.ChunkArray;
import com.talvebex.voidengine.collections.Pool;

/* *****************************************************************************
 * Class: KeyboardHandler
 * Description:
 * This is the main driver for KeyboardHandler input, which simply queues 
 * keyboard events for retrieval by the game.
 *
 */
public class KeyboardHandler implements View.OnKeyListener
{
	//=========================================
	//	Members
	//=========================================
	public static final int KEY_EVENT_CHUNK_SIZE = Integer.parseInt(VoidEngineCore.GetVoidCore().GetConfiguration().GetConfigOption("KeyEventChunkSize"));
	
	boolean[] pressedKeys;
	
	ChunkArray<KeyEventMetadata> keyEvents;
	ChunkArray<KeyEventMetadata> keyEventsBuffer;
	Pool<KeyEventMetadata> keyEventPool;
	
	
	//=========================================
	//	Constructor
	//=========================================
	public KeyboardHandler(View view)
	{
		pressedKeys = new boolean[128];
		
		Pool.PoolObjectFactory<KeyEventMetadata> factory = new Pool.PoolObjectFactory<KeyEventMetadata>()
		{
			@Override
			public KeyEventMetadata CreateObject(Object args[])
			{
				return new KeyEventMetadata();
			}
		};
		keyEventPool = new Pool<KeyEventMetadata>(factory, 100);
		
		keyEventsBuffer = new ChunkArray<KeyEventMetadata>(KEY_EVENT_CHUNK_SIZE);
		keyEvents = new ChunkArray<KeyEventMetadata>(KEY_EVENT_CHUNK_SIZE);
		
		// The view needs focus, including in touch mode, for key events to reach this listener.
		view.setOnKeyListener(this);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}
	
	
	//=========================================
	//	API -     Query Methods
	//=========================================
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// Repeated or multi-character events are ignored before any pooled object is taken.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE){
			return false;
		}
		synchronized(this)
		{			
			KeyEventMetadata keyEventData = keyEventPool.NewObject();
			keyEventData.KeyCode = keyCode;
			keyEventData.KeyChar = (char)event.getUnicodeChar();
			
			if(event.getAction() == KeyEvent.ACTION_DOWN)
			{
				keyEventData.Type = KeyEventMetadata.KEY_DOWN;
				// Only codes 1 to 126 update the 128-entry pressed table; events with other codes
				// are still queued.
				if(keyCode > 0 && keyCode < 127)
				{
					pressedKeys[keyCode] = true;
				}
			}
			else if(event.getAction() == KeyEvent.ACTION_UP)
			{
				keyEventData.Type = KeyEventMetadata.KEY_UP;
				if(keyCode > 0 && keyCode < 127)
				{
					pressedKeys[keyCode] = false;
				}
			}
			keyEventsBuffer.Append(keyEventData);
		}
		// Returning false leaves the key unconsumed, so the view and activity still process it,
		// the back key included.
		return false;
	}
	
	public boolean IsKeyPressed(int keyCode)
	{
		if(keyCode < 0 || keyCode > 127)
		{
			return false;
		}
		return pressedKeys[keyCode];
	}
	
	public ChunkArray<KeyEventMetadata> GetKeyEvents()
	{
		synchronized(this)
		{
			// The events handed out by the previous call are recycled here, so callers must not
			// hold them past the next call.
			int len = keyEvents.Size();
			for(int i = 0; i < len; ++i)
			{
				keyEventPool.Free(keyEvents.Get(i));
			}
			
			keyEvents.Clear();
			keyEvents.Set(keyEventsBuffer);
			keyEventsBuffer.Clear();
			
			return keyEvents;
		}
	}
	
}
