/*
 * Builds a clickable sprite button that can carry a text label as a child element and play a sound
 * on click. The constructor loads the sound once and places the label. Click runs the base
 * element's handling before it plays the sound.
 */
package com.talvebex.voidengine.core_systems.user_interface_system;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.VoidString;
import com.talvebex.voidengine.entities.AABB;
import com.talvebex.voidengine.math.MathHelper;
import com.talvebex.voidengine.utility.Color;
import com.talvebex.voidengine.utility.SQT;

/**
 * A Button UI Element. This class extends the UIElementEntity base class that
 * acts as the user interactivity component for the button.
 *
 */
public class ButtonElement extends UIElementEntity
{
    private TextElement textElement;
    private String pressSound;

    public ButtonElement(MenuState menu, UIElementGroup parentUIGroup,
                         SQT transformation, String spriteMacro,
                         String pressSound, String textFontName, String text,
                         Color textColor, SQT textTransformation, OnClickListener onClickListener)
    {
        super(menu, parentUIGroup);
        
        super.SetName("ButtonElement");

        UseSprite("ButtonSprite", spriteMacro);

        UITransform = transformation;

        this.onClickListener = onClickListener;

        this.pressSound = pressSound;

        // Loading here, not in Click, means each click only plays a sound that is already loaded.
        if(pressSound != null)
        {
            VoidEngineCore.GetVoidCore().GetAudioModule().LoadSound(pressSound);
        }

        if(textFontName != null)
        {
            // Converts the label offset from centimeters to meters; this replaces Translate on the
            // caller's SQT, so that object changes too.
            textTransformation.Translate = MathHelper.CentimetersToMeters(textTransformation.Translate);

            textElement = new TextElement(menu, parentUIGroup, text, textFontName, textTransformation, 1, textColor);
            AddChildElement(textElement);

            // Runs only after the label is built and added, because it needs the label's bounds: a
            // label 0.04 m tall moves up 0.02 m.
            textElement.UITransform.Translate.Y += ((AABB) textElement.GetBounds()).GetHeight() * 0.5f;
        }
    }

    public TextElement GetTextElement()
    {
        return textElement;
    }

    /**
     * Relies on textElement, which is set only when the constructor received a font name.
     */
    public VoidString GetText()
    {
        return textElement.GetText();
    }

    public String GetSound()
    {
        return pressSound;
    }

    @Override
    public void Click()
    {
        super.Click();

        if(pressSound != null)
        {
            VoidEngineCore.GetVoidCore().GetAudioModule().PlaySound(pressSound);
        }
    }
}
