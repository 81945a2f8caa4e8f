package com.talvebex.voidengine.core_systems;

/**
 * The gameplay systems are a series of classes that hold each game's specific functionality,
 * application and rules (game rules such as rules of the game, like: must avoid ghosts, increase in
 * difficulty, etc) to keep them modular, organized and easy to handle.
 */
public abstract class CraftGameplaySystem
{

    /**
     * Set through SetSystemName. It stays null until that is called.
     */
    protected String name;

    /**
     * Gets the name of the system.
     */
    public String GetSystemName( )
    {
        return name;
    }

    /**
     * Sets the name of the system. This is usually done once within a constructor.
     */
    public void SetSystemName( String name )
    {
        this.name = name;
    }

    /**
     * Called when this gameplay system is initialized.
     */
    public abstract void OnInit( );

    /**
     * Update method for systems. This could do anything from scene production and execution to asset
     * management.
     */
    public abstract void OnUpdate( );
}
