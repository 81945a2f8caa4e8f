package gardaria;

import com.talvebex.voidengine.entities.Entity;

///<summary>
///This entity represents the platform in the game that we start at. Just an entity
///to represent it in the world, no real behavior to worry about.
///</summary>
public class StartPlatform extends Entity
{
    /**
     * All setup happens once in OnInit. There is no update or input handling.
     */
    @Override
    public void OnInit()
    {
        super.OnInit();

        SetName("StartPlatform");
        UseSprite("StartPlatformSprite", "StartPlatform:Sprites/GameSprites.lua");
        SetTag("Platforms");
        UseCollidable(0);

    }
}
