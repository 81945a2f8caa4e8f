/*
 * Groups UI elements under a camera-attached transform and drives them each frame. Elements enter
 * through the typed Add methods, which append to the shared childUIElements list and to a per-kind
 * list, so each element has one index among all children and another among its kind. OnUpdate
 * reads the active camera, steps animations, applies any touch drag to UITransform, then pushes
 * the combined world transform into every child and hides children whose bounds leave the clip
 * box. TouchDown records where a touch began so OnUpdate's first drag delta starts there; DragRect
 * must be called before dragging is enabled, since OnUpdate queries dragBounds.
 */
package com.talvebex.voidengine.core_systems.user_interface_system;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_modules.RenderModule;
import com.talvebex.voidengine.core_modules.android_inputmodule.AndroidInputModule;
import com.talvebex.voidengine.core_modules.android_inputmodule.TouchEventMetadata;
import com.talvebex.voidengine.core_systems.Camera;
import com.talvebex.voidengine.core_systems.event_system.EventSystem;
import com.talvebex.voidengine.core_systems.event_system.TouchDown;
import com.talvebex.voidengine.entities.AABB;
import com.talvebex.voidengine.math.MathHelper;
import com.talvebex.voidengine.math.Matrix4;
import com.talvebex.voidengine.math.Ray;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.utility.Rect;
import com.talvebex.voidengine.utility.SQT;

import java.util.ArrayList;

/**
 * The UIElementGroup Class is the primary UI handling class in the User Interface System. This
 * class acts as a organizing layer in the hierarchy of the UI scene, holding the elements and
 * handling dragging and clipping for them.
 */
public class UIElementGroup extends UIEntity implements TouchDown.TouchDownListener {

    public static final int DRAGMETHOD_HORIZONTAL = 0;
    public static final int DRAGMETHOD_VERTICAL = 1;
    public static final int DRAGMETHOD_HORIZONTAL_VERTICAL = 2;
    /**
     * Shared by every group; OnUpdate overwrites it from the active camera before each use, so it
     * carries no state between calls.
     */
    private static SQT sqtCamera = new SQT();

    private TouchDown.TouchDownListener touchDownListener;
    private ArrayList<ButtonElement> buttonElementList;
    private ArrayList<ToggleButtonElement> toggleButtonElementList;
    private ArrayList<TextElement> textElementList;
    private ArrayList<ImageElement> imageElementList;
    private ArrayList<ProgressBarElement> progressBarElementList;
    private ArrayList<TextboxElement> textboxElementList;


    private Vector3 previousClickCoordinate;
    private Rect pxClipRect;
    private boolean draggable;
    private Vector3 dragDeltaVec;
    /**
     * Any value other than DRAGMETHOD_HORIZONTAL or DRAGMETHOD_VERTICAL moves the group on both
     * axes through OnUpdate's final else branch.
     */
    private int dragMethod = DRAGMETHOD_VERTICAL;

    /**
     * Null until DragRect is called.
     */
    private AABB dragBounds;

    private float limitLeft;
    private float limitRight;
    private float limitTop;
    private float limitBottom;
    /**
     * Null until ClipRect is called; while null, OnUpdate leaves each child's Hide untouched.
     */
    private AABB uiClipBounds;
    private boolean limitDrag;

    public UIElementGroup(final MenuState menu, SQT uiTransform) {
        super(menu);
        super.SetName("UIElementGroup");
        UITransform = uiTransform;
        buttonElementList = new ArrayList<ButtonElement>();
        toggleButtonElementList = new ArrayList<ToggleButtonElement>();
        textElementList = new ArrayList<TextElement>();
        imageElementList = new ArrayList<ImageElement>();
        progressBarElementList = new ArrayList<ProgressBarElement>();
        textboxElementList = new ArrayList<TextboxElement>();
        previousClickCoordinate = new Vector3();
        pxClipRect = null;
        draggable = false;
        dragDeltaVec = new Vector3();
    }

    public void AddButtonElement(ButtonElement buttonElement) {
        // Appending to both lists keeps typed and general indexes in step: a button added after
        // one text element is button index 0 but child index 1.
        childUIElements.add(buttonElement);
        buttonElementList.add(buttonElement);
    }

    public void AddToggleButtonElement(ToggleButtonElement toggleButtonElement) {
        childUIElements.add(toggleButtonElement);
        toggleButtonElementList.add(toggleButtonElement);
    }

    public void AddTextElement(TextElement textElement) {
        childUIElements.add(textElement);
        textElementList.add(textElement);
    }

    public void AddTextboxElement(TextboxElement textboxElement) {
        childUIElements.add(textboxElement);
        textboxElementList.add(textboxElement);
    }

    public void AddImageElement(ImageElement imageElement) {
        childUIElements.add(imageElement);
        imageElementList.add(imageElement);
    }

    public void AddProgressBarElement(ProgressBarElement progressBarElement) {
        childUIElements.add(progressBarElement);
        progressBarElementList.add(progressBarElement);
    }

    public ButtonElement GetButtonElement(int index) {
        return buttonElementList.get(index);
    }

    public ToggleButtonElement GetToggleButtonElement(int index) {
        return toggleButtonElementList.get(index);
    }

    public TextElement GetTextElement(int index) {
        return textElementList.get(index);
    }

    public TextboxElement GetTextboxElement(int index) {
        return textboxElementList.get(index);
    }

    public ImageElement GetImageElement(int index) {
        return imageElementList.get(index);
    }

    public ProgressBarElement GetProgressBarElement(int index) {
        return progressBarElementList.get(index);
    }

    public UIElementEntity GetUIElement(int index) {
        return childUIElements.get(index);
    }

    public int GetNumButtonElements() {
        return buttonElementList.size();
    }

    public int GetNumToggleButtonElements() {
        return toggleButtonElementList.size();
    }

    public int GetNumTextElements() {
        return textElementList.size();
    }

    public int GetNumTextboxElements() {
        return textboxElementList.size();
    }

    public int GetNumImageElements() {
        return imageElementList.size();
    }

    public int GetNumProgressBarElements() {
        return progressBarElementList.size();
    }

    public int GetNumUIElements() {
        return childUIElements.size();
    }

    public void Draggable(boolean enable, int dragMethod) {
        draggable = enable;
        this.dragMethod = dragMethod;
    }

    public void ClipRect(Rect clipRect) {
        // The rect is copied, so the shift below does not change the caller's rect.
        pxClipRect = new Rect(clipRect);

        // The clip box uses the unshifted values, converted with MathHelper.CentimetersToMeters,
        // and spans 0 to 0.1 on Z.
        uiClipBounds = new AABB(MathHelper.CentimetersToMeters(clipRect.Left),
                MathHelper.CentimetersToMeters(clipRect.Bottom),
                0.0f,
                MathHelper.CentimetersToMeters(clipRect.Right),
                MathHelper.CentimetersToMeters(clipRect.Top),
                0.1f);
        RenderModule rm = VoidEngineCore.GetVoidCore().GetRenderModule();
        // Adding half the render size moves the rect's origin from the screen centre to its
        // corner; with a render width of 1080, Left -200 becomes 340.
        pxClipRect.Left += rm.getWidth() * 0.5f;
        pxClipRect.Top += rm.getHeight() * 0.5f;
        pxClipRect.Right += rm.getWidth() * 0.5f;
        pxClipRect.Bottom += rm.getHeight() * 0.5f;

    }

    public void DragRect(Rect dragRect) {

        // Unlike ClipRect, this converts the caller's rect in place with MathHelper.Pixels.
        dragRect.Left = MathHelper.Pixels(dragRect.Left);
        dragRect.Top = MathHelper.Pixels(dragRect.Top);
        dragRect.Right = MathHelper.Pixels(dragRect.Right);
        dragRect.Bottom = MathHelper.Pixels(dragRect.Bottom);

        // The box is built centred on the origin and then translated to the rect's centre: a rect
        // 4 wide and 2 high centred at (1, 3) spans -2..2 and -1..1 before moving to (1, 3).
        dragBounds = new AABB(-dragRect.GetWidth() * 0.5f,
                -dragRect.GetHeight() * 0.5f,
                -0.1f,
                dragRect.GetWidth() * 0.5f,
                dragRect.GetHeight() * 0.5f,
                0.1f);
        dragBounds.WorldTransform.Translate.X = dragRect.GetCenterX();
        dragBounds.WorldTransform.Translate.Y = dragRect.GetCenterY();
    }

    public void LimitDrag(boolean enable) {
        limitDrag = enable;
    }

    public void DragLimits(float pxLeft, float pxRight, float pxTop, float pxBottom) {
        // These limits apply only after LimitDrag(true); left and right bound X, while top caps Y
        // from above and bottom from below.
        limitLeft = MathHelper.CentimetersToMeters(pxLeft);
        limitRight = MathHelper.CentimetersToMeters(pxRight);
        limitTop = MathHelper.CentimetersToMeters(pxTop);
        limitBottom = MathHelper.CentimetersToMeters(pxBottom);
    }

    @Override
    public void OnUpdate() {
        Camera camera = VoidEngineCore.GetVoidCore().GetCameraSystem().GetActiveCamera();
        {
            // The camera transform is offset by -1 on Z, placing the group one unit from the
            // camera along Z.
            final Matrix4 cameraWorldMatrix = camera.GetCameraWorldMatrix();
            cameraWorldMatrix.ToSQT(sqtCamera);
            sqtCamera.Translate.Z = sqtCamera.Translate.Z - 1.0f;
        }

        ProcessAnimation();

        AndroidInputModule inputmodule = VoidEngineCore.GetVoidCore().GetInputModule();
        if(draggable && inputmodule.IsTouchDown(0)) {
            final Ray clickRay = camera.GetViewPickingRay(inputmodule.GetTouchX(0), inputmodule.GetTouchY(0));
            // A touch whose ray misses dragBounds neither moves the group nor updates the stored
            // coordinate.
            if(dragBounds.QueryRayIntersection(clickRay)) {
                // grpTranslate aliases UITransform.Translate, so the edits below move the group
                // directly.
                Vector3 grpTranslate = UITransform.Translate;
                // The delta runs from the last recorded touch to the current ray origin with Z
                // dropped; storing the new origin afterwards makes each frame apply only its own
                // movement.
                Vector3.Sub(dragDeltaVec, clickRay.GetOriginVec(), previousClickCoordinate);
                dragDeltaVec.Z = 0.0f;
                if(dragMethod == DRAGMETHOD_HORIZONTAL) { grpTranslate.X += dragDeltaVec.X; }
                else if(dragMethod == DRAGMETHOD_VERTICAL) { grpTranslate.Y += dragDeltaVec.Y; }
                else {
                    UITransform.Translate.Add(dragDeltaVec);
                }

                if(limitDrag) {
                    // Clamping follows the move, so with limitTop 0.5 a Y of 0.7 is pulled back to
                    // 0.5.
                    grpTranslate.X = grpTranslate.X < limitLeft ? limitLeft : grpTranslate.X;
                    grpTranslate.X = grpTranslate.X > limitRight ? limitRight : grpTranslate.X;
                    grpTranslate.Y = grpTranslate.Y > limitTop ? limitTop : grpTranslate.Y;
                    grpTranslate.Y = grpTranslate.Y < limitBottom ? limitBottom : grpTranslate.Y;
                }
                previousClickCoordinate.Set(clickRay.GetOriginVec());
            }
        }
        // WorldTransform combines the camera transform with UITransform and becomes the
        // displacement each child builds on.
        SQT.Add(WorldTransform, sqtCamera, UITransform);
        int numChildUIElements = childUIElements.size();
        for(int i = 0; i <numChildUIElements; ++i) {
            UIElementEntity uiElem = childUIElements.get(i);
            uiElem.UpdateTransform(WorldTransform);
            if(uiClipBounds != null) {
                // With a clip box set, Hide is recomputed for every child each frame from its
                // bounds, overwriting any Hide set elsewhere.
                uiElem.Hide = !((AABB) uiElem.GetBounds()).IntersectAABB(
                        uiClipBounds,
                        false, false, true);
            }
        }
    }

    public void TransformTo(SQT dst, float duration) {
        // The mover is stepped by ProcessAnimation in OnUpdate, so the group only moves while it
        // is being updated.
        mover.SetSource(UITransform);
        mover.SetDestination(dst);
        mover.SetDuration(duration);
        mover.StartTransformation();
    }

    public boolean IsDraggable() { return draggable; }

    @Override
    public void OnRelease() {
        // Children are released before the touch listener is muted.
        Clear();
        if(touchDownListener != null) {
            EventSystem eventSystem = VoidEngineCore.GetVoidCore().GetEventSystem();
            eventSystem.Mute(TouchDown.class, touchDownListener);
        }
    }

    public void FadeTo(float targetOpacity, float duration) {
        // The group has no fade of its own; it only starts fades on its direct children, which
        // pass them further down.
        int numChildElements = childUIElements.size();
        for(int i = 0; i < numChildElements; ++i) {
            childUIElements.get(i).FadeTo(targetOpacity, duration);
        }
    }

    /**
     * Null until ClipRect is called; otherwise holds the rect shifted to screen-corner
     * coordinates.
     */
    public Rect GetClipRectPx() { return pxClipRect; }

    public void Clear() {
        int numChildElements = childUIElements.size();
        // Each child is released before every list is emptied, so the typed lists and
        // childUIElements stay consistent.
        for(int i = 0; i < numChildElements; ++i) {
            childUIElements.get(i).OnRelease();
        }
        childUIElements.clear();
        buttonElementList.clear();
        toggleButtonElementList.clear();
        textElementList.clear();
        textboxElementList.clear();
        imageElementList.clear();
        progressBarElementList.clear();
    }

    public void SetOpacity(float opacity) {
        int numChildElements = childUIElements.size();
        for(int i = 0; i < numChildElements; ++i) {
            childUIElements.get(i).SetOpacity(opacity);
        }
    }

    @Override
    public void TouchDown(TouchEventMetadata touchEventMetadata) {
        // Touches are ignored while the menu is not showing.
        if(menu.IsShowing()) {
            Camera camera = VoidEngineCore.GetVoidCore().GetCameraSystem().GetActiveCamera();
            final Ray clickRay = camera.GetViewPickingRay(touchEventMetadata.X, touchEventMetadata.Y);
            // Only X and Y are stored; the stored Z does not matter because OnUpdate zeroes the
            // delta's Z.
            previousClickCoordinate.X = clickRay.GetOriginVec().X;
            previousClickCoordinate.Y = clickRay.GetOriginVec().Y;
        }
    }
}
