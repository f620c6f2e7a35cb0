package org.galnelia.ipignoli.droidcruise.util;

import java.util.HashMap;

/**
 * Process-wide store that keeps objects across a recreated activity. Null values are allowed, so
 * a key alone can serve as a marker.
 */
public class CommonStore {
	private static CommonStore instance;
	private HashMap<String, Object> store = new HashMap<String, Object>();

	public static synchronized CommonStore getInstance() {
		if (instance == null)
			instance = new CommonStore();
		return instance;
	}

	public synchronized void put(String key, Object value) {
		store.put(key, value);
	}

	public synchronized Object get(String key) {
		return store.get(key);
	}

	public synchronized boolean containsKey(String key) {
		return store.containsKey(key);
	}

	public synchronized void remove(String key) {
		store.remove(key);
	}
}
