/*
 * Builds a 2D scene step by step from the "Builder" table of a cached Lua script, doing one stage
 * per OnBuild call. The stages are a warm-up return, loading the script with optional quad tree
 * setup, spawning pre-build entities, one scene layer per call, and then completion. Progress
 * across calls lives in the boolean flags and sceneLayerIndex, so the stages always run in that
 * order. Grid layers get a GridSceneLayer cell grid and a list of placement runs, each built with
 * this builder so it can reach the public spawn, lookup and tile-gathering methods. Backdrop
 * layers spawn a single SceneBackdrop entity.
 */
package brivedor;

import com.talvebex.voidengine.VoidEngineCore;
import com.talvebex.voidengine.core_systems.LogSystem;
import com.talvebex.voidengine.core_systems.LogSystem.Channel;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.gameplay.SceneBuilder;
import com.talvebex.voidengine.math.MathHelper;
import com.talvebex.voidengine.utility.Chance;
import com.talvebex.voidengine.utility.SQT;

import gardaria.SceneBackdrop;

import java.lang.reflect.Array;
import java.util.HashMap;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;

public class Random2DSceneBuilder extends SceneBuilder {
	/**
	 * Base depth for spawned entities; each layer sits at ZOFFSET plus its layer index, so layer 2
	 * is at -8.
	 */
	private static final float ZOFFSET = -10.0f;

	private int sceneLayerCount = 0;
	private int sceneLayerIndex = 0;
	private int runIndex = 0;
	private boolean ranScript = false;
	private boolean firstBuildIteration = true;
	private boolean spawnedPreBuildEntities = false;

	private LuaValue apiScript;
	private LuaValue sceneLayerTables;

	protected HashMap<String, Integer> farSnapedEntites = new HashMap<String, Integer>();

	private GridSceneLayer currentGridSceneLayer;
	private HashMap<String, GridSceneLayer> gridSceneLayerMap;

	/**
	 * Shared transform for grid and backdrop spawns; its translation is set again before each use.
	 */
	private SQT sqtW = new SQT();

	/**
	 * Returns a progress fraction for the current stage: 0.1, 0.4, 0.6, 0.9 for each layer, and
	 * 1.0 once finished. After a caught error it also ends with Finished() and 1.0.
	 */
	@Override
	public float OnBuild(String scenePathname) {
		try {
			// The first call does no work and only clears the flag, so the script is loaded on the
			// second call.
			if (firstBuildIteration) {
				firstBuildIteration = false;
				return 0.1f;
			}

			if (!ranScript) {
				if (LogSystem.Enabled)
					VoidEngineCore.GetVoidCore().GetLogSystem()
							.Log(Channel.Info, "Random2DSceneBuilder", "Building scene " + scenePathname + "...");

				gridSceneLayerMap = new HashMap<String, GridSceneLayer>();
				// Every later setting is read from the script's "Builder" table, which stays in
				// apiScript for the following calls.
				apiScript = VoidEngineCore.GetVoidCore().GetLuaScriptModule().RunCacheScript(scenePathname).get("Builder");
				ranScript = true;
				sceneLayerTables = apiScript.get("SceneLayers");
				// Lua arrays are 1-based, which is why every layer lookup below uses
				// sceneLayerIndex + 1.
				sceneLayerCount = sceneLayerTables.len().toint();

				String sceneName = apiScript.get("SceneName").tojstring();
				scene.SetName(sceneName);

				// TreeType is optional; only the value 0 sets up the quad spatial tree and its
				// stop codes.
				if (!apiScript.get("TreeType").isnil()) {
					int treeType = apiScript.get("TreeType").toint();
					if (treeType == 0) {
						int minLeafSizeStopCode = apiScript.get("MinLeafSizeStopCode").toint();
						int minPolyCountStopCode = apiScript.get("MinPolyCountStopCode").toint();
						int minDetailAreaStopCode = apiScript.get("MinDetailAreaStopCode").toint();
						byte splitPlanesOrientation = apiScript.get("SplitPlanesOrientation").tobyte();
						scene.SetQuadSpatialTree(minLeafSizeStopCode, minPolyCountStopCode, minDetailAreaStopCode, splitPlanesOrientation);
					}
				}

				return .4f;
			}

			if (!spawnedPreBuildEntities) {
				SQT preBuildEntities = new SQT();
				// Each entry is a pair {count, entity path}; a missing table skips straight to
				// marking the stage done.
				LuaValue tblPreBuildEntities = apiScript.get("PreBuildEntitiesTable");

				if (!tblPreBuildEntities.isnil()) {
					int numPreBuildEntities = tblPreBuildEntities.getn().toint();
					for (int i = 0; i < numPreBuildEntities; i++) {
						// For an entry {3, "path"}, the inner loop creates three entities of that
						// path.
						int numSpawns = tblPreBuildEntities.get(i + 1).get(1).toint();
						String entityFilepath = tblPreBuildEntities.get(i + 1).get(2).tojstring();

						for (int j = 0; j < numSpawns; j++)
							scene.CreateSceneEntity(entityFilepath, preBuildEntities);  // preBuild entites always have an identity SQT
						// The scene is reset after each entry's batch of spawns, not after each
						// single entity.
						scene.Reset(true);
					}
				}

				spawnedPreBuildEntities = true;
				return 0.6f;
			}

			// iterate through scene layers
			if (sceneLayerIndex < sceneLayerCount) {
				// Each call builds exactly one layer and returns 0.9; once the index reaches the
				// count, the else branch finishes the build.
				String sceneLayerName = sceneLayerTables.get(sceneLayerIndex + 1).get("Name").tojstring();
				String sceneLayerType = sceneLayerTables.get(sceneLayerIndex + 1).get("Type").tojstring();
				if (LogSystem.Enabled)
					VoidEngineCore.GetVoidCore().GetLogSystem().Log(Channel.Info, "SceneBuilder", "Building scene layer... Index: " + sceneLayerIndex + " Name: " + sceneLayerName + " Type: " + sceneLayerType);

				// some things only exist within grid scene layers
				if (sceneLayerType.equalsIgnoreCase("Grid")) {
					// The number of placement runs comes from the length of the layer's Runs
					// array.
					int runCount = sceneLayerTables.get(sceneLayerIndex + 1).get("Runs").getn().toint();
					LuaValue runTables = sceneLayerTables.get(sceneLayerIndex + 1).get("Runs");

					// TileSize is given in centimetres and stored as metres, which
					// SpawnEntityAtIndex uses for world positions.
					float xCellSize = MathHelper.CentimetersToMeters(sceneLayerTables.get(sceneLayerIndex + 1).get("TileSize").get(1).tofloat());
					float yCellSize = MathHelper.CentimetersToMeters(sceneLayerTables.get(sceneLayerIndex + 1).get("TileSize").get(2).tofloat());
					int xTileCount = sceneLayerTables.get(sceneLayerIndex + 1).get("GridSize").get(1).toint();
					int yTileCount = sceneLayerTables.get(sceneLayerIndex + 1).get("GridSize").get(2).toint();

					// setup the scene tiles
					currentGridSceneLayer = new GridSceneLayer(sceneLayerName, sceneLayerIndex, xTileCount, yTileCount, xCellSize, yCellSize);
					// Layers are keyed by name, so a later layer with the same name replaces the
					// earlier entry in the map.
					gridSceneLayerMap.put(currentGridSceneLayer.Name, currentGridSceneLayer);

					// run the algorithm
					runIndex = 0;
					// All runs of one grid layer happen within this single OnBuild call, in array
					// order.
					while (runIndex < runCount) {
						// With no RunChance given, the run always happens.
						float runChance = 100.0f;
						if (!runTables.get(runIndex + 1).get("RunChance").isnil()) {
							runChance = runTables.get(runIndex + 1).get("RunChance").tofloat();
							float roll = Chance.Roll(0, 100);
							// The run is skipped when the roll reaches the chance; with RunChance
							// 30, a roll of 42 skips it and a roll of 12 runs it.
							if (roll >= runChance) {
								runIndex++;
								continue;
							}
						}

						// Algorithm names are compared without regard to case.
						String algorithmName = runTables.get(runIndex + 1).get("RunAlgorithm").tojstring();
						GridPlacer gridPlacer = null;

						if (algorithmName.equalsIgnoreCase("Path")) {
							if (LogSystem.Enabled)
								VoidEngineCore.GetVoidCore().GetLogSystem().Log(Channel.Info, "SceneBuilder", "Running 'Path' placment algorithm for scene grid layer " + sceneLayerName);

							gridPlacer = new PathRun(this);
						}
						if (algorithmName.equalsIgnoreCase("Random")) {
							if (LogSystem.Enabled)
								VoidEngineCore.GetVoidCore().GetLogSystem().Log(Channel.Info, "SceneBuilder", "Running 'Random' placment algorithm for scene grid layer " + sceneLayerName);

							gridPlacer = new RandomRun(this);
						}
						if (algorithmName.equalsIgnoreCase("FarSnap")) {
							if (LogSystem.Enabled)
								VoidEngineCore.GetVoidCore().GetLogSystem().Log(Channel.Info, "SceneBuilder", "Running 'FarSnap' placment algorithm for scene grid layer " + sceneLayerName);

							gridPlacer = new FarSnapRun(this);
						}
						if (algorithmName.equalsIgnoreCase("Cohesion")) {
							if (LogSystem.Enabled)
								VoidEngineCore.GetVoidCore().GetLogSystem().Log(Channel.Info, "SceneBuilder", "Running 'Cohesion' placment algorithm for scene grid layer " + sceneLayerName);

							gridPlacer = new CohesionRun(this);
						}

						// Each placer receives its own run table, so run-specific settings are
						// read there.
						gridPlacer.Run(runTables.get(runIndex + 1));
						runIndex++;
					}
				}
				// This is a separate check rather than an else; the two layer types differ, so at
				// most one branch runs.
				if (sceneLayerType.equalsIgnoreCase("Backdrop")) {
					String backdropSpritePathname = sceneLayerTables.get(sceneLayerIndex + 1).get("BackdropSprite").tojstring();
					float panSpeedRatio = sceneLayerTables.get(sceneLayerIndex + 1).get("PanSpeedRatio").tofloat();

					// For layer index 1 the backdrop is placed at the origin with Z = -9.
					sqtW.Translate.Set(0, 0, ZOFFSET + (sceneLayerIndex * 1));
					// The backdrop is created by class name and cast, then given its pan ratio and
					// sprite.
					SceneBackdrop sceneBackdrop = (SceneBackdrop) scene.CreateSceneEntity("gardaria.SceneBackdrop", sqtW);
					sceneBackdrop.SetPanRatio(panSpeedRatio);
					sceneBackdrop.SetBackdropSprite(backdropSpritePathname);
				}

				if (LogSystem.Enabled)
					VoidEngineCore.GetVoidCore().GetLogSystem().Log(Channel.Info, "SceneBuilder", "Scene layer complete.");

				// Advancing the index makes the next call build the following layer.
				sceneLayerIndex++;
				return 0.9f;
			} else {
				// complete
				if (LogSystem.Enabled)
					VoidEngineCore.GetVoidCore().GetLogSystem().Log(Channel.Info, "SceneBuilder", "Scene building complete.");

				Finished();
				return 1.0f;
			}
		} catch (LuaError e) {
			// A Lua error is logged and stops the engine, and control then falls through to the
			// completion code below.
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(Channel.Error, "SceneBuilder", " Fatal lua error: " + e.getMessage());
			e.printStackTrace();
			VoidEngineCore.GetVoidCore().Kill();
		} catch (RuntimeException e) {
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(Channel.Error, "SceneBuilder", " Fatal error: " + e.getMessage());
			e.printStackTrace();
			VoidEngineCore.GetVoidCore().Kill();
		}

		// This is reached only after a caught error, and it reports completion so the build does
		// not continue.
		if (LogSystem.Enabled)
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(Channel.Info, "SceneBuilder", "Scene building complete.");

		Finished();
		return 1.0f;
	}

	/**
	 * Returns the grid layer built most recently, or null before the first grid layer.
	 */
	public GridSceneLayer GetCurrentGridSceneLayer() {
		return currentGridSceneLayer;
	}

	/**
	 * Looks the layer up by name in the map filled while building; an unknown name gives null.
	 */
	public GridSceneLayer GetGridSceneLayerByName(String name) {
		return gridSceneLayerMap.get(name);
	}

	/**
	 * Always targets the current grid layer. Any entity already in the cell is released first, so
	 * each cell holds at most one entity.
	 */
	public Entity SpawnEntityAtIndex(String entityScript, int xIndex, int yIndex) {
		Entity currentResidentEntity = currentGridSceneLayer.CellGrid[xIndex][yIndex];
		if (currentResidentEntity != null)
			scene.ReleaseEntity(currentResidentEntity.ID, true);

		// Position is (index + centre offset) × cell size. On a 10-wide grid (offset -5) with 0.5
		// m cells, xIndex 7 gives (7 - 5) × 0.5 = 1.0 m.
		sqtW.Translate.Set((xIndex + currentGridSceneLayer.WorldCenterOffsetX) * currentGridSceneLayer.CellMeterSizeX, (yIndex + currentGridSceneLayer.WorldCenterOffsetY) * currentGridSceneLayer.CellMeterSizeY, ZOFFSET + (currentGridSceneLayer.SceneLayerIndex * 1));
		Entity newEntity = scene.CreateSceneEntity(entityScript, sqtW);
		// Recording the entity lets a later spawn at the same cell release it.
		currentGridSceneLayer.CellGrid[xIndex][yIndex] = newEntity;

		if (LogSystem.Enabled)
			VoidEngineCore.GetVoidCore().GetLogSystem().Log(Channel.Info, "SceneBuilder", "Entity '" + newEntity.GetName() + "' placed in scene grid layer '" + currentGridSceneLayer.Name + "' at coords X = " + xIndex + " : Y = " + yIndex);

		return newEntity;
	}

	// gathers the tiles of a layer around a sample point, leaving out the sample point and the inner mask area
	public GatheredTile[] GetSurroundingTiles(String gridSceneLayerName, int sampleCoordX, int sampleCoordY, int innerMaskX, int innerMaskY, int tileCountX, int tileCountY) {
		// The window is centred on the sample and clipped at the grid edges, and the result array
		// is sized from the clipped area. Example: a 3x3 window at (0,0) on a 10x10 grid clips one
		// column and one row, giving 2 × 2 = 4 cells, minus the sample, which leaves (0,1), (1,0)
		// and (1,1).
		int tileCountXLowBoundsOverflow = 0;
		int tileCountYLowBoundsOverflow = 0;
		int innerMaskXLowBoundsOverflow = 0;
		int innerMaskYLowBoundsOverflow = 0;

		int tileCountXHighBoundsOverflow = 0;
		int tileCountYHighBoundsOverflow = 0;
		int innerMaskXHighBoundsOverflow = 0;
		int innerMaskYHighBoundsOverflow = 0;

		// Odd counts give the window a single centre cell.
		if (tileCountX % 2 == 0 || tileCountY % 2 == 0) {
			throw new IllegalArgumentException("The tile count dimensions must be odd values");
		}
		// Only one dimension needs to exceed 1, so a 1x3 strip is allowed.
		if (tileCountX <= 1 && tileCountY <= 1) {
			throw new IllegalArgumentException("Both tile dimension counts must not be less than or equal to 1.");
		}

		// The mask must be both zero or both odd, so (0,0) and (3,1) pass but (0,3) throws.
		if ((innerMaskX % 2 == 0 || innerMaskY % 2 == 0) && (innerMaskX != 0 || innerMaskY != 0)) {
			throw new IllegalArgumentException("The inner mask dimensions must be odd values unless 0");
		}
		if (innerMaskX < 0 && innerMaskY < 0) {
			throw new IllegalArgumentException("Both inner mask dimension counts must not be less than 0.");
		}

		// The layer is chosen by name, which may differ from the current grid layer.
		GridSceneLayer gridSceneLayer = gridSceneLayerMap.get(gridSceneLayerName);

		// Half-width is floor(n / 2), so a width of 5 reaches 2 cells each way.
		int lowBoundX = (int) (sampleCoordX - (int) (MathHelper.Floor(tileCountX / 2.0f)));
		if (lowBoundX < 0) {
			// The overflow counts the columns cut off at the low edge, and they are taken off the
			// expected width below.
			tileCountXLowBoundsOverflow = -lowBoundX;
			lowBoundX = 0;
		}

		int lowBoundY = (int) (sampleCoordY - (int) (MathHelper.Floor(tileCountY / 2.0f)));
		if (lowBoundY < 0) {
			tileCountYLowBoundsOverflow = -lowBoundY;
			lowBoundY = 0;
		}

		int lowInnerMaskBoundX = (int) (sampleCoordX - (int) (MathHelper.Floor(innerMaskX / 2.0f)));
		if (lowInnerMaskBoundX < 0) {
			innerMaskXLowBoundsOverflow = -lowInnerMaskBoundX;
			lowInnerMaskBoundX = 0;
		}

		int lowInnerMaskBoundY = (int) (sampleCoordY - (int) (MathHelper.Floor(innerMaskY / 2.0f)));
		if (lowInnerMaskBoundY < 0) {
			innerMaskYLowBoundsOverflow = -lowInnerMaskBoundY;
			lowInnerMaskBoundY = 0;
		}

		// The highest valid index in each axis is the grid size minus one.
		int upperIndexCapX = gridSceneLayer.GridSizeX - 1;
		int upperIndexCapY = gridSceneLayer.GridSizeY - 1;

		int upperBoundX = (int) (sampleCoordX + (int) (MathHelper.Floor(tileCountX / 2.0f)));
		if (upperBoundX > upperIndexCapX) {
			tileCountXHighBoundsOverflow = upperBoundX - upperIndexCapX;
			upperBoundX = upperIndexCapX;
		}

		int upperBoundY = (int) (sampleCoordY + (int) (MathHelper.Floor(tileCountY / 2.0f)));
		if (upperBoundY > upperIndexCapY) {
			tileCountYHighBoundsOverflow = upperBoundY - upperIndexCapY;
			upperBoundY = upperIndexCapY;
		}

		int upperInnerMaskBoundX = (int) (sampleCoordX + (int) (MathHelper.Floor(innerMaskX / 2.0f)));
		if (upperInnerMaskBoundX > upperIndexCapX) {
			innerMaskXHighBoundsOverflow = upperInnerMaskBoundX - upperIndexCapX;
			upperInnerMaskBoundX = upperIndexCapX;
		}

		int upperInnerMaskBoundY = (int) (sampleCoordY + (int) (MathHelper.Floor(innerMaskY / 2.0f)));
		if (upperInnerMaskBoundY > upperIndexCapY) {
			innerMaskYHighBoundsOverflow = upperInnerMaskBoundY - upperIndexCapY;
			upperInnerMaskBoundY = upperIndexCapY;
		}

		// Despite its name, this is the clipped window area (width × height), not a perimeter.
		int tilePerimeter = ((tileCountX - (tileCountXHighBoundsOverflow + tileCountXLowBoundsOverflow)) * (tileCountY - (tileCountYHighBoundsOverflow + tileCountYLowBoundsOverflow)));
		// A zero mask gives area 0, because its bounds collapse onto the sample cell.
		int innerMaskTilePerimeter = ((innerMaskX - (innerMaskXHighBoundsOverflow + innerMaskXLowBoundsOverflow)) * (innerMaskY - (innerMaskYHighBoundsOverflow + innerMaskYLowBoundsOverflow)));

		GatheredTile[] surroundingEntities = null;

		if (innerMaskTilePerimeter == 0) {
			// With no mask, only the sample cell is left out.
			surroundingEntities = new GatheredTile[tilePerimeter - 1]; //subtract the sample tile
		} else {
			// A non-zero mask already covers the sample, so only the mask area is taken off. A 5x5
			// window with a 3x3 mask away from the edges gives 25 - 9 = 16.
			surroundingEntities = new GatheredTile[tilePerimeter - innerMaskTilePerimeter];
		}

		int surrEntitiesIndex = 0;

		for (int xIndex = lowBoundX; xIndex <= upperBoundX; xIndex++) {
			for (int yIndex = lowBoundY; yIndex <= upperBoundY; yIndex++) {
				if (xIndex == sampleCoordX && yIndex == sampleCoordY) {
					continue; // ignore the point we are sampling
				}

				if (!(xIndex <= upperInnerMaskBoundX && xIndex >= lowInnerMaskBoundX && yIndex <= upperInnerMaskBoundY && yIndex >= lowInnerMaskBoundY)) {
					// only tiles outside the inner mask are gathered
					surroundingEntities[surrEntitiesIndex] = new GatheredTile();
					// The gathered entity may be null when the cell is empty; the coordinates and
					// layer name are still stored.
					surroundingEntities[surrEntitiesIndex].GridEntity = gridSceneLayer.CellGrid[xIndex][yIndex];
					surroundingEntities[surrEntitiesIndex].GridIndexX = xIndex;
					surroundingEntities[surrEntitiesIndex].GridIndexY = yIndex;
					surroundingEntities[surrEntitiesIndex].SceneLayerName = gridSceneLayer.Name;
					surrEntitiesIndex++;
				}
			}
		}

		return surroundingEntities;
	}

	// class for the scene grid layer
	class GridSceneLayer {
		/**
		 * Centre offsets that shift grid indices so the grid sits roughly around the world origin.
		 */
		float WorldCenterOffsetX = 0;
		float WorldCenterOffsetY = 0;

		int GridSizeX;
		int GridSizeY;
		/**
		 * Indexed [x][y]; a null cell has no entity.
		 */
		Entity[][] CellGrid;
		String Name;
		int SceneLayerIndex;
		float CellMeterSizeX;
		float CellMeterSizeY;

		public GridSceneLayer(String name, int sceneLayerIndex, int gridSizeX, int gridSizeY, float cellMeterSizeX, float cellMeterSizeY) {
			this.GridSizeX = gridSizeX;
			this.GridSizeY = gridSizeY;

			int[] gridDimensions = new int[] { gridSizeX, gridSizeY };
			// Creates an Entity[gridSizeX][gridSizeY] whose cells all start as null.
			CellGrid = (Entity[][]) Array.newInstance(Entity.class, gridDimensions);
			this.Name = name;
			this.SceneLayerIndex = sceneLayerIndex;
			this.CellMeterSizeX = cellMeterSizeX;
			this.CellMeterSizeY = cellMeterSizeY;
			
			// Integer division happens before the value is stored as a float, so a size of 10
			// gives -5 and a size of 7 gives -3.
			WorldCenterOffsetX = -GridSizeX / 2;
			WorldCenterOffsetY = -GridSizeY / 2;
		}
	}
}
