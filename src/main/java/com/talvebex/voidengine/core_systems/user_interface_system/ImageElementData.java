package com.talvebex.voidengine.core_systems.user_interface_system;

/**
 * This is a utility class used internally for deserialization. You do not use
 * in any portion of your code directly.
 */
class ImageElementData extends UIElementData {
    /**
     * Sprite is the material macro passed to ImageElement.
     */
    public String Sprite = null;
}
