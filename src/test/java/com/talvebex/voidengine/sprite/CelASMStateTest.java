package com.talvebex.voidengine.sprite;

import static org.junit.Assert.assertEquals;

import com.talvebex.voidengine.Device;

import gardaria.BackgroundProfile;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CelASMStateTest {

	@Test
	public void AnActionKeyframeInTheLastStepOfALoopFiresOnEveryPass() {
		Device.Launch().Frames(2);
		Sprite sprite = new BackgroundProfile().UseSprite("Sprite", "Title:Sprites/UISprites.lua");
		ArrayList<Integer> fired = new ArrayList<Integer>();
		sprite.SetOnCelActionKeyframeListener(actionID -> fired.add(actionID));
		CelASMState.ActionKeyframe late = new CelASMState.ActionKeyframe();
		late.ActionID = 7;
		late.TimelineStamp = 0.205f;
		// Two cels of 0.105 s: at 60 frames a second the loop restarts on the 13th step
		// (0.2 s to 0.2167 s), the step that passes the keyframe.
		SpriteCel cel = sprite.GetCurrentCel();
		CelASMState state = new CelASMState(sprite, "Loop", new SpriteCel[] { cel, cel },
				new CelASMState.ActionKeyframe[] { late }, true, 0.105f, null);
		state.Enter();
		for (int step = 0; step < 52; step++)
			state.Iterate();
		assertEquals(4, fired.size());
		assertEquals(7, (int) fired.get(0));
	}
}
