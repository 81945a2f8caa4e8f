package com.talvebex.voidengine.core_systems.user_interface_system;

import android.view.KeyEvent;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.VoidString;
import com.talvebex.voidengine.core_modules.android_inputmodule.AndroidInputModule;
import com.talvebex.voidengine.core_modules.android_inputmodule.KeyEventMetadata;
import com.talvebex.voidengine.core_systems.event_system.EventSystem;
import com.talvebex.voidengine.core_systems.event_system.HIDKeyPressed;
import com.talvebex.voidengine.entities.AABB;
import com.talvebex.voidengine.entities.Bounds;
import com.talvebex.voidengine.math.MathHelper;
import com.talvebex.voidengine.math.Vector2;
import com.talvebex.voidengine.sprite.TextSprite;
import com.talvebex.voidengine.utility.Color;
import com.talvebex.voidengine.utility.Rect;
import com.talvebex.voidengine.utility.SQT;

/**
 * A Textbox UI Element. This class extends the UIElementEntity base class that
 * acts as the user interactivity component for the Textbox.
 */
public class TextboxElement extends UIElementEntity implements HIDKeyPressed.HIDKeyPressedListener {
    /**
     * carrot holds the caret offset inside the text region in meters. X grows rightward along the
     * row and Y grows downward one row at a time.
     */
    private TextElement textElement;
    private boolean hidEditable, multiline, wordBreak;
    private Rect textRegionBounds;
    private StringBuilder sb;
    private Vector2 carrot;

    /**
     * Create a textbox.
     * 
     * @param menu The menu the text box belongs to.
     * @param parentUIGroup The parentUIGroup group parent the text box belongs
     *            to.
     * @param textRegion The region the text is laid out in, in centimeters.
     * @param multiLine Define if the text box should be multiline.
     * @param justification Define how the text should line up in the box.
     * @param initialText The text shown at creation, may be null.
     * @param textboxSprite The sprite of the box, or null for none.
     * @param uiTransform The transformation in the parent menu.
     * @param textScale The scale of the text.
     * @param textSprite The text sprite used to render the text.
     * @param color The text color.
     * @param hidEditable True if the text can be edited with keyboard input.
     */
    public TextboxElement(MenuState menu, UIElementGroup parentUIGroup, Rect textRegion,
                          boolean multiLine,
                          int justification, String initialText,
                          String textboxSprite, SQT uiTransform,
                          Vector2 textScale, String textSprite, Color color,
                          boolean hidEditable)
    {
        super(menu, parentUIGroup);

        super.SetName("TextboxElement");

        multiline = multiLine;

        if(textboxSprite != null)
        {
            UseSprite("TextboxSprite", textboxSprite);
        }

        UITransform = uiTransform;

        this.hidEditable = hidEditable;

        wordBreak = true;

        SQT textElementTransform = new SQT();

        textElementTransform.Scale.X = textScale.X;
        textElementTransform.Scale.Y = textScale.Y;

        // The text child starts empty and left-justified; Justify and AddText below set its real
        // state.
        textElement = new TextElement(menu, parentUIGroup, "", textSprite,
                textElementTransform, 0, color);
        AddChildElement(textElement);

        // The caller's Rect is kept and converted from centimeters to meters in place, so it must
        // not be shared or converted again.
        textRegionBounds = textRegion;
        textRegionBounds.Bottom = MathHelper
                .CentimetersToMeters(textRegionBounds.Bottom);
        textRegionBounds.Top = MathHelper
                .CentimetersToMeters(textRegionBounds.Top);
        textRegionBounds.Left = MathHelper
                .CentimetersToMeters(textRegionBounds.Left);
        textRegionBounds.Right = MathHelper
                .CentimetersToMeters(textRegionBounds.Right);

        if(initialText == null)
        {
            initialText = "";
        }

        sb = new StringBuilder();
        carrot = new Vector2();

        // Justify has to run before AddText, because it reads textRegionBounds after the
        // conversion and sets the text origin.
        Justify(justification);
        AddText(initialText);
    }

    /**
     * Get the underlying textElement.
     *
     * @return The underlying textElement.
     */
    public TextElement GetTextElement()
    {
        return textElement;
    }

    /**
     * Get the text string.
     *
     * @return The text string.
     */
    public VoidString GetText()
    {
        return textElement.GetText();
    }

    /**
     * Setup how the text string is justified and were it starts at for the box.
     * @param justification Justify setting.
     */
    public void Justify(int justification)
    {
        TextSprite textSpriteComponent = textElement.GetTextSprite();

        textSpriteComponent.Justify(justification);

        // Justification 0 anchors the text at the left edge and any other value anchors it at the
        // center X. Multiline text starts at the top; single-line text is centered vertically. Z
        // is 0.1 so the text draws in front of the box sprite.
        if(justification == 0)
        {
            if(multiline)
            {
                textElement.UITransform.Translate.Set(textRegionBounds.Left,
                        textRegionBounds.Top, 0.1f);
            }
            else
            {
                textElement.UITransform.Translate.Set(textRegionBounds.Left,
                        textRegionBounds.GetCenterY(), 0.1f);
                // Half the text height is added so that a single line sits centered on the
                // region's middle.
                textElement.UITransform.Translate.Y += ((AABB) textElement
                        .GetBounds()).GetHeight() * 0.5f;
            }
        }
        else
        {
            if(multiline)
            {
                textElement.UITransform.Translate.Set(
                        textRegionBounds.GetCenterX(), textRegionBounds.Top,
                        0.1f);
            }
            else
            {
                textElement.UITransform.Translate.Set(
                        textRegionBounds.GetCenterX(),
                        textRegionBounds.GetCenterY(), 0.1f);
                textElement.UITransform.Translate.Y += ((AABB) textElement
                        .GetBounds()).GetHeight() * 0.5f;
            }
        }
    }

    /**
     * Append text to the box, wrapping to a new line when the row is full.
     * Appending stops when no more text fits.
     * @param text Text to append.
     */
    public void AddText(String text)
    {
        // A character is accepted only if the caret plus its width stays inside the region. When a
        // character does not fit, the row breaks. In single-line mode, text after the first
        // overflow is dropped; in multiline mode, appending stops when no row is left. The
        // character that caused the break starts the new row.
        for(int i = 0; i < text.length(); i++)
        {
            char currentChar = text.charAt(i);

            // A line break has no glyph: it ends the row where it stands, carrying no word over.
            if(currentChar == '\n')
            {
                wordBreak = false;
                boolean enoughRoomForNewLine = multiline && Newline();
                wordBreak = true;

                if(!enoughRoomForNewLine)
                {
                    break;
                }
                continue;
            }

            float glyphWidth;
            // Spaces have no glyph, so the font's SpaceAdvance is used instead.
            if(currentChar == ' ')
            {
                glyphWidth = textElement.GetTextSprite().GetBitmapFont().SpaceAdvance
                        * textElement.UITransform.Scale.X;
            }
            else
            {
                glyphWidth = textElement.GetTextSprite().GetBitmapFont().GetGlyphWidthInMeters(currentChar)
                        * textElement.UITransform.Scale.X;
            }

            // The comparison is strict, so a character that would exactly fill the row triggers a
            // break.
            if(carrot.X + glyphWidth < textRegionBounds.GetWidth())
            {
                carrot.X += glyphWidth;
                sb.append(currentChar);
            }
            else
            {
                boolean enoughRoomForNewLine = multiline && Newline();

                if(!enoughRoomForNewLine)
                {
                    break;
                } else {
                    carrot.X += glyphWidth;
                    sb.append(currentChar);
                }
            }
        }

        // Only the built string is pushed to the sprite, once per call.
        textElement.SetText(sb.toString());
    }

    /**
     * Set a text to be use for the box.
     * @param text Text to place in the box.
     */
    public void SetText(String text)
    {
        Clear();
        AddText(text);
    }

    /**
     * Remove the trailing character from the text string.
     */
    public void Backspace()
    {
        // An empty buffer is a no-op, so repeated deletes are harmless.
        if(sb.length() == 0)
        {
            return;
        }

        if(sb.charAt(sb.length() - 1) == '\n')
        {
            // delete newline character
            sb.delete(sb.length() - 1, sb.length());

            // After a line break is removed, the caret goes back to the end of the previous row.
            carrot.X = 0.0f;
            for(int i = sb.lastIndexOf("\n") + 1; i < sb.length(); i++)
            {
                carrot.X += textElement.GetTextSprite().GetBitmapFont().GetGlyphWidthInMeters(sb.charAt(i))
                        * textElement.UITransform.Scale.X;
            }

            // update carrot height position
            float rowHeight = textElement.GetTextSprite().GetBitmapFont().RowAdvance
                    * textElement.UITransform.Scale.Y;
            carrot.Y -= rowHeight;
        }
        else
        {
            char leadingCharacter = sb.charAt(sb.length() - 1);
            float leadingCharacterWidth = textElement.GetTextSprite()
                    .GetBitmapFont().GetGlyphWidthInMeters(leadingCharacter)
                    * textElement.UITransform.Scale.X;
            // The width comes from GetGlyphWidthInMeters even for spaces, so deleting a space may
            // move the caret by a different amount than adding it did.
            carrot.X -= leadingCharacterWidth;
            sb.delete(sb.length() - 1, sb.length());
        }

        textElement.SetText(sb.toString());
    }

    /**
     * Enter a newline character within the text string.
     * 
     * @return True if enough room is available for an enter to be added.
     */
    public boolean Newline()
    {
        // A new row is added only when two more row heights still fit. For example, with a row
        // height of 0.1, a height of 0.5 and carrot.Y at 0.3, 0.3 + 0.2 = 0.5 is not less than
        // 0.5, so the break is refused.
        float rowHeight = textElement.GetTextSprite().GetBitmapFont().RowAdvance
                * textElement.UITransform.Scale.Y;
        // only break the line if another row still fits in the text region
        if(carrot.Y + 2.0f * rowHeight < textRegionBounds.GetHeight())
        {
            carrot.X = 0.0f;
            carrot.Y += rowHeight;

            // With wordBreak on, the newline goes before the current word, and that word's width
            // becomes the new caret X. A row that ends in a space breaks after it, and a word
            // that fills its whole row breaks where it overflows.
            int wordBreakIndex = sb.length();

            if(wordBreak)
            {
                // move back to the start of the current word
                char previousChar;
                while(wordBreakIndex > 0 && (previousChar = sb.charAt(wordBreakIndex - 1)) != ' '
                        && previousChar != '\n')
                {
                    carrot.X += textElement.GetTextSprite().GetBitmapFont()
                            .GetGlyphWidthInMeters(previousChar) * textElement.UITransform.Scale.X;
                    wordBreakIndex--;
                }

                if(wordBreakIndex == 0 || sb.charAt(wordBreakIndex - 1) == '\n')
                {
                    wordBreakIndex = sb.length();
                    carrot.X = 0.0f;
                }

                sb.insert(wordBreakIndex, "\n");
            }
            else
            {
                sb.append("\n");
            }

            return true;
        }

        return false;
    }

    /**
     * Clear all text in the text string.
     */
    public void Clear()
    {
        // The buffer, the rendered text and the caret are all reset together so they stay in step.
        sb.delete(0, sb.length());
        textElement.SetText("");
        carrot.Zero();
    }
    
    /**
     * Set the color of the text
     * @param color Stylized color of the text.
     */
    public void SetTextColor(Color color) 
    {
        this.textElement.SetTintColor(color);
    }

    /**
     * Set the color of the text.
     *
     * @param r Red color tint component 0.0 - 1.0.
     * @param g Green color tint component 0.0 - 1.0.
     * @param b Blue color tint component 0.0 - 1.0.
     * @param a Alpha color tint component 0.0 - 1.0.
     */
    public void SetTextColor(float r, float g, float b, float a) 
    {
        this.textElement.SetTintColor(r, g, b, a);
    }

    /**
     * Activate the text box as being in use or as being inactive.
     * When a text box is in the active state subscribe to keyboard input,
     * showing the soft keyboard if no hardware keyboard is available.
     *
     * @param focus True if active, otherwise false if inactive.
     */
    @Override
    public void Focus(boolean focus)
    {
        super.Focus(focus);

        // Only editable boxes subscribe to key events. Focus(false) must mute the same listener
        // that Focus(true) registered.
        if(hidEditable)
        {
            EventSystem eventSystem = VoidEngineCore.GetVoidCore().GetEventSystem();
            AndroidInputModule inputModule = VoidEngineCore.GetVoidCore().GetInputModule();

            if(focus)
            {
                eventSystem.Listen(HIDKeyPressed.class, this);

                // The soft keyboard is toggled only when the target platform is 0 and no hardware
                // keyboard is present.
                if(VoidEngineCore.GetVoidCore().GetTargetPlatform() == 0 && !inputModule.IsHardwareKeyboardAvailable())
                {
                    inputModule.ShowSoftKeyboard(true);
                }
            }
            else
            {
                eventSystem.Mute(HIDKeyPressed.class, this);

                if(VoidEngineCore.GetVoidCore().GetTargetPlatform() == 0 && !inputModule.IsHardwareKeyboardAvailable())
                {
                    inputModule.ShowSoftKeyboard(false);
                }
            }
        }
    }

    @Override
    public Bounds GetBounds()
    {
        // With a box sprite, its bounds are used; otherwise the text bounds stand in, so a box
        // with no sprite can still be hit-tested.
        if(HasRenderComponent())
        {
            return this.worldBounds;
        }
        else
        {
            return textElement.GetBounds();
        }
    }

    public boolean IsEditable()
    {
        return hidEditable;
    }

    @Override
    public void HIDKeyPressed(KeyEventMetadata keyEventData)
    {
        // Only events of Type 1 on platform 0 are handled. Modifier, volume and d-pad keys add
        // nothing, DEL removes a character, BACK drops focus, and any other key appends its
        // KeyChar.
        if(keyEventData.Type == 1 && VoidEngineCore.GetVoidCore().GetTargetPlatform() == 0)
        {
            if(keyEventData.KeyCode == KeyEvent.KEYCODE_SHIFT_LEFT
                    || keyEventData.KeyCode == KeyEvent.KEYCODE_SHIFT_RIGHT)
            {
                // modifier keys add no text
            }
            else if(keyEventData.KeyCode == KeyEvent.KEYCODE_VOLUME_UP
                    || keyEventData.KeyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    || keyEventData.KeyCode == KeyEvent.KEYCODE_DPAD_UP
                    || keyEventData.KeyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    || keyEventData.KeyCode == KeyEvent.KEYCODE_DPAD_DOWN
                    || keyEventData.KeyCode == KeyEvent.KEYCODE_DPAD_LEFT
                    || keyEventData.KeyCode == KeyEvent.KEYCODE_ALT_LEFT
                    || keyEventData.KeyCode == KeyEvent.KEYCODE_ALT_RIGHT)
            {
                // non-text keys are ignored
            }
            else if(keyEventData.KeyCode == KeyEvent.KEYCODE_DEL)
            {
                Backspace();
            }
            else if(keyEventData.KeyCode == KeyEvent.KEYCODE_BACK)
            {
                Focus(false);
            }
            else
            {
                AddText(String.valueOf(keyEventData.KeyChar));
            }
        }
    }

    public interface OnTextboxActivationChangeListener
    {
        public void OnTextboxActivationChange(TextboxElement textboxElement, boolean active);
    }
}
