/*
 * Insertion sorts that hold one element and shift larger elements one slot right until it fits.
 * SortNull covers the whole array and accepts nulls, while the two Sort methods cover the first
 * size elements by comparator or natural order. Equal elements never shift past each other,
 * because only results of 1 or more move.
 */
package com.talvebex.voidengine.collections;

import java.util.Comparator;

public class InsertionSort {

	public static <T> void SortNull(T[] entities, Comparator<? super T> comparator) {

		int i, j, numElements = entities.length; // start with 1 (not 0)
		for(i = 1; i < numElements; ++i)
		{
			T newValue = entities[i];

			// Null values are not inserted themselves; non-null values are moved in front of them
			if (newValue == null)
				continue;

			for(j = i; j > 0 &&
					(entities[j - 1] == null || comparator.compare(entities[j - 1], newValue) >= 1); --j)
			{
				entities[j] = entities[j - 1];
			}

			entities[j] = newValue;
		}
	}

	public static <T> void Sort(T[] entities, int size, Comparator<? super T> comparator) {

		int i, j, numElements = size; // start with 1 (not 0)
		for(i = 1; i < numElements; ++i)
		{
			T newValue = entities[i];

			for(j = i; j > 0 &&
					comparator.compare(entities[j - 1], newValue) >= 1; --j)
			{
				entities[j] = entities[j - 1];
			}

			entities[j] = newValue;
		}
	}

	public static <T> void Sort(T[] entities, int size)
	{
		int i, j, numEntities = size;
		for(i = 1; i < numEntities; ++i)
		{
			T newValue = entities[i];
			// Elements must implement Comparable, or this cast throws a ClassCastException.
			for(j = i; j > 0 &&
					(((Comparable)entities[j - 1]).compareTo(newValue)) >= 1;
					--j)
			{
				entities[j] = entities[j - 1];
			}

			entities[j] = newValue;
		}
	}
}
