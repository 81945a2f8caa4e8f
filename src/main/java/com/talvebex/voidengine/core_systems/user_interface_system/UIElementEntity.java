/*
 * Forms the base of the element tree beneath a UIElementGroup: each element keeps its parent group
 * and optional click and focus listeners, and forwards each per-frame operation to its
 * childUIElements in list order. UpdateTransform first steps any running animation, then combines
 * the parent's world transform with its own UITransform and passes the result down, so a parent
 * must be updated before its children. Setting opacity, fading, drawing, bounds updating and
 * bounds drawing all recurse the same way. Click and Focus only reach the listener registered on
 * this element.
 */
package com.talvebex.voidengine.core_systems.user_interface_system;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_modules.RenderModule;
import com.talvebex.voidengine.entities.AABB;
import com.talvebex.voidengine.math.MathHelper;
import com.talvebex.voidengine.utility.SQT;

import java.util.ArrayList;

/**
 * The UIElementEntity class is the base class for all different types of user interface elements
 * in the UIElementGroup class. Elements form a tree: transforms, opacity, bounds and drawing
 * are passed down to the child elements.
 */
public abstract class UIElementEntity extends UIEntity {

    protected UIElementGroup parentUIGroup;
    protected OnClickListener onClickListener;
    protected OnFocusListener onFocusListener;

    /**
     * The constructor gives the element a fresh child list in place of the one UIEntity created,
     * so it starts with no children.
     */
    public UIElementEntity (MenuState menu, UIElementGroup uiGroup) {
        super(menu);
        this.parentUIGroup = uiGroup;
        childUIElements = new ArrayList<UIElementEntity>();
        UseCollidable(0);
    }

    public interface OnClickListener
    {
        void OnClick(UIElementEntity element);
    }
    public interface OnFocusListener
    {
        void OnFocus(UIElementEntity element, boolean focus);
    }

    public void UITag(String uiTag)
    {
        // The tag is passed to the owning MenuState via TagElement; this element keeps no field
        // for it.
        menu.TagElement(this, uiTag);
    }

    public int GetHeight() {
        // Bounds are cast to AABB, so bounds of another type fail here with a ClassCastException;
        // the int cast truncates the converted size toward zero.
        AABB bounds = (AABB) GetBounds();
        return (int) MathHelper.MetersToCentimeters(bounds.GetHeight());
    }

    public int GetWidth() {
        AABB bounds = (AABB) GetBounds();
        return (int) MathHelper.MetersToCentimeters(bounds.GetWidth());
    }

    public UIElementGroup GetParentGroup() {
        return parentUIGroup;
    }

    public void TransformTo(SQT dst, float duration) {
        // The animation starts from the current UITransform and is advanced by ProcessAnimation,
        // which UpdateTransform calls on every update; children follow through the world transform
        // they receive.
        mover.SetSource(UITransform);
        mover.SetDestination(dst);
        mover.SetDuration(duration);
        mover.StartTransformation();
    }

    public void FadeTo(float targetOpacity, float duration) {
        // The start value comes from GetOpacity, so an element at opacity 0 with a visible child
        // fades from that child's opacity.
        opacityAnimator.SetSource(GetOpacity());
        opacityAnimator.SetDestination(targetOpacity);
        opacityAnimator.SetDuration(duration);
        opacityAnimator.Start();

        // Each child starts its own fade with the same target and duration, so the whole subtree
        // reaches the target together.
        int numChildUIElements = childUIElements.size();
        for(int i = 0; i < numChildUIElements; ++i) {
            childUIElements.get(i).FadeTo(targetOpacity, duration);
        }
    }

    public void SetOpacity(float opacity) {
        // Propagates down, overwriting every descendant's opacity with the same value;
        // ProcessAnimation applies stepped fade values through this method.
        super.SetOpacity(opacity);
        int numChildElements = childUIElements.size();
        for(int i = 0; i < numChildElements; ++i) {
            childUIElements.get(i).SetOpacity(opacity);
        }
    }


    /**
     * Returns the final opacity of the UI Element. If the element's opacity is 0.0, its
     * children are checked in order. If any children have a opacity greater than 0.0, that
     * value is returned. Otherwise the opacity of the last child checked is returned.
     * */
    public float GetOpacity() {
        // Example: own opacity 0 with children at 0 and 0.4 returns 0.4; with no children the
        // element's own value is returned unchanged.
        float opacity = super.GetOpacity();
        if(opacity > 0.0f) {
            return opacity;
        }
        else {
            int numChildElements = childUIElements.size();
            for(int i = 0; i < numChildElements; ++i) {
                opacity = childUIElements.get(i).GetOpacity();
                if( opacity > 0.0f) {
                    return opacity;
                }
            }
        }
        return opacity;
    }

    public void SetOnClickListener(OnClickListener onClickListener)
    {
        this.onClickListener =onClickListener;
    }

    public void Click()
    {
        // Without a registered listener a click is silently ignored.
        if(onClickListener != null)
        {
            onClickListener.OnClick(this);
        }
    }

    public void SetOnFocusListener(OnFocusListener onFocusListener)
    {
        this.onFocusListener = onFocusListener;
    }

    public void Focus(boolean focus)
    {
        if(onFocusListener != null)
        {
            onFocusListener.OnFocus(this, focus);
        }
    }


    public void UpdateTransform(SQT displacmentTransform) {
        // Stepping the animation first means this frame's transform already includes the mover's
        // progress.
        ProcessAnimation();
        // WorldTransform becomes the parent's displacement combined with UITransform; children
        // receive this result, so offsets accumulate down the tree.
        SQT.Add(WorldTransform, displacmentTransform, UITransform);
        int numChildUIElements = childUIElements.size();
        for(int i = 0; i < numChildUIElements; ++i) {
            childUIElements.get(i).UpdateTransform(WorldTransform);
        }
    }

    public void DrawUIElementRecurse() {
        RenderModule rm = VoidEngineCore.GetVoidCore().GetRenderModule();
        // Hide only skips this element's own draw call; its children are still visited and drawn
        // unless they are hidden themselves.
        if(!Hide) {
            rm.DrawRun(this);
        }

        int numChildUIElements = childUIElements.size();
        for(int i = 0; i < numChildUIElements; ++i) {
            childUIElements.get(i).DrawUIElementRecurse();
        }
    }

    public void UpdateBounds() {
        super.UpdateBounds();
        int numChildUIElements = childUIElements.size();
        for(int i = 0; i < numChildUIElements; ++i) {
            childUIElements.get(i).UpdateBounds();
        }
    }

    public void DrawUIElementBoundsRecurse() {
        // Only elements with a render component get their bounds drawn with a fixed tint; children
        // are visited either way.
        if(HasRenderComponent()) {
            super.GetBounds().SetTintColor(0.2f, 0.2f, 0.8f, 0.3f);
            super.GetBounds().Draw();
        }
        int numChildUIElements = childUIElements.size();
        for(int i = 0; i < numChildUIElements; ++i) {
            childUIElements.get(i).DrawUIElementBoundsRecurse();

        }
    }

    protected void AddChildElement(UIElementEntity childElement) {
        // Insertion order decides update and draw order, with later children drawn after earlier
        // ones.
        childUIElements.add(childElement);
    }
}
