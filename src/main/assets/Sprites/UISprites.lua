-- Sprites of the menus and the HUD. Placeholder art: one solid colour each.
-- Regions give the size in pixels (cm); textures are padded to powers of two.

BackgroundProfile = {
	Material = "IM:Textures:1:Textures/UI/BackgroundProfile.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 1280, Height = 720} },
}

BenetProfile = {
	Material = "IM:Textures:1:Textures/UI/BenetProfile.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 300, Height = 500} },
}

MenuButton = {
	Material = "IM:Textures:1:Textures/UI/MenuButton.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 256, Height = 64} },
}

Textbox = {
	Material = "IM:Textures:1:Textures/UI/Textbox.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 400, Height = 56} },
}

ToggleOn = {
	Material = "IM:Textures:1:Textures/UI/ToggleOn.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 220, Height = 56} },
}

ToggleOff = {
	Material = "IM:Textures:1:Textures/UI/ToggleOff.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 220, Height = 56} },
}

Title = {
	Material = "IM:Textures:1:Textures/UI/Title.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 400, Height = 100} },
}

EmeraldGameUI = {
	Material = "IM:Textures:1:Textures/UI/EmeraldGameUI.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 300, Height = 90} },
}

EmeraldProgressBarGameUI = {
	Material = "IM:Textures:1:Textures/UI/EmeraldProgressBarGameUI.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 200, Height = 20} },
}

TeleporterUI = {
	Material = "IM:Textures:1:Textures/UI/TeleporterUI.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 40, Height = 40} },
}

Defeat = {
	Material = "IM:Textures:1:Textures/UI/Defeat.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 600, Height = 200} },
}
