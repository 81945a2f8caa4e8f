package brivedor;

import com.talvebex.voidengine.utility.Chance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.luaj.vm2.LuaValue;

public class CohesionRun extends GridPlacer
{	
	/**
	 * Keyed by tile name, so a later entry with the same name replaces an earlier one.
	 */
	HashMap<String, LeadingTileReference> leadingTileReferenceMap = new HashMap<String, LeadingTileReference>();
	HashMap<String, AvoidTileReference> avoidTileReferenceMap = new HashMap<String, AvoidTileReference>();

	public CohesionRun(Random2DSceneBuilder random2dSceneBuilder) 
	{
		super(random2dSceneBuilder);
	}

	@Override
	public void Run(LuaValue runTable) 
	{
		// lets get our references from the table
		// first get the list of entities the proposed tiles are leading to
		LuaValue leadingEntitiesTable = runTable.get("LeadingEntities");
		// getn counts only the array part of the Lua table, and Lua indices start at 1, hence i +
		// 1 below.
		int numLeadingEntities = leadingEntitiesTable.getn().toint();
		int i;
		for(i = 0; i < numLeadingEntities; ++i)
		{
			LeadingTileReference ltr = new LeadingTileReference();
			ltr.TileEntityName = leadingEntitiesTable.get(i + 1).get("TileEntityName").tojstring();
			ltr.SceneLayerName = leadingEntitiesTable.get(i + 1).get("SceneLayerName").tojstring();
			ltr.SeperationBoundX = leadingEntitiesTable.get(i + 1).get("SeperationBound").get(1).toint();
			ltr.SeperationBoundY = leadingEntitiesTable.get(i + 1).get("SeperationBound").get(2).toint();
			ltr.SeperationThicknessX = leadingEntitiesTable.get(i + 1).get("SeperationThickness").get(1).toint();
			ltr.SeperationThicknessY = leadingEntitiesTable.get(i + 1).get("SeperationThickness").get(2).toint();
			leadingTileReferenceMap.put(ltr.TileEntityName, ltr);
		}
		
		// now get a list of the entities that the proposed tiles should avoid
		LuaValue avoidEntitiesTable = runTable.get("AvoidEntities");
		int numAvoidEntities = avoidEntitiesTable.getn().toint();
		for(i = 0; i < numAvoidEntities; ++i)
		{
			AvoidTileReference atr = new AvoidTileReference();
			atr.TileEntityName = avoidEntitiesTable.get(i + 1).get("TileEntityName").tojstring();
			atr.SceneLayerName = avoidEntitiesTable.get(i + 1).get("SceneLayerName").tojstring();
			atr.AvoidanceBoundX = avoidEntitiesTable.get(i + 1).get("AvoidanceBound").get(1).toint();
			atr.AvoidanceBoundY = avoidEntitiesTable.get(i + 1).get("AvoidanceBound").get(2).toint();	
			avoidTileReferenceMap.put(atr.TileEntityName, atr);
		}
		
		// now that we have our tile references, lets gather all the leading entity tiles
		ArrayList<GatheredTile> leadingTiles = new ArrayList<GatheredTile>();
		// Every cell of the layer is scanned, so the cost grows with grid size times the number of
		// references.
		for(LeadingTileReference leadingTileRef : leadingTileReferenceMap.values())
		{
			Random2DSceneBuilder.GridSceneLayer sceneLayerRef = random2DSceneBuilder.GetGridSceneLayerByName(leadingTileRef.SceneLayerName);
			for(int xIndex = 0; xIndex < sceneLayerRef.GridSizeX; ++xIndex)
			{
				for(int yIndex = 0; yIndex < sceneLayerRef.GridSizeY; ++yIndex)
				{
					if(sceneLayerRef.CellGrid[xIndex][yIndex] != null && sceneLayerRef.CellGrid[xIndex][yIndex].GetName().equals(leadingTileRef.TileEntityName))
					{
						GatheredTile leadingTile = new GatheredTile();
						leadingTile.GridEntity = sceneLayerRef.CellGrid[xIndex][yIndex];
						leadingTile.GridIndexX = xIndex;
						leadingTile.GridIndexY = yIndex;
						leadingTile.SceneLayerName = leadingTileRef.SceneLayerName;
						leadingTiles.add(leadingTile);
					}
				}
			}
		}
		
		// now gather all of the tiles we should avoid
		ArrayList<GatheredTile> avoidTiles = new ArrayList<GatheredTile>();
		for(AvoidTileReference avoidTileRef : avoidTileReferenceMap.values())
		{
			Random2DSceneBuilder.GridSceneLayer sceneLayerRef = random2DSceneBuilder.GetGridSceneLayerByName(avoidTileRef.SceneLayerName);
			for(int xIndex = 0; xIndex < sceneLayerRef.GridSizeX; ++xIndex)
			{
				for(int yIndex = 0; yIndex < sceneLayerRef.GridSizeY; ++yIndex)
				{
					if(sceneLayerRef.CellGrid[xIndex][yIndex] != null && sceneLayerRef.CellGrid[xIndex][yIndex].GetName().equals(avoidTileRef.TileEntityName))
					{
						GatheredTile avoidTile = new GatheredTile();
						avoidTile.GridEntity = sceneLayerRef.CellGrid[xIndex][yIndex];
						avoidTile.GridIndexX = xIndex;
						avoidTile.GridIndexY = yIndex;
						avoidTile.SceneLayerName = avoidTileRef.SceneLayerName;
						avoidTiles.add(avoidTile);
					}
				}
			}
		}
		
		// with our leading and avoid tiles gathered, lets gather the rejected tile ids around them
		HashSet<GatheredTile> rejectedTiles = new HashSet<GatheredTile>();
		for(GatheredTile leadingTile : leadingTiles)
		{
			// Lookup by entity name works because tiles were gathered only when their name matched
			// a key of this map.
			LeadingTileReference leadingTileReference = leadingTileReferenceMap.get(leadingTile.GridEntity.GetName());
			// A bound of b becomes a 2b+1 wide window, so b = 2 gives 5 cells across centred on
			// the tile, assuming GetSurroundingTiles centres its window.
			int seperationBoundX = leadingTileReference.SeperationBoundX * 2 + 1;
			int seperationBoundY = leadingTileReference.SeperationBoundY * 2 + 1;
			// The leading tile's own neighbourhood is rejected, so placements keep at least the
			// separation bound away from it.
			GatheredTile[] surroundingTiles = random2DSceneBuilder.GetSurroundingTiles(leadingTile.SceneLayerName, leadingTile.GridIndexX, leadingTile.GridIndexY, 0, 0, seperationBoundX, seperationBoundY);
			for(GatheredTile surroundingTile : surroundingTiles)
			{
				rejectedTiles.add(surroundingTile);
			}
		}
		
		// add all of our rejected tiles from our avoidances
		for(GatheredTile avoidTile : avoidTiles)
		{
			AvoidTileReference avoidTileReference = avoidTileReferenceMap.get(avoidTile.GridEntity.GetName());
			// The same 2b+1 widening as for leading tiles, so an avoidance bound of 1 rejects a
			// 3x3 block.
			int seperationBoundX = avoidTileReference.AvoidanceBoundX * 2 + 1;
			int seperationBoundY = avoidTileReference.AvoidanceBoundY * 2 + 1;
			GatheredTile[] surroundingTiles = random2DSceneBuilder.GetSurroundingTiles(avoidTile.SceneLayerName, avoidTile.GridIndexX, avoidTile.GridIndexY, 0, 0, seperationBoundX, seperationBoundY);
			for(GatheredTile surroundingTile : surroundingTiles)
			{
				rejectedTiles.add(surroundingTile);
			}		
		}
		
		// with our rejected tiles gathered, lets make a list of all the tiles (and their ids) that fill the leading tiles' perimeter
		HashSet<GatheredTile> allTiles = new HashSet<GatheredTile>();
		for(GatheredTile leadingTile : leadingTiles)
		{
			LeadingTileReference leadingTileReference = leadingTileReferenceMap.get(leadingTile.GridEntity.GetName());
			int seperationBoundX = leadingTileReference.SeperationBoundX * 2 + 1;
			int seperationBoundY = leadingTileReference.SeperationBoundY * 2 + 1;
			// The query window is the rejected window plus the thickness plus 1, e.g. bound 1 and
			// thickness 2 give 3 + 2 + 1 = 6.
			int queryPerimeterX = leadingTileReference.SeperationThicknessX + seperationBoundX + 1;
			int queryPerimeterY = leadingTileReference.SeperationThicknessY + seperationBoundY + 1;
			GatheredTile[] surroundingTiles = random2DSceneBuilder.GetSurroundingTiles(leadingTile.SceneLayerName, leadingTile.GridIndexX, leadingTile.GridIndexY, 0, 0, queryPerimeterX, queryPerimeterY);
			for(GatheredTile surroundingTile : surroundingTiles)
			{
				allTiles.add(surroundingTile);
			}	
		}
		
		// we have all of the acceptable tiles, we should be able to get all the acceptable stuff we can place there
		allTiles.removeAll(rejectedTiles);
		
		// that should be it for the general run logic, let place stuff now then
		ArrayList<GatheredTile> validTiles = new ArrayList<GatheredTile>(allTiles);
		
		String strPlacingEntity = runTable.get("PlacingEntity").tojstring();
		int placingEntityCount = runTable.get("PlacingEntityCount").toint();
		// i only advances on a placement, and the loop stops early once no valid tiles are left,
		// so fewer than PlacingEntityCount may spawn.
		for( i = 0; i < placingEntityCount;)
		{
			if(validTiles.isEmpty() == true)
			{
				break;
			}
			
			// coords preparation
			int placingCoordIndex = Chance.Roll(0, validTiles.size() - 1);
			GatheredTile placingTile = validTiles.get(placingCoordIndex);
			// Removing the chosen tile prevents two entities from being spawned on the same cell.
			validTiles.remove(placingCoordIndex);
			
			// spawn the entity
			random2DSceneBuilder.SpawnEntityAtIndex(strPlacingEntity, placingTile.GridIndexX, placingTile.GridIndexY);
			
			++i;
		}
	}
}
