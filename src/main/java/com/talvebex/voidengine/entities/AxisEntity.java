package com.talvebex.voidengine.entities;

import com.talvebex.voidengine.mesh.PrimitiveLine;
import com.talvebex.voidengine.utility.Color;

/**
 * Draws unit-coloured world axes from the origin, 10 units long: red x, green y, blue z.
 */
public class AxisEntity extends Entity
{
	public AxisEntity()
	{
		super.SetName("AxisEntity");
		
		PrimitiveLine lines = super.UseLinePrimitives("WorldAxis");
		// Three lines of two vertices each, with position and colour attributes (flags 9).
		lines.AddLines(6, 9);
		lines.InsertLine(0, 0, 0, 0, 10, 0, 0, Color.RED);
		lines.InsertLine(1, 0, 0, 0, 0, 10, 0, Color.GREEN);
		lines.InsertLine(2, 0, 0, 0, 0, 0, 10, Color.BLUE);
	}
}
