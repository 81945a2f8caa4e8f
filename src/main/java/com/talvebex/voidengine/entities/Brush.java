package com.talvebex.voidengine.entities;

import com.talvebex.voidengine.mesh.Polygon;

import java.util.ArrayList;

/**
 * Brushes represent solid volumes within space.
 */
abstract public class Brush extends Entity
{
	/**
	 * Polygons that bound the solid volume.
	 */
	protected ArrayList<Polygon> faces;
	
}
