package com.talvebex.voidengine.core_modules.android_inputmodule;

/* *****************************************************************************
 * Class: TouchEventMetadata
 * Description:
 * This is an object which is passed by TouchHandlers to an event to be sent
 * to the event system. This is a pool object, which is done to create as little
 * garbage objects as possible.
 *
 */
public final class TouchEventMetadata
{
	//=========================================
	//	Members
	//=========================================
	public static final int TOUCH_DOWN      = 0;
	/**
	 * Type holds one of these three values, which DispatchHIDEvents maps to TouchDown,
	 * TouchRelease and TouchDrag.
	 */
	public static final int TOUCH_UP        = 1;
	public static final int TOUCH_DRAGGED   = 2;

	/**
	 * Pointer is the platform pointer id, not its index in the event; the single-touch handler
	 * never sets it.
	 */
	public int Pointer;
	public int Type;
	public int X;
	public int Y;
}
