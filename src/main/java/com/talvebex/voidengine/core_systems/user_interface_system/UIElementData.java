/*
 * Holds the description shared by every kind of UI element: visibility, click and focus handler
 * names, tag and transform, defaulting to visible with null names and tag and a new SQT.
 */
package com.talvebex.voidengine.core_systems.user_interface_system;

import com.talvebex.voidengine.utility.SQT;

class UIElementData {
    public boolean Hide;
    public String OnClick;
    public String OnFocus;
    public SQT Transformation;
    public String UITag;

    UIElementData () {
        Hide = false;
        OnClick = null;
        OnFocus = null;
        Transformation = new SQT();
        UITag = null;
    }
}
