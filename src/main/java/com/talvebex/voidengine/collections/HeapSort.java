/*
 * Sorts the first size array elements in ascending order by the comparator with an in-place heap
 * sort: Heapify sifts one element down a max-heap, and Sort builds the heap, then moves each
 * maximum to the end.
 */
package com.talvebex.voidengine.collections;

import java.util.Comparator;

public class HeapSort {

	private static <T> void Heapify(T[] heap, int start, int heapsize, Comparator<? super T> comparator) {

		while (true) {

			int left = 2 * start + 1;
			int right = 2 * start + 2;
			int largest = start;

			if (left < heapsize && comparator.compare(heap[start], heap[left]) < 0)
				largest = left;

			if (right < heapsize && comparator.compare(heap[largest], heap[right]) < 0)
				largest = right;

			if (largest == start)
				return;

			T temp = heap[start];
			heap[start] = heap[largest];
			heap[largest] = temp;

			start = largest;
		}
	}

	public static <T> void Sort(T[] array, int size, Comparator<? super T> comparator)
	{
		// Parents start at size/2-1, so for size 5 indices 1 then 0 are sifted.
		for(int i = size / 2 - 1; i >= 0; i--) {
			Heapify(array, i, size, comparator);
		}

		for(int i = size - 1; i > 0; i--) {

			T temp = array[0];
			array[0] = array[i];
			array[i] = temp;

			Heapify(array, 0, i, comparator);
		}
	}
}
