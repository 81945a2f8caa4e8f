package com.talvebex.voidengine.core_modules.android_inputmodule;

/* *****************************************************************************
 * Class: KeyEventMetadata
 * Description:
 * This is a default format for all key event type data. This is a public final
 * object which is passed via HIDKeyPressed events.
 *
 */
public final class KeyEventMetadata
{
	//=========================================
	//	Members
	//=========================================
	public static final int KEY_DOWN      = 0;
	/**
	 * Type holds one of these two values; an action that is neither leaves Type at whatever the
	 * pooled object last held.
	 */
	public static final int KEY_UP        = 1;

	public int Type;
	public int KeyCode;	
	public char KeyChar;	
}
