/*
 * A UI element that shows one sprite, chosen by a material macro, at the given transform within
 * its menu and group.
 */
package com.talvebex.voidengine.core_systems.user_interface_system;

import com.talvebex.voidengine.utility.SQT;

public class ImageElement extends UIElementEntity
{
    public ImageElement(MenuState menu, UIElementGroup parentUIGroup,
                        String materialMacro, SQT uiTransform)
    {
        super(menu, parentUIGroup);
        
        super.SetName("ImageElement");
        
        UseSprite("ImageElementSprite", materialMacro);

        UITransform = uiTransform;
    }
}
