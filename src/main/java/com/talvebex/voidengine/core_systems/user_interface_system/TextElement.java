package com.talvebex.voidengine.core_systems.user_interface_system;

import com.talvebex.voidengine.collections.VoidString;
import com.talvebex.voidengine.sprite.TextSprite;
import com.talvebex.voidengine.utility.Color;
import com.talvebex.voidengine.utility.SQT;

/**
 *  A UI Element that contains a stylized string of text to render. This class
 * extends the UIElementEntity base class that acts as its render component.
 *
 */
public class TextElement extends UIElementEntity
{
    public TextElement(MenuState menu, UIElementGroup parentUIGroup, String text,
                       String textSprite, SQT uiTransform, int justification, Color color)
    {
        super(menu, parentUIGroup);
        
        super.SetName("TextElement");

        // The text sprite has to be created before the transform, tint and text below are applied,
        // because they all go through the render component.
        UseTextSprite("TextElementTextSprite", textSprite);

        // Set copies the values in, so later changes to uiTransform do not move this element.
        this.UITransform.Set(uiTransform);

        TextSprite textSpriteComponent = (TextSprite) super.GetRenderComponent();

        textSpriteComponent.Tint.Set(color);

        textSpriteComponent.SetText(text);

        // Justification is applied after SetText, so it works with the final string.
        textSpriteComponent.Justify(justification);
    }

    /**
     * Set the text to render.
     * @param text The text to render as a native Java string.
     */
    public void SetText(String text)
    {
        TextSprite textSpriteComponent = (TextSprite) super.GetRenderComponent();

        textSpriteComponent.SetText(text);
    }

    /**
     * Set the text to render.
     * @param text The text to render as a VoidEngine string.
     */
    public void SetText(VoidString text)
    {
        TextSprite textSpriteComponent = (TextSprite) super.GetRenderComponent();

        textSpriteComponent.SetText(text);
    }

    /**
     * Get the rendering text.
     * @return The rendered text as a VoidEngine string.
     */
    public VoidString GetText()
    {
        TextSprite textSpriteComponent = (TextSprite) super.GetRenderComponent();
        return textSpriteComponent.GetText();
    }

    /**
     * Set the text justification.
     * @param justification The justification value passed to the text sprite.
     */
    public void Justify(int justification)
    {
        TextSprite textSpriteComponent = (TextSprite) super.GetRenderComponent();

        textSpriteComponent.Justify(justification);
    }

    public TextSprite GetTextSprite()
    {
        return (TextSprite) super.GetRenderComponent();
    }
}
