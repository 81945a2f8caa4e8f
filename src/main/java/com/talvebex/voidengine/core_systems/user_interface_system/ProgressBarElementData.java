package com.talvebex.voidengine.core_systems.user_interface_system;

/**
 * This is a utility class used internally for deserialization. You do not use
 * in any portion of your code directly.
 */
class ProgressBarElementData extends UIElementData {
    public String Sprite = null;
    /**
     * MoveSide is kept as a string here, one name for each MOVESIDE constant.
     */
    public String MoveSide = null;
}
