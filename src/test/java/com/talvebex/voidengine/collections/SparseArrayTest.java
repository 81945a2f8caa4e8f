/*
 * Checks SparseArray starting at capacity 2. A third Put grows the arrays, and putting an existing
 * key replaces its value without adding an entry. Remove then shifts the later values down, and
 * Clear empties it so lookups give null.
 */
package com.talvebex.voidengine.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SparseArrayTest {

	@Test
	public void PutReplacesAndRemoveShiftsLaterValuesDown() {
		SparseArray<String> array = new SparseArray<>(2);
		array.Put(40, "a");
		array.Put(7, "b");
		array.Put(19, "c");
		array.Put(7, "B");

		assertEquals(3, array.Size());
		assertEquals("B", array.Get(7));
		assertNull(array.Get(8));

		array.Remove(40);
		assertEquals(2, array.Size());
		assertEquals("B", array.ValueAt(0));
		assertEquals("c", array.ValueAt(1));
		assertNull(array.Get(40));

		array.Clear();
		assertEquals(0, array.Size());
		assertNull(array.Get(19));
	}
}
