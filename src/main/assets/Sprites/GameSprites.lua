-- Sprites of the game's entities. Placeholder art: one solid colour a sprite (and an animation
-- state), a 16x16 texture stretched to ForcedSize (cm).

Platform_Type1 = {
	Material = "IM:Textures:1:Textures/Game/Platform_Type1.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 16, Height = 16} },
	ForcedSize = {100, 100},
}

Platform_Type2 = {
	Material = "IM:Textures:1:Textures/Game/Platform_Type2.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 16, Height = 16} },
	ForcedSize = {100, 100},
}

Platform_Type3 = {
	Material = "IM:Textures:1:Textures/Game/Platform_Type3.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 16, Height = 16} },
	ForcedSize = {100, 100},
}

StartPlatform = {
	Material = "IM:Textures:1:Textures/Game/StartPlatform.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 16, Height = 16} },
	ForcedSize = {100, 100},
}

EndPlatform = {
	Material = "IM:Textures:1:Textures/Game/EndPlatform.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 16, Height = 16} },
	ForcedSize = {100, 100},
}

EndPlatformWarp = {
	Material = "IM:Textures:1:Textures/Game/EndPlatformWarp.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 16, Height = 16} },
	ForcedSize = {140, 140},
}

PlatformDischarge = {
	Material = "IM:Textures:1:Textures/Game/PlatformDischarge.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 16, Height = 16} },
	ForcedSize = {100, 100},
}

Guidance = {
	Material = "IM:Textures:1:Textures/Game/Guidance.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 16, Height = 16} },
	ForcedSize = {60, 20},
}

DatumModule = {
	Material = "IM:Textures:1:Textures/Game/DatumModule.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 16, Height = 16} },
	ForcedSize = {40, 40},
}

LifeHack = {
	Material = "IM:Textures:1:Textures/Game/LifeHack.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 16, Height = 16} },
	ForcedSize = {40, 40},
}

NarochBoots = {
	Material = "IM:Textures:1:Textures/Game/NarochBoots.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 16, Height = 16} },
	ForcedSize = {40, 40},
}

Teleporter = {
	Material = "IM:Textures:1:Textures/Game/Teleporter.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 16, Height = 16} },
	ForcedSize = {40, 40},
}

SentryPulse = {
	Material = "IM:Textures:1:Textures/Game/SentryPulse.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 16, Height = 16} },
	ForcedSize = {30, 30},
}

Backdrop = {
	Material = "IM:Textures:1:Textures/Game/Backdrop.png:Shader:Shaders/Default.glsl",
	Regions = { {X = 0, Y = 0, Width = 16, Height = 16} },
	ForcedSize = {1280, 720},
}

Benet = {
	Animated = true,
	{
		AnimationName = "Idle",
		AdvanceRate = 0.1,
		Loop = true,
		Cels = {
			{
				Material = "IM:Textures:1:Textures/Game/Benet_Idle.png:Shader:Shaders/Default.glsl",
				Regions = { {X = 0, Y = 0, Width = 16, Height = 16} },
				ForcedSize = {80, 80},
			},
		},
		Transitions = {"Run", "Sprint", "Jump", "Blowup"},
	},
	{
		AnimationName = "Run",
		AdvanceRate = 0.1,
		Loop = true,
		Cels = {
			{
				Material = "IM:Textures:1:Textures/Game/Benet_Run.png:Shader:Shaders/Default.glsl",
				Regions = { {X = 0, Y = 0, Width = 16, Height = 16} },
				ForcedSize = {80, 80},
			},
		},
		Transitions = {"Idle", "Sprint", "Jump", "Blowup"},
	},
	{
		AnimationName = "Sprint",
		AdvanceRate = 0.1,
		Loop = true,
		Cels = {
			{
				Material = "IM:Textures:1:Textures/Game/Benet_Sprint.png:Shader:Shaders/Default.glsl",
				Regions = { {X = 0, Y = 0, Width = 16, Height = 16} },
				ForcedSize = {80, 80},
			},
		},
		Transitions = {"Idle", "Run", "Jump", "Blowup"},
	},
	{
		AnimationName = "Jump",
		AdvanceRate = 0.1,
		Loop = true,
		Cels = {
			{
				Material = "IM:Textures:1:Textures/Game/Benet_Jump.png:Shader:Shaders/Default.glsl",
				Regions = { {X = 0, Y = 0, Width = 16, Height = 16} },
				ForcedSize = {80, 80},
			},
		},
		Transitions = {"Idle", "Run", "Sprint", "Blowup"},
	},
	{
		AnimationName = "Blowup",
		AdvanceRate = 0.1,
		Loop = false,
		Cels = {
			{
				Material = "IM:Textures:1:Textures/Game/Benet_Blowup.png:Shader:Shaders/Default.glsl",
				Regions = { {X = 0, Y = 0, Width = 16, Height = 16} },
				ForcedSize = {80, 80},
			},
		},
		Transitions = {"Idle", "Run", "Sprint", "Jump"},
	},
}

Sentry = {
	Animated = true,
	{
		AnimationName = "Idle",
		AdvanceRate = 0.1,
		Loop = true,
		Cels = {
			{
				Material = "IM:Textures:1:Textures/Game/Sentry_Idle.png:Shader:Shaders/Default.glsl",
				Regions = { {X = 0, Y = 0, Width = 16, Height = 16} },
				ForcedSize = {80, 80},
			},
		},
		Transitions = {},
	},
}
