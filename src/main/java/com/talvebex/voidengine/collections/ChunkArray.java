package com.talvebex.voidengine.collections;

import java.util.Arrays;
import java.util.Comparator;

/**
 * ChunkArray allocates an array of chunkSize elements on creation.
 * Whenever an append would fill the array, it reallocates it with one more chunk of chunkSize elements.
 * Removed elements are only marked and compacted lazily.
 *
 * @param <T> The type of elements stored in this array
 */
public class ChunkArray<T> {
	
	/**
	 * Sentinel marking removed slots until GC compacts them; compared by identity, so no stored
	 * element can match it.
	 */
	private static final Object DELETED = new Object();

	private int mChunkCount = 1;
	private int mChunkSize;
	
	private Object[] mArray;
	private int mSize;
	private boolean mGarbage;
	
	public ChunkArray(int chunkSize) {
		mChunkSize = chunkSize;
		mArray = new Object[mChunkSize];
		mSize = 0;
	}

	/**
	 * Appends the element to the array
	 * @param element The element to append
	 */
	public void Append(T element)
	{
		if (mGarbage)
			GC();
		
		// Grows when the append would leave no free slot, so the array always keeps at least one
		// unused entry.
		if (mSize + 1 >= mArray.length) {
			mChunkCount++;
			Object[] temp = new Object[mChunkCount * mChunkSize];
			System.arraycopy(mArray, 0, temp, 0, mArray.length);
			mArray = temp;
		}

			
		mArray[mSize] = element;
		mSize++;
	}

	/**
	 * Sorts the element in the array using InsertionSort
	 * All elements of the array must implement Comparable
	 */
	public void Sort()
	{
		if (mGarbage)
			GC();
		
		InsertionSort.Sort(mArray, mSize);
	}

	/**
	 * Sorts the using the given comparator
	 * @param comparator The comparator to sort the array by
	 */
	public void Sort(Comparator<? super T> comparator)
	{
		if (mGarbage)
			GC();
		
		InsertionSort.Sort((T[]) mArray, mSize, comparator);
	}

	/**
	 * Copies the elements of the given array into this array
	 * @param rhs The value to copy into this array
	 */
	public void Set(ChunkArray<T> rhs)
	{
		// Clear nulls the old slots first; each loop pass then allocates a fresh larger array, so
		// nothing from the old contents survives.
		Clear();
		
		while(rhs.Size() > mArray.length){
			mChunkCount++;
			mArray = new Object[mChunkCount * mChunkSize];
		}

		// Copies rhs slots as they are, without compacting rhs first, so DELETED markers in rhs
		// are copied too.
		System.arraycopy(rhs.mArray, 0, mArray, 0, rhs.Size());
		mSize = rhs.Size();
	}

	/**
	 * Removes the element at the given index from this array
	 * @param index The index of the element to remove
	 */
	public void Remove(int index) {
		
		// Marking is lazy: mSize is unchanged until the next Append, Sort, Get or Size runs GC.
		if (mArray[index] != DELETED) {

			mArray[index] = DELETED;
			mGarbage = true;
		}
	}

	/**
	 * Removes the element that is identical to the given element
	 * @param element The element to remove from this collection
	 */
	public void Remove(T element) {

		for (int i = 0; i < mSize; i++) {

			// Matches by reference, not equals, and removes only the first occurrence.
			if (mArray[i] != DELETED && element == mArray[i]) {
				mArray[i] = DELETED;
				mGarbage = true;
				break;
			}
		}
	}

	/**
	 * Returns the element at the given index of this collection
	 * @param index The index of the element to desire
	 * @return The element at index i
	 */
	@SuppressWarnings("unchecked")
	public T Get(int index)
	{
		if (mGarbage)
			GC();
		
		// Indexes up to the array length are not rejected here, so an index at or past Size can
		// return null.
		return (T) mArray[index];
	}
	
	/**
	 * Removes all elements from this array
	 */
	public void Clear()
	{
		Arrays.fill(mArray, null);
		mSize = 0;
		mGarbage = false;
	}
	
	/**
	 * Returns the number of elements in this collection
	 * @return Returns this collection's size
	 */
	public int Size()
	{
		if (mGarbage)
			GC();
		
		return mSize;
	}

	/**
	 * Compacts live entries to the front in order; e.g. [a, DEL, b] with size 3 becomes [a, b]
	 * with size 2. Slots past the new size keep stale references.
	 */
	private void GC() {
		
		// move all remaining entries down over the deleted ones, keeping their order
		int mNSize = mSize;
		int swapLocation = 0;
		Object[] vals = mArray;
		for (int i = 0; i < mNSize; i++) {

			Object val = vals[i];
			if (val != DELETED) {
				
				if (i != swapLocation)
					vals[swapLocation] = val;
				
				swapLocation++;
			}
		}
		

		mGarbage = false;
		mSize = swapLocation;
	}
}
