/*
 * Appends two position-only vertex arrays, six floats and then three. It checks that the position
 * buffer holds all nine floats, 1 to 9, in append order, and that the vertex count is 3, which is
 * three floats per vertex.
 */
package com.talvebex.voidengine.mesh;

import static org.junit.Assert.assertEquals;

import android.opengl.GLES10;

import com.talvebex.voidengine.Device;

import java.nio.FloatBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerticesTest {

	@Test
	public void AddVerticesAppendsThroughTheNativeLibrary() {
		// The engine is started before any Vertices object is built.
		Device.Launch();
		Vertices vertices = new Vertices(GLES10.GL_TRIANGLES);
		float[] first = { 1, 2, 3, 4, 5, 6 };
		float[] second = { 7, 8, 9 };
		vertices.AddVertices(new VertexArray(GLES10.GL_TRIANGLES, first, null, null, null, null, null));
		vertices.AddVertices(new VertexArray(GLES10.GL_TRIANGLES, second, null, null, null, null, null));

		FloatBuffer positions = vertices.GetPositionsBuffer();
		assertEquals(3, vertices.GetVertexCount());
		assertEquals(9, positions.limit());
		for (int i = 0; i < 9; i++)
			assertEquals(i + 1, positions.get(i), 0.0f);
	}
}
