/*
 * Sorts three collidable hits with RayTestSort as the comparator and checks the order it gives.
 * The hits must come out as -2, 5, 9 along X, and each key must stay bound to its value through
 * the sort and a later Remove.
 */
package com.talvebex.voidengine.core_systems.collision_system;

import static org.junit.Assert.assertEquals;

import com.talvebex.voidengine.Device;
import com.talvebex.voidengine.collections.SparseArray;
import gardaria.BackgroundProfile;
import com.talvebex.voidengine.math.Ray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RayTestSortTest {

	private static Collidable CollidableAt(float x) {
		Collidable collidable = new Collidable();
		collidable.Entity = new BackgroundProfile();
		collidable.Entity.WorldTransform.Translate.Set(x, 0.0f, 0.0f);
		return collidable;
	}

	@Test
	public void RayTestHitsSortNearestFirstWithTheirKeys() {
		// Starts the engine before any entity is built for the hits.
		Device.Launch();
		SparseArray<Collidable> hits = new SparseArray<>();
		hits.Put(1, CollidableAt(9.0f));
		hits.Put(2, CollidableAt(-2.0f));
		hits.Put(3, CollidableAt(5.0f));

		RayTestSort sort = new RayTestSort();
		// The ray starts at the origin and points along +X. The hits were put as 9, -2, 5 under
		// keys 1, 2, 3, and the expected sorted order is -2, 5, 9.
		sort.QueryRay = new Ray().Set(0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f);
		hits.Sort(sort);

		assertEquals(-2.0f, hits.ValueAt(0).Entity.WorldTransform.Translate.X, 0.0f);
		assertEquals(5.0f, hits.ValueAt(1).Entity.WorldTransform.Translate.X, 0.0f);
		assertEquals(9.0f, hits.ValueAt(2).Entity.WorldTransform.Translate.X, 0.0f);
		// Key 3 was put with the hit at 5; after the reorder Get(3) must still find that hit, not
		// whatever now sits at index 2.
		assertEquals(5.0f, hits.Get(3).Entity.WorldTransform.Translate.X, 0.0f);
		hits.Remove(2);
		// Key 2 belongs to the hit at -2, now at index 0; removing it shifts the hit at 5 down to
		// index 0.
		assertEquals(5.0f, hits.ValueAt(0).Entity.WorldTransform.Translate.X, 0.0f);
	}
}
