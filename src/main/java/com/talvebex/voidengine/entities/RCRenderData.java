/*
 * Pairs vertex data with a material ID; the batch ID sums the material's hash, primitive mode and
 * vertex attribute flags.
 */
package com.talvebex.voidengine.entities;

import com.talvebex.voidengine.mesh.VertexArray;

import java.util.UUID;

public class RCRenderData
{
	public VertexArray Vertices;
	public UUID MaterialID;

	public int GetBatchID()
	{
		return MaterialID.hashCode() + Vertices.GetPrimitiveMode() + Vertices.GetVertexAttributeFlags();
	}
}
