/*
 * Base for placement runs: each holds the shared scene builder and interprets a Lua run table.
 */
package brivedor;

import org.luaj.vm2.LuaValue;

abstract class GridPlacer 
{
	protected Random2DSceneBuilder random2DSceneBuilder;	
	public GridPlacer(Random2DSceneBuilder random2DSceneBuilder)
	{
		this.random2DSceneBuilder = random2DSceneBuilder;
	}
	public abstract void Run(LuaValue runTable);		
}
