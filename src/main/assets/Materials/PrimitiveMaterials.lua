-- Untextured material for primitives (lines, points, flat quads); their vertex colours show.
VoidMaterial = {
	CommitedObjects = {
		{
			Name = "Primitive",
			DiffuseLMTable = {1.0, 1.0, 1.0, 1.0},
			AmbientLMTable = {1.0, 1.0, 1.0, 1.0},
			SpecularLMTable = {0.0, 0.0, 0.0, 1.0},
			EmissiveLMTable = {0.0, 0.0, 0.0, 1.0},
			Shininess = 0.0,
			Emissivity = 0.0,
			Shader = "Shaders/Default.glsl",
		},
	},
}
