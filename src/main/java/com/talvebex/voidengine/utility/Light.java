/*
 * Abstract base that only holds four public, mutable light colors, each built as Color(1, 1, 1,
 * 1).
 */
package com.talvebex.voidengine.utility;

public abstract class Light {

	public Color diffuse = new Color(1.0f, 1.0f, 1.0f, 1.0f);
	public Color ambient = new Color(1.0f, 1.0f, 1.0f, 1.0f);
	public Color specular = new Color(1.0f, 1.0f, 1.0f, 1.0f);
	public Color emissive = new Color(1.0f, 1.0f, 1.0f, 1.0f);

}
