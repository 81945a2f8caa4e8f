package dranera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talvebex.voidengine.Device;
import com.talvebex.voidengine.core_systems.DebugSystem;
import com.talvebex.voidengine.core_systems.collision_system.CollisionWorld;
import com.talvebex.voidengine.core_systems.user_interface_system.UserInterfaceSystem;
import com.talvebex.voidengine.entities.AxisEntity;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.mesh.VertexArray;
import com.talvebex.voidengine.runtime_resource_manager.GLSLProgram;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The rendering and debug options of void.cfg. This class runs on a package of its own whose
 * void.cfg turns them all on (the build's options package), in a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class VoidConfigOptionsTest {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	private static DebugSystem Debug() {
		return Device.Core().GetDebugSystem();
	}

	@Test
	public void TheProgrammablePipelineDrawsWithTheMaterialsProgram() {
		Device.Launch(storage.getRoot().toPath()).Frames(2);
		assertTrue(Device.Core().GetRenderModule().UsingShaders());
		GLSLProgram program = Device.Core().GetRuntimeResourceManager().GetActiveShaderProgram();
		assertNotNull(program);
		assertEquals("Shaders/Default.glsl", program.GetRRMHandle());
	}

	@Test
	public void TheFramesOfEachSecondShowOnScreen() {
		Device device = Device.Launch(storage.getRoot().toPath());
		// Seventy frames is more than one full second of sixty, so at least one count has been
		// shown by then.
		device.Frames(70);
		UserInterfaceSystem debugUI = Device.Field(Debug(), "debugUI");
		String fps = debugUI.GetShowingMenu().GetElementGroup("StatusGroup").GetTextElement(0).GetText().ToJString();
		// Sixty frames a second of game time, counted from the frame after the count was shown.
		assertTrue(fps, fps.matches("FPS:6[0-2]"));
	}

	@Test
	public void TheWorldOriginIsDrawnAsThreeAxes() {
		Device.Launch(storage.getRoot().toPath()).Frames(2);
		AxisEntity axes = Device.Field(Debug(), "axisEntity");
		assertNotNull(axes);
		VertexArray lines = axes.GetRenderComponent().GetRenderData().get(0).Vertices;
		// Each vertex has three floats and each line has two vertices, so line k's end starts at
		// 6k+3. Adding k picks that line's own axis, which gives 3, 10 and 17.
		float[] positions = lines.GetPositions();
		// The second vertex of each line is its end, 10 units out along x, y and z.
		assertEquals(10.0f, positions[3], 0.0f);
		assertEquals(10.0f, positions[10], 0.0f);
		assertEquals(10.0f, positions[17], 0.0f);
	}

	@Test
	public void TheCollisionWorldAndTheSpatialTreeAreDrawnInASector() {
		// Clearing the log first means only lines from this game are searched.
		ShadowLog.clear();
		Play.NewGame(storage.getRoot().toPath(), "Dash").Frames(2);
		CollisionWorld world = Device.Field(Device.Core().GetCollisionSystem(), "collisionWorld");
		assertTrue(world.IsDrawingMidPhase());
		assertTrue(world.IsDrawingNarrowPhase());
		// Mid-phase bounds get a display the first time they are drawn.
		for (Entity platform : Play.Tagged("Platforms"))
			assertTrue(platform.GetBounds().HasRenderComponent());
		assertTrue(Play.Benet().GetBounds().HasRenderComponent());

		// At least one visible-leaves line must have been logged.
		assertFalse(ShadowLog.getLogsForTag("VoidEngine").stream()
				.filter(log -> log.msg.startsWith("[Spatial Partition Tree] Visible leaves: ")).findAny().isEmpty());
	}

	@Test
	public void TheBoundsOfTheMenusElementsAreDrawn() {
		Device device = Device.Launch(storage.getRoot().toPath());
		device.Frames(2);
		assertTrue(Device.FindButton(device.ShowingMenu(), "START").GetBounds().HasRenderComponent());
	}
}
