package com.talvebex.voidengine.core_systems.user_interface_system;

import com.talvebex.voidengine.math.Vector2;
import com.talvebex.voidengine.utility.Color;
import com.talvebex.voidengine.utility.Rect;

/**
 * This is a utility class used internally for deserialization. You do not use
 * in any portion of your code directly.
 */
class TextboxElementData extends UIElementData {
    /**
     * TextRegion is in centimeters; TextboxElement converts it to meters.
     */
    public Rect TextRegion = new Rect();
    public boolean MultiLine = false;
    public String InitialText = "";
    public String Sprite = null;
    public String FontName = null;
    public Color TextColor = new Color();
    public Vector2 TextScale = new Vector2(1.0f, 1.0f);
    public String Justification = "Left";
    /**
     * HidEditable defaults to false, which gives a read-only box.
     */
    public boolean HidEditable;
}
