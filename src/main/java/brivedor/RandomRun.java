package brivedor;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.utility.Chance;

import java.util.ArrayList;
import java.util.HashSet;

import org.luaj.vm2.LuaValue;

/**
 * 
 * @description Grid placer that spawns an entity on randomly chosen foundation
 * tiles, skipping any tiles that are forbidden (including their surrounding bounds).
 * 
 */
public class RandomRun extends GridPlacer {
	public RandomRun(Random2DSceneBuilder sceneBuilder) {
        super(sceneBuilder);
    }
	
    @Override
    public void Run(LuaValue runTable) {
        //Get foundation tiles
    	int numFoundationTiles = runTable.get("FoundationTiles").len().toint();
		
		// An empty or missing FoundationTiles table gives length zero, which skips all placement
		// and only logs a warning.
		FoundationTileReference[] foundationTileRefs = new FoundationTileReference[numFoundationTiles];
		
		if (foundationTileRefs.length > 0) {
			//Make foundation tile references
			for (int i = 0; i < numFoundationTiles; i++) {
				foundationTileRefs[i] = new FoundationTileReference();
				// Lua tables are 1-based, so entry i is read from key i + 1.
				LuaValue foundationTileTable = runTable.get("FoundationTiles").get(i + 1);
				foundationTileRefs[i].TileEntityName = foundationTileTable.get("TileEntityName").tojstring();
				foundationTileRefs[i].SceneLayerName = foundationTileTable.get("SceneLayerName").tojstring();
			}

			//Get Forbidden tile references
			int numForbiddenTiles = 0;
			if (!runTable.get("ForbiddenTiles").isnil()) {
				numForbiddenTiles = runTable.get("ForbiddenTiles").len().toint();
			}
			
			ForbiddenTileReference[] forbiddenTileRefs = new ForbiddenTileReference[numForbiddenTiles];
			
			//Make Forbidden tile refs
			for (int i = 0; i < numForbiddenTiles; i++) {
				forbiddenTileRefs[i] = new ForbiddenTileReference();
				forbiddenTileRefs[i].TileEntityName = runTable.get("ForbiddenTiles").get(i + 1).get("TileEntityName").tojstring();
				forbiddenTileRefs[i].SceneLayerName = runTable.get("ForbiddenTiles").get(i + 1).get("SceneLayerName").tojstring();
				// Bounds are read from the run table itself, not per entry, so every forbidden
				// tile ref shares the same ForbidBoundsX and ForbidBoundsY.
				forbiddenTileRefs[i].ForbidBoundsX = runTable.get("ForbidBoundsX").toint();
				forbiddenTileRefs[i].ForbidBoundsY = runTable.get("ForbidBoundsY").toint();
			}
			
			//Gather foundations
	    	HashSet<GatheredTile> foundationTiles = new HashSet<GatheredTile>();
	    	
	    	// Foundation tiles are collected into a set, so removeAll below only drops matches if
	    	// GatheredTile equality compares grid position and layer.
	    	int numFoundationTileRefs = foundationTileRefs.length;
	    	for (int i = 0; i < numFoundationTileRefs; i++) {
	    		FoundationTileReference foundationTileRef = foundationTileRefs[i];
	    		
	    		// Every cell of the named layer is scanned; cells that are null are skipped before
	    		// the name comparison.
	    		Random2DSceneBuilder.GridSceneLayer sceneLayerRef = random2DSceneBuilder.GetGridSceneLayerByName(foundationTileRef.SceneLayerName);
	    		
	    		for (int xIndex = 0; xIndex < sceneLayerRef.GridSizeX; xIndex++) {
	    			for (int yIndex = 0; yIndex < sceneLayerRef.GridSizeY; yIndex++) {	
	    				
	    				//If the name of the current tile ref matches
		    			if (sceneLayerRef.CellGrid[xIndex][yIndex] != null &&
		    			    sceneLayerRef.CellGrid[xIndex][yIndex].GetName().equals(foundationTileRef.TileEntityName)) {
		    				
		    				//Add a gathered tile ref to the foundation tiles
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
	    	
	    	//Gather forbidden tiles
	    	HashSet<GatheredTile> forbiddenTiles = new HashSet<GatheredTile>();
	    	
	    	int numForbiddenRefs = forbiddenTileRefs.length;
	    	for (int i = 0; i < numForbiddenRefs; i++) {
	    		ForbiddenTileReference forbiddenTileRef = forbiddenTileRefs[i];
	    		
	    		Random2DSceneBuilder.GridSceneLayer sceneLayerRef = random2DSceneBuilder.GetGridSceneLayerByName(forbiddenTileRef.SceneLayerName);
	    		
	    		for (int xIndex = 0; xIndex < sceneLayerRef.GridSizeX; xIndex++) {
	    			for (int yIndex = 0; yIndex < sceneLayerRef.GridSizeY; yIndex++) {	
	    				
	    				//If the name of the current tile ref matches
		    			if (sceneLayerRef.CellGrid[xIndex][yIndex] != null &&
		    			    sceneLayerRef.CellGrid[xIndex][yIndex].GetName().equals(forbiddenTileRef.TileEntityName)) {
		    				
		    				//Add a gathered tile ref to the forbidden tiles
		    				GatheredTile forbiddenTile = new GatheredTile();
		    				forbiddenTile.GridEntity = sceneLayerRef.CellGrid[xIndex][yIndex];
		    				forbiddenTile.GridIndexX = xIndex;
		    				forbiddenTile.GridIndexY = yIndex;
		    				forbiddenTile.SceneLayerName = forbiddenTileRef.SceneLayerName;
		    				
		    				//If the forbidden radius is larger than 1 tile
		    				if (forbiddenTileRef.ForbidBoundsX >= 3 && forbiddenTileRef.ForbidBoundsY >= 3) {
		    					// The surrounding tiles come from the same layer as the forbidden
		    					// tile, so they only remove foundation tiles that sit on that
		    					// layer.
		    					GatheredTile[] affectedSurroundingTiles = random2DSceneBuilder.GetSurroundingTiles(
		    							forbiddenTileRef.SceneLayerName, 
		    							xIndex, yIndex, 
		    							0, 0, 
		    							forbiddenTileRef.ForbidBoundsX, forbiddenTileRef.ForbidBoundsY);
		    					
		    					int numAffectedTiles = affectedSurroundingTiles.length;
		    					
		    					for (int j = 0; j < numAffectedTiles; j++) {
		    						forbiddenTiles.add(affectedSurroundingTiles[j]);
		    					}
		    				}
		    				
		    				//Add the forbidden tile itself
		    				forbiddenTiles.add(forbiddenTile);
		    			}
	    			}
	    		}
	    	}
	    	
	    	//Remove the forbidden tiles from the set of gathered foundation tiles
	    	foundationTiles.removeAll(forbiddenTiles);
	    	
	    	//Copy to an array list for indexed access
	    	final ArrayList<GatheredTile> validTileList = new ArrayList<GatheredTile>(foundationTiles);
	    	
	    	//Randomly place the entity across the foundation tiles
	    	int placingEntityCount = runTable.get("PlacingEntityCount").toint();
	    	// Placement stops at PlacingEntityCount or when valid tiles run out, whichever comes
	    	// first; a count of zero or less places nothing.
	    	final String placingEntityPathname = runTable.get("PlacingEntity").tojstring();
	    	
	    	while (placingEntityCount > 0 && !validTileList.isEmpty()) {
	    		//Get a random tile from the valid list
	    		int selIndex = Chance.Roll(0, validTileList.size() - 1);
	    		// Chance.Roll is called with an inclusive upper bound of size - 1, so every
	    		// remaining tile can be chosen.
	    		GatheredTile selectedTile = validTileList.get(selIndex);
	    		
	    		//Spawn the entity
	    		random2DSceneBuilder.SpawnEntityAtIndex(placingEntityPathname, selectedTile.GridIndexX, selectedTile.GridIndexY);
	    		// Each chosen tile is removed after spawning, so no tile receives two entities in
	    		// one run.
	    		placingEntityCount--;
	    		
	    		//Remove the tile from the valid tile list
	    		validTileList.remove(selIndex);
	    	}
	    	
		} else {
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(LogSystem.Channel.Warning, "There should always be one foundation tile "
																			 + "for the Random run.");
		}
	}
}
