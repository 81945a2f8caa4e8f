package com.talvebex.voidengine.core_systems.user_interface_system;

import com.talvebex.voidengine.entities.AABB;
import com.talvebex.voidengine.entities.Bounds;
import com.talvebex.voidengine.utility.SQT;

/**
 *  A Toggle Button UI Element. This class extends the UIElementEntity base class
 * that acts as the user interactivity component for the button.
 *
 */
public class ToggleButtonElement extends UIElementEntity
{
    /**
     * Two child buttons share the toggle's place, and only the one at activeButtonIndex (0 or 1)
     * is shown.
     */
    private ButtonElement firstStateButton, secondStateButton;
    private int activeButtonIndex;

	public ToggleButtonElement(MenuState menu, UIElementGroup parentUIGroup, SQT transformation,
            ButtonElement firstStateButton, ButtonElement secondStateButton)
	{
		super(menu, parentUIGroup);
		
		super.SetName("ToggleButtonElement");

		UITransform = transformation;
		
		this.firstStateButton = firstStateButton;
		this.secondStateButton = secondStateButton;
		
		AddChildElement(this.firstStateButton);
		AddChildElement(this.secondStateButton);
		
		this.firstStateButton.Hide = false;
		this.secondStateButton.Hide = true;
		
		activeButtonIndex = 0;
	}
	
	@Override
	public void Click()
	{
		super.Click();
		
		// The visible button's click fires first and the visibility swaps afterward, so each
		// state's listener runs when that state is left.
		if(activeButtonIndex == 0)
		{
			firstStateButton.Click();
			firstStateButton.Hide = true;
			secondStateButton.Hide = false;
			activeButtonIndex = 1;
		}
		else if(activeButtonIndex == 1)
		{
			secondStateButton.Click();
			firstStateButton.Hide = false;
			secondStateButton.Hide = true;
			activeButtonIndex = 0;
		}
	}

    @Override
    public Bounds GetBounds()
    {
        if(worldBounds == null)
        {
            // The union of both buttons is computed once and cached. Both buttons sit at the
            // toggle's place, and UpdateBounds moves the union with the toggle on every update.
            worldBounds = AABB.Union((AABB) firstStateButton.GetBounds(), (AABB) secondStateButton.GetBounds());
        }

        return worldBounds;
    }
}
