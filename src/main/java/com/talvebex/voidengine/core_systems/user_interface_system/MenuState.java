/*
 * Builds one menu screen of the user interface, either from parsed menu data or from explicit Add
 * calls, and keeps its named element groups in insertion order along with a map of tagged
 * elements. Enter subscribes the menu to touch-down events for draggable groups, to touch-release
 * events when any element has a click listener, and to key presses when textboxes exist; Exit
 * removes these subscriptions. Each frame, Iterate updates groups before their elements, and Draw
 * renders the visible groups in order, clipping draggable ones with a scissor rectangle. A touch
 * release becomes a picking ray that is hit-tested against buttons, editable textboxes and toggle
 * buttons, and the element it hits is clicked and focused. Show maintains the user interface
 * system's stack of traversed menus, so revisiting a menu pops back to it.
 */
package com.talvebex.voidengine.core_systems.user_interface_system;

import android.view.KeyEvent;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.ArrayMap;
import com.talvebex.voidengine.core_modules.RenderModule;
import com.talvebex.voidengine.core_modules.android_inputmodule.AndroidInputModule;
import com.talvebex.voidengine.core_modules.android_inputmodule.KeyEventMetadata;
import com.talvebex.voidengine.core_modules.android_inputmodule.TouchEventMetadata;
import com.talvebex.voidengine.core_systems.Camera;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.core_systems.State;
import com.talvebex.voidengine.core_systems.StateTransitionCallback;
import com.talvebex.voidengine.core_systems.event_system.EventSystem;
import com.talvebex.voidengine.core_systems.event_system.HIDKeyPressed;
import com.talvebex.voidengine.core_systems.event_system.TouchDown;
import com.talvebex.voidengine.core_systems.event_system.TouchRelease;
import com.talvebex.voidengine.math.MathHelper;
import com.talvebex.voidengine.math.Ray;
import com.talvebex.voidengine.math.Vector2;
import com.talvebex.voidengine.sprite.TextSprite;
import com.talvebex.voidengine.utility.Color;
import com.talvebex.voidengine.utility.Rect;
import com.talvebex.voidengine.utility.SQT;

import java.util.HashMap;
import java.util.Stack;
import java.util.UUID;

/**
 * Acts as its own touch-release and key-press listener, so the event system holds this menu
 * between Enter and Exit.
 */
public class MenuState extends State implements TouchRelease.TouchReleaseListener, HIDKeyPressed.HIDKeyPressedListener {

	/**
	 * Read once when the class loads, so changing the DrawUIEntityAABB option later has no effect;
	 * any value other than "True", in any letter case, leaves debug bounds off.
	 */
	private static boolean DRAWUIENTITYAABB =
			VoidEngineCore.GetVoidCore().GetConfiguration().GetConfigOption("DrawUIEntityAABB").equalsIgnoreCase("True");

	/**
	 * Gives groups both lookup by name and a stable index order; that order is the update order,
	 * the draw order and the hit-test priority, so the earlier-added group wins a touch where
	 * groups overlap.
	 */
	private ArrayMap<String, UIElementGroup> elementGroups;
	/**
	 * Maps a tag to its element; a later element tagged with the same name replaces the earlier
	 * entry.
	 */
	private HashMap<String, UIElementEntity> uiTaggedElements;
	private UserInterfaceSystem uiSystem;
	/**
	 * Element that last took a touch release; kept so the previous one can be told it lost focus.
	 * Null when nothing is focused.
	 */
	private UIElementEntity focusedElement;
	/**
	 * Written only by Show; it gates Iterate and the transition condition built in
	 * AddStateTransition.
	 */
	private boolean showing;

	// Listeners
	private OnShowListener onShowListener;
	private OnUnshowListener onUnshowListener;
	
	/**
	 * Builds every group and element described by menuData, in list order. uiListenersMap resolves
	 * the listener names found in the data; when it is null, show, unshow, click and focus
	 * listeners from the data stay unset, although plain buttons still get their TargetMenu
	 * navigation listener.
	 */
	public MenuState(UserInterfaceSystem uiSystem, MenuData menuData, HashMap<String, Object> uiListenersMap) {

		// Initialize data members.
		this.elementGroups = new ArrayMap<String, UIElementGroup>();
		this.uiTaggedElements = new HashMap<String, UIElementEntity>();
		this.uiSystem = uiSystem;

		// Use the name from the menu data.
		super.SetName(menuData.Name);

		if (LogSystem.Enabled)
			VoidEngineCore.GetVoidCore().GetLogSystem().
					Log(LogSystem.Channel.Info, "MenuState: " + super.GetName(), "Creating menu from template.");

		// Add listeners.
		if (uiListenersMap != null) {
			// A name with no entry yields null and leaves that listener unset; an entry of another
			// type throws ClassCastException here.
			onShowListener = (OnShowListener) uiListenersMap.get(menuData.OnShow);
			onUnshowListener = (OnUnshowListener) uiListenersMap.get(menuData.OnUnshow);
		}

		int numGroupData = menuData.Groups.size();

		// Parse data and populate internal data structures.
		for (int i = 0; i < numGroupData; ++i)
		{
			// Get the group and add it to the map.
			UIElementGroupData elementGroupData = menuData.Groups.get(i);
			// If a group with this name already exists, AddGroup returns that group, so repeated
			// group names in the data merge their settings and elements into one group.
			UIElementGroup newGroup = AddGroup(elementGroupData.GroupName, elementGroupData.Transformation);

			// Apply the group settings from the data.
			if (elementGroupData.Draggable)
				newGroup.Draggable(true, elementGroupData.DragMethod);

			if (elementGroupData.ClipRect != null)
				newGroup.ClipRect(elementGroupData.ClipRect);

			if (elementGroupData.DragRect  != null)
				newGroup.DragRect(elementGroupData.DragRect);

			// Any DragLimit present switches drag limiting on, and its Left, Right, Top and Bottom
			// values are passed straight through as the limits.
			if (elementGroupData.DragLimit != null) {
				newGroup.LimitDrag(true);
				Rect dragLimits = elementGroupData.DragLimit;
				newGroup.DragLimits(dragLimits.Left, dragLimits.Right, dragLimits.Top, dragLimits.Bottom);
			}

			if (elementGroupData.Elements != null)
			{
				// Add the elements
				UIElementEntity uiElementEntity = null;
				int numElements = elementGroupData.Elements.size();
				// An element is built by the Add method for its data type, which also registers it
				// with its group; the result then receives its listeners, visibility and tag.
				for (int j = 0; j < numElements; ++j) {

					UIElementData  uiElementData = elementGroupData.Elements.get(j);

					// The click listener for a plain button comes from TargetMenu. Its
					// ButtonTextData is read without a null check, so button data must carry text
					// data.
					if (uiElementData instanceof ButtonElementData) {
						ButtonElementData buttonElementData = (ButtonElementData) uiElementData;
						uiElementEntity = AddButtonElement(elementGroupData.GroupName,
								buttonElementData.Sprite,
								buttonElementData.Transformation,
								buttonElementData.Sound,
								buttonElementData.ButtonTextData.FontName,
								buttonElementData.ButtonTextData.Text,
								buttonElementData.ButtonTextData.TextColor,
								buttonElementData.ButtonTextData.Transformation,
								buttonElementData.TargetMenu);
					}

					// Toggle data supplies one sprite, sound, text block and click listener per
					// state; a state with no ButtonTextData gets null for all four of its text
					// arguments.
					if (uiElementData instanceof ToggleButtonElementData) {

						ToggleButtonElementData toggleButtonElementData = (ToggleButtonElementData) uiElementData;
						// The toggle button's click listeners are looked up in uiListenersMap
						// when a listener map is given; otherwise they are left null.
						uiElementEntity =
								AddToggleButtonElement(elementGroupData.GroupName,
								toggleButtonElementData.Transformation,
								toggleButtonElementData.FirstState.Sprite,
								toggleButtonElementData.FirstState.Sound,
								toggleButtonElementData.FirstState.ButtonTextData!=null ?
										toggleButtonElementData.FirstState.ButtonTextData.FontName : null,
								toggleButtonElementData.FirstState.ButtonTextData!=null ?
										toggleButtonElementData.FirstState.ButtonTextData.Text: null,
								toggleButtonElementData.FirstState.ButtonTextData!=null ?
										toggleButtonElementData.FirstState.ButtonTextData.TextColor : null,
								toggleButtonElementData.FirstState.ButtonTextData!=null ?
										toggleButtonElementData.FirstState.ButtonTextData.Transformation : null,
								uiListenersMap != null ?
										(UIElementEntity.OnClickListener) uiListenersMap.get(toggleButtonElementData.FirstState.OnClick) : null,
								toggleButtonElementData.SecondState.Sprite,
								toggleButtonElementData.SecondState.Sound,
								toggleButtonElementData.SecondState.ButtonTextData!=null ?
										toggleButtonElementData.SecondState.ButtonTextData.FontName : null,
								toggleButtonElementData.SecondState.ButtonTextData!=null ?
										toggleButtonElementData.SecondState.ButtonTextData.Text: null,
								toggleButtonElementData.SecondState.ButtonTextData!=null ?
										toggleButtonElementData.SecondState.ButtonTextData.TextColor : null,
								toggleButtonElementData.SecondState.ButtonTextData!=null ?
										toggleButtonElementData.SecondState.ButtonTextData.Transformation : null,
								uiListenersMap != null ?
										(UIElementEntity.OnClickListener) uiListenersMap.get(toggleButtonElementData.SecondState.OnClick) : null);
					}

					else if (uiElementData instanceof TextElementData) {
						TextElementData textElementData = (TextElementData) uiElementData;
						// Justification arrives as a string and TextSprite.JustifyStringToInt
						// converts it to the integer the element takes.
						uiElementEntity = AddTextElement(elementGroupData.GroupName,
								textElementData.Transformation,
								textElementData.Text,
								textElementData.FontName,
								TextSprite.JustifyStringToInt(textElementData.Justification),
								textElementData.TextColor);
					}

					else if (uiElementData instanceof TextboxElementData) {
						TextboxElementData textboxElementData = (TextboxElementData) uiElementData;
						uiElementEntity = AddTextboxElement(elementGroupData.GroupName,
								textboxElementData.Transformation,
								textboxElementData.TextScale,
								textboxElementData.Sprite,
								textboxElementData.FontName,
								textboxElementData.InitialText,
								textboxElementData.TextRegion,
								textboxElementData.MultiLine,
								TextSprite.JustifyStringToInt(textboxElementData.Justification),
								textboxElementData.TextColor,
								textboxElementData.HidEditable);
					}

					else if (uiElementData instanceof ImageElementData) {
						ImageElementData imageElementData = (ImageElementData) uiElementData;
						uiElementEntity = AddImageElement(elementGroupData.GroupName,
								imageElementData.Transformation,
								imageElementData.Sprite);
					}

					else if (uiElementData instanceof ProgressBarElementData) {
						ProgressBarElementData progressBarElementData = (ProgressBarElementData) uiElementData;

						// MoveSide is stored as text and parsed here, so a non-numeric value
						// throws NumberFormatException while the menu is being built.
						uiElementEntity = AddProgressBarElement(elementGroupData.GroupName,
								progressBarElementData.Transformation,
								progressBarElementData.Sprite,
								Integer.parseInt(progressBarElementData.MoveSide));
					}

					// Add on click and on focus listeners to the element if it has them.
					if(uiListenersMap != null) {
						// These names are resolved against the same map; a name missing from it
						// passes null to the setter.
						if (uiElementData.OnClick != null)
							uiElementEntity.SetOnClickListener((UIElementEntity.OnClickListener) uiListenersMap.get(uiElementData.OnClick));

						if (uiElementData.OnFocus != null)
							uiElementEntity.SetOnFocusListener((UIElementEntity.OnFocusListener) uiListenersMap.get(uiElementData.OnFocus));
					}

					// Hide element if it needs to be hidden.
					uiElementEntity.Hide = uiElementData.Hide;
					// Visibility and the UI tag are applied after construction, whichever branch
					// built the element.
					uiElementEntity.UITag(uiElementData.UITag);
				}
			}
		}
	}
	
	/**
	 * Builds an empty menu with no groups and no show or unshow listener. Call AddGroup before any
	 * element Add method, because each of those looks up its group by name.
	 */
	public MenuState(UserInterfaceSystem uiSystem, String name) {
		
		// Initialize data members.
		this.elementGroups = new ArrayMap<String, UIElementGroup>();
		this.uiTaggedElements = new HashMap<String, UIElementEntity>();
		this.uiSystem = uiSystem;
		
		// We need unique name in this case.
		super.SetName(name);
	}

	public boolean IsShowing(){ return showing; }

	/**
	 * Package-private. Hiding only clears the flag. Showing keeps this menu on top of the
	 * traversed-menu stack: if it is already on top of a stack of two or more, nothing changes; if
	 * it sits deeper, every entry above it is popped; otherwise it is pushed.
	 */
	void Show(boolean show) {
		
		showing = show;
		
		if (show) {
			Stack<MenuState> traversedMenus = GetUserInterfaceSystem().traversedMenus;
			if (traversedMenus.size() > 1) {
				if (traversedMenus.peek() == this)
					return;
			}

			// If this menu was visited before, pop back to it; otherwise push it.
			int traverseDepth = uiSystem.traversedMenus.size();
			// searchDepth counts the entries above index i. Example: with A, B, C on the stack (C
			// on top), showing A starts at i 1 (B does not match, so searchDepth becomes 2), then
			// i 0 matches A, and two pops leave A on top.
			int searchDepth = 1;
			// Starts below the top entry, because the top entry was checked above whenever the
			// stack holds more than one menu.
			for (int i = traverseDepth - 2; i >= 0; --i)
			{
				if (uiSystem.traversedMenus.get(i) == this) {
					for (int j = 0; j < searchDepth; ++j)
						uiSystem.traversedMenus.pop();
					return;
				}
				else
					++searchDepth;
			}
			traversedMenus.push(this);
		}
	}
	
	/**
	 * The transition condition holds only after this menu's showing flag has been cleared and the
	 * target's flag has been set.
	 */
	public void AddStateTransition(final MenuState menu) {
		
		AddTransition(menu.GetName(), new StateTransitionCallback() {
			@Override
			public boolean Function() {
				return !MenuState.this.IsShowing() && menu.IsShowing();
			}
		});
	}
	
	/**
	 * The touch-release subscription is made at most once, and only when some group has a child
	 * element with a click listener; the key-press subscription is made only when a group has
	 * textboxes. The show listener runs after all subscriptions are in place.
	 */
	@Override
	public void Enter() {
		
		// Add Listeners.
		EventSystem eventSystem =  VoidEngineCore.GetVoidCore().GetEventSystem();
		
		// Get the number of element groups.
		int numUIElementGroups = elementGroups.Size();
		
		for (int i = 0; i < numUIElementGroups; ++i) {
			
			UIElementGroup uiGroup = elementGroups.GetFromList(i);
			
			// Draggable groups need to listen to touch down events.
			if (elementGroups.GetFromList(i).IsDraggable())
				eventSystem.Listen(TouchDown.class, elementGroups.GetFromList(i));
			
			if (! eventSystem.IsListening(TouchRelease.class, this)) {
				
				// Check to see if any element has an on click method.
				int numElements = uiGroup.GetNumChildElements();
				for (int j = 0; j < numElements; ++j) {
					if (uiGroup.GetChildElement(j).onClickListener != null) {
						eventSystem.Listen(TouchRelease.class, this);
						break;
					}
				}
			}
			
			// Listen for device key presses.
			if (uiGroup.GetNumTextboxElements() > 0){
				if (!eventSystem.IsListening(HIDKeyPressed.class, this)) {
					eventSystem.Listen(HIDKeyPressed.class, this);
				}
			}
		}

		// Call user on show method if set.
		if (onShowListener != null) {
			onShowListener.OnShow(this);
		}
	}
	
	/**
	 * Runs in two passes, so every group's OnUpdate and bounds update, which can reset child
	 * transforms, finishes before any element is updated.
	 */
	@Override
	public void Iterate() {
		
		// Update the menu elements if showing.
		if (!showing)
			return;
		
		int numElementGroups = elementGroups.Size();
		
		// Update the menu elements.
		for (int i = 0; i < numElementGroups; ++i) {
			
			// A UI group update can possibly reset the transform of all the children.
			UIElementGroup elementGroup = elementGroups.GetFromList(i);
			
			if (!elementGroup.Hide) {
				elementGroup.OnUpdate();
				
				// Update AABB positions recursively.
				elementGroup.UpdateBounds();
			}
		}
		
		// Update the children after the update parent.
		for (int i = 0; i < numElementGroups; ++i) {
			UIElementGroup elementGroup = elementGroups.GetFromList(i);
			
			// Hidden elements of a visible group still have their bounds updated; only their
			// OnUpdate is skipped.
			if (!elementGroup.Hide) {
				int numUIElements = elementGroup.GetNumUIElements();
				for (int j = 0; j < numUIElements; ++j) {
					
					// Update childrens AABB positions.
					elementGroup.GetUIElement(j).UpdateBounds();
					
					// Call update for children.
					if (!elementGroup.GetUIElement(j).Hide)
						elementGroup.GetUIElement(j).OnUpdate();
				}
			}
		}
	}

	
	/**
	 * Undoes Enter's subscriptions, checking each one first so a subscription that was never made
	 * is not muted. It then runs the unshow listener and clears focus last, so the listener can
	 * still read the focused element through GetFocusedEntity.
	 */
	@Override
	public void Exit() {
		
		EventSystem eventSystem = VoidEngineCore.GetVoidCore().GetEventSystem();
		
		// Remove listeners.
		if (eventSystem.IsListening(TouchRelease.class, this))
			eventSystem.Mute(TouchRelease.class, this);

		// Mute key press event system listeners if set.
		if (VoidEngineCore.GetVoidCore().GetEventSystem().IsListening(HIDKeyPressed.class, this)) {
			VoidEngineCore.GetVoidCore().GetEventSystem().Mute(HIDKeyPressed.class, this);
		}
		
		int numUIElementGroups = elementGroups.Size();
		
		for (int i = 0; i < numUIElementGroups; ++i) {
			if (elementGroups.GetFromList(i).IsDraggable())
				eventSystem.Mute(TouchDown.class, elementGroups.GetFromList(i));
		}

		// Call OnUnshow user set listener if in place.
		if (onUnshowListener != null) {
			onUnshowListener.OnUnshow(this);
		}

		Unfocus();
	}

	public UserInterfaceSystem GetUserInterfaceSystem() { return uiSystem; }
	
	/**
	 * Logs a warning for an unknown name but still returns whatever the map gives for it.
	 */
	public UIElementGroup GetElementGroup(String groupname) {

		if (!elementGroups.ContainsKey(groupname)) {
			VoidEngineCore.GetVoidCore().GetLogSystem().
					Log(LogSystem.Channel.Warning, "MenuState: " + name,
							"Attempted to get UI element group '" +groupname+ "' but is does not exists.");
		}
		return elementGroups.GetFromMap(groupname);
	}
	
	public ArrayMap<String, UIElementGroup> GetElementGroups() {
		return elementGroups;
	}
	
	/**
	 * Stores the element under uiTag, replacing any element already tagged with that name.
	 */
	public void TagElement(UIElementEntity uiElement, String uiTag) {
		uiTaggedElements.put(uiTag, uiElement);
	}
	
	public UIElementEntity GetElementFromUITag(String uiTag) {
		return uiTaggedElements.get(uiTag);
	}

	public void SetOnShowListener(OnShowListener onShowListener) {
		this.onShowListener = onShowListener;
	}

	public void SetOnUnshowListener(OnUnshowListener onUnshowListener) {
		this.onUnshowListener = onUnshowListener;
	}

	/**
	 * Groups draw in index order and their elements in element order. Only draggable groups are
	 * clipped, to their GetClipRectPx pixel rectangle; a ClipRect on a non-draggable group is not
	 * applied here.
	 */
	public void Draw() {

		RenderModule rm = VoidEngineCore.GetVoidCore().GetRenderModule();
		
		// Call draw for all ui elements.
		int numElementGroups = elementGroups.Size();

		for (int i = 0; i < numElementGroups; ++i) {
			
			UIElementGroup elementGroup = elementGroups.GetFromList(i);
			
			if (!elementGroup.Hide) {

				// Handle clipping rectangles.
				if (elementGroup.IsDraggable()) {

					// Flush already drawn elements if not properly flushed.
					rm.FlushRun();

					// Turn scissor test on and set the clip rectangle.
					rm.ScissorTest(true);
					rm.ScissorTest(elementGroup.GetClipRectPx());

					int numUIElements = elementGroup.GetNumUIElements();

					for (int j = 0; j < numUIElements; ++j) {
						// Call draw for children.
						if (!elementGroup.GetUIElement(j).Hide)
							elementGroup.GetUIElement(j).DrawUIElementRecurse();
					}

					// Draw all the elements in this group that need to be clipped then flush and turn scissor test off.
					rm.FlushRun();
					// Turning the scissor off only after the second flush is what gets this
					// group's batched sprites clipped; groups drawn after this one are unclipped.
					rm.ScissorTest(false);
				} else {
					int numUIElements = elementGroup.GetNumUIElements();
					// Render other UI elements.
					for (int j = 0; j < numUIElements; ++j) {
						// Call draw for children.
						if (!elementGroup.GetUIElement(j).Hide)
							elementGroup.GetUIElement(j).DrawUIElementRecurse();
					}
				}
			}
		}
		
		// Finally draw the debug ui elements.
		 if (DRAWUIENTITYAABB) {
		 
		 	rm.FlushRun();

			 // Draw element bounding boxes.
			 for (int i = 0; i < numElementGroups; ++i) {

				 UIElementGroup elementGroup = elementGroups.GetFromList(i);

				 // Hidden groups and hidden elements get no bounds drawn, so the debug overlay
				 // matches what is visible.
				 if (!elementGroup.Hide) {

					 int numUIElements = elementGroup.GetNumUIElements();

					 // Draw bounds for children.
					 for (int j = 0; j < numUIElements; ++j)
						if (!elementGroup.GetUIElement(j).Hide)
						 elementGroup.GetUIElement(j).DrawUIElementBoundsRecurse();
				 }
			 }
		 }
	}

	/**
	 * The picking ray is built from pointer 0's current position through the active camera, not
	 * from touchEventMetadata.
	 */
	@Override
	public void TouchRelease(TouchEventMetadata touchEventMetadata) {

		AndroidInputModule inputModule = VoidEngineCore.GetVoidCore().GetInputModule();

		Camera camera = VoidEngineCore.GetVoidCore().GetCameraSystem().GetActiveCamera();

		Ray touchRay = camera.GetWorldPickingRay(inputModule.GetTouchX(0), inputModule.GetTouchY(0));

		// See if button entities overlap.
		UIElementEntity collidedElement = RayTestElements(touchRay);

		if (collidedElement != null) {

			// Check if they belong to the same ui manager. If not
			// the same then a menu was on top of the that ui and that
			// menu needs to handle the input.
			UUID uiElementEntityID = collidedElement.GetMenu().GetUserInterfaceSystem().GetUserInterfaceID();
			UUID thisMenuID = uiSystem.GetUserInterfaceID();

			// The hit element is clicked only when its menu belongs to this user interface system;
			// otherwise the touch is left to the other system's menu.
			if (uiElementEntityID == thisMenuID) {
				// Click runs before the focus change, so a click listener reading GetFocusedEntity
				// still sees the previously focused element.
				collidedElement.Click();

				// Switching elements unfocuses the old one first; touching the focused element
				// again repeats Focus(true).
				if (focusedElement != collidedElement) {

					if (focusedElement != null)
						focusedElement.Focus(false);

					focusedElement = collidedElement;
					focusedElement.Focus(true);
				}
				else {
					focusedElement.Focus(true);
				}
			}
		}
	}

	/**
	 * Returns the first hit in group order, testing buttons, then editable textboxes, then toggle
	 * buttons within each group; overlapping elements resolve in that order, and null means
	 * nothing was hit. Hidden groups and hidden elements are skipped.
	 */
	private UIElementEntity RayTestElements(Ray testRay) {

		int numElementGroups = elementGroups.Size();

		for (int i = 0; i < numElementGroups; ++i) {

			UIElementGroup elementGroup = elementGroups.GetFromList(i);

			if (elementGroup.Hide)
				continue;

			// Check all the buttons in the element group.
			int numButtonElements = elementGroup.GetNumButtonElements();

			for (int j = 0; j < numButtonElements; ++j) {

				// Check against the bounding box.
				if (!elementGroup.GetButtonElement(j).Hide &&
						elementGroup.GetButtonElement(j).GetBounds().QueryRayIntersection(testRay)) {

					return elementGroup.GetButtonElement(j);
				}
			}

			// Check all the textbox elements in the element group.
			int numTextboxElements = elementGroup.GetNumTextboxElements();

			for (int j = 0; j < numTextboxElements; ++j) {

				// If textbox is not editable don't test intersection.
				// Check against the bounding box.
				if (!elementGroup.GetTextboxElement(j).Hide && elementGroup.GetTextboxElement(j).IsEditable() &&
						elementGroup.GetTextboxElement(j).GetBounds().QueryRayIntersection(testRay)) {

					return elementGroup.GetTextboxElement(j);
				}
			}

			// Check all the toggle button elements in the element group.
			int numToggleButtonElements = elementGroup.GetNumToggleButtonElements();

			for (int j = 0; j < numToggleButtonElements; ++j) {

				// Check against the bounding box of the toggle button.
				if (!elementGroup.GetToggleButtonElement(j).Hide &&
						elementGroup.GetToggleButtonElement(j).GetBounds().QueryRayIntersection(testRay)) {

					return elementGroup.GetToggleButtonElement(j);
				}
			}
		}

		return null;
	}


	/**
	 * Enter registers this only when a group has textboxes. Clearing focus is the only effect a
	 * key has here.
	 */
	@Override
	public void HIDKeyPressed(KeyEventMetadata keyEventData) {

		// Key released on the Android platform with enter or back.
		if(keyEventData.Type == 1 &&
				VoidEngineCore.GetVoidCore().GetTargetPlatform() == 0 &&
				(keyEventData.KeyCode == KeyEvent.KEYCODE_ENTER ||
						keyEventData.KeyCode == KeyEvent.KEYCODE_BACK)){
			Unfocus();
		}
	}

	/**
	 * Does nothing when no element is focused, so Exit and the key handler can call it
	 * unconditionally.
	 */
	public void Unfocus(){

		if(focusedElement != null) {
			focusedElement.Focus(false);
			focusedElement = null;
		}
	}

	public UIElementEntity GetFocusedEntity() { return focusedElement; }

	/**
	 * The argument order differs from the other overload: here the sprite comes before the
	 * transformation. targetMenuName is captured and passed to ShowMenu only when the button is
	 * clicked.
	 */
	public ButtonElement AddButtonElement(String elementGroupName, String buttonSprite, SQT transformation, String sound, String textFontName, String text, Color textColor, SQT textTransform, final String targetMenuName) {

		ButtonElement buttonElement = AddButtonElement(elementGroupName,
				transformation,
				buttonSprite,
				sound,
				textFontName,
				text,
				textColor,
				textTransform,new UIElementEntity.OnClickListener() {
					@Override
					public void OnClick(UIElementEntity clickElement) {
						uiSystem.ShowMenu(targetMenuName);
					}
				});

		return buttonElement;
	}

	/**
	 * A missing group is only logged, and the call still proceeds with whatever GetFromMap
	 * returns. Only the new SQT's Translate is replaced, so the caller's SQT keeps the Translate
	 * reference it passed.
	 */
	public ButtonElement AddButtonElement(String elementGroupName, SQT transformation, String buttonSprite, String sound, String textFontName, String text, Color textColor, SQT textTranformation, UIElementEntity.OnClickListener onClickListener) {

		if (!elementGroups.ContainsKey(elementGroupName)){
			VoidEngineCore.GetVoidCore().GetLogSystem().
					Log(LogSystem.Channel.Warning, "There is no group of name " +elementGroupName);
		}

		UIElementGroup uiGroup = elementGroups.GetFromMap(elementGroupName);
		
		// Translation need to convert to meters.
		SQT elemTransformation = new SQT(transformation);
		elemTransformation.Translate = MathHelper.CentimetersToMeters(transformation.Translate);

		ButtonElement buttonElement = new ButtonElement(this,
				uiGroup,
				elemTransformation,
				buttonSprite,
				sound,
				textFontName,
				text,
				textColor,
				textTranformation,
				onClickListener);

		uiGroup.AddButtonElement(buttonElement);

		if (LogSystem.Enabled)
			VoidEngineCore.GetVoidCore().GetLogSystem().
					Log(LogSystem.Channel.Info, "MenuState: " + name,
							"Added button to group " +elementGroupName+ ".");

		return buttonElement;
	}

	/**
	 * Both state buttons receive the same default-constructed SQT instance, and only the toggle
	 * element gets the caller's transformation, whose Translate is converted in place rather than
	 * on a copy. The state buttons are only passed to the toggle's constructor; the toggle alone
	 * is added to the group.
	 */
	public ToggleButtonElement AddToggleButtonElement(String elementGroupName, SQT transformation,

													  String firstStateSprite,  String firstStateSound, String firstStateTextFontName,
													  String firstStateText, Color firstStateTextColor, SQT firstStateTextTransform,
													  UIElementEntity.OnClickListener firstStateOnClickListener,

													  String secondStateSprite,  String secondStateSound, String secondStateTextFontName,
													  String secondStateText, Color secondStateTextColor, SQT secondStateTextTransform,
													  UIElementEntity.OnClickListener secondStateOnClickListener) {

		if (!elementGroups.ContainsKey(elementGroupName)) {
			VoidEngineCore.GetVoidCore().GetLogSystem().
					Log(LogSystem.Channel.Warning, "There is no group of name " + elementGroupName);
		}

		UIElementGroup uiGroup = elementGroups.GetFromMap(elementGroupName);

		// Create button element to define the dimensions of the states.
		SQT stateButtonElemTransformation = new SQT();

		// Translation need to convert to meters.
		transformation.Translate = MathHelper.CentimetersToMeters(transformation.Translate);

		ButtonElement firstStatebuttonElement = new ButtonElement(this,
				uiGroup,
				stateButtonElemTransformation,
				firstStateSprite,
				firstStateSound,
				firstStateTextFontName,
				firstStateText,
				firstStateTextColor,
				firstStateTextTransform,
				firstStateOnClickListener);

		ButtonElement secondStatebuttonElement = new ButtonElement(this,
				uiGroup,
				stateButtonElemTransformation,
				secondStateSprite,
				secondStateSound,
				secondStateTextFontName,
				secondStateText,
				secondStateTextColor,
				secondStateTextTransform,
				secondStateOnClickListener);

		ToggleButtonElement toggleButtonElement = new ToggleButtonElement(this, uiGroup, transformation, firstStatebuttonElement, secondStatebuttonElement);

		uiGroup.AddToggleButtonElement(toggleButtonElement);

		if (LogSystem.Enabled)
			VoidEngineCore.GetVoidCore().GetLogSystem().
				Log(LogSystem.Channel.Info, "MenuState: " + name,
						"Added toggle button to group " +elementGroupName+ ".");

		return toggleButtonElement;
	}

	/**
	 * Handles groups and units like AddButtonElement, but its warning also names this menu as the
	 * log source.
	 */
	public ImageElement AddImageElement(String elementGroupName, SQT transformation, String imageSprite) {

		if (!elementGroups.ContainsKey(elementGroupName)){
			VoidEngineCore.GetVoidCore().GetLogSystem().
					Log(LogSystem.Channel.Warning, "MenuState: " + name,"There is no group of name " +elementGroupName);
		}

		UIElementGroup uiGroup = elementGroups.GetFromMap(elementGroupName);

		// Translation need to convert to meters.
		SQT elemTransformation = new SQT(transformation);
		elemTransformation.Translate = MathHelper.CentimetersToMeters(transformation.Translate);

		ImageElement imageElement = new ImageElement(this, uiGroup,  imageSprite,  elemTransformation);

		uiGroup.AddImageElement(imageElement);

		if (LogSystem.Enabled)
			VoidEngineCore.GetVoidCore().GetLogSystem().
					Log(LogSystem.Channel.Info, "MenuState: " + name,
							"Added image to group " +elementGroupName+ ".");

		return imageElement;
	}

	/**
	 * Converts the caller's SQT Translate in place and hands that same SQT to the element.
	 */
	public ProgressBarElement AddProgressBarElement(String elementGroupName, SQT transformation,  String spriteMacro, int moveSide) {

		if (!elementGroups.ContainsKey(elementGroupName)) {
			VoidEngineCore.GetVoidCore().GetLogSystem().
					Log(LogSystem.Channel.Warning, "There is no group of name " + elementGroupName);
		}

		UIElementGroup uiGroup = elementGroups.GetFromMap(elementGroupName);

		// Translation need to convert to meters.
		transformation.Translate = MathHelper.CentimetersToMeters(transformation.Translate);

		ProgressBarElement progressBarElement = new ProgressBarElement(this, uiGroup, spriteMacro,moveSide,  transformation);

		uiGroup.AddProgressBarElement(progressBarElement);

		if (LogSystem.Enabled)
			VoidEngineCore.GetVoidCore().GetLogSystem().
					Log(LogSystem.Channel.Info, "MenuState: " + name,
							"Added progressbar to group " +elementGroupName+ ".");

		return progressBarElement;
	}
	
	/**
	 * When built from menu data, justification is the integer produced by
	 * TextSprite.JustifyStringToInt.
	 */
	public TextElement AddTextElement(String elementGroupName, SQT transformation, String text,  String fontname, int justification, Color color) {

		if (!elementGroups.ContainsKey(elementGroupName)){
			VoidEngineCore.GetVoidCore().GetLogSystem().
					Log(LogSystem.Channel.Warning, "There is no group of name " +elementGroupName);
		}

		UIElementGroup uiGroup = elementGroups.GetFromMap(elementGroupName);

		// Translation need to convert to meters.
		SQT elemTransformation = new SQT(transformation);
		elemTransformation.Translate = MathHelper.CentimetersToMeters(transformation.Translate);
		
		TextElement textElement = new TextElement(this, uiGroup,  text,  fontname,  elemTransformation,  justification,  color);
		
		uiGroup.AddTextElement(textElement);

		if (LogSystem.Enabled)
			VoidEngineCore.GetVoidCore().GetLogSystem().
					Log(LogSystem.Channel.Info, "MenuState: " + name,
							"Added text to group " +elementGroupName+ ".");

		return textElement;
	}

	/**
	 * Converts the caller's SQT in place, like the progress bar adder. RayTestElements checks
	 * IsEditable before hit-testing a textbox, so only editable textboxes take touches.
	 */
	public TextboxElement AddTextboxElement(String elementGroupName, SQT transformation, Vector2 textScale, String textboxSprite, String fontname, String initialText, Rect textRegion,
										 boolean multiLine, int justification, Color color, boolean hidEditible) {

		if (!elementGroups.ContainsKey(elementGroupName)){
			VoidEngineCore.GetVoidCore().GetLogSystem().
					Log(LogSystem.Channel.Warning, "There is no group of name " +elementGroupName);
		}

		UIElementGroup uiGroup = elementGroups.GetFromMap(elementGroupName);

		// Translation need to convert to meters.
		transformation.Translate = MathHelper.CentimetersToMeters(transformation.Translate);

		TextboxElement textboxElement = new TextboxElement(this,
				uiGroup, textRegion,  multiLine,  justification,  initialText,
				textboxSprite, transformation, textScale, fontname, color, hidEditible);

		uiGroup.AddTextboxElement(textboxElement);

		if (LogSystem.Enabled)
			VoidEngineCore.GetVoidCore().GetLogSystem().
					Log(LogSystem.Channel.Info, "MenuState: " + name,
							"Added textbox to group " +elementGroupName+ ".");

		return textboxElement;
	}

	/**
	 * For a new name, the caller's SQT has its Translate converted in place before the group takes
	 * it. For an existing name, a warning is logged, the transformation is left untouched and
	 * ignored, and the existing group is returned.
	 */
	public UIElementGroup AddGroup(String groupName, SQT transformation) {

		UIElementGroup newGroup;

		if (elementGroups.ContainsKey(groupName)) {
			LogSystem logSystem = VoidEngineCore.GetVoidCore().GetLogSystem();

			logSystem.Log(LogSystem.Channel.Warning, "There is already a group of name " +groupName);

			newGroup =  elementGroups.GetFromMap(groupName);
		}
		else {

			// Translation need to convert to meters.
			transformation.Translate = MathHelper.CentimetersToMeters(transformation.Translate);
			newGroup = new UIElementGroup(this, transformation);
			newGroup.SetName(groupName);
			elementGroups.Put(groupName, newGroup);

			if (LogSystem.Enabled)
				VoidEngineCore.GetVoidCore().GetLogSystem().
						Log(LogSystem.Channel.Info, "MenuState: " + name,
								"Added group " +groupName+ ".");
		}

		return newGroup;
	}

	/**
	 * Called by Enter after its event subscriptions are made.
	 */
	public interface OnShowListener {
		void OnShow(MenuState menu);
	}

	/**
	 * Called by Exit after muting events and before focus is cleared.
	 */
	public interface OnUnshowListener {
		void OnUnshow(MenuState menu);
	}
}
