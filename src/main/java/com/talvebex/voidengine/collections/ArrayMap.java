package com.talvebex.voidengine.collections;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A Map class that keeps an internal list of all values inserted to the map. This
 * enables it to have the same capabilities of an Array collection and Map collection
 */
public class ArrayMap<T, R> {

	/**
	 * The map and the list are kept in step by Put, Remove and Clear; the list holds values in
	 * insertion order and may hold the same value more than once.
	 */
	private HashMap<T, R> map;
	private ArrayList<R> list;
	
	public ArrayMap() {
		map = new HashMap<T, R>();
		list = new ArrayList<R>();
	}

	/**
	 * @param index The index of the list value you want to retreive.
	 * @return Returns the value at the list index specified.
	 */
	public R GetFromList(int index) {
		return list.get(index);
	}
	
	/**
	 * @param key The key of the map value you would like to retrieve
	 * @return Returns the map value at the specified map key
	 */
	public R GetFromMap(T key) {
		return map.get(key);
	}
	
	/**
	 * @return Returns the size of the internal list
	 */
	public int Size() {
		return list.size();
	}
	
	/**
	 * Adds the value to the Map collection at the specified key and also append the value to the internal list
	 * @param key the key of the map collection to put
	 * @param value The value to be added to both the map and the list
	 */
	public void Put(T key, R value) {
		// Putting an existing key replaces the map value but still appends to the list, so Size
		// counts every Put, not distinct keys.
		map.put(key, value);
		list.add(value);
	}
	
	/**
	 * @param key The map key you wish to determine exist in the Map collection.
	 * @return Returns true if the key is found in the Map collection and false otherwise
	 */
	public boolean ContainsKey(T key) {
		return map.containsKey(key);
	}
	
	/**
	 * Removes the value at the specified key and removes it from the internal list
	 * @param key The key of the Map value you wish to remove.
	 * @return Returns the value removed from the Map collection
	 */
	public R Remove(T key) {
		// The list removal goes by equals on the value and drops only its first match; with a
		// missing key it looks for null.
		list.remove(map.get(key));
		return map.remove(key);
	}
	
	/**
	 * Clears the Map and List collections
	 */
	public void Clear () {
		list.clear();
		map.clear();
	}
}
