package com.talvebex.voidengine.core_systems.user_interface_system;

import com.talvebex.voidengine.utility.Color;
import com.talvebex.voidengine.utility.SQT;

/**
 * This is a utility class used internally for deserialization. You do not use
 * in any portion of your code directly.
 */
class ButtonTextData {
    /**
     * The constructor replaces these nulls with empty SQT and Color objects, so a missing entry
     * still gives usable defaults.
     */
    public SQT Transformation = null;
    public String FontName = null;
    public String Text = null;
    public Color TextColor = null;

    public ButtonTextData() {
        Transformation = new SQT();
        TextColor = new Color();
    }
}
