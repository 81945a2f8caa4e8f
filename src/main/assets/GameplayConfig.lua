-- Tags and the tags each collides with.
TagTable = {
	Default = {},
	World = {},
	Player = {"Platforms", "EndPlatform", "Item", "Projectile"},
	Platforms = {"Player"},
	EndPlatform = {"Player"},
	Item = {"Player"},
	Projectile = {"Player"},
}

GameplayScripts = {
	"evrovik.ChampionDBSystem",
	"evrovik.DifficultySystem",
	"evrovik.GameTimer",
	"evrovik.HallOfFame",
	"evrovik.InventorySystem",
	"evrovik.ScoreSystem",
	"evrovik.SectorManager",
}

GSMStates = {
	"dranera.MainMenuState",
	"dranera.GameState",
	"dranera.VictoryCinematicState",
	"dranera.DefeatState",
	"dranera.EndGameState",
	"dranera.CreditsState",
}

InitialGSMState = "MainMenuState"
