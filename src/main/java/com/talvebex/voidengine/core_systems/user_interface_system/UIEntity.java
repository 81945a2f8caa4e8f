package com.talvebex.voidengine.core_systems.user_interface_system;

import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.utility.FloatLerp;
import com.talvebex.voidengine.utility.Mover;
import com.talvebex.voidengine.utility.SQT;

import java.util.ArrayList;

/**
 * The UIEntity is a base class for all links in the UIElement
 * hierarchy. This class handles the position and opacity
 * interpolation of ui entity objects and keeps the child elements
 * and the owning menu.
 */
public abstract class UIEntity extends Entity {
    protected ArrayList<UIElementEntity> childUIElements;
    protected final MenuState menu;
    public SQT UITransform;
    protected Mover mover;
    protected FloatLerp opacityAnimator;
    public boolean Hide;

    /**
     * The child list is created here and replaced again by UIElementEntity, so subclasses can rely
     * on it never being null.
     */
    public UIEntity(final MenuState menu) {
        this.menu = menu;
        mover = new Mover();

        UITransform = new SQT();
        opacityAnimator = new FloatLerp();
        childUIElements = new ArrayList<UIElementEntity>();
    }

    public abstract void TransformTo(SQT dst, float duration);

    public abstract void FadeTo(float targetOpacity, float duration);

    public boolean IsTransforming() {
        return mover.IsTransforming();
    }

    /**
     * The transform is stepped before opacity. The opacity step goes through SetOpacity, so an
     * overriding SetOpacity also passes it on to the children.
     */
    public void ProcessAnimation() {
        if (mover != null && mover.IsTransforming()) {
            mover.StepTransform(UITransform);
        }

        if (opacityAnimator != null && opacityAnimator.IsAnimating()) {
            this.SetOpacity(opacityAnimator.Step());
        }
    }

    public UIElementEntity GetChildElement(int index) {
        return childUIElements.get(index);
    }

    public int GetNumChildElements() {
        return childUIElements.size();
    }

    public MenuState GetMenu() {
        return menu;
    }
}
