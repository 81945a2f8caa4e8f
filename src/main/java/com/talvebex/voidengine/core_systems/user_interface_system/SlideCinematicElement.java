/*
 * A UI element holding a public cinematic UUID handle, which the package-level GetCinematicHandle
 * returns. The constructor passes its menu and group to the base element.
 */
package com.talvebex.voidengine.core_systems.user_interface_system;

import com.talvebex.voidengine.VoidEngineCore;

import java.util.UUID;

public class SlideCinematicElement extends UIElementEntity
{
	public UUID cinematicHandle;
	
	public SlideCinematicElement(MenuState menu, UIElementGroup parentUIGroup,
			String slideCinematicScriptName)
	{
		super(menu, parentUIGroup);
		
		super.SetName("SlideCinematicElement");
		
		VoidEngineCore.GetVoidCore().GetCinemaSystem();
	}
	
	UUID GetCinematicHandle()
	{
		return cinematicHandle;
	}
}
