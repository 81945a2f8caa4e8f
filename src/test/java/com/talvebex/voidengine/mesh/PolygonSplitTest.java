/*
 * Plain math tests that run without a device. One normalizes a plane and checks it still passes
 * through the same points. The other cuts a 2 by 2 square with the plane x = 1 and checks each
 * half's vertices lie on its own side.
 */
package com.talvebex.voidengine.mesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvebex.voidengine.math.Plane;
import com.talvebex.voidengine.math.Vector3;
import com.talvebex.voidengine.utility.TwoReturnValues;

import org.junit.Test;

public class PolygonSplitTest {

	@Test
	public void NormalizingAPlaneKeepsItWhereItWas() {
		// 2y - 4 = 0 is the plane y = 2.
		Plane plane = new Plane(0.0f, 2.0f, 0.0f, 4.0f);
		plane.Normalize();
		// Dividing all four values by the normal's length, 2, gives normal (0, 1, 0) and distance
		// 2. The point (5, 2, 0) therefore still classifies as on the plane.
		assertEquals(2.0f, plane.GetPlaneDistanceFromOrigin(), 0.0001f);
		assertEquals(Plane.CLASSIFY_ONPLANE, plane.ClassifyPosition(new Vector3(5.0f, 2.0f, 0.0f)));
	}

	@Test
	public void SplittingASquareAcrossAPlaneGivesAHalfOnEachSide() {
		Polygon square = new Polygon();
		square.AddVertex(4, 0);
		// Corners run counter-clockwise in the z = 0 plane, each with normal +z, and the square
		// spans 0 to 2 on x and y.
		float[][] corners = { { 0, 0 }, { 2, 0 }, { 2, 2 }, { 0, 2 } };
		for (int i = 0; i < 4; i++) {
			MetaVertex vertex = new MetaVertex();
			vertex.Position.Set(corners[i][0], corners[i][1], 0.0f);
			vertex.Normal.Set(0.0f, 0.0f, 1.0f);
			square.InsertVertex(i, vertex);
		}

		// By the convention above, (1, 0, 0, 1) is the plane x = 1, through the middle of the
		// square.
		TwoReturnValues<Polygon, Polygon> halves = square.Split(new Plane(1.0f, 0.0f, 0.0f, 1.0f));

		Polygon front = halves.First, back = halves.Second;
		assertEquals(4, front.GetVertexCount());
		// Each half keeps two corners and gains two cut points, for example the front half has
		// (1,0), (2,0), (2,2) and (1,2).
		assertEquals(4, back.GetVertexCount());
		for (int i = 0; i < 4; i++) {
			// The tolerance allows for float error at the cut points. The front half is the x ≥ 1
			// side.
			assertTrue(front.GetVertex(i).Position.X >= 1.0f - 0.0001f);
			assertTrue(back.GetVertex(i).Position.X <= 1.0f + 0.0001f);
		}
	}
}
