-- Sector 2, built by brivedor.Random2DSceneBuilder: one layer a table, built in order; a
-- layer's index sets its depth. Entities are named by class; tiles by the names the entities give
-- themselves.
Builder = {
	SceneName = "Sector-02",
	-- A quad tree splitting the XY plane, into leaves no smaller than 4 m.
	TreeType = 0,
	MinLeafSizeStopCode = 4,
	MinPolyCountStopCode = -1,
	MinDetailAreaStopCode = -1,
	SplitPlanesOrientation = 1,
	SceneLayers = {
		{
			Name = "Backdrop",
			Type = "Backdrop",
			BackdropSprite = "Backdrop:Sprites/GameSprites.lua",
			PanSpeedRatio = 0.02,
		},
		{
			Name = "Platforms",
			Type = "Grid",
			TileSize = {100, 100},
			GridSize = {16, 10},
			Runs = {
				{
					RunAlgorithm = "Path",
					PlacingEntity = "gardaria.Platform_Type1",
					CellStartIndex = "Random",
					PrimaryPathTileCount = 24,
					PrimaryPathTurn = 25,
					PrimaryPathRight = 40, PrimaryPathUp = 20, PrimaryPathLeft = 20, PrimaryPathDown = 20,
					PrimaryPathDeviation = 12,
					SubPathTileCountRange = {2, 5},
					SubPathTurn = 30,
					SubPathRight = 25, SubPathUp = 25, SubPathLeft = 25, SubPathDown = 25,
					SubPathDeviation = 5,
					OverrideCollidedTiles = false,
				},
				{
					RunAlgorithm = "FarSnap",
					PlacingEntity = "gardaria.StartPlatform",
					PlacingEntityCount = 1,
					FoundationTiles = { {TileEntityName = "Platform_Type1", SceneLayerName = "Platforms"} },
					FarSnapMethod = "GridBound",
					FarSnaps = {"Left", "Right", "Up", "Down"},
				},
				{
					RunAlgorithm = "FarSnap",
					PlacingEntity = "gardaria.EndPlatform",
					PlacingEntityCount = 1,
					FoundationTiles = { {TileEntityName = "Platform_Type1", SceneLayerName = "Platforms"} },
					FarSnapMethod = "GridBound",
					FarSnaps = {"Left", "Right", "Up", "Down"},
					FarSnapAvoids = {"StartPlatform"},
				},
				{
					RunAlgorithm = "Random",
					PlacingEntity = "gardaria.Platform_Type2",
					PlacingEntityCount = 3,
					FoundationTiles = { {TileEntityName = "Platform_Type1", SceneLayerName = "Platforms"} },
					ForbiddenTiles = {
						{TileEntityName = "StartPlatform", SceneLayerName = "Platforms"},
						{TileEntityName = "EndPlatform", SceneLayerName = "Platforms"},
					},
					ForbidBoundsX = 3, ForbidBoundsY = 3,
				},
				{
					RunAlgorithm = "Random",
					RunChance = 80,
					PlacingEntity = "gardaria.Platform_Type3",
					PlacingEntityCount = 2,
					FoundationTiles = { {TileEntityName = "Platform_Type1", SceneLayerName = "Platforms"} },
					ForbiddenTiles = {
						{TileEntityName = "StartPlatform", SceneLayerName = "Platforms"},
						{TileEntityName = "EndPlatform", SceneLayerName = "Platforms"},
					},
					ForbidBoundsX = 3, ForbidBoundsY = 3,
				},
			},
		},
		{
			Name = "Items",
			Type = "Grid",
			TileSize = {100, 100},
			GridSize = {16, 10},
			Runs = {
				{
					RunAlgorithm = "Random",
					PlacingEntity = "gardaria.DatumModule",
					PlacingEntityCount = 3,
					FoundationTiles = { {TileEntityName = "Platform_Type1", SceneLayerName = "Platforms"} },
					ForbiddenTiles = {
						{TileEntityName = "StartPlatform", SceneLayerName = "Platforms"},
						{TileEntityName = "EndPlatform", SceneLayerName = "Platforms"},
					},
					ForbidBoundsX = 3, ForbidBoundsY = 3,
				},
				{
					RunAlgorithm = "Random",
					PlacingEntity = "gardaria.LifeHack",
					PlacingEntityCount = 1,
					FoundationTiles = { {TileEntityName = "Platform_Type3", SceneLayerName = "Platforms"} },
					ForbiddenTiles = {
						{TileEntityName = "StartPlatform", SceneLayerName = "Platforms"},
						{TileEntityName = "EndPlatform", SceneLayerName = "Platforms"},
					},
					ForbidBoundsX = 3, ForbidBoundsY = 3,
				},
				{
					RunAlgorithm = "Random",
					PlacingEntity = "gardaria.NarochBoots",
					PlacingEntityCount = 1,
					FoundationTiles = { {TileEntityName = "Platform_Type2", SceneLayerName = "Platforms"} },
					ForbiddenTiles = {
						{TileEntityName = "StartPlatform", SceneLayerName = "Platforms"},
						{TileEntityName = "EndPlatform", SceneLayerName = "Platforms"},
					},
					ForbidBoundsX = 3, ForbidBoundsY = 3,
				},
				{
					RunAlgorithm = "Random",
					RunChance = 50,
					PlacingEntity = "gardaria.Teleporter",
					PlacingEntityCount = 1,
					FoundationTiles = { {TileEntityName = "Platform_Type1", SceneLayerName = "Platforms"} },
					ForbiddenTiles = {
						{TileEntityName = "StartPlatform", SceneLayerName = "Platforms"},
						{TileEntityName = "EndPlatform", SceneLayerName = "Platforms"},
					},
					ForbidBoundsX = 3, ForbidBoundsY = 3,
				},
			},
		},
		{
			Name = "Player",
			Type = "Grid",
			TileSize = {100, 100},
			GridSize = {16, 10},
			Runs = {
				{
					RunAlgorithm = "FarSnap",
					PlacingEntity = "gardaria.Benet",
					PlacingEntityCount = 1,
					FoundationTiles = { {TileEntityName = "StartPlatform", SceneLayerName = "Platforms"} },
					FarSnapMethod = "GridBound",
					FarSnaps = {"Left", "Right", "Up", "Down"},
				},
			},
		},
		{
			Name = "Sentries",
			Type = "Grid",
			TileSize = {100, 100},
			GridSize = {16, 10},
			Runs = {
				{
					RunAlgorithm = "Cohesion",
					PlacingEntity = "gardaria.Sentry",
					PlacingEntityCount = 2,
					LeadingEntities = {
						{TileEntityName = "Platform_Type1", SceneLayerName = "Platforms", SeperationBound = {1, 1}, SeperationThickness = {1, 1}},
					},
					AvoidEntities = {
						{TileEntityName = "StartPlatform", SceneLayerName = "Platforms", AvoidanceBound = {3, 3}},
					},
				},
			},
		},
	},
}
