/*
 * Sets up a static background entity, tagged World, drawn from a UI sprite sheet.
 */
package gardaria;

import com.talvebex.voidengine.entities.Entity;

public class BackgroundProfile extends Entity
{
	@Override
	public void OnInit() 
	{

		super.OnInit();
		SetName("BackgroundProfile");
		UseSprite("BackgroundProfileSprite", "BackgroundProfile:Sprites/UISprites.lua");
		SetTag("World");
	}
}
