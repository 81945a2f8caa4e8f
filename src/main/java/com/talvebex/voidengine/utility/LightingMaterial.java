/*
 * Holds a material's four colors, emissivity and shininess; the constructor keeps the passed Color
 * references rather than copies.
 */
package com.talvebex.voidengine.utility;

public class LightingMaterial {

	public Color Diffuse;
	public Color Ambient;

	public Color Specular;

	public Color Emissive;

	/**
	 * The only constructor always overwrites these defaults.
	 */
	public float Emissivity = 0.0f;
	public float Shininess = 1.0f;

	public LightingMaterial(Color diffuse, Color ambient, Color specular,
			Color emissive, float emissivity, float shininess) {
		this.Diffuse = diffuse;
		this.Ambient = ambient;
		this.Specular = specular;
		this.Emissive = emissive;
		this.Emissivity = emissivity;
		this.Shininess = shininess;
	}

}
