/*
 * Places a group of entities against the far edge of a set of foundation tiles, driven by a Lua
 * run table. Run finds foundation cells by scanning each named grid scene layer for cells whose
 * entity name matches. It finds forbidden cells the same way, adds their surroundings, and drops
 * every forbidden cell from the foundation set. For the GridBound method it picks one random
 * direction from FarSnaps, leaving out directions the shared builder recorded in farSnapedEntites
 * for names listed in FarSnapAvoids. It then spawns PlacingEntity on the foundation tile furthest
 * that way, once per count, and stores each spawned name with its direction.
 */
package brivedor;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.utility.Chance;

import java.util.ArrayList;
import java.util.HashSet;

import org.luaj.vm2.LuaValue;

public class FarSnapRun  extends GridPlacer
{
	public FarSnapRun(Random2DSceneBuilder random2dSceneBuilder) {
		super(random2dSceneBuilder);
	}	
	
	/**
	 * Direction codes stored in the builder's farSnapedEntites and tested when choosing tiles; UP
	 * selects the smallest Y index and DOWN the largest, LEFT the smallest X and RIGHT the
	 * largest.
	 */
	public final static int FARSNAPDIR_UP = 0;
	public final static int FARSNAPDIR_RIGHT = 1;
	public final static int FARSNAPDIR_DOWN = 2;
	public final static int FARSNAPDIR_LEFT = 3;
	
	@Override
	public void Run(LuaValue runTable) 
	{
		// first grab references to our tables
		int numFoundationTiles = runTable.get("FoundationTiles").len().toint();
		FoundationTileReference[] foundationTileRefs = new FoundationTileReference[numFoundationTiles];
		
		// With zero foundation entries nothing is placed and only a warning is logged.
		if(foundationTileRefs.length > 0)
		{
			int i;
			// lets grab the foundation tiles
			for(i = 0; i < numFoundationTiles; ++i)
			{
				foundationTileRefs[i] = new FoundationTileReference();
				LuaValue foundationTileTable = runTable.get("FoundationTiles").get(i + 1);
				foundationTileRefs[i].TileEntityName = foundationTileTable.get("TileEntityName").tojstring();
				foundationTileRefs[i].SceneLayerName = foundationTileTable.get("SceneLayerName").tojstring();
			}
			
			// lets grab the forbidden tiles
			int numForbiddenTiles = 0;
			// ForbiddenTiles is optional; when nil the array is empty and no cell is excluded.
			if(runTable.get("ForbiddenTiles").isnil() == false)
			{
				numForbiddenTiles = runTable.get("ForbiddenTiles").len().toint();
			}
			ForbiddenTileReference[] forbiddenTileRefs = new ForbiddenTileReference[numForbiddenTiles];
			for(i = 0; i < numForbiddenTiles; ++i)
			{
				forbiddenTileRefs[i] = new ForbiddenTileReference();
				forbiddenTileRefs[i].TileEntityName = runTable.get("ForbiddenTiles").get(i + 1).get("TileEntityName").tojstring();
				forbiddenTileRefs[i].SceneLayerName = runTable.get("ForbiddenTiles").get(i + 1).get("SceneLayerName").tojstring();
				forbiddenTileRefs[i].ForbidBoundsX = runTable.get("ForbiddenTiles").get(i + 1).get("ForbidBoundsX").toint();
				forbiddenTileRefs[i].ForbidBoundsY = runTable.get("ForbiddenTiles").get(i + 1).get("ForbidBoundsY").toint();
			}
			
			// now that we have our tile references, lets gather the foundation tiles from the scene layers
			HashSet<GatheredTile> foundationTiles = new HashSet<GatheredTile>();
			int numFoundationTileRefs = foundationTileRefs.length;
			for(i = 0; i < numFoundationTileRefs; ++i)
			{
				FoundationTileReference foundationTileRef = foundationTileRefs[i];
				Random2DSceneBuilder.GridSceneLayer sceneLayerRef = random2DSceneBuilder.GetGridSceneLayerByName(foundationTileRef.SceneLayerName);
				for(int xIndex = 0; xIndex < sceneLayerRef.GridSizeX; ++xIndex)
				{
					for(int yIndex = 0; yIndex < sceneLayerRef.GridSizeY; ++yIndex)
					{
						// Every cell of the named layer is visited; empty cells are skipped, and a
						// cell matches only when its entity name equals TileEntityName exactly.
						if(sceneLayerRef.CellGrid[xIndex][yIndex] != null && sceneLayerRef.CellGrid[xIndex][yIndex].GetName().equals(foundationTileRef.TileEntityName))
						{
							GatheredTile foundationTile = new GatheredTile();
							foundationTile.GridEntity = sceneLayerRef.CellGrid[xIndex][yIndex];
							foundationTile.GridIndexX = xIndex;
							foundationTile.GridIndexY = yIndex;
							foundationTile.SceneLayerName = foundationTileRef.SceneLayerName;
							foundationTiles.add(foundationTile);
						}
					}
				}
			}
			
			// gather our forbidden tiles
			HashSet<GatheredTile> forbiddenTiles = new HashSet<GatheredTile>();
			int numForbiddenRefs = forbiddenTileRefs.length;
			for(i = 0; i < numForbiddenRefs; ++i)
			{
				ForbiddenTileReference forbiddenTileRef = forbiddenTileRefs[i];
				Random2DSceneBuilder.GridSceneLayer sceneLayerRef = random2DSceneBuilder.GetGridSceneLayerByName(forbiddenTileRef.SceneLayerName);
				for(int xIndex = 0; xIndex < sceneLayerRef.GridSizeX; ++xIndex)
				{
					for(int yIndex = 0; yIndex < sceneLayerRef.GridSizeY; ++yIndex)
					{
						if(sceneLayerRef.CellGrid[xIndex][yIndex] != null && sceneLayerRef.CellGrid[xIndex][yIndex].GetName().equals(forbiddenTileRef.TileEntityName))
						{
							GatheredTile forbiddenTile = new GatheredTile();
							forbiddenTile.GridEntity = sceneLayerRef.CellGrid[xIndex][yIndex];
							forbiddenTile.GridIndexX = xIndex;
							forbiddenTile.GridIndexY = yIndex;
							forbiddenTile.SceneLayerName = forbiddenTileRef.SceneLayerName;
							
							// Neighbours are forbidden only when both extents are at least 3, and
							// the extents go straight to GetSurroundingTiles; for example, bounds
							// of 3 by 2 forbid just the matched cell.
							if(forbiddenTileRef.ForbidBoundsX >= 3 &&  forbiddenTileRef.ForbidBoundsY >= 3)
							{
								GatheredTile[] affectedSurroundingTiles = random2DSceneBuilder.GetSurroundingTiles(forbiddenTileRef.SceneLayerName, xIndex, yIndex, 0, 0, forbiddenTileRef.ForbidBoundsX, forbiddenTileRef.ForbidBoundsY);
								int numAffectedTiles = affectedSurroundingTiles.length;
								for(int j = 0; j < numAffectedTiles; ++j)
								{
									forbiddenTiles.add(affectedSurroundingTiles[j]);
								}
							}
							
							// The matched cell itself is always forbidden. Removal from
							// foundationTiles uses GatheredTile equality, so a forbidden cell
							// cancels only a foundation cell with the same entity reference, layer
							// name and indices.
							forbiddenTiles.add(forbiddenTile);
						}
					}
				}
			}
			
			// validate our available foundation tiles againt forbidden tiles
			foundationTiles.removeAll(forbiddenTiles);
			
			// now how to far snap depends on the method
			String farSnapMethod = runTable.get("FarSnapMethod").tojstring();
			// Only GridBound is handled; any other FarSnapMethod value leaves the scene unchanged.
			if(farSnapMethod.equalsIgnoreCase("GridBound"))
			{
				// figure out our far snap direction
				ArrayList<Integer> snapDirections = new ArrayList<Integer>();
				LuaValue farSnaps = runTable.get("FarSnaps");
				LuaValue farSnapAvoids = runTable.get("FarSnapAvoids");
								
				// get our modifiable directions first from farsnaps
				int initialSnapCount = runTable.get("FarSnaps").getn().toint();
				// Direction names are mapped through DirStrToIntDir; a direction listed twice
				// appears twice, which raises its odds in the roll.
				for(i = 0; i < initialSnapCount; ++i)
				{
					String direction = farSnaps.get(i + 1).tojstring();
					snapDirections.add(DirStrToIntDir(direction));
				}
				
				// check our far snap avoids, emptyfy them if needed
				int farSnapAvoidCount = 0;
				// FarSnapAvoids is optional; each name in it that an earlier run recorded removes
				// the direction that run used.
				if(farSnapAvoids.isnil() == false)
				{
					farSnapAvoidCount = farSnapAvoids.getn().toint();
				}
				for(i = 0; i < farSnapAvoidCount; ++i)
				{
					String snapPlacedEntityName = farSnapAvoids.get(i + 1).tojstring();
					if(random2DSceneBuilder.farSnapedEntites.containsKey(snapPlacedEntityName) == true)
					{
						Integer avoidDirection = random2DSceneBuilder.farSnapedEntites.get(snapPlacedEntityName);
						// avoidDirection is an Integer, so this calls remove(Object) and drops the
						// first entry equal to that direction rather than removing by index; a
						// duplicated direction survives once.
						snapDirections.remove(avoidDirection);
					}
				}
				
				// if we dont have any snap directions left, dont place anything
				if(snapDirections.size() == 0)
				{
					return ;
				}
				
// we should have a proper list of modifiable farsnap directions now, lets get our snap direction
				int dirIndex = Chance.Roll(0, snapDirections.size() - 1); 
				// One direction is chosen per run and shared by every entity placed below.
				int chosenDirection = snapDirections.get(dirIndex);

				// we can now proceed to place our farsnap group, lets prepare
				int placingEntityCount = runTable.get("PlacingEntityCount").toint();
				String placingEntityPathname = runTable.get("PlacingEntity").tojstring();
				// Each pass uses up one foundation tile, so placement stops at PlacingEntityCount
				// or when the tiles run out, whichever comes first; no tile is used twice.
				while(placingEntityCount > 0 && foundationTiles.isEmpty() == false)
				{
					// The start value is the opposite extreme on the chosen axis, so any real grid
					// index replaces it and furthestFoundationTile is set whenever the set is
					// non-empty.
					int currFurthestCellIndexX = 0;
					int currFurthestCellIndexY = 0;
					
					if(chosenDirection ==  FARSNAPDIR_LEFT)
					{
						currFurthestCellIndexX = Integer.MAX_VALUE;
					}
					else if(chosenDirection == FARSNAPDIR_RIGHT)
					{
						currFurthestCellIndexX = -Integer.MAX_VALUE;
					}
					else if(chosenDirection == FARSNAPDIR_UP)
					{
						currFurthestCellIndexY = Integer.MAX_VALUE;
					}
					else
					{
						currFurthestCellIndexY = -Integer.MAX_VALUE;
					}
					
					GatheredTile furthestFoundationTile = null;
					// Strict comparisons keep the first tile found among ties, and HashSet
					// iteration order decides which one that is; for RIGHT with X indices 2, 7 and
					// 5, the tile at 7 wins.
					for(GatheredTile foundationTile : foundationTiles)
					{
						if(chosenDirection ==  FARSNAPDIR_LEFT)
						{
							if(currFurthestCellIndexX > foundationTile.GridIndexX)
							{
								furthestFoundationTile = foundationTile;
								currFurthestCellIndexX = foundationTile.GridIndexX;
							}
						}
						else if(chosenDirection == FARSNAPDIR_RIGHT)
						{
							if(currFurthestCellIndexX < foundationTile.GridIndexX)
							{
								furthestFoundationTile = foundationTile;
								currFurthestCellIndexX = foundationTile.GridIndexX;	
							}
						}
						else if(chosenDirection == FARSNAPDIR_UP)
						{
							if(currFurthestCellIndexY > foundationTile.GridIndexY)
							{
								furthestFoundationTile = foundationTile;
								currFurthestCellIndexY = foundationTile.GridIndexY;
							}
						}
						else
						{
							if(currFurthestCellIndexY < foundationTile.GridIndexY)
							{
								furthestFoundationTile = foundationTile;
								currFurthestCellIndexY = foundationTile.GridIndexY;
							}
						}
					}
					
					Entity placingEntity = random2DSceneBuilder.SpawnEntityAtIndex(placingEntityPathname, furthestFoundationTile.GridIndexX, furthestFoundationTile.GridIndexY);	
					foundationTiles.remove(furthestFoundationTile);
					--placingEntityCount;
					// Records the spawned name with the direction, so a later run naming it in
					// FarSnapAvoids skips this direction; entities sharing a name overwrite each
					// other's entry.
					random2DSceneBuilder.farSnapedEntites.put(placingEntity.GetName(), chosenDirection);
				}
					
				return;
			}
		}
		else
		{
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Warning, "There should always be one foundation tile for the Random run.");
		}
	}
	
	/**
	 * Matches Up, Right and Down case-insensitively; every other string becomes LEFT.
	 */
	private int DirStrToIntDir(String dirStr)
	{
		return dirStr.equalsIgnoreCase("Up") ? FARSNAPDIR_UP : dirStr.equalsIgnoreCase("Right") ?  
				FARSNAPDIR_RIGHT : dirStr.equalsIgnoreCase("Down") ? FARSNAPDIR_DOWN : FARSNAPDIR_LEFT;
	}
}
