package com.talvebex.voidengine.core_systems.user_interface_system;

/**
 * This is a utility class used internally for deserialization. You do not use
 * in any portion of your code directly.
 */
class ButtonElementData extends UIElementData {
    /**
     * ButtonTextData stays null when a button has no text; ButtonElement then creates no text
     * child.
     */
    public ButtonTextData ButtonTextData = null;
    public String TargetMenu = null;
    public String Sprite = null;
    public String Sound = null;
}
