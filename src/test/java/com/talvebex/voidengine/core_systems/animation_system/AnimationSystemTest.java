/*
 * Checks that a skeleton definition parsed from a Lua file gives its second state a blend tree
 * rooted in a lerp node. It then checks that crossfades on the registered skeleton change the root
 * joint only when the action name is known. A crossfade to an unknown name must leave the pose
 * Idle produced, with root Y at 0, and "Raise" must end with root Y at 2.
 */
package com.talvebex.voidengine.core_systems.animation_system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvebex.voidengine.Device;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationSystemTest {

	@Test
	public void ACrossfadeBlendsIntoTheParsedTreeOfAnActionAndSkipsAnUnknownOne() throws Exception {
		Device device = Device.Launch();
		device.Frames(2);
		AnimationDefinitionData data = new AnimationDefinitionParser().Parse("TestSkeleton.lua");
		// States index 1 is the state whose action is expected to blend through a LerpNode at the
		// top of its tree.
		assertTrue(data.ASM.States[1].Action.BinaryBlendTree.RootOperatorNode instanceof LerpNode);

		AnimationSystem animation = Device.Core().GetAnimationSystem();
		UUID skeleton = animation.RegisterSprite(data);
		animation.PlayAction("Idle", skeleton);
		device.Frames(2);
		// No action is called "Missing", so two frames later the root must still sit where Idle
		// put it.
		animation.Crossfade(0.5f, "Missing", skeleton);
		device.Frames(2);
		assertEquals(0.0f, animation.GetJointByName("Root", skeleton).GetLocalPose().Translate.Y, 0.001f);

		animation.Crossfade(0.5f, "Raise", skeleton);
		// Sixty frames give the 0.5 crossfade time to finish, so "Raise" alone sets the root's
		// local Y within the 0.001 tolerance.
		device.Frames(60);
		assertEquals(2.0f, animation.GetJointByName("Root", skeleton).GetLocalPose().Translate.Y, 0.001f);
	}
}
