-- Slides of the end-of-session cinematic (dranera/EndGameState). Placeholder art: one solid
-- colour a slide, stretched over the 1280x720 screen.

EGC_BenetInsideHoldingModule = {
	Material = "IM:Textures:1:Textures/Slides/EGC_BenetInsideHoldingModule.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 64, Height = 64} },
	ForcedSize = {1280, 720},
}

EGC_BenetVanish = {
	Material = "IM:Textures:1:Textures/Slides/EGC_BenetVanish.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 64, Height = 64} },
	ForcedSize = {1280, 720},
}

EGC_BenetExtraction_HelmPause = {
	Material = "IM:Textures:1:Textures/Slides/EGC_BenetExtraction_HelmPause.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 64, Height = 64} },
	ForcedSize = {1280, 720},
}

EGC_BenetExtraction = {
	Material = "IM:Textures:1:Textures/Slides/EGC_BenetExtraction.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 64, Height = 64} },
	ForcedSize = {1280, 720},
}

EGC_BenetExtraction_RondevuPause = {
	Material = "IM:Textures:1:Textures/Slides/EGC_BenetExtraction_RondevuPause.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 64, Height = 64} },
	ForcedSize = {1280, 720},
}
