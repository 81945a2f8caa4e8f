package com.talvebex.voidengine.collections;

import java.util.ArrayList;
import java.util.List;

/**
 * Pool keeps a list of freed objects for reuse and creates new objects through its factory
 * when no free object is available. initSize is the initial capacity of the free list
 *
 * @param <T> The type of objects this pool will store
 */
@SuppressWarnings("unused")
public class Pool <T> {

	/**
	 * Called only when no freed object is available; args may be null.
	 */
	public interface PoolObjectFactory<T> {
		T CreateObject(Object[] args);
	}

	/**
	 * Freed objects are reused last-in first-out.
	 */
	private final List<T> freeObjects;
	private final PoolObjectFactory<T> factory;
	
	public Pool(PoolObjectFactory<T> factory, int initSize) {

		this.factory = factory;
		freeObjects = new ArrayList<>(initSize);
	}

	/**
	 * Returns a object that is currently not being used or creates a new one if all current are being used
	 * @return An available object
	 * @param args Factory constructor arguments
	 */
	public T NewObject(Object[] args) {
		
		T object;
		
		if (freeObjects.size() == 0)
			object = factory.CreateObject(args);
		else 
			object = freeObjects.remove(freeObjects.size() - 1);
		
		return object;
	}

	/**
	 * Returns a object that is currently not being used or creates a new one if all current are being used
	 * @return An available object
	 */
	public T NewObject() {

		T object;

		if (freeObjects.size() == 0)
			object = factory.CreateObject(null);
		else
			object = freeObjects.remove(freeObjects.size() - 1);

		return object;
	}
	
	/**
	 * Returns an object to the pool by adding it to the free list
	 * @param object An object to free
	 */
	public void Free(T object) {
		
		// Nothing stops the same object being freed twice, which would let two callers get it
		// back.
		freeObjects.add(object);
	}
	
	/**
	 * @return  Returns the current list of free objects
	 */
	public List<T> GetFreeObjects() {
	
		// Returns the live list, so changes made by the caller alter the pool.
		return freeObjects;
	}
}
