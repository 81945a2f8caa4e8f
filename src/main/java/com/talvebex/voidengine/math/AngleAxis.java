/*
 * Angle-and-axis rotation holder; defaults to angle zero about +Z.
 */
package com.talvebex.voidengine.math;

public class AngleAxis {
	public float	Angle	= 0f;
	public Vector3	Axis	= new Vector3( 0f, 0f, 1f );

	AngleAxis() {
		// Nothing to initialize.
	}
}
