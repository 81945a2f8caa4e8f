package com.talvebex.voidengine.collections;

import java.util.Comparator;

/**
 * Maps int keys to values, kept in two parallel arrays in insertion order so the values can be
 * walked by index. Removing shifts the later entries down one index; Sort reorders the values
 * and their keys move with them.
 *
 * @param <E> The type of values stored in this array
 */
public class SparseArray<E> {

	/**
	 * Only entries [0, mSize) are live. Value slots past mSize are kept null.
	 */
	private int[] mKeys;
	private Object[] mValues;
	private int mSize;

	public SparseArray() {
		this(10);
	}

	public SparseArray(int capacity) {
		// At least 1, so the doubling in Put always grows the arrays. A capacity of 0 would double
		// to 0.
		mKeys = new int[Math.max(capacity, 1)];
		mValues = new Object[mKeys.length];
		mSize = 0;
	}

	/**
	 * Linear scan, so Put, Get and Remove each take time proportional to Size.
	 */
	private int IndexOfKey(int key) {
		for (int i = 0; i < mSize; i++) {
			if (mKeys[i] == key)
				return i;
		}
		return -1;
	}

	/**
	 * Adds the value at the key, replacing the value already stored at an equal key
	 */
	public void Put(int key, E value) {
		int index = IndexOfKey(key);
		if (index >= 0) {
			mValues[index] = value;
			return;
		}

		// Full arrays double. For example, capacity 2 holding 2 entries grows to 4 before the
		// third Put.
		if (mSize == mKeys.length) {
			int[] keys = new int[mSize * 2];
			Object[] values = new Object[mSize * 2];
			System.arraycopy(mKeys, 0, keys, 0, mSize);
			System.arraycopy(mValues, 0, values, 0, mSize);
			mKeys = keys;
			mValues = values;
		}

		mKeys[mSize] = key;
		mValues[mSize] = value;
		mSize++;
	}

	/**
	 * @return The value at the key, or null when the key is absent
	 */
	@SuppressWarnings("unchecked")
	public E Get(int key) {
		int index = IndexOfKey(key);
		return index >= 0 ? (E) mValues[index] : null;
	}

	/**
	 * Removes the value at the key, if any; the values after it move down one index
	 */
	public void Remove(int key) {
		int index = IndexOfKey(key);
		if (index < 0)
			return;

		// The count is 0 when the last entry is removed, so nothing moves.
		System.arraycopy(mKeys, index + 1, mKeys, index, mSize - index - 1);
		System.arraycopy(mValues, index + 1, mValues, index, mSize - index - 1);
		mSize--;
		// The vacated slot is cleared so the array holds no reference to a removed value.
		mValues[mSize] = null;
	}

	public int Size() {
		return mSize;
	}

	@SuppressWarnings("unchecked")
	public E ValueAt(int index) {
		return (E) mValues[index];
	}

	public void Clear() {
		// Capacity is kept. Stale keys past mSize are never scanned.
		for (int i = 0; i < mSize; i++)
			mValues[i] = null;
		mSize = 0;
	}

	/**
	 * Sorts the values ascending and stable with the comparator, as InsertionSort does, each key
	 * moving with its value
	 */
	@SuppressWarnings("unchecked")
	public void Sort(Comparator<? super E> comparator) {
		int i, j;
		for (i = 1; i < mSize; ++i) {
			int newKey = mKeys[i];
			E newValue = (E) mValues[i];

			// Only entries comparing positive against the new value move up, so equal values keep
			// their order.
			for (j = i; j > 0 && comparator.compare((E) mValues[j - 1], newValue) >= 1; --j) {
				mKeys[j] = mKeys[j - 1];
				mValues[j] = mValues[j - 1];
			}

			// The saved pair drops into the gap, so the key stays beside its value.
			mKeys[j] = newKey;
			mValues[j] = newValue;
		}
	}
}
