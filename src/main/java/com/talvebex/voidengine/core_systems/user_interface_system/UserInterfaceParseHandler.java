/*
 * Builds a UserInterfaceData tree from the SAX events of a UI layout XML document: menus, the
 * groups in each menu, and the typed elements in each group. startElement clears the text buffer,
 * raises one boolean flag per recognised tag, adds a new list entry when an Item opens, and pushes
 * any tag marked Array="true" onto a stack. characters collects the tag's text. endElement tests
 * combinations of open-tag flags to send that text into the newest menu, group or element, then
 * lowers the flag for the closing tag. The stack top tells CreateItem what kind of entry an Item
 * is. The GetCurrent accessors always write into the last entry of each list, so entries are
 * filled in document order.
 */
package com.talvebex.voidengine.core_systems.user_interface_system;

import com.talvebex.voidengine.math.Vector2;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.utility.Color;
import com.talvebex.voidengine.utility.Rect;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * All parse state lives in instance fields, and startDocument leaves it as it is, so a reused
 * instance keeps adding menus to the same UserInterfaceData it was built with.
 */
class UserInterfaceParseHandler extends DefaultHandler
{
    /**
     * Receives every write. Its Menus list is created at the first menu Item if it is null, and
     * the handler reads the last menu, group and element back from it to know where each value
     * goes.
     */
    private UserInterfaceData uiData;

    /**
     * One flag per recognised tag, true from that tag's start to its end. They are plain booleans,
     * not counters, so when a tag is nested inside another of the same name, closing the inner one
     * clears the flag.
     */
    private boolean in_menus, in_item, in_menu_name, in_onshow, in_onunshow, in_groups;
    private boolean in_group_name,  in_draggable, in_draglimit, in_method, in_cliprect, in_dragrect;
    private boolean in_transformation, in_translate, in_rotate, in_scale, in_elements, in_hide, in_uitag;
    private boolean in_button_elements, in_target_menu, in_sound, in_button_text_data;
    private boolean in_button_text_transformation, in_font_name, in_text, in_text_color, in_text_scale;
    private boolean in_sprite, in_toggle_button_elements, in_first_state, in_on_toggle_click;
    private boolean in_image_elements, in_progressbar_elements, in_progressbar_moveside;
    private boolean in_text_elements, in_textbox_elements, in_multiline, in_justification;
    private boolean in_text_region, in_initial_text, in_hid_editable;
    private boolean in_onclick, in_onfocus;
    private boolean in_slide_cinematic_element;


    private boolean in_child, childTagName;


    /**
     * Holds the text of the innermost element seen so far. It is cleared at every start and end
     * tag, so when an element closes it holds only the text after its last child tag, with CR, LF
     * and tab removed.
     */
    private StringBuilder sbTextBetween;
    /**
     * Names of open tags that carry Array="true", innermost on top. CreateItem reads the top to
     * decide what an Item stands for.
     */
    private Stack<String> currentArrayElement;

    /**
     * Stores the given object itself, so the caller reads the results from that same object once
     * parsing has finished.
     */
    UserInterfaceParseHandler(UserInterfaceData uiData)
    {
        this.uiData = uiData;
        currentArrayElement = new Stack<>();
        sbTextBetween = new StringBuilder();
    }

    /*
        -----------------------------
        Start Document
        -----------------------------
    */
    @Override
    public void startDocument() throws SAXException
    {
    }

    /**
     * Nothing is checked or finalised when the document ends; the results are already in uiData.
     */
    @Override
    public void endDocument() throws SAXException
    {
    }


    /**
     * Every test matches on localName, which a SAX parser may leave empty when namespace
     * processing is off; in that case no flag is raised and no Item is created.
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
    {
        // Clearing here drops any text between a parent's start tag and its first child, so a
        // parent tag carries only the text after its last child.
        sbTextBetween.setLength(0);
        if(localName.equals("SlideCinematicElement"))
        {
            in_slide_cinematic_element = true;
        }
        if(localName.equals("Menus"))
        {
            in_menus = true;
        }
        // Each Item opens a new entry, whose type depends on the enclosing array tag. The entry is
        // created now, before any of the Item's child fields arrive, so the GetCurrent accessors
        // find it at the end of its list.
        if(localName.equals("Item"))
        {
            in_item = true;
            CreateItem(atts);
        }
        if(localName.equals("MenuName"))
        {
            in_menu_name = true;
        }
        if(localName.equals("OnShow"))
        {
            in_onshow = true;
        }
        if(localName.equals("OnUnshow"))
        {
            in_onunshow = true;
        }

        if(localName.equals("Groups"))
        {
            in_groups = true;
        }
        if(localName.equals("GroupName"))
        {
            in_group_name = true;
        }
        if(localName.equals("Draggable"))
        {
            in_draggable = true;
        }
        if(localName.equals("DragLimit"))
        {
            in_draglimit = true;
        }
        if(localName.equals("Method"))
        {
            in_method = true;
        }
        if(localName.equals("ClipRect"))
        {
            in_cliprect = true;
        }
        if(localName.equals("DragRect"))
        {
            in_dragrect = true;
        }

        if(localName.equals("Transformation"))
        {
            in_transformation = true;
        }
        if(localName.equals("Translate"))
        {
            in_translate = true;
        }
        if(localName.equals("Rotate"))
        {
            in_rotate = true;
        }
        if(localName.equals("Scale"))
        {
            in_scale = true;
        }

        if(localName.equals("Elements"))
        {
            in_elements = true;
        }
        if(localName.equals("Hide"))
        {
            in_hide = true;
        }
        if(localName.equals("UITag"))
        {
            in_uitag = true;
        }
        if(localName.equals("ButtonElements"))
        {
            in_button_elements = true;
        }
        if(localName.equals("TargetMenu"))
        {
            in_target_menu = true;
        }
        if(localName.equals("Sound"))
        {
            in_sound = true;
        }
        if(localName.equals("ButtonTextData"))
        {
            in_button_text_data = true;
        }
        if(localName.equals("ButtonTextTransformation"))
        {
            in_button_text_transformation = true;
        }
        if(localName.equals("FontName"))
        {
            in_font_name = true;
        }
        // Text is shared by ButtonTextData and TextElements, so which object receives it depends
        // on the other flags still open when the tag ends.
        if(localName.equals("Text"))
        {
            in_text = true;
        }
        if(localName.equals("TextColor"))
        {
            in_text_color = true;
        }
        if(localName.equals("TextScale"))
        {
            in_text_scale = true;
        }
        if(localName.equals("Sprite"))
        {
            in_sprite = true;
        }
        if(localName.equals("ToggleButtonElements"))
        {
            in_toggle_button_elements = true;
        }
        if(localName.equals("FirstState"))
        {
            in_first_state = true;
        }
        if(localName.equals("OnToggleClick"))
        {
            in_on_toggle_click = true;
        }
        if(localName.equals("ImageElements"))
        {
            in_image_elements = true;
        }
        if(localName.equals("ProgressBarElements"))
        {
            in_progressbar_elements = true;
        }
        if(localName.equals("MoveSide"))
        {
            in_progressbar_moveside = true;
        }
        if(localName.equals("TextElements"))
        {
            in_text_elements = true;
        }
        if(localName.equals("TextboxElements"))
        {
            in_textbox_elements = true;
        }
        if(localName.equals("MultiLine"))
        {
            in_multiline = true;
        }
        if(localName.equals("Justification"))
        {
            in_justification = true;
        }
        if(localName.equals("TextRegion"))
        {
            in_text_region = true;
        }
        if(localName.equals("InitialText"))
        {
            in_initial_text = true;
        }
        if(localName.equals("HidEditable"))
        {
            in_hid_editable = true;
        }
        if(localName.equals("OnClick"))
        {
            in_onclick = true;
        }
        if(localName.equals("OnFocus"))
        {
            in_onfocus = true;
        }

        // The push runs after CreateItem above, so for an Item the stack top is still the
        // enclosing array. For example, <Menus Array="true"><Item> pushes Menus, and the Item then
        // sees Menus on top and adds a MenuData. Only the exact value "true" counts: Array="True"
        // is ignored.
        if(atts.getValue("Array") != null)
        {
            if(atts.getValue("Array").equals("true"))
            {
                currentArrayElement.push(localName);
            }
        }
    }

    /*
        -----------------------------
        End Element
        -----------------------------
    */

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException
    {
        // All the routing below runs before the flags are lowered further down, so the closing
        // tag's own flag is still set. For example, at </MenuName> in_menu_name is true and the
        // buffer holds the name.
        if(in_menus && in_item && in_menu_name)
        {
            GetCurrentMenuData().Name = sbTextBetween.toString();
        }
        if(in_menus && in_item && in_onshow)
        {
            GetCurrentMenuData().OnShow = sbTextBetween.toString();
        }
        if(in_menus && in_item && in_onunshow)
        {
           GetCurrentMenuData().OnUnshow = sbTextBetween.toString();
        }


        if(in_groups && in_item && in_group_name)
        {
            GetCurrentGroupData().GroupName = sbTextBetween.toString();
        }

        // This runs at every end tag inside Draggable and at </Draggable> itself, so a Draggable
        // tag marks the group draggable whatever text it holds.
        if(in_groups && in_item && in_draggable)
        {
            GetCurrentGroupData().Draggable = true;
        }
        // The match ignores case. For example, "vertical" gives 1, while "Both", empty text or any
        // other word gives 2.
        if(in_groups && in_item && in_draggable && in_method)
        {
            // 0 = horizontal, 1 = vertical, 2 = both
            if(sbTextBetween.toString().equalsIgnoreCase("Horizontal"))
            {
                GetCurrentGroupData().DragMethod = 0;
            }
            else if(sbTextBetween.toString().equalsIgnoreCase("Vertical"))
            {
                GetCurrentGroupData().DragMethod = 1;
            }
            else
            {
                GetCurrentGroupData().DragMethod = 2;
            }
        }
        // ClipRect, DragRect and DragLimit each get a new Rect that replaces any earlier value,
        // read from text of the form "left top right bottom".
        if(in_groups && in_item && in_cliprect)
        {
            GetCurrentGroupData().ClipRect = ParseRect(new Rect(), sbTextBetween.toString());
        }
        if(in_groups && in_item && in_draggable && in_dragrect)
        {
            GetCurrentGroupData().DragRect = ParseRect( new Rect(), sbTextBetween.toString());
        }
        if(in_groups && in_item && in_draggable && in_draglimit)
        {
            GetCurrentGroupData().DragLimit = ParseRect( new Rect(), sbTextBetween.toString());
        }

        // !in_elements stops element transforms, which sit inside the same Groups tag, from being
        // written onto the group.
        if(in_groups && in_transformation && in_translate && !in_elements)
        {
            ParseTranslate(GetCurrentGroupData().Transformation.Translate, sbTextBetween.toString());
        }
        if(in_groups && in_transformation && in_rotate && !in_elements)
        {
            // The text is one angle, applied as a rotation about the Z axis (0, 0, 1).
            // Float.parseFloat throws NumberFormatException on empty or non-numeric text.
            GetCurrentGroupData().Transformation.Rotate.FromAngleAxis( Float.parseFloat(sbTextBetween.toString()), 0.0f, 0.0f, 1.0f);
        }
        if(in_groups && in_transformation && in_scale && !in_elements)
        {
            ParseScale(GetCurrentGroupData().Transformation.Scale, sbTextBetween.toString());
        }


        // These four apply to every element kind, because they test only in_elements; the last
        // element of the current group receives the value.
        if(in_elements && in_onclick)
        {
            GetCurrentElementData().OnClick = sbTextBetween.toString();
        }
        if(in_elements && in_onfocus)
        {
            GetCurrentElementData().OnFocus = sbTextBetween.toString();
        }
        if(in_elements && in_hide)
        {
            // This is an exact, case-sensitive match, so "True" leaves Hide false. HidEditable and
            // MultiLine below ignore case instead.
            GetCurrentElementData().Hide = sbTextBetween.toString().equals("true");
        }
        if(in_elements && in_uitag)
        {
            GetCurrentElementData().UITag = sbTextBetween.toString();
        }

        // The element-level tests skip ButtonTextData, so a text transform never overwrites the
        // element's own transform.
        if(in_elements && in_transformation && in_translate && !in_button_text_data)
        {
            ParseTranslate(GetCurrentElementData().Transformation.Translate, sbTextBetween.toString());
        }
        if(in_elements && in_transformation && in_rotate && !in_button_text_data)
        {
            GetCurrentElementData().Transformation.Rotate.FromAngleAxis( Float.parseFloat(sbTextBetween.toString()), 0.0f, 0.0f, 1.0f);
        }
        if(in_elements && in_transformation && in_scale && !in_button_text_data)
        {
            ParseScale(GetCurrentElementData().Transformation.Scale, sbTextBetween.toString());
        }



        // This runs at every end tag inside ButtonTextData and before the assignments that follow.
        // The first child to close, for example </FontName>, creates the object, and that child's
        // own value lands in it during the same call.
        if(in_elements && in_button_elements && in_button_text_data && GetCurrentGroupButtonElementData().ButtonTextData == null)
        {
            GetCurrentGroupButtonElementData().ButtonTextData = new ButtonTextData();
        }
        // A plain button takes its text position, rotation and scale from
        // ButtonTextTransformation; its Transformation tags feed the element-level branch.
        if(in_elements && in_button_elements && in_button_text_data && in_button_text_transformation && in_translate)
        {
            ParseTranslate(GetCurrentGroupButtonElementData().ButtonTextData.Transformation.Translate, sbTextBetween.toString());
        }
        if(in_elements && in_button_elements && in_button_text_data && in_button_text_transformation && in_rotate)
        {
            GetCurrentGroupButtonElementData().ButtonTextData.Transformation.Rotate.FromAngleAxis( Float.parseFloat(sbTextBetween.toString()), 0.0f, 0.0f, 1.0f);
        }
        if(in_elements && in_button_elements && in_button_text_data && in_button_text_transformation && in_scale)
        {
            ParseScale(GetCurrentGroupButtonElementData().ButtonTextData.Transformation.Scale, sbTextBetween.toString());
        }
        if(in_elements && in_button_elements && in_button_text_data && in_font_name)
        {
            GetCurrentGroupButtonElementData().ButtonTextData.FontName = sbTextBetween.toString();
        }
        if(in_elements && in_button_elements && in_button_text_data && in_text)
        {
            GetCurrentGroupButtonElementData().ButtonTextData.Text = sbTextBetween.toString();
        }
        if(in_elements && in_button_elements && in_button_text_data && in_text_color)
        {
            ParseColor(GetCurrentGroupButtonElementData().ButtonTextData.TextColor, sbTextBetween.toString());
        }
        if(in_elements && in_button_elements && in_item && in_target_menu)
        {
            GetCurrentGroupButtonElementData().TargetMenu = sbTextBetween.toString();
        }
        if(in_elements && in_button_elements && in_item && in_sound)
        {
            GetCurrentGroupButtonElementData().Sound = sbTextBetween.toString();
        }
        // Sprite is taken wherever it sits under ButtonElements, including inside ButtonTextData.
        if(in_elements && in_button_elements && in_sprite)
        {
            GetCurrentGroupButtonElementData().Sprite = sbTextBetween.toString();
        }




        // There is no flag for a second-state tag. Anything under ToggleButtonElements that is not
        // inside FirstState is written to SecondState.
        if(in_elements && in_toggle_button_elements && in_button_text_data)
        {
            if(in_first_state)
            {
                if(GetCurrentGroupToggleButtonElementData().FirstState.ButtonTextData == null)
                {
                    GetCurrentGroupToggleButtonElementData().FirstState.ButtonTextData = new ButtonTextData();
                }
            }
            else
            {
                if(GetCurrentGroupToggleButtonElementData().SecondState.ButtonTextData == null)
                {
                    GetCurrentGroupToggleButtonElementData().SecondState.ButtonTextData = new ButtonTextData();
                }
            }
        }
        // Toggle buttons use Transformation, not ButtonTextTransformation, for their text. The
        // element-level branch above does not match here.
        if(in_elements && in_toggle_button_elements && in_button_text_data && in_transformation && in_translate)
        {
            if(in_first_state)
            {
                ParseTranslate(GetCurrentGroupToggleButtonElementData().FirstState.ButtonTextData.Transformation.Translate, sbTextBetween.toString());

            }
            else
            {
                ParseTranslate(GetCurrentGroupToggleButtonElementData().SecondState.ButtonTextData.Transformation.Translate, sbTextBetween.toString());
            }
        }
        if(in_elements && in_toggle_button_elements && in_button_text_data && in_transformation && in_rotate)
        {
            if(in_first_state)
            {
                GetCurrentGroupToggleButtonElementData().FirstState.ButtonTextData.Transformation.Rotate.FromAngleAxis( Float.parseFloat(sbTextBetween.toString()), 0.0f, 0.0f, 1.0f);
            }
            else
            {
                GetCurrentGroupToggleButtonElementData().SecondState.ButtonTextData.Transformation.Rotate.FromAngleAxis( Float.parseFloat(sbTextBetween.toString()), 0.0f, 0.0f, 1.0f);
            }
        }
        if(in_elements && in_toggle_button_elements && in_button_text_data && in_transformation && in_scale)
        {
            if(in_first_state)
            {
                ParseScale(GetCurrentGroupToggleButtonElementData().FirstState.ButtonTextData.Transformation.Scale, sbTextBetween.toString());
            }
            else
            {
                ParseScale(GetCurrentGroupToggleButtonElementData().SecondState.ButtonTextData.Transformation.Scale, sbTextBetween.toString());
            }
        }
        if(in_elements && in_toggle_button_elements && in_button_text_data && in_font_name)
        {
            if(in_first_state)
            {
                GetCurrentGroupToggleButtonElementData().FirstState.ButtonTextData.FontName = sbTextBetween.toString();
            }
            else
            {
                GetCurrentGroupToggleButtonElementData().SecondState.ButtonTextData.FontName = sbTextBetween.toString();
            }
        }
        if(in_elements && in_toggle_button_elements && in_button_text_data && in_text)
        {
            if(in_first_state)
            {
                GetCurrentGroupToggleButtonElementData().FirstState.ButtonTextData.Text = sbTextBetween.toString();
            }
            else
            {
                GetCurrentGroupToggleButtonElementData().SecondState.ButtonTextData.Text = sbTextBetween.toString();
            }
        }
        if(in_elements && in_toggle_button_elements && in_button_text_data && in_text_color)
        {
            if(in_first_state)
            {
                ParseColor(GetCurrentGroupToggleButtonElementData().FirstState.ButtonTextData.TextColor, sbTextBetween.toString());
            }
            else
            {
                ParseColor(GetCurrentGroupToggleButtonElementData().SecondState.ButtonTextData.TextColor, sbTextBetween.toString());
            }
        }



        // As with plain buttons, the state's Sound is taken only while in_item is set; the state
        // is chosen by in_first_state.
        if(in_elements && in_toggle_button_elements && in_item && in_sound )
        {
            if(in_first_state)
            {
                GetCurrentGroupToggleButtonElementData().FirstState.Sound = sbTextBetween.toString();
            }
            else
            {
                GetCurrentGroupToggleButtonElementData().SecondState.Sound = sbTextBetween.toString();
            }
        }
        if(in_elements && in_toggle_button_elements && in_sprite)
        {
            if(in_first_state)
            {
                GetCurrentGroupToggleButtonElementData().FirstState.Sprite = sbTextBetween.toString();
            }
            else
            {
                GetCurrentGroupToggleButtonElementData().SecondState.Sprite = sbTextBetween.toString();
            }
        }
        // OnToggleClick fills the state's OnClick. A plain OnClick tag is taken by the
        // element-level branch above instead.
        if(in_elements && in_toggle_button_elements && in_on_toggle_click)
        {
            if(in_first_state)
            {
                GetCurrentGroupToggleButtonElementData().FirstState.OnClick = sbTextBetween.toString();
            }
            else
            {
                GetCurrentGroupToggleButtonElementData().SecondState.OnClick = sbTextBetween.toString();
            }
        }







        // Each typed accessor casts the last element of the group. This relies on CreateItem
        // having added an element of that type when the Item opened; otherwise the cast throws
        // ClassCastException.
        if(in_elements && in_image_elements && in_sprite)
        {
            GetCurrentGroupImageElementData().Sprite = sbTextBetween.toString();
        }


        if(in_elements && in_progressbar_elements && in_sprite)
        {
            GetCurrentGroupProgressBarElementData().Sprite = sbTextBetween.toString();
        }

        // MoveSide is stored as raw text, with no check against any set of values.
        if(in_elements && in_progressbar_elements && in_progressbar_moveside)
        {
            GetCurrentGroupProgressBarElementData().MoveSide = sbTextBetween.toString();
        }




        // Text elements take FontName, Text and TextColor straight from their own tags, with no
        // ButtonTextData wrapper.
        if(in_elements && in_text_elements && in_font_name)
        {
            GetCurrentGroupTextElementData().FontName = sbTextBetween.toString();
        }
        if(in_elements && in_text_elements && in_text)
        {
            GetCurrentGroupTextElementData().Text = sbTextBetween.toString();
        }
        if(in_elements && in_text_elements && in_text_color)
        {
            ParseColor(GetCurrentGroupTextElementData().TextColor, sbTextBetween.toString());
        }
        if(in_elements && in_text_elements && in_justification)
        {
            GetCurrentGroupTextElementData().Justification = sbTextBetween.toString();
        }



        // Unlike ClipRect, TextRegion is parsed into the element's existing Rect rather than a new
        // one.
        if(in_elements && in_textbox_elements && in_text_region)
        {
            ParseRect( GetCurrentGroupTextboxElementData().TextRegion, sbTextBetween.toString());
        }
        if(in_elements && in_textbox_elements && in_initial_text)
        {
            GetCurrentGroupTextboxElementData().InitialText = sbTextBetween.toString();
        }
        if(in_elements && in_textbox_elements && in_hid_editable)
        {
            GetCurrentGroupTextboxElementData().HidEditable = sbTextBetween.toString().equalsIgnoreCase("true");
        }
        if(in_elements && in_textbox_elements && in_text_color)
        {
            ParseColor(GetCurrentGroupTextboxElementData().TextColor, sbTextBetween.toString());
        }
        // The ParseScale overload is picked from the declared type of TextScale; the Vector2 form
        // sets only X and Y.
        if(in_elements && in_textbox_elements && in_text_scale)
        {
            ParseScale(GetCurrentGroupTextboxElementData().TextScale, sbTextBetween.toString());
        }
        if(in_elements && in_textbox_elements && in_font_name)
        {
            GetCurrentGroupTextboxElementData().FontName = sbTextBetween.toString();
        }
        if(in_elements && in_textbox_elements && in_sprite)
        {
            GetCurrentGroupTextboxElementData().Sprite = sbTextBetween.toString();
        }
        if(in_elements && in_textbox_elements && in_multiline)
        {
            GetCurrentGroupTextboxElementData().MultiLine = sbTextBetween.toString().equalsIgnoreCase("true");
        }
        if(in_elements && in_textbox_elements && in_justification)
        {
            GetCurrentGroupTextboxElementData().Justification = sbTextBetween.toString();
        }



        // Only the flag for the tag being closed is lowered, and only after all the routing above
        // has used it.
        if(localName.equals("SlideCinematicElement"))
        {
            in_slide_cinematic_element = false;
        }
        if(localName.equals("Menus"))
        {
            in_menus = false;
        }
        if(localName.equals("Item"))
        {
            in_item = false;
        }
        if(localName.equals("MenuName"))
        {
            in_menu_name = false;
        }
        if(localName.equals("OnShow"))
        {
            in_onshow = false;
        }
        if(localName.equals("OnUnshow"))
        {
            in_onunshow = false;
        }




        if(localName.equals("Groups"))
        {
            in_groups = false;
        }
        if(localName.equals("GroupName"))
        {
            in_group_name = false;
        }
        if(localName.equals("Draggable"))
        {
            in_draggable = false;
        }
        if(localName.equals("DragLimit"))
        {
            in_draglimit = false;
        }
        if(localName.equals("Method"))
        {
            in_method = false;
        }
        if(localName.equals("ClipRect"))
        {
            in_cliprect = false;
        }
        if(localName.equals("DragRect"))
        {
            in_dragrect = false;
        }



        if(localName.equals("Transformation"))
        {
            in_transformation = false;
        }
        if(localName.equals("Translate"))
        {
            in_translate = false;
        }
        if(localName.equals("Rotate"))
        {
            in_rotate = false;
        }
        if(localName.equals("Scale"))
        {
            in_scale = false;
        }


        if(localName.equals("Elements"))
        {
            in_elements = false;
        }
        if(localName.equals("Hide"))
        {
            in_hide = false;
        }
        if(localName.equals("UITag"))
        {
            in_uitag = false;
        }
        if(localName.equals("ButtonElements"))
        {
            in_button_elements = false;
        }
        if(localName.equals("TargetMenu"))
        {
            in_target_menu = false;
        }
        if(localName.equals("Sound"))
        {
            in_sound = false;
        }
        if(localName.equals("ButtonTextData"))
        {
            in_button_text_data = false;
        }
        if(localName.equals("ButtonTextTransformation"))
        {
            in_button_text_transformation = false;
        }



        if(localName.equals("FontName"))
        {
            in_font_name = false;
        }
        if(localName.equals("Text"))
        {
            in_text = false;
        }
        if(localName.equals("TextColor"))
        {
            in_text_color = false;
        }
        if(localName.equals("TextScale"))
        {
            in_text_scale = false;
        }



        if(localName.equals("Sprite"))
        {
            in_sprite = false;
        }
        if(localName.equals("ToggleButtonElements"))
        {
            in_toggle_button_elements = false;
        }
        if(localName.equals("FirstState"))
        {
            in_first_state = false;
        }
        if(localName.equals("OnToggleClick"))
        {
            in_on_toggle_click = false;
        }


        if(localName.equals("ImageElements"))
        {
            in_image_elements = false;
        }

        if(localName.equals("ProgressBarElements"))
        {
            in_progressbar_elements = false;
        }
        if(localName.equals("MoveSide"))
        {
            in_progressbar_moveside = false;
        }

        if(localName.equals("TextElements"))
        {
            in_text_elements = false;
        }

        if(localName.equals("TextboxElements"))
        {
            in_textbox_elements = false;
        }
        if(localName.equals("MultiLine"))
        {
            in_multiline = false;
        }
        if(localName.equals("Justification"))
        {
            in_justification = false;
        }
        if(localName.equals("TextRegion"))
        {
            in_text_region = false;
        }
        if(localName.equals("InitialText"))
        {
            in_initial_text = false;
        }
        if(localName.equals("HidEditable"))
        {
            in_hid_editable = false;
        }
        if(localName.equals("OnClick"))
        {
            in_onclick = false;
        }
        if(localName.equals("OnFocus"))
        {
            in_onfocus = false;
        }



        // Cleared again so that text after this end tag, up to the parent's end, is not mixed with
        // this element's value.
        sbTextBetween.delete(0, sbTextBetween.length());


        // Pops only when the closing tag is the one on top, so a tag that was never pushed leaves
        // the stack as it was. The size check keeps peek from throwing EmptyStackException.
        if(currentArrayElement.size() > 0)
        {
            if(localName.equals(currentArrayElement.peek()))
            {
                currentArrayElement.pop();
            }
        }
    }



    /**
     * SAX may split one text node over several calls, so each piece is appended rather than
     * assigned.
     */
    @Override
    public void characters(char[] ch, int start, int length)
    {
        // CR, LF and tab are removed but spaces are kept, because the parse helpers split values
        // on single spaces. For example, "10\n 20" becomes "10 20".
        String textBetween = new String(ch, start, length).replaceAll("(\\r|\\n|\\t)", "");
        sbTextBetween.append(textBetween);
    }


    /**
     * Adds one new entry chosen by the stack top: a MenuData to uiData.Menus, a group to the last
     * menu, or a typed element to the last group. The Menus and Groups lists are created on first
     * use, while Elements is used as it is. peek throws EmptyStackException when the stack is
     * empty, that is, for an Item outside any Array="true" tag.
     */
    private void CreateItem(Attributes attribs)
    {
        if(currentArrayElement.peek().equals("Menus"))
        {
            if(uiData.Menus == null)
            {
                uiData.Menus = new ArrayList<>();
            }
            uiData.Menus.add(new MenuData());
        }

        if(currentArrayElement.peek().equals("Groups"))
        {
            if(GetCurrentMenuData().Groups == null)
            {
                GetCurrentMenuData().Groups = new ArrayList<>();
            }
            GetCurrentMenuData().Groups.add(new UIElementGroupData());
        }

        if(currentArrayElement.peek().equals("ButtonElements"))
        {
            GetCurrentGroupData().Elements.add(new ButtonElementData());
        }


        if(currentArrayElement.peek().equals("ToggleButtonElements"))
        {
            GetCurrentGroupData().Elements.add(new ToggleButtonElementData());
        }


        if(currentArrayElement.peek().equals("ImageElements"))
        {
            GetCurrentGroupData().Elements.add(new ImageElementData());
        }


        if(currentArrayElement.peek().equals("ProgressBarElements"))
        {
            GetCurrentGroupData().Elements.add(new ProgressBarElementData());
        }


        if(currentArrayElement.peek().equals("TextElements"))
        {
            GetCurrentGroupData().Elements.add(new TextElementData());
        }


        if(currentArrayElement.peek().equals("TextboxElements"))
        {
            GetCurrentGroupData().Elements.add(new TextboxElementData());
        }




    }


    /**
     * Returns the last menu added. Before the first menu Item, Menus is null or empty and this
     * throws.
     */
    private MenuData GetCurrentMenuData()
    {
        return uiData.Menus.get(uiData.Menus.size()-1);
    }

    /**
     * Returns the last group of the last menu, so a group Item must follow its menu Item in the
     * document.
     */
    private UIElementGroupData GetCurrentGroupData()
    {
        MenuData temp = GetCurrentMenuData();
        return temp.Groups.get(temp.Groups.size()-1);
    }

    /**
     * Returns the last element of the current group; every typed accessor below casts this one.
     */
    private UIElementData GetCurrentElementData()
    {
        ArrayList<? extends UIElementData> temp = GetCurrentGroupData().Elements;
        return temp.get(temp.size()-1);
    }

    /**
     * Throws ClassCastException when the last element is of another kind, for example an
     * ImageElementData.
     */
    private ButtonElementData GetCurrentGroupButtonElementData()
    {
        return (ButtonElementData)GetCurrentElementData();
    }

    private ToggleButtonElementData GetCurrentGroupToggleButtonElementData()
    {
        return (ToggleButtonElementData) GetCurrentElementData();
    }

    private ImageElementData GetCurrentGroupImageElementData()
    {
        return (ImageElementData) GetCurrentElementData();
    }

    private ProgressBarElementData GetCurrentGroupProgressBarElementData()
    {
        return (ProgressBarElementData) GetCurrentElementData();
    }

    private TextElementData GetCurrentGroupTextElementData()
    {
        return (TextElementData) GetCurrentElementData();
    }

    private TextboxElementData GetCurrentGroupTextboxElementData()
    {
        return (TextboxElementData) GetCurrentElementData();
    }


    /**
     * Reads "x y" into the given vector, sets Z to 0, and returns the same vector. For example,
     * "120 -40" gives (120, -40, 0). Tokens after the second are ignored, and fewer than two throw
     * ArrayIndexOutOfBoundsException.
     */
    private Vector3 ParseTranslate(Vector3 translate, String string)
    {
        // split(" ") keeps leading and doubled spaces as empty tokens, and Float.valueOf("")
        // throws NumberFormatException. For example, " 10 20" fails.
        String[] stringArray = string.split(" ");

        translate.X = Float.valueOf(stringArray[0]);
        translate.Y = Float.valueOf(stringArray[1]);
        translate.Z = 0.0f;

        return translate;
    }

    /**
     * Uses the same format as ParseTranslate, but Z is set to 1, the neutral scale factor. For
     * example, "2 0.5" gives (2, 0.5, 1).
     */
    private Vector3 ParseScale(Vector3 scale, String string)
    {
        String[] stringArray = string.split(" ");

        scale.X = Float.valueOf(stringArray[0]);
        scale.Y = Float.valueOf(stringArray[1]);
        scale.Z = 1.0f;

        return scale;
    }


    /**
     * The two-component form: for example, "1.5 1.5" sets X and Y to 1.5, and there is no Z to
     * fill.
     */
    private Vector2 ParseScale(Vector2 scale, String string)
    {
        String[] stringArray = string.split(" ");

        scale.X = Float.valueOf(stringArray[0]);
        scale.Y = Float.valueOf(stringArray[1]);

        return scale;
    }


    /**
     * Reads four space-separated floats in R G B A order into the given colour. For example, "1
     * 0.5 0 1" sets R=1, G=0.5, B=0 and A=1. Values are stored as they are, without any range
     * check.
     */
    private Color ParseColor(Color color, String string)
    {
        String[] stringArray = string.split(" ");

        color.R = Float.valueOf(stringArray[0]);
        color.G = Float.valueOf(stringArray[1]);
        color.B = Float.valueOf(stringArray[2]);
        color.A = Float.valueOf(stringArray[3]);

        return color;
    }


    /**
     * The order is left, top, right, bottom, not x, y, width, height. For example, "10 20 110 70"
     * gives a rect spanning 100 across and 50 down.
     */
    private Rect ParseRect(Rect rect, String string)
    {
        String[] stringArray = string.split(" ");

        rect.Left = Float.valueOf(stringArray[0]);
        rect.Top = Float.valueOf(stringArray[1]);
        rect.Right = Float.valueOf(stringArray[2]);
        rect.Bottom = Float.valueOf(stringArray[3]);

        return rect;
    }

}
