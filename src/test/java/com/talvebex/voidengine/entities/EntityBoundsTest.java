/*
 * Checks UseBounds on a background entity. Type 0 must build bounds. Type 1 must leave the entity
 * with none, both when it replaces type 0 bounds and on a fresh entity.
 */
package com.talvebex.voidengine.entities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.talvebex.voidengine.Device;

import gardaria.BackgroundProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntityBoundsTest {

	@Test
	public void ABoundsTypeWithNothingToBuildLeavesTheEntityWithoutBounds() {
		Device.Launch();
		BackgroundProfile entity = new BackgroundProfile();
		entity.UseBounds(0, 1.0f, 1.0f, 1.0f);
		assertNotNull(entity.GetBounds());
		entity.UseBounds(1, 1.0f, 1.0f, 1.0f);
		assertNull(entity.GetBounds());
		// This call has no assertion. It must only complete on an entity that never had bounds.
		new BackgroundProfile().UseBounds(1, 1.0f, 1.0f, 1.0f);
	}
}
