package com.talvebex.voidengine.core_systems.user_interface_system;

import com.talvebex.voidengine.utility.Color;

/**
 * This is a utility class used internally for deserialization. You do not use
 * in any portion of your code directly.
 */
class TextElementData extends UIElementData {
    /**
     * Text defaults to empty, so a text element without text still gets a string.
     */
    public String Text = "";
    public String FontName;
    public Color TextColor = new Color();
    /**
     * The default Justification is "Center" here, while textboxes default to "Left".
     */
    public String Justification = "Center";
}
