package com.miterix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kore.KoreHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map whose set() and put() changes are copied into every tracked clone it has handed out.
 */
public class DimensionMap implements Map<String, Object> {

	private List<KoreHashMap<String, Object>> trackedMaps;
	private KoreHashMap<String, Object> data;
	/**
	 * Tells an absent key apart from a key mapped to null, so setting null on a missing key still
	 * counts as a change.
	 */
	private boolean hasEntry(String key, Object value)
	{
		if (!data.containsKey(key)) return false;
		Object found = data.get(key);
		if (found == null) return value == null;
		return found.equals(value);
	}
	private void putIntoTrackedMaps(String key, Object value)
	{
		for (KoreHashMap<String, Object> map : trackedMaps)
		{
			map.put(key, value);
		}
	}

	public DimensionMap()
	{
		trackedMaps = new ArrayList<>();
		data = new KoreHashMap<>();
	}

	public void clearTrackedObjects()
	{
		for (KoreHashMap<String, Object> map : trackedMaps)
		{
			// Tracked maps go back to the pool and may be handed out again, so holders must stop
			// using them after this.
			InternalPools.returnMap(map);
		}
		trackedMaps.clear();
	}

	/** Checks for deep equality of a map to this map. This is more computationally expensive than via a hash check but allows finer-resolution tests.
	 *
	 * @param toCheck The object to check the state of
	 * @return If other instances have the same state (includes a .equals(other) check on all data items, so should not call on very high frequency occasions where reference equality is suitable)
	 */
	public boolean deepEquals(Map<String, Object> toCheck)
	{
		// Sizes are compared first. A null value here matches only a null value in toCheck for that key,
		// as long as the key is present.
		if (data.size() != toCheck.size()) return false;
		for (Map.Entry<String, Object> entry : data.entrySet())
		{
			String key = entry.getKey();
			Object value = entry.getValue();
			if (toCheck.containsKey(key))
			{
				if (value == null ? toCheck.get(key) != null : !value.equals(toCheck.get(key))) return false;
			}
			else
			{
				return false;
			}
		}
		return true;
	}

	public Object get(String key)
	{
		return data.get(key);
	}

	/** Creates and returns a tracked dimension map clone; a clone map which synchronises with all set() calls on this. It is released by clearTrackedObjects(), so the caller must not return it via InternalPools.returnMap() */
	public KoreHashMap<String, Object> makeTrackedMap()
	{
		KoreHashMap<String, Object> map = makeUntrackedMap();
		trackedMaps.add(map);
		return map;
	}

	/** Creates and returns a static (non-tracked) clone map. The caller is responsible for releasing the map if they are finished with it via InternalPools.returnMap() */
	public KoreHashMap<String, Object> makeUntrackedMap()
	{
		KoreHashMap<String, Object> new_map = InternalPools.getMap();
		Set<String> keys = data.keySet();
		for (String key : keys)
		{
			new_map.put(key, data.get(key));
		}
		return new_map;
	}

	public void set(String key, Object data)
	{
		/** Don't proliferate unnecessary data & state changes via clone operations in receiving objects on replaced identical data */
		if (!hasEntry(key, data))
		{
			this.data.put(key, data);
			putIntoTrackedMaps(key, data);
		}
	}

	@Override
	public int size() {
		return data.size();
	}

	@Override
	public boolean isEmpty() {
		return data.isEmpty();
	}

	@Override
	public boolean containsKey(@Nullable Object key) {
		return data.containsKey(key);
	}

	@Override
	public boolean containsValue(@Nullable Object value) {
		return data.containsValue(value);
	}

	@Nullable
	@Override
	public Object get(@Nullable Object key) {
		return data.get(key);
	}

	@Nullable
	@Override
	public Object put(String key, Object value) {
		// Unlike set(), put() always writes and propagates, even when the value is unchanged.
		Object put = data.put(key, value);
		putIntoTrackedMaps(key, value);
		return put;
	}

	@Nullable
	@Override
	public Object remove(@Nullable Object key) {
		// Only this map loses the key; tracked clones keep it.
		return data.remove(key);
	}

	@Override
	public void putAll(@NonNull Map<? extends String, ?> m) {
		throw new RuntimeException("not implemented");
	}

	@Override
	public void clear() {
		data.clear();
	}

	@NonNull
	@Override
	public Set<String> keySet() {
		return data.keySet();
	}

	@NonNull
	@Override
	public Collection<Object> values() {
		return data.values();
	}

	@NonNull
	@Override
	public Set<Entry<String, Object>> entrySet() {
		return data.entrySet();
	}

	public void release()
	{
		// Any later access to this map throws NullPointerException.
		data = null;
	}
}
