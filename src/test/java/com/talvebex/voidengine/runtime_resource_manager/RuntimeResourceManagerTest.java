/*
 * Checks two registrations through the runtime resource manager. A one-subset mesh file written to
 * a temporary folder is loaded, and its indexed triangles come back expanded in index order. A
 * texture whose image does not exist is expected to give null instead of an entry.
 */
package com.talvebex.voidengine.runtime_resource_manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talvebex.voidengine.Device;
import com.talvebex.voidengine.mesh.VertexArray;
import com.talvebex.voidengine.mesh.VoidMesh;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RuntimeResourceManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void AVmhMeshLoadsItsTrianglesInIndexOrder() throws Exception {
		Device.Launch().Frames(2);
		File vmh = folder.newFile("Quad.vmh");
		// One subset: four vertices (position, normal, uv) and two triangles.
		Files.write(vmh.toPath(), ("Quad 1\nSubset 4\n"
				+ "0 0 0 0 0 1 0 0\n1 0 0 0 0 1 1 0\n1 1 0 0 0 1 1 1\n0 1 0 0 0 1 0 1\n"
				+ "6\n0 1 2 0 2 3\n").getBytes("UTF-8"));

		// The mesh is registered by its full file path in the temporary folder.
		VoidMesh mesh = Device.Core().GetRuntimeResourceManager().RegisterMesh(vmh.getPath());

		assertEquals(1, mesh.GetSubsetCount());
		VertexArray triangles = mesh.GetVerticesFromSubset(0);
		// The subset comes back with one vertex per index, six in all, instead of the four shared
		// ones.
		assertEquals(6, triangles.GetVertexCount());
		// Indices 0 1 2 give (0,0,0), (1,0,0), (1,1,0), and indices 0 2 3 give (0,0,0), (1,1,0),
		// (0,1,0). A delta of 0 demands the exact values from the file.
		assertArrayEquals(new float[] { 0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1, 0, 0, 1, 0 }, triangles.GetPositions(), 0.0f);
		// Texture coordinates of channel 0 follow the same index order. The normals are not
		// checked.
		assertArrayEquals(new float[] { 0, 0, 1, 0, 1, 1, 0, 0, 1, 1, 0, 1 }, triangles.GetTexCoords(0), 0.0f);
	}

	@Test
	public void ATextureWhoseImageIsMissingIsNotRegistered() {
		Device.Launch().Frames(2);
		// Null is the expected result here, with no exception.
		assertNull(Device.Core().GetRuntimeResourceManager().RegisterTexture("Textures/Missing.png"));
	}
}
