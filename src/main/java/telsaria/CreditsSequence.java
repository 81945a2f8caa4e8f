package telsaria;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.collections.ArrayMap;
import com.talvebex.voidengine.core_modules.RenderModule;
import com.talvebex.voidengine.core_systems.cinema_system.ScriptedSequence;
import com.talvebex.voidengine.core_systems.user_interface_system.TextElement;
import com.talvebex.voidengine.core_systems.user_interface_system.UIElementGroup;
import com.talvebex.voidengine.core_systems.user_interface_system.UserInterfaceSystem;
import com.talvebex.voidengine.entities.AABB;
import com.talvebex.voidengine.math.MathHelper;
import com.talvebex.voidengine.utility.Rect;

/**
 * 
 * @description This class represents a scripted sequence module,
 * at which a particular event in the cinematic sequence will be run
 * sequentially.
 * 
 * This sequence does cinema for the credits menu
 * 
 *
 */
public class CreditsSequence implements ScriptedSequence {
    private UserInterfaceSystem uiSystem;
    private ArrayMap<String, UIElementGroup> creditUIGroups;
    private float scrollVelocity;
    private float[] initialYValues;
    private float screenHalfHeight;

    @Override
	public void Init() {
        //Load the credits UI
    	uiSystem = new UserInterfaceSystem("CreditsIGCSequenceUI", "UITemplates/Credits.xml", null);
		// Groups are read from whichever menu is showing right after loading, so the template must
		// open with the credits menu.
		creditUIGroups = uiSystem.GetShowingMenu().GetElementGroups();
		
		//Make a screen rect
		final int height = (int)RenderModule.TARGET_DISPLAY_HEIGHT;
		final int width = (int)RenderModule.TARGET_DISPLAY_WIDTH;
		// The rect is centred on the origin: with a 1280 by 720 target it spans x -640 to 640 and
		// y 360 to -360.
		Rect screenRect = new Rect(-width * 0.5f, height * 0.5f, width * 0.5f, -height * 0.5f);
		
		// initialYValues is indexed the same as creditUIGroups; Reset relies on that order staying
		// fixed.
		initialYValues = new float[creditUIGroups.Size()];
		for (int i = 0; i < creditUIGroups.Size(); i++) {
			//Store their initial y values
			initialYValues[i] = creditUIGroups.GetFromList(i).UITransform.Translate.Y;
			
			//Clip all text elements by the screen rect (so it can be masked out)
			creditUIGroups.GetFromList(i).ClipRect(screenRect);
		}
		
		//Attach the credits UI to the credits camera
		VoidEngineCore.GetVoidCore().GetCameraSystem().SetGUI("CreditsIGCCinematicCamera", uiSystem);
		
		//Set the scroll velocity
		scrollVelocity = 0.5f;
	}

	@Override
	public void Process() {
		final float dt = VoidEngineCore.GetVoidCore().GetGlobalTimer().GetElapsedTimeInSeconds();
		
		for (int i = 0; i < creditUIGroups.Size(); i++) {
			//Increment their element y values
			final UIElementGroup grpSection = creditUIGroups.GetFromList(i);
			// Positive velocity scrolls the groups upward; movement is scaled by frame time so
			// speed does not depend on frame rate.
			grpSection.UITransform.Translate.Y += scrollVelocity * dt;
		}
	}

    /**
     * Reset needs Init to have run first, since it reads initialYValues and creditUIGroups.
     */
    @Override
	public void Reset() {
		//Move all credits off the screen
		screenHalfHeight = MathHelper.Pixels(RenderModule.TARGET_DISPLAY_HEIGHT * 0.5f);
		
		for (int i = 0; i < creditUIGroups.Size(); i++) {
			//set their y elements negatively of the screen half height
			//in order to move them out of vision for scrolling
			creditUIGroups.GetFromList(i).UITransform.Translate.Y = initialYValues[i] - screenHalfHeight;
		}
	}

	@Override
	public boolean IsFinished() {
		//Grab the last ui element in the list
		final UIElementGroup grpLastSection = creditUIGroups.GetFromList(creditUIGroups.Size() - 1);
		// Assumes the last group has at least one text element, or the index becomes -1.
		final TextElement lastTextElement = grpLastSection.GetTextElement(grpLastSection.GetNumTextElements() - 1);

		final float grpLastSectionY = grpLastSection.UITransform.Translate.Y;
		final float txtElemLastSectionY = lastTextElement.UITransform.Translate.Y;
		final float textElemHeight = ((AABB)lastTextElement.GetBounds()).GetHeight();
		
		// Finished once the bottom edge of the last text line, group offset plus element offset
		// minus its height, has passed above the top of the screen.
		return ((grpLastSectionY + txtElemLastSectionY - textElemHeight) > screenHalfHeight);
	}
	
}
