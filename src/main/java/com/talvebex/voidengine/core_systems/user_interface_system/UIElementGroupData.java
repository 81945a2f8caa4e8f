/*
 * Describes a group before it is built: name, transform, element list and optional drag and clip
 * settings. Defaults are not draggable, DragMethod 0, which matches
 * UIElementGroup.DRAGMETHOD_HORIZONTAL, and null rects meaning unset.
 */
package com.talvebex.voidengine.core_systems.user_interface_system;

import com.talvebex.voidengine.utility.Rect;
import com.talvebex.voidengine.utility.SQT;

import java.util.ArrayList;

class UIElementGroupData {

    public String GroupName;
    public SQT Transformation;
    public ArrayList<UIElementData> Elements;
    public boolean Draggable;
    public int DragMethod;
    public Rect ClipRect;
    public Rect DragRect;
    public Rect DragLimit;

    public UIElementGroupData() {
        Transformation = new SQT();
        Elements = new ArrayList<UIElementData>();
        Draggable = false;
        DragMethod = 0;
        ClipRect = null;
        DragRect = null;
        DragLimit = null;
    }
}
